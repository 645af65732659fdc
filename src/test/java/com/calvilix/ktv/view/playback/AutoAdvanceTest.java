package com.calvilix.ktv.view.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvilix.ktv.SingsKtvApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/** Job 9: at the end of a song, or when the player fails or sticks, the next song of the queue plays. */
@RunWith(RobolectricTestRunner.class)
public class AutoAdvanceTest {
    private static final String FIRST = "http://127.0.0.1:1/1000001.mp4", SECOND = "http://127.0.0.1:1/1000002.mp4";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Tv tv;

    @After
    public void close() {
        if (tv != null) tv.close();
    }

    @Test
    public void theNextOrderedSongPlaysWhenASongEnds() throws Exception {
        tv = Tv.start("advance-tv", tmp.getRoot());
        tv.order("1000001");
        tv.await(() -> tv.plays(FIRST) && tv.player().isReallyPlaying());
        tv.order("1000002");

        tv.idleFor(Tv.SONG_MS);
        tv.await(() -> tv.plays(SECOND) && tv.player().isReallyPlaying());
        assertEquals("1000002", tv.video.getmCurrentSongs().get("SongBM"));
    }

    @Test
    public void aFailingOrStuckSongGivesWayToTheNext() throws Exception {
        tv = Tv.start("failing-tv", tmp.getRoot());
        ShadowMediaPlayer.addException(DataSource.toDataSource(SingsKtvApplication.getProxy(tv.activity).getProxyUrl(FIRST)),
                new IOException("404"));
        tv.order("1000001");
        tv.order("1000002");
        // the player tries the first song twice, then the app moves on after 500 ms
        tv.idleFor(1000);
        tv.await(() -> tv.plays(SECOND) && tv.player().isReallyPlaying());

        // 100 and more reports at the same position count as a stuck player: the public list takes over
        tv.idleFor(10_000);
        for (int i = 0; i < 101; i++) {
            tv.player().invokeInfoListener(701, 0);
        }
        tv.await(() -> tv.video.isPublicPlaying() && tv.player().isReallyPlaying());
    }
}
