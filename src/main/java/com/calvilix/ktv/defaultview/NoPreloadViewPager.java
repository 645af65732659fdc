package com.calvilix.ktv.defaultview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager that builds only the page being shown. ViewPager keeps at least one page on each
 * side of the current one; here those neighbours are empty frames, and the adapter's page is
 * built into a frame only when it becomes the current page (and destroyed when it stops being
 * it). The song screens rely on this because all their pages share one data list, filled by the
 * page that was built last.
 */
public class NoPreloadViewPager extends ViewPager {

    /**
     * Listener type used by the singer and song-type pages; the same callbacks as
     * OnPageChangeListener.
     */
    public interface PageChangeListener extends OnPageChangeListener {
    }

    public NoPreloadViewPager(Context context) {
        super(context);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new CurrentPageAdapter(adapter));
    }

    /**
     * A frame placed in the pager for one position, and the page built into it, if any.
     */
    private static class PageFrame {
        FrameLayout frame;
        int position;
        Object page;
    }

    /**
     * Gives the pager empty frames and builds the wrapped adapter's page only in the frame of the
     * primary (current) item.
     */
    private static class CurrentPageAdapter extends PagerAdapter {
        private final PagerAdapter pages;
        private final List<PageFrame> frames = new ArrayList<>();

        CurrentPageAdapter(PagerAdapter pages) {
            this.pages = pages;
            pages.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return pages.getCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            PageFrame pageFrame = new PageFrame();
            pageFrame.frame = new FrameLayout(container.getContext());
            pageFrame.position = position;
            container.addView(pageFrame.frame);
            frames.add(pageFrame);
            return pageFrame;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            PageFrame pageFrame = (PageFrame) object;
            releasePage(pageFrame);
            container.removeView(pageFrame.frame);
            frames.remove(pageFrame);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            PageFrame current = (PageFrame) object;
            // The pages that stopped being current go first, so the screen's page fields end up
            // pointing at the new page.
            for (PageFrame pageFrame : frames) {
                if (pageFrame != current) {
                    releasePage(pageFrame);
                }
            }
            if (current != null && current.page == null) {
                pages.startUpdate(current.frame);
                current.page = pages.instantiateItem(current.frame, position);
                pages.finishUpdate(current.frame);
            }
        }

        private void releasePage(PageFrame pageFrame) {
            if (pageFrame.page != null) {
                pages.startUpdate(pageFrame.frame);
                pages.destroyItem(pageFrame.frame, pageFrame.position, pageFrame.page);
                pages.finishUpdate(pageFrame.frame);
                pageFrame.page = null;
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == ((PageFrame) object).frame;
        }
    }
}
