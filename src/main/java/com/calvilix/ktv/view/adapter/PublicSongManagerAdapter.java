package com.calvilix.ktv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.tw.chan.ktv.R;

import java.util.List;

/**
 * Rows of the public (background) song list in the song manager, laid out like
 * SongManagerAdapter's. The delete button calls onClickListener(position, song), which removes
 * the song from the public list.
 */
public class PublicSongManagerAdapter extends RecyclerView.Adapter {
    private static final String TAG = "PublicSongManagerAdapter";
    private Context context;
    private List<Song> songList;
    private IOnclickCallback callBack;

    public PublicSongManagerAdapter(Context context, List<Song> songList, IOnclickCallback callBack) {
        this.context = context;
        this.songList = songList;
        this.callBack = callBack;
    }

    @Override
    public int getItemCount() {
        return songList != null ? songList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_song_manager, parent, false);
        return new PublicSongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Song song = songList.get(position);
        if (song == null)
            return;
        PublicSongViewHolder viewHolder = (PublicSongViewHolder) holder;
        viewHolder.txt_code.setText(song.getSongCode());
        viewHolder.txt_songName.setText(song.getSongName());
        viewHolder.txt_singer.setText(song.getSinger());
        viewHolder.txt_language.setText(song.getLanguage());
        viewHolder.txt_type.setText(song.getSongType());
        viewHolder.btn_action.setImageResource(android.R.drawable.ic_menu_delete);
        viewHolder.btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onClickListener(position, song);
                }
            }
        });
    }

    class PublicSongViewHolder extends RecyclerView.ViewHolder {
        TextView txt_code, txt_songName, txt_singer, txt_language, txt_type;
        ImageButton btn_action;

        public PublicSongViewHolder(View itemView) {
            super(itemView);
            txt_code = itemView.findViewById(R.id.songmanager_item_code);
            txt_songName = itemView.findViewById(R.id.songmanager_item_songname);
            txt_singer = itemView.findViewById(R.id.songmanager_item_singer);
            txt_language = itemView.findViewById(R.id.songmanager_item_language);
            txt_type = itemView.findViewById(R.id.songmanager_item_type);
            btn_action = itemView.findViewById(R.id.songmanager_item_action);
        }
    }
}
