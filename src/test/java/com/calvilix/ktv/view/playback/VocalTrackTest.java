/*
 * Robolectric test that orders one song and waits for it to play. It then switches its sound track
 * with the bottom bar's button and back with the remote's left key. After each switch it checks
 * the index held by the TwoSoundTracks shadow, the button's text, the on-screen overlay and the
 * boolean stored under current_ybchang_key. The After hook closes whatever Tv the test started,
 * even when an assertion fails.
 */
package com.calvilix.ktv.view.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.fentaria.bases.utils.Common;
import com.tw.chan.ktv.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 11: the original singer's track and the accompaniment take turns, from the bottom bar and the remote. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TwoSoundTracks.class)
public class VocalTrackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Tv tv;

    @After
    public void close() {
        // tv stays null when Tv.start throws, and then there is nothing to close.
        if (tv != null) tv.close();
    }

    @Test
    public void switchesBetweenTheOriginalAndTheAccompanimentTrack() throws Exception {
        tv = Tv.start("vocal-tv", tmp.getRoot());
        tv.order("1000001");
        // Waiting for the ordered song's url to be really playing means the selection read next is
        // the song's starting state.
        tv.await(() -> tv.plays("http://127.0.0.1:1/1000001.mp4") && tv.player().isReallyPlaying());
        // an ordered song starts on the accompaniment, track 1 of a song with Musictrack 1
        assertEquals(1, ((TwoSoundTracks) tv.player()).selected);

        tv.click(R.id.yuanban_textview);
        // Index 2 is the second sound entry of TwoSoundTracks.
        assertEquals(2, ((TwoSoundTracks) tv.player()).selected);
        assertEquals(tv.string(R.string.home_bottom_yuan), tv.text(R.id.yuanban_textview));
        assertEquals(tv.string(R.string.home_bottom_yuan), tv.overlay());
        // The stored flag follows the switch: true while track 2 is on here, false once the left
        // key brings back track 1.
        assertTrue((Boolean) Common.getShare(tv.activity, 0, "sanshuiTB", "current_ybchang_key"));

        tv.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, ((TwoSoundTracks) tv.player()).selected);
        assertEquals(tv.string(R.string.home_bottom_ban), tv.text(R.id.yuanban_textview));
        assertEquals(tv.string(R.string.home_bottom_ban), tv.overlay());
        assertFalse((Boolean) Common.getShare(tv.activity, 0, "sanshuiTB", "current_ybchang_key"));
    }
}
