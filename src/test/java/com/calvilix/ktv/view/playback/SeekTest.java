/*
 * Lets 20 s of looper time pass on a 200 s song. It then checks the progress bar and the time text
 * on both the main screen and the presentation. Finally it calls the bar's change listener the way
 * a drag would and checks where the player ends up.
 */
package com.calvilix.ktv.view.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import com.tw.chan.ktv.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the time of the song shows on the TV and the progress bar seeks when let go. */
@RunWith(RobolectricTestRunner.class)
public class SeekTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Tv tv;

    @After
    public void close() {
        if (tv != null) tv.close();
    }

    @Test
    public void showsTheTimeAndSeeksWhereTheBarIsLetGo() throws Exception {
        tv = Tv.start("seek-tv", tmp.getRoot());
        tv.order("1000001");
        tv.await(() -> tv.plays("http://127.0.0.1:1/1000001.mp4") && tv.player().isReallyPlaying());

        tv.idleFor(20_000);
        SeekBar bar = tv.view(R.id.float_songprogress);
        // A maximum of 200 and progress 20 after 20 000 ms show that the bar counts whole seconds
        // of the 200 000 ms video.
        assertEquals(200, bar.getMax());
        assertEquals(20, bar.getProgress());
        assertEquals("00:20 / 03:20", tv.text(R.id.main_play_audio_time));
        assertEquals("00:20 / 03:20", ((TextView) tv.presentation.findViewById(R.id.play_auido_time)).getText().toString());

        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Start, setProgress, then stop, in that order, imitate a drag. The expected position of
        // 90 000 ms is progress 90 times 1 000, applied once the bar is let go.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(90);
        drag.onStopTrackingTouch(bar);
        tv.idle();
        assertEquals(90_000, tv.player().getCurrentPositionRaw());
    }
}
