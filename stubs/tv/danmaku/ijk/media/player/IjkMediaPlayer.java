// Stand-in for the app's ijkplayer build (tv.danmaku.ijk.media.player.IjkMediaPlayer), written for
// this project: the native player is not available, so playback is handed on to
// android.media.MediaPlayer. Members MediaPlayer lacks (pitch, speed, channel config, surface
// index, options) keep the value they are given.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {

    private static final String TAG = "IjkMediaPlayer";

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final String pwd;
    private final Map<String, Object> options = new HashMap<>();
    private int channelConfig;
    private float pitch = 1.0f;
    private float speed = 1.0f;
    private int surfaceIndex;
    private volatile int bufferedPercent;

    /** pwd is the decryption password of the app's player build; it is kept, not used. */
    public IjkMediaPlayer(String pwd) {
        this.pwd = pwd;
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mediaPlayer.setDataSource(context, uri, headers);
    }

    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    public void prepareAsync() throws IllegalStateException {
        bufferedPercent = 0;
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        mediaPlayer.start();
    }

    @Override
    public void pause() throws IllegalStateException {
        mediaPlayer.pause();
    }

    @Override
    public void stop() throws IllegalStateException {
        mediaPlayer.stop();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        mediaPlayer.seekTo((int) msec);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public void reset() {
        bufferedPercent = 0;
        mediaPlayer.reset();
    }

    /**
     * Drops the listeners as ijkplayer's release does, so an error handler that releases the player gets no
     * completion after it.
     */
    public void release() {
        setOnPreparedListener(null);
        setOnCompletionListener(null);
        setOnInfoListener(null);
        setOnErrorListener(null);
        mediaPlayer.release();
    }

    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        MediaPlayer.TrackInfo[] tracks;
        try {
            tracks = mediaPlayer.getTrackInfo();
        } catch (RuntimeException e) {
            Log.w(TAG, "getTrackInfo: " + e);
            return new ITrackInfo[0];
        }
        ITrackInfo[] result = new ITrackInfo[tracks == null ? 0 : tracks.length];
        for (int i = 0; i < result.length; i++) {
            final int type = tracks[i].getTrackType();
            result[i] = () -> type;
        }
        return result;
    }

    /** The index of the selected track of the type, or -1. */
    public int getSelectedTrack(int trackType) {
        try {
            return mediaPlayer.getSelectedTrack(trackType);
        } catch (RuntimeException e) {
            Log.w(TAG, "getSelectedTrack: " + e);
            return -1;
        }
    }

    public void selectTrack(int track) {
        try {
            mediaPlayer.selectTrack(track);
        } catch (RuntimeException e) {
            Log.w(TAG, "selectTrack " + track + ": " + e);
        }
    }

    /** MediaPlayer drops the old audio track when another is selected; a refusal here is only logged. */
    public void deselectTrack(int track) {
        try {
            mediaPlayer.deselectTrack(track);
        } catch (RuntimeException e) {
            Log.w(TAG, "deselectTrack " + track + ": " + e);
        }
    }

    /** Milliseconds buffered ahead of the play position, from the last buffering percentage. */
    public long getVideoCachedDuration() {
        try {
            long buffered = mediaPlayer.getDuration() * (long) bufferedPercent / 100;
            return Math.max(0, buffered - mediaPlayer.getCurrentPosition());
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public float getChannelConfig() {
        return channelConfig;
    }

    public void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setSurfaceIndex(int surfaceIndex) {
        this.surfaceIndex = surfaceIndex;
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared(this));
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            bufferedPercent = percent;
            if (listener != null) {
                listener.onBufferingUpdate(this, percent);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        mediaPlayer.setOnInfoListener(listener == null ? null : (mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        mediaPlayer.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
    }
}
