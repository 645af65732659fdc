/*
 * Drives the main screen's admin keypad under Robolectric. Each test builds a main activity over a
 * temporary folder with Admin.main, opens a fresh keypad, and enters an eight-digit code. It then
 * checks what followed: an activity start read from the application's shadow, a toast, or a dialog
 * found through Admin.dialog. The started-activity queue is cleared first, so each
 * getNextStartedActivity call sees only the intent the keypad caused. The second test also stores
 * a new admin password in shared preferences and shows that it replaces the default code.
 */
package com.calvilix.ktv.view.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.calvilix.imi.ktv.attrs.BaudRateDialog;
import com.calvilix.imi.ktv.attrs.force_restore_dbbase;
import com.calvilix.ktv.defaultview.dialog.PasswordDialog;
import com.calvilix.ktv.defaultview.dialog.ServerParameterDialog;
import com.calvilix.ktv.view.MainActivity;
import com.calvilix.ktv.view.SystemMainTainActivity;
import com.fentaria.bases.utils.Common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 55: the admin keypad and its hidden codes. */
@RunWith(RobolectricTestRunner.class)
public class AdminKeypadTest {
    /**
     * Gives each test its own root folder, which is passed to Admin.main, so files written by one
     * test are not seen by the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theAdminCodeOpensTheMaintenanceScreen() throws Exception {
        MainActivity main = Admin.main(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        // Drops any intents queued while the main activity started, so the assertion below reads
        // only the one the code causes.
        shadowOf(app).clearNextStartedActivities();
        PasswordDialog keypad = Admin.adminKeypad(main);

        Admin.enter(keypad, "88888888");

        Intent started = shadowOf(app).getNextStartedActivity();
        // The accepted code both starts the maintenance screen and closes the keypad; the
        // wrong-code case in the next test shows that the keypad stays open otherwise.
        assertEquals(SystemMainTainActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(keypad.isShowing());
    }

    @Test
    public void eachCodeOpensItsToolAndAWrongCodeIsRefused() throws Exception {
        MainActivity main = Admin.main(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();

        // a wrong code: a toast, the keypad stays open with the input
        PasswordDialog keypad = Admin.adminKeypad(main);
        Admin.enter(keypad, "12345678");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(keypad.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // a changed admin password replaces the default one
        Common.saveShare(app, 2, "sanshuiTB", "admin_pwd_key", "24682468");
        keypad = Admin.adminKeypad(main);
        // With admin_pwd_key set, the default code is refused and the keypad stays open.
        Admin.enter(keypad, "88888888");
        assertTrue(keypad.isShowing());
        // The refused keypad is still showing, so it is dismissed by hand before a new one is
        // opened for the next code.
        keypad.dismiss();
        keypad = Admin.adminKeypad(main);
        Admin.enter(keypad, "24682468");
        assertEquals(SystemMainTainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Every remaining code gets a fresh keypad. Codes that start something are checked through
        // the intent queue, and codes that open a tool dialog are checked by finding that dialog
        // and dismissing it.
        Admin.enter(Admin.adminKeypad(main), "78787878");
        assertEquals("android.settings.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        Admin.enter(Admin.adminKeypad(main), "98989898");
        assertEquals("android.settings.LOCALE_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        Admin.enter(Admin.adminKeypad(main), "86868688");
        Admin.dialog(ServerParameterDialog.class).dismiss();
        Admin.enter(Admin.adminKeypad(main), "87878787");
        Admin.dialog(BaudRateDialog.class).dismiss();
        Admin.enter(Admin.adminKeypad(main), "66668888");
        assertEquals(force_restore_dbbase.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // This code starts no activity and opens no dialog, so its only visible result is the
        // toast.
        Admin.enter(Admin.adminKeypad(main), "66686868");
        assertEquals("USB debugging closed", ShadowToast.getTextOfLatestToast());
    }
}
