/*
 * Drives the operator dialog that a long press on the TV overlay's picture opens, and checks what
 * each of its buttons changes on the overlay and in app state. Both tests go through openBar,
 * which orders two songs, starts MainActivity, waits for the first song's player, stores the
 * overlay in a field and returns the dialog. The other helpers read that field, so openBar must
 * run first. Players are looked up by the proxied URL the app plays, not by the song's own URL.
 */
package com.calvilix.ktv.view.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.dialog.OperatorDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.HdmiPresentation;
import com.calvilix.ktv.view.MainActivity;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Jobs 26 and 22: the operator bar a long press on the TV picture opens, and its selected-songs box button. */
@RunWith(RobolectricTestRunner.class)
public class OperatorPopupTest {
    @Rule
    public final Tv tv = new Tv();

    /**
     * Set by openBar; it stays null until openBar has run.
     */
    private HdmiPresentation overlay;

    @Test
    public void theOperatorBarMutesSkipsAndHidesTheQrThenClosesAfterFiveSeconds() throws Exception {
        Dialog bar = openBar();
        bar.findViewById(R.id.opt_btn_volume).performClick();
        assertTrue(SingsKtvApplication.getmInstance().isMute);
        assertEquals("Mute", presenText());

        bar.findViewById(R.id.opt_btn_qiege).performClick();
        // Skipping creates the second song's player on later looper work, so the test polls until
        // a player with that proxied source exists. Mute stays set across the skip.
        Tv.until(() -> Tv.playerOf(proxied("1000002")) != null);
        assertEquals("Next song", presenText());
        assertTrue(SingsKtvApplication.getmInstance().isMute);

        assertEquals(View.VISIBLE, overlay.findViewById(R.id.qrshowView).getVisibility());
        bar.findViewById(R.id.opt_btn_qrcode).performClick();
        assertEquals(View.INVISIBLE, overlay.findViewById(R.id.qrshowView).getVisibility());

        // Moving the main looper's clock on by 5000 ms runs the bar's delayed close without any
        // real waiting.
        Tv.idleFor(5000);
        assertFalse(bar.isShowing());
    }

    @Test
    public void theSelectedSongsBoxButtonHidesAndShowsTheQueue() throws Exception {
        Dialog bar = openBar();
        View box = overlay.findViewById(R.id.framelayout_selectSongs);
        assertEquals(View.VISIBLE, box.getVisibility());

        // Tv.prepare sets sortMode to 1. The first press switches it to 2 and hides the box, and
        // the second press switches it back to 1 and shows it again. The box then lists the one
        // song left in the queue.
        bar.findViewById(R.id.opt_btn_yidian).performClick();
        assertEquals(2, KtvHelper.sortMode);
        assertEquals(View.INVISIBLE, box.getVisibility());

        bar.findViewById(R.id.opt_btn_yidian).performClick();
        assertEquals(1, KtvHelper.sortMode);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("Selected: 1", ((TextView) overlay.findViewById(R.id.selectSongs_txtView)).getText().toString());
        GridView grid = overlay.findViewById(R.id.gridview_selectsongs);
        assertEquals("月亮代表我的心", ((HashMap<?, ?>) grid.getAdapter().getItem(0)).get("songName"));
    }

    /** Starts the TV playing the first of two ordered songs and long-presses its picture. */
    private Dialog openBar() throws Exception {
        tv.prepare("1000001", "1000002");
        MainActivity main = Tv.start();
        // One entry in searchResults means the first song has left the loaded queue and only the
        // second is still waiting.
        Tv.until(() -> KtvHelper.searchResults.size() == 1 && Tv.playerOf(proxied("1000001")) != null);
        overlay = Tv.field(main, "mPresentation");
        overlay.findViewById(R.id.bigwindows).performLongClick();
        Dialog bar = ShadowDialog.getLatestDialog();
        assertTrue(bar instanceof OperatorDialog);
        assertTrue(bar.isShowing());
        return bar;
    }

    private static String proxied(String code) {
        String url = "http://127.0.0.1:1/" + code + ".mp4";
        return SingsKtvApplication.getProxy(SingsKtvApplication.getmInstance()).getProxyUrl(url);
    }

    private String presenText() {
        return ((TextView) overlay.findViewById(R.id.presenText)).getText().toString();
    }
}
