/*
 * Starts with nothing ordered, so a public song plays, then orders one song into the device's
 * server queue. It checks that the new song replaces the public one, clears both public flags and
 * leaves the server queue. It then opens the selected-songs dialog, switches to the sung tab and
 * deletes the logged song, waiting until the count text reads zero.
 */
package com.calvilix.ktv.view.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.SingsKtvApplication;
import com.tw.chan.ktv.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

        // order returns selectSong's result, which must be true here.
        assertTrue(tv.order("1000002"));
        tv.await(() -> tv.plays("http://127.0.0.1:1/1000002.mp4"));
        assertFalse(tv.video.isPublicPlaying() || SingsKtvApplication.mIsPublicPlaying);
        assertEquals("月亮代表我的心", tv.video.getmCurrentSongs().get("csongName"));
        // The empty queue shows the song was taken off the server once the TV took it.
        assertTrue(tv.serverQueue().isEmpty());

        // the sung tab of the selected-songs dialog lists it, and its delete button takes it off
        tv.click(R.id.selectedTextview);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_selected_yichang).performClick();
        tv.idle();
        // Read again after the tab click and idle, so the test gets the latest dialog shown at
        // that point.
        Dialog sung = ShadowDialog.getLatestDialog();
        RecyclerView rows = sung.findViewById(R.id.recorded_recyclerview);
        // A RecyclerView only creates child rows during layout, so without measure and layout
        // getChildAt(0) would return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals("月亮代表我的心", ((TextView) rows.getChildAt(0).findViewById(R.id.recorded_item_songname)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.recorded_item_delete).performClick();
        // The count is polled with await rather than read once, because the delete need not update
        // it before performClick returns.
        tv.await(() -> "Songs: 0".equals(((TextView) sung.findViewById(R.id.recordNumtext)).getText().toString()));
    }
}
