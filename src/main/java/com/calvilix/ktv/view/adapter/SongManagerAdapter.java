/*
 * Shows one row per Song with five text columns and one action button. onBindViewHolder fills the
 * text, then hands the row to the protected bindAction hook. In this class, bindAction sets an
 * edit icon and routes both the row and the button to onClickOtherLisener. Because callBack and
 * bindAction are protected, a subclass can give the button a different icon and action while
 * reusing the same row layout and binding.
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

import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.tw.chan.ktv.R;

import java.util.List;

/**
 * Rows of the song manager: code, name, singer, language and type. Clicking a row or its edit
 * button calls onClickOtherLisener(position, song), which opens the song's edit dialog.
 */
public class SongManagerAdapter extends RecyclerView.Adapter {
    private static final String TAG = "SongManagerAdapter";
    private Context context;
    private List<Song> songList;
    /**
     * Protected so a subclass's bindAction can report through the same callback.
     */
    protected IOnclickCallback callBack;

    public SongManagerAdapter(Context context, List<Song> songList, IOnclickCallback callBack) {
        this.context = context;
        this.songList = songList;
        this.callBack = callBack;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return songList != null ? songList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_song_manager, parent, false);
        return new SongManagerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Song song = songList.get(position);
        if (song == null)
            return;
        SongManagerViewHolder viewHolder = (SongManagerViewHolder) holder;
        viewHolder.txt_code.setText(song.getSongCode());
        viewHolder.txt_songName.setText(song.getSongName());
        viewHolder.txt_singer.setText(song.getSinger());
        viewHolder.txt_language.setText(song.getLanguage());
        viewHolder.txt_type.setText(song.getSongType());
        // The text is bound before the action, so an overriding bindAction only has to deal with
        // the button and the clicks.
        bindAction(viewHolder, position, song);
    }

    /** The edit button, and the row itself, call onClickOtherLisener(position, song). */
    protected void bindAction(SongManagerViewHolder viewHolder, final int position, final Song song) {
        // The icon is set on every bind, so a recycled holder always shows the edit icon here.
        viewHolder.btn_action.setImageResource(android.R.drawable.ic_menu_edit);

        // One listener object serves both views, so the row and the button always report the same
        // position and song.
        View.OnClickListener editListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onClickOtherLisener(position, song);
                }
            }
        };
        viewHolder.item_root.setOnClickListener(editListener);
        // The button's own click does not fall through to the row, so it needs the same listener
        // set explicitly.
        viewHolder.btn_action.setOnClickListener(editListener);
    }

    class SongManagerViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item_root;
        TextView txt_code, txt_songName, txt_singer, txt_language, txt_type;
        ImageButton btn_action;

        public SongManagerViewHolder(View itemView) {
            super(itemView);
            item_root = itemView.findViewById(R.id.songmanager_item_root);
            txt_code = itemView.findViewById(R.id.songmanager_item_code);
            txt_songName = itemView.findViewById(R.id.songmanager_item_songname);
            txt_singer = itemView.findViewById(R.id.songmanager_item_singer);
            txt_language = itemView.findViewById(R.id.songmanager_item_language);
            txt_type = itemView.findViewById(R.id.songmanager_item_type);
            btn_action = itemView.findViewById(R.id.songmanager_item_action);
        }
    }
}
