/*
 * Starts MainActivity under Robolectric with KtvHelper's activation and licence flags set for each
 * test, then checks what the app sends through ServerLog, a loopback recorder the app is pointed
 * at. setUp starts that recorder and binds PhoneSelectSongService to a ServerManager, and tearDown
 * closes the recorder. startMain builds the activity through setup(). Timed work runs by idling
 * the main looper on its fake clock, while requests made on worker threads are waited for in real
 * time.
 */
package com.calvilix.ktv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calvilix.ktv.defaultview.LeftoverTv;
import com.calvilix.ktv.defaultview.dialog.DevicePlaybackCodeDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.manager.ServerManager;
import com.tw.chan.ktv.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The main screen as the splash starts it (after the zone check): device activation, licence polling and the
 * online report, each against the KTV server stand-in, which refuses the code and the licence.
 * MainActivity is never stopped here: its onStop and onDestroy end the process (System.exit).
 */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
    /**
     * Used as the device id. It becomes KtvHelper.appVersion and is matched in ver= queries and in
     * the deviceid field.
     */
    private static final String DEVICE = "4f1c2b9e7d3a6058";
    private ServerLog server;

    @Before
    public void setUp() throws Exception {
        server = ServerLog.start();
        KtvHelper.appVersion = DEVICE;
        // The licence flag is static and survives from earlier tests, so it is reset here. Each
        // test sets the activation flag itself.
        KtvHelper.isAuthorized = false;
        // The system binds PhoneSelectSongService; here it answers with a manager that has no phone server
        // to start (that server is tested on its own).
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhoneSelectSongService.class),
                new ServerManager(app, null));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static MainActivity startMain() {
        LeftoverTv.stop();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle(long seconds) {
        // Moves the main looper's clock forward by the given seconds and runs what falls due;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aRefusedPlaybackCodeLeavesTheActivationDialogOpenAndTheDeviceInactive() throws Exception {
        KtvHelper.isPlayBackActive = false;
        startMain();
        // Several dialogs may be shown at start, so the last DevicePlaybackCodeDialog among them
        // is taken, falling back to the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof DevicePlaybackCodeDialog) dialog = shown;
        }
        assertTrue(dialog instanceof DevicePlaybackCodeDialog);

        ((EditText) dialog.findViewById(R.id.playback_code_input)).setText("20240611");
        View ok = dialog.findViewById(R.id.playback_code_ok);
        ok.performClick();
        // The code goes out off the main thread, so the request is awaited in real time. Its query
        // must carry the type, the device and the code together.
        assertNotNull(server.await("type=activePlayBackCode", "ver=" + DEVICE, "code=20240611"));
        // The OK button stays disabled until the reply is handled. This loop waits up to about two
        // seconds (100 turns of 20 ms), idling the looper each turn so the posted result can
        // re-enable it.
        for (int i = 0; i < 100 && !ok.isEnabled(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(ok.isEnabled());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.playback_code_failed),
                ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(KtvHelper.isPlayBackActive);
        // A refusal keeps the dialog up and the flag false, and no licence check follows. The
        // trailing & keeps longer types that start with check from matching.
        assertTrue(server.find("type=check&").isEmpty());
    }

    @Test
    public void anActivatedDeviceAsksForItsLicenceEveryFiveSecondsUntilItIsGranted() throws Exception {
        KtvHelper.isPlayBackActive = true; // behind the activation check
        MainActivity main = startMain();
        // mPresentation is private, so it is read by reflection to reach the QR view on the HDMI
        // presentation.
        View qr = ((HdmiPresentation) org.robolectric.util.ReflectionHelpers.getField(main, "mPresentation"))
                .findViewById(R.id.qrshowView);
        // The first licence check goes out within a second of start, and five seconds later a
        // second one does. The refusal keeps the QR hidden.
        idle(1);
        assertEquals(1, server.find("type=check&", "ver=" + DEVICE).size());
        idle(5);
        assertEquals(2, server.find("type=check&", "ver=" + DEVICE).size());
        assertFalse(KtvHelper.isAuthorized);
        assertTrue(qr.getVisibility() != View.VISIBLE);

        // behind the licence check: once it is granted, the next poll shows the phone QR and loads the songs
        KtvHelper.isAuthorized = true;
        int getDays = server.find("type=getDays").size();
        idle(5);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertEquals(getDays + 1, server.find("type=getDays").size());
        // Ten more seconds bring no further check, so the count stays at two once the licence is
        // granted.
        idle(10);
        assertEquals(2, server.find("type=check&", "ver=" + DEVICE).size());
    }

    @Test
    public void theMainScreenReportsTheDeviceOnline() throws Exception {
        KtvHelper.isPlayBackActive = true;
        KtvHelper.isAuthorized = true;
        startMain();
        // The report is a POST whose JSON body, not its query, carries status and deviceid, sent
        // with the Android user agent.
        ServerLog.Request report = server.await("type=login_log_info");
        assertNotNull(report);
        assertEquals("POST", report.method());
        assertTrue(report.contentType().startsWith("application/json"));
        assertEquals("Android", report.userAgent());
        JSONObject json = new JSONObject(report.body());
        assertEquals("1", json.getString("status"));
        assertEquals(DEVICE, json.getString("deviceid"));
    }
}
