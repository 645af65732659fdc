/*
 * Robolectric test of long presses on the remote, sent to the HDMI overlay. longPress sends down,
 * long repeat and up events. answer then builds the mydialog activity that the press started,
 * reads its caption and clicks Yes or No. pref reads the stored value back from the preference
 * store through Common.getShare. The overlay field is only set inside the test, so both helpers
 * work only after it is assigned.
 */
package com.calvilix.ktv.view.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.dialog.mydialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.HdmiPresentation;
import com.calvilix.ktv.view.MainActivity;
import com.fentaria.bases.utils.Common;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 24: long presses on the remote ask in mydialog and, on Yes, store the preference. */
@RunWith(RobolectricTestRunner.class)
public class LongPressTest {
    @Rule
    public final Tv tv = new Tv();

    private HdmiPresentation overlay;

    @Test
    public void longPressesSetThePreferencesAfterYes() throws Exception {
        tv.prepare("1000002");
        MainActivity main = Tv.start();
        // The wait ends once searchResults is empty and more than one player has been created.
        Tv.until(() -> KtvHelper.searchResults.isEmpty() && Tv.players.size() > 1);
        overlay = Tv.field(main, "mPresentation");

        // Yes after a long LEFT stores true, Yes after a long RIGHT stores false, and No after
        // LEFT leaves it false.
        assertEquals("Original vocals", answer(KeyEvent.KEYCODE_DPAD_LEFT, R.id.mydialog_btn_yes));
        assertEquals(true, pref("default_ybchang_key"));
        assertEquals("Music mode", answer(KeyEvent.KEYCODE_DPAD_RIGHT, R.id.mydialog_btn_yes));
        assertEquals(false, pref("default_ybchang_key"));
        assertEquals("Original vocals", answer(KeyEvent.KEYCODE_DPAD_LEFT, R.id.mydialog_btn_no));
        assertEquals(false, pref("default_ybchang_key"));
        // Yes after a long PREVIOUS stores true, and Yes after a long NEXT stores false.
        assertEquals("Do not follow the original vocals", answer(KeyEvent.KEYCODE_MEDIA_PREVIOUS, R.id.mydialog_btn_yes));
        assertEquals(true, pref("yuanbanstatekey"));
        assertEquals("Follow the original vocals", answer(KeyEvent.KEYCODE_MEDIA_NEXT, R.id.mydialog_btn_yes));
        assertEquals(false, pref("yuanbanstatekey"));

        // A long MENU refreshes the QR with a new sign; its release leaves the QR shown.
        String sign = KtvHelper.signKey;
        assertEquals("Refresh the QR code", answer(KeyEvent.KEYCODE_MENU, R.id.mydialog_btn_yes));
        // Yes on a long MENU replaces KtvHelper.signKey, so the old sign must differ from the new
        // one.
        assertNotEquals(sign, KtvHelper.signKey);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.qrshowView).getVisibility());

        // While a public song plays, LEFT and RIGHT ask nothing.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        Tv.idleFor(300);
        assertTrue(SingsKtvApplication.getmInstance().mIsPublicPlaying);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        longPress(KeyEvent.KEYCODE_DPAD_LEFT);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Long-presses the key, answers the mydialog it starts with the button and returns the dialog's caption. */
    private String answer(int keyCode, int button) {
        longPress(keyCode);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent started by the press must name mydialog, otherwise the dialog built next
        // would be the wrong one.
        assertEquals(mydialog.class.getName(), started.getComponent().getClassName());
        mydialog dialog = Robolectric.buildActivity(mydialog.class, started).setup().get();
        String caption = ((TextView) dialog.findViewById(R.id.myDialog_Capation)).getText().toString();
        dialog.findViewById(button).performClick();
        Tv.idle();
        // Either button finishes the dialog.
        assertTrue(dialog.isFinishing());
        return caption;
    }

    private void longPress(int keyCode) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        overlay.dispatchKeyEvent(down);
        // A repeat made 600 ms after the down event, with repeat count 1 and FLAG_LONG_PRESS,
        // makes the press count as long.
        overlay.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 600, 1,
                down.getFlags() | KeyEvent.FLAG_LONG_PRESS));
        // The up event is built from the same down event, so it has the same key code.
        overlay.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        Tv.idle();
    }

    private static Object pref(String key) {
        // Values are read from the "sanshuiTB" store with mode 0, so the stored Boolean comes back
        // as an Object.
        return Common.getShare(RuntimeEnvironment.getApplication(), 0, "sanshuiTB", key);
    }
}
