/*
 * Robolectric tests that order songs from the TV menu lists and keep favourites, all driven
 * through the MenuHost helper. Each test starts MainActivity in its own temporary folder and then
 * empties the selected-song, song and collect tables. Each test then taps tiles and rows and
 * checks the result in the play list of SongDao, the Server queue or the collect dialogs. order
 * opens a list and waits for the tapped song to be queued, and type presses dialog keys. The tests
 * set the application's shared collectNumber to "" to act out a log-out, so its value carries from
 * one step to the next.
 */
package com.calvilix.ktv.view.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.calvilix.ktv.Server;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.KtvMinVideoView;
import com.calvilix.ktv.defaultview.dialog.CollectPwdDialog;
import com.calvilix.ktv.defaultview.dialog.QrCodeDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.model.CollectSong;
import com.calvilix.ktv.model.CollectUser;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.view.MainActivity;
import com.tw.chan.ktv.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Jobs 38 to 40: ordering a song from the lists, putting it first, and favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MenuHost.TV)
public class OrderFromListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;

    @Before
    public void startOnAnEmptyQueue() throws Exception {
        // The TemporaryFolder rule gives each test a fresh root, so files added by one test are
        // not seen by the next.
        activity = MenuHost.start(tmp.getRoot(), "menus-order");
        DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        db.delete(SelectedSong.class);
        db.delete(Song.class);
        db.delete(CollectSong.class);
        db.delete(CollectUser.class);
    }

    @Test
    public void aLocalSongTappedInAnyListIsQueued() throws Exception {
        // Each of the four codes gets a song file, so each tap takes the local path. The next test
        // shows that "Hello" without a file goes through the cloud path instead.
        for (String code : new String[]{"1000001", "1000002", "1000003", "1000004"}) {
            MenuHost.addSongFile(code);
        }
        order(R.id.rank_imageview, "爱情买卖", "1000001");
        order(R.id.newsongimageview, "Hello", "1000003");
        order(R.id.yuzhong_imageview, "甜蜜蜜", "1000004");
        order(R.id.songnameImageview, "月亮代表我的心", "1000002");
        // The play list read with state 0 keeps tap order: 1000001 was tapped first and 1000002
        // fourth, so they sit at index 0 and index 3.
        List<SelectedSong> queue = SongDao.getPlayListByState(0);
        assertEquals(4, queue.size());
        assertEquals("1000001", queue.get(0).getSongCode());
        assertEquals("1000002", queue.get(3).getSongCode());
    }

    @Test
    public void aSongNotOnTheDiskNeedsTheCloudPermissionWhichTheServerRefuses() throws Exception {
        MenuHost.click(activity, R.id.rank_imageview);
        View page = MenuHost.shown(activity).getView();
        // With no song file, the cloudView marker is visible on the row.
        assertEquals(View.VISIBLE, MenuHost.row(page, R.id.songs_root, "Hello").findViewById(R.id.cloudView).getVisibility());
        MenuHost.clickSong(page, "Hello");
        MenuHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof QrCodeDialog);
        assertFalse(SingsKtvApplication.getmInstance().isHavepermission);
        // A refused cloud song leaves both the Song table and the play list untouched.
        assertEquals(0, SingsKtvApplication.getmInstance().getSelectedDbManager().selector(Song.class).count());
        assertEquals(0, SongDao.countPlayItemsBySongBm("1000003"));
    }

    @Test
    public void theTopButtonPutsTheSongFirstOnTheQueueThatPlaysAndItPlaysNext() throws Exception {
        MenuHost.addSongFile("1000001");
        MenuHost.addSongFile("1000002");
        // This one list object is polled by every later wait, so those waits see changes to it
        // only if it is updated in place.
        List<Map<String, String>> queue = Server.get().queue(KtvHelper.appVersion);
        order(R.id.rank_imageview, "爱情买卖", "1000001");
        MenuHost.waitFor(queue::isEmpty);   // it plays
        order(R.id.rank_imageview, "月亮代表我的心", "1000002");
        // 爱情买卖, no longer queued, goes before 月亮代表我的心 and plays again when it ends
        View page = MenuHost.shown(activity).getView();
        // The top button is on the row of 爱情买卖, which has already played and is no longer queued.
        MenuHost.row(page, R.id.songs_root, "爱情买卖").findViewById(R.id.txt_song_item_tops).performClick();
        // The wait passes only when the queue holds two entries with 1000001 at the front.
        MenuHost.waitFor(() -> queue.size() == 2 && "1000001".equals(queue.get(0).get("SongBM")));
        // Advancing the main looper by 200 seconds of simulated time lets the song that is playing
        // end, so the head of the queue is taken to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200_000));
        MenuHost.waitFor(() -> queue.size() == 1);
        assertEquals("1000002", queue.get(0).get("SongBM"));
        // The mini video view now plays 1000001, which is why only 1000002 is left in the queue.
        assertEquals("1000001", ((KtvMinVideoView) activity.findViewById(R.id.minvideoview)).getmCurrentSongs().get("SongBM"));
    }

    @Test
    public void theHeartAsksForTheCollectLoginThenKeepsTheSong() throws Exception {
        MenuHost.click(activity, R.id.rank_imageview);
        View page = MenuHost.shown(activity).getView();
        // A checkbox stays unchecked while no one is logged in, and the tap opens CollectPwdDialog
        // instead.
        CheckBox heart = MenuHost.row(page, R.id.songs_root, "爱情买卖").findViewById(R.id.txt_song_item_collect);
        heart.performClick();
        assertFalse(heart.isChecked());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof CollectPwdDialog);
        // a new number: the password typed second becomes its password
        type(login, R.id.collect_eight, R.id.collect_eight, R.id.collect_ok);
        type(login, R.id.collect_one, R.id.collect_two, R.id.collect_ok);
        MenuHost.waitFor(() -> !login.isShowing());
        assertEquals("88", SingsKtvApplication.getmInstance().collectNumber);

        // Once logged in, a second tap on the heart stores 1000001 under number 88.
        heart.performClick();
        MenuHost.waitFor(() -> SongDao.hasCollectSong("1000001", "88"));

        // after a log-out, the wrong password is refused and the right one logs in again
        SingsKtvApplication.getmInstance().collectNumber = "";
        // The rows are looked up again because heart now has to point at the row for Hello.
        heart = MenuHost.row(page, R.id.songs_root, "Hello").findViewById(R.id.txt_song_item_collect);
        heart.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        type(again, R.id.collect_eight, R.id.collect_eight, R.id.collect_ok);
        // After 88 and OK, the collect_nive key is not the stored "12". The toast must show the
        // error string, the dialog stays open and collectNumber stays "".
        type(again, R.id.collect_nive, R.id.collect_ok);
        String refused = activity.getString(R.string.collectpwd_tip_error_txt);
        MenuHost.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.isShowing());
        assertEquals("", SingsKtvApplication.getmInstance().collectNumber);
        // The clear key empties the typed password, so one, two and OK then enter "12" and log in
        // as 88.
        type(again, R.id.collect_back_clear_key_com, R.id.collect_one, R.id.collect_two, R.id.collect_ok);
        MenuHost.waitFor(() -> !again.isShowing());
        assertEquals("88", SingsKtvApplication.getmInstance().collectNumber);
        assertTrue(SingsKtvApplication.getmInstance().isContains("1000001"));

        // logged out, the list shows the kept song's heart checked and asks for no password
        SingsKtvApplication.getmInstance().collectNumber = "";
        int shown = ShadowDialog.getShownDialogs().size();
        MenuHost.click(activity, R.id.selectSongBtn);
        MenuHost.click(activity, R.id.rank_imageview);
        page = MenuHost.shown(activity).getView();
        // The heart is checked from the stored favourites even though collectNumber is empty.
        assertTrue(((CheckBox) MenuHost.row(page, R.id.songs_root, "爱情买卖").findViewById(R.id.txt_song_item_collect)).isChecked());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Opens a list from the menu, taps a song and waits until it is in the play list. */
    private void order(int tile, String name, String code) throws Exception {
        // Pressing selectSongBtn first brings back the menu of tiles, so each call works even when
        // a list is still open from an earlier call.
        MenuHost.click(activity, R.id.selectSongBtn);
        MenuHost.click(activity, tile);
        MenuHost.clickSong(MenuHost.shown(activity).getView(), name);
        // The wait ends once SongDao counts at least one play item for the code, because queuing
        // can finish after the click returns.
        MenuHost.waitFor(() -> SongDao.countPlayItemsBySongBm(code) > 0);
    }

    private static void type(Dialog dialog, int... keys) {
        for (int key : keys) {
            View view = dialog.findViewById(key);
            // A missing key fails here with a clear assertion rather than with a null pointer on
            // the click.
            assertNotNull(view);
            view.performClick();
        }
        // The looper is idled once after all keys, so the clicks run in order before any result is
        // checked.
        MenuHost.idle();
    }
}
