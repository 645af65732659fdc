/*
 * Exercises the maintenance screen opened from the main screen through Admin.maintenance. It
 * covers the tool buttons, the back key, the admin and encryption password dialog, the
 * scrolling-text dialog, and the floating button shown after leaving the screen. Results are read
 * from the started-activity queue, the latest toast, the sanshuiTB shared preferences and
 * KtvHelper statics. floatingButton finds the button among the views held by the window manager's
 * shadow. touch sends a down and an up event, then lets posted work run through Admin.idle.
 */
package com.calvilix.ktv.view.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calvilix.ktv.defaultview.dialog.PasswordUpdateDialog;
import com.calvilix.ktv.defaultview.dialog.ScrollTextDialog;
import com.calvilix.ktv.martin.mtClass.FloatButtonView;
import com.calvilix.ktv.martin.mtClass.FloatingButton;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.MainActivity;
import com.calvilix.ktv.view.SongManagerActivity;
import com.calvilix.ktv.view.SystemMainTainActivity;
import com.fentaria.bases.utils.Common;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Jobs 56 (maintenance screen), 60 (passwords), 61 (scrolling text) and 70 (floating return button). */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theMaintenanceScreenOpensItsToolsAndOnlyItsExitButtonLeaves() throws Exception {
        MainActivity main = Admin.main(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        SystemMainTainActivity screen = Admin.maintenance(main);

        // The songs button starts SongManagerActivity; the network button only shows a toast.
        screen.findViewById(R.id.imagebtn_songs_setup).performClick();
        assertEquals(SongManagerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.imagebtn_network_setup).performClick();
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());

        // onKeyDown returns true, consuming the back key, and the screen keeps running; only the
        // exit button finishes it.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.imagebtn_systemexit_setup).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changingThePasswordsNeedsTheOldOne() throws Exception {
        MainActivity main = Admin.main(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        SystemMainTainActivity screen = Admin.maintenance(main);

        // This button opens the password dialog that writes admin_pwd_key.
        screen.findViewById(R.id.imagebtn_pass_setup).performClick();
        Dialog dialog = Admin.dialog(PasswordUpdateDialog.class);
        // 88888888 is refused as the old password here, and the stored key stays empty.
        Admin.type(dialog, R.id.dialog_managePass, "88888888");
        Admin.type(dialog, R.id.dialog_managePass2, "24682468");
        Admin.click(dialog, R.id.dialog_manageConfirm);
        assertEquals("The old password is incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals("", Common.getShare(app, 2, "sanshuiTB", "admin_pwd_key"));

        // 13193024 passes as the old password, so the refusal that follows is about the new
        // password, a four-digit one.
        Admin.type(dialog, R.id.dialog_managePass, "13193024");
        Admin.type(dialog, R.id.dialog_managePass2, "2468");
        Admin.click(dialog, R.id.dialog_manageConfirm);
        assertEquals("The new password must have 6 digits", ShadowToast.getTextOfLatestToast());

        // Only the new field is retyped; the old password typed above is still in the dialog.
        Admin.type(dialog, R.id.dialog_managePass2, "24682468");
        Admin.click(dialog, R.id.dialog_manageConfirm);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("24682468", Common.getShare(app, 2, "sanshuiTB", "admin_pwd_key"));
        // the keypad now takes the new code
        Admin.enter(Admin.adminKeypad(main), "24682468");
        assertEquals(SystemMainTainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The videotape button opens the same dialog class, but this one writes encryption_pwd_key
        // and leaves admin_pwd_key as it was.
        screen.findViewById(R.id.imagebtn_videotape_setup).performClick();
        dialog = Admin.dialog(PasswordUpdateDialog.class);
        Admin.type(dialog, R.id.dialog_managePass, "13193024");
        Admin.type(dialog, R.id.dialog_managePass2, "11223344");
        Admin.click(dialog, R.id.dialog_manageConfirm);
        assertEquals("11223344", Common.getShare(app, 2, "sanshuiTB", "encryption_pwd_key"));
        assertEquals("24682468", Common.getShare(app, 2, "sanshuiTB", "admin_pwd_key"));
    }

    @Test
    public void theScrollingTextIsSaved() throws Exception {
        MainActivity main = Admin.main(tmp.getRoot());
        SystemMainTainActivity screen = Admin.maintenance(main);

        screen.findViewById(R.id.imagebtn_text_scroll).performClick();
        Dialog dialog = Admin.dialog(ScrollTextDialog.class);
        Admin.type(dialog, R.id.dialog_manageText, "欢迎光临 Welcome");
        Admin.click(dialog, R.id.dialog_manageConfirm);

        assertEquals("Scrolling text saved", ShadowToast.getTextOfLatestToast());
        assertEquals("欢迎光临 Welcome", Common.getShare(main, 2, "sanshuiTB", "scroll_key"));
        // Saving updates the static KtvHelper.noticeWords in memory as well as the preference.
        assertEquals("欢迎光临 Welcome", KtvHelper.noticeWords);
    }

    @Test
    public void leavingMaintenanceShowsTheFloatingButtonWhoseVolumeKeyWorks() throws Exception {
        FloatingButton.instance = null; // a new process: the main screen makes the button
        MainActivity main = Admin.main(tmp.getRoot());
        // The controller, rather than the activity, is kept so that the screen's lifecycle can be
        // driven step by step below.
        ActivityController<SystemMainTainActivity> screen = Admin.maintenanceScreen(main);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Music volume 5 gives a known start for the one-step drop to 4 checked at the end.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // Pausing and stopping the screen is what brings the button up; idle lets it be added to
        // the window manager before the lookup.
        screen.pause().stop();
        Admin.idle();
        FloatButtonView ball = floatingButton(main);
        // a tap opens the ball; its left key lowers the volume
        touch(ball, 5, 5);
        FloatButtonView opened = floatingButton(main);
        // Opening the ball adds a different view, so the lookup must return a new instance.
        assertTrue(opened != ball);
        // its window holds the key zones, which reach 188 px
        assertTrue(((WindowManager.LayoutParams) opened.getLayoutParams()).height >= 188);
        // The point (30, 100) lies in the left key zone of the opened ball; one tap lowers music
        // volume from 5 to 4.
        touch(opened, 30, 100);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Scans every view the shadowed window manager holds and keeps the last FloatButtonView in its
     * list, or null when none is shown.
     */
    private static FloatButtonView floatingButton(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        FloatButtonView found = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof FloatButtonView) {
                found = (FloatButtonView) view;
            }
        }
        return found;
    }

    /**
     * A down and an up event at the same point 50 ms apart make a tap; Admin.idle then runs the
     * work the tap posted.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Admin.idle();
    }
}
