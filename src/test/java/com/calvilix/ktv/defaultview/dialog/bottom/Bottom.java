/*
 * Prepares each dialog test as a JUnit rule built on TemporaryFolder. It snapshots the app's
 * static settings in before and restores them in after. In between, start brings up MainActivity
 * against the shared server from Server.get, a fresh catalogue folder and a service binding handed
 * out by Robolectric. The static helpers then act on that activity through the main looper: open
 * clicks a view and returns the dialog it produced, overlay finds the HDMI presentation,
 * operatorPopup long-presses its picture, and await polls for work done on other threads. start
 * only works inside a test, after before has run, because newFolder needs the temporary root.
 */
package com.calvilix.ktv.defaultview.dialog.bottom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;

import com.calvilix.ktv.Catalog;
import com.calvilix.ktv.Server;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.LeftoverTv;
import com.calvilix.ktv.defaultview.dialog.OperatorDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.HdmiPresentation;
import com.calvilix.ktv.view.MainActivity;
import com.calvilix.ktv.view.PhoneSelectSongService;
import com.calvilix.ktv.view.manager.ServerManager;
import com.tw.chan.ktv.R;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity behind the licence gate, as a device that is activated and authorised, with the song
 * catalogue on a temporary disk; afterwards puts back the app-wide static settings the dialogs change.
 */
public final class Bottom extends TemporaryFolder {
    /**
     * Copies of the KtvHelper and SingsKtvApplication statics, taken in before and each written
     * back in after, since all tests of a run share one JVM.
     */
    private String appVersion, uDiskPath, songsDir, ftpUrl;
    private boolean playBackActive, authorized, fullScreen;
    private int languageCode, currentLanguage, langType, maxRetries, maxHistory, selectedIndex, ftpPort;
    private float playbackSpeed;
    private ArrayList<String> cachePaths;

    @Override
    protected void before() throws Throwable {
        // The temporary root is created first so that start can place the disk folder under it.
        super.before();
        appVersion = KtvHelper.appVersion;
        playBackActive = KtvHelper.isPlayBackActive;
        authorized = KtvHelper.isAuthorized;
        uDiskPath = SingsKtvApplication.UDISKPATH;
        languageCode = KtvHelper.languageCode;
        currentLanguage = SingsKtvApplication.currentLanguage;
        langType = SingsKtvApplication.mLangType;
        playbackSpeed = KtvHelper.playbackSpeed;
        maxRetries = KtvHelper.maxRetries;
        maxHistory = KtvHelper.maxHistory;
        selectedIndex = KtvHelper.selectedIndex;
        fullScreen = KtvHelper.isFullScreen;
        songsDir = KtvHelper.songsDir;
        cachePaths = KtvHelper.cachePaths;
        ftpUrl = SingsKtvApplication.FTP_URL;
        ftpPort = SingsKtvApplication.PORT;
    }

    @Override
    protected void after() {
        // The temporary folder is removed only at the end, by super.after, once every static has
        // been written back.
        KtvHelper.appVersion = appVersion;
        KtvHelper.isPlayBackActive = playBackActive;
        KtvHelper.isAuthorized = authorized;
        SingsKtvApplication.UDISKPATH = uDiskPath;
        KtvHelper.languageCode = languageCode;
        SingsKtvApplication.currentLanguage = currentLanguage;
        SingsKtvApplication.mLangType = langType;
        KtvHelper.playbackSpeed = playbackSpeed;
        KtvHelper.maxRetries = maxRetries;
        KtvHelper.maxHistory = maxHistory;
        KtvHelper.selectedIndex = selectedIndex;
        KtvHelper.isFullScreen = fullScreen;
        KtvHelper.songsDir = songsDir;
        KtvHelper.cachePaths = cachePaths;
        SingsKtvApplication.FTP_URL = ftpUrl;
        SingsKtvApplication.PORT = ftpPort;
        // These two are reset to fixed values instead of restored: playing a recording sets
        // isBackPlaying, and a favourites step clears collectNumber.
        SingsKtvApplication.isBackPlaying = false;
        SingsKtvApplication.collectNumber = null;
        super.after();
    }

    /** MainActivity as the launcher leaves it; the phone web server is not started. */
    MainActivity start() throws Exception {
        // The first call in a JVM starts the server; every later call returns the same instance.
        Server.get();
        // Each test gets its own disk folder, so songs, downloads and recordings written under
        // UDISKPATH do not reach the next test.
        SingsKtvApplication.UDISKPATH = Catalog.create(newFolder("disk"));
        // The app version doubles as the device id: the about and device-info tests expect this
        // exact text, and the server keeps one queue per value.
        KtvHelper.appVersion = "dialogs-test-device";
        // Emptying that queue and the search results drops any songs an earlier test ordered.
        Server.get().queue(KtvHelper.appVersion).clear();
        KtvHelper.searchResults.clear();
        // Both flags mark the device as activated and authorised, so MainActivity gets past its
        // licence gate.
        KtvHelper.isPlayBackActive = true;
        KtvHelper.isAuthorized = true;
        Application app = RuntimeEnvironment.getApplication();
        // Binding PhoneSelectSongService hands back the ServerManager built here instead of a
        // running service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PhoneSelectSongService.class), new ServerManager(app, null));
        // Must run before the new activity is built, so the old video view cannot play into this
        // test.
        LeftoverTv.stop();
        // setup takes the activity through create, start, resume and visible; idle then runs what
        // those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The operator popup, opened by a long press on the TV picture of the HDMI presentation. */
    static OperatorDialog operatorPopup() {
        // Assumes the presentation is showing; otherwise overlay returns null and this line
        // throws.
        overlay().findViewById(R.id.bigwindows).performLongClick();
        idle();
        return (OperatorDialog) ShadowDialog.getLatestDialog();
    }

    /** The HDMI presentation: the TV picture and its overlay. */
    static HdmiPresentation overlay() {
        HdmiPresentation tv = null;
        // Walks every shown dialog and keeps the last HdmiPresentation it meets, or null when none
        // is showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof HdmiPresentation) {
                tv = (HdmiPresentation) dialog;
            }
        }
        return tv;
    }

    /** Clicks the view and returns the dialog it opened. */
    static <T extends Dialog> T open(View button, Class<T> type) {
        button.performClick();
        idle();
        // The cast throws ClassCastException when the latest dialog is of another type, which
        // fails the test at the click that should have opened it.
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Waits for work the dialogs start on threads of their own, then runs what they posted. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds in all. It runs the main
        // looper each time so results posted from other threads arrive. On timeout it returns
        // without failing, so callers assert the condition again afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
