/*
 * Feeds a list of string maps to an AdapterView. getCount sizes it from the list. getView either
 * reuses the ViewHolder kept in a recycled cell's tag or inflates item_grid_select_song and stores
 * a new one. It then writes a number derived from the position, followed by the two map values.
 */
package com.calvilix.ktv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tw.chan.ktv.R;

import java.util.HashMap;
import java.util.List;

/**
 * Cells of the selected-songs box on the big screen: order number, song name and singer of each
 * entry of the list (keys "songName" and "singer").
 */
public class GridViewSelectSongAdapter extends BaseAdapter {
    private Context context;
    private List<HashMap<String, String>> songList;

    public GridViewSelectSongAdapter(Context context, List<HashMap<String, String>> songList) {
        this.context = context;
        this.songList = songList;
    }

    @Override
    public int getCount() {
        // A null list shows no cells, and getView is asked only for positions below this count.
        return songList != null ? songList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return songList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new cell searches its layout for the three text views; the holder saved as its
        // tag lets recycled cells skip that search.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_select_song, parent, false);
            holder = new ViewHolder();
            holder.txt_sn = convertView.findViewById(R.id.grid_select_sn);
            holder.txt_songName = convertView.findViewById(R.id.grid_select_songname);
            holder.txt_singer = convertView.findViewById(R.id.grid_select_singer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> song = songList.get(position);
        // Numbers start at 1: position 0 shows 1.
        holder.txt_sn.setText(String.valueOf(position + 1));
        // A missing key yields null from the map, which TextView shows as empty text.
        holder.txt_songName.setText(song.get("songName"));
        holder.txt_singer.setText(song.get("singer"));
        return convertView;
    }

    private static class ViewHolder {
        TextView txt_sn, txt_songName, txt_singer;
    }
}
