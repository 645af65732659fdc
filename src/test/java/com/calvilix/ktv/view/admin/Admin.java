package com.calvilix.ktv.view.admin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calvilix.ktv.Catalog;
import com.calvilix.ktv.Server;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.LeftoverTv;
import com.calvilix.ktv.defaultview.dialog.PasswordDialog;
import com.calvilix.ktv.defaultview.dialog.ServerParameterDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.MainActivity;
import com.calvilix.ktv.view.PhoneSelectSongService;
import com.calvilix.ktv.view.SystemMainTainActivity;
import com.sun.net.httpserver.HttpServer;
import com.tw.chan.ktv.R;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Shared steps of the administration tests: the app on a song disk, the keypad, and the loopback hosts. */
final class Admin {
    static final int[] DIGITS = {R.id.collect_zero, R.id.collect_one, R.id.collect_two, R.id.collect_three,
            R.id.collect_four, R.id.collect_five, R.id.collect_six, R.id.collect_seven, R.id.collect_eight,
            R.id.collect_nive};

    private static ActivityController<MainActivity> mainScreen;

    private Admin() {
    }

    /** The main screen on a song disk under root, as the app starts it (the server stand-in answers). */
    static MainActivity main(File root) throws Exception {
        Server.get();
        // a new process: nothing has set the server parameters yet
        SingsKtvApplication.FTP_URL = SingsKtvApplication.DB_URL = SingsKtvApplication.apkUpdataUrl = "";
        KtvHelper.serverTime = KtvHelper.mediaPath = "";
        SingsKtvApplication.UDISKPATH = Catalog.create(root);
        // the phone web server (port 8989) is not part of these jobs: its service does not bind here
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), PhoneSelectSongService.class));
        LeftoverTv.stop();
        mainScreen = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        idle();
        return mainScreen.get();
    }

    /** The main screen comes back to the front (e.g. after the maintenance screen). */
    static void resumeMain() {
        mainScreen.pause().resume();
        idle();
    }

    /** The latest shown dialog of that class. */
    static <T extends Dialog> T dialog(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    /** Opens the admin keypad as the advanced settings' "enter system" button does. */
    static PasswordDialog adminKeypad(MainActivity main) {
        main.notifyShowAdmin();
        idle();
        return dialog(PasswordDialog.class);
    }

    /** The maintenance screen, opened from the admin keypad with the admin code. */
    static SystemMainTainActivity maintenance(MainActivity main) {
        return maintenanceScreen(main).get();
    }

    static ActivityController<SystemMainTainActivity> maintenanceScreen(MainActivity main) {
        enter(adminKeypad(main), "88888888");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SystemMainTainActivity> screen =
                Robolectric.buildActivity(SystemMainTainActivity.class, intent).setup();
        idle();
        return screen;
    }

    /** Types the code on the keypad and presses OK. */
    static void enter(Dialog keypad, String code) {
        for (char c : code.toCharArray()) {
            click(keypad, DIGITS[c - '0']);
        }
        click(keypad, R.id.collect_ok);
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (background threads post to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Fills the server-parameter dialog and saves. */
    static void saveServerParameters(ServerParameterDialog dialog, String ftpIp, int ftpPort, String cloudUrl,
                                     String cloudDb, String appUrl) {
        type(dialog, R.id.mt_server_Ftp_IP, ftpIp);
        type(dialog, R.id.mt_server_Ftp_port, String.valueOf(ftpPort));
        type(dialog, R.id.mt_server_Ftp_user, "ktv");
        type(dialog, R.id.mt_server_Ftp_password, "ktv123");
        type(dialog, R.id.mt_server_cloud_IP, cloudUrl);
        type(dialog, R.id.mt_server_cloud_db, cloudDb);
        type(dialog, R.id.mt_server_app_IP, appUrl);
        click(dialog, R.id.btn_save_server_para);
    }

    /** An FTP server on loopback, user ktv / ktv123, serving home. */
    static FtpServer ftp(File home, int[] port) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ktv");
        user.setPassword("ktv123");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        port[0] = factory.getListener("default").getPort();
        return server;
    }

    /** A plain HTTP server on loopback answering GET path → bytes (with Range), 404 otherwise. */
    static HttpServer http(Map<String, byte[]> files) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0, to = body.length - 1, status = 200;
            if (range != null && range.startsWith("bytes=")) {
                String[] fromTo = range.substring(6).split("-", -1);
                from = Integer.parseInt(fromTo[0]);
                if (!fromTo[1].isEmpty()) {
                    to = Math.min(to, Integer.parseInt(fromTo[1]));
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
            exchange.sendResponseHeaders(status, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, to - from + 1);
            }
        });
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static Map<String, byte[]> files() {
        return new ConcurrentHashMap<>();
    }

    static View view(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }
}
