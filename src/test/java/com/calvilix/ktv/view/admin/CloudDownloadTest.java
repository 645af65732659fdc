/*
 * Checks the cloud download of a song that is not on the local disk. It runs against an Apache
 * FtpServer serving a temporary folder. The server parameters are saved through the dialog behind
 * code 86868688, so that FTP and DownCloudSongAsyncTask connect to this server. The test first
 * checks the FTP lookup over AppConfig.diskNames. It then runs one download to completion and
 * checks the file bytes, the refresh broadcast, the play queue and the task registry. Finally it
 * runs two failing downloads whose partial files must be deleted. The server is stopped in finally
 * whether or not an assertion fails.
 */
package com.calvilix.ktv.view.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calvilix.ktv.Server;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.dialog.ServerParameterDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.view.MainActivity;
import com.calvilix.ktv.view.manager.DownCloudSongAsyncTask;
import com.calvilix.ktv.view.manager.FTP;

import org.apache.ftpserver.FtpServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/** Job 38's cloud download: a song missing from the disk comes from the FTP server set in the server parameters. */
@RunWith(RobolectricTestRunner.class)
public class CloudDownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aCloudSongIsFoundOnTheFtpDisksDownloadedAndQueued() throws Exception {
        MainActivity main = Admin.main(tmp.newFolder("disk"));
        Application app = RuntimeEnvironment.getApplication();
        // A Random seeded with 7 makes the same 300000 bytes on every run, so assertArrayEquals
        // can compare both the length and the content of the copy.
        byte[] video = new byte[300000];
        new Random(7).nextBytes(video);
        File ftpHome = tmp.newFolder("ftp");
        // The video sits under folder E, which the assertions below expect to be diskNames[1] and
        // not diskNames[0].
        new File(ftpHome, "E").mkdirs();
        Files.write(new File(ftpHome, "E/1000001.mp4").toPath(), video);
        // A one-element array that Admin.ftp fills in, so its port[0] can be saved as the FTP port
        // in the server parameters.
        int[] port = new int[1];
        FtpServer server = Admin.ftp(ftpHome, port);
        // Removes any earlier play-list row for 1000001 and empties the server queue, so the
        // counts and the searchResults check below see only this download.
        SongDao.deletePlayItemBySongBm("1000001");
        Server.get().queue(KtvHelper.appVersion).clear();
        try {
            Admin.enter(Admin.adminKeypad(main), "86868688");
            // Only the FTP host and port matter here; the two HTTP addresses point at port 1,
            // where nothing in this test listens.
            Admin.saveServerParameters(Admin.dialog(ServerParameterDialog.class), "127.0.0.1", port[0],
                    "http://127.0.0.1:1/cloud/", "vod_foreign_shu.db", "http://127.0.0.1:1/app");

            // the TV list's song 爱情买卖 is not on the disk: the disks are searched in order
            Song song = SongDao.getFirstSongBySongBm("1000001");
            FTP ftp = new FTP();
            ftp.openConnect();
            assertFalse(ftp.isExsitFile(AppConfig.diskNames[0] + "/" + song.getFileName()));
            assertTrue(ftp.isExsitFile(AppConfig.diskNames[1] + "/" + song.getFileName()));
            ftp.closeConnect();
            // The stored server name is the path relative to the FTP home, the same string passed
            // to the task as its first argument.
            song.setServerName("E/1000001.mp4");
            SongDao.saveSong(song);
            DownCloudSongAsyncTask task = new DownCloudSongAsyncTask();
            // Registering the task under the song code lets the later getAsyncTask check show that
            // the finished task was removed.
            SingsKtvApplication.getmInstance().put("1000001", task);
            // The arguments are the remote path, the song code, an empty string, 0 and the local
            // file name; the file is expected under UDISKPATH songs/010000/.
            task.execute("E/1000001.mp4", "1000001", "", 0, "1000001.mp4");

            File local = new File(SingsKtvApplication.UDISKPATH + "songs/010000/1000001.mp4");
            // done: the song pages are told to refresh
            Admin.waitFor(() -> {
                for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                    if ("com.page.into.ACTION".equals(sent.getAction())) {
                        return true;
                    }
                }
                return false;
            });
            assertArrayEquals(video, Files.readAllBytes(local.toPath()));
            // Counts the state-0 play-list rows with this code; exactly one shows the song was
            // queued once and not twice.
            int queued = 0;
            for (SelectedSong selected : SongDao.getPlayListByState(0)) {
                queued += "1000001".equals(selected.getSongCode()) ? 1 : 0;
            }
            assertEquals(1, queued);
            // ordered on the queue that plays, as a TV pick, and its finished task is forgotten
            Admin.waitFor(() -> !KtvHelper.searchResults.isEmpty());
            assertEquals("1000001", KtvHelper.searchResults.get(0).get("SongBM"));
            // A null result means the task removed its own entry from the application's registry
            // once it finished.
            assertNull(SingsKtvApplication.getmInstance().getAsyncTask("1000001"));

            // a download the server refuses (RETR of a folder) fails: the part left on the disk is removed
            assertTrue(new File(ftpHome, "E/1000004.mp4/x").mkdirs());
            File part = new File(SingsKtvApplication.UDISKPATH + "songs/010000/1000004.mp4");
            // An existing file stands for a partial download, and the failure path must delete it.
            assertTrue(part.createNewFile());
            new DownCloudSongAsyncTask().execute("E/1000004.mp4", "1000004", "", 0, "1000004.mp4");
            Admin.waitFor(() -> !part.exists());

            // the FTP server refuses a wrong password
            SingsKtvApplication.FTP_USERPWD = "wrong";
            try {
                new FTP().openConnect();
                fail();
            } catch (IOException refused) {
                // 530 is the FTP reply code for a refused login.
                assertTrue(refused.getMessage().startsWith("connect fail: 530"));
            }
            // so a download fails as well: its part is removed
            File refusedPart = new File(SingsKtvApplication.UDISKPATH + "songs/010000/1000005.mp4");
            assertTrue(refusedPart.createNewFile());
            new DownCloudSongAsyncTask().execute("E/1000005.mp4", "1000005", "", 0, "1000005.mp4");
            Admin.waitFor(() -> !refusedPart.exists());
        } finally {
            // Stopping the server here frees its port even when an assertion above throws.
            server.stop();
        }
    }
}
