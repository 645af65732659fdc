/*
 * Shows one page of the full recording list: getItemCount and onBindViewHolder both offset by
 * currentPage, so the adapter slices the list itself rather than receiving a pre-cut page. A row
 * click hands the recording to the shared ISelectedListener with 0 first. That is the reverse
 * argument order of SelectedAdapter's calls, so the listener has to tell the two shapes apart.
 */
package com.calvilix.ktv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.model.RecordFileInfo;
import com.tw.chan.ktv.R;

import java.util.List;

/**
 * Rows of the recordings dialog, six per page out of the whole list. A row click passes
 * (0, recording) to the listener, which plays it back.
 */
public class SingedtAdapter extends RecyclerView.Adapter {
    private static final String TAG = "SingedtAdapter";
    private static final int PAGE_SIZE = 6;
    private Context context;
    /**
     * The whole list. Its rows are picked by page offset, not sliced by the caller.
     */
    private List<RecordFileInfo> recordList;
    private SelectedAdapter.ISelectedListener listener;
    /**
     * Zero-based page. It sets both which slice is shown and the displayed numbers.
     */
    private int currentPage = 0;

    public SingedtAdapter(Context context, List<RecordFileInfo> recordList, SelectedAdapter.ISelectedListener listener) {
        this.context = context;
        this.recordList = recordList;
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
        // Rows left from this page onward. For example, with 14 recordings, page 2 leaves 14 - 12
        // = 2 rows and page 3 leaves -4, which shows 0 rows.
        int rest = recordList.size() - currentPage * PAGE_SIZE;
        if (rest <= 0)
            return 0;
        // Caps a full page at six rows.
        return Math.min(rest, PAGE_SIZE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_singed_record, parent, false);
        return new SingedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Maps the row to its place in the whole list. For example, page 1 with position 4 reads
        // index 10.
        final int index = currentPage * PAGE_SIZE + position;
        final RecordFileInfo info = recordList.get(index);
        if (info == null)
            return;
        SingedViewHolder viewHolder = (SingedViewHolder) holder;
        // Shown numbers are one-based across the whole list, so index 10 shows 11.
        viewHolder.txt_number.setText(String.valueOf(index + 1));
        viewHolder.txt_songName.setText(info.getSongName());
        viewHolder.txt_singer.setText(info.getSinger());
        viewHolder.txt_fileName.setText(info.getFileName());

        viewHolder.item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // 0 comes first and the recording second, unlike SelectedAdapter's (song,
                    // type) calls.
                    listener.setCollected(0, info);
                }
            }
        });
    }

    class SingedViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item_root;
        TextView txt_number, txt_songName, txt_singer, txt_fileName;

        public SingedViewHolder(View itemView) {
            super(itemView);
            item_root = itemView.findViewById(R.id.singed_item_root);
            txt_number = itemView.findViewById(R.id.singed_item_number);
            txt_songName = itemView.findViewById(R.id.singed_item_songname);
            txt_singer = itemView.findViewById(R.id.singed_item_singer);
            txt_fileName = itemView.findViewById(R.id.singed_item_filename);
        }
    }
}
