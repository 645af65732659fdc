package com.calvilix.ktv.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter whose pages are built by the screen: the callback gives the page count, builds a
 * page's RecyclerView (adding it to the container itself) and is told when a page goes away.
 */
public class ComViewpagerAdapter extends PagerAdapter {
    private static final String TAG = "ComViewpagerAdapter";
    private Context context;
    private IViewpagerCallback callback;

    public interface IViewpagerCallback {
        public int getCount();

        public RecyclerView getInstantiateItem(ViewGroup container, int position);

        public void destroyItem(ViewGroup container, int position, Object object);
    }

    public ComViewpagerAdapter(Context context, IViewpagerCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return callback != null ? callback.getCount() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return callback.getInstantiateItem(container, position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        callback.destroyItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
