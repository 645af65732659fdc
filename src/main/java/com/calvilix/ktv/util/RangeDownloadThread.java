/*
 * Fetches one byte range of a URL into its own position in a temp file shared by all ranges of a
 * song, recording the bytes written per range in KtvHelper.playTimestamps. A range ends early when
 * the application's curPreDownLoadFileName equals songName. A completed range bumps the shared
 * KtvHelper.frameCount, and clearing KtvHelper.isVideoPaused on completion, on stop or on error is
 * what lets the waiting downloader go on.
 */
package com.calvilix.ktv.util;

import android.util.Log;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class RangeDownloadThread extends Thread {

    private URL url;
    private File tempFile;
    /**
     * blockSize is the length of every range, offset the distance into this range to start from,
     * and index the 1-based range number.
     */
    private int blockSize, offset;
    private int index = -1;
    private boolean finished = false;
    private String songName = "";
    private boolean stopped = false;

    public RangeDownloadThread(URL url, File tempFile, int blockSize,
                               int offset, int index, String songName) {
        this.url = url;
        this.tempFile = tempFile;
        this.blockSize = blockSize;
        this.offset = offset;
        this.index = index;
        this.songName = songName;
    }

    private static void logMessage(String message) {
        Log.i("SelectedDownLoadThread", message);
    }

    @Override
    public void run() {
        // An offset at or past blockSize means the range holds nothing to fetch.
        if (this.offset >= this.blockSize) {
            return;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) this.url
                    .openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            // With blockSize 1000, index 3 and offset 0, start is 2000 and end 3000, so the
            // request asks for bytes 2000-2999.
            int averageSize = blockSize * (index - 1);
            int start = averageSize + offset;
            int end = blockSize * (index);
            conn.setRequestProperty("Range", "bytes=" + start + "-"
                    + (end - 1));
            conn.setRequestProperty("User-Agent", "ijk_url_player");
            conn.connect();
            InputStream inStream = conn.getInputStream();
            try {
                long contentLength = conn.getContentLength();
                byte[] buffer = new byte[8192];
                RandomAccessFile randomAccessFile = new RandomAccessFile(
                        this.tempFile, "rwd");
                try {
                    // Seeking to start lets every range write its own part of the one file; mode
                    // "rwd" writes content to storage on each write.
                    randomAccessFile.seek(start);
                    int len;
                    long downSize = 0;
                    stopped = false;
                    while ((len = inStream.read(buffer)) != -1) {
                        randomAccessFile.write(buffer, 0, len);

                        downSize += len;
                        KtvHelper.playTimestamps[index - 1] = downSize;
                        Log.e("SelectedDownLoadThread", "please waiting download ..." + (int) ((downSize * 1f)
                                / contentLength * 100f));
                        // A stopped range keeps its partial data in the temp file and is not
                        // counted toward the rename.
                        if (SingsKtvApplication.getmInstance().curPreDownLoadFileName.equals(songName)) {
                            stopped = true;
                            break;
                        }
                    }
                } finally {
                    randomAccessFile.close();
                }
            } finally {
                inStream.close();
            }
            if (!stopped) {
                // When the count reaches focusIndex (the thread count), the temp file becomes
                // songsDir/songName and the wait in SongDownloader ends. The ranges finish on
                // their own threads, so the count is taken under a lock or one may be lost.
                int finishedRanges;
                synchronized (RangeDownloadThread.class) {
                    finishedRanges = ++KtvHelper.frameCount;
                }
                if (finishedRanges >= KtvHelper.focusIndex) {
                    if (tempFile.renameTo(new File(KtvHelper.songsDir + File.separator + songName))) {
                        logMessage("SongName: " + songName + " download finish");
                        KtvHelper.isVideoPaused = false;
                    }
                }
            } else {
                // Clearing isVideoPaused here ends the downloader's wait even though the other
                // ranges may still be running.
                KtvHelper.isVideoPaused = false;
                finished = false;
                return;
            }
            finished = true;
            return;
        } catch (Exception e) {
            // Any failure, including the five-second connect timeout, lands here and ends the wait
            // the same way without counting this range.
            this.offset = -1;
            logMessage("Thread " + index + ":" + e);
            KtvHelper.isVideoPaused = false;
        }
    }


}
