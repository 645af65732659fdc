/*
 * Plays back a recorded take. A take record is saved for song 1000002, then the test opens the
 * selected-songs dialog, switches to its recorded tab and clicks the first row. It checks that the
 * take's mp3 plays next to the song's mp4, that the song name is shown and that the back-playing
 * flag is set. When the take completes, the flag must clear and a toast must appear.
 */
package com.calvilix.ktv.view.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.dialog.RecordedSongsDialog3;
import com.calvilix.ktv.defaultview.dialog.SelectedSongsDialog;
import com.calvilix.ktv.model.RecordFileInfo;
import com.calvilix.ktv.view.MainActivity;
import com.google.gson.Gson;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 20: a take picked in the recorded tab plays with its song's video, then the queue goes on. */
@RunWith(RobolectricTestRunner.class)
public class RecordedTakeTest {
    @Rule
    public final Tv tv = new Tv();

    @Test
    public void aPickedTakePlaysOverItsSongsVideo() throws Exception {
        tv.prepare();
        // Roots the U-disk path in the temporary folder, so the take and the video asserted below
        // resolve inside it: Record/take1.mp3 and songs/010000/1000002.mp4.
        SingsKtvApplication.UDISKPATH = tv.getRoot().getPath() + "/";
        // vod_selected.db lives in AppConfig.versionDir, fixed for the whole test run: start with no takes
        SingsKtvApplication.getmInstance().getSelectedDbManager().delete(RecordFileInfo.class);
        // Gson's fromJson parses leniently, so it accepts the single quotes and bare keys.
        // saveRecordInfo must report true, or there would be no row to click.
        assertTrue(SongDao.saveRecordInfo(new Gson().fromJson("{songBm:'1000002', songName:'月亮代表我的心',"
                + " singer:'邓丽君', fileName:'take1.mp3', oldFileName:'1000002.mp4', recordTimestamp:1}", RecordFileInfo.class)));
        MainActivity main = Tv.start();

        main.findViewById(R.id.selectedTextview).performClick();
        Tv.idle();
        Dialog selected = ShadowDialog.getLatestDialog();
        assertTrue(selected instanceof SelectedSongsDialog);
        selected.findViewById(R.id.txt_selected_recorded).performClick();
        Tv.idle();
        Dialog recorded = ShadowDialog.getLatestDialog();
        assertTrue(recorded instanceof RecordedSongsDialog3);
        RecyclerView rows = recorded.findViewById(R.id.recorded_recyclerview);
        // The RecyclerView is not in a laid-out window, so it is measured and laid out by hand to
        // create its row holders. Without this, findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Tv.idle();

        MediaPlayer take = Tv.playerOf(tv.getRoot().getPath() + "/Record/take1.mp3");
        assertNotNull(take);
        assertTrue(take.isPlaying());
        assertNotNull(Tv.playerOf(tv.getRoot().getPath() + "/songs/010000/1000002.mp4"));
        assertEquals("月亮代表我的心", ((TextView) main.findViewById(R.id.txt_singminname)).getText().toString());
        // The flag is set while a take plays back; completing the take below must clear it.
        assertTrue(SingsKtvApplication.getmInstance().isBackPlaying);

        shadowOf(take).invokeCompletionListener();
        Tv.idle();
        assertFalse(SingsKtvApplication.getmInstance().isBackPlaying);
        assertEquals("回放结束", ShadowToast.getTextOfLatestToast());
    }
}
