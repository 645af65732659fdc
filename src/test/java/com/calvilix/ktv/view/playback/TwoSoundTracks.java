/*
 * Robolectric shadow of MediaPlayer that reports one picture track and two sound tracks, and keeps
 * the last index passed to selectTrack in selected so tests can read the choice directly.
 */
package com.calvilix.ktv.view.playback;

import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Constructor;

/** A player whose videos hold a picture and two sound tracks (1 and 2), as the KTV files do; track 1 plays first. */
@Implements(MediaPlayer.class)
public class TwoSoundTracks extends ShadowMediaPlayer {
    /**
     * An index into the array getTrackInfo returns: 0 is the picture and 1 and 2 are the sound
     * tracks.
     */
    int selected = 1;

    @Implementation
    protected TrackInfo[] getTrackInfo() throws Exception {
        // The (int, MediaFormat) constructor of TrackInfo is opened with setAccessible so it can
        // be called from here; each track gets an empty MediaFormat.
        Constructor<TrackInfo> track = TrackInfo.class.getDeclaredConstructor(int.class, MediaFormat.class);
        track.setAccessible(true);
        return new TrackInfo[]{track.newInstance(TrackInfo.MEDIA_TRACK_TYPE_VIDEO, new MediaFormat()),
                track.newInstance(TrackInfo.MEDIA_TRACK_TYPE_AUDIO, new MediaFormat()),
                track.newInstance(TrackInfo.MEDIA_TRACK_TYPE_AUDIO, new MediaFormat())};
    }

    @Implementation
    protected int getSelectedTrack(int trackType) {
        // Any other track type reports -1, meaning nothing of that type is selected.
        return trackType == TrackInfo.MEDIA_TRACK_TYPE_AUDIO ? selected : -1;
    }

    @Implementation
    protected void selectTrack(int index) {
        selected = index;
    }

    /**
     * Deselecting leaves selected as it was; only selectTrack moves it.
     */
    @Implementation
    protected void deselectTrack(int index) {
    }
}
