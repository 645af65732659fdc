/*
 * Covers three update paths against local servers. In the first, a cloud song database is merged
 * into the disk catalogue. In the second, an app update is found through a KtvServer and fetched
 * from an HTTP host. In the third, an app update is offered by the cloud version file. The two
 * cloud tests save server parameters through the dialog behind code 86868688, then call
 * Admin.resumeMain so the main screen reads version.txt; whether dbVersion or appVersion is the
 * newer value decides which dialog appears. Each server is stopped in finally, and the KtvHelper
 * statics changed by the second test are put back, since they outlive the test. column reads the
 * merged catalogue back.
 */
package com.calvilix.ktv.view.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.calvilix.ktv.Catalog;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.dialog.ConfirmDialog2;
import com.calvilix.ktv.defaultview.dialog.DbSyncDialog;
import com.calvilix.ktv.defaultview.dialog.ServerParameterDialog;
import com.calvilix.ktv.defaultview.dialog.UpdateConfirmDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.view.MainActivity;
import com.fentaria.bases.utils.Common;
import com.sun.net.httpserver.HttpServer;
import com.tw.chan.ktv.R;

import ktv.server.KtvServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Jobs 62 (incremental cloud song-DB update), 66 (self-update from the server) and 67 (update from a patch URL). */
@RunWith(RobolectricTestRunner.class)
public class CloudUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aNewerCloudDatabaseIsMergedIntoTheCatalogueAndTheBoxReboots() throws Exception {
        MainActivity main = Admin.main(tmp.newFolder("disk"));
        Application app = RuntimeEnvironment.getApplication();
        String disk = SingsKtvApplication.UDISKPATH;
        // The local catalogue is at version 1. The cloud's dbVersion 2 is higher, which offers the
        // database update, and the test expects this file to read 2 afterwards.
        File versionFile = new File(disk + "KTV_VOD/jetty/webapps/demo/versioncode.txt");
        versionFile.getParentFile().mkdirs();
        Files.write(versionFile.toPath(), "1".getBytes());
        Map<String, byte[]> files = Admin.files();
        // appVersion 1 matches this app, so only the database update is offered.
        files.put("/cloud/ver/version.txt",
                "{\"dbVersion\":\"2\",\"appVersion\":\"1\",\"versionName\":\"v1\"}".getBytes(StandardCharsets.UTF_8));
        // The cloud database is the local catalogue plus song 1000005 and singer 5, built by
        // cloudDatabase.
        files.put("/cloud/vod_foreign_shu.db", cloudDatabase());
        HttpServer cloud = Admin.http(files);
        try {
            Admin.enter(Admin.adminKeypad(main), "86868688");
            // No FTP server runs in this test; only the two HTTP addresses are served.
            Admin.saveServerParameters(Admin.dialog(ServerParameterDialog.class), "127.0.0.1", 21,
                    Admin.url(cloud) + "/cloud/", "vod_foreign_shu.db", Admin.url(cloud) + "/app");

            SongDao.getFirstSongBySongBm("1000001"); // the TV's song lists hold the catalogue open
            Admin.resumeMain();
            // The confirm dialog appears asynchronously after the version check, so it is polled
            // for rather than read at once.
            Admin.waitFor(() -> Admin.dialog(ConfirmDialog2.class) != null);
            Admin.click(Admin.dialog(ConfirmDialog2.class), R.id.dialog_comfirm);
            DbSyncDialog sync = Admin.dialog(DbSyncDialog.class);
            // The single button shows only when the merge has finished, so waiting for it keeps
            // the assertions below from racing the sync.
            Admin.waitFor(() -> sync.findViewById(R.id.singleBtn).isShown());

            // column adds a comma after each value; 1000005 is the cloud's extra song, merged
            // after the four local ones.
            assertEquals("1000001,1000002,1000003,1000004,1000005,", column(disk, "SELECT SONGBM FROM songs ORDER BY SONGBM"));
            // Singer 5 comes from the cloud database, and the four local singers are kept.
            assertEquals("1,2,3,4,5,", column(disk, "SELECT ID FROM singers ORDER BY ID"));
            assertEquals("2", new String(Files.readAllBytes(versionFile.toPath())));
            // A copy of the new database is also expected under the sdcard's vod folder, holding
            // all five songs.
            SQLiteDatabase backup = SQLiteDatabase.openDatabase(AppConfig.sdcardRoot + "/vod/vod_foreign_shu.db", null,
                    SQLiteDatabase.OPEN_READONLY);
            assertEquals(5, DatabaseUtils.queryNumEntries(backup, "songs"));
            backup.close();
            // The temporary download file must be gone once the merge is done.
            assertFalse(new File(disk + "KTV_VOD/db/vod_foreign_shu_temp.db").exists());
            // Pressing the finished dialog's button must end with a reboot, checked as the last
            // broadcast sent.
            Admin.click(sync, R.id.singleBtn);
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            assertEquals(Intent.ACTION_REBOOT, broadcasts.get(broadcasts.size() - 1).getAction());
        } finally {
            cloud.stop(0);
        }
    }

    @Test
    public void aNewerAppIsDownloadedFromTheServerAndHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 100007 random bytes seeded by the size, so the saved file can be compared byte for byte.
        byte[] apk = apk(100007);
        Map<String, byte[]> files = Admin.files();
        files.put("/release/olKTV.apk", apk);
        HttpServer apkHost = Admin.http(files);
        // the KTV server: latest versionCode 2 (this app is 1), and where the APK is
        KtvServer server = new KtvServer(0, new ArrayList<>(), 2, Admin.url(apkHost) + "/release/olKTV.apk").start();
        // These statics are saved before being overwritten and are restored in finally, because
        // later tests in the same process read them.
        String serverUrl = KtvHelper.serverBaseUrl, backupUrl = KtvHelper.backupServerUrl, appDir = KtvHelper.appDir;
        try {
            KtvHelper.serverBaseUrl = server.url();
            KtvHelper.appDir = tmp.newFolder("App").getPath();
            // The random bytes are no real APK, so the shadow package manager is told that the
            // file at the download path has this package name and versionCode 2, matching the
            // server's latest version.
            PackageInfo archive = new PackageInfo();
            archive.packageName = app.getPackageName();
            archive.versionCode = 2;
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(KtvHelper.appDir + "/olKTV.apk", archive);

            // Starting a new main screen runs the update check against serverBaseUrl, which now
            // points at the local KtvServer; the offer shows as an AlertDialog.
            Admin.main(tmp.newFolder("disk"));
            Admin.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // The positive button accepts the update and starts the download.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Map<String, Intent> started = new HashMap<>();
            // getNextStartedActivity removes each intent it returns, and the settings intent comes
            // before the install intent, so all started intents are drained into a map keyed by
            // action until ACTION_VIEW has appeared.
            Admin.waitFor(() -> {
                for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                    started.put(next.getAction(), next);
                }
                return started.containsKey(Intent.ACTION_VIEW);
            });

            assertArrayEquals(apk, Files.readAllBytes(new File(KtvHelper.appDir, "olKTV.apk").toPath()));
            // the box first asks to allow installs from this app, then hands the APK to the installer
            assertTrue(started.containsKey(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));
            Intent install = started.get(Intent.ACTION_VIEW);
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The APK is handed over as a content URI from this FileProvider authority, not as a
            // file path.
            assertEquals("com.calvilix.imi.ktv.fileprovider", install.getData().getAuthority());
        } finally {
            KtvHelper.serverBaseUrl = serverUrl;
            KtvHelper.backupServerUrl = backupUrl;
            KtvHelper.appDir = appDir;
            server.stop();
            apkHost.stop(0);
        }
    }

    @Test
    public void anAppUpdateOfferedByTheCloudIsDownloadedAndInstalled() throws Exception {
        MainActivity main = Admin.main(tmp.newFolder("disk"));
        Application app = RuntimeEnvironment.getApplication();
        byte[] apk = apk(50000);
        Map<String, byte[]> files = Admin.files();
        // appVersion 2 is the newer value here, so the app-update dialog is expected; versionName
        // names the file served under /app.
        files.put("/cloud/ver/version.txt",
                "{\"dbVersion\":\"1\",\"appVersion\":\"2\",\"versionName\":\"ktv_v2.apk\"}".getBytes(StandardCharsets.UTF_8));
        files.put("/app/ktv_v2.apk", apk);
        HttpServer cloud = Admin.http(files);
        try {
            Admin.enter(Admin.adminKeypad(main), "86868688");
            Admin.saveServerParameters(Admin.dialog(ServerParameterDialog.class), "127.0.0.1", 21,
                    Admin.url(cloud) + "/cloud/", "vod_foreign_shu.db", Admin.url(cloud) + "/app");
            // Clears intents started during setup, so the first intent after the update is the
            // install one.
            shadowOf(app).clearNextStartedActivities();

            Admin.resumeMain();
            Admin.waitFor(() -> Admin.dialog(UpdateConfirmDialog.class) != null);
            Admin.click(Admin.dialog(UpdateConfirmDialog.class), R.id.update_comfirm);
            // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below
            // still returns it.
            Admin.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

            // The download is written to AppConfig.outApkFile.
            assertArrayEquals(apk, Files.readAllBytes(new File(AppConfig.outApkFile).toPath()));
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The install flag in the sanshuiTB preferences must be true once the installer has
            // been started.
            assertTrue((Boolean) Common.getShare(app, 0, "sanshuiTB", "install_key"));
        } finally {
            cloud.stop(0);
        }
    }

    /**
     * Returns random bytes seeded by size, so each call with the same size yields the same array.
     * The content only needs to survive the download unchanged; it need not be a real APK.
     */
    private static byte[] apk(int size) {
        byte[] apk = new byte[size];
        new Random(size).nextBytes(apk);
        return apk;
    }

    /** The cloud's song DB: the local catalogue plus one song and one singer. */
    private byte[] cloudDatabase() throws Exception {
        // Builds a separate catalogue in its own folder, so inserting into it leaves the disk
        // catalogue under test untouched.
        File root = tmp.newFolder("cloud");
        Catalog.create(root);
        File file = new File(root, "KTV_VOD/db/vod_foreign_shu.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO songs (SONGBM, SONGNAME, SINGER, LANG, FILENAME, SPELL, ORDERTIMES, CLOUD)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{"1000005", "新歌", "新歌手", "1", "1000005.mp4", "XG", "0", "1"});
        db.execSQL("INSERT INTO singers (ID, Name, Picture, SongsCount) VALUES (?, ?, ?, ?)",
                new Object[]{"5", "新歌手", "5.jpg", "1"});
        // Closing first ensures the inserts are in the file before its bytes are read for the HTTP
        // server.
        db.close();
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Runs sql read-only on the disk catalogue and joins column 0 of every row, each followed by a
     * comma, so two rows "1" and "2" give "1,2," and no rows give an empty string. The cursor and
     * the database are both closed, even when the query throws.
     */
    static String column(String disk, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(disk + "KTV_VOD/db/vod_foreign_shu.db", null,
                SQLiteDatabase.OPEN_READONLY);
        StringBuilder values = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                values.append(c.getString(0)).append(',');
            }
        } finally {
            db.close();
        }
        return values.toString();
    }
}
