/*
 * A single Robolectric test walks the song-name page opened from the TV menu. It checks the
 * language tabs, the on-screen keyboard with its spelling and length keys, the search box and the
 * system-keyboard search. It ends by following a row's singer icon to that singer's songs and back
 * again. songs reads the title of each row.
 */
package com.calvilix.ktv.view.menus;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvilix.ktv.view.MainActivity;
import com.calvilix.ktv.view.fragments.SingerToSongsFragment;
import com.calvilix.ktv.view.fragments.SongsFragment;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/** Job 29: the song screen's language tabs, on-screen keyboard and search box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MenuHost.TV)
public class SongSearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void songsAreFoundBySpellingWordCountLanguageAndName() throws Exception {
        MainActivity activity = MenuHost.start(tmp.getRoot());
        MenuHost.click(activity, R.id.songnameImageview);
        View page = MenuHost.shown(activity).getView();
        assertEquals(asList("月亮代表我的心", "爱情买卖", "Hello", "甜蜜蜜"), songs(page));
        // the tabs songnavigation.txt lists (x,1,2,4) and All show whole
        for (int id : new int[] {R.id.total_songs, R.id.chinses_songs, R.id.yueyu_songs, R.id.english_songs}) {
            // Each tab listed, plus All, must be shown whole on the screen.
            assertTrue(MenuHost.whole(page.findViewById(id)));
        }

        MenuHost.press(page, "A");
        MenuHost.press(page, "Q");
        // "A" then "Q" match only 爱情买卖, and the pressed letters build up in the box as "AQ".
        assertEquals(asList("爱情买卖"), songs(page));
        EditText box = page.findViewById(R.id.song_searcher_key);
        assertEquals("AQ", box.getText().toString());
        MenuHost.press(page, "Q");
        assertEquals(Collections.emptyList(), songs(page));
        // With no match, the page counter reads "/0".
        assertEquals("/0", ((TextView) page.findViewById(R.id.txt_songs_page_total_number)).getText());

        // deleting the whole key shows the tab's full list again
        for (int i = 0; i < 3; i++) {
            page.findViewById(R.id.back_delete_key).performClick();
        }
        MenuHost.idle();
        assertEquals(4, songs(page).size());
        MenuHost.press(page, "123");
        MenuHost.press(page, "7");
        // The lengths key with 7 keeps only the seven-character 月亮代表我的心.
        assertEquals(asList("月亮代表我的心"), songs(page));

        page.findViewById(R.id.english_songs).performClick();
        MenuHost.idle();
        // The english_songs tab lists only Hello.
        assertEquals(asList("Hello"), songs(page));

        // the search button hands the box to the system keyboard, whose text is searched as a name
        page.findViewById(R.id.total_songs).performClick();
        page.findViewById(R.id.btn_search__song_pop_asop).performClick();
        // Text set in the box after the search button is searched as a name, so "甜蜜" finds 甜蜜蜜.
        box.setText("甜蜜");
        MenuHost.idle();
        assertEquals(asList("甜蜜蜜"), songs(page));

        // the singer icon of a found song lists that singer's songs
        MenuHost.row(page, R.id.songs_root, "甜蜜蜜").findViewById(R.id.singersk).performClick();
        MenuHost.idle();
        assertTrue(MenuHost.shown(activity) instanceof SingerToSongsFragment);
        assertEquals(asList("月亮代表我的心", "甜蜜蜜"), songs(MenuHost.shown(activity).getView()));
        // rebackTextview returns from the singer's page to SongsFragment.
        MenuHost.click(activity, R.id.rebackTextview);
        assertTrue(MenuHost.shown(activity) instanceof SongsFragment);
    }

    private static List<String> songs(View page) {
        return MenuHost.texts(page, R.id.txt_songs_item_name);
    }
}
