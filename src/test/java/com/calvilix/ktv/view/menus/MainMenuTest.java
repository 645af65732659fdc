/*
 * These tests drive MainActivity's main menu on the TV configuration through MenuHost. They check
 * that each tile opens its screen in main_root and the song button returns to MainFragment. They
 * also check that the YouTube tile launches an installed app or tries the APK on the disk, that
 * the USB tile rescans videos, that the apps button lists launchable apps, and that back returns
 * to the list a singer was opened from. MenuHost.start writes a small catalogue under the
 * temporary folder before it builds the activity. MenuHost.click refuses a view that is off the
 * screen and idles the looper, so fragment changes are done before MenuHost.shown finds the
 * visible fragment.
 */
package com.calvilix.ktv.view.menus;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.calvilix.imi.ktv.attrs.ApkUpdateDialog;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.dialog.DownloadDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.HdmiPresentation;
import com.calvilix.ktv.view.MainActivity;
import com.calvilix.ktv.view.fragments.AppListFragment;
import com.calvilix.ktv.view.fragments.CategorySongsFragment;
import com.calvilix.ktv.view.fragments.DiscoSongsFragment;
import com.calvilix.ktv.view.fragments.HdSongsFragment;
import com.calvilix.ktv.view.fragments.HotSongsFragment;
import com.calvilix.ktv.view.fragments.MainFragment;
import com.calvilix.ktv.view.fragments.NewSongsFragment;
import com.calvilix.ktv.view.fragments.SingerFragment;
import com.calvilix.ktv.view.fragments.SingerToSongsFragment;
import com.calvilix.ktv.view.fragments.SongsFragment;
import com.calvilix.ktv.view.fragments.ZongyiSongsFragment;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** Jobs 28, 36, 37, 41 and 42: the main menu's tiles, the bottom bar's apps and back buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MenuHost.TV)
public class MainMenuTest {
    /**
     * Each test gets a fresh root for its catalogue, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachTileOpensItsScreenAndTheSongButtonReturnsToTheMenu() throws Exception {
        MainActivity activity = MenuHost.start(tmp.getRoot());
        assertTrue(MenuHost.shown(activity) instanceof MainFragment);
        // the TV overlay lies on the whole screen: its voice wave and disc wait for singing, its boxes keep off the
        // bars and the menus
        View overlay = ((HdmiPresentation) ReflectionHelpers.getField(activity, "mPresentation")).getWindow()
                .getDecorView();
        // The reflected mPresentation is the TV overlay, and its voice wave and disc stay hidden
        // while nobody is singing.
        assertEquals(View.GONE, overlay.findViewById(R.id.voicLine).getVisibility());
        assertEquals(View.GONE, overlay.findViewById(R.id.voiceImageview).getVisibility());
        // meet compares positions on the screen, so views of the activity and of the presentation
        // window can be checked against each other.
        assertFalse(meet(overlay.findViewById(R.id.framelayout_selectSongs), activity.findViewById(R.id.main_root)));
        assertFalse(meet(overlay.findViewById(R.id.qrshowView), activity.findViewById(R.id.txt_score)));
        assertFalse(meet(overlay.findViewById(R.id.hdmilogo), activity.findViewById(R.id.selectedSongTxt)));
        // the top bar's buttons show their words under them
        int[] buttons = {R.id.netBtn, R.id.recordswitch, R.id.settingsBtn, R.id.shutdown};
        // Labels are matched to buttons by index.
        int[] words = {R.string.label_wifi, R.string.label_downloads, R.string.label_settings, R.string.label_exit};
        for (int i = 0; i < buttons.length; i++) {
            // texts with View.NO_ID collects only visible TextViews that have no id, so each
            // button's parent must hold exactly its one label; the buttons themselves have ids and
            // are left out.
            assertEquals(asList(activity.getString(words[i])),
                    MenuHost.texts((View) activity.findViewById(buttons[i]).getParent(), View.NO_ID));
        }
        int[] tiles = {R.id.singerimageview, R.id.rank_imageview, R.id.newsongimageview, R.id.yuzhong_imageview,
                R.id.songnameImageview, R.id.fenleiImageview, R.id.wuquImageview, R.id.hdImageview};
        // Tiles and screens are paired by index, with eight of each.
        Class<?>[] screens = {SingerFragment.class, HotSongsFragment.class, NewSongsFragment.class,
                ZongyiSongsFragment.class, SongsFragment.class, CategorySongsFragment.class, DiscoSongsFragment.class,
                HdSongsFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            MenuHost.click(activity, tiles[i]);
            // The screen must be exactly that fragment class, and the song button must bring back
            // MainFragment before the next tile is tried.
            assertEquals(screens[i], MenuHost.shown(activity).getClass());
            MenuHost.click(activity, R.id.selectSongBtn);
            assertTrue(MenuHost.shown(activity) instanceof MainFragment);
        }
        MenuHost.click(activity, R.id.cloudImageview);
        // The cloud tile opens a DownloadDialog instead of a screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
    }

    @Test
    public void theYoutubeTileLaunchesTheInstalledAppOrTriesTheCopyOnTheDisk() throws Exception {
        MainActivity activity = MenuHost.start(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is installed at this point, so the tile shows an ApkUpdateDialog while it looks
        // for the APK on the disk.
        MenuHost.click(activity, R.id.douyinImageview);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ApkUpdateDialog);
        // no KTV_VOD/jetty/webapps/demo/ytb.apk on the disk: the dialog closes and nothing starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once a launchable package is installed, the same tile starts it directly.
        install(KtvHelper.youtubePackage);
        MenuHost.click(activity, R.id.douyinImageview);
        assertEquals(KtvHelper.youtubePackage, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void theYoutubeTileClosesItsDialogWhenTheCopyOnTheDiskFailsToInstall() throws Exception {
        MainActivity activity = MenuHost.start(tmp.getRoot());
        File apk = new File(SingsKtvApplication.UDISKPATH + KtvHelper.ytbApkPath);
        apk.getParentFile().mkdirs();
        // The file at the APK path holds plain text, so installing it fails.
        MenuHost.write(apk, "not an apk");
        MenuHost.click(activity, R.id.douyinImageview);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ApkUpdateDialog);
        // The dialog still has to close within two seconds after the failed install.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theUsbTileRescansTheVideosOnTheUsbDisk() throws Exception {
        MainActivity activity = MenuHost.start(tmp.getRoot());
        File usb = tmp.newFolder("usb");
        MenuHost.write(new File(usb, "party.mp4"), "video");
        MenuHost.write(new File(usb, "notes.txt"), "text");
        SingsKtvApplication.USBPATH = usb.getPath();
        // The USB path points at a folder with one .mp4 and one .txt, and after the rescan only
        // the video is listed.
        MenuHost.click(activity, R.id.upanImageview);
        assertTrue(KtvHelper.localVideoFiles.contains(new File(usb, "party.mp4")));
        assertFalse(KtvHelper.localVideoFiles.contains(new File(usb, "notes.txt")));
    }

    @Test
    public void theAppsButtonListsInstalledAppsAndLaunchesTheOneTapped() throws Exception {
        // The app is installed before start so that it is already there when the app list is
        // built.
        install("com.example.karaoke.games");
        MainActivity activity = MenuHost.start(tmp.getRoot());
        MenuHost.click(activity, R.id.appBtn);
        assertTrue(MenuHost.shown(activity) instanceof AppListFragment);
        // The row is found by its name text, which install set to the package name through
        // nonLocalizedLabel.
        View item = MenuHost.row(MenuHost.shown(activity).getView(), R.id.app_item_root, "com.example.karaoke.games");
        item.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.karaoke.games", started.getComponent().getPackageName());
        // Launching also records the package in KtvHelper.cacheDirs.
        assertTrue(KtvHelper.cacheDirs.contains("com.example.karaoke.games"));
    }

    @Test
    public void backReturnsToTheListASingerWasOpenedFrom() throws Exception {
        MainActivity activity = MenuHost.start(tmp.getRoot());
        MenuHost.click(activity, R.id.rank_imageview);
        // The song row is clicked directly and not through MenuHost.click, so the looper is idled
        // by hand before the check.
        MenuHost.row(MenuHost.shown(activity).getView(), R.id.songs_root, "甜蜜蜜").findViewById(R.id.singersk).performClick();
        MenuHost.idle();
        assertTrue(MenuHost.shown(activity) instanceof SingerToSongsFragment);
        // Back returns to the hot-songs list the singer was opened from.
        MenuHost.click(activity, R.id.rebackTextview);
        assertTrue(MenuHost.shown(activity) instanceof HotSongsFragment);
        // a second back has no list to reopen and stays on the menu
        MenuHost.click(activity, R.id.rebackTextview);
        assertTrue(MenuHost.shown(activity) instanceof MainFragment);

        MenuHost.click(activity, R.id.singerimageview);
        MenuHost.row(MenuHost.shown(activity).getView(), R.id.singer_item_root, "邓丽君").performClick();
        MenuHost.idle();
        // A singer opened from the singer list shows the same screen, and back then returns to
        // SingerFragment.
        assertTrue(MenuHost.shown(activity) instanceof SingerToSongsFragment);
        MenuHost.click(activity, R.id.rebackTextview);
        assertTrue(MenuHost.shown(activity) instanceof SingerFragment);
    }

    /** Whether two views, of any windows, overlap on the screen. */
    private static boolean meet(View a, View b) {
        int[] at = new int[2];
        int[] bt = new int[2];
        a.getLocationOnScreen(at);
        // Each view's rectangle starts at its top-left corner on the screen and has the view's own
        // size.
        b.getLocationOnScreen(bt);
        // Rect.intersects needs a real overlap, so a view spanning x 0 to 100 and one spanning 100
        // to 200 do not meet.
        return Rect.intersects(new Rect(at[0], at[1], at[0] + a.getWidth(), at[1] + a.getHeight()),
                new Rect(bt[0], bt[1], bt[0] + b.getWidth(), bt[1] + b.getHeight()));
    }

    /** Installs an app with a launcher activity. */
    private static void install(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label is the package name, which is what the app list rows show.
        info.applicationInfo.nonLocalizedLabel = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        // The launcher activity is named after the package, for example
        // com.example.karaoke.games.Main.
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        // The resolve info is tied to a MAIN/LAUNCHER intent limited to this package, so a launch
        // request for the package resolves to that activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }
}
