/*
 * Fetches one byte range of a URL with HttpURLConnection and writes it at the matching offset of a
 * shared file. Each instance keeps its running byte count in KtvHelper.sentTimestamps for the
 * polling loop in AppUpdater. It stops early when the application's curPreDownLoadFileName equals
 * its fileName, and on success it increments a shared finish counter under a class lock. The part
 * whose increment reaches KtvHelper.errorCount renames the file to fileName and clears
 * KtvHelper.isTvMode, which ends the poller's wait.
 */
package com.calvilix.ktv.martin.mtClass;

import android.util.Log;

import com.calvilix.ktv.SingsKtvApplication;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
    private static final String TAG = DownloadThread.class.getSimpleName();
    private URL url;
    private File file;
    private int blockSize;
    private int index = -1;
    private int progress;
    private boolean finished = false;
    private String fileName = "";
    private boolean cancelled = false;


    /**
     * index is 1-based and progress is the number of bytes of this block already held; fileName is
     * both the name after the rename and the key that cancels this part.
     */
    public DownloadThread(URL url, File file, int blockSize, int progress, int index, String fileName) {

        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        this.index = index;
        this.progress = progress;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        // When progress already covers the whole block, the thread does nothing.
        if (progress < blockSize) {
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                // Example: blockSize 50, index 3 and progress 0 request bytes=100-149; HTTP ranges
                // are inclusive, hence the -1 on the end.
                int startPos = blockSize * (index - 1) + progress;
                int endPos = blockSize * index - 1;
                conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
                conn.setRequestProperty("User-Agent", "ijk_url_player");
                conn.connect();

                InputStream inputStream = conn.getInputStream();
                try {
                    long contentLength = conn.getContentLength();

                    byte[] buffer = new byte[1024 * 8];
                    int length = -1;

                    // "rwd" makes each write reach storage before it returns; seeking to startPos
                    // lets every part share one file without overlap.
                    RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                    try {
                        raf.seek(startPos);

                        long total = 0;
                        cancelled = false;

                        while (((length = inputStream.read(buffer)) != -1)) {
                            raf.write(buffer, 0, length);
                            total += length;
                            // Cumulative bytes for this part, summed by AppUpdater's polling loop.
                            KtvHelper.sentTimestamps[index - 1] = total;
                            Log.e(TAG, "please waiting download ..." + (int) (total * 1f / contentLength * 100));
                            // Checked after every buffer, so a cancel takes effect within one 8 KB
                            // read.
                            if (SingsKtvApplication.getmInstance().curPreDownLoadFileName.equals(fileName)) {
                                cancelled = true;
                                break;
                            }
                        }
                    } finally {
                        raf.close();
                    }
                } finally {
                    inputStream.close();
                    conn.disconnect();
                }
                if (cancelled) {
                    // A cancelled part never increments the finish count, so no rename happens for
                    // this download.
                    KtvHelper.isTvMode = false;
                    finished = false;
                    return;
                } else {
                    // The parts finish on their own threads, so the count is taken under a lock or one may be lost
                    int finishedParts;
                    synchronized (DownloadThread.class) {
                        finishedParts = ++KtvHelper.volumeLevel;
                    }
                    // Only the part whose increment reaches the total sees this as true; if
                    // renameTo returns false, this part leaves isTvMode unchanged.
                    if (finishedParts >= KtvHelper.errorCount) {
                        File newFile = new File(KtvHelper.appDir + File.separator + fileName);
                        boolean result = file.renameTo(newFile);
                        if (result) {
                            log("SongName: " + fileName + " download finish");
                            KtvHelper.isTvMode = false;
                        }
                    }
                }
                finished = true;

            } catch (Exception e) {
                // Any exception marks progress -1 and clears isTvMode, which ends AppUpdater's
                // polling loop.
                this.progress = -1;
                KtvHelper.isTvMode = false;
                log("Thread " + this.index + ":" + e);
            }
        }
    }

    private static void log(String message) {
        Log.i(TAG, message);
    }

}
