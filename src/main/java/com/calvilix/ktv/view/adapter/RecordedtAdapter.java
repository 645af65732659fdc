/*
 * Pages a SelectedSong list six rows at a time. setCurrentpage stores the zero-based page and
 * getItemCount counts the rows on it. onBindViewHolder turns each row into an index in the whole
 * list, fills number, name and singer, and wires two click listeners. Both listeners call
 * ISelectedListener.setCollected, with a code that tells a row click from a delete. The list is
 * kept by reference and read without null checks, so callers pass a non-null list and notify the
 * adapter after changing it or the page.
 */
package com.calvilix.ktv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.model.SelectedSong;
import com.tw.chan.ktv.R;

import java.util.List;

/**
 * Rows of the collected and sung song dialogs, six per page out of the whole list. A row click
 * passes (0, song) to the listener, the delete button (1, song).
 */
public class RecordedtAdapter extends RecyclerView.Adapter {
    private static final String TAG = "RecordedtAdapter";
    /**
     * Rows per page, shared by the row count and the index mapping.
     */
    private static final int PAGE_SIZE = 6;
    private Context context;
    private List<SelectedSong> songList;
    /**
     * Interface taken from SelectedAdapter; only setCollected is called here.
     */
    private SelectedAdapter.ISelectedListener listener;
    private int currentPage = 0;

    public RecordedtAdapter(Context context, List<SelectedSong> songList, SelectedAdapter.ISelectedListener listener) {
        this.context = context;
        this.songList = songList;
        this.listener = listener;
    }

    /**
     * Only stores the page. The caller must refresh the adapter afterwards.
     */
    public void setCurrentpage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public int getItemCount() {
        // Rows left from the page start, at most six: 13 songs show 6, 6 and 1.
        int rest = songList.size() - currentPage * PAGE_SIZE;
        if (rest <= 0)
            return 0;
        return Math.min(rest, PAGE_SIZE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recorded_song, parent, false);
        return new RecordedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Page 2, row 0 maps to index 12 and shows number 13.
        final int index = currentPage * PAGE_SIZE + position;
        final SelectedSong song = songList.get(index);
        // A null entry returns before any view is set.
        if (song == null)
            return;
        RecordedViewHolder viewHolder = (RecordedViewHolder) holder;
        viewHolder.txt_number.setText(String.valueOf(index + 1));
        viewHolder.txt_songName.setText(song.getSongName());
        viewHolder.txt_singer.setText(song.getSinger());

        viewHolder.item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Code 0 marks a row click; the listener tells the two actions apart by this
                    // first argument.
                    listener.setCollected(0, song);
                }
            }
        });

        viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Code 1 marks delete; the song object itself is passed, with no index.
                    listener.setCollected(1, song);
                }
            }
        });
    }

    /**
     * Keeps the views found once per inflated row, so later binds reuse them.
     */
    class RecordedViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item_root;
        TextView txt_number, txt_songName, txt_singer;
        ImageButton btn_delete;

        public RecordedViewHolder(View itemView) {
            super(itemView);
            item_root = itemView.findViewById(R.id.recorded_item_root);
            txt_number = itemView.findViewById(R.id.recorded_item_number);
            txt_songName = itemView.findViewById(R.id.recorded_item_songname);
            txt_singer = itemView.findViewById(R.id.recorded_item_singer);
            btn_delete = itemView.findViewById(R.id.recorded_item_delete);
        }
    }
}
