/*
 * Builds a settings panel whose rows each show a stored value that the user steps with sub/add
 * buttons or flips with a toggle. init() inflates the layout, looks up the views and restores each
 * row from the "sanshuiTB" store through Common.getShare, while setListener() routes button clicks
 * to onClick and most toggle changes to onCheckedChanged. Each handler updates its label, writes
 * the new value back with Common.saveShare, and some also push it into KtvHelper fields, the
 * application instance or the IFragmentListener. Video-mode steps go through a confirmation prompt
 * that broadcasts the chosen output and requests a reboot. Dismissing the panel clears the
 * listener and the stored context.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.AudioSettingsManager;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.bases.utils.Common;
import com.tw.chan.ktv.R;

import java.util.ArrayList;

/**
 * 类描述: 工具限制设置面板
 */
public class AdvancedSettingDialog extends BaseDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DialogInterface.OnDismissListener {
    private static final String TAG = AdvancedSettingDialog.class.getSimpleName();
    /**
     * Kept apart from getContext() and used by the public-volume read and by showRebootDialog;
     * onDismiss sets it to null, so those uses need the dialog to still be showing.
     */
    private Context context;

    private ImageView closeImage;

    private ImageButton publicVolumeSub;

    private ImageButton publicVolumeAdd;
    private ImageButton demandVolumeSub;
    private ImageButton demandVolumeAdd;
    private ImageButton fullscreenVolumeSub;
    private ImageButton fullscreenVolumeAdd;
    private ImageButton interFaceVolumeSub;
    private ImageButton interFaceVolumeAdd;
    private ImageButton passthroughVolumeSub;
    private ImageButton passthroughVolumeAdd;
    private ImageButton videoModeVolumeSub;
    private ImageButton videoModeVolumeAdd;
    private ToggleButton publicBoardSwitch;
    private ToggleButton demandBoardSwitch;
    private ToggleButton fullscreenSwitch;
    private ToggleButton interFaceSwitch;
    private ToggleButton rootRestoreSwitch;
    private TextView publicBoardValue;
    private TextView demandBoardValue;
    private TextView fullscreenValue;
    private TextView interFaceValue;
    private TextView passthroughInitVoice;
    private RelativeLayout passthroughLayout;
    private TextView passthroughValue;
    private TextView videoModelValue;
    private TextView systemIntoView;

    private IFragmentListener fragmentListener;
    private AudioSettingsManager audioSettings;
    /**
     * Defaults used until init reads stored values; the sub/add handlers in onClick clamp both
     * volumes to 1..15 on each step.
     */
    private int publicVolume = 5;
    private int demandVolume = 5;

    /**
     * Seconds shown in the fullscreen row. The value 0 is displayed as the voice_close string, and
     * the add button sets no upper limit.
     */
    private int fullscreenSeconds = 6;
    /**
     * Only the length is read: it makes passthroughIndex wrap within 0..2 when the sub/add buttons
     * are used.
     */
    private int[] outputTypes = {0, 1, 2};
    /**
     * Position in the audio-output cycle, seeded in init from the application's volumeOutputType.
     */
    private int passthroughIndex = 0;
    /**
     * Only the length is read, giving the two video modes 0 and 1.
     */
    private int[] videoModes = {0, 1};
    private int videoModeIndex = 0;
    /**
     * Reused for each call to applyAudioOutput, which clears it and adds one device name, so it
     * holds a single entry after each call.
     */
    ArrayList<String> audioDevices = new ArrayList<>();

    public AdvancedSettingDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 读取保存的本地数据
     */
    private Object readShare(String key, int valueType) {
        // The caller either casts the result or calls toString() on it, depending on the valueType
        // it passes.
        return Common.getShare(getContext(), valueType, "sanshuiTB", key);
    }

    /**
     * 写入本地数据
     */
    private void writeShare(String key, String value, int valueType) {
        // Writes a string under key in the same "sanshuiTB" store that readShare reads.
        Common.saveShare(getContext(), valueType, "sanshuiTB", key, value);
    }

    /**
     * 通知随动时间 改变
     */
    private void notifyTimeChange() {
        // Skipped when no listener was set or after onDismiss has cleared it.
        if (fragmentListener != null) {
            fragmentListener.notifyHuanyinTimeChange(fullscreenSeconds);
        }
    }

    public void setFragmentListener(IFragmentListener listener) {
        fragmentListener = listener;
    }

    @Override
    protected void init() {
        // The layout must be set before the findViewById calls below, or each lookup returns null.
        setContentView(R.layout.advanced_setting_dialog);
        // Created in init so that applyAudioOutput can push the active output device list.
        audioSettings = new AudioSettingsManager(getContext());
        //设置dialog消失时的监听操作
        setOnDismissListener(this);
        //捕获Home键
        setupKeyListener();
        //关闭按钮
        closeImage = (ImageView) findViewById(R.id.toolsImg_close);
        //公板音量减少
        publicVolumeSub = (ImageButton) findViewById(R.id.setting_volume_sub);
        //公板音量增加
        publicVolumeAdd = (ImageButton) findViewById(R.id.setting_volume_add);
        //公板音量
        publicBoardValue = (TextView) findViewById(R.id.publicboard_value);
        //公板开关
        publicBoardSwitch = (ToggleButton) findViewById(R.id.publicboard_switchbtn);
        //点播音量减少
        demandVolumeSub = (ImageButton) findViewById(R.id.demandsetting_volume_sub);
        //点播音量增加
        demandVolumeAdd = (ImageButton) findViewById(R.id.demandsetting_volume_add);
        //音量值
        demandBoardValue = (TextView) findViewById(R.id.demandboard_value);
        //点播音量按钮
        demandBoardSwitch = (ToggleButton) findViewById(R.id.demandboard_switchbtn);
        //全屏音量减少
        fullscreenVolumeSub = (ImageButton) findViewById(R.id.fullscreensetting_volume_sub);
        //全屏音量增加
        fullscreenVolumeAdd = (ImageButton) findViewById(R.id.fullscreensetting_volume_add);
        //全屏
        fullscreenSwitch = (ToggleButton) findViewById(R.id.fullscreen_switchbtn);
        //界面设置音量减少
        interFaceVolumeSub = (ImageButton) findViewById(R.id.inter_facesetting_volume_sub);
        //界面设置音量增加
        interFaceVolumeAdd = (ImageButton) findViewById(R.id.inter_facesetting_volume_add);
        //界面按钮
        interFaceSwitch = (ToggleButton) findViewById(R.id.inter_face_switchbtn);
        //音频直通音量减少
        passthroughVolumeSub = (ImageButton) findViewById(R.id.passthroughsetting_volume_sub);
        //音频直通音量增加
        passthroughVolumeAdd = (ImageButton) findViewById(R.id.passthroughsetting_volume_add);
        //视频模式误差值减
        videoModeVolumeSub = (ImageButton) findViewById(R.id.videomodelsetting_volume_sub);
        //视频模式误差值加
        videoModeVolumeAdd = (ImageButton) findViewById(R.id.videomodelsetting_volume_add);
        //初始化
        passthroughInitVoice = (TextView) findViewById(R.id.passthrough_initvoice);
        //音频直通音量段
        passthroughLayout = (RelativeLayout) findViewById(R.id.passthrough);
        //全屏时间
        fullscreenValue = (TextView) findViewById(R.id.fullscreen_value);
        //界面模块
        interFaceValue = (TextView) findViewById(R.id.inter_face_value);
        //音频直通模块
        passthroughValue = (TextView) findViewById(R.id.passthrough_value);
        //视频模式
        videoModelValue = (TextView) findViewById(R.id.videomodel_value);
        //进入系统
        systemIntoView = (TextView) findViewById(R.id.systemInto);
        //root重启
        rootRestoreSwitch = (ToggleButton) findViewById(R.id.rootRetore_switchbtn);
        //自动读取 公板音量
        String saveValue = Common.getShare(context, 1, "sanshuiTB", "public_volume").toString();
        // An empty stored string falls back to 5. The value is not clamped here; only the buttons
        // keep it within 1..15.
        publicVolume = Integer.parseInt(saveValue == null || saveValue.equals("") ? "5" : saveValue);
        publicBoardValue.setText(publicVolume + "");
        //读取点播音量
        String value = readShare("demand_volume", 1).toString();
        demandVolume = Integer.parseInt(value);
        // A stored 0 is replaced by 5, so the demand row does not open at 0.
        demandVolume = demandVolume == 0 ? 5 : demandVolume;
        demandBoardValue.setText(demandVolume + "");
        //读取全屏时间
        String htime = readShare("fullscreen_value", 1).toString();
        // An empty value falls back to 6 seconds. A stored 0 opens the row showing voice_close
        // instead of a number.
        fullscreenSeconds = Integer.parseInt(htime == null || htime.equals("") ? "6" : htime);
        if (fullscreenSeconds == 0) {
            fullscreenValue.setText(getContext().getString(R.string.voice_close));
        } else {
            fullscreenValue.setText(fullscreenSeconds + "s");
        }
        // The stored index picks the video-mode label. With nothing stored, the label shows mode 0
        // (HDMI) and videoModeIndex keeps its default of 0.
        String videoMode = readShare("video_output_inter_face_type", 2).toString();
        if (videoMode == null || videoMode.equals("")) {
            updateVideoModeLabel(0);
        } else {
            videoModeIndex = Integer.parseInt(videoMode);
            updateVideoModeLabel(videoModeIndex);
        }
        // This label is restored from "inter_face_value". It opens at 1080P unless 720P is stored.
        String savedInterFace = readShare("inter_face_value", 2).toString();
        interFaceValue.setText("720P".equals(savedInterFace) ? "720P" : "1080P");
        // Read from the application instance rather than the store, so the label reflects the last
        // value applyAudioOutput set in this process. updatePassthroughLabel also writes the index
        // back under "Audio_Output_Type".
        passthroughIndex = SingsKtvApplication.getmInstance().volumeOutputType;
        updatePassthroughLabel(passthroughIndex);
        // Type 0 reads are cast to boolean. The four toggles restored here have their change
        // listener attached in setListener.
        boolean volumeIsChecked = (boolean) readShare("volumestatekey", 0);
        // 公版
        publicBoardSwitch.setChecked(volumeIsChecked);
        boolean ischecked = (boolean) readShare("yuanbanstatekey", 0);
        // 关闭原版
        fullscreenSwitch.setChecked(ischecked);
        //回字码
        boolean ktvqrcodeIsChecked = (boolean) Common.getShare(getContext(), 0, "sanshuiTB", "hdmiqrkey");
        interFaceSwitch.setChecked(ktvqrcodeIsChecked);
        //点播时音量 是否选择
        boolean hdmivolumekeyValue = (boolean) Common.getShare(getContext(), 0, "sanshuiTB", "hdmivolumekey");
        demandBoardSwitch.setChecked(hdmivolumekeyValue);
        //root重启后启动
        String Boot_Restore_Audio_Mode = readShare("Boot_Restore_Audio_Output_Type", 2).toString();
        // A missing value is first stored as "0", so later reads find a defined value, and the
        // switch then opens unchecked.
        if (Boot_Restore_Audio_Mode == null || Boot_Restore_Audio_Mode.equals("")) {
            writeShare("Boot_Restore_Audio_Output_Type", "0", 2);
            Boot_Restore_Audio_Mode = "0";
        }
        // Any stored value other than "0" turns the switch on.
        if (Boot_Restore_Audio_Mode.equals("0")) {
            rootRestoreSwitch.setChecked(false);
        } else {
            rootRestoreSwitch.setChecked(true);
        }
        // Attached here, after setChecked above, so restoring the saved state does not write it
        // back. Each later toggle stores "1" or "0".
        rootRestoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                writeShare("Boot_Restore_Audio_Output_Type", isChecked ? "1" : "0", 2);
                Log.d(TAG, "Boot:" + isChecked);
            }
        });

    }

    @Override
    protected void other() {

    }

    @Override
    protected void setListener() {
        // The sub/add buttons, the passthrough row and the init and system labels go to onClick.
        // The four toggles other than rootRestoreSwitch go to onCheckedChanged.
        closeImage.setOnClickListener(this);
        passthroughInitVoice.setOnClickListener(this);
        publicVolumeSub.setOnClickListener(this);
        publicVolumeAdd.setOnClickListener(this);
        demandVolumeSub.setOnClickListener(this);
        demandVolumeAdd.setOnClickListener(this);
        fullscreenVolumeSub.setOnClickListener(this);
        fullscreenVolumeAdd.setOnClickListener(this);
        interFaceVolumeSub.setOnClickListener(this);
        interFaceVolumeAdd.setOnClickListener(this);
        passthroughVolumeSub.setOnClickListener(this);
        passthroughVolumeAdd.setOnClickListener(this);
        videoModeVolumeSub.setOnClickListener(this);
        videoModeVolumeAdd.setOnClickListener(this);
        passthroughLayout.setOnClickListener(this);
        publicBoardSwitch.setOnCheckedChangeListener(this);
        demandBoardSwitch.setOnCheckedChangeListener(this);
        fullscreenSwitch.setOnCheckedChangeListener(this);
        interFaceSwitch.setOnCheckedChangeListener(this);
        systemIntoView.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        com.calvilix.ktv.util.Logger.debug(TAG, "isChecked =" + isChecked);
        // Each toggle writes its boolean under its own key with type 0. Only the inter-face switch
        // also passes the new state to notifyOpenorCloseQr.
        switch (buttonView.getId()) {
            case R.id.publicboard_switchbtn://公版开关
                Common.saveShare(getContext(), 0, "sanshuiTB", "volumestatekey", isChecked);
                break;
            case R.id.fullscreen_switchbtn://原版开关
                Common.saveShare(getContext(), 0, "sanshuiTB", "yuanbanstatekey", isChecked);
                break;
            case R.id.demandboard_switchbtn://点播时音量
                Common.saveShare(getContext(), 0, "sanshuiTB", "hdmivolumekey", isChecked);
                break;
            case R.id.inter_face_switchbtn://回字码
                Common.saveShare(getContext(), 0, "sanshuiTB", "hdmiqrkey", isChecked);
                if (fragmentListener != null) {
                    fragmentListener.notifyOpenorCloseQr(isChecked);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolsImg_close:
                dismiss();
                break;
            // Both buttons act the same way: since there are just two resolutions, stepping in
            // either direction flips the label between "1080P" and "720P" and stores it.
            case R.id.inter_facesetting_volume_sub://界面设置音量 减
            case R.id.inter_facesetting_volume_add://界面设置 音量加
                //1080p 720p
                String interFacevalue = interFaceValue.getText().toString();
                if (interFacevalue == null || "".equals(interFacevalue)) {
                    return;
                }
                // Any text other than "1080P" becomes "1080P".
                if (interFacevalue.equals("1080P")) {
                    interFacevalue = "720P";
                } else {
                    interFacevalue = "1080P";
                }
                interFaceValue.setText(interFacevalue);
                writeShare("inter_face_value", interFacevalue, 2);
                break;
            case R.id.passthrough_initvoice://初始化
                // Opens a separate DeviceInfoDialog; this panel is not dismissed.
                DeviceInfoDialog systemDeviceDialog = new DeviceInfoDialog(getContext());
                systemDeviceDialog.show();
                break;
            case R.id.passthroughsetting_volume_sub://音频直通减
                // Example: from 0, the decrement gives -1, which wraps to 2 (length 3 minus 1),
                // and the modulo leaves 2. The modulo also folds a higher starting value seeded
                // from volumeOutputType back into 0..2, e.g. 4 becomes 3, then 0.
                passthroughIndex--;
                if (passthroughIndex < 0) {
                    passthroughIndex = outputTypes.length - 1;
                }
                passthroughIndex = passthroughIndex % outputTypes.length;
                // The device is applied first and the label updated after; the label call also
                // stores the index under "Audio_Output_Type".
                applyAudioOutput(passthroughIndex);
                updatePassthroughLabel(passthroughIndex);

                break;
            case R.id.passthroughsetting_volume_add://音频直通增加
                passthroughIndex++;
                // Example: 2 + 1 = 3 and 3 % 3 = 0, so stepping up from SPDIF wraps back to AV.
                passthroughIndex = passthroughIndex % outputTypes.length;
                applyAudioOutput(passthroughIndex);
                updatePassthroughLabel(passthroughIndex);

                break;
            case R.id.setting_volume_sub://公板音量减
                publicVolume--;
                // Clamped, not wrapped: at 1 the sub button leaves the value at 1.
                if (publicVolume < 1) {
                    publicVolume = 1;
                }
                publicBoardValue.setText(String.valueOf(publicVolume));
                // Stored as text with type 1, the same type init reads it back with.
                writeShare("public_volume", String.valueOf(publicVolume), 1);
                // The same value is copied into KtvHelper.maxRetries, so code reading that field
                // sees it without reading the store.
                KtvHelper.maxRetries = publicVolume;
                break;
            case R.id.setting_volume_add://公板音量加
                publicVolume++;
                // Upper clamp: at 15 the add button leaves the value at 15.
                if (publicVolume > 15) {
                    publicVolume = 15;
                }
                publicBoardValue.setText(String.valueOf(publicVolume));
                writeShare("public_volume", String.valueOf(publicVolume), 1);
                KtvHelper.maxRetries = publicVolume;
                break;
            case R.id.demandsetting_volume_sub://点播减
                demandVolume--;
                if (demandVolume < 1) {
                    demandVolume = 1;
                }
                demandBoardValue.setText(String.valueOf(demandVolume));
                // Stored under "demand_volume". Unlike the public volume, no KtvHelper field is
                // updated.
                writeShare("demand_volume", String.valueOf(demandVolume), 1);
                break;
            case R.id.demandsetting_volume_add://点播增加
                demandVolume++;
                if (demandVolume > 15) {
                    demandVolume = 15;
                }
                demandBoardValue.setText(String.valueOf(demandVolume));
                writeShare("demand_volume", String.valueOf(demandVolume), 1);
                break;
            case R.id.fullscreensetting_volume_sub://全屏减
                fullscreenSeconds -= 1;
                // Floors at 0. A value of 0 shows voice_close and is stored as "0", which init
                // also displays as voice_close on the next open.
                if (fullscreenSeconds <= 0) {
                    fullscreenSeconds = 0;
                    fullscreenValue.setText(getContext().getString(R.string.voice_close));
                } else {
                    fullscreenValue.setText(fullscreenSeconds + "s");
                }
                writeShare("fullscreen_value", String.valueOf(fullscreenSeconds), 1);
                // KtvHelper.selectedIndex and the listener receive the new seconds in the same
                // step as the store.
                KtvHelper.selectedIndex = fullscreenSeconds;
                notifyTimeChange();
                break;
            case R.id.fullscreensetting_volume_add://全屏加
                // No upper limit here: e.g. 6 becomes 7 and shows "7s".
                fullscreenSeconds += 1;
                fullscreenValue.setText(fullscreenSeconds + "s");
                writeShare("fullscreen_value", String.valueOf(fullscreenSeconds), 1);
                KtvHelper.selectedIndex = fullscreenSeconds;
                notifyTimeChange();
                break;
            case R.id.videomodelsetting_volume_sub://视频模式减
                // Example: from 0, the decrement gives -1, which wraps to 1, and the modulo keeps
                // 1. The index changes now, but the store is written only if the user confirms in
                // showRebootDialog.
                videoModeIndex--;
                if (videoModeIndex < 0) {
                    videoModeIndex = videoModes.length - 1;
                }
                videoModeIndex = videoModeIndex % videoModes.length;
                Log.d("video_Sub", "a_" + videoModeIndex);
                showRebootDialog(videoModeIndex);
                break;
            case R.id.videomodelsetting_volume_add://视频模式加
                videoModeIndex++;
                // With two modes, 1 + 1 = 2. Since 2 is not greater than the length, the modulo
                // does the wrap: 2 % 2 = 0.
                if (videoModeIndex > videoModes.length) {
                    videoModeIndex = 0;
                }
                videoModeIndex = videoModeIndex % videoModes.length;
                Log.d("video_Add", "b_" + videoModeIndex);
                showRebootDialog(videoModeIndex);
                break;
            case R.id.systemInto:
                // The listener is notified before dismiss because onDismiss clears
                // fragmentListener.
                if (fragmentListener != null) {
                    fragmentListener.notifyShowAdmin();
                }
                dismiss();
                break;

        }
    }

    /**
     * 监听dialog消失时的监听操作
     *
     * @param dialog
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Once these are cleared, the listener calls in onClick and onCheckedChanged are skipped.
        fragmentListener = null;
        context = null;
    }

    private void applyAudioOutput(int audioType) {
        // Maps the index to a single device name: 1 HDMI, 0 audiocodec, 2 SPDIF, anything else
        // snddaudio0. These line up with the labels in updatePassthroughLabel, where 3 is TDM0.
        if (audioType == 1) {
            audioDevices.clear();
            audioDevices.add("AUDIO_HDMI");
        } else if (audioType == 0) {
            audioDevices.clear();
            audioDevices.add("audiocodec");
        } else if (audioType == 2) {
            audioDevices.clear();
            audioDevices.add("AUDIO_SPDIF");
        } else {
            audioDevices.clear();
            audioDevices.add("snddaudio0");
        }
        // The list is sent under "audio_devices_out_active". The index is then kept on the
        // application instance, which init reads on the next open.
        audioSettings.setListParameter(audioDevices, "audio_devices_out_active");
        SingsKtvApplication.getmInstance().volumeOutputType = audioType;
    }

    /**
     * 捕获Home键
     */
    private void setupKeyListener() {
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Set on every key event, so any key other than Home resets the flag to false.
                SingsKtvApplication.getmInstance().isPressHome = keyCode == KeyEvent.KEYCODE_HOME;

                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    dismiss();
                }
                // Returning false leaves the key to the dialog's default handling.
                return false; // 默认返回 false
            }
        });
    }

    /**
     * 重启提示信息
     *
     * @param mode
     */
    private void showRebootDialog(final int mode) {

        // Any exception while building or showing the prompt is printed and swallowed; the label
        // has already been updated by then.
        try {
            //分辨率编号设置
            final Intent intent = new Intent("action.ktv.settings.receiver");
            intent.putExtra("settings_type_key", "settings_hdmi_output");
            switch (mode) {
                case 1:
                    intent.putExtra("hdmi_output_type", "402");
                    break;
                case 0:
                    intent.putExtra("hdmi_output_type", "405");
                    break;
            }
            // The label changes before confirmation. If the user cancels, the new label and
            // videoModeIndex stay in place while the store keeps the old mode.
            updateVideoModeLabel(mode);
            //重启提示信息
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(R.drawable.icon);
            builder.setTitle(context.getString(R.string.m_diag_title));
            builder.setMessage(context.getString(R.string.m_diag_msg));
            // The positive button carries the m_diag_no text and only cancels; the confirming
            // action is on the negative button below.
            builder.setPositiveButton(context.getString(R.string.m_diag_no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {

                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton(context.getString(R.string.m_diag_yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            //模式执行
                            context.sendBroadcast(intent);
                            // Reads videoModeIndex at click time rather than the mode parameter;
                            // the two match unless another step happened while the prompt was
                            // open.
                            writeShare("video_output_inter_face_type", String.valueOf(videoModeIndex), 2);

                            // SDK_INT above 20 means API 21 (Android 5.0) and up, where the reboot
                            // is requested by broadcast. Older versions run reboot through su.
                            if (Build.VERSION.SDK_INT > 20) {
                                //android5.0以上重启
                                final Intent rebootIntent = new Intent("android.intent.action.REBOOT");
                                rebootIntent.putExtra("nowait", 1);
                                rebootIntent.putExtra("interval", 1);
                                rebootIntent.putExtra("window", 0);
                                context.sendBroadcast(rebootIntent);
                            } else {
                                //android5.0以下root重启
                                try {
                                    Log.v(TAG, "root Runtime->shutdown");
                                    String cmd = "reboot";
                                    // waitFor blocks the calling thread until the su process
                                    // exits; any failure is printed and ignored.
                                    Runtime.getRuntime().exec(new String[]{"su", "-c", cmd}).waitFor();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles indexes 0..3 and shows AV for anything else. It also stores the index, so every
     * relabel is also a store write.
     */
    private void updatePassthroughLabel(int passthroughIndex) {
        switch (passthroughIndex) {
            case 0:
                passthroughValue.setText("AV");
                break;
            case 1:
                passthroughValue.setText("HDMI");
                break;
            case 2:
                passthroughValue.setText("SPDIF");
                break;
            case 3:
                passthroughValue.setText("TDM0");
                break;
            default:
                passthroughValue.setText("AV");
                break;
        }
        writeShare("Audio_Output_Type", String.valueOf(passthroughIndex), 2);
    }

    /**
     * Modes other than 0 and 1 leave the label unchanged. Note that the order here (0 HDMI, 1 AV)
     * differs from the passthrough labels.
     */
    private void updateVideoModeLabel(int mode) {
        switch (mode) {
            case 0:
                videoModelValue.setText("HDMI");
                break;
            case 1:
                videoModelValue.setText("AV");
                break;
        }
    }
}
