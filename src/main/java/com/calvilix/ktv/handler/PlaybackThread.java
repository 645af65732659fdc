package com.calvilix.ktv.handler;

import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.Logger;

/**
 * Orders one song on the server queue for a phone request, off the HTTP worker thread. On a
 * non-empty reply KtvHelper.selectSong itself reloads the queue (public playback) or refreshes
 * the song list.
 */
public class PlaybackThread extends Thread {
    private static final String TAG = PlaybackThread.class.getSimpleName();
    private String mode;
    private String code;
    private String lang;

    public PlaybackThread(String mode, String code, String lang) {
        this.mode = mode;
        this.code = code;
        this.lang = lang;
    }

    @Override
    public void run() {
        boolean ordered = KtvHelper.selectSong(mode, code, lang);
        Logger.debug(TAG, "selectSong mode =" + mode + " code =" + code + " lang =" + lang + " result =" + ordered);
    }
}
