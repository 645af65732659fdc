/*
 * A Scroller that uses a quintic ease-out curve by default. setNoDuration(true) makes every
 * startScroll finish at once until the flag is cleared again.
 */
package com.calvilix.ktv.defaultview;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SwitchScroller extends Scroller {
    private static final String TAG = SwitchScroller.class.getSimpleName();
    private static final Interpolator QUINT_OUT_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Computes 1 + (t-1)^5. For example, t=0 gives 0, t=0.5 gives 0.96875 and t=1 gives 1,
            // so most of the motion happens early.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    private boolean noDuration;

    public SwitchScroller(Context context) {
        this(context, QUINT_OUT_INTERPOLATOR);
    }

    public SwitchScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setNoDuration(boolean noDuration) {
        this.noDuration = noDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored while the flag is set. The flag persists, so the
        // caller must reset it.
        if (noDuration) {
            super.startScroll(startX, startY, dx, dy, 0);
        } else {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
