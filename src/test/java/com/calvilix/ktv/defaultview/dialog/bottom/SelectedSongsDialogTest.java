/*
 * Exercises the selected-songs dialog in three tests, each starting its own MainActivity through
 * the Bottom rule. The first seeds a download under way and two recordings, visits the recorded,
 * favourites and sung tabs, and ends on the queue list. The second orders songs so that two wait
 * behind the one playing, then uses the rows' ▲ and delete buttons and checks the server's queue.
 * The third pads that queue to eight songs to reach the second page. twoWaiting fills the server
 * queue, and row lays the list out before returning a view of one row.
 */
package com.calvilix.ktv.defaultview.dialog.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.Server;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.dialog.CollectPwdDialog;
import com.calvilix.ktv.defaultview.dialog.RecordedSongsDialog2;
import com.calvilix.ktv.defaultview.dialog.RecordedSongsDialog3;
import com.calvilix.ktv.defaultview.dialog.SelectedSongsDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.view.MainActivity;
import com.tw.chan.ktv.R;

import ktv.server.KtvServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import org.xutils.DbManager;

import java.util.List;
import java.util.Map;

/** Job 44: the selected-songs dialog from the bottom bar, with its sung, recorded and favourites tabs. */
@RunWith(RobolectricTestRunner.class)
public class SelectedSongsDialogTest {
    @Rule
    public final Bottom bottom = new Bottom();

    @Test
    public void showsTheDownloadCountAndOpensTheSungRecordedAndFavouriteTabs() throws Exception {
        MainActivity main = bottom.start();
        // one cloud download under way, two recordings
        Song song = SongDao.getSongBySongBm("1000003");
        // "0" is the under-way download state, which the dialog counts in its Downloading line.
        song.setCloudDown("0");
        assertTrue(SongDao.saveSong(song));
        DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        // The table is created if it is absent so the inserts work on a fresh database, and the
        // DELETE after it leaves exactly the two rows inserted below.
        db.execNonQuery("CREATE TABLE IF NOT EXISTS userrecordsongs (ID INTEGER PRIMARY KEY AUTOINCREMENT, SONGBM TEXT,"
                + " SONGNAME TEXT, SINGER TEXT, FILENAME TEXT, USERID TEXT, RECORDTYPE INTEGER, UPDOWNLOADSTATE INTEGER,"
                + " RECORDTIMESTAMP INTEGER, OLDFILENAME TEXT)");
        db.execNonQuery("DELETE FROM userrecordsongs");
        // The timestamps are 100 and 200; newest first puts 月亮代表我的心 (200) in row 0.
        db.execNonQuery("INSERT INTO userrecordsongs (SONGBM, SONGNAME, SINGER, FILENAME, RECORDTIMESTAMP, OLDFILENAME)"
                + " VALUES ('1000001', '爱情买卖', '慕容晓晓', 'r1.wav', 100, '1000001.mp4'),"
                + " ('1000002', '月亮代表我的心', '邓丽君', 'r2.wav', 200, '1000002.mp4')");

        SelectedSongsDialog selected = Bottom.open(main.findViewById(R.id.selectedTextview), SelectedSongsDialog.class);
        assertTrue(selected.isShowing());
        assertEquals("Downloading: 1", ((TextView) selected.findViewById(R.id.txt_selected_download)).getText().toString());
        // With nothing queued yet, the pager shows 0/0.
        assertEquals("0/0", ((TextView) selected.findViewById(R.id.txt_current_yidian_page)).getText().toString());

        // recorded: newest first; a row plays the recording back over the muted original
        RecordedSongsDialog3 recorded = Bottom.open(selected.findViewById(R.id.txt_selected_recorded), RecordedSongsDialog3.class);
        assertEquals("Songs: 2", ((TextView) recorded.findViewById(R.id.recordNumtext)).getText().toString());
        RecyclerView rows = recorded.findViewById(R.id.recorded_recyclerview);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals("月亮代表我的心", ((TextView) rows.getChildAt(0).findViewById(R.id.singed_item_songname)).getText().toString());
        // The shadow player needs media info for this exact path, 1000 ms long with no preparation
        // delay, before the row's playback can start. The path shows the recording is looked up in
        // Record under the disk.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SingsKtvApplication.UDISKPATH + "Record/r2.wav"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        rows.getChildAt(0).findViewById(R.id.singed_item_root).performClick();
        Bottom.idle();
        // Playing a recording sets this flag; Bottom.after clears it again.
        assertTrue(SingsKtvApplication.isBackPlaying);
        recorded.dismiss();

        // favourites without a collection number ask for one
        SingsKtvApplication.collectNumber = null;
        assertTrue(Bottom.open(selected.findViewById(R.id.txt_selected_collect), CollectPwdDialog.class).isShowing());

        // sung: this dialog closes and the sung list opens
        RecordedSongsDialog2 sung = Bottom.open(selected.findViewById(R.id.txt_selected_yichang), RecordedSongsDialog2.class);
        // Opening the sung tab is expected to close the selected-songs dialog.
        assertFalse(selected.isShowing());
        assertEquals("Songs: 0", ((TextView) sung.findViewById(R.id.recordNumtext)).getText().toString());
        sung.dismiss();

        // songs ordered on the device's queue (as the phone orders them) are counted and listed
        KtvHelper.selectSong(KtvServer.MODE_SELECT, "1000001", "0");
        KtvHelper.selectSong(KtvServer.MODE_SELECT, "1000002", "0");
        // The dialog is opened anew so that it reads the queue holding the two songs just ordered.
        selected = Bottom.open(main.findViewById(R.id.selectedTextview), SelectedSongsDialog.class);
        assertEquals("Songs: 2", ((TextView) selected.findViewById(R.id.selectNumtext)).getText().toString());
        assertEquals("1/1", ((TextView) selected.findViewById(R.id.txt_current_yidian_page)).getText().toString());
        rows = selected.findViewById(R.id.yidian_recyclerview);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals(2, rows.getChildCount());
        assertEquals("爱情买卖", ((TextView) rows.getChildAt(0).findViewById(R.id.selected_item_songname)).getText().toString());
    }

    @Test
    public void theTopAndDeleteButtonsChangeTheQueueThatPlays() throws Exception {
        MainActivity main = bottom.start();
        // The server's queue list is kept, so the asserts below see the changes the buttons cause.
        List<Map<String, String>> queue = twoWaiting();
        SelectedSongsDialog selected = Bottom.open(main.findViewById(R.id.selectedTextview), SelectedSongsDialog.class);
        // the second row's ▲ (job 39) puts 爱情买卖 first on the server queue and in the rows
        row(selected, 1, R.id.selected_item_top).performClick();
        // The move goes through the server off the main thread, so await polls the first row until
        // it shows 爱情买卖.
        Bottom.await(() -> "爱情买卖".equals(text(row(selected, 0, R.id.selected_item_songname))));
        assertEquals("爱情买卖", text(row(selected, 0, R.id.selected_item_songname)));
        assertEquals("1000001", queue.get(0).get("SongBM"));
        // its delete takes it off the server queue: one row is left
        row(selected, 0, R.id.selected_item_delete).performClick();
        // Waits for the count to drop to one; the queue must then hold only 1000002.
        Bottom.await(() -> "Songs: 1".equals(text(selected.findViewById(R.id.selectNumtext))));
        assertEquals("Songs: 1", text(selected.findViewById(R.id.selectNumtext)));
        assertEquals("1000002", queue.get(0).get("SongBM"));
        assertEquals(1, queue.size());
    }

    @Test
    public void theSecondPageNumbersItsRowsSevenAndEight() throws Exception {
        MainActivity main = bottom.start();
        List<Map<String, String>> queue = twoWaiting();
        // i % 2 copies the first two entries in turn, so six more entries make eight.
        for (int i = 0; i < 6; i++) {
            queue.add(queue.get(i % 2));   // eight songs on the queue
        }
        // Called after the queue was filled directly on the server and before the dialog opens.
        KtvHelper.loadSearchSongs(main, 1);
        SelectedSongsDialog selected = Bottom.open(main.findViewById(R.id.selectedTextview), SelectedSongsDialog.class);
        // With eight songs, a page count of 2/2 and rows numbered 7 and 8 mean six rows per page,
        // so page two holds songs 7 and 8.
        selected.findViewById(R.id.btnyidiannext).performClick();
        assertEquals("2/2", text(selected.findViewById(R.id.txt_current_yidian_page)));
        assertEquals("7", text(row(selected, 0, R.id.selected_item_number)));
        assertEquals("8", text(row(selected, 1, R.id.selected_item_number)));
        // The first row of page two is expected to keep its ▲.
        assertEquals(View.VISIBLE, row(selected, 0, R.id.selected_item_top).getVisibility());
    }

    /** 爱情买卖 plays on the TV, and 月亮代表我的心 and 爱情买卖 (again) wait on its queue, as the phone orders them. */
    private static List<Map<String, String>> twoWaiting() throws Exception {
        // The queue is keyed by the device id that Bottom sets.
        List<Map<String, String>> queue = Server.get().queue(KtvHelper.appVersion);
        KtvHelper.selectSong(KtvServer.MODE_SELECT, "1000001", "0");
        // The first song is taken off the queue to play on the TV. Waiting until the queue is
        // empty leaves the next two selections queued behind it, as 1000002 then 1000001.
        Bottom.await(queue::isEmpty);
        KtvHelper.selectSong(KtvServer.MODE_SELECT, "1000002", "0");
        KtvHelper.selectSong(KtvServer.MODE_SELECT, "1000001", "0");
        return queue;
    }

    /** A view of row i of the selected-songs dialog, laid out as it is now. */
    private static View row(SelectedSongsDialog dialog, int i, int id) {
        // Lays the list out again on every call, since rows change once the server answers; i must
        // name a row that is laid out, or getChildAt returns null.
        RecyclerView rows = dialog.findViewById(R.id.yidian_recyclerview);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        return rows.getChildAt(i).findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
