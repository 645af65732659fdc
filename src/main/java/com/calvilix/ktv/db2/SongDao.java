/*
 * Reads and writes the app's song data through xUtils DbManager instances fetched from the
 * SingsKtvApplication singleton. getDbManager serves the song and singer catalog.
 * getSelectedDbManager holds the SelectedSong play queue, CollectSong and CollectUser rows,
 * PublicSong and RecordFileInfo rows, HotSong and NewSong cloud flags, and its own Song table.
 * Paged list queries pair with count queries that apply the same filters, so callers can size
 * pages. Queue order lives in the PLAYID column, which markSongPlayed, resetFirstPlayId,
 * reorderPlayList and updatePlayId rewrite and which getPlayListByState and getPlayTime read.
 * Database exceptions are caught and printed rather than rethrown, so callers only see fallback
 * values such as null, false, 0 or an empty or partial list.
 */
package com.calvilix.ktv.db2;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.CollectSong;
import com.calvilix.ktv.model.CollectUser;
import com.calvilix.ktv.model.HotSong;
import com.calvilix.ktv.model.NewSong;
import com.calvilix.ktv.model.PublicSong;
import com.calvilix.ktv.model.RecordFileInfo;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Singer;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.Logger;
import com.fentaria.bases.utils.Common;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SongDao {
    /**
     * Tag passed to both android.util.Log and the app Logger for every message written by this
     * class.
     */
    private static final String TAG = "a";

    /**
     * Returns each distinct SONGTYPE value from the songs table of the main manager, in whatever
     * order SQLite yields them. It returns null only when that manager is missing.
     */
    public static List<String> getAllSongTypes() {
        List<String> songTypeList = new ArrayList<String>();
        DbManager db = SingsKtvApplication.getmInstance().getDbManager();
        if (db == null) {
            return null;
        }
        try {
            Cursor resultSet = db.execQuery("SELECT DISTINCT(SONGTYPE) FROM songs");
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list comes back.
            resultSet.moveToFirst();
            while (!resultSet.isAfterLast()) {
                songTypeList.add(resultSet.getString(0));
                resultSet.moveToNext();
            }
            resultSet.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "An error occurred about db in queryChsong");
        }
        return songTypeList;
    }

    /**
     * Lists Song rows from the selected manager, not the main catalog. A cloudState of 1 returns
     * every row; any other value returns only rows whose CLOUDDOWN equals it, so 0 gives just the
     * rows with CLOUDDOWN 0. Null means the manager is missing or the query threw.
     */
    public static List<Song> getSongsByCloudState(int cloudState) {
        final DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return null;
        }
        try {

            return (cloudState == 1 ? db.selector(Song.class) :
                    db.selector(Song.class).where("CLOUDDOWN", "=", cloudState)).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the CollectSong rows whose Number equals collectNumber from the selected manager.
     * Null signals a missing manager or a failed query, which addCollectSongs guards against
     * before looping.
     */
    public static List<CollectSong> getCollectSongsByNumber(String collectNumber) {
        final DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return null;
        }
        try {
            return db.selector(CollectSong.class).where("Number", "=", collectNumber).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the first CollectUser with the given Number. A null or empty number returns null
     * before any database access.
     */
    public static CollectUser getCollectByNumber(String collectNumber) {
        if (TextUtils.isEmpty(collectNumber)) {
            return null;
        }
        final DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return null;
        }
        try {
            WhereBuilder clause = WhereBuilder.b("Number", "=", collectNumber);
            return db.selector(CollectUser.class).where(clause).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts PublicSong rows with the given SONGBM. The result is -1 for a missing selected
     * manager. It is 0 both when nothing matches and when the count throws.
     */
    public static long countRecordsBySongBm(final String songBm) {
        final DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return -1;
        }
        long count = 0;

        WhereBuilder clause = WhereBuilder.b("SONGBM", "=", songBm);
        try {
            count = db.selector(PublicSong.class).where(clause).count();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Returns all RecordFileInfo rows, newest RECORDTIMESTAMP first, because a true second
     * argument to orderBy requests descending order in xUtils. Returns null on a missing manager
     * or failure.
     */
    public static List<RecordFileInfo> getRecordsOrderedByTimestamp() {
        final DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return null;
        }
        try {
            return db.selector(RecordFileInfo.class).orderBy("RECORDTIMESTAMP", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Lists SelectedSong rows whose PLAYSTATE equals playState, ascending by PLAYID because
     * orderBy gets false for its descending flag. With PLAYIDs 3, 1 and 2, the list comes back as
     * 1, 2, 3.
     */
    public static List<SelectedSong> getPlayListByState(int playState) {
        final DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return null;
        }
        try {
            return db.selector(SelectedSong.class).where("PLAYSTATE", "=", playState).orderBy("PLAYID", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up one Singer in the main manager. The key is matched against the Name column when
     * byName is true and against the ID column otherwise. Returns the first match or null.
     */
    public static Singer getSingerByNameOrId(String key, boolean byName) {
        try {
            DbManager db = SingsKtvApplication.getmInstance().getDbManager();
            if (db == null) {
                return null;
            }
            WhereBuilder whereClause = WhereBuilder.b(byName?"Name":"ID", "=", key);
            return db.selector(Singer.class).where(whereClause).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds raw SQL for a paged singer search on the main manager. The key is a prefix of PINYIN
     * when isPinyin is true and of Name otherwise, and rows need SongsCount above 0. Optional
     * nationality, zs and type filters narrow the result. Rows are ordered by ordertimes as a
     * number, highest first, and each is read into a new Singer. Text inputs pass through
     * escapeSqlString before being spliced in, while count, startIndex and zs go in as ints.
     */
    public static List<Singer> querySingersBySearch(final int count, final int startIndex, final String key,
                                                    final String type, final boolean isPinyin, final String nationality, int zs) {
        List<Singer> chsingerList = new ArrayList<Singer>();
        try {
            DbManager db = SingsKtvApplication.getmInstance().getDbManager();
            Logger.debug(TAG, "ispy =" + isPinyin + " songtype =" + nationality);
            if (null == db) {

                return null;
            }
            // zsQuery collects the trailing AND clauses. A zs of 0 or below adds no zs filter; zs
            // 3 appends ' AND zs =3'.
            String zsQuery = "";
            if (zs > 0) {
                zsQuery = " AND zs =" + zs;
            }
            // The type argument filters the singer_sex column, and only an empty string skips that
            // filter.
            if (!"".equals(type)) {

                zsQuery = zsQuery + "  AND singer_sex ='" + escapeSqlString(type) + "'";

            }

            String querySql = "";
            if (isPinyin) {

                // 拼音查询
                if ("".equals(nationality)) {

                    // Example: key 'zh', no nationality, zs 3, empty type, startIndex 20 and count
                    // 10 produce ... WHERE PINYIN LIKE 'zh%' AND zs =3 AND SongsCount>0 ORDER BY
                    // ... LIMIT 20,10. In SQLite that skips 20 rows and returns the next 10.
                    // Casting ordertimes to int sorts numerically, so 10 ranks above 9 instead of
                    // below it as text would.
                    querySql = "SELECT * FROM singers WHERE PINYIN LIKE '"
                            + escapeSqlString(key) + "%'"
                            + zsQuery
                            + " AND  SongsCount>0 ORDER BY CAST(substr(ordertimes,1) as int) desc LIMIT "
                            + startIndex + "," + count;
                } else {
                    // With a nationality, the same prefix search also requires an exact
                    // Nationality match, and the clauses in zsQuery follow the LIKE term.
                    querySql = "SELECT * FROM singers WHERE Nationality = '"
                            + escapeSqlString(nationality) + "' AND SongsCount>0 AND PINYIN LIKE '"
                            + escapeSqlString(key) + "%'" + zsQuery + " ORDER BY CAST(substr(ordertimes,1) as int) desc LIMIT "
                            + startIndex + "," + count;
                }


            } else {


                // 普通查询
                if ("".equals(nationality)) {
                    // The name-based search mirrors the pinyin branch, matching key as a prefix of
                    // Name instead of PINYIN.
                    querySql = "SELECT * FROM singers WHERE Name LIKE '"
                            + escapeSqlString(key) + "%'"
                            + zsQuery
                            + " AND  SongsCount>0 ORDER BY CAST(substr(ordertimes,1) as int) desc LIMIT "
                            + startIndex + "," + count;
                } else {
                    querySql = "SELECT * FROM singers WHERE Nationality = '"
                            + escapeSqlString(nationality) + "'AND  SongsCount>0 AND Name LIKE '" + escapeSqlString(key)
                            + "%'" + zsQuery + " ORDER BY CAST(substr(ordertimes,1) as int) desc LIMIT "
                            + startIndex + "," + count;

                }


            }
            Logger.debug(TAG, "sql =" + querySql);
            // SELECT * returns every column, so each field below is found by name with
            // getColumnIndex rather than by position.
            Cursor resultSet = db.execQuery(querySql);

            // A null cursor leaves the list empty. Reading starts with moveToNext from before the
            // first row, so an empty result also yields an empty list.
            if (resultSet != null) {
                while (resultSet.moveToNext()) {
                    Singer chsinger = new Singer();
                    chsinger.setId(resultSet.getString(resultSet
                            .getColumnIndex("ID")));
                    chsinger.setName(resultSet.getString(resultSet
                            .getColumnIndex("Name")));
                    chsinger.setPicture(resultSet.getString(resultSet
                            .getColumnIndex("Picture")));
                    chsinger.setNationality(resultSet.getString(resultSet
                            .getColumnIndex("Nationality")));
                    chsinger.setSongsCount(resultSet.getString(resultSet
                            .getColumnIndex("SongsCount")));
                    chsinger.setVisible(resultSet.getString(resultSet
                            .getColumnIndex("Visible")));
                    chsinger.setPinyin(resultSet.getString(resultSet
                            .getColumnIndex("PINYIN")));
                    chsinger.setStrokes(resultSet.getString(resultSet
                            .getColumnIndex("Strokes")));
                    chsinger.setZs(resultSet.getString(resultSet
                            .getColumnIndex("zs")));
                    chsinger.setOrderTimes(resultSet.getString(resultSet
                            .getColumnIndex("ordertimes")));
                    Logger.debug(TAG, "chsinger =" + chsinger);
                    chsingerList.add(chsinger);
                }
                resultSet.close();
            }

        } catch (Exception e) {

            // Any failure, including one partway through reading, returns the singers read so far
            // rather than null.
            e.printStackTrace();
            Logger.debug(TAG, "querySingerBysearch is error");
        }
        return chsingerList;
    }

    /**
     * Finds the first catalog Song whose SONGBM equals songNumBer in the main manager. Returns
     * null when the manager is missing, nothing matches or the query throws.
     */
    public static Song getSongBySongBm(String songNumBer) {
        DbManager db = SingsKtvApplication.getmInstance().getDbManager();
        Logger.debug(TAG, "db =" + db);
        if (null == db) {
            return null;
        }
        WhereBuilder whereClause = WhereBuilder.b("SONGBM", "=", songNumBer);
        Song song = null;
        try {
            song = db.selector(Song.class).where(whereClause).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return song;
    }

    /**
     * Counts main-catalog songs by prefix: SONGTYPE LIKE key% when ispy is false, PINYIN LIKE key%
     * when it is true. The manager is not null-checked, so a null manager throws inside the try
     * and the method returns 0.
     */
    public static long countSongsBySearch(final String key, boolean ispy) {
        long count = 0;
        try {
            DbManager db = SingsKtvApplication.getmInstance().getDbManager();
            if (!ispy) {
                count = db.selector(Song.class).where("SONGTYPE", "LIKE", key + "%").count();
            } else {
                count = db.selector(Song.class).where("PINYIN", "LIKE", key + "%").count();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "querySingerBysearch is error");
        }
        return count;
    }

    /**
     * Returns one page of main-catalog songs whose SONGNAME, or PINYIN when ispy is true, starts
     * with key. On failure it returns the empty list created up front.
     */
    public static List<Song> searchSongsByName(final int count,
                                             final int startIndex, final String key, boolean ispy) {
        List<Song> chsongList = new ArrayList<Song>();

        try {
            DbManager db = SingsKtvApplication.getmInstance().getDbManager();

            if (!ispy) {
                // limit and offset page the result: count 20 with startIndex 40 returns matches 41
                // through 60. There is no orderBy, so the order is whatever SQLite yields.
                chsongList = db.selector(Song.class).where("SONGNAME", "LIKE", key + "%")
                        .limit(count).offset(startIndex).findAll();
            } else {
                chsongList = db.selector(Song.class).where("PINYIN", "LIKE", key + "%")
                        .limit(count).offset(startIndex).findAll();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "querySingerBysearch is error");
        }

        return chsongList;
    }

    /**
     * Pages songs by SONGTYPE from the main manager. An empty songtype returns all songs, an empty
     * lang matches songtype alone, and otherwise a row matches either value.
     * countSongsByTypeAndLang applies the same three cases to get totals.
     */
    public static List<Song> searchSongsByType(final int count,
                                             final int startIndex, final String songtype, final String lang) {
        List<Song> chsongList = new ArrayList<Song>();
        try {
            DbManager db = SingsKtvApplication.getmInstance().getDbManager();

            if ("".equals(songtype)) {
                chsongList = db.selector(Song.class).limit(count).offset(startIndex).findAll();

            } else {
                if ("".equals(lang)) {
                    chsongList = db.selector(Song.class).where("SONGTYPE", "=", songtype)
                            .limit(count).offset(startIndex).findAll();
                } else {
                    // The or call widens the match: songtype 'A' with lang 'B' returns rows whose
                    // SONGTYPE is A or B, not rows that need both.
                    chsongList = db.selector(Song.class).where("SONGTYPE", "=", songtype)
                            .or("SONGTYPE", "=", lang).limit(count).offset(startIndex)
                            .findAll();
                }

            }
        } catch (Exception e) {

            Log.d(TAG, "querychsinger is error");
            e.printStackTrace();
        }
        return chsongList;
    }

    public static long getDefaultCount() {
        return 0;
    }

    public static List<Song> getNullSongList(int count, int startIndex) {
        return null;
    }

    /**
     * Same lookup as getSongBySongBm and getSongFromDb: the first main-catalog Song with the given
     * SONGBM, or null.
     */
    public static Song getFirstSongBySongBm(String songBM) {
        final DbManager db = SingsKtvApplication.getmInstance().getDbManager();
        if (db == null) {
            return null;
        }
        try {
            return db.selector(Song.class).where("SONGBM", "=", songBM).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores song in the selected manager's Song table with replace semantics. Any rows already
     * holding its song code as SONGBM are deleted first, so after a successful call exactly one
     * row carries that code.
     */
    public static boolean saveSong(Song song) {
        final DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return false;
        }
        try {
            long count = db.selector(Song.class)
                    .where("SONGBM", "=", song.getSongCode()).count();
            if (count > 0) {
                db.delete(Song.class, WhereBuilder.b("SONGBM", "=", song.getSongCode()));
            }
            // saveBindingId inserts the entity and writes the generated id back into it. Its
            // boolean becomes the result, and a thrown DbException gives false.
            boolean success = db.saveBindingId(song);
            Logger.debug(TAG, "save success is" + success);
            return success;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Inserts one RecordFileInfo into the selected manager with no duplicate check, so saving the
     * same recording twice adds two rows.
     */
    public static boolean saveRecordInfo(RecordFileInfo recordFileInfo) {
        final DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return false;
        }
        try {
            boolean success = db.saveBindingId(recordFileInfo);
            Logger.debug(TAG, "save success is" + success);
            return success;

        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Appends a SelectedSong to the play queue without looking for an existing row with the same
     * code. Returns the saveBindingId result, or false on a missing manager or exception.
     */
    public static boolean savePlayItem(SelectedSong selectedSong) {
        final DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return false;
        }
        try {
            return db.saveBindingId(selectedSong);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Logs every queued SelectedSong through toString at debug level and changes nothing.
     */
    public static void printPlayList() {
        final DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return;
        }
        try {
            List<SelectedSong> list = db.selector(SelectedSong.class).findAll();
            for (int i = 0; i < list.size(); i++) {
                Logger.debug(TAG, "checksongs =" + list.get(i).toString());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every queue row with this SONGBM as played: PLAYSTATE becomes 0 and PLAYID becomes the
     * value Common.getTimestamp derives from the current time, so those rows move in any PLAYID
     * ordering. The timestamp is computed before the manager check, and a missing manager means
     * nothing is written.
     */
    public static void markSongPlayed(String songcode) {
        final DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        long time = Common.getTimestamp(System.currentTimeMillis());
        WhereBuilder whereClause = WhereBuilder.b("SONGBM", "=", songcode);
        if (db != null) {
            try {
                db.update(SelectedSong.class,
                        whereClause, new KeyValue("PLAYSTATE", 0),
                        new KeyValue("PLAYID", time));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the catalog fields of song one by one into a new PublicSong and inserts it through
     * the selected manager. Fields not set here keep PublicSong's defaults.
     */
    public static boolean copySongToRecord(Song song) {
        final DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return false;
        }
        try {
            PublicSong publicSong = new PublicSong();
            publicSong.setSongBm(song.getSongCode());
            publicSong.setSongName(song.getSongName());
            publicSong.setSongType(song.getSongType());
            publicSong.setCloud(song.getCloud());
            publicSong.setFileName(song.getFileName());
            publicSong.setLang(song.getLanguage());
            publicSong.setMusicTrack(song.getMusicTrack());
            publicSong.setOrderTimes(song.getOrderTimes());
            publicSong.setSinger(song.getSinger());
            publicSong.setSpell(song.getSpell());
            publicSong.setZs(song.getZs());
            db.saveBindingId(publicSong);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Renumbers every queue row whose PLAYID is not 0. Rows are read in ascending PLAYID order;
     * the highest one gets 1 and the rest get 2, 3 and so on in their existing order. Rows at
     * PLAYID 0 are left untouched.
     */
    public static void reorderPlayList() {
        final DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return;
        }
        try {
            List<SelectedSong> chsongs = db.selector(SelectedSong.class)
                    .where("PLAYID", "!=", "0").orderBy("PLAYID", false).findAll();
            int count = chsongs.size();
            for (int i = 0; i < count; i++) {
                SelectedSong csong = chsongs.get(i);
                Logger.debug(TAG, "csong =" + csong.toString());
                // Example: PLAYIDs 5, 7 and 40 become 2, 3 and 1, so the previously last row now
                // sorts first. Each update matches on SONGBM, so queue rows that share a code all
                // end with the number written last for that code.
                if (i == count - 1) {
                    updatePlayId(csong.getSongCode(), 1);
                } else {
                    updatePlayId(csong.getSongCode(), i + 2);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes value into the CLOUD column for the given SONGBM. Type 1 updates HotSong and type 2
     * updates NewSong in the selected manager; any other type updates the main catalog's Song
     * table. If the manager for the chosen branch is missing, the method returns without writing.
     */
    public static void updateCloudState(String songcode, int type, int value) {
        DbManager selectdb = null;
        WhereBuilder whereClause = WhereBuilder.b("SONGBM", "=", songcode);
        DbManager globaldb = null;
        try {
            if (type == 1 || type == 2) {
                selectdb = SingsKtvApplication.getmInstance().getSelectedDbManager();
                if (selectdb == null) {
                    return;
                }
                if (type == 1) {
                    selectdb.update(
                            HotSong.class,
                            whereClause, new KeyValue("CLOUD", value));
                } else if (type == 2) {
                    selectdb.update(
                            NewSong.class,
                            whereClause, new KeyValue("CLOUD", value));
                }
            } else {
                globaldb = SingsKtvApplication.getmInstance().getDbManager();
                if (globaldb == null) {
                    return;
                }
                globaldb.update(Song.class, whereClause,
                        new KeyValue("CLOUD", value));
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the queue row at PLAYID 0, if there is one, to just past the current highest PLAYID,
     * ready for reorderPlayList to renumber the queue.
     */
    public static void resetFirstPlayId() {
        final DbManager selectdb = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (selectdb == null) {
            return;
        }
        try {
            SelectedSong firstSong = selectdb.selector(SelectedSong.class)
                    .where("PLAYID", "=", "0").findFirst();
            if (firstSong == null) {
                return;
            }
            SelectedSong mplaySelectedSong = selectdb.selector(SelectedSong.class)
                    .orderBy("PLAYID", true).findFirst();
            // The old first song goes last, so reorderPlayList numbers it 1, right after the new first.
            long firstTime = mplaySelectedSong.getPlayId() + 1;
            // Example: PLAYIDs 0, 1, 2 and 3 give a highest of 3, so the 0 row becomes 4.
            // reorderPlayList then turns 1, 2, 3, 4 into 2, 3, 4, 1. The update matches on SONGBM,
            // so other queue rows with that code change too.
            selectdb.update(
                    SelectedSong.class,
                    WhereBuilder.b("SONGBM", "=", firstSong.getSongCode()),
                    new KeyValue("PLAYID", firstTime));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores type as the CLOUDDOWN value of matching Song rows in the selected manager. This is
     * the column getSongsByCloudState filters on.
     */
    public static void updateCloudDown(String songNumber, String type) {
        final DbManager selectdb = SingsKtvApplication.getmInstance().getSelectedDbManager();
        WhereBuilder whereClause = WhereBuilder.b("SONGBM", "=", songNumber);
        if (selectdb != null) {

            try {
                selectdb.update(Song.class, whereClause,
                        new KeyValue("CLOUDDOWN", type));

            } catch (DbException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Deletes only the CollectSong row that pairs this SONGBM with this collection Number, so the
     * song stays in other collections.
     */
    public static void removeCollectSong(String songcode, String number) {
        DbManager collectDb = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (collectDb == null) {
            return;
        }
        WhereBuilder whereClause = WhereBuilder
                .b("SONGBM", "=", songcode).and("Number", "=", number);
        try {
            collectDb.delete(CollectSong.class, whereClause);

        } catch (DbException e) {

            e.printStackTrace();
        }

    }

    /**
     * Sets NEWSONG on matching main-catalog songs. Returns true only when at least one row
     * changed, so an unknown code gives false.
     */
    public static boolean updateNewSong(String songNumber, int value) {
        DbManager db = SingsKtvApplication.getmInstance().getDbManager();
        if (db == null) {
            return false;
        }
        try {
            long count = db.update(Song.class,
                    WhereBuilder.b("SONGBM", "=", songNumber),
                    new KeyValue("NEWSONG", value));
            if (count > 0) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reports whether the collection identified by collectNumber already holds the song. False
     * also covers a missing manager or a failed count.
     */
    public static boolean hasCollectSong(String songBm, String collectNumber) {
        final DbManager selectedDb = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (selectedDb == null) {
            return false;
        }
        try {
            long count = selectedDb
                    .selector(CollectSong.class).where("SONGBM", "=", songBm)
                    .and("Number", "=", collectNumber)
                    .count();
            if (count > 0) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Overwrites ORDERTIMES with value for matching catalog songs; it sets the number rather than
     * adding to it.
     */
    public static void updateOrderTimes(String songNumber, int value) {
        DbManager db = SingsKtvApplication.getmInstance().getDbManager();
        if (db == null) {
            return;
        }
        try {
            db.update(Song.class,
                    WhereBuilder.b("SONGBM", "=", songNumber),
                    new KeyValue("ORDERTIMES", value));

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the given manager, skipping null and printing any IOException from close.
     */
    public static void closeDbManager(DbManager dbManager) {
        try {
            if (dbManager != null) {
                dbManager.close();
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Sets PLAYID for every queue row with this SONGBM. Returns true once the update runs without
     * an exception, even if no row matched. Returns false when the manager is missing or the
     * update throws.
     */
    public static boolean updatePlayId(String songCode, long playId) {
        DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        try {
            WhereBuilder whereClause = WhereBuilder.b("SONGBM", "=", songCode);
            if (db != null) {
                db.update(SelectedSong.class, whereClause, new KeyValue("PLAYID", playId));
                return true;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Counts queue rows with this PATH whose PLAYSTATE is 0, the state markSongPlayed writes. It
     * also returns 0 on a missing manager or failure.
     */
    public static long countPlayStateZeroByPath(String path) {
        DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        long count = 0;
        if (db != null) {
            try {
                count = db.selector(SelectedSong.class).where("PATH", "=", path).and("PLAYSTATE", "=", "0").count();
                Logger.info(TAG, SelectedSong.class.toString());
            } catch (DbException e) {

                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Passes each song code saved under collectNumber to the application's addCollectSong. A null
     * or empty result does nothing.
     */
    public static void addCollectSongs(String collectNumber) {
        List<CollectSong> collectSongs = getCollectSongsByNumber(collectNumber);
        if (collectSongs != null && collectSongs.size() > 0) {
            for (CollectSong collectSong : collectSongs) {
                Logger.debug(TAG, "collectsong =" + collectSong);
                SingsKtvApplication.getmInstance().addCollectSong(collectSong.getSongCode());
            }
        }
    }

    /**
     * Adds song to the collection named by the application's collectNumber field, unless a row
     * with the same SONGBM and Number already exists. A null song returns at once.
     */
    public static void addCollectSongIfAbsent(Song song) {
        if (song == null) {
            return;
        }
        String collectNumber = SingsKtvApplication.getmInstance().collectNumber;
        // The CollectSong is built before the manager check, so a missing manager discards it
        // unsaved.
        CollectSong collectSong = buildCollectSong(song, collectNumber);
        DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();

        if (db == null) {
            return;
        }
        try {
            long count = db.selector(CollectSong.class).where("SONGBM", "=", song.getSongCode()).and("Number", "=", collectNumber).count();
            if (count > 0) {
                return;
            }
            Logger.debug(TAG, "db =" + db + "  collectsong =" + collectSong+ "  count =" + count);
            db.saveBindingId(collectSong);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the identifying and display fields of song into a new CollectSong tagged with
     * collectNumber. Fields such as order times, zs and music track are not carried over.
     */
    private static CollectSong buildCollectSong(Song song, String collectNumber) {
        CollectSong collectSong = new CollectSong();
        collectSong.setNumber(collectNumber);
        collectSong.setSongCode(song.getSongCode());
        collectSong.setSongName(song.getSongName());
        collectSong.setLanguage(song.getLanguage());
        collectSong.setFileName(song.getFileName());
        collectSong.setCloud(song.getCloud());
        collectSong.setSinger(song.getSinger());
        collectSong.setSongType(song.getSongType());
        collectSong.setSpell(song.getSpell());
        return collectSong;
    }

    /**
     * Inserts a CollectUser with the number and password as passed, without checking for an
     * existing number. Returns the saveBindingId result, or false on a missing manager or
     * exception.
     */
    public static boolean saveCollectFolder(String collectNumber, String pwd) {
        CollectUser collectUser = new CollectUser();
        collectUser.setNumber(collectNumber);
        collectUser.setPassword(pwd);
        DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return false;
        }
        try {
            return db.saveBindingId(collectUser);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the selected manager's Song rows with this SONGBM, the same table saveSong and
     * findSongBySongBm use.
     */
    public static void deleteSongBySongBm(String songNumber) {
        final DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return;
        }
        WhereBuilder whereClause = WhereBuilder.b("SONGBM", "=", songNumber);
        try {
            db.delete(Song.class, whereClause);
        } catch (DbException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "deleteSelected is success");

    }

    /**
     * Deletes PublicSong rows with this SONGBM. True means the delete ran without an exception,
     * not that a row existed.
     */
    public static boolean deleteRecordBySongBm(String songNumber) {
        DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();

        if (db == null) {
            return false;
        }

        WhereBuilder whereClause = WhereBuilder.b("SONGBM", "=", songNumber);
        try {
            db.delete(PublicSong.class, whereClause);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes every queue row with this SONGBM. The other rows keep their PLAYID, so gaps can
     * remain until reorderPlayList runs.
     */
    public static void deletePlayItemBySongBm(String songNumber) {
        final DbManager selectedDb = SingsKtvApplication.getmInstance().getSelectedDbManager();
        WhereBuilder whereClause = WhereBuilder.b("SONGBM", "=", songNumber);
        try {
            if (selectedDb != null) {
                selectedDb.delete(SelectedSong.class, whereClause);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "deleteSelected is success");

    }

    /**
     * Looks up a Song by SONGBM in the selected manager, unlike getSongBySongBm and getSongFromDb,
     * which search the main catalog.
     */
    public static Song findSongBySongBm(String songBm) {
        Song song = null;
        try {
            DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
            if (db == null) {
                return null;
            }

            song = db.selector(Song.class).where("SONGBM", "=", songBm).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return song;
    }

    public static int getFirstPlayId() {
        DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return 0;
        }
        try {
            SelectedSong firstSong = db.selector(SelectedSong.class)
                    .orderBy("PLAYID", true).findFirst();
            return 0;

        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the lowest PLAYID in the queue, because orderBy with false sorts ascending; with
     * PLAYIDs 4, 2 and 9 it returns 2. Returns 0 for an empty queue, a missing manager or a
     * failure.
     */
    public static long getPlayTime() {
        DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return 0;
        }
        try {
            SelectedSong endSong = db.selector(SelectedSong.class)
                    .orderBy("PLAYID", false).findFirst();
            if (endSong == null) {
                return 0;
            }
            return endSong.getPlayId();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Main-catalog lookup by SONGBM that returns the first match, or null.
     */
    public static Song getSongFromDb(String songBm) {
        DbManager db = SingsKtvApplication.getmInstance().getDbManager();
        if (db == null) {
            return null;
        }
        try {
            WhereBuilder whereClause = WhereBuilder.b("SONGBM", "=", songBm);
            return db.selector(Song.class).where(whereClause).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every PublicSong row, or null on a missing manager or failure.
     */
    public static List<PublicSong> getAllRecords() {
        DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db == null) {
            return null;
        }
        try {
            return db.selector(PublicSong.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts singers of one Nationality that have SongsCount above 0, the same condition
     * querySingersBySearch applies.
     */
    public static long countSingersByNationality(String lang) {
        DbManager sdb = SingsKtvApplication.getmInstance().getDbManager();
        if (sdb == null) {
            return 0;
        }
        long count = 0;
        try {
            WhereBuilder whereClause = WhereBuilder.b("Nationality", "=", lang);
            WhereBuilder songClause = WhereBuilder.b("SongsCount", ">", 0);
            count = sdb.selector(Singer.class).where(whereClause).and(songClause).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns the catalog name for a SONGBM. It falls back to an empty string when the manager is
     * missing, nothing matches or the query throws.
     */
    public static String getSongNameBySongBm(String songBm) {
        String songName = "";
        DbManager sdb = SingsKtvApplication.getmInstance().getDbManager();
        if (sdb == null) {
            return "";
        }
        try {
            Song song = sdb.selector(Song.class).where("SONGBM", "=", songBm).findFirst();
            if (song != null) {
                songName = song.getSongName();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return songName;
    }

    /**
     * Counts queue rows that carry this SONGBM. A result of 0 covers no match, a missing manager
     * and a failure alike.
     */
    public static long countPlayItemsBySongBm(String songBm) {
        DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
        if (db != null) {
            try {
                return db.selector(SelectedSong.class).where("SONGBM", "=", songBm).count();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Pages singers by their Type column, using the same numeric ordertimes ordering and row
     * mapping as querySingersBySearch but without the SongsCount filter.
     */
    public static List<Singer> querySingersByType(final int count,
                                                  final int startIndex, final String type) {
        List<Singer> chsingerList = new ArrayList<Singer>();
        final DbManager db = SingsKtvApplication.getmInstance().getDbManager();
        if (db == null) {
            return null;
        }
        try {
            String sql = "SELECT * FROM singers WHERE Type = '" + escapeSqlString(type) +
                    "' ORDER BY CAST(substr(ordertimes,1) as int) desc LIMIT " + startIndex + "," + count;
            // An empty type replaces the query with an unfiltered one, discarding the Type clause
            // built above.
            if ("".equals(type)) {
                sql = "SELECT * FROM singers ORDER BY CAST(substr(ordertimes,1) as int) desc LIMIT " + startIndex + "," + count;
            }
            Cursor resultSet = db.execQuery(sql);

            if (resultSet != null) {
                while (resultSet.moveToNext()) {
                    Singer chsinger = new Singer();
                    chsinger.setId(resultSet.getString(resultSet
                            .getColumnIndex("ID")));
                    chsinger.setName(resultSet.getString(resultSet
                            .getColumnIndex("Name")));
                    chsinger.setPicture(resultSet.getString(resultSet
                            .getColumnIndex("Picture")));
                    chsinger.setNationality(resultSet.getString(resultSet
                            .getColumnIndex("Nationality")));
                    chsinger.setSongsCount(resultSet.getString(resultSet
                            .getColumnIndex("SongsCount")));
                    chsinger.setVisible(resultSet.getString(resultSet
                            .getColumnIndex("Visible")));
                    chsinger.setPinyin(resultSet.getString(resultSet
                            .getColumnIndex("PINYIN")));
                    chsinger.setStrokes(resultSet.getString(resultSet
                            .getColumnIndex("Strokes")));
                    chsinger.setZs(resultSet.getString(resultSet
                            .getColumnIndex("zs")));
                    chsinger.setOrderTimes(resultSet.getString(resultSet
                            .getColumnIndex("ordertimes")));
                    chsingerList.add(chsinger);
                }
                resultSet.close();
            }
        } catch (Exception e) {

            Log.d(TAG, "querychsinger is error");
            e.printStackTrace();
        }
        return chsingerList;
    }

    /**
     * Gives the totals for searchSongsByType's filters. An empty songtype counts all songs; when
     * lang is set, SONGTYPE may equal either songtype or lang; otherwise songtype alone must
     * match. Returns 0 on any exception.
     */
    public static long countSongsByTypeAndLang(String songtype, String lang) {
        long count = 0;
        try {
            DbManager db = SingsKtvApplication.getmInstance().getDbManager();
            if ("".equals(songtype)) {
                count = db.selector(Song.class).count();

            } else {
                if (!"".equals(lang)) {
                    count = db.selector(Song.class).where("SONGTYPE", "=", songtype).or("SONGTYPE", "=", lang)
                            .count();
                } else {
                    count = db.selector(Song.class).where("SONGTYPE", "=", songtype)
                            .count();

                }

            }
        } catch (Exception e) {

            Log.d(TAG, "querychsinger is error");
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Pages catalog songs, optionally limited to the one LANG value passed as songtype. With
     * isCloudFirst every row is eligible and sorted by CLOUD ascending; without it only rows whose
     * CLOUD is '0' are returned. The elapsed query time is logged.
     */
    public static List<Song> querySongsByLang(final int count, final int startIndex,
                                              final String songtype, final boolean isCloudFirst) {
        long startTime = System.currentTimeMillis();
        List<Song> chsongList = new ArrayList<Song>();
        DbManager db = SingsKtvApplication.getmInstance().getDbManager();
        if (db == null) {
            return null;
        }
        try {
            boolean noTest = "".equals(songtype);
            if (noTest) {
                if (isCloudFirst) {
                    chsongList = db.selector(Song.class).orderBy("CLOUD", false)
                            .limit(count).offset(startIndex).findAll();
                } else {
                    chsongList = db.selector(Song.class).where("CLOUD", "=", "0")
                            .limit(count).offset(startIndex).findAll();
                }
            } else {
                if (isCloudFirst) {
                    chsongList = db.selector(Song.class).where("LANG", "=", songtype)
                            .orderBy("CLOUD", false).limit(count).offset(startIndex)
                            .findAll();
                } else {
                    chsongList = db.selector(Song.class).where("LANG", "=", songtype).and("CLOUD", "=", "0")
                            .limit(count).offset(startIndex).findAll();
                }

            }
            Logger.debug(TAG, "cursor noTest =" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "An error occurred about db in queryChsong");
        }
        return chsongList;
    }

    /**
     * Pages songs whose NEWSONG equals newsong, optionally also matching lang. Here isCloudFirst
     * only decides whether rows with any CLOUD value are included; unlike querySongsByLang, it
     * adds no ordering.
     */
    public static List<Song> querySongsByNewSong(final int count, final int startIndex,
                                                 final String newsong, final String lang, final boolean isCloudFirst) {
        List<Song> chsongList = new ArrayList<Song>();
        DbManager db = SingsKtvApplication.getmInstance().getDbManager();
        if (db == null) {
            return null;
        }
        try {
            boolean noTest = "".equals(lang);
            if (noTest) {
                if (isCloudFirst) {
                    chsongList = db.selector(Song.class)
                            .where("NEWSONG", "=", newsong).limit(count)
                            .offset(startIndex).findAll();
                } else {
                    chsongList = db.selector(Song.class)
                            .where("NEWSONG", "=", newsong)
                            .and("CLOUD", "=", "0")
                            .limit(count).offset(startIndex).findAll();
                }

            } else {

                if (isCloudFirst) {
                    chsongList = db.selector(Song.class)
                            .where("NEWSONG", "=", newsong)
                            .and("LANG", "=", lang).limit(count)
                            .offset(startIndex).findAll();
                } else {
                    chsongList = db.selector(Song.class)
                            .where("NEWSONG", "=", newsong)
                            .and("LANG", "=", lang)
                            .and("CLOUD", "=", "0")
                            .limit(count).offset(startIndex).findAll();
                }

            }
        } catch (DbException e) {
            e.printStackTrace();
            Log.d(TAG, "queryChsongByNewsong is error");
        }
        return chsongList;
    }

    /**
     * Pages one singer's songs, matching singerid against SINGER and optionally songtype against
     * LANG. Without isCloudFirst, only rows with CLOUD '0' are returned.
     */
    public static List<Song> querySongsBySinger(final int count,
                                                final int startIndex, final String songtype,
                                                final boolean isCloudFirst, final String singerid) {
        List<Song> chsongList = new ArrayList<Song>();
        DbManager db = SingsKtvApplication.getmInstance().getDbManager();
        if (db == null) {
            return null;
        }
        try {
            boolean noTest = "".equals(songtype);
            if (noTest) {
                if (isCloudFirst) {
                    chsongList = db.selector(Song.class).where("SINGER", "=", singerid)
                            .orderBy("CLOUD", false).limit(count).offset(startIndex).findAll();
                } else {
                    chsongList = db.selector(Song.class).where("SINGER", "=", singerid)
                            .and("CLOUD", "=", "0")
                            .limit(count).offset(startIndex).findAll();

                }

            } else {
                if (isCloudFirst) {

                    // This cloud-first branch has no orderBy, so only the branch without a
                    // language sorts by CLOUD.
                    chsongList = db.selector(Song.class).where("SINGER", "=", singerid)
                            .and("LANG", "=", songtype)
                            .limit(count).offset(startIndex).findAll();
                } else {
                    chsongList = db.selector(Song.class).where("SINGER", "=", singerid)
                            .and("LANG", "=", songtype)
                            .and("CLOUD", "=", "0")
                            .limit(count).offset(startIndex).findAll();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "An error occurred about db in queryChsong");
        }
        return chsongList;
    }

    /**
     * Pages songs whose SONGNAME, or SPELL when isPinyin is true, starts with songname.
     * countSongsByName uses the same columns for its total, whereas searchSongsByName matches
     * PINYIN rather than SPELL.
     */
    public static List<Song> querySongsByName(final int count, final int startIndex,
                                              final String songname, final boolean isPinyin) {
        List<Song> chsongList = new ArrayList<Song>();
        DbManager db = SingsKtvApplication.getmInstance().getDbManager();
        if (db == null) {
            return null;
        }
        try {
            if (!isPinyin) {
                chsongList = db.selector(Song.class)
                        .where("SONGNAME", "LIKE", songname + "%")
                        .limit(count).offset(startIndex).findAll();
            } else {
                chsongList = db.selector(Song.class).where("SPELL", "LIKE", songname + "%")
                        .limit(count).offset(startIndex).findAll();
            }

        } catch (DbException e) {
            e.printStackTrace();
            Log.d(TAG, "queryChsongBySongname is error");
        }
        return chsongList;
    }

    /**
     * Count that matches querySongsByName's filters, or 0 on a missing manager or failure.
     */
    public static long countSongsByName(final String songname, final boolean isPinyin) {
        long count = 0;
        DbManager db = SingsKtvApplication.getmInstance().getDbManager();
        if (db == null) {
            return 0;
        }
        try {
            if (!isPinyin) {
                count = db.selector(Song.class)
                        .where("SONGNAME", "LIKE", songname + "%")
                        .count();

            } else {
                count = db.selector(Song.class).where("SPELL", "LIKE", songname + "%")
                        .count();
            }

        } catch (DbException e) {
            e.printStackTrace();
            Log.d(TAG, "queryChsongBySongname is error");
        }
        return count;
    }

    /**
     * Pages songs of one SONGTYPE. An empty songtype returns all songs ordered by CLOUD ascending.
     */
    public static List<Song> querySongsByType(final int count, final int startIndex,
                                              final String songtype) {
        List<Song> chsongList = new ArrayList<Song>();
        DbManager db = SingsKtvApplication.getmInstance().getDbManager();
        if (db == null) {
            return null;
        }
        try {
            if ("".equals(songtype)) {
                chsongList = db.selector(Song.class).orderBy("CLOUD", false)
                        .limit(count).offset(startIndex).findAll();
            } else {
                chsongList = db.selector(Song.class)
                        .where("SONGTYPE", "=", songtype)
                        .limit(count).offset(startIndex).findAll();
            }

        } catch (DbException e) {
            e.printStackTrace();
            Log.d(TAG, "queryChsongBySongname is error");
        }
        return chsongList;
    }

    // Doubles single quotes so a value can sit inside an SQL string literal; null stays null.
    private static String escapeSqlString(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
