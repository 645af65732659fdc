/*
 * Starts an asynchronous GET of url into savePath through xUtils and relays its start, progress,
 * success and error events to an IDownloadback. The waiting, cancellation and final-completion
 * events are left empty, so a cancelled download reports nothing to the callback.
 */
package com.fentaria.bases.version;

import android.content.Context;
import android.util.Log;

import com.fentaria.bases.version.abs.IDownloadback;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 下载升级包 / 数据库文件 (xUtils http, 支持断点续传), 结果在主线程回调
 */
public class DownLoadApkManager {

    private static final String TAG = "DownLoadApkManager";

    /**
     * @param url 下载地址
     * @param savePath 保存的完整路径
     * @param callback 下载回调
     */
    public static void downLoadApk(Context context, String url, String savePath, final IDownloadback callback) {
        Log.d(TAG, "downLoadApk url =" + url + " savePath =" + savePath);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(savePath);
        // Keeps exactly savePath instead of a name taken from the response, and resumes from an
        // existing partial file instead of starting over.
        params.setAutoRename(false);
        params.setAutoResume(true);
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                // The callback is called without a null check, so it must be non-null.
                callback.start();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                callback.loading(total, current, isDownloading);
            }

            @Override
            public void onSuccess(File result) {
                callback.finish(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "download error: " + ex);
                // Only the flag reaches the caller; the Throwable itself is just logged.
                callback.error(isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
