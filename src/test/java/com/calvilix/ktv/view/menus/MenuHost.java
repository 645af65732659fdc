package com.calvilix.ktv.view.menus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvilix.ktv.Catalog;
import com.calvilix.ktv.Server;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.LeftoverTv;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.MainActivity;
import com.calvilix.ktv.view.PhoneSelectSongService;
import com.calvilix.ktv.view.manager.ServerManager;
import com.tw.chan.ktv.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** MainActivity on the small catalogue, with the menu screens it hosts in main_root. */
final class MenuHost {
    /** The TV screen the app starts on (README: "Start the app"). */
    static final String TV = "w960dp-h540dp-land-television-xhdpi";

    private MenuHost() {
    }

    /** Writes the catalogue and its navigation files under root and starts MainActivity on it. */
    static MainActivity start(File root) throws Exception {
        return start(root, "");
    }

    /**
     * The same on an activated, licensed device with its own (empty) queue on the server, whose videos play for
     * 200 s; device "" is one that asks the server for its licence, which refuses it.
     */
    static MainActivity start(File root, String device) throws Exception {
        KtvHelper.appVersion = device;
        KtvHelper.isPlayBackActive = KtvHelper.isAuthorized = !device.isEmpty();
        Server.get().queue(device).clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200_000, 0));
        SingsKtvApplication.UDISKPATH = Catalog.create(root);
        File profile = new File(root, "KTV_VOD/profile");
        profile.mkdirs();
        write(new File(profile, "songnavigation.txt"), "x,1,2,4");
        write(new File(profile, "singernavigation.txt"), "x,1,3,4");
        write(new File(profile, "varietynavigation.txt"), "x,17,30");
        write(new File(profile, "categorynavigation.txt"), "x,1,4");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the phone web server's binder, as PhoneSelectSongService hands it over
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhoneSelectSongService.class),
                new ServerManager(app, null));
        LeftoverTv.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // the (empty) queue in place of what an earlier test's threads last loaded
        KtvHelper.loadSearchSongs(activity, 1);
        return activity;
    }

    /** Puts the video file of a song on the disk, which makes the song local. */
    static void addSongFile(String code) throws Exception {
        File file = new File(SingsKtvApplication.UDISKPATH + "songs/0" + code.substring(0, 5) + "/" + code + ".mp4");
        file.getParentFile().mkdirs();
        write(file, "video");
    }

    /** Runs a statement on the catalogue, e.g. to add a row the small catalogue lacks. */
    static void catalogue(String sql, Object... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                SingsKtvApplication.UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db", null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql, args);
        db.close();
    }

    static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Clicks a view of the activity (the menu tiles and the bottom bar) on the screen and lets the fragments settle. */
    static void click(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.getGlobalVisibleRect(new Rect())) {
            throw new AssertionError("off the screen: " + view.getResources().getResourceEntryName(id));
        }
        view.performClick();
        idle();
    }

    /** Whether the whole of view is on the screen. */
    static boolean whole(View view) {
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && rect.width() == view.getWidth() && rect.height() == view.getHeight();
    }

    /** The song names (or singer names, by id) shown under a view, in order; a name with no width is not shown. */
    static List<String> texts(View root, int id) {
        List<String> names = new ArrayList<>();
        collect(root, id, names);
        return names;
    }

    private static void collect(View view, int id, List<String> names) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            names.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, names);
            }
        }
    }

    /** The row (songs_root, singer_item_root or app_item_root) under root whose name text is name. */
    static View row(View root, int rowId, String name) {
        View found = null;
        if (root.getId() == rowId && root.isShown() && texts(root, nameId(rowId)).contains(name)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount() && found == null; i++) {
                found = row(((ViewGroup) root).getChildAt(i), rowId, name);
            }
        }
        return found;
    }

    private static int nameId(int rowId) {
        if (rowId == R.id.app_item_root) {
            return R.id.app_item_name;
        }
        return rowId == R.id.songs_root ? R.id.txt_songs_item_name : R.id.singer_item_name;
    }

    /** Clicks the song row of name under root. */
    static void clickSong(View root, String name) {
        View row = row(root, R.id.songs_root, name);
        if (row == null) {
            throw new AssertionError("no song " + name + " in " + texts(root, R.id.txt_songs_item_name));
        }
        row.performClick();
        idle();
    }

    /** Waits (idling the main looper) until the app's worker threads have made done true. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle();
    }

    /** Presses a key of an on-screen keyboard (a button labelled text) under root. */
    static void press(View root, String text) {
        if (!pressIn(root, text)) {
            throw new AssertionError("no key " + text);
        }
        idle();
    }

    private static boolean pressIn(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText()) && view.isShown()) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pressIn(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The screen that main_root shows now. */
    static Fragment shown(MainActivity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getView() != null && f.getView().getParent() != null
                    && ((View) f.getView().getParent()).getId() == R.id.main_root) {
                return f;
            }
        }
        return null;
    }
}
