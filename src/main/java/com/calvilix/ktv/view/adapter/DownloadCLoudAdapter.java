/*
 * Pages a whole Song list into a RecyclerView six rows at a time. setCurrentpage picks the page
 * and getItemCount counts the rows left on it. onBindViewHolder maps each row back to an index in
 * the whole list, then fills number, name, singer and state icon and wires both buttons. The list
 * is kept by reference and read without a null check, so callers pass a non-null list and notify
 * the adapter after changing it or the page.
 */
package com.calvilix.ktv.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.tw.chan.ktv.R;

import java.util.List;

/**
 * Rows of the cloud download dialog, six per page out of the whole list. The state icon follows
 * getCloudDown: "1" finished, "-1" failed, anything else downloading. The delete button calls
 * onClickListener(position, song); clicking the state of a failed song calls
 * onClickOtherLisener(song) to retry it.
 */
public class DownloadCLoudAdapter extends RecyclerView.Adapter {
    private static final String TAG = "DownloadCLoudAdapter";
    /**
     * Rows per page; getItemCount and onBindViewHolder both use it to map page rows to list
     * indexes.
     */
    private static final int PAGE_SIZE = 6;
    private Context context;
    private List<Song> songList;
    private IOnclickCallback callBack;
    /**
     * Zero-based page: page 0 holds list indexes 0 to 5.
     */
    private int currentPage = 0;

    public DownloadCLoudAdapter(Context context, List<Song> songList, IOnclickCallback callBack) {
        this.context = context;
        this.songList = songList;
        this.callBack = callBack;
    }

    /**
     * Only stores the page. The caller must refresh the adapter afterwards.
     */
    public void setCurrentpage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public int getItemCount() {
        // Songs from the page start to the list end. With 14 songs, page 2 gives 14 - 12 = 2 rows,
        // and a page past the end goes negative and is clamped to 0.
        int rest = songList.size() - currentPage * PAGE_SIZE;
        if (rest <= 0)
            return 0;
        return Math.min(rest, PAGE_SIZE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_download_cloud, parent, false);
        return new DownloadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Row within the page mapped to the whole list: page 1, row 3 is index 9 and is shown as
        // number 10.
        final int index = currentPage * PAGE_SIZE + position;
        final Song song = songList.get(index);
        // A null entry returns before any view is set.
        if (song == null)
            return;
        DownloadViewHolder viewHolder = (DownloadViewHolder) holder;
        viewHolder.txt_number.setText(String.valueOf(index + 1));
        viewHolder.txt_songName.setText(song.getSongName());
        viewHolder.txt_singer.setText(song.getSinger());

        String down = song.getCloudDown();
        // Computed once and captured by the click listener, so the retry check uses the state at
        // bind time, not later changes to the song.
        final boolean isFailed = "-1".equals(down);
        // equals is called on the literals, so a null state falls through to the downloading icon.
        if ("1".equals(down)) {
            viewHolder.img_state.setImageResource(android.R.drawable.stat_sys_download_done);
        } else if (isFailed) {
            viewHolder.img_state.setImageResource(android.R.drawable.stat_notify_error);
        } else {
            viewHolder.img_state.setImageResource(android.R.drawable.stat_sys_download);
        }

        viewHolder.img_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a failed song with a non-empty song code is passed back; clicks on any
                // other state do nothing.
                if (isFailed && callBack != null && !TextUtils.isEmpty(song.getSongCode())) {
                    callBack.onClickOtherLisener(song);
                }
            }
        });

        viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    // Passes the index in the whole list, not the row on the page.
                    callBack.onClickListener(index, song);
                }
            }
        });
    }

    class DownloadViewHolder extends RecyclerView.ViewHolder {
        TextView txt_number, txt_songName, txt_singer;
        ImageView img_state;
        ImageButton btn_delete;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            txt_number = itemView.findViewById(R.id.download_item_number);
            txt_songName = itemView.findViewById(R.id.download_item_songname);
            txt_singer = itemView.findViewById(R.id.download_item_singer);
            img_state = itemView.findViewById(R.id.download_item_state);
            btn_delete = itemView.findViewById(R.id.download_item_delete);
        }
    }
}
