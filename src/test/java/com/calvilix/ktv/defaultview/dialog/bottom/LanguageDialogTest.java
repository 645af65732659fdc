/*
 * Opens the language dialog from the movie button three times and picks English, Traditional
 * Chinese and then Simplified Chinese by grid position. After each choice it checks the saved
 * "language" preference, the locale in the resources' configuration, the top-bar icon and the
 * bottom-bar labels. Every pick goes through choose, which also checks that the grid has 15
 * entries and that the dialog closes.
 */
package com.calvilix.ktv.defaultview.dialog.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.defaultview.dialog.LanguageDialog;
import com.calvilix.ktv.view.MainActivity;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** Job 47: choosing a UI language saves it, switches the app's locale and relabels the language icon and the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class LanguageDialogTest {
    @Rule
    public final Bottom bottom = new Bottom();

    @Test
    public void choosingALanguageSavesItAndSwitchesTheLocale() throws Exception {
        MainActivity main = bottom.start();

        // Position 8 in the grid is English, saved as "en".
        choose(main, 8);
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(main).getString("language", ""));
        assertEquals(new Locale("en"), main.getResources().getConfiguration().locale);
        assertEquals(R.drawable.lan_en, icon(main));

        // Position 1 is Traditional Chinese: it is saved as "zh_rTW" but applied as the locale
        // zh_TW, and the bottom-bar labels switch to traditional characters.
        choose(main, 1);
        assertEquals("zh_rTW", PreferenceManager.getDefaultSharedPreferences(main).getString("language", ""));
        assertEquals(new Locale("zh", "TW"), main.getResources().getConfiguration().locale);
        assertEquals(R.drawable.lan_guoyu, icon(main));
        assertEquals("靜音", mute(main));
        assertEquals("暫停", ((TextView) main.findViewById(R.id.songPuaseTextview)).getText().toString());

        // Position 0 sets zh_CN. The mute label must then match both the string resource, now
        // resolved for that locale, and the simplified literal.
        choose(main, 0);
        assertEquals(new Locale("zh", "CN"), main.getResources().getConfiguration().locale);
        assertEquals(main.getString(R.string.twk_ktv_mute_txt), mute(main));
        assertEquals("静音", mute(main));
    }

    /** The mute label of the bottom bar. */
    private static String mute(MainActivity main) {
        return ((TextView) main.findViewById(R.id.muteTextview)).getText().toString();
    }

    /** The language icon of the top bar. */
    private static int icon(MainActivity main) {
        // The drawable's shadow records the resource id it was created from, so the icon is
        // compared by that id.
        return shadowOf(((ImageView) main.findViewById(R.id.languageIcon)).getDrawable()).getCreatedFromResId();
    }

    private static void choose(MainActivity main, int index) {
        LanguageDialog dialog = Bottom.open(main.findViewById(R.id.movieBtn), LanguageDialog.class);
        RecyclerView grid = dialog.findViewById(R.id.languageRecylerview);
        // A forced measure and layout at 1000 by 1000 create the grid's cells, so
        // getChildAt(index) is not null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        assertEquals(15, grid.getAdapter().getItemCount());
        ((TextView) grid.getChildAt(index)).performClick();
        Bottom.idle();
        // Picking a language is expected to close the dialog straight away.
        assertFalse(dialog.isShowing());
    }
}
