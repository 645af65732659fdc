package com.calvilix.ktv.view.playback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calvilix.ktv.Server;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.KtvMinVideoView;
import com.calvilix.ktv.defaultview.LeftoverTv;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.HdmiPresentation;
import com.calvilix.ktv.view.MainActivity;
import com.calvilix.ktv.view.PhoneSelectSongService;
import com.calvilix.ktv.view.manager.ServerManager;
import com.tw.chan.ktv.R;

import ktv.server.KtvServer;

import tv.danmaku.ijk.media.player.DisplayMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The TV box after the launcher handed over to MainActivity: activated and licensed (the tests begin behind those
 * checks), on the server stand-in, with every video 200 s long. The phone web server is not started: the app's
 * service connection gets a ServerManager without a server, through which the phone's commands arrive.
 */
final class Tv {
    static final int SONG_MS = 200_000;
    /** Videos (as the server gives them) that the player fails to open. */
    static final List<String> BROKEN = new ArrayList<>();

    final String device;
    final ServerManager phone;
    final MainActivity activity;
    final KtvMinVideoView video;
    final HdmiPresentation presentation;
    private final List<ShadowMediaPlayer> players;

    private Tv(String device, ServerManager phone, ActivityController<MainActivity> controller,
               List<ShadowMediaPlayer> players) {
        this.device = device;
        this.phone = phone;
        this.activity = controller.get();
        this.video = activity.findViewById(R.id.minvideoview);
        HdmiPresentation shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof HdmiPresentation) {
                shown = (HdmiPresentation) dialog;
            }
        }
        this.presentation = shown;
        this.players = players;
    }

    /** Starts MainActivity for a new device (its own queue on the server); root holds the caches and songs. */
    static Tv start(String device, File root) throws Exception {
        return start(device, root, () -> { });
    }

    /** The same, with before run once the app's state is reset, right before MainActivity starts. */
    static Tv start(String device, File root, Runnable before) throws Exception {
        Server.get();
        KtvHelper.appVersion = device;
        KtvHelper.isPlayBackActive = true;
        KtvHelper.isAuthorized = true;
        KtvHelper.searchResults.clear();
        KtvHelper.songLibrary.clear();
        KtvHelper.localSongs.clear();
        KtvHelper.cachePaths.clear();
        KtvHelper.isSearchRunning = false;
        KtvHelper.isUpdating = false;
        KtvHelper.lastSong = "";
        KtvHelper.playbackSpeed = 1;
        KtvHelper.volumeScale = 1;
        KtvHelper.repeatMode = 1;
        KtvHelper.songsDir = new File(root, "songs").getPath();
        new File(KtvHelper.songsDir).mkdirs();
        SingsKtvApplication.CachePATH = new File(root, "caches").getPath();
        SingsKtvApplication.mIsPublicPlaying = true;
        SingsKtvApplication.isMute = false;
        SingsKtvApplication.isStartPlaysong = false;
        SingsKtvApplication.UDISKPATH = "";
        BROKEN.clear();
        before.run();

        Application app = RuntimeEnvironment.getApplication();
        ServerManager phone = new ServerManager(app, null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhoneSelectSongService.class), phone);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (String url : BROKEN) {
                if (DataSource.toDataSource(SingsKtvApplication.getProxy(app).getProxyUrl(url)).equals(source)) {
                    return null;   // the player cannot open it
                }
            }
            return new ShadowMediaPlayer.MediaInfo(SONG_MS, 0);
        });
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        LeftoverTv.stop();
        Tv tv = new Tv(device, phone, Robolectric.buildActivity(MainActivity.class).setup(), players);
        // onResume loads the queue in the background, then opens the first song or a public one
        tv.await(() -> players.size() > 1);
        tv.idle();
        return tv;
    }

    /** The player now in use: the last one made that was given a video. */
    ShadowMediaPlayer player() {
        for (int i = players.size() - 1; i >= 0; i--) {
            if (players.get(i).getDataSource() != null) {
                return players.get(i);
            }
        }
        return null;
    }

    /** True when the player now in use plays (or prepares) url, as the caching proxy hands it on. */
    boolean plays(String url) {
        String source = url.startsWith("http") ? SingsKtvApplication.getProxy(activity).getProxyUrl(url) : url;
        return player() != null && DataSource.toDataSource(source).equals(player().getDataSource());
    }

    /** Orders a song into this device's queue on the server, as the phone's order handler does. */
    boolean order(String code) {
        return KtvHelper.selectSong(KtvServer.MODE_SELECT, code, "0");
    }

    List<Map<String, String>> serverQueue() throws Exception {
        return Server.get().queue(device);
    }

    /** Runs what is due on the main looper. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (and so in the player). */
    void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until what holds, while background threads (HTTP, proxy) do their part. */
    void await(BooleanSupplier what) throws InterruptedException {
        await(what, 0);
    }

    /**
     * The same, with the app's clock moving step ms a round, so that a song that starts meanwhile plays on for the
     * video view's stall watchdog (a real-time thread), which would otherwise take it for a stall and pause it.
     */
    void await(BooleanSupplier what, long step) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idleFor(step);
            if (what.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key of the remote, which the presentation receives. */
    void key(int keyCode) {
        presentation.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        presentation.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /** Clicks a view of MainActivity. */
    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    String string(int id) {
        return activity.getString(id);
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The icon-and-text overlay on the presentation, or null while it is hidden. */
    String overlay() {
        View layout = presentation.findViewById(R.id.controlView);
        return layout.getVisibility() == View.VISIBLE
                ? ((TextView) presentation.findViewById(R.id.presenText)).getText().toString() : null;
    }

    /** A value the player stand-in keeps as it is given (pitch, speed, channelConfig). */
    Object kept(String field) throws Exception {
        Field display = KtvMinVideoView.class.getDeclaredField("displayPlayer");
        display.setAccessible(true);
        Object player = ((DisplayMediaPlayer) display.get(video)).getVideoview();
        Field value = IjkMediaPlayer.class.getDeclaredField(field);
        value.setAccessible(true);
        return value.get(player);
    }

    /** Stops the video view's monitor thread, which would otherwise outlive the test. */
    void close() {
        video.setIsover(false);
    }
}
