/*
 * Starts a fresh MainActivity for each test, with its phone web server listening on port 8989.
 * Each test requests URLs the way the phone page does and checks the JSON or text bodies, plus the
 * effects on the TV side: static KtvHelper and SingsKtvApplication state, the music stream volume,
 * started activities, toasts and the server queue. Requests that command the TV carry sign=SIGN;
 * in the cases checked, the same request with a wrong sign gets an empty body and changes nothing.
 * Some effects are run on the main looper, so tests idle it before asserting them, while queue
 * changes are polled over HTTP.
 */
package com.calvilix.ktv.handler.phone;

import static com.calvilix.ktv.handler.phone.PhoneServer.SIGN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.Server;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.tw.chan.ktv.R;

import ktv.server.KtvServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;

/** The phone's requests to the TV's web server (jobs 71-80), over HTTP to the server MainActivity binds. */
@RunWith(RobolectricTestRunner.class)
public class PhoneServerTest {
    /**
     * This is the body of every accepted command, and it is compared as exact text, so spacing and
     * key order count.
     */
    private static final String OK = "[{\"result\":1,\"message\":\"operation success\"}]";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PhoneServer phone;

    @Before
    public void setUp() throws Exception {
        // start returns only once the port accepts connections.
        phone = PhoneServer.start(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        // stop waits until the port is free, so the next test's server can bind it.
        phone.stop();
    }

    @Test
    public void servesThePhonePageOfTheQrCode() throws Exception {
        String page = phone.get("/index.html?ver=" + PhoneServer.VER + "&sign=" + SIGN);
        assertTrue(page, page.contains("call('/operation'"));
    }

    @Test
    public void browsesSongsSingersAndTypesOfTheCatalogue() throws Exception {
        // The video file is placed on the catalogue disk before any listing is requested.
        File video = new File(tmp.getRoot(), "songs/010000/1000001.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        JSONArray songs = phone.json("/mysongs?type=0&stype=1&key=-1&curlang=0&page=1&num=2");
        assertEquals(2, songs.length());
        assertEquals("月亮代表我的心", songs.getJSONObject(0).getString("SONGNAME"));
        // total counts all 4 matches, while num=2 caps the page at 2 rows.
        assertEquals(4, songs.getJSONObject(0).getInt("total"));
        assertEquals("1", songs.getJSONObject(0).getString("CLOUD"));
        assertEquals("爱情买卖", songs.getJSONObject(1).getString("SONGNAME"));
        assertEquals("0", songs.getJSONObject(1).getString("CLOUD"));

        // With stype=2 the key TM is matched as a search key, and it finds only 1000004.
        songs = phone.json("/mysongs?type=0&stype=2&key=TM&curlang=0&page=1&num=20");
        assertEquals(1, songs.length());
        assertEquals("1000004", songs.getJSONObject(0).getString("SONGBM"));

        JSONArray types = phone.json("/songtype");
        assertEquals(2, types.length());
        assertEquals("17", types.getJSONObject(1).getString("SONGTYPEID"));
        // type=1000 together with songtype=17 filters by the second type that /songtype returned.
        songs = phone.json("/mysongs?type=1000&songtype=17&stype=1&key=-1&curlang=0&page=1&num=20");
        assertEquals(1, songs.length());
        assertEquals("甜蜜蜜", songs.getJSONObject(0).getString("SONGNAME"));

        JSONArray singers = phone.json("/mysingers?type=0&stype=1&key=-1&curlang=0&page=1&num=20");
        assertEquals(3, singers.length());
        assertEquals("邓丽君", singers.getJSONObject(0).getString("singername"));
        assertEquals(3, singers.getJSONObject(0).getInt("totalCount"));
        // type=1 with stype=3 narrows the singer list to one.
        singers = phone.json("/mysingers?type=1&stype=3&key=-1&curlang=0&page=1&num=20");
        assertEquals(1, singers.length());
        assertEquals("慕容晓晓", singers.getJSONObject(0).getString("singername"));
        // The traditional-script name, URL-encoded and sent with curlang=1, comes back under the
        // key Name rather than singername.
        singers = phone.json("/mysingers?type=0&stype=3&key=" + URLEncoder.encode("鄧麗君", "UTF-8")
                + "&curlang=1&page=1&num=20");
        assertEquals("鄧麗君", singers.getJSONObject(0).getString("Name"));
        songs = phone.json("/mysingertosongs?sgn=" + URLEncoder.encode("邓丽君", "UTF-8")
                + "&type=1&stype=1&key=-1&curlang=0&page=1&num=20");
        // With type=1 this singer's listing has 2 songs, and total on a row is 2, fewer than the
        // totalCount of 3 in the singer list above.
        assertEquals(2, songs.length());
        assertEquals("甜蜜蜜", songs.getJSONObject(1).getString("SONGNAME"));
        assertEquals(2, songs.getJSONObject(1).getInt("total"));
    }

    @Test
    public void showsTheQueueTheTvOrdered() throws Exception {
        // The song is ordered on the TV side through KtvHelper rather than over HTTP, so /select
        // shows the TV's own queue.
        KtvHelper.selectSong(KtvServer.MODE_SELECT, "1000002", "0");
        JSONArray queue = phone.json("/select");
        assertEquals(1, queue.length());
        assertEquals("1000002", queue.getJSONObject(0).getString("SONGBM"));
        assertEquals("月亮代表我的心", queue.getJSONObject(0).getString("SONGNAME"));
        assertEquals("邓丽君", queue.getJSONObject(0).getString("SINGER"));
        // /yidian answers 1 for a song that is in that queue.
        assertEquals("1", phone.json("/yidian?songid=1000002").getJSONObject(0).getString("yidian"));
    }

    @Test
    public void remoteControlsAndSettingsReachTheTvOnlyWithTheSign() throws Exception {
        AudioManager audio = (AudioManager) phone.activity.getSystemService(Application.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The sort mode expected after the toggle: 1 becomes 2, and any other value becomes 1.
        int sortMode = KtvHelper.sortMode == 1 ? 2 : 1;
        assertEquals(OK, phone.get("/play?type=13&flag=7&sign=" + SIGN));
        assertEquals(OK, phone.get("/play?type=1980&sign=" + SIGN));
        assertEquals(OK, phone.get("/settings?type=1&value=2&sign=" + SIGN));
        boolean pinyin = SingsKtvApplication.isPinyinbyPhone;
        // isPinyinbyPhone is already flipped when the response arrives, without idling the looper;
        // the second identical request flips it back.
        assertEquals(OK, phone.get("/operation?type=6&id=0&sign=" + SIGN));
        assertEquals(!pinyin, SingsKtvApplication.isPinyinbyPhone);
        phone.get("/operation?type=6&id=0&sign=" + SIGN);
        // The sort mode and the volume are asserted only after the main looper has run the work
        // these requests queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sortMode, KtvHelper.sortMode);
        // The volume that was set to 5 above reads 6 after these requests.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        JSONObject state = phone.json("/mysetpara?sign=" + SIGN).getJSONObject(0);
        assertEquals(7, state.getInt("curPublicVolume"));

        // Wrong-sign requests get an empty body, and after idling, the sort mode and volume are
        // still what the signed requests left.
        assertEquals("", phone.get("/play?type=1980&sign=wrong"));
        assertEquals("", phone.get("/settings?type=1&value=2&sign=wrong"));
        assertEquals("", phone.get("/mysetpara?sign=wrong"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sortMode, KtvHelper.sortMode);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void clearsTheCacheAndSaysSoOnTheTv() throws Exception {
        File part = new File(tmp.newFolder("cache"), "1000001.download");
        assertTrue(part.createNewFile());
        KtvHelper.cachePaths.clear();
        // The cache list is cut down to the one new folder, so only its .download file is
        // affected.
        KtvHelper.cachePaths.add(part.getParent());
        assertEquals(OK, phone.get("/play?type=70077&sign=" + SIGN));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(part.exists());
        // Clearing reports with the scroll_clear string as a toast on the TV.
        assertEquals(phone.activity.getString(R.string.scroll_clear), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsTheTvAppsServesTheirIconsAndLaunchesOneOncePerReturn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Registers one app with a launcher activity in the shadow package manager, so /applist
        // has exactly one entry to return.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.tv.video";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Video";
        packages.installPackage(info);
        packages.setApplicationIcon(info.packageName,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        JSONArray apps = phone.json("/applist");
        assertEquals(1, apps.length());
        assertEquals("Video", apps.getJSONObject(0).getString("name"));
        assertEquals(info.packageName, apps.getJSONObject(0).getString("pkgn"));
        byte[] icon = phone.bytes("/photo?singerid=appicon&appname=" + info.packageName);
        // A PNG file starts with one non-text byte followed by the ASCII letters PNG, so bytes 1
        // to 3 show the icon is served as PNG.
        assertEquals("PNG", new String(icon, 1, 3, "US-ASCII"));

        // Earlier started activities are cleared so the next check sees only launches caused by
        // these requests.
        shadowOf(app).clearNextStartedActivities();
        assertEquals(OK, phone.get("/play?type=16&flag=" + info.packageName + "&sign=" + SIGN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        // A second launch request, with no return to MainActivity in between, starts nothing.
        assertEquals(OK, phone.get("/play?type=16&flag=" + info.packageName + "&sign=" + SIGN));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void logsInToFavouritesAndRefusesAWrongPassword() throws Exception {
        // The nanoTime suffix gives a member name that is unlikely to exist already.
        String member = "m" + System.nanoTime();
        // Logging in with a new name returns an empty body but adds song 1000002 to the
        // favourites, as the check then shows.
        assertEquals("", phone.get("/mycollect?type=LOGIN&cn=" + member + "&pw=123&songid=1000002"));
        assertEquals("1", phone.json("/mycollect?type=check&songid=1000002").getJSONObject(0).getString("iscollected"));
        // The same name with another password also returns empty, but the favourites list below
        // still holds only the first song, so 1000001 was not added.
        assertEquals("", phone.get("/mycollect?type=LOGIN&cn=" + member + "&pw=999&songid=1000001"));
        JSONArray favourites = phone.json("/collect?page=1&num=20&curlang=0");
        assertEquals(1, favourites.length());
        assertEquals("月亮代表我的心", favourites.getJSONObject(0).getString("SONGNAME"));
    }

    @Test
    public void listsAndCancelsCloudDownloadsAndListsUsbVideos() throws Exception {
        // Looks up song 1000002 in the catalogue and saves it with SongDao, which puts it in the
        // /mycloud download list.
        SongDao.saveSong(DbSqlManager.getSongDetailList(1, 0, DbSqlManager.Search("1000002", 1, "", 0, "")).get(0));
        // The PROCESS value asserted below, 42%, comes from this seed for 1000002.
        KtvHelper.ratingSeed = "1000002=42%";
        JSONArray downloads = phone.json("/mycloud?type=1&curlang=0");
        assertEquals(1, downloads.length());
        assertEquals("月亮代表我的心", downloads.getJSONObject(0).getString("SONGNAME"));
        assertEquals("42%", downloads.getJSONObject(0).getString("PROCESS"));
        // type=2 with a song id cancels that download; the reply and the list that follows are
        // both empty arrays.
        assertEquals("[]", phone.get("/mycloud?type=2&curlang=0&songid=1000002"));
        assertEquals("[]", phone.get("/mycloud?type=1&curlang=0"));
        assertEquals("1", phone.json("/song?type=1&page=1&num=1").getJSONObject(0).getString("CLOUD"));

        File usb = tmp.newFolder("usb");
        new File(usb, "party.mp4").createNewFile();
        // Only the .mp4 is expected from the scan; the .txt file is there to show that other files
        // are skipped.
        new File(usb, "notes.txt").createNewFile();
        KtvHelper.localVideoFiles.clear();
        KtvHelper.scanLocalVideos(usb.getPath());
        JSONArray files = phone.json("/myUSB?type=1&curlang=0&sign=" + SIGN);
        assertEquals(1, files.length());
        assertEquals("party.mp4", files.getJSONObject(0).getString("SONGNAME"));
        // For USB files, SONGBM holds the file's absolute path rather than a song code.
        assertEquals(new File(usb, "party.mp4").getAbsolutePath(), files.getJSONObject(0).getString("SONGBM"));
        assertEquals("", phone.get("/myUSB?type=1&curlang=0&sign=wrong"));
    }

    @Test
    public void ordersAndPrioritisesSongsOnTheServerQueueOnlyWithTheSign() throws Exception {
        assertEquals(OK, phone.get("/operation?type=1&id=1000001&mode=selectSong&code=1000001&lang=0&sign=" + SIGN));
        // The queue belongs to the server and changes after the response, so awaitQueue polls
        // /select instead of reading it once.
        awaitQueue("1000001");
        phone.get("/operation?type=1&id=1000002&mode=selectSong&code=1000002&lang=0&sign=" + SIGN);
        awaitQueue("1000001", "1000002");
        phone.get("/operation?type=2&id=1000002&mode=topSong&code=1000002&lang=0&sign=" + SIGN);
        // topSong moves 1000002 ahead of 1000001.
        awaitQueue("1000002", "1000001");

        // The refused request is then checked against the queue Server holds directly, since
        // polling /select could not show that nothing changed.
        assertEquals("", phone.get("/operation?type=2&id=1000001&mode=topSong&code=1000001&lang=0&sign=wrong"));
        // refused before any PlaybackThread starts
        assertEquals("1000002", Server.get().queue(PhoneServer.VER).get(0).get("SongBM"));
    }

    @Test
    public void returnsDemoData() throws Exception {
        JSONArray songs = phone.json("/record?type=1");
        // type=1 returns ten fixed rows whose names end in the digits 0 to 9, and type=3 replies
        // with a fixed text.
        assertEquals(10, songs.length());
        assertEquals("爱情买卖9", songs.getJSONObject(9).getString("SONGNAME"));
        assertEquals("完成", phone.get("/record?type=3&filename=a.mp3"));
    }

    @Test
    public void tellsTheVersionAndTheExpiryTheServerGives() throws Exception {
        String version = KtvHelper.getAppVersion(RuntimeEnvironment.getApplication());
        // The reply is the app version followed by a days-left label with nothing after it, so no
        // expiry is given in this setup.
        assertEquals("Version " + version + "\r\nDays left: ", phone.get("/operation?type=99&id=0&sign=" + SIGN));
    }

    /** Polls /select (up to 10 s) until it lists these songs in this order. */
    private void awaitQueue(String... codes) throws Exception {
        // Each pass joins the SONGBM values from /select with commas, for example
        // "1000002,1000001", and compares them with the expected codes joined the same way.
        String expected = String.join(",", codes), actual = null;
        // The 20 ms sleep sits in the loop's update clause, so it runs only after a pass that did
        // not match.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            JSONArray queue = phone.json("/select");
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < queue.length(); i++) {
                b.append(i == 0 ? "" : ",").append(queue.getJSONObject(i).getString("SONGBM"));
            }
            actual = b.toString();
            if (actual.equals(expected)) {
                return;
            }
        }
        // On timeout, the last listing seen is asserted against the expected one, so the failure
        // message shows both.
        assertEquals(expected, actual);
    }
}
