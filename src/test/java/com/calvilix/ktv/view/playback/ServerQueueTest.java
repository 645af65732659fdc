package com.calvilix.ktv.view.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvilix.ktv.SingsKtvApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: a song ordered into the device's queue on the server replaces the public song and is logged as sung. */
@RunWith(RobolectricTestRunner.class)
public class ServerQueueTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Tv tv;

    @After
    public void close() {
        if (tv != null) tv.close();
    }

    @Test
    public void anOrderedSongReplacesThePublicSongAndLeavesTheServerQueue() throws Exception {
        tv = Tv.start("queue-tv", tmp.getRoot());
        assertTrue(tv.video.isPublicPlaying());

        assertTrue(tv.order("1000002"));
        tv.await(() -> tv.plays("http://127.0.0.1:1/1000002.mp4"));
        assertFalse(tv.video.isPublicPlaying() || SingsKtvApplication.mIsPublicPlaying);
        assertEquals("月亮代表我的心", tv.video.getmCurrentSongs().get("csongName"));
        assertTrue(tv.serverQueue().isEmpty());
    }
}
