package com.calvilix.ktv.view.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.tw.chan.ktv.R;

import ktv.server.KtvServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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
        // the bottom bar's Selected count follows the queue: one song waits, none once it plays
        tv.await(() -> "1".equals(selected()));

        tv.idleFor(Tv.SONG_MS);
        tv.await(() -> tv.plays(SECOND) && tv.player().isReallyPlaying() && selected().isEmpty());
        assertEquals("1000002", tv.video.getmCurrentSongs().get("SongBM"));
    }

    /** The count on the bottom bar's Selected button, empty when it is hidden (no song waits). */
    private String selected() {
        TextView count = tv.view(R.id.selectedTextview).findViewById(R.id.songcountview);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void aFailingOrStuckSongGivesWayToTheNext() throws Exception {
        // the queue on the server holds two songs when the TV starts, and the first cannot be opened
        tv = Tv.start("failing-tv", tmp.getRoot(), () -> {
            Tv.BROKEN.add(FIRST);
            KtvHelper.selectSong(KtvServer.MODE_SELECT, "1000001", "0");
            KtvHelper.selectSong(KtvServer.MODE_SELECT, "1000002", "0");
        });
        // the player tries the first song twice, then the app moves on after 500 ms
        tv.idleFor(500);
        tv.await(() -> tv.plays(SECOND) && tv.player().isReallyPlaying());

        // more than 100 reports at the same position count as a stuck player: the cache is cleared and
        // the public list takes over from the empty queue
        Tv.BROKEN.clear();
        File cached = new File(SingsKtvApplication.CachePATH, "old.mp4");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        tv.idleFor(10_000);
        for (int i = 0; i < 101; i++) {
            tv.player().invokeInfoListener(701, 0);
        }
        tv.await(() -> tv.video.isPublicPlaying() && tv.player().isReallyPlaying());
        assertFalse(cached.exists());
    }
}
