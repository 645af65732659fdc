/*
 * Builds InitFirstActivity, the launcher splash, under Robolectric and checks its start-up against
 * the KTV server through ServerLog. setUp starts the recorder, points KtvHelper.pingHost at a name
 * that never resolves and fixes ANDROID_ID, which ends up as KtvHelper.appVersion. tearDown
 * destroys the splash, closes the recorder and restores pingHost. The failed ping would skip the
 * later steps, so one test drives them by hand: it calls checkRegistration and checkPlayBackCode,
 * posts message 7778 itself, and then lets the looper run messages 1 and 2. The other tests cover
 * the start without a network and the reboot request after a self-install.
 */
package com.calvilix.ktv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;

import com.calvilix.ktv.Catalog;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.imi.ktv.attrs.notice_copyright_protection;
import com.fentaria.bases.utils.Common;
import com.sun.net.httpserver.HttpServer;
import com.tw.chan.ktv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The splash screen (the launcher activity) and its start-up pipeline, on the KTV server stand-in. The splash is
 * destroyed at the end of each test, which drops its pending exit (System.exit) as onDestroy does.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Written as ANDROID_ID in setUp, and later expected as KtvHelper.appVersion and in ver=
     * queries.
     */
    private static final String DEVICE = "4f1c2b9e7d3a6058";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<InitFirstActivity> splash;
    private ServerLog server;

    @Before
    public void setUp() throws Exception {
        server = ServerLog.start();
        // www.baidu.com is not pinged from a test; a name that never resolves gets the answer this machine
        // (no public network) gives for it.
        KtvHelper.pingHost = "http://ping.invalid";
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    @After
    public void tearDown() {
        // Every test assigns splash, so tearDown can always take it through pause, stop and
        // destroy in lifecycle order.
        splash.pause().stop().destroy();
        server.close();
        // pingHost is static, so its default is put back for later tests.
        KtvHelper.pingHost = "http://www.baidu.com";
    }

    private Handler handler() {
        // handler is a private field of the splash. It is read by reflection so tests can check
        // its queued messages and remove them.
        return ReflectionHelpers.getField(splash.get(), "handler");
    }

    @Test
    public void withoutTheNetworkTheSplashSaysSoAndExitsAfterThreeSeconds() {
        // With the ping failing, setup() alone shows the no-network toast and queues message 4444.
        // The looper clock does not move, so the message stays pending, and no request reaches the
        // server.
        splash = Robolectric.buildActivity(InitFirstActivity.class).setup();
        assertEquals(app.getString(R.string.net_not_canuse), ShadowToast.getTextOfLatestToast());
        assertTrue(handler().hasMessages(4444));
        assertTrue(server.requests.isEmpty());
        Intent next;
        // Every started activity is drained, and none may be MainActivity, so the splash never
        // went on to the main screen.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(next.getComponent() != null && next.getComponent().getClassName().contains("MainActivity"));
        }
    }

    @Test
    public void afterRegistrationTheSplashScansStorageAsksForTheLicenceAndShowsTheCopyrightNoticeOutsideTheZone()
            throws Exception {
        // cachePaths is static, so it is emptied so that only this test's scan counts.
        KtvHelper.cachePaths.clear();
        // A temporary folder holding a catalog and one song file is registered as a mounted USB
        // volume for the storage scan.
        File usb = tmp.newFolder("usb");
        Catalog.create(usb);
        new File(usb, "song.mp4").createNewFile();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "usb", usb, "USB", Process.myUserHandle(), "mounted").build());
        splash = Robolectric.buildActivity(InitFirstActivity.class).setup();
        // The failed ping queued message 4444, and it is removed so the idling below does not run
        // it.
        handler().removeMessages(4444); // behind the network check, which fails here

        // checkisConnectServer after a good ping: registration, then the play-back code, then 7778 after 1 s
        assertTrue(KtvHelper.checkRegistration(splash.get()));
        assertFalse(KtvHelper.checkPlayBackCode(KtvHelper.appVersion));
        handler().sendEmptyMessageDelayed(7778, 1000L);
        // One second of looper time lets 7778 run the storage scan. The asserts below show it
        // chose the volume as UDISKPATH, created songs under it, stored that path in cachePaths,
        // songsDir and the shared preference, listed song.mp4 as a local video, sent one licence
        // check and queued message 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(usb.getPath() + File.separator, SingsKtvApplication.UDISKPATH);
        assertTrue(new File(usb, "songs").isDirectory());
        assertTrue(KtvHelper.cachePaths.contains(usb.getPath() + "/songs"));
        assertTrue(KtvHelper.localVideoFiles.contains(new File(usb, "song.mp4")));
        assertEquals(usb.getPath() + "/songs", KtvHelper.songsDir);
        assertEquals(KtvHelper.songsDir, Common.getShare(app, 2, "sanshuiTB", "ExteralStorageKey"));
        assertTrue(KtvHelper.isNetworkEnabled);
        assertEquals(DEVICE, KtvHelper.appVersion);
        // The query must hold type=check&ver= followed directly by the device, so the version
        // comes right after the type.
        assertEquals(1, server.find("type=check&ver=" + DEVICE).size());
        assertFalse(KtvHelper.isAuthorized);
        assertTrue(handler().hasMessages(1));

        // message 1, then 2's geo step: checkip and ip-api (public hosts) answer through a loopback host; the stand-in
        // refuses the zone
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Requests arrive with absolute URIs, as a proxy receives them. The IP lookup host gets a
        // fixed address, the geo path for that address gets a JSON country, and anything else gets
        // 404.
        web.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            byte[] body = ("checkip.amazonaws.com".equals(uri.getHost()) ? "198.51.100.7\n"
                    : "/json/198.51.100.7".equals(uri.getPath()) ? "{\"country\":\"Cambodia\",\"countryCode\":\"KH\","
                    + "\"regionName\":\"Phnom Penh\",\"region\":\"12\",\"city\":\"Phnom Penh\",\"lat\":11.55,\"lon\":104.91}"
                    : "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which an empty 404 needs.
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        web.start();
        ProxySelector direct = ProxySelector.getDefault();
        // The default ProxySelector is JVM-wide. Loopback URIs go direct, so ServerLog and the KTV
        // server are still reached, and every other host goes through the loopback server as an
        // HTTP proxy.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "127.0.0.1".equals(uri.getHost()) ? direct.select(uri)
                        : Collections.singletonList(new Proxy(Proxy.Type.HTTP, web.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // The finally block restores the JVM-wide selector and stops the server even when idling
        // throws, so later tests keep direct connections.
        try {
            // Three seconds of looper time let messages 1 and 2 run the geo lookup and send its
            // country and code to the server, which refuses the zone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        } finally {
            ProxySelector.setDefault(direct);
            web.stop(0);
        }
        assertEquals(1, server.find("type=zoneInfo", "c=Cambodia", "o=KH").size());
        assertTrue(KtvHelper.isGeoBlocked);
        Intent next = shadowOf(app).getNextStartedActivity(); // the latest
        assertEquals(notice_copyright_protection.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void theFirstStartAfterASelfInstallAsksTheSystemToRebootOnce() {
        // A true install_key marks a self-install. The first start then broadcasts ACTION_REBOOT
        // with nowait 1, interval 1 and window 0, and sets the key back to false.
        Common.saveShare(app, 0, "sanshuiTB", "install_key", true);
        splash = Robolectric.buildActivity(InitFirstActivity.class).setup();
        Intent reboot = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_REBOOT, reboot.getAction());
        assertEquals(1, reboot.getIntExtra("nowait", 0));
        assertEquals(1, reboot.getIntExtra("interval", 0));
        assertEquals(0, reboot.getIntExtra("window", -1));
        assertEquals(false, Common.getShare(app, 0, "sanshuiTB", "install_key"));

        // The first splash is destroyed and the broadcasts are cleared before a second start,
        // which must send no reboot because the key is now false.
        splash.pause().stop().destroy();
        shadowOf(app).clearBroadcastIntents();
        splash = Robolectric.buildActivity(InitFirstActivity.class).setup();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
