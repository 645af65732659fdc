package com.calvilix.ktv.presenter;

import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.view.impl.ISingerPageable;

import java.util.List;

/**
 * Loads songs eight per page, by category or by search text, for the song-type pages.
 */
public class SongListLoader {

    private static final int PAGESIZE = 8;
    private ISingerPageable pageable = null;

    public SongListLoader() {
    }

    public SongListLoader(ISingerPageable pageable) {
        this.pageable = pageable;
    }

    /**
     * Prefix search on the song name, or on its pinyin when isPinyin is set, from row start.
     */
    public List<Song> loadSongs(String key, int start, boolean isPinyin) {
        return SongDao.searchSongsByName(PAGESIZE, start, key, isPinyin);
    }

    /**
     * type 0 to 7 choose the same SONGTYPE pairs that SongTypePageFragment.setType counts. Any
     * other value lists every song.
     */
    public List<Song> loadSongsByCategory(int type, int start) {
        String songtype;
        String lang;
        switch (type) {
            case 0:
                songtype = "4";
                lang = "4";
                break;
            case 1:
                songtype = "7";
                lang = "7";
                break;
            case 2:
                songtype = "10";
                lang = "10";
                break;
            case 3:
                songtype = "6";
                lang = "6";
                break;
            case 4:
                songtype = "14";
                lang = "";
                break;
            case 5:
                songtype = "2";
                lang = "";
                break;
            case 6:
                songtype = "12";
                lang = "";
                break;
            case 7:
                songtype = "11";
                lang = "";
                break;
            default:
                songtype = "";
                lang = "";
                break;
        }
        return SongDao.searchSongsByType(PAGESIZE, start, songtype, lang);
    }

    /**
     * The queue record for a song, as SongCatalog.toRecord builds it.
     */
    public SelectedSong buildPlayItem(Song song) {
        return new SongCatalog().toRecord(song);
    }
}
