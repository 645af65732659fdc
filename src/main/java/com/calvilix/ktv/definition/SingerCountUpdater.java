/*
 * Recounts songs per singer. It loads every Singer row through the application's DbManager, asks
 * DbSqlManager.Search for a count by each singer's name, and writes that count and five times it
 * back to the row. Progress goes to the caller's Handler as messages with what 4, arg1 rows done
 * and arg2 total rows.
 */
package com.calvilix.ktv.definition;

import android.os.Handler;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.Singer;
import com.calvilix.ktv.util.Logger;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.List;

public class SingerCountUpdater {
    public static boolean updateSongCounts(Handler callback) {
        try {
            SingsKtvApplication singsKtvApplication = SingsKtvApplication.getmInstance();
            DbManager dbManager = singsKtvApplication.getDbManager();
            // If there is no DbManager yet, nothing is read and false is returned.
            if (dbManager == null)
                return false;

            List<Singer> singers = dbManager.selector(Singer.class).findAll();
            int j = 0;
            if (singers != null) {
                final int size = singers.size();
                Logger.log("DefinitionDbManager", "size =" + size);
                // The first message reports 0 of size before any update; for an empty list it is
                // the only message, 0 of 0.
                callback.sendMessage(callback.obtainMessage(4, j, size));
                // 按歌手名统计歌曲数，回写歌曲数和点播次数，并报告进度
                for (Singer singer : singers) {
                    int songCount = DbSqlManager.Search(singer.getName(), 4, "", 0, "");
                    // Both values go in as text and are matched by ID, for example 12 songs give
                    // SongsCount "12" and ordertimes "60".
                    dbManager.update(Singer.class,
                            WhereBuilder.b("ID", "=", singer.getId()),
                            new KeyValue("SongsCount", String.valueOf(songCount)),
                            new KeyValue("ordertimes", String.valueOf(songCount * 5)));
                    j++;
                    Logger.log("DefinitionDbManager", "number =" + j + " size =" + size);
                    callback.sendMessage(callback.obtainMessage(4, j, size));
                }

                // Returns true once every row is updated, an empty list included. A DbException
                // ends the loop midway, leaves rows already updated as they are, and returns
                // false.
                return true;
            }
        } catch (DbException e) { // 捕获异常
            e.printStackTrace();
        }

        return false;
    }
}
