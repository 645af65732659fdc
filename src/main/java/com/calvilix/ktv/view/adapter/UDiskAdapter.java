/*
 * Shows songs in pages of seven rows, mapping each row to an absolute song index from currentPage,
 * and keeps each song's checkbox state in a shared boolean array indexed the same way. Binding
 * paints a row as already chosen when SongDao returns a positive count for the song's path. A
 * click on an unchosen row marks it and hands the song to the listener's setCollected. Callers set
 * the page with setCurrentpage and then refresh the adapter, and the array must be at least as
 * long as songList.
 */
package com.calvilix.ktv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.Logger;
import com.tw.chan.ktv.R;

import java.util.List;

public class UDiskAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Song> songList;
    private SelectedAdapter.ISelectedListener listener;


    private static final String TAG = "UDiskAdapter";
    /**
     * Zero-based page number; the rows of page p start at index p * 7 in songList.
     */
    private int currentPage = 0;

    public UDiskAdapter(Context context, List<Song> songList, SelectedAdapter.ISelectedListener collectedListener, boolean[] checkSongs) {
        this.context = context;
        this.songList = songList;
        this.listener = collectedListener;
        this.checkSongs = checkSongs;
    }

    /**
     * This initializer runs before the constructor body, so the array passed to the constructor is
     * the one kept. Entries are read and written by absolute song index, not by row.
     */
    private boolean[] checkSongs = null;

    public void setCheckSongs(boolean[] checkSongs) {
        this.checkSongs = checkSongs;
    }

    @Override
    public int getItemCount() {
        // Rows on the current page. With 17 songs on page 2, 17 - 14 = 3 rows. On page 0, 17 - 0
        // is not below 7, so 7 rows. An empty list gives 0.
        int dataSize = currentPage * 7;
        if (songList.size() - dataSize > 0 && songList.size() - dataSize < 7) {
            return songList.size() - dataSize;
        } else {
            if (songList.size() == 0)
                return 0;
            else return 7;
        }
    }

    /**
     * Only stores the page; nothing is redrawn until the adapter is notified.
     */
    public void setCurrentpage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_udisk_item, parent, false);
        return new UDiskViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // 每页 7 首，换算成在整个列表中的位置
        final int startPosition = position + currentPage * 7;


        Song _song = songList.get(startPosition);

        UDiskViewHolder _holder = (UDiskViewHolder) holder;
        // 拼写为空时隐藏选择框
        _holder.udisk_choose_item.setVisibility(View.VISIBLE);
        if(_song.getSpell().length() < 1)
            _holder.udisk_choose_item.setVisibility(View.INVISIBLE);



        _holder.udisk_songname.setText(_song.getSongName());
        _holder.udisk_singer.setText(_song.getSinger());
        _holder.udisk_langange_type.setText(_song.getLanguage());
        _holder.udisk_songtype.setText(_song.getSongType());
        // Detached first so that setChecked on a recycled holder doesn't fire the old listener and
        // write this state into another song's slot.
        _holder.udisk_choose_item.setOnCheckedChangeListener(null);
        _holder.udisk_choose_item.setChecked(checkSongs[startPosition]);

        final Song song = _song;


        long durations =  SongDao.countPlayStateZeroByPath(song.getPath());

        // Reset before the check because holders are reused; without it a row could keep another
        // song's chosen background.
        _holder._item_root.setBackground(context.getResources().getDrawable(R.drawable.noline_border));
        if(durations > 0)
            _holder._item_root.setBackground(context.getResources().getDrawable(R.drawable.usbsongselected));



        _holder.udisk_choose_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkSongs[startPosition] = isChecked;
            }
        });


        _holder._item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background doubles as the chosen flag. Once it is usbsongselected, later
                // clicks return early, so setCollected runs at most once for a row until it is
                // rebound. With a null listener the click does nothing.
                if (listener != null) {

                    // 如果没有点击过则可以继续点击
                    if(v.getBackground().getConstantState() == context.getResources().getDrawable(R.drawable.usbsongselected).getConstantState())
                        return;

                    v.setBackground(context.getResources().getDrawable(R.drawable.usbsongselected));
                    Logger.info(TAG,song.getPath());
                    listener.setCollected(song);
                }
            }
        });
    }


    /**
     * Looks up the row's views once per holder so binding doesn't search for them each time.
     */
    class UDiskViewHolder extends RecyclerView.ViewHolder {
        TextView udisk_songname,udisk_singer,udisk_langange_type,udisk_songtype;
        CheckBox udisk_choose_item;
        RelativeLayout _item_root;
        public UDiskViewHolder(View itemView) {
            super(itemView);
            udisk_songname = itemView.findViewById(R.id.udisk_songname);
            udisk_singer = itemView.findViewById(R.id.udisk_singername);
            udisk_langange_type = itemView.findViewById(R.id.udisk_langa_type);
            udisk_songtype = itemView.findViewById(R.id.udisk_songtype);
            udisk_choose_item =  itemView.findViewById(R.id.udisk_choose_item);
            _item_root = itemView.findViewById(R.id.udisk_root);
        }
    }
}
