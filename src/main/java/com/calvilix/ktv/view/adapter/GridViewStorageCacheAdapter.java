/*
 * Binds a list of string maps, one per storage, to grid cells. getView inflates item_grid_storage
 * once per cell and keeps its radio button and two text views in a ViewHolder tag. On every call
 * it sets the radio by comparing two values of the same map, then writes the name and free space.
 * Whoever builds the maps decides which storage is current, since each map carries its own
 * "default" value.
 */
package com.calvilix.ktv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tw.chan.ktv.R;

import java.util.HashMap;
import java.util.List;

/**
 * Cells of the storage choice in the settings dialog: the storage name ("myType") and its free
 * space ("free"). The cell whose "PATH" equals the current songs folder ("default") is marked.
 */
public class GridViewStorageCacheAdapter extends BaseAdapter {
    private Context context;
    private List<HashMap<String, String>> storageList;

    public GridViewStorageCacheAdapter(Context context, List<HashMap<String, String>> storageList) {
        this.context = context;
        this.storageList = storageList;
    }

    @Override
    public int getCount() {
        // A null list shows no cells.
        return storageList != null ? storageList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return storageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled cells reuse the holder from their tag; only new cells inflate and search the
        // layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_storage, parent, false);
            holder = new ViewHolder();
            holder.radio_current = convertView.findViewById(R.id.grid_storage_current);
            holder.txt_type = convertView.findViewById(R.id.grid_storage_type);
            holder.txt_free = convertView.findViewById(R.id.grid_storage_free);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> storage = storageList.get(position);
        String path = storage.get("PATH");
        // Set on every bind, checked or not, so a recycled cell never keeps its previous storage's
        // mark. PATH "/storage/a" with default "/storage/a" is checked; a missing PATH stays
        // unchecked.
        holder.radio_current.setChecked(path != null && path.equals(storage.get("default")));
        holder.txt_type.setText(storage.get("myType"));
        holder.txt_free.setText(storage.get("free"));
        return convertView;
    }

    private static class ViewHolder {
        RadioButton radio_current;
        TextView txt_type, txt_free;
    }
}
