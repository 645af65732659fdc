package com.calvilix.ktv.handler.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.calvilix.ktv.Catalog;
import com.calvilix.ktv.Server;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.LeftoverTv;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.NetUtils;
import com.calvilix.ktv.view.MainActivity;
import com.calvilix.ktv.view.PhoneSelectSongService;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * MainActivity as the app starts it, with the phone web server it binds (PhoneSelectSongService on
 * the LAN address, port 8989), on the small catalogue and the KTV server stand-in.
 */
final class PhoneServer {
    static final String SIGN = "20240102030405006";
    static final String VER = "phone-test-device";

    final MainActivity activity;
    private final ServiceController<PhoneSelectSongService> service;
    private final String host = NetUtils.getLocalIp();

    PhoneServer(File disk) throws Exception {
        SingsKtvApplication.UDISKPATH = Catalog.create(disk);
        Server.get().queue(VER).clear();
        KtvHelper.appVersion = VER;
        KtvHelper.signKey = SIGN;
        KtvHelper.searchResults.clear();
        // Robolectric does not create a bound service by itself: hand it the service's own binder.
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(PhoneSelectSongService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PhoneSelectSongService.class), service.get().onBind(null));
        LeftoverTv.stop();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** MainActivity started, with its phone server listening. */
    static PhoneServer start(File disk) throws Exception {
        PhoneServer phone = new PhoneServer(disk);
        phone.awaitListening(true);
        return phone;
    }

    /** Stops the server through the service's onDestroy and waits until the port is free. */
    void stop() throws Exception {
        service.destroy();
        awaitListening(false);
    }

    JSONArray json(String pathAndQuery) throws Exception {
        return new JSONArray(get(pathAndQuery));
    }

    /** The body of a GET answered with 200. */
    String get(String pathAndQuery) throws IOException {
        return new String(bytes(pathAndQuery), StandardCharsets.UTF_8);
    }

    byte[] bytes(String pathAndQuery) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":8989" + pathAndQuery)
                .openConnection(Proxy.NO_PROXY);
        c.setRequestProperty("Connection", "close");
        try {
            assertEquals(pathAndQuery, 200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
        } finally {
            c.disconnect();
        }
    }

    /** Waits (up to 10 s) until the port accepts connections, or refuses them. */
    void awaitListening(boolean listening) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, 8989), 500);
                if (listening) {
                    return;
                }
            } catch (IOException e) {
                if (!listening) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        assertTrue("port 8989 " + (listening ? "never opened" : "never closed"), false);
    }
}
