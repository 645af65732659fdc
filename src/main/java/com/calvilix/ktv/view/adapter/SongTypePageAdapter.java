/*
 * Binds a list of Song records into rows inflated from layout_songtype_page_item, filling in name,
 * singer and language text and a cover picture that Glide loads from the song disk. Each bind asks
 * the SingsKtvApplication singleton, by song code, which of its lists hold the song. contains(0,
 * …) switches the row to the expanded look drawn by setVisibility, otherwise setVisibilityno puts
 * back the plain look, and contains(1, …) then tints the text and shows a flag. Clicks on the row
 * and its top control, and toggles of the collect checkbox, go to the IOnclickCallback passed to
 * the constructor, together with the position captured at bind time.
 */
package com.calvilix.ktv.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.PicturePagerHelper;
import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.tw.chan.ktv.R;

import java.io.File;
import java.util.List;

public class SongTypePageAdapter extends RecyclerView.Adapter {
	public static final String TAG = SingerPageAdapter.class.getSimpleName();
	private Context context;
	private List<Song> songList = null;
	private IOnclickCallback callBack;
	private int currentPage = 0;
	private Song currentSinger = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final Drawable resultBMP = (Drawable) msg.obj;
		};
	};

	public Song getCurrentSinger() {
		return currentSinger;
	}

	/**
	 * singerList is held by reference, not copied, and must be non-null because getItemCount calls
	 * size() on it; later changes to it reach the screen only after the owner calls one of the
	 * adapter's notify methods.
	 */
	public SongTypePageAdapter(Context context, List<Song> singerList, IOnclickCallback callBack) {
		this.context = context;
		this.songList = singerList;
		this.callBack = callBack;
	}

	public void setCurrentpage(int currentpage) {
		this.currentPage = currentpage;
	}

	/**
	 * 判断文件是否存在
	 * @param path 文件路径
	 */
	private boolean isExistLocalFile(String path) {
		// Reports true for a directory too, since only File.exists is checked. A null path makes
		// the File constructor throw NullPointerException.
		File file = new File(path);
		if (file.exists()) return true;
		return false;
	}

	@Override
	public int getItemCount() {
		return songList.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Every view whose look depends on the song is set again on each bind, because the holder
		// may last have shown a different song. A null entry returns at once and leaves the row as
		// it was.
		final Song song = songList.get(position);
		if (song == null)
			return;
		Logger.d(TAG, "songbm =" + song);
		// The cast holds because onCreateViewHolder is the only source of holders and always
		// creates a SingerPageHolderView.
		final SingerPageHolderView viewHolder = (SingerPageHolderView) holder;
		viewHolder.txt_songName.setText(song.getSongName());
		viewHolder.txt_item_singer.setText(song.getSinger());
		viewHolder.txt_type.setText(song.getLanguage());
		// Both flags come from the application singleton by song code, with list selectors 0 and
		// 1. isYidian picks the expanded or plain layout below, and isDown adds the tint and flag.
		boolean isYidian = SingsKtvApplication.getmInstance().contains(0, song.getSongCode());
		boolean isDown = SingsKtvApplication.getmInstance().contains(1, song.getSongCode());

		// Image work runs only for codes longer than five characters. For null or shorter codes
		// the ImageView shows the default image.
		viewHolder.image_songs.setImageResource(R.drawable.icon_default_clound_song);
		if (song.getSongCode() != null && song.getSongCode().length() > 5) {
			String filePath = PicturePagerHelper.getSongPath(song.getSongCode(), song.getPath());
			// The picture is loaded only when the file at filePath exists; that path depends on
			// both the song code and song.getPath().
			boolean isImgExist = isExistLocalFile(filePath);
			if (isImgExist) {
				// The jpg path is built from the song code alone, not from filePath. For example,
				// code "123456" gives ".../songImg/123456.jpg" on the song disk.
				String path = SingsKtvApplication.UDISKPATH + "KTV_VOD/songImg/"+song.getSongCode()+".jpg";
				File file = new File(path);
				// Placeholder, error and fallback all show the default icon, so a missing or
				// unreadable jpg still leaves a picture in the row. Disk caching is turned off for
				// this request.
				com.bumptech.glide.Glide.with(context).load(Uri.fromFile(file)).placeholder(R.drawable.icon_default_clound_song)
						.error(R.drawable.icon_default_clound_song).fallback(R.drawable.icon_default_clound_song).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
						.into(viewHolder.image_songs);
				// This clears Glide's memory cache for the whole app, not just this image.
				// clearMemory must run on the main thread, which is where RecyclerView calls
				// onBindViewHolder.
				com.bumptech.glide.Glide.get(context).clearMemory();

				// Reached when getSongPath's file exists but the jpg does not. A fresh thread
				// running LoadingImageView is started on each such bind, so rebinding the same row
				// starts another one.
				if (!file.exists()) {
					LoadingImageView loadingImageView = new LoadingImageView(filePath, song.getSongCode());
					Thread t = new Thread(loadingImageView);
					t.start();
				}
			}
		}

		// isDown is applied after this block, so its background and text colors win over the ones
		// set here. For a song in both lists, the name keeps song_check_color while singer and
		// type turn song_kd_yichang.
		if (isYidian) {
			viewHolder.linearLayout.setBackgroundResource(R.drawable.icon_songs_background_selected);
			setVisibility(viewHolder);
		} else {
			setVisibilityno(viewHolder);
		}
		if (isDown) {
			viewHolder.linearLayout.setBackgroundResource(R.drawable.icon_songs_background_selected);
			viewHolder.txt_item_singer.setTextColor(context.getResources().getColor(R.color.song_kd_yichang));
			viewHolder.txt_type.setTextColor(context.getResources().getColor(R.color.song_kd_yichang));
			viewHolder.txt_songName.setTextColor(context.getResources().getColor(R.color.song_check_color));
			viewHolder.txt_flag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.txt_flag.setVisibility(View.GONE);
		}
		// The file check is repeated at click time. When the file exists, the row switches to the
		// selected look at once, before the callback runs, without waiting for a rebind. The
		// callback gets the position captured at bind, the song, and the picture and row views.
		viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String filePath = PicturePagerHelper.getSongPath(song.getSongCode(), song.getPath());
				Log.d(TAG, "isexist =" + PicturePagerHelper.getSongPath(song.getSongCode(), song.getPath()));
				boolean isImgExist = isExistLocalFile(filePath);
				if (isImgExist) {
					setVisibility(viewHolder);
					viewHolder.linearLayout.setBackgroundResource(R.drawable.icon_songs_background_selected);
					viewHolder.txt_flag.setVisibility(View.VISIBLE);
				}
				if (callBack != null) {
					callBack.onClickListener(position, song, viewHolder.image_songs, viewHolder.linearLayout);
				}
			}
		});

		// Sends the song code with action 0; it does not change the row itself.
		viewHolder.txt_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.onClickOtherLisener(position, song.getSongCode(), 0);
				}
			}
		});

		// The recycled row's listener is detached first, so showing this song's state fires no callback.
		viewHolder.txt_collect.setOnCheckedChangeListener(null);
		viewHolder.txt_collect.setChecked(SingsKtvApplication.getmInstance().isContains(song.getSongCode()));
		// The callback runs with the new checked state before the application's collect set is
		// updated.
		viewHolder.txt_collect.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (callBack != null) {
					callBack.onClickOtherLisener(position, song.getSongCode(), 1, isChecked);
				}
				SingsKtvApplication application = SingsKtvApplication.getmInstance();
				if (isChecked) {
					application.addCollectSong(song.getSongCode());
				} else {
					application.removeCollectSong(song.getSongCode());
				}
			}
		});

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is false because RecyclerView adds the item view itself; passing parent
		// still gives the view its layout params.
		View view = inflater.inflate(R.layout.layout_songtype_page_item, parent, false);
		SingerPageHolderView itemView = new SingerPageHolderView(view);
		return itemView;
	}

	/**
	 * Looks up its views once per holder and saves the layout's starting background and its singer
	 * and type text colors. setVisibilityno puts these back after a recycled holder was tinted.
	 */
	private class SingerPageHolderView extends RecyclerView.ViewHolder {

		ImageView image_songs;
		CheckBox txt_collect;
		TextView txt_item_singer;
		TextView txt_songName, txt_type;
		TextView txt_top;
		TextView txt_flag, txt_flag_yidian;
		RelativeLayout linearLayout;
		Drawable defaultBackground;
		ColorStateList defaultSingerColors, defaultTypeColors;

		public SingerPageHolderView(View itemView) {
			super(itemView);
			linearLayout = (RelativeLayout) itemView.findViewById(R.id.feilei_singer_linear_root);
			image_songs = (ImageView) itemView.findViewById(R.id.feilei_singer_picture);
			txt_flag = (TextView) itemView.findViewById(R.id.txt_feileisongs_little_icon);
			txt_songName = (TextView) itemView.findViewById(R.id.txt_feileisong_item_name);
			txt_item_singer = (TextView) itemView.findViewById(R.id.txt_feileisinger_item_name);
			txt_type = itemView.findViewById(R.id.txt_feileisong_item_type);
			txt_top = (TextView) itemView.findViewById(R.id.txt_feileisong_item_top);
			txt_collect = (CheckBox) itemView.findViewById(R.id.txt_feileisong_item_collect);
			txt_flag_yidian = (TextView) itemView.findViewById(R.id.txt_feileisongs_yidian_little_icon);
			defaultBackground = linearLayout.getBackground();
			defaultSingerColors = txt_item_singer.getTextColors();
			defaultTypeColors = txt_type.getTextColors();

		}
	}

	/**
	 * Expanded look: shows the flag, top and collect controls, hides singer and language, and sets
	 * the name and control colors. It leaves the background to the caller.
	 */
	private void setVisibility(SingerPageHolderView holderView) {
		holderView.txt_flag_yidian.setVisibility(View.VISIBLE);
		holderView.txt_top.setVisibility(View.VISIBLE);
		holderView.txt_collect.setVisibility(View.VISIBLE);
		holderView.txt_item_singer.setVisibility(View.GONE);
		holderView.txt_type.setVisibility(View.GONE);
		holderView.txt_songName.setTextColor(context.getResources().getColor(R.color.song_check_color));
		holderView.txt_top.setTextColor(context.getResources().getColor(R.color.left_pay_color));
		holderView.txt_collect.setTextColor(context.getResources().getColor(R.color.left_pay_color));
	}

	/**
	 * Plain look, the reverse of setVisibility. It also restores the background and the singer and
	 * type colors that the holder saved at creation.
	 */
	private void setVisibilityno(SingerPageHolderView holderView) {
		holderView.txt_flag_yidian.setVisibility(View.GONE);
		holderView.txt_top.setVisibility(View.GONE);
		holderView.txt_collect.setVisibility(View.GONE);
		holderView.txt_item_singer.setVisibility(View.VISIBLE);
		holderView.txt_type.setVisibility(View.VISIBLE);
		holderView.linearLayout.setBackgroundDrawable(holderView.defaultBackground);
		holderView.txt_item_singer.setTextColor(holderView.defaultSingerColors);
		holderView.txt_type.setTextColor(holderView.defaultTypeColors);

		holderView.txt_songName.setTextColor(context.getResources().getColor(R.color.song_text_selector_k));
		holderView.txt_top.setTextColor(context.getResources().getColor(R.color.song_uncheck_color));
		holderView.txt_collect.setTextColor(context.getResources().getColor(R.color.song_uncheck_color));
	}
}
