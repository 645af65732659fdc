/*
 * Converts songs between the Song and SelectedSong models and builds a pipe-delimited text record
 * from a Song. It also runs paged song queries against SongDao by name, language code, new-song
 * flag or singer. For pick-by-character input it collects the character at one position of each
 * song name and drops repeats. Every method works only on its arguments and static SongDao calls,
 * and TAG is shared by all log lines.
 */
package com.calvilix.ktv.presenter;

import android.text.TextUtils;

import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.view.impl.ISingerPageable;
import com.googlecode.brinerel.legacy.WnnWord;
import com.fentaria.bases.utils.Common;

import java.util.ArrayList;
import java.util.List;

public class SongCatalog {
    private static final String TAG = "c";
    private ISingerPageable pageable = null;

    public SongCatalog() {
    }

    public SongCatalog(ISingerPageable pageable) {
        this.pageable = pageable;
    }

    /**
     * 如果字符串为空则返回1
     *
     * @param str 目标字符串
     * @return 目标值
     */
    public static int parseIntOrDefault(String str) {
        // Null and empty both give 1, for example "" gives 1 and "12" gives 12. Other non-numeric
        // text such as "a" makes Integer.parseInt throw NumberFormatException.
        return !TextUtils.isEmpty(str) ? Integer.parseInt(str) : 1;
    }

    /**
     * Writes 29 Song fields in a fixed order, each followed by a pipe, so the result starts and
     * ends with "|" and holds 30 pipes. A null field becomes empty rather than being dropped,
     * which keeps every later field in its position. With DSK 0, a Song with only code A1 and name
     * X set gives "|A1|X|", then empty fields, with 0 in the 24th field.
     */
    public static String buildUpdateString(Song song, int DSK) {
        StringBuffer sbu = new StringBuffer();
        sbu.append("|");
        sbu.append((song.getSongCode() == null) ? "" : song.getSongCode());
        sbu.append("|");
        sbu.append((song.getSongName() == null) ? "" : song.getSongName());
        sbu.append("|");
        sbu.append((song.getZs() == null) ? "" : song.getZs());
        sbu.append("|");
        sbu.append((song.getSinger() == null) ? "" : song.getSinger());
        sbu.append("|");
        sbu.append((song.getSongType() == null) ? "" : song.getSongType());
        sbu.append("|");
        sbu.append((song.getLanguage() == null) ? "" : song.getLanguage());
        sbu.append("|");
        sbu.append((song.getServerName() == null) ? "" : song.getServerName());
        sbu.append("|");
        sbu.append((song.getPath() == null) ? "" : song.getPath());
        sbu.append("|");
        sbu.append((song.getFileName() == null) ? "" : song.getFileName());
        sbu.append("|");
        sbu.append((song.getSpell() == null) ? "" : song.getSpell());
        sbu.append("|");
        sbu.append((song.getVolume() == null) ? "" : song.getVolume());
        sbu.append("|");
        sbu.append((song.getMaxVolume() == null) ? "" : song.getMaxVolume());
        sbu.append("|");
        sbu.append((song.getMinVolume() == null) ? "" : song.getMinVolume());
        sbu.append("|");
        sbu.append((song.getMusicTrack() == null) ? "" : song.getMusicTrack());
        sbu.append("|");
        sbu.append((song.getChorus() == null) ? "" : song.getChorus());
        sbu.append("|");
        sbu.append((song.getExist() == null) ? "" : song.getExist());
        sbu.append("|");
        sbu.append((song.getNewSong() == null) ? "" : song.getNewSong());
        sbu.append("|");
        sbu.append((song.getStroke() == null) ? "" : song.getStroke());
        sbu.append("|");
        sbu.append((song.getBrightness() == null) ? "" : song.getBrightness());
        sbu.append("|");
        sbu.append((song.getSaturation() == null) ? "" : song.getSaturation());
        sbu.append("|");
        sbu.append((song.getContrast() == null) ? "" : song.getContrast());
        sbu.append("|");
        sbu.append((song.getOrderTimes() == null) ? "" : song.getOrderTimes());
        sbu.append("|");
        sbu.append((song.getMediaInfo() == null) ? "" : song.getMediaInfo());
        sbu.append("|");
        // The cloud field is the only one driven by DSK. A negative DSK writes song.getCloud()
        // without a null check, so null appears as the text null. Zero or any positive DSK writes
        // "0", whatever the song holds.
        sbu.append(DSK < 0 ? song.getCloud() : "0");
        sbu.append("|");
        sbu.append((song.getCloudDown() == null) ? "" : song.getCloudDown());
        sbu.append("|");
        sbu.append((song.getCloudPlay() == null) ? "" : song.getCloudPlay());
        sbu.append("|");
        sbu.append((song.getMovie() == null) ? "" : song.getMovie());
        sbu.append("|");
        sbu.append((song.getHd() == null) ? "" : song.getHd());
        sbu.append("|");
        sbu.append((song.getMediaArray() == null) ? "" : song.getMediaArray());
        sbu.append("|");
        String sqlString = sbu.toString();
        // The whole record is logged at debug level on every call.
        Logger.debug(TAG, "updateString =" + sqlString);
        return sqlString;
    }

    /**
     * Copies every field the two models share from rec into a new Song. Cloud and order times pass
     * through string concatenation, so a null there becomes the text null. rec must not be null
     * because it is read for the log line first, and playid is computed only for that log line.
     */
    public static Song toSong(SelectedSong rec) {
        long playid = Common.getTimestamp(System.currentTimeMillis());
        Logger.debug(TAG, "playid =" + playid + " EXIST =" + rec.getExist());
        Song song = new Song();
        song.setSongCode(rec.getSongCode());

        song.setBrightness(rec.getBrightness());
        song.setChorus(rec.getChorus());
        song.setCloud("" + rec.getCloud());

        song.setCloudDown(rec.getCloudDown());
        song.setCloudPlay(rec.getCloudPlay());
        song.setContrast(rec.getContrast());

        song.setExist(rec.getExist());
        song.setFileName(rec.getFileName());
        song.setHd(rec.getHd());
        song.setLanguage(rec.getLanguage());
        song.setMaxVolume(rec.getMaxVolume());
        song.setMediaArray(rec.getMediaArray());
        song.setMediaInfo(rec.getMediaInfo());
        song.setMusicTrack(rec.getMusicTrack());
        song.setMovie(rec.getMovie());
        song.setNewSong(rec.getNewSong());
        song.setOrderTimes("" + rec.getOrderTimes());
        song.setPath(rec.getPath());

        song.setSaturation(rec.getSaturation());
        song.setStroke(rec.getStroke());
        song.setZs(rec.getZs());

        song.setSpell(rec.getSpell());
        song.setSongType(rec.getSongType());
        song.setSinger(rec.getSinger());
        song.setSongName(rec.getSongName());

        song.setServerName(rec.getServerName());
        song.setVolume(rec.getVolume());
        song.setMinVolume(rec.getMinVolume());
        return song;
    }

    /**
     * For each non-null song whose name is longer than strokeNum, takes the one character at index
     * strokeNum; "ABC" with strokeNum 1 gives "B", and a one-letter name gives nothing. A null or
     * empty list returns null, not an empty list. A null name throws NullPointerException, and a
     * negative strokeNum makes substring throw.
     */
    private List<WnnWord> buildCandidates(List<Song> songs, int strokeNum) {
        if (songs == null || songs.size() == 0)
            return null;
        List<WnnWord> candidates = new ArrayList<>();
        for (int i = 0, size = songs.size(); i < size; i++) {
            Song s = songs.get(i);
            if (s == null) {
                continue;
            }
            String name = s.getSongName();
            if (strokeNum < name.length()) {
                WnnWord candidate = new WnnWord();
                candidate.candidate = name.substring(strokeNum, strokeNum + 1);
                candidates.add(candidate);
            }

        }
        return candidates;
    }

    /**
     * Builds a fresh queue entry from song, copying the shared fields as toSong does. The entry
     * starts with play state 0, collect false, and a playId from Common.getTimestamp of the
     * current time, which is also logged. Cloud and order times become text, so a null there is
     * stored as the text null.
     */
    public SelectedSong toRecord(Song song) {
        long playid = Common.getTimestamp(System.currentTimeMillis());
        Logger.debug(TAG, "playid =" + playid + " EXIST =" + song.getExist());
        SelectedSong psong = new SelectedSong();
        psong.setSongCode(song.getSongCode());
        psong.setPlayState(0);
        psong.setBrightness(song.getBrightness());
        psong.setChorus(song.getChorus());
        psong.setCloud("" + song.getCloud());

        psong.setCloudDown(song.getCloudDown());
        psong.setCloudPlay(song.getCloudPlay());
        psong.setContrast(song.getContrast());

        psong.setExist(song.getExist());

        psong.setFileName(song.getFileName());
        psong.setHd(song.getHd());
        psong.setCollect(false);
        psong.setLanguage(song.getLanguage());
        psong.setMaxVolume(song.getMaxVolume());
        psong.setMediaArray(song.getMediaArray());
        psong.setMediaInfo(song.getMediaInfo());
        psong.setMusicTrack(song.getMusicTrack());
        psong.setMovie(song.getMovie());
        psong.setNewSong(song.getNewSong());
        psong.setOrderTimes("" + song.getOrderTimes());
        psong.setPath(song.getPath());
        psong.setPlayId(playid);

        psong.setSaturation(song.getSaturation());
        psong.setStroke(song.getStroke());
        psong.setZs(song.getZs());

        psong.setSpell(song.getSpell());
        psong.setSongType(song.getSongType());
        psong.setSinger(song.getSinger());
        psong.setSongName(song.getSongName());
        psong.setServerName(song.getServerName());
        psong.setVolume(song.getVolume());
        psong.setMinVolume(song.getMinVolume());
        return psong;
    }

    /**
     * A null or empty name returns null without any query. Otherwise the page index, name and
     * strict flag go to SongDao, with the same leading 8 that getSongList passes.
     */
    public List<Song> searchByName(String name, int pageindex, boolean strict) {
        if (name == null || "".equals(name)) {
            return null;
        }
        List<Song> datas = SongDao.querySongsByName(8, pageindex, name, strict);
        return datas;
    }

    /**
     * typeIndex 0 to 6 selects the code "", "1", "2", "4", "6", "5" or "19". Flag 0 queries by
     * language with that code, and flag 1 queries new songs with caption "真" and the code as the
     * fourth argument. Only typeIndex 0 accepts flag 2, which queries by singer and is the only
     * case that reads value. Any other pair, such as typeIndex 7, or typeIndex 1 with flag 2,
     * returns null with no query. For example, typeIndex 3 with flag 1 calls
     * querySongsByNewSong(8, pageIndex, "真", "4", strict).
     */
    public List<Song> getSongList(int typeIndex, boolean strict, int flag, String value,
                                  int pageIndex) {
        String caption = "";
        List<Song> datas = null;
        Logger.info(TAG, "devon:test_getSongsInfo start = " + pageIndex);

        switch (typeIndex) {
            case 0:
                if (flag == 0) {
                    caption = "";
                    datas = SongDao.querySongsByLang(8, pageIndex, caption, strict);
                } else if (flag == 1) {
                    caption = "真";
                    datas = SongDao.querySongsByNewSong(8, pageIndex, caption, "", strict);
                } else if (flag == 2) {
                    caption = "";
                    datas = SongDao.querySongsBySinger(8, pageIndex, caption, strict, value);
                }
                break;
            case 1:
                if (flag == 0) {
                    caption = "1";
                    datas = SongDao.querySongsByLang(8, pageIndex, caption, strict);
                } else if (flag == 1) {
                    caption = "真";
                    datas = SongDao.querySongsByNewSong(8, pageIndex, caption, "1",
                            strict);
                }
                break;
            case 2:
                if (flag == 0) {
                    caption = "2";
                    datas = SongDao.querySongsByLang(8, pageIndex, caption, strict);
                } else if (flag == 1) {
                    caption = "真";
                    datas = SongDao.querySongsByNewSong(8, pageIndex, caption, "2",
                            strict);
                }
                break;
            case 3:
                if (flag == 0) {
                    caption = "4";
                    datas = SongDao.querySongsByLang(8, pageIndex, caption, strict);
                } else if (flag == 1) {
                    caption = "真";
                    datas = SongDao.querySongsByNewSong(8, pageIndex, caption, "4",
                            strict);
                }
                break;
            case 4:
                if (flag == 0) {
                    caption = "6";
                    datas = SongDao.querySongsByLang(8, pageIndex, caption, strict);
                } else if (flag == 1) {
                    caption = "真";
                    datas = SongDao.querySongsByNewSong(8, pageIndex, caption, "6",
                            strict);
                }
                break;
            case 5:
                if (flag == 0) {
                    caption = "5";
                    datas = SongDao.querySongsByLang(8, pageIndex, caption, strict);
                } else if (flag == 1) {
                    caption = "真";
                    datas = SongDao.querySongsByNewSong(8, pageIndex, caption, "5",
                            strict);
                }
                break;
            case 6:
                if (flag == 0) {
                    caption = "19";
                    datas = SongDao.querySongsByLang(8, pageIndex, caption, strict);
                } else if (flag == 1) {
                    caption = "真";
                    datas = SongDao.querySongsByNewSong(8, pageIndex, caption, "19",
                            strict);
                }
                break;
            default:
                break;
        }
        Logger.debug(TAG, "song list =" + datas);
        return datas;
    }

    /**
     * 歌名指定位置字符的去重候选列表
     *
     * @param songs     歌曲列表
     * @param strokeNum 字符位置
     * @return 去重后的候选字列表
     */
    public List<WnnWord> distinctCandidates(List<Song> songs, int strokeNum) {
        // Null comes back for a null list and, through buildCandidates, for an empty one. A list
        // whose names are all too short gives an empty list instead.
        if (songs == null)
            return null;
        List<WnnWord> candidates = buildCandidates(songs, strokeNum);
        if (candidates == null)
            return null;
        List<WnnWord> distinctCandidates = new ArrayList<>();
        for (int i = 0, size = candidates.size(); i < size; i++) {
            WnnWord candidate = candidates.get(i);
            // contains compares with WnnWord.equals, so whether two candidates holding the same
            // character count as repeats depends on that method. The first occurrence is kept and
            // input order is preserved. Each check scans the result so far, so the loop is
            // quadratic in the candidate count.
            if (distinctCandidates.contains(candidate))
                continue;
            distinctCandidates.add(candidate);
        }
        return distinctCandidates;
    }
}
