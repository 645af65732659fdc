/*
 * Sends phone commands through the ServerManager that Tv binds as the phone service. It checks the
 * pitch and speed the player keeps, read by reflection through Tv.kept, and the text of the
 * presentation overlay. The same kind of step is sent again after pausing, where the player's
 * values must stay as they were.
 */
package com.calvilix.ktv.view.playback;

import static org.junit.Assert.assertEquals;

import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.tw.chan.ktv.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the phone raises and resets the key (pitch) and the tempo (speed) of the song that plays. */
@RunWith(RobolectricTestRunner.class)
public class KeyAndTempoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Tv tv;

    @After
    public void close() {
        if (tv != null) tv.close();
    }

    /**
     * The idle after notifyChange runs whatever the command queued on the main looper, so the
     * caller's assertions see its effect.
     */
    private void phone(int type) {
        tv.phone.notifyChange(type);
        tv.idle();
    }

    @Test
    public void changesKeyAndTempoOnlyWhileASongPlays() throws Exception {
        tv = Tv.start("key-tv", tmp.getRoot());
        tv.order("1000001");
        tv.await(() -> tv.plays("http://127.0.0.1:1/1000001.mp4") && tv.player().isReallyPlaying());

        // Each type number is checked only through its effect. For example, 8 gives pitch 1.05
        // with overlay "#1", and 611 gives pitch 0.85 with "b3".
        phone(8);
        assertEquals(1.05f, (Float) tv.kept("pitch"), 0.001f);
        assertEquals("#1", tv.overlay());
        phone(611);
        assertEquals(0.85f, (Float) tv.kept("pitch"), 0.001f);
        assertEquals("b3", tv.overlay());
        phone(81);
        assertEquals(1.1f, (Float) tv.kept("speed"), 0.001f);
        assertEquals("x1.1", tv.overlay());

        // paused: the step is counted but the player keeps its key
        tv.click(R.id.songPuaseTextview);
        phone(7);
        // While paused, the global playbackSpeed stays 1 and the pitch stays at the 0.85 set
        // before the pause.
        assertEquals(1f, KtvHelper.playbackSpeed, 0.001f);
        assertEquals(0.85f, (Float) tv.kept("pitch"), 0.001f);
    }
}
