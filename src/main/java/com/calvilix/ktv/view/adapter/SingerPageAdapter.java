/*
 * Fills a grid of singer cells, each with a name and a picture loaded from a local file. When the
 * file is missing, the cell falls back to a stock gallery icon. The file name comes from the
 * singer's picture field, or from its id with ".jpg" when that field is empty. A click on the cell
 * hands the position and the Singer to IOnclickCallback.
 */
package com.calvilix.ktv.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.Singer;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.tw.chan.ktv.R;

import java.io.File;
import java.util.List;

/**
 * Grid cells of one singer page: the singer's picture and name. Pictures are read from the
 * folder DbSyncDialog downloads them to (UDISKPATH + KTV_VOD/jetty/webapps/demo/singer/). A click
 * passes (position, singer).
 */
public class SingerPageAdapter extends RecyclerView.Adapter {
    private static final String TAG = "SingerPageAdapter";
    private Context context;
    private List<Singer> singerList;
    private IOnclickCallback callBack;

    public SingerPageAdapter(Context context, List<Singer> singerList, IOnclickCallback callBack) {
        this.context = context;
        this.singerList = singerList;
        this.callBack = callBack;
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid.
        return singerList != null ? singerList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_singer_page, parent, false);
        return new SingerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Singer singer = singerList.get(position);
        if (singer == null)
            return;
        SingerViewHolder viewHolder = (SingerViewHolder) holder;
        viewHolder.txt_name.setText(singer.getName());

        // The picture column names the saved file; without it the id is tried, as the phone
        // remote's singer handler does.
        String fileName = !TextUtils.isEmpty(singer.getPicture()) ? singer.getPicture() : singer.getId() + ".jpg";
        // The full picture path is UDISKPATH followed by the fixed singer folder and the chosen
        // file name. For example, a singer with id 12 and no picture value is looked for as
        // ".../singer/12.jpg".
        File file = new File(SingsKtvApplication.UDISKPATH + "KTV_VOD/jetty/webapps/demo/singer/" + fileName);
        if (file.exists()) {
            // With DiskCacheStrategy.NONE, Glide writes no disk-cache copy and reads the file
            // itself each time it loads it.
            Glide.with(context).load(file).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.img_singer);
        } else {
            Logger.d(TAG, "no picture for " + singer.getName());
            // Clearing cancels any Glide load still attached to this recycled view. Otherwise an
            // earlier singer's picture could finish loading over the fallback icon.
            Glide.clear(viewHolder.img_singer);
            // The platform's gallery icon stands in for a missing picture.
            viewHolder.img_singer.setImageResource(android.R.drawable.ic_menu_gallery);
        }

        viewHolder.item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    // Position and singer are the values captured at bind time.
                    callBack.onClickListener(position, singer);
                }
            }
        });
    }

    class SingerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout item_root;
        ImageView img_singer;
        TextView txt_name;

        public SingerViewHolder(View itemView) {
            super(itemView);
            item_root = itemView.findViewById(R.id.singer_item_root);
            img_singer = itemView.findViewById(R.id.singer_item_picture);
            txt_name = itemView.findViewById(R.id.singer_item_name);
        }
    }
}
