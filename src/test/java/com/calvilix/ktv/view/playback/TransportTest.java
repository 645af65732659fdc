/*
 * Plays the first of two ordered songs for 30 s of looper time, then drives the transport controls
 * one by one. It pauses from the bottom bar, resumes with the remote's center key, replays with
 * the up key and skips with the down key. After each step it checks the player's state and the
 * overlay text. Remote keys go to the presentation through Tv.key.
 */
package com.calvilix.ktv.view.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.tw.chan.ktv.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 10: pause and resume, replay and skip, from the bottom bar and the remote. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    private static final String FIRST = "http://127.0.0.1:1/1000001.mp4", SECOND = "http://127.0.0.1:1/1000002.mp4";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Tv tv;

    @After
    public void close() {
        if (tv != null) tv.close();
    }

    @Test
    public void pausesResumesReplaysAndSkips() throws Exception {
        tv = Tv.start("transport-tv", tmp.getRoot());
        tv.order("1000001");
        tv.order("1000002");
        tv.await(() -> tv.plays(FIRST) && tv.player().isReallyPlaying());
        // Thirty seconds in, a replay can be told apart from the current position by the check of
        // under 1 000 ms below.
        tv.idleFor(30_000);

        tv.click(R.id.songPuaseTextview);
        assertEquals(ShadowMediaPlayer.State.PAUSED, tv.player().getState());
        assertEquals(tv.string(R.string.home_bottom_pause), tv.overlay());
        // While paused, the button's label offers the play string, whereas the overlay shows the
        // pause string.
        assertEquals(tv.string(R.string.home_bottom_play), tv.text(R.id.songPuaseTextview));
        tv.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(tv.player().isReallyPlaying());
        assertEquals(tv.string(R.string.home_bottom_play), tv.overlay());

        // replay: the same song again from the start
        ShadowMediaPlayer before = tv.player();
        tv.key(KeyEvent.KEYCODE_DPAD_UP);
        // A replay makes a new player, found by its identity differing from before, with the same
        // source as the first song.
        tv.await(() -> tv.player() != before && tv.plays(FIRST) && tv.player().isReallyPlaying());
        assertTrue(tv.player().getCurrentPositionRaw() < 1000);
        assertEquals(tv.string(R.string.home_bottom_again), tv.overlay());

        // skip, from the remote 300 ms after the key is released
        tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // The skip runs 300 ms after the key is released, so looper time must pass before the
        // second song can be awaited.
        tv.idleFor(300);
        tv.await(() -> tv.plays(SECOND) && tv.player().isReallyPlaying());
        assertEquals(tv.string(R.string.home_bottom_qiege), tv.overlay());
        assertFalse(tv.video.isPublicPlaying());

        // past the last song, with no public songs, there is nothing to replay
        KtvHelper.songLibrary.clear();
        // With the song library emptied there are no public songs to fall back on. The steps below
        // make no assertion, so only an exception thrown from the key handling would fail the
        // test.
        tv.key(KeyEvent.KEYCODE_DPAD_DOWN);
        tv.idleFor(300);
        tv.key(KeyEvent.KEYCODE_DPAD_UP);
    }
}
