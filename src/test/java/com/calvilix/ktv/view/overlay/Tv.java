package com.calvilix.ktv.view.overlay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.os.Looper;

import com.calvilix.ktv.Server;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.LeftoverTv;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.MainActivity;
import com.calvilix.ktv.view.PhoneSelectSongService;
import com.calvilix.ktv.view.manager.ServerManager;

import ktv.server.KtvServer;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The TV as the app starts it, activated, with songs ordered on the server stand-in. As a rule it keeps the app's
 * cache and song folders in a temporary folder and puts the app's paths back afterwards.
 */
final class Tv extends TemporaryFolder {
    static final String DEVICE = "overlay-tv";

    /** Every MediaPlayer the app creates, in order (the player stand-in runs on MediaPlayer). */
    static final List<MediaPlayer> players = new ArrayList<>();

    private final String cachePath = SingsKtvApplication.CachePATH;
    private final String songsDir = KtvHelper.songsDir;
    private final String udiskPath = SingsKtvApplication.UDISKPATH;

    @Override
    protected void after() {
        SingsKtvApplication.CachePATH = cachePath;
        KtvHelper.songsDir = songsDir;
        SingsKtvApplication.UDISKPATH = udiskPath;
        super.after();
    }

    /** Resets what an earlier test in this JVM left in the app's statics and orders the songs on the server. */
    void prepare(String... codes) throws Exception {
        KtvServer server = Server.get();
        SingsKtvApplication.CachePATH = new File(getRoot(), "caches").getPath();
        KtvHelper.songsDir = newFolder("songs").getPath();
        KtvHelper.cachePaths.clear();
        KtvHelper.appVersion = DEVICE;
        KtvHelper.isPlayBackActive = true;
        KtvHelper.isAuthorized = true;
        KtvHelper.isSearchRunning = false;
        KtvHelper.isKeyBlocked = false;
        KtvHelper.isUpdating = false;
        KtvHelper.isSongSynced = false;
        KtvHelper.songSign1 = "";
        KtvHelper.songSign2 = "";
        KtvHelper.sortMode = 1;
        KtvHelper.languageCode = 0;
        KtvHelper.dayStatus = "";
        server.queue(DEVICE).clear();
        for (String code : codes) {
            KtvHelper.selectSong(KtvServer.MODE_SELECT, code, "0");
        }
        // Ordering reloads the queue as the player would; the app starts with none loaded.
        KtvHelper.searchResults.clear();
        KtvHelper.localSongs.clear();
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200_000, 10));
    }

    /** The phone server's binder as MainActivity gets it: one without a web server. */
    static ServerManager phoneServer;

    /** MainActivity started as the launcher does. */
    static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        phoneServer = new ServerManager(app, null);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PhoneSelectSongService.class), phoneServer);
        LeftoverTv.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; background threads (HTTP, loaders) get real time. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idleFor(10);
        }
    }

    /** The data source of a MediaPlayer, e.g. a url or path. */
    static String source(MediaPlayer player) {
        DataSource source = shadowOf(player).getDataSource();
        try {
            return source == null ? null : Tv.<String>field(source, "dataSource");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The last MediaPlayer given that source, or null. */
    static MediaPlayer playerOf(String source) {
        for (int i = players.size() - 1; i >= 0; i--) {
            if (source.equals(source(players.get(i)))) {
                return players.get(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Class<?> c = owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }
}
