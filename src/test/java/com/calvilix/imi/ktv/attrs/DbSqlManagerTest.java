/*
 * Runs DbSqlManager searches against a fresh Catalog database and pages through the results. Each
 * Search or Search1 returns a match count, which is then passed to getSongDetailList or
 * getSongInfoList to fetch the rows. UDISKPATH must point at the catalogue before any query runs.
 */
package com.calvilix.imi.ktv.attrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvilix.ktv.Catalog;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.Singer;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.presenter.SongCatalog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbSqlManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void searchesSongsBySpellingAndSingerAndFindsNothingForAnUnknownKey() throws Exception {
        SingsKtvApplication.UDISKPATH = Catalog.create(tmp.getRoot());
        assertEquals(1, DbSqlManager.GetDatabaseloadedFlag());

        // Of the four catalogue spellings, only AQMM contains AQ.
        int count = DbSqlManager.Search("AQ", 10, "", 0, "");
        assertEquals(1, count);
        Song song = DbSqlManager.getSongDetailList(12, 0, count).get(0);
        assertEquals("1000001", song.getSongCode());
        assertEquals("爱情买卖", song.getSongName());
        assertEquals("1000001.mp4", song.getFileName());

        // by singer, most played first
        count = DbSqlManager.Search("邓丽君", 4, "", 0, "");
        List<Song> songs = DbSqlManager.getSongDetailList(12, 0, count);
        assertEquals(2, songs.size());
        // ORDERTIMES of 80 for 月亮代表我的心 ranks above 20 for 甜蜜蜜.
        assertEquals("月亮代表我的心", songs.get(0).getSongName());
        assertEquals("甜蜜蜜", songs.get(1).getSongName());
        // a second filter and a page that starts at the second row
        assertEquals(1, DbSqlManager.Search("1", 6, "TMM", 10, ""));
        // With the same two matches, offset 1 and size 1 leave only 甜蜜蜜.
        assertEquals("甜蜜蜜", DbSqlManager.getSongDetailList(1, 1, DbSqlManager.Search("邓丽君", 4, "", 0, "")).get(0).getSongName());

        assertEquals(0, DbSqlManager.Search("QQQ", 10, "", 0, ""));
        // A zero count yields an empty list rather than an error.
        assertTrue(DbSqlManager.getSongDetailList(12, 0, 0).isEmpty());
    }

    @Test
    public void searchesSingersWithSongsOnlyAndWritesBackAnUpdatedSong() throws Exception {
        SingsKtvApplication.UDISKPATH = Catalog.create(tmp.getRoot());
        int count = DbSqlManager.Search1("1", 6, "", 0);
        List<Singer> singers = DbSqlManager.getSongInfoList(12, 0, count);
        // Of the catalogue singers, only 慕容晓晓 and 无名 have nationality 1, and 无名 has a SongsCount
        // of 0.
        assertEquals(1, singers.size());
        assertEquals("慕容晓晓", singers.get(0).getName());
        assertEquals(3, DbSqlManager.Search1("2", 4, "", 0));

        Song song = DbSqlManager.getSongDetailList(1, 0, DbSqlManager.Search("1000003", 1, "", 0, "")).get(0);
        assertEquals("1", song.getCloud());
        song.setCloud("0");
        // Writes the changed CLOUD value back; the next search then expects the HELLO song to
        // match the key 0, where it held 1 before.
        DbSqlManager.UpdateRecorder(SongCatalog.buildUpdateString(song, -1));
        assertEquals(1, DbSqlManager.Search("0", 24, "HELLO", 10, ""));
    }
}
