/*
 * Robolectric test of display hot-plug on the HDMI overlay. It takes the overlay from the started
 * activity and the display player from the mini video view. It then adds, changes and removes a
 * display through ShadowDisplayManager, idling after each step before checking the result.
 */
package com.calvilix.ktv.view.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.calvilix.ktv.defaultview.KtvMinVideoView;
import com.calvilix.ktv.view.HdmiPresentation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

import tv.danmaku.ijk.media.player.DisplayMediaPlayer;

/** Job 27: a display plugged in or changed gets the TV picture back on the overlay; one unplugged closes it. */
@RunWith(RobolectricTestRunner.class)
public class DisplayHotPlugTest {
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void displayEventsReattachOrDismissTheOverlay() throws Exception {
        tv.prepare();
        HdmiPresentation overlay = Tv.field(Tv.start(), "mPresentation");
        DisplayMediaPlayer player = Tv.field(KtvMinVideoView.getmInstance(), "displayPlayer");

        // The surface is hidden and the player's holder is cleared, so the assertions that follow
        // prove the display event set both again.
        overlay.hidePlaySurfaceView();
        player.surfaceHolder = null;
        // The display id returned here is used again to change and then remove the same display.
        int hdmi = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        Tv.idle();
        assertEquals(View.VISIBLE, overlay.getSurfaceView().getVisibility());
        // The player is given the overlay's own surface holder, not a copy.
        assertSame(overlay.getSurfaceView().getHolder(), player.surfaceHolder);

        overlay.hidePlaySurfaceView();
        // A changed resolution also makes the hidden surface visible again.
        ShadowDisplayManager.changeDisplay(hdmi, "w1280dp-h720dp");
        Tv.idle();
        assertEquals(View.VISIBLE, overlay.getSurfaceView().getVisibility());

        // Removing the display closes the overlay.
        ShadowDisplayManager.removeDisplay(hdmi);
        Tv.idle();
        assertFalse(overlay.isShowing());
    }
}
