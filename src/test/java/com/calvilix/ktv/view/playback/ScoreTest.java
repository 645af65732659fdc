/*
 * Orders two songs, turns scoring on with the yichangTextview checkbox while the first plays, then
 * moves looper time past 15 s and reads the running score on the HDMI presentation. At the song's
 * end it checks the total box, which hides after five seconds before the second song plays. score
 * compares against the label strings read from resources rather than fixed text.
 */
package com.calvilix.ktv.view.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.tw.chan.ktv.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 16: in scoring mode a score builds up from 15 s into the song and the total shows before the next song. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Tv tv;

    @After
    public void close() {
        if (tv != null) tv.close();
    }

    @Test
    public void scoresTheSongAndShowsTheTotalAtItsEnd() throws Exception {
        tv = Tv.start("score-tv", tmp.getRoot());
        tv.order("1000001");
        tv.order("1000002");
        tv.await(() -> tv.plays("http://127.0.0.1:1/1000001.mp4") && tv.player().isReallyPlaying());

        ((CheckBox) tv.view(R.id.yichangTextview)).performClick();
        assertEquals(tv.string(R.string.home_score_tip_open), ShadowToast.getTextOfLatestToast());
        // 16 000 ms of looper time take playback past the 15 s point where scoring begins.
        tv.idleFor(16_000);
        String scoring = tv.string(R.string.music_score);
        // a reading a second, on the sampler's own thread
        tv.await(() -> score(tv.presentation.getmScoreTitelTextView().getText().toString(), scoring) >= 50, 20);

        // SONG_MS minus 16 000 brings the clock to about the 200 s end of the video. The await
        // rounds above add a few extra milliseconds.
        tv.idleFor(Tv.SONG_MS - 16_000);
        assertEquals(View.VISIBLE, tv.presentation.getmTotalScoreRel().getVisibility());
        String total = tv.presentation.getmTotalScoreTextView().getText().toString();
        assertTrue(score(total, tv.string(R.string.music_sumscore)) >= 50);
        assertTrue(tv.presentation.getScoreTextView().getText().toString().endsWith("%"));

        // Five more seconds hide the total box, and the percentage view goes hidden with it.
        tv.idleFor(5_000);
        assertEquals(View.GONE, tv.presentation.getmTotalScoreRel().getVisibility());
        assertFalse(tv.presentation.getScoreTextView().isShown()); // the match goes with the box
        tv.await(() -> tv.plays("http://127.0.0.1:1/1000002.mp4") && tv.player().isReallyPlaying(), 20);
    }

    /**
     * Returns -1 when the label does not start the text. Otherwise it parses the trimmed rest: a
     * label "L" with text "L 72" gives 72. Text after the label that is not a number throws
     * NumberFormatException.
     */
    private static int score(String text, String label) {
        return text.startsWith(label) ? Integer.parseInt(text.substring(label.length()).trim()) : -1;
    }
}
