/*
 * Wraps the native search_jni library. The native Search calls build a result set, and GetText and
 * GetText1 fetch records from it by index as '|'-separated strings. The paging methods parse those
 * strings into Song and Singer objects. When KtvHelper.languageCode is 1, each raw record first
 * passes through ScriptConverter.reverseString. The static initializer loads the library when the
 * class is first used, and no native method works unless that load succeeds.
 */
package com.calvilix.imi.ktv.attrs;

import android.text.TextUtils;

import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.model.Singer;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.Logger;
import app.convert.ScriptConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DbSqlManager {

    private static final String TAG = DbSqlManager.class.getSimpleName();
    public static native String GetText(int id);

    public static native String GetText1(int id);

    public static native int Search(String ZuheHan, int type, String Spell, int Page, String Lianxiang);

    public static native int Search1(String ZmOrder, int DBXType, String inputcn, int mode);


    public static native int GetDatabaseloadedFlag();

    public static native void UpdateRecorder(String numberOfNumberedSonge);

    /**
     * C++动态链接库
     */
    static {
        // sql
        System.loadLibrary("search_jni");
    }

    /**
     * @param date 分割歌手信息
     * @return 歌手信息, 数据无效时为 null
     */
    private static Singer parseSongInfo(String date) {
        // Reads id from field 1, name from 2, type from 3, picture from 5, song count from 7 and
        // pinyin from 8. A record needs at least nine fields; otherwise it is discarded as null.
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        Singer singer = new Singer();
        try {
            if(KtvHelper.languageCode == 1){
                date = ScriptConverter.getInstance().reverseString(date);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] dataStr = splitFields(date);
        if (null != dataStr && dataStr.length > 8) {
            singer.setId(dataStr[1]);
            singer.setName(dataStr[2]);
            singer.setType(dataStr[3]);
            singer.setPinyin(dataStr[8]);
            singer.setSongsCount(dataStr[7]);
            singer.setPicture(dataStr[5]);
            return singer;
        } else {
            return null;
        }
    }
    /**
     * @param date 对歌曲详细信息的分割
     * @return 歌曲信息
     */
    private static Song parseSongDetail(String date) {
        // A full record needs 28 fields (indices 1 to 27). A shorter one throws partway through;
        // the exception is only logged, and a partly filled Song is returned instead of null.
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        Song song = new Song();
        String[] dataStr;
        try {
            dataStr = splitFields(date);
            if (null != dataStr) {
                song.setSongCode(dataStr[1]);
                song.setSongName(dataStr[2]);
                song.setZs(dataStr[3]);
                song.setSinger(dataStr[4]);
                song.setSongType(dataStr[5]);
                song.setLanguage(dataStr[6]);
                song.setServerName(dataStr[7]);
                song.setPath(dataStr[8]);
                song.setFileName(dataStr[9]);
                song.setSpell(dataStr[10]);
                song.setVolume(dataStr[11]);
                song.setMaxVolume(dataStr[12]);
                song.setMinVolume(dataStr[13]);
                song.setMusicTrack(dataStr[14]);
                song.setChorus(dataStr[15]);
                song.setExist(dataStr[16]);
                song.setNewSong(dataStr[17]);
                song.setStroke(dataStr[18]);
                song.setBrightness(dataStr[19]);
                song.setSaturation(dataStr[20]);
                song.setContrast(dataStr[21]);
                song.setOrderTimes(dataStr[22]);
                song.setMediaInfo(dataStr[23]);
                song.setCloud(dataStr[24]);
                song.setCloudDown(dataStr[25]);
                song.setCloudPlay(dataStr[26]);
                song.setHd(dataStr[27]);
            }
        }catch (ArrayIndexOutOfBoundsException e){
            Logger.info(TAG, "ArrayIndexOutOfBoundsException is error");
        }

        return song;
    }

    /**
     * Reads records from offset up to min(offset + pageSize, count) - 1. For example, pageSize 20,
     * offset 40 and count 50 read indices 40 to 49. An offset at or past count yields an empty
     * list, and empty records are skipped.
     */
    public static List<Singer> getSongInfoList(int pageSize, int offset, int count) {
        List<Singer> list = new ArrayList<Singer>();

        int over = pageSize + offset;
        if (over >= (count))
            over = count;
        for (int i = offset; i < over; i++) {
            Singer singer = parseSongInfo(GetText1(i));
            if (singer != null) {
                list.add(singer);
            }
        }
        return list;
    }

    /**
     * Uses the same page window as getSongInfoList but reads song records through GetText.
     */
    public static List<Song> getSongDetailList(int pageSize, int offset, int count) {
        List<Song> list = new ArrayList<Song>();

        int over = pageSize + offset;
        if (over >= (count))
            over = count;
        GetDatabaseloadedFlag();

        long gt1 = System.currentTimeMillis();
        for (int i = offset; i < over; i++) {

            long gt = System.currentTimeMillis();
            String data = null;
            try{
                if(KtvHelper.languageCode == 1) {
                    data = GetText(i);
                    data = ScriptConverter.getInstance().reverseString(data);
                }else{
                    data = GetText(i);
                }
            }catch (IOException e){
                data = GetText(i);
                e.printStackTrace();
            }
            // Three per-record timings are logged around the parse step, plus a total for the
            // page.
            Logger.info(TAG, "a GetText Time ="  + (System.currentTimeMillis() - gt));
            Song song = parseSongDetail(data);
            Logger.info(TAG, "b GetText Time ="  + (System.currentTimeMillis() - gt));
            if (song != null) {
                list.add(song);
            }
            Logger.info(TAG, "c GetText Time ="  + (System.currentTimeMillis() - gt));
        }
        Logger.info(TAG, "ALL GetText Time ="  + (System.currentTimeMillis() - gt1));

        return list;
    }

    /**
     * The bar is escaped because split takes a regex. Trailing empty fields are dropped, so a
     * record ending in empty values comes out shorter.
     */
    private static String[] splitFields(String str) {
        String[] date = str.split("\\|");
        return date;
    }
}
