/*
 * Sends remote-control keys to the HDMI overlay and checks the player, the status text, the music
 * volume and the QR area. Each press sends a down and an up event, then drains the main looper so
 * that handler effects are visible at once. The steps depend on each other. Pause, replay and skip
 * need the first song's player, and the volume checks start from a level the test sets itself.
 */
package com.calvilix.ktv.view.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.HdmiPresentation;
import com.calvilix.ktv.view.MainActivity;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 23: the remote's keys, as the TV overlay receives them. F4–F8 and a second BACK within 2 s end the process
 * (System.exit) and are not pressed here; LEFT/RIGHT switch the audio track, which needs track info the player
 * stand-in does not have.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteKeysTest {
    @Rule
    public final Tv tv = new Tv();

    private HdmiPresentation overlay;

    @Test
    public void theRemoteKeysDriveThePlayerVolumeAndQr() throws Exception {
        tv.prepare("1000001", "1000002");
        MainActivity main = Tv.start();
        String first = proxied("1000001");
        // Waits until the first song has left the loaded queue and has a player on its proxied
        // URL; every key below acts on that state.
        Tv.until(() -> KtvHelper.searchResults.size() == 1 && Tv.playerOf(first) != null);
        overlay = Tv.field(main, "mPresentation");

        // the player starts once prepared, so CENTER first pauses, then resumes
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(Tv.playerOf(first).isPlaying());
        assertEquals("Pause", presenText());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Tv.playerOf(first).isPlaying());
        assertEquals("Play", presenText());

        // UP replays by creating a new player for the same source, so the player found afterwards
        // is not the saved one.
        MediaPlayer before = Tv.playerOf(first);
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(Tv.playerOf(first) != before);
        assertEquals("Replay", presenText());

        // DOWN leaves the text at "Replay" at first. The skip runs only after 300 ms of looper
        // time, then the second song's player appears and the text becomes "Next song".
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Replay", presenText());
        Tv.idleFor(300);
        Tv.until(() -> Tv.playerOf(proxied("1000002")) != null);
        assertEquals("Next song", presenText());

        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5, NEXT raises the music volume by one step to 6, and each PREVIOUS lowers
        // it by one, so two presses give 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        View qr = overlay.findViewById(R.id.qrshowView);
        assertEquals(View.VISIBLE, qr.getVisibility());
        // MENU toggles the QR area: the first press hides it and the second shows it again.
        press(KeyEvent.KEYCODE_MENU);
        assertEquals(View.INVISIBLE, qr.getVisibility());
        press(KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, qr.getVisibility());

        // A single BACK only shows the toast and keeps the overlay showing; a second press within
        // 2 s would end the process.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(overlay.isShowing());
    }

    /**
     * Both the down and the up event are sent, so the key counts as a full press whichever action
     * the overlay handles.
     */
    private void press(int keyCode) {
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Tv.idle();
    }

    private static String proxied(String code) {
        String url = "http://127.0.0.1:1/" + code + ".mp4";
        return SingsKtvApplication.getProxy(SingsKtvApplication.getmInstance()).getProxyUrl(url);
    }

    private String presenText() {
        return ((TextView) overlay.findViewById(R.id.presenText)).getText().toString();
    }
}
