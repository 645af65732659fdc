/*
 * Downloads one file over HTTP in parallel byte ranges and reports the result to an
 * UpdateAppCallback. An asynchronous OkHttp request is used only to learn the content length. That
 * length is split into equal blocks, with one DownloadThread per block, and every thread writes
 * into the same file. The OkHttp thread then polls the per-part byte counts in
 * KtvHelper.sentTimestamps and feeds them to onProgress until KtvHelper.isTvMode turns false. It
 * then posts message 2 or 3 to the handler. The counters are static KtvHelper fields that each
 * download resets.
 */
package com.calvilix.ktv.martin.mtClass;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calvilix.ktv.view.impl.UpdateAppCallback;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class AppUpdater {

    public String url;
    public int progress;
    public String songName = "";
    public boolean finished = false;
    static String TAG = "e";
    HashMap<String, String> extraHeaders = new HashMap<>();
    String fileName;
    String appName;
    UpdateAppCallback callback;
    private String savePath;
    /**
     * Created with no Looper argument, the handler runs on the thread that constructs this
     * AppUpdater, so onSuccess and onFailure arrive there, while onProgress is called directly
     * from the OkHttp thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Log.d(TAG, songName + "(" + appName + ")" + " Start DownLoad");
                    KtvHelper.isTvMode = true;
                    break;
                }
                case 1: {
                    Log.d(TAG, songName + "(" + appName + ")" + " DownLoad:" + progress + "%");
                    break;
                }
                // Message 2 is posted after the polling loop ends and message 3 when the request
                // or the setup throws; both clear KtvHelper.isTvMode.
                case 2: {
                    callback.onSuccess(appName);
                    KtvHelper.isTvMode = false;
                    break;
                }
                case 3: {
                    callback.onFailure("Download Fail!");
                    KtvHelper.isTvMode = false;
                    break;
                }
                default:
                    break;
            }
        }
    };

    public AppUpdater(String songName, String url, String fileName, String appName, UpdateAppCallback callback) {
        this.songName = songName;
        this.url = url;
        this.fileName = fileName;
        this.appName = appName;
        this.callback = callback;
    }

    /**
     * Uses the URL and target file name given to the constructor; the last part to finish renames
     * the file to appName.
     */
    public void startDownload() {
        download(this.url, this.fileName);
    }

    //多线程分段下载
    public void download(final String urlString, final String filename) {
        //创建连接
        OkHttpClient httpClient = new OkHttpClient();
        // The response is only read for its content length; the bytes themselves are fetched by
        // the part threads with their own connections.
        Request request = new Request.Builder()
                .url(urlString)
                .addHeader("User-Agent", "ijk_url_player")
                .build();
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                try {
                    response.body().byteStream();
                    long totalLength = response.body().contentLength();

                    //开启20个线程下载，有余数时多开一个
                    int threadCount = 20;
                    // Example: a 1005-byte body gives residue 5 and blocks of 50 bytes, so 21
                    // threads run and the 21st asks for bytes 1000-1049, of which the body holds
                    // only 1000-1004.
                    long residueLength = totalLength % threadCount;
                    int eachThreadDownSize = (int) ((totalLength - residueLength) / threadCount);//平均每个线程下载多少字节
                    if (residueLength > 0) {
                        threadCount += 1;
                    }

                    // 每个线程一项已下载字节数
                    KtvHelper.sentTimestamps = new long[threadCount];
                    // Slot i is written by part i+1 and summed below; a new zeroed array per
                    // download resets the totals.
                    for (int i = 0; i < threadCount; i++) {
                        KtvHelper.sentTimestamps[i] = 0;
                    }

                    //文件保存路径
                    savePath = KtvHelper.appDir;
                    File output = new File(savePath);
                    if (!output.exists()) {
                        boolean result = output.mkdir();
                        if (!result) {
                            Log.e(TAG, "文件夹创建失败");
                        } else {
                            Log.e(TAG, "文件夹创建成功");
                        }
                    }

                    KtvHelper.isTvMode = true;//标志正在下载文件
                    Thread[] threads = new Thread[threadCount];
                    // The number of parts that must finish; each DownloadThread compares the
                    // finish count in volumeLevel, reset to 0 next, against it.
                    KtvHelper.errorCount = threadCount;//重置计数器
                    KtvHelper.volumeLevel = 0;
                    for (int i = 0; i < threadCount; i++) {
                        // Every part writes to appDir/filename with its own 1-based index,
                        // starting at progress 0.
                        threads[i] = new DownloadThread(new URL(urlString), new File(KtvHelper.appDir + File.separator + filename), eachThreadDownSize, 0, i + 1, appName);
                        threads[i].start();
                    }

                    // Loops without sleeping until a part clears isTvMode (last part renamed, a
                    // cancel or an error) or either KtvHelper flag checked here is set.
                    while (KtvHelper.isTvMode) {
                        if (KtvHelper.isLicenseValid || KtvHelper.isSyncing) {
                            KtvHelper.isTvMode = false;
                        }
                        long downLoadSize = 0l;
                        for (int i = 0; i < threadCount; i++) {
                            downLoadSize += KtvHelper.sentTimestamps[i];
                        }
                        // Example: 502 of 1005 bytes gives 502/1005*100 ≈ 49.95, truncated to 49.
                        callback.onProgress((int) (downLoadSize * 1f / totalLength * 100));
                        Log.e(TAG, "please waiting ...{" + downLoadSize + " }/{" + totalLength + "}");
                    }
                    // Sent however the loop ended; the return still runs the finally block that
                    // closes the response.
                    handler.sendEmptyMessage(2);
                    return;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                // Reached only when an exception was caught above, after the response has been
                // closed.
                handler.sendEmptyMessage(3);
            }
        });
    }
}
