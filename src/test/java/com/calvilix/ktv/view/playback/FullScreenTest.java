/*
 * Checks three ways the TV video gets enlarged: a tap on the small video view, a tap on the
 * enlarged view to shrink it again, and an idle time set in the settings dialog. Timed work runs
 * on the main looper clock, which Tv.idleFor moves forward without real waiting. A touch sent to
 * the activity affects the idle count, and closing the settings dialog after a change is what
 * starts it again.
 */
package com.calvilix.ktv.view.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tw.chan.ktv.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: the video is enlarged when tapped, or after the idle time the advanced settings give. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Tv tv;

    @After
    public void close() {
        if (tv != null) tv.close();
    }

    /**
     * Both checks must hold. In the enlarged state the small video view is INVISIBLE, not GONE,
     * and the bids view is shown.
     */
    private boolean enlarged() {
        return tv.view(R.id.bids).getVisibility() == View.VISIBLE
                && tv.view(R.id.minktvvideoview).getVisibility() == View.INVISIBLE;
    }

    /**
     * Down and up carry the same time and spot. They go to the activity's dispatchTouchEvent
     * rather than to one view, so the activity sees the touch whatever lies under it.
     */
    private void touch() {
        long now = SystemClock.uptimeMillis();
        tv.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tv.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void enlargesOnATapAndAfterTheIdleTime() throws Exception {
        tv = Tv.start("fullscreen-tv", tmp.getRoot());
        tv.order("1000001");
        tv.await(() -> tv.plays("http://127.0.0.1:1/1000001.mp4") && tv.player().isReallyPlaying());
        assertFalse(enlarged());

        tv.click(R.id.minvideoview);
        assertTrue(enlarged());
        assertEquals(View.VISIBLE, tv.view(R.id.surfaceViews).getVisibility());
        // surfaceViews is VISIBLE right after the tap, and 5 000 ms of looper time later it is
        // GONE.
        tv.idleFor(5_000);
        assertEquals(View.GONE, tv.view(R.id.surfaceViews).getVisibility());
        tv.click(R.id.bids);
        assertFalse(enlarged());

        // three idle seconds set in the advanced settings; a touch stops the count
        tv.click(R.id.settingsBtn);
        Dialog settings = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 3; i++) {
            settings.findViewById(R.id.fullscreensetting_volume_add).performClick();
        }
        settings.dismiss();
        // Two seconds pass, then a touch. The next 5 000 ms exceed the three seconds set, yet the
        // video stays small, so the touch stopped the count rather than restarting it.
        tv.idleFor(2_000);
        touch();
        tv.idleFor(5_000);
        assertFalse(enlarged());
        tv.click(R.id.settingsBtn);
        // One more press makes four seconds. Closing the dialog restarts the count, and 4 000 ms
        // of looper time then enlarge the video.
        ShadowDialog.getLatestDialog().findViewById(R.id.fullscreensetting_volume_add).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        tv.idleFor(4_000);
        assertTrue(enlarged());
    }
}
