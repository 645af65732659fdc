/*
 * Seeds two catalogue songs as cloud downloads, one finished with its file on disk and one failed,
 * then works the download dialog from the bottom bar. Deleting the finished song must remove both
 * its SongDao row and its file. Retrying the failed song must mark it as under way and register a
 * download task. The retry goes to a loopback socket that never answers, so that task is still
 * alive when the second delete cancels it.
 */
package com.calvilix.ktv.defaultview.dialog.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.dialog.DownloadDialog;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.view.MainActivity;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;

/** Job 45: the cloud-download list from the bottom bar; delete a downloaded song, retry a failed one. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    @Rule
    public final Bottom bottom = new Bottom();

    @Test
    public void listsTheDownloadsDeletesOneWithItsFileAndRetriesAFailedOne() throws Exception {
        MainActivity main = bottom.start();
        // "1" marks a finished download and "-1" a failed one; the dialog counts both.
        song("1000001", "1");
        song("1000003", "-1");
        File done = new File(SingsKtvApplication.UDISKPATH, "songs/010000/1000001.mp4"); // where the download put it
        // The file has to exist so that the delete can be seen removing it.
        done.getParentFile().mkdirs();
        assertTrue(done.createNewFile());
        // the retry goes to the FTP server, here a loopback port that takes the connection and never answers
        ServerSocket silent = new ServerSocket(0);
        // Bottom restores both statics after the test.
        SingsKtvApplication.PORT = silent.getLocalPort();
        SingsKtvApplication.FTP_URL = "127.0.0.1";

        DownloadDialog dialog = Bottom.open(main.findViewById(R.id.recordswitch), DownloadDialog.class);
        assertEquals("Songs: 2", text(dialog, R.id.downloadTextView));
        assertEquals("1/1", text(dialog, R.id.txt_current_download_page));

        // Row 0 is 1000001. After its delete only the failed song is left, so the next click on
        // row 0 acts on 1000003.
        row(dialog, 0).findViewById(R.id.download_item_delete).performClick();
        Bottom.idle();
        assertNull(SongDao.findSongBySongBm("1000001"));
        assertFalse(done.exists());
        assertEquals("Songs: 1", text(dialog, R.id.downloadTextView));

        row(dialog, 0).findViewById(R.id.download_item_state).performClick();
        // The retry runs off the main thread, and "0" is the under-way state. The assert after
        // await fails if about five seconds pass without it.
        Bottom.await(() -> "0".equals(SongDao.findSongBySongBm("1000003").getCloudDown()));
        assertEquals("0", SongDao.findSongBySongBm("1000003").getCloudDown());
        assertNotNull(SingsKtvApplication.getmInstance().getAsyncTask("1000003"));

        // deleting the song while it downloads cancels its download, which the app then forgets
        dialog.dismiss();
        // The dialog is opened anew so that its rows are built again from the stored state.
        dialog = Bottom.open(main.findViewById(R.id.recordswitch), DownloadDialog.class);
        row(dialog, 0).findViewById(R.id.download_item_delete).performClick();
        Bottom.await(() -> SingsKtvApplication.getmInstance().getAsyncTask("1000003") == null);
        assertNull(SingsKtvApplication.getmInstance().getAsyncTask("1000003"));
        // The socket is closed only at the end, so the download stays blocked until it has been
        // cancelled.
        silent.close();
    }

    /** A catalogue song in the download list, as a cloud download stores it. */
    private static void song(String code, String cloudDown) {
        // Takes the catalogue row and saves it again with a server name and a download state,
        // which puts it in the dialog's list.
        Song song = SongDao.getSongBySongBm(code);
        song.setServerName("D/" + code + ".mp4");
        song.setCloudDown(cloudDown);
        assertTrue(SongDao.saveSong(song));
    }

    private static String text(DownloadDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static View row(DownloadDialog dialog, int i) {
        RecyclerView rows = dialog.findViewById(R.id.download_recyclerview);
        // measure and layout are forced because no window lays the list out; without them
        // getChildAt returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        return rows.getChildAt(i);
    }
}
