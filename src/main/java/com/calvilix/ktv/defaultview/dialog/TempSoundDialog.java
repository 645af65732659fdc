/*
 * Sound controls for playback. A seek bar with +/- icons sends volume to an IFragmentListener. The
 * pitch buttons step the shared KtvHelper.playbackSpeed and report it with a direction code. An
 * Equalizer is attached to the audio session given to attachListener. sessionID is read only when
 * the equalizer is built, so attachListener has to run before that. The equalizer is created when
 * missing and released on stop, so each showing gets a new one.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.media.audiofx.Equalizer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.Logger;
import com.fentaria.bases.IFragmentListener;
import com.tw.chan.ktv.R;

/**
 * Sound settings dialog. Volume is kept in 0..15 (the bar's max, the music stream's range) through
 * the seek bar and the +/- icons. Pitch (pich) is kept in 0.5..1.5 in steps of 0.05 and shared
 * through KtvHelper.playbackSpeed.
 */
public class TempSoundDialog extends BaseDialog implements View.OnClickListener {
    private static final String tag = TempSoundDialog.class.getSimpleName();
    private ImageView closeBtn;
    private Button defaultSettings;
    private IFragmentListener listener;
    private SeekBar svSound;
    private ImageView addVolume, subVolume;
    /**
     * Mirrors the seek bar progress, and the +/- icons step from this value.
     */
    private int volume = 0;
    private TextView textValue;
    private Button addBtn, subBtn, defaultBtn;
    private CheckBox voiceCheckBox;
    /**
     * Local copy of the pitch, loaded from KtvHelper.playbackSpeed in init and written back after
     * every change.
     */
    private float pich = 1;
    private Equalizer equalizer;
    private int sessionID;
    float value = 0.0F;

    /**
     * Band level range reported by the equalizer in millibels. It is read in initEqualizer and
     * logged.
     */
    private short minLevel, maxLevel;

    public TempSoundDialog(Context context) {
        super(context);
    }

    private void initEqualizer() {
        // Priority 0 on the audio session passed to attachListener. The effect is enabled at once.
        equalizer = new Equalizer(0, sessionID);
        equalizer.setEnabled(true);
        short numberOfBands = equalizer.getNumberOfBands();
        minLevel = equalizer.getBandLevelRange()[0];
        maxLevel = equalizer.getBandLevelRange()[1];
        for (short i = 0; i < numberOfBands; i++) {
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz for the log line.
            int hz = equalizer.getCenterFreq(i) / 1000;
            Logger.log(tag, "minDb =" + minLevel + " maxDb =" + maxLevel + " HZ =" + hz);
        }
    }

    private void bindBackKey() {

        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Stores whether each key event is Home in the application-wide flag and closes on
                // Home. Returning false keeps the default key handling.
                SingsKtvApplication.getmInstance().isPressHome = keyCode == KeyEvent.KEYCODE_HOME;
                if (keyCode == KeyEvent.KEYCODE_HOME)
                    dismiss();
                return false;
            }
        });

    }

    /**
     * Stores the receiver of volume and pitch changes, and the audio session the equalizer
     * attaches to.
     */
    public void attachListener(IFragmentListener listener, int sessionID) {
        this.listener = listener;
        this.sessionID = sessionID;
    }


    @Override
    protected void init() {

        setContentView(R.layout.layout_temp_sound);
        bindBackKey();
        closeBtn = (ImageView) findViewById(R.id.sound_close);
        defaultSettings = (Button) findViewById(R.id.sound_default_settings);
        svSound = (SeekBar) findViewById(R.id.sound_volume_seekbar);
        textValue = (TextView) findViewById(R.id.volume_values);
        addVolume = (ImageView) findViewById(R.id.volume_add);
        subVolume = (ImageView) findViewById(R.id.volume_sub);

        addBtn = (Button) findViewById(R.id.yindiaoadd);
        subBtn = (Button) findViewById(R.id.yindiaosub);
        defaultBtn = (Button) findViewById(R.id.yindiaodefault);
        voiceCheckBox = (CheckBox) findViewById(R.id.voiceCheck);
        // Starts from the shared speed, so the dialog continues from the last pitch set anywhere
        // in the app.
        pich = KtvHelper.playbackSpeed;
    }

    @Override
    protected void other() {
        // other() and onStart both build the equalizer only if it is absent, so whichever runs
        // first creates it and the other call does nothing.
        if (equalizer == null)
            initEqualizer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (equalizer == null)
            initEqualizer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (equalizer != null) {
            // Releasing on stop frees the effect, and nulling the field lets onStart build a new
            // one the next time the dialog is shown.
            equalizer.release();
            equalizer = null;
        }
    }

    @Override
    protected void setListener() {
        addBtn.setOnClickListener(this);
        subBtn.setOnClickListener(this);
        defaultBtn.setOnClickListener(this);
        subVolume.setOnClickListener(this);
        addVolume.setOnClickListener(this);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        defaultSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as the pitch default button: speed 1.0, reported with code 2.
                pich = 1.0f;
                KtvHelper.playbackSpeed = pich;
                if (listener != null)
                    listener.notifyChangePich(1f, 2);
            }
        });
        svSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires both for user drags and for the setProgress calls made by the icons, and
                // the listener is called each time.
                volume = progress;
                textValue.setText(progress + "");
                listener.notifyChangeVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        voiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isBoolean) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.volume_add:
                // Clamped to the bar's max. setProgress then re-enters onProgressChanged, which sets
                // volume and the text again.
                ++volume;
                if (volume > svSound.getMax()) {
                    volume = svSound.getMax();
                }
                svSound.setProgress(volume);
                textValue.setText(String.valueOf(volume));
                break;
            case R.id.volume_sub:
                --volume;
                if (volume < 0) {
                    volume = 0;
                }
                svSound.setProgress(volume);
                textValue.setText(String.valueOf(volume));
                break;
            case R.id.yindiaoadd:
                // Each raise adds 0.05 and is capped at 1.5. From 1.0, three presses give about
                // 1.15. Raising sends code 3, lowering sends 1 and reset sends 2.
                pich += 0.05F;
                if (pich > 1.5) {
                    pich = 1.5f;
                }
                KtvHelper.playbackSpeed = pich;
                if (listener != null)
                    listener.notifyChangePich(pich, 3);
                break;
            case R.id.yindiaosub:
                // The clamp runs after the step, so repeated presses stay at the 0.5 floor.
                pich -= 0.05F;
                if (pich < 0.5) {
                    pich = 0.5f;
                }
                KtvHelper.playbackSpeed = pich;
                if (listener != null)
                    listener.notifyChangePich(pich, 1);
                break;
            case R.id.yindiaodefault:
                pich = 1.0f;
                KtvHelper.playbackSpeed = pich;
                if (listener != null)
                    listener.notifyChangePich(pich, 2);
                break;
            default:
                break;
        }
    }
}
