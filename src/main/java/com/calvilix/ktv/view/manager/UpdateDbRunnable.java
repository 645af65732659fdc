/*
 * Prepares an empty target file under the udisk path and hands the database URL to
 * DownLoadApkManager, bridging its callbacks to an IDownCallback. start, loading and error are
 * forwarded unchanged. finish is turned into inSertInoNewData, so the caller's own finish is not
 * invoked from this runnable. If preparing the file or starting the download throws, error(false)
 * is sent.
 */
package com.calvilix.ktv.view.manager;

import android.content.Context;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.util.Logger;
import com.fentaria.bases.version.DownLoadApkManager;
import com.fentaria.bases.version.abs.IDownloadback;

import java.io.File;

/**
 * Downloads the cloud song database (SingsKtvApplication.DB_URL) to
 * KTV_VOD/db/vod_foreign_shu_temp.db and, once it is complete, has the callback merge its new
 * songs and singers into the catalogue (inSertInoNewData).
 */
public class UpdateDbRunnable implements Runnable {
    private static final String TAG = UpdateDbRunnable.class.getSimpleName();
    private Context context;
    private IDownCallback callback;

    public UpdateDbRunnable(Context context, IDownCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // UDISKPATH is joined by plain concatenation, so it must end with a path separator.
            // The result of mkdirs is not checked.
            File dbdir = new File(SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/db");
            if (!dbdir.exists()) {
                dbdir.mkdirs();
            }
            File tempfile = new File(dbdir, "vod_foreign_shu_temp.db");
            // A temp file left from an earlier attempt is deleted, so the download starts from an
            // empty target.
            if (tempfile.exists()) {
                tempfile.delete();
            }

            String dburl = SingsKtvApplication.getmInstance().DB_URL;
            Logger.log(TAG, "dburl =" + dburl);
            DownLoadApkManager.downLoadApk(context, dburl, tempfile.getAbsolutePath(), new IDownloadback() {

                @Override
                public void start() {
                    Logger.log(TAG, "start");
                    if (callback != null) {
                        callback.start();
                    }
                }

                @Override
                public void loading(long allSize, long current, boolean b) {
                    if (callback != null) {
                        callback.loading(allSize, current, b);
                    }
                }

                @Override
                public void finish(File file) {
                    // The finished file is only logged. inSertInoNewData takes no argument, so the
                    // merge has to use the fixed temp path.
                    Logger.log(TAG, "finish is file " + file);
                    if (callback != null) {
                        callback.inSertInoNewData();
                    }
                }

                @Override
                public void error(boolean b) {
                    Logger.log(TAG, "error");
                    if (callback != null) {
                        callback.error(b);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.error(false);
            }
        }
    }

    /**
     * Extending IDownloadback means implementers also supply start, loading, finish and error.
     */
    public interface IDownCallback extends IDownloadback {
        void inSertInoNewData();

        void notifyTotalCount(int totalcount, int currentcount);

        void notifyDownFinish();
    }
}
