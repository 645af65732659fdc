package com.calvilix.ktv.view.adapter;

import android.content.Context;
import android.view.View;

import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.view.impl.IOnclickCallback;

import java.util.List;

/**
 * Rows of the public (background) song list in the song manager, laid out like
 * SongManagerAdapter's. The delete button calls onClickListener(position, song), which removes
 * the song from the public list.
 */
public class PublicSongManagerAdapter extends SongManagerAdapter {

    public PublicSongManagerAdapter(Context context, List<Song> songList, IOnclickCallback callBack) {
        super(context, songList, callBack);
    }

    @Override
    protected void bindAction(SongManagerViewHolder viewHolder, final int position, final Song song) {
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
}
