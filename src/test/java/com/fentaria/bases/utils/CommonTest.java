/*
 * Robolectric tests of Common's shared-preference helpers and its Chinese-character check, run on
 * a plain Application context. The second argument of getShare and saveShare picks the value's
 * type: 0 boolean, 1 int, 2 string, 3 long, as the expected results show. The tests cover absent
 * keys, a round trip of each type and the separation between preference files.
 */
package com.fentaria.bases.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/** Base utilities on a plain Application, so the app's own start-up is not involved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonTest {

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void getShareGivesTypedDefaultsWhenAbsent() {
        // assertEquals on Object compares boxed values, so each default must come back with its
        // exact box: Boolean false, Integer 0, the empty string and Long 0L.
        assertEquals(Boolean.FALSE, Common.getShare(context(), 0, "sanshuiTB", "none"));
        assertEquals(0, Common.getShare(context(), 1, "sanshuiTB", "none"));
        assertEquals("", Common.getShare(context(), 2, "sanshuiTB", "none"));
        assertEquals(0L, Common.getShare(context(), 3, "languageTimetb", "none"));
    }

    @Test
    public void saveShareRoundTripsEachType() {
        Common.saveShare(context(), 0, "sanshuiTB", "install_key", true);
        assertTrue((boolean) Common.getShare(context(), 0, "sanshuiTB", "install_key"));
        Common.saveShare(context(), 0, "sanshuiTB", "install_key", Boolean.FALSE);
        assertFalse((Boolean) Common.getShare(context(), 0, "sanshuiTB", "install_key"));

        // callers store int values both as numbers and as their text
        Common.saveShare(context(), 1, "sanshuiTB", "public_volume", "7");
        // The text "7" saved under type 1 is expected back as the number 7, so a string given for
        // an int key is stored as its number.
        assertEquals(7, (int) Common.getShare(context(), 1, "sanshuiTB", "public_volume"));
        Common.saveShare(context(), 1, "sanshuiTB", "public_volume", 5);
        // Saving 5 replaces the 7 under the same key; comparing the text keeps the check
        // independent of the box that comes back.
        assertEquals("5", Common.getShare(context(), 1, "sanshuiTB", "public_volume").toString());

        Common.saveShare(context(), 2, "sanshuiTB", "scroll_key", "歡迎光臨");
        assertEquals("歡迎光臨", Common.getShare(context(), 2, "sanshuiTB", "scroll_key"));

        Common.saveShare(context(), 3, "languageTimetb", "languageKey", 1700000000123L);
        // 1700000000123 is larger than the int maximum of 2147483647, so this round trip proves
        // that type 3 keeps the full long.
        assertEquals(1700000000123L, Common.getShare(context(), 3, "languageTimetb", "languageKey"));

        // a prefs file is its own namespace
        assertEquals(0, Common.getShare(context(), 1, "songnumber", "public_volume"));
    }

    @Test
    public void isContainChinese() {
        assertTrue(Common.isContainChinese("愛情買賣"));
        // One Chinese character anywhere in the text is enough for true.
        assertTrue(Common.isContainChinese("abc中"));
        assertFalse(Common.isContainChinese("abc 123"));
        // An empty string has no characters to match, so it gives false.
        assertFalse(Common.isContainChinese(""));
    }
}
