/*
 * Checks the sound dialog opened from the settings text view. Its volume buttons move STREAM_MUSIC
 * on the system AudioManager and show the new value, while its pitch buttons change the static
 * KtvHelper.playbackSpeed in steps of 0.05. Both tests set playbackSpeed to 1.0 before opening the
 * dialog, so each starts from a known pitch whatever an earlier test left there.
 */
package com.calvilix.ktv.defaultview.dialog.bottom;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvilix.ktv.defaultview.dialog.TempSoundDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.MainActivity;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 46: the sound dialog sets the system volume and keeps the pitch within 0.5..1.5. */
@RunWith(RobolectricTestRunner.class)
public class TempSoundDialogTest {
    @Rule
    public final Bottom bottom = new Bottom();

    @Test
    public void volumeButtonsSetTheSystemVolumeAndPitchStepsAreKept() throws Exception {
        MainActivity main = bottom.start();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        KtvHelper.playbackSpeed = 1.0f;

        TempSoundDialog dialog = Bottom.open(main.findViewById(R.id.settingsTextview), TempSoundDialog.class);
        // the bar's progress is the stream volume itself
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                ((SeekBar) dialog.findViewById(R.id.sound_volume_seekbar)).getMax());
        for (int i = 0; i < 3; i++) {
            dialog.findViewById(R.id.volume_add).performClick();
        }
        dialog.findViewById(R.id.volume_sub).performClick();
        // Three adds and one sub from the starting volume end at 2, which the label shows and the
        // stream reports.
        assertEquals("2", ((TextView) dialog.findViewById(R.id.volume_values)).getText().toString());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        dialog.findViewById(R.id.yindiaoadd).performClick();
        assertEquals(1.05f, KtvHelper.playbackSpeed, 0.001f);
        // From 1.05, twelve steps of 0.05 would reach 0.45, so ending at 0.5 shows the lower bound
        // holds.
        for (int i = 0; i < 12; i++) {
            dialog.findViewById(R.id.yindiaosub).performClick();
        }
        assertEquals(0.5f, KtvHelper.playbackSpeed, 0.001f);
        dialog.findViewById(R.id.yindiaodefault).performClick();
        assertEquals(1.0f, KtvHelper.playbackSpeed, 0.001f);
    }

    @Test
    public void pitchStepsAfterDefaultSettingsStartFromOne() throws Exception {
        MainActivity main = bottom.start();
        KtvHelper.playbackSpeed = 1.0f;

        TempSoundDialog dialog = Bottom.open(main.findViewById(R.id.settingsTextview), TempSoundDialog.class);
        dialog.findViewById(R.id.yindiaosub).performClick();
        // The sub takes 1.0 to 0.95, and the default-settings button must put the speed back to
        // 1.0; only then does the next add give 1.05 rather than 1.0.
        dialog.findViewById(R.id.sound_default_settings).performClick();
        dialog.findViewById(R.id.yindiaoadd).performClick();
        assertEquals(1.05f, KtvHelper.playbackSpeed, 0.001f);
    }
}
