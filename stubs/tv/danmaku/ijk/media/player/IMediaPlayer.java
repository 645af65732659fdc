// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IMediaPlayer), written for this project:
// only the members the app calls.
package tv.danmaku.ijk.media.player;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * ijkplayer's own interface also declares the data source, prepareAsync, release, reset and the
 * listener setters; here those sit only on IjkMediaPlayer.
 */
public interface IMediaPlayer {

    void start() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void seekTo(long msec) throws IllegalStateException;

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getAudioSessionId();

    void setVolume(float leftVolume, float rightVolume);

    ITrackInfo[] getTrackInfo();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
