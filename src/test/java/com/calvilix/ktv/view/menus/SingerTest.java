/*
 * Robolectric tests of the singer page opened from the TV menu, and of one singer's song page. The
 * first test adds a singer row through MenuHost.catalogue before opening the page. It then checks
 * the list order, which tabs are shown, the sex filters and the keyboard search, and how filters
 * and search combine. The second test opens 邓丽君 and narrows that singer's songs by spelling and
 * title length. singers reads the names shown in the rows.
 */
package com.calvilix.ktv.view.menus;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calvilix.ktv.view.MainActivity;
import com.calvilix.ktv.view.fragments.SingerToSongsFragment;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/** Jobs 30 and 31: browsing and searching singers, and one singer's songs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MenuHost.TV)
public class SingerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void singersAreListedByTabAndFilterAndFoundBySpelling() throws Exception {
        MainActivity activity = MenuHost.start(tmp.getRoot());
        MenuHost.catalogue("INSERT INTO singers VALUES ('5', '周杰伦', '港台男歌星', '5.jpg', '3', '1', '1', 'ZJL', '',"
                + " '3', '10', '1')");
        MenuHost.click(activity, R.id.singerimageview);
        View page = MenuHost.shown(activity).getView();
        // most ordered first; 无名 has no songs and is never listed
        assertEquals(asList("邓丽君", "慕容晓晓", "Adele", "周杰伦"), singers(page));
        // singernavigation.txt lists 1, 3 and 4: the tab of 2 (HK / Taiwan) is not shown
        assertTrue(page.findViewById(R.id.huayu_man_singer).isShown());
        assertFalse(page.findViewById(R.id.gt_singer).isShown());
        // Each filter click is followed by an idle, so the list is rebuilt before it is read.
        page.findViewById(R.id.man_singer).performClick();
        MenuHost.idle();
        assertEquals(asList("周杰伦"), singers(page));

        page.findViewById(R.id.huayu_man_singer).performClick();
        MenuHost.idle();
        assertEquals(asList("慕容晓晓"), singers(page));
        page.findViewById(R.id.hot_singer).performClick();
        MenuHost.idle();

        // With spelling "D", only 邓丽君 matches.
        MenuHost.press(page, "D");
        assertEquals(asList("邓丽君"), singers(page));
        // the sex filters keep the search: no man is found by D
        page.findViewById(R.id.weman_singer).performClick();
        MenuHost.idle();
        assertEquals(asList("邓丽君"), singers(page));
        page.findViewById(R.id.man_singer).performClick();
        MenuHost.idle();
        // The man filter combined with "D" leaves nothing, and typing "X" as well still leaves
        // nothing.
        assertEquals(Collections.emptyList(), singers(page));
        MenuHost.press(page, "X");
        assertEquals(Collections.emptyList(), singers(page));
    }

    @Test
    public void aSingersSongsAreListedAndSearchedWithinTheSinger() throws Exception {
        MainActivity activity = MenuHost.start(tmp.getRoot());
        MenuHost.click(activity, R.id.singerimageview);
        // Tapping the singer's row replaces the page with SingerToSongsFragment for that singer.
        MenuHost.row(MenuHost.shown(activity).getView(), R.id.singer_item_root, "邓丽君").performClick();
        MenuHost.idle();
        assertTrue(MenuHost.shown(activity) instanceof SingerToSongsFragment);
        View page = MenuHost.shown(activity).getView();
        assertEquals(asList("月亮代表我的心", "甜蜜蜜"), MenuHost.texts(page, R.id.txt_songs_item_name));
        // Only 甜蜜蜜 matches "T" among the singer's songs.
        MenuHost.press(page, "T");
        assertEquals(asList("甜蜜蜜"), MenuHost.texts(page, R.id.txt_songs_item_name));
        // the word count narrows the typed key further
        MenuHost.press(page, "123");
        MenuHost.press(page, "7");
        // Worked case: 甜蜜蜜 has three characters, so "T" with the length 7 leaves nothing.
        assertEquals(Collections.emptyList(), MenuHost.texts(page, R.id.txt_songs_item_name));
        // back_clear_key drops the typed key, so the same length search now runs alone.
        page.findViewById(R.id.back_clear_key).performClick();
        MenuHost.press(page, "123");
        MenuHost.press(page, "7");
        // 月亮代表我的心 has seven characters, so it is the one song that matches length 7.
        assertEquals(asList("月亮代表我的心"), MenuHost.texts(page, R.id.txt_songs_item_name));
    }

    private static List<String> singers(View page) {
        return MenuHost.texts(page, R.id.singer_item_name);
    }
}
