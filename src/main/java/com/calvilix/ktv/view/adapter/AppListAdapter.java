/*
 * Binds a list of PackageInfo to RecyclerView cells. onCreateViewHolder inflates item_app_list
 * into an AppViewHolder that finds its three views once. onBindViewHolder fills the icon and label
 * through the package manager taken in the constructor, then attaches a click listener that
 * forwards to the callback. The list is kept by reference, so changes the caller makes show only
 * after it notifies the adapter.
 */
package com.calvilix.ktv.view.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.tw.chan.ktv.R;

import java.util.List;

/**
 * Grid cells of the installed apps: icon and label. A click passes (position, packageName).
 */
public class AppListAdapter extends RecyclerView.Adapter {
    private static final String TAG = "AppListAdapter";
    private Context context;
    private List<PackageInfo> packageInfoList;
    private IOnclickCallback callBack;
    /**
     * Fetched once in the constructor so that every bind reuses it to load icons and labels.
     */
    private PackageManager packageManager;

    public AppListAdapter(Context context, List<PackageInfo> packageInfoList, IOnclickCallback callBack) {
        this.context = context;
        this.packageInfoList = packageInfoList;
        this.callBack = callBack;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells. RecyclerView asks onBindViewHolder only for positions below
        // this count, so that method never sees a null list.
        return packageInfoList != null ? packageInfoList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PackageInfo packageInfo = packageInfoList.get(position);
        // A null entry, or one without applicationInfo, returns before any view is touched, so the
        // cell keeps what it was last bound to.
        if (packageInfo == null || packageInfo.applicationInfo == null)
            return;
        AppViewHolder viewHolder = (AppViewHolder) holder;
        // loadIcon and loadLabel go through the package manager on each bind; nothing is cached
        // here.
        viewHolder.img_icon.setImageDrawable(packageInfo.applicationInfo.loadIcon(packageManager));
        viewHolder.txt_name.setText(packageInfo.applicationInfo.loadLabel(packageManager));
        viewHolder.item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    // Passes the position captured when the cell was bound, together with that
                    // entry's package name.
                    callBack.onClickListener(position, packageInfo.packageName);
                }
            }
        });
    }

    /**
     * Keeps the views found once per inflated cell, so later binds don't search the layout again.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        LinearLayout item_root;
        ImageView img_icon;
        TextView txt_name;

        public AppViewHolder(View itemView) {
            super(itemView);
            item_root = itemView.findViewById(R.id.app_item_root);
            img_icon = itemView.findViewById(R.id.app_item_icon);
            txt_name = itemView.findViewById(R.id.app_item_name);
        }
    }
}
