/*
 * Downloads queued songs one after another from the end of KtvHelper.localSongs into
 * KtvHelper.songsDir. start skips files already present or being preloaded; otherwise download
 * reads the content length, launches RangeDownloadThread workers on a temp file and waits until
 * KtvHelper.isVideoPaused is cleared. Results reach the handler as message 2 or 3, and both call
 * downloadNext, which drops the handled entry and starts a new SongDownloader for the next one.
 * focusIndex and frameCount are single static values shared by all range threads.
 */
package com.calvilix.ktv.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.fentaria.bases.utils.FileUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class SongDownloader {
    public int progress;
    public String url;
    static String TAG="f";
    public String songName="";
    String tempFileName;
    HashMap<String, String> headers = new HashMap<String, String>();
    public boolean cancelled = false;
    String fileName;
    private String saveDir;
    /**
     * Built with no Looper, the Handler binds to the constructing thread's Looper, so a
     * SongDownloader must be created on such a thread; messages sent from OkHttp's threads then
     * run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int status = msg.what;
            switch (status) {
                case 0:
                    Log.d(TAG, songName+ "(" + fileName + ") Start DownLoad");
                    KtvHelper.isVideoPaused=true;
                    break;
                case 1:
                    Log.d(TAG, songName+ "(" + fileName + ") DownLoad:" + progress + "%");
                    break;
                case 2:
                    downloadNext();
                    KtvHelper.isVideoPaused=false;
                    break;
                case 3:
                    Log.d(TAG, songName+ "(" + fileName + ") DownLoad is failed!");
                    KtvHelper.isVideoPaused=false;
                    // Old videos make room only when the disk is full (1 GB or less free).
                    if (FileUtils.getFreeSpace(KtvHelper.songsDir.replace("/songs","")) <= 1)
                        KtvHelper.trimOldVideos(KtvHelper.songsDir);
                    downloadNext();
                    break;
            }
        }
    };

    public SongDownloader(String songName, String url, String tempFileName, String fileName) {
        this.songName = songName;
        this.url = url;
        this.tempFileName = tempFileName;
        this.fileName = fileName;
    }

    /**
     * Removes the last entry, taken as the song just handled, then starts the new last one: with
     * three entries, index 2 is dropped and index 1 starts. If the network is off, the list
     * empties, or a sync or update is running, nothing starts and isKeyBlocked is cleared.
     */
    private static void downloadNext() {
        if (KtvHelper.isNetworkEnabled && KtvHelper.localSongs.size()>0) {
            int selectedPosition = KtvHelper.localSongs.size() - 1;
            KtvHelper.localSongs.remove(selectedPosition);
            selectedPosition = KtvHelper.localSongs.size() - 1;
            if (selectedPosition > -1
                    && !KtvHelper.isSongSynced
                    && !KtvHelper.isUpdating
            ) {
                String videoPath = KtvHelper.localSongs.get(selectedPosition).get("videopath").toString();
                String videoFileName = KtvHelper.localSongs.get(selectedPosition).get("SongFileName").toString();
                String songName=KtvHelper.localSongs.get(selectedPosition).get("songName").toString();
                // The temp name is "tmp_" plus the file name, and the range thread that completes
                // the count renames it to the file name.
                SongDownloader songDownLoader = new SongDownloader(songName,videoPath, "tmp_"+videoFileName, videoFileName);
                songDownLoader.start();
            } else {
                KtvHelper.isKeyBlocked = false;
            }
        } else {
            KtvHelper.isKeyBlocked = false;
        }
    }

    public void start() {
        // A file being preloaded, or one already in songsDir, is skipped and the chain moves on to
        // the next song at once.
        if (SingsKtvApplication.getmInstance().curPreDownLoadFileName.equals(fileName)) {
            KtvHelper.isVideoPaused = false;
            downloadNext();
            return;
        }

        if(new File(KtvHelper.songsDir + File.separator+fileName).exists()){
            KtvHelper.isVideoPaused = false;
            downloadNext();
        }else {
            download(url, tempFileName);
        }

    }

    public void download(String path, final String tempFileName) {
        Request request = new Request.Builder()
                .url(path)
                .addHeader("User-Agent","ijk_url_player")
                .build();
        new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                try {
                    // Only the length is taken from this first response, which is closed before
                    // the ranged requests; OkHttp reports -1 for an unknown length, so that and an
                    // empty body both fail.
                    response.body().byteStream();
                    long fileSize = response.body().contentLength();
                    response.close();
                    if (fileSize <= 0) {
                        throw new IOException("Unknown content length");
                    }
                    // Ten equal blocks, plus one more thread for the remainder
                    int threadCount = 10;
                    // For 1005 bytes the block is 100 and 11 threads run; the 11th asks for bytes
                    // 1000-1099, and under HTTP range rules an end past the file is cut at the
                    // last byte. For 1000 bytes ten threads cover it exactly.
                    if (fileSize % threadCount > 0) {
                        threadCount++;
                    }
                    int offset = (int) (fileSize / 10);
                    saveDir = KtvHelper.songsDir;
                    File fileStore = new File(saveDir);
                    if (!fileStore.exists()) {
                        if (!fileStore.mkdir()) {
                            Log.e(TAG, "文件夹创建失败");
                        } else {
                            Log.e(TAG, "文件夹创建成功");
                        }
                    }
                    // The flag is set and the counters reset before any thread starts, so the wait
                    // below cannot end early and the ranges count from zero.
                    KtvHelper.isVideoPaused = true;
                    Thread[] threads = new Thread[threadCount];
                    KtvHelper.focusIndex = threads.length;
                    KtvHelper.frameCount = 0;
                    for (int i = 0; i < threads.length; i++) {
                        threads[i] = new RangeDownloadThread(new URL(path),
                                new File(KtvHelper.songsDir + File.separator + tempFileName), offset, 0, i+1,fileName);
                        threads[i].start();
                    }

                    // Wait until the threads finish or the download is cancelled
                    while (KtvHelper.isVideoPaused) {
                        if (KtvHelper.isSongSynced || KtvHelper.isUpdating) {
                            KtvHelper.isVideoPaused=false;
                        }
                        Logger.verbose(TAG,"please waiting ...");
                    }

                    // Message 2 follows every end of the wait, however it ended; only exceptions
                    // thrown before the wait lead to message 3.
                    handler.sendEmptyMessage(2);
                    return;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onFailure(okhttp3.Call arg0, IOException arg1) {
                arg1.printStackTrace();
                handler.sendEmptyMessage(3);
            }
        });
    }
}
