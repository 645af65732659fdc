/*
 * Binds Song records into rows inflated from layout_songs_item. Each row has a title line and a
 * "type | singer" line, drawn in a font picked from the song's brightness field and optionally
 * turned into pinyin, plus a new-song flag and a cloud icon shown when the song's local file is
 * absent. The SingsKtvApplication singleton supplies the per-code state: contains(0, …) gives the
 * selected look, isDown only a selected background, and isContains the collect checkbox. Row, top
 * and singer-picture clicks and collect toggles go to the IOnclickCallback with the position
 * captured at bind. Toggles also edit the application's collect set once its collectNumber is set,
 * and otherwise open CollectPwdDialog.
 */
package com.calvilix.ktv.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.dialog.CollectPwdDialog;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.presenter.SongCatalog;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.PicturePagerHelper;
import com.calvilix.ktv.util.PinyinConverter;
import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.fentaria.bases.utils.Common;
import com.tw.chan.ktv.R;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.File;
import java.util.List;

public class SongsPageAdapter extends RecyclerView.Adapter {
	private static final String TAG = "SongsPageAdapter";
	private Context context = null;
	private List<Song> songList = null;
	private int currentPage = 0;
	private IOnclickCallback callBack;
	private String PATH = Environment.getExternalStorageDirectory() + File.separator;

	public SongsPageAdapter(Context context, List<Song> singerList, IOnclickCallback iCallback) {
		this.context = context;
		this.songList = singerList;
		this.callBack = iCallback;
	}

	public void setCurrentpage(int currentpage) {
		this.currentPage = currentpage;
	}

	/**
	 * Only swaps the reference; the caller must call a notify method for rows to change. A null
	 * list is allowed and gives a count of 0, so no bind runs.
	 */
	public void setSongList(List<Song> songList) {
		this.songList = songList;
	}

	/**
	 * 判断文件是否存在
	 *
	 * @param path 文件路径
	 */
	private boolean isExistLocalFile(String path) {
		// A null or empty path returns false without touching the disk, and bind then shows the
		// cloud icon.
		if (TextUtils.isEmpty(path))
			return false;
		File file = new File(path);
		Logger.d(TAG, "file.size =" + file.exists());
		if (file.exists())
			return true;
		return false;
	}

	/**
	 * Both looks keep the top, collect and singer views visible and differ only in text color:
	 * three_btn_center_color here, white in setVisibilityno.
	 */
	private void setVisibility(SongViewHolder holder) {
		holder.txt_top.setVisibility(View.VISIBLE);
		holder.txt_collect.setVisibility(View.VISIBLE);
		holder.txt_item_singer.setVisibility(View.VISIBLE);
		holder.txt_songName.setTextColor(context.getResources().getColor(R.color.three_btn_center_color));
		holder.txt_item_singer.setTextColor(context.getResources().getColor(R.color.three_btn_center_color));
	}

	private void setVisibilityno(SongViewHolder holder) {
		holder.txt_top.setVisibility(View.VISIBLE);
		holder.txt_collect.setVisibility(View.VISIBLE);
		holder.txt_item_singer.setVisibility(View.VISIBLE);
		holder.txt_songName.setTextColor(context.getResources().getColor(R.color.white));
		holder.txt_item_singer.setTextColor(context.getResources().getColor(R.color.white));
	}

	@Override
	public int getItemCount() {
		return songList != null ? songList.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final Song song = songList.get(position);
		if (song == null)
			return;
		String singername = song.getSinger();
		String songname = song.getSongName();
		String type = song.getLanguage();
		String isnew = song.getNewSong();
		String pinyin = song.getBrightness();
		int cloud = SongCatalog.parseIntOrDefault(song.getCloud());
		boolean isCollected = SingsKtvApplication.getmInstance().isContains(song.getSongCode());
		final boolean isDown = SingsKtvApplication.getmInstance().isDown(song.getSongCode());
		Logger.d(TAG, "musicTrack =" + song.getMusicTrack() + "songbm =" + song.getSongName() + "   orderTimes ="
				+ song.getOrderTimes() + " cloud =" + cloud);
		final SongViewHolder viewHolder = (SongViewHolder) holder;
		boolean isAbcd = SingsKtvApplication.getmInstance().isAbcd;
		// The flag is hidden first because the holder is recycled, then shown by the newSong
		// value. "1" or "真" show it, while null, empty, "假" or any other number leave it hidden.
		// Any other non-numeric text makes Integer.parseInt throw NumberFormatException out of the
		// bind.
		viewHolder.txt_flag_yidian.setVisibility(View.GONE);
		if (isnew != null && !"".equals(isnew) && !"真".equals(isnew) && !"假".equals(isnew)) {
			int newsong = Integer.parseInt(isnew);
			if (newsong == 1) {
				viewHolder.txt_flag_yidian.setVisibility(View.VISIBLE);
			}
		} else if (isnew != null && "真".equals(isnew)) {
			viewHolder.txt_flag_yidian.setVisibility(View.VISIBLE);
		}
		// Pinyin changes only the local songname and singername copies; the Song object keeps its
		// original text. A new PinyinConverter is made on each bind.
		if (isAbcd) {
			// If the pinyin conversion throws, any name not yet converted keeps its original text. songname may
			// already be converted when singername is not.
			try {
				PinyinConverter pinyinConverter = new PinyinConverter();
				songname = pinyinConverter.toPinyin(songname, "", PinyinConverter.CaseFormat.FIRSTUPPER);
				singername = pinyinConverter.toPinyin(singername, "", PinyinConverter.CaseFormat.FIRSTUPPER);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		}
		// A language value with no Chinese character is read as a number and mapped to a type
		// name, e.g. "2" becomes getSongTypeValue(2); text with Chinese is shown as is.
		// Non-numeric, non-Chinese text throws NumberFormatException.
		if (!Common.isContainChinese(song.getLanguage())) {
			int language = Integer.parseInt(song.getLanguage());
			type = SingsKtvApplication.getmInstance().getSongTypeValue(language);
		}

		// The selected state is what lets a TextView with marquee ellipsizing scroll a long title.
		viewHolder.txt_songName.setSelected(true);
		viewHolder.txt_songName.setText(songname);
		viewHolder.txt_item_singer.setText(type + " | " + singername);
		Typeface shuan = null;
		// The brightness value picks the font: "1", "2" and "3" load bundled font assets, creating
		// a new Typeface on each bind, and any other value uses sans serif. A null value throws
		// NullPointerException from the string switch.
		switch (pinyin) {
		case "1":
			shuan = Typeface.createFromAsset(context.getAssets(), "fonts/1zawgyi.ttf");
			break;
		case "2":
			shuan = Typeface.createFromAsset(context.getAssets(), "fonts/2myanmar1.TTF");
			break;
		case "3":
			shuan = Typeface.createFromAsset(context.getAssets(), "fonts/3kawsai.TTF");
			break;
		default:
			shuan = Typeface.SANS_SERIF;
			break;
		}

		viewHolder.txt_songName.setTypeface(shuan);
		viewHolder.txt_item_singer.setTypeface(shuan);
		// isYidian is fixed at bind time and read later by the top-control listener, whereas the
		// row listener asks the application again at click time.
		final boolean isYidian = SingsKtvApplication.getmInstance().contains(0, song.getSongCode());
		String filePath = PicturePagerHelper.getSongPath(song.getSongCode(), song.getFileName());
		Logger.d(TAG, "Songname =" + song.getSongName());
		boolean isImgExist = isExistLocalFile(filePath);
		// The cloud icon marks songs whose file at filePath is missing or whose path is empty.
		if (!isImgExist) {
			viewHolder.image_cloud.setVisibility(View.VISIBLE);
		} else {
			viewHolder.image_cloud.setVisibility(View.GONE);
		}
		// Priority is isYidian, then isDown, then neither. The isDown branch sets only the
		// background and calls neither setVisibility nor setVisibilityno.
		if (isYidian) {
			viewHolder.linearLayout.setBackgroundResource(R.drawable.icon_songs_background_selected);
			setVisibility(viewHolder);
		} else if (isDown) {
			viewHolder.linearLayout.setBackgroundResource(R.drawable.icon_songs_background_selected);
		} else {
			viewHolder.linearLayout.setBackgroundResource(R.drawable.icon_songs_background);
			setVisibilityno(viewHolder);
		}
		// A click on a song that contains(0, code) already matches at click time does nothing.
		// Otherwise, with the file present the row turns selected at once and the four-argument
		// callback runs; without the file, the five-argument callback also gets the flag view. The
		// trailing false marks a row click, where the top control passes true.
		viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!SingsKtvApplication.getmInstance().contains(0, song.getSongCode())) {
					String filePath = PicturePagerHelper.getSongPath(song.getSongCode(), song.getFileName());
					boolean isImgExist = isExistLocalFile(filePath);
					if (isImgExist) {
						setVisibility(viewHolder);
						viewHolder.linearLayout.setBackgroundResource(R.drawable.icon_songs_background_selected);
						if (song.getSongCode() != null && callBack != null) {
							callBack.onClickListener(position, song, viewHolder.linearLayout, false);
						}
					} else {
						if (song.getSongCode() != null && callBack != null) {
							callBack.onClickListener(position, song, viewHolder.txt_flag_yidian, viewHolder.linearLayout,
									false);
						}
					}

				}
			}
		});

		// For a song that matched contains(0, code) at bind, the top control sends action 0 with
		// the code. Otherwise it does the row click's work with true as the last argument.
		viewHolder.txt_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.d(TAG, "        " + isYidian);
				if (isYidian) {
					if (callBack != null) {
						callBack.onClickOtherLisener(position, song.getSongCode(), 0);
					}
				} else {
					String filePath = PicturePagerHelper.getSongPath(song.getSongCode(), song.getFileName());
					boolean isImgExist = isExistLocalFile(filePath);
					if (isImgExist) {
						setVisibility(viewHolder);
						viewHolder.linearLayout.setBackgroundResource(R.drawable.icon_songs_background_selected);
						if (song.getSongCode() != null && callBack != null) {
							callBack.onClickListener(position, song, viewHolder.linearLayout, true);
						}
					} else {
						if (song.getSongCode() != null && callBack != null) {
							callBack.onClickListener(position, song, viewHolder.txt_flag_yidian,
									viewHolder.linearLayout, true);
						}
					}
				}

			}
		});

		// The previous listener is detached first, so setting the bound state here fires no callback.
		viewHolder.txt_collect.setOnCheckedChangeListener(null);
		viewHolder.txt_collect.setChecked(isCollected);
		// Collecting needs a non-empty collectNumber in the application. With one, the callback
		// gets action 1, the new state and the song before the collect set is updated. Without
		// one, the box is set back to unchecked and CollectPwdDialog is shown, and nothing is sent
		// or stored.
		viewHolder.txt_collect.setOnCheckedChangeListener((buttonView, isChecked) -> {
			SingsKtvApplication applicationcollect = SingsKtvApplication.getmInstance();
			String collectpwd = applicationcollect.collectNumber;
			boolean isBoolean = collectpwd != null && !"".equals(collectpwd);
			if (isBoolean) {
				if (callBack != null) {
					callBack.onClickOtherLisener(position, song.getSongCode(), 1, isChecked, song);
				}
				SingsKtvApplication application = SingsKtvApplication.getmInstance();
				if (isChecked) {
					application.addCollectSong(song.getSongCode());
				} else {
					application.removeCollectSong(song.getSongCode());
				}
			} else {
				viewHolder.txt_collect.setChecked(false);
				CollectPwdDialog collectPwdDialog = new CollectPwdDialog(context);
				collectPwdDialog.show();
			}

		});

		// Sends the singer name and the song's media array with action 3.
		viewHolder.image_singer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.onClickOtherLisener(position, song.getSinger(), 3, song.getMediaArray());
				}
			}
		});

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_songs_item, parent, false);
		SongViewHolder itemView = new SongViewHolder(view);
		return itemView;
	}

	/**
	 * Looks up the row's views once, so each bind only sets their content and state.
	 */
	class SongViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout linearLayout;
		TextView txt_songName, txt_item_singer;
		ImageView image_cloud;
		ImageView image_singer;
		ImageView txt_top;
		CheckBox txt_collect;
		TextView txt_flag_yidian;

		public SongViewHolder(View itemView) {
			super(itemView);
			linearLayout = (RelativeLayout) itemView.findViewById(R.id.songs_root);
			txt_songName = (TextView) itemView.findViewById(R.id.txt_songs_item_name);
			txt_item_singer = (TextView) itemView.findViewById(R.id.txt_singer_item_name);
			txt_top = (ImageView) itemView.findViewById(R.id.txt_song_item_tops);
			txt_collect = (CheckBox) itemView.findViewById(R.id.txt_song_item_collect);
			txt_flag_yidian = (TextView) itemView.findViewById(R.id.txt_songs_yidian_little_icon);
			image_cloud = (ImageView) itemView.findViewById(R.id.cloudView);
			image_singer = (ImageView) itemView.findViewById(R.id.singersk);
		}
	}
}
