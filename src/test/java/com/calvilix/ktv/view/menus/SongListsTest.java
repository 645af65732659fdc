/*
 * Robolectric tests of the TV menu's song-list tiles: ranking, new songs, variety, category, dance
 * and HD. Each test starts MainActivity in its own temporary folder and may first add catalogue
 * songs through song. It then opens a tile and compares the listed names, before and after tab
 * clicks and keyboard presses. The last test checks that a song tapped in the chart starts playing
 * at once while the mini video view is playing publicly. songs reads the title of each row.
 */
package com.calvilix.ktv.view.menus;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.calvilix.ktv.defaultview.KtvMinVideoView;
import com.calvilix.ktv.view.MainActivity;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/** Jobs 32 to 35: the hot, new, variety, category, dance and HD song lists and their keyboards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MenuHost.TV)
public class SongListsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theRankingListsEverySongMostOrderedFirstWhateverThePeriod() throws Exception {
        MainActivity activity = MenuHost.start(tmp.getRoot());
        MenuHost.click(activity, R.id.rank_imageview);
        View page = MenuHost.shown(activity).getView();
        List<String> all = asList("月亮代表我的心", "爱情买卖", "Hello", "甜蜜蜜");
        // The ranking lists all four catalogue songs, most ordered first.
        assertEquals(all, songs(page));
        // A row's singer text joins the language and the singer, so the first row shows "Mandarin
        // | 邓丽君".
        assertEquals("Mandarin | 邓丽君", MenuHost.texts(page, R.id.txt_singer_item_name).get(0));
        page.findViewById(R.id.hot_rank_month).performClick();
        MenuHost.idle();
        // Switching to the month period gives the same list and the same order.
        assertEquals(all, songs(page));
        MenuHost.press(page, "Y");
        // "Y" keeps only 月亮代表我的心, and adding "Q" after it matches nothing.
        assertEquals(asList("月亮代表我的心"), songs(page));
        MenuHost.press(page, "Q");
        assertEquals(Collections.emptyList(), songs(page));
    }

    @Test
    public void newSongsAreTheOnesMarkedNew() throws Exception {
        MainActivity activity = MenuHost.start(tmp.getRoot());
        MenuHost.click(activity, R.id.newsongimageview);
        View page = MenuHost.shown(activity).getView();
        // Only 爱情买卖 and Hello are marked new, and "H" narrows the list to Hello.
        assertEquals(asList("爱情买卖", "Hello"), songs(page));
        MenuHost.press(page, "H");
        assertEquals(asList("Hello"), songs(page));
    }

    @Test
    public void eachVarietyTabListsItsShowsSongs() throws Exception {
        MainActivity activity = MenuHost.start(tmp.getRoot());
        // The added song is the only one listed once the imsinger_songs tab is chosen.
        song("1000005", "我是歌手", "30", "WSGS");
        MenuHost.click(activity, R.id.yuzhong_imageview);
        View page = MenuHost.shown(activity).getView();
        // Before any tab is clicked, the variety page lists only 甜蜜蜜.
        assertEquals(asList("甜蜜蜜"), songs(page));
        page.findViewById(R.id.imsinger_songs).performClick();
        MenuHost.idle();
        assertEquals(asList("我是歌手"), songs(page));
        MenuHost.press(page, "W");
        assertEquals(asList("我是歌手"), songs(page));
        // "W" alone still matches the spelling WSGS, while "WT" matches no spelling.
        MenuHost.press(page, "T");
        assertEquals(Collections.emptyList(), songs(page));
    }

    @Test
    public void theCategoryDanceAndHdTilesListTheirSongTypes() throws Exception {
        MainActivity activity = MenuHost.start(tmp.getRoot());
        // As the later assertions show, type 4 lists under category_hechangsongs, type 12 under
        // the dance tile and type 3 under the HD tile.
        song("1000005", "好汉歌", "4", "HHG");
        song("1000006", "最炫民族风", "12", "ZXMZF");
        song("1000007", "光辉岁月", "3", "GHSY");
        MenuHost.click(activity, R.id.fenleiImageview);
        View page = MenuHost.shown(activity).getView();
        // The category page's first tab lists the three original songs in ranking order, without
        // 甜蜜蜜 or the added songs.
        assertEquals(asList("月亮代表我的心", "爱情买卖", "Hello"), songs(page));
        MenuHost.press(page, "H");
        assertEquals(asList("Hello"), songs(page));
        page.findViewById(R.id.category_hechangsongs).performClick();
        MenuHost.idle();
        assertEquals(asList("好汉歌"), songs(page));
        // the All tab's keyboard searches songs of every type
        page.findViewById(R.id.zongyitotal_songs).performClick();
        MenuHost.press(page, "H");
        // On the All tab, "H" matches both Hello and the added 好汉歌, whose spelling is HHG.
        assertEquals(asList("Hello", "好汉歌"), songs(page));

        // selectSongBtn goes back to the menu before each tile is clicked.
        MenuHost.click(activity, R.id.selectSongBtn);
        MenuHost.click(activity, R.id.wuquImageview);
        assertEquals(asList("最炫民族风"), songs(MenuHost.shown(activity).getView()));
        MenuHost.click(activity, R.id.selectSongBtn);
        MenuHost.click(activity, R.id.hdImageview);
        assertEquals(asList("光辉岁月"), songs(MenuHost.shown(activity).getView()));
    }

    @Test
    public void aSongTappedInTheChartsPlaysAsAPhoneOrderDoes() throws Exception {
        MainActivity activity = MenuHost.start(tmp.getRoot(), "menus-tv");
        KtvMinVideoView video = activity.findViewById(R.id.minvideoview);
        // Each poll idles the looper first, so playback can advance until the view reports public
        // playing.
        MenuHost.waitFor(() -> {
            MenuHost.idle();
            return video.isPublicPlaying();
        });
        // The file is added only after public playback has begun, so the tap is made while a
        // public song plays.
        MenuHost.addSongFile("1000002");
        MenuHost.click(activity, R.id.rank_imageview);
        MenuHost.clickSong(MenuHost.shown(activity).getView(), "月亮代表我的心");
        // The wait ends when the mini video view's current song is 1000002, with no queue step in
        // between.
        MenuHost.waitFor(() -> video.getmCurrentSongs() != null && "1000002".equals(video.getmCurrentSongs().get("SongBM")));
    }

    /** Adds a local-catalogue song of a type the small catalogue lacks. */
    private static void song(String code, String name, String type, String spell) {
        // ZS is set from the name's length and FILENAME from the code. For example, 好汉歌 with
        // 1000005 gives "3" and "1000005.mp4".
        MenuHost.catalogue("INSERT INTO songs (SONGBM, SONGNAME, ZS, SINGER, SONGTYPE, LANG, FILENAME, SPELL, MUSICTRACK,"
                + " NEWSONG, ORDERTIMES, CLOUD) VALUES (?, ?, ?, '群星', ?, '1', ?, ?, '1', '0', '10', '0')",
                code, name, String.valueOf(name.length()), type, code + ".mp4", spell);
    }

    private static List<String> songs(View page) {
        return MenuHost.texts(page, R.id.txt_songs_item_name);
    }
}
