/*
 * These tests check the administrator's system tools on a MainActivity started under a temporary
 * folder: saving server parameters, restoring the song database from a backup, setting the serial
 * baud rate and shutting down. Each test starts the activity through the Admin helper and reaches
 * a tool by a keypad code or a maintenance button. It then drives the tool's dialog or activity
 * and checks the toast, the dialog state, the stored data (SQLite rows or a system property) and
 * the static fields that the save updates. Started activities and broadcasts are read back through
 * Robolectric's shadows. A reboot counts only if it is the last broadcast, so assertReboot must
 * directly follow the step that reboots.
 */
package com.calvilix.ktv.view.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvilix.imi.ktv.attrs.BaudRateDialog;
import com.calvilix.imi.ktv.attrs.force_restore_dbbase;
import com.calvilix.ktv.Catalog;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.dialog.PasswordDialog;
import com.calvilix.ktv.defaultview.dialog.ServerParameterDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.martin.mtClass.SystemProperty;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.view.MainActivity;
import com.calvilix.ktv.view.ShutdownActivity;
import com.calvilix.ktv.view.SystemMainTainActivity;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Jobs 59 (server parameters), 63 (restore the song DB), 64 (baud rate) and 65 (shutdown). */
@RunWith(RobolectricTestRunner.class)
public class SystemToolsTest {
    /**
     * Each test gets a fresh folder that is deleted afterwards, and MainActivity is started on it,
     * so files written by one test never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theServerParametersAreStoredAndTakeEffect() throws Exception {
        MainActivity main = Admin.main(tmp.getRoot());
        // Entering this code on the admin keypad is expected to open the server parameter dialog,
        // which Admin.dialog then looks up by its class.
        Admin.enter(Admin.adminKeypad(main), "86868688");
        ServerParameterDialog dialog = Admin.dialog(ServerParameterDialog.class);

        // Only five values are typed, so the FTP user and password keep their earlier values,
        // which the stored rows below show as ktv and ktv123.
        Admin.saveServerParameters(dialog, "127.0.0.1", 2121, "http://127.0.0.1:8080/cloud/", "vod_foreign_shu.db",
                "http://127.0.0.1:8081/app");

        // A successful save shows "Saved" and closes the dialog.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The table is read straight from the server database file, opened read-only, so the test
        // checks what was written to disk and not only the fields in memory.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfig.serverDbFile, null, SQLiteDatabase.OPEN_READONLY);
        Cursor rows = db.rawQuery("SELECT id, cfg_name, flag FROM tbl_server_parameter ORDER BY id", null);
        StringBuilder stored = new StringBuilder();
        while (rows.moveToNext()) {
            // Each row becomes "id cfg_name=flag" plus a newline, for example "2 ftp_port=2121",
            // and ORDER BY id fixes the order for the string comparison.
            stored.append(rows.getString(0)).append(' ').append(rows.getString(1)).append('=').append(rows.getString(2)).append('\n');
        }
        rows.close();
        db.close();
        assertEquals("1 ftp_ip=127.0.0.1\n2 ftp_port=2121\n3 ftp_user=ktv\n4 ftp_pwd=ktv123\n"
                + "5 cloud_url=http://127.0.0.1:8080/cloud/\n6 cloud_db=vod_foreign_shu.db\n"
                + "7 app_update_url=http://127.0.0.1:8081/app\n", stored.toString());
        // The save also updates the application's static fields, and FTP_USERPWD takes the stored
        // password even though it was not typed.
        assertEquals("127.0.0.1", SingsKtvApplication.FTP_URL);
        assertEquals(2121, SingsKtvApplication.PORT);
        assertEquals("ktv123", SingsKtvApplication.FTP_USERPWD);
        assertEquals("http://127.0.0.1:8080/cloud/vod_foreign_shu.db", SingsKtvApplication.DB_URL);
        // serverTime is "db-" followed by cloud_url with "ver/version.txt" appended.
        assertEquals("db-http://127.0.0.1:8080/cloud/ver/version.txt", KtvHelper.serverTime);
        assertEquals("http://127.0.0.1:8081/app", SingsKtvApplication.apkUpdataUrl);
    }

    @Test
    public void badServerParametersAreRefusedAndTheMaintenanceCodeOpensThem() throws Exception {
        MainActivity main = Admin.main(tmp.getRoot());
        SystemMainTainActivity screen = Admin.maintenance(main);
        // The parameter button on the maintenance screen asks for a password before it opens
        // anything.
        screen.findViewById(R.id.imagebtn_para_setting).performClick();
        Dialog keypad = Admin.dialog(PasswordDialog.class);
        // A wrong code only shows a toast, so the keypad is dismissed by hand before the button is
        // clicked again and a new keypad opens.
        Admin.enter(keypad, "88888888");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        keypad.dismiss();
        screen.findViewById(R.id.imagebtn_para_setting).performClick();
        // On the maintenance screen's keypad this code opens the server parameter dialog.
        Admin.enter(Admin.dialog(PasswordDialog.class), "77777777");
        ServerParameterDialog dialog = Admin.dialog(ServerParameterDialog.class);

        // FTP_URL is emptied first, so the last assertion shows that none of the refused saves
        // wrote to it.
        SingsKtvApplication.FTP_URL = "";
        // 300 is outside the 0 to 255 range of an address part, so the save is refused.
        Admin.saveServerParameters(dialog, "127.0.0.300", 2121, "http://127.0.0.1:8080/cloud/", "vod_foreign_shu.db",
                "http://127.0.0.1:8081/app");
        assertEquals("Saving failed", ShadowToast.getTextOfLatestToast());
        // 70000 is above the largest port, 65535.
        Admin.saveServerParameters(dialog, "127.0.0.1", 70000, "http://127.0.0.1:8080/cloud/", "vod_foreign_shu.db",
                "http://127.0.0.1:8081/app");
        assertEquals("Saving failed", ShadowToast.getTextOfLatestToast());
        // ports that are no whole number or too long for one
        for (String port : new String[] {"2121.5", "99999999999"}) {
            // Only the port field is retyped, and the other fields still hold the valid values
            // typed for the 70000 attempt, so the port alone causes each failure.
            Admin.type(dialog, R.id.mt_server_Ftp_port, port);
            Admin.click(dialog, R.id.btn_save_server_para);
            assertEquals("Saving failed", ShadowToast.getTextOfLatestToast());
        }
        Admin.saveServerParameters(dialog, "127.0.0.1", 2121, "127.0.0.1/cloud/", "vod_foreign_shu.db",
                "http://127.0.0.1:8081/app");
        assertEquals("Saving failed", ShadowToast.getTextOfLatestToast());
        // After every refused save the dialog stays open and FTP_URL is unchanged.
        assertTrue(dialog.isShowing());
        assertEquals("", SingsKtvApplication.FTP_URL);
    }

    @Test
    public void theSongDatabaseIsRestoredFromItsBackupAndTheBoxReboots() throws Exception {
        MainActivity main = Admin.main(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        File backupDisk = tmp.newFolder("backup");
        // A full catalogue is built in a separate backup folder, and one song is renamed "Backup"
        // so the restored copy can be told apart from the live one.
        Catalog.create(backupDisk);
        SQLiteDatabase backupDb = SQLiteDatabase.openDatabase(backupDisk + "/KTV_VOD/db/vod_foreign_shu.db", null, 0);
        backupDb.execSQL("UPDATE songs SET SONGNAME = 'Backup' WHERE SONGBM = '1000001'");
        backupDb.close();
        // The backup is put under sdcardRoot/vod, the path that the restore screen shows below.
        File backup = new File(AppConfig.sdcardRoot + "/vod/vod_foreign_shu.db");
        backup.getParentFile().mkdirs();
        KtvHelper.copyFile(new File(backupDisk + "/KTV_VOD/db/vod_foreign_shu.db"), backup);
        // An empty temp database is placed next to the live one, and the restore is expected to
        // delete it.
        File temp = new File(SingsKtvApplication.UDISKPATH + "KTV_VOD/db/vod_foreign_shu_temp.db");
        temp.createNewFile();

        Admin.enter(Admin.adminKeypad(main), "66668888");
        // The keypad code only starts an intent, so the restore activity is built from that intent
        // by Robolectric.
        Intent intent = shadowOf(app).getNextStartedActivity();
        force_restore_dbbase restore = Robolectric.buildActivity(force_restore_dbbase.class, intent).setup().get();
        assertEquals(backup.getPath(), ((TextView) restore.findViewById(R.id.txt_local_dbbase_path)).getText().toString());
        restore.findViewById(R.id.btn_ok_retoreDB).performClick();

        // After the confirm click the live database under UDISKPATH must hold the backup's song
        // name.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SingsKtvApplication.UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db",
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor song = db.rawQuery("SELECT SONGNAME FROM songs WHERE SONGBM = '1000001'", null);
        assertTrue(song.moveToFirst());
        assertEquals("Backup", song.getString(0));
        song.close();
        db.close();
        assertFalse(temp.exists());
        // The restore activity finishes and then broadcasts a reboot.
        assertTrue(restore.isFinishing());
        assertReboot(app);

        // without a backup there is nothing to restore
        backup.delete();
        // A second instance built from the same intent, after the backup is deleted, shows the
        // not-found text and leaves the OK button disabled.
        restore = Robolectric.buildActivity(force_restore_dbbase.class, intent).setup().get();
        assertEquals("Not found backup Database!",
                ((TextView) restore.findViewById(R.id.txt_local_dbbase_path)).getText().toString());
        assertFalse(restore.findViewById(R.id.btn_ok_retoreDB).isEnabled());
    }

    @Test
    public void aNewBaudRateIsSetAndTheBoxReboots() throws Exception {
        MainActivity main = Admin.main(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        // With the property preset to 9600, the dialog is expected to open with the 9600 button
        // checked.
        SystemProperty.set("persist.vendor.uartbr", "9600");
        Admin.enter(Admin.adminKeypad(main), "87878787");
        Dialog dialog = Admin.dialog(BaudRateDialog.class);
        assertTrue(((RadioButton) dialog.findViewById(R.id.radioButton_9600)).isChecked());

        Admin.click(dialog, R.id.radioButton_19200);
        Admin.click(dialog, R.id.btn_set_touchsreen_baudrate);

        // The new rate is written to the property as the string "19200", and the box then reboots.
        assertEquals("19200", SystemProperty.get("persist.vendor.uartbr"));
        assertReboot(app);
    }

    @Test
    public void theShutdownScreenAsksTheSystemToPowerOff() throws Exception {
        MainActivity main = Admin.main(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        // Earlier started activities are cleared, so the next one read is the one the keypad
        // starts.
        shadowOf(app).clearNextStartedActivities();
        // keypad mode 1 (nothing in the app opens it)
        PasswordDialog keypad = new PasswordDialog(main, 1);
        // The keypad of mode 1 is built directly, and main receives its result as the listener.
        keypad.setFragmentListener(main);
        keypad.show();
        Admin.enter(keypad, "88888888");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ShutdownActivity.class.getName(), intent.getComponent().getClassName());

        ShutdownActivity shutdown = Robolectric.buildActivity(ShutdownActivity.class, intent).setup().get();
        // Advancing the main looper by one second lets ShutdownActivity send its request after its
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent request = shadowOf(shutdown).getNextStartedActivity();
        assertNotNull(request);
        assertEquals("android.intent.action.ACTION_REQUEST_SHUTDOWN", request.getAction());
        // The default of true makes this assertion fail if the extra is missing, so it must be
        // present and false.
        assertFalse(request.getBooleanExtra("android.intent.extra.KEY_CONFIRM", true));
    }

    private static void assertReboot(Application app) {
        // Only the last broadcast is checked, and an empty list makes get throw before any
        // assertion runs.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_REBOOT, last.getAction());
        // The extra defaults to 0 here, so it must be present with the value 1.
        assertEquals(1, last.getIntExtra("nowait", 0));
    }
}
