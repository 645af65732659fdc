package com.calvilix.ktv.view.playback;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.fentaria.bases.utils.Common;
import com.tw.chan.ktv.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: volume up and down and mute, from the bottom bar, the remote and the phone. */
@RunWith(RobolectricTestRunner.class)
public class VolumeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Tv tv;

    @After
    public void close() {
        if (tv != null) tv.close();
    }

    private int volume() {
        return ((AudioManager) tv.activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private int saved() {
        return Integer.parseInt(Common.getShare(tv.activity, 1, "sanshuiTB", "volumekey").toString());
    }

    @Test
    public void stepsTheMusicVolumeAndMutes() throws Exception {
        tv = Tv.start("volume-tv", tmp.getRoot());
        assertEquals(5, volume());   // the demand volume set at start
        tv.click(R.id.volumeAddTextview);
        assertEquals(6, volume());
        assertEquals(6, saved());
        assertEquals("5", tv.overlay());
        // the remote's "previous" key lowers the volume
        tv.key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(5, volume());

        tv.click(R.id.muteTextview);
        assertEquals(0, volume());
        assertEquals(tv.string(R.string.twk_ktv_mute_txt), tv.overlay());
        tv.click(R.id.muteTextview);
        assertEquals(5, volume());

        // the phone's mute keeps the volume it had and gives it back
        tv.phone.notifyVolume(0, 4);
        tv.idle();
        assertEquals(0, volume());
        tv.phone.notifyVolume(0, 5);
        tv.idle();
        assertEquals(5, volume());
        assertEquals(tv.string(R.string.unmute_txt), tv.overlay());
    }
}
