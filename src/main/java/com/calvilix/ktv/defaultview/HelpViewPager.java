/*
 * Makes page changes that skip more than one page jump instantly, while adjacent page changes
 * animate. It does this by toggling the no-duration flag on the SwitchScroller returned by a
 * PicturePagerHelper built around this pager. The flag is cleared again right after the call, so
 * later swipes animate normally.
 */
package com.calvilix.ktv.defaultview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.calvilix.ktv.util.PicturePagerHelper;

public class HelpViewPager extends ViewPager {

    private static final String TAG = HelpViewPager.class.getSimpleName();
    private PicturePagerHelper scrollerHolder = new PicturePagerHelper(this);
    public HelpViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);

    }


    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        SwitchScroller scroller = scrollerHolder.getScroller();
        // Example: moving from page 0 to page 3 gives a difference of 3, which is greater than 1.
        // SwitchScroller.startScroll then uses a zero duration, and the flag is reset afterwards.
        // Moving from page 2 to page 3 takes the animated branch.
        if (Math.abs(getCurrentItem() - item) > 1) {
            scroller.setNoDuration(true);
            super.setCurrentItem(item, smoothScroll);
            scroller.setNoDuration(false);
        } else {
            scroller.setNoDuration(false);
            super.setCurrentItem(item, smoothScroll);
        }
    }

    /**
     * Always goes through setCurrentItem(int, boolean) with smooth scrolling.
     */
    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

}
