/*
 * Builds a throwaway SQLite catalogue for tests. create makes KTV_VOD/db/vod_foreign_shu.db under
 * a root folder, defines songs and singers tables whose columns are all TEXT, fills four rows in
 * each through the song and singer helpers, and returns the root path for UDISKPATH. The tables
 * are created without IF NOT EXISTS, so create needs a root that does not already hold the
 * catalogue.
 */
package com.calvilix.ktv;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/** A small song catalogue (KTV_VOD/db/vod_foreign_shu.db) under a disk root, as the app reads it. */
public final class Catalog {
    /**
     * Used by both the CREATE TABLE and the INSERT, so this column order fixes the order of values
     * in song. The create rewrites each comma, turning "SONGBM, SONGNAME" into "SONGBM TEXT,
     * SONGNAME TEXT", then appends the last TEXT.
     */
    static final String SONG_COLUMNS = "SONGBM, SONGNAME, ZS, SINGER, SONGTYPE, LANG, ServerName, PATH, FILENAME,"
            + " SPELL, VOLUME, MAXVOL, MINVOL, MUSICTRACK, CHOURS, EXIST, NEWSONG, STROKE, BRIGHTNESS, SATURATION,"
            + " CONTRAST, ORDERTIMES, MEDIAINFO, CLOUD, CLOUDDOWN, CLOUDPLAY, MOVIE, HD, MEDIAARRAY, PINYIN";

    private Catalog() {
    }

    /** Writes the catalogue under root and returns root as UDISKPATH (ending with '/'). */
    public static String create(File root) {
        File dir = new File(root, "KTV_VOD/db");
        dir.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "vod_foreign_shu.db"), null);
        db.execSQL("CREATE TABLE songs (" + SONG_COLUMNS.replace(",", " TEXT,") + " TEXT)");
        db.execSQL("CREATE TABLE singers (ID TEXT, Name TEXT, Type TEXT, Picture TEXT, Nationality TEXT,"
                + " SongsCount TEXT, Visible TEXT, PINYIN TEXT, Strokes TEXT, zs TEXT, ordertimes TEXT, singer_sex TEXT)");
        song(db, "1000001", "爱情买卖", "4", "慕容晓晓", "1", "1", "AQMM", "1", "50", "0");
        song(db, "1000002", "月亮代表我的心", "7", "邓丽君", "1", "1", "YLDBWDX", "0", "80", "0");
        song(db, "1000003", "Hello", "5", "Adele", "1", "4", "HELLO", "1", "30", "1");
        song(db, "1000004", "甜蜜蜜", "3", "邓丽君", "17", "1", "TMM", "0", "20", "0");
        singer(db, "1", "邓丽君", "港台女歌星", "3", "2", "DLJ", "3", "100", "2");
        singer(db, "2", "慕容晓晓", "大陆女歌星", "1", "1", "MRXX", "4", "50", "2");
        singer(db, "3", "Adele", "外国歌星", "4", "1", "ADELE", "5", "40", "2");
        singer(db, "4", "无名", "大陆男歌星", "1", "0", "WM", "2", "0", "1");
        db.close();
        return root.getAbsolutePath() + "/";
    }

    private static void song(SQLiteDatabase db, String code, String name, String zs, String singer, String type,
                             String lang, String spell, String newSong, String orderTimes, String cloud) {
        // Ten of the thirty columns come from arguments: FILENAME is the code plus .mp4
        // (1000001.mp4), and the spelling fills both SPELL and PINYIN.
        db.execSQL("INSERT INTO songs (" + SONG_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, '', '', ?, ?, '50', '100', '0',"
                        + " '1', '0', '1', ?, '', '', '', '', ?, '', ?, '0', '0', '', '0', '', ?)",
                new Object[]{code, name, zs, singer, type, lang, code + ".mp4", spell, newSong, orderTimes, cloud, spell});
    }

    private static void singer(SQLiteDatabase db, String id, String name, String type, String nationality,
                               String songsCount, String pinyin, String zs, String orderTimes, String sex) {
        // No column list is given, so the values follow the CREATE TABLE order; Picture is the id
        // plus .jpg, and Visible is always 1.
        db.execSQL("INSERT INTO singers VALUES (?, ?, ?, ?, ?, ?, '1', ?, '', ?, ?, ?)",
                new Object[]{id, name, type, id + ".jpg", nationality, songsCount, pinyin, zs, orderTimes, sex});
    }
}
