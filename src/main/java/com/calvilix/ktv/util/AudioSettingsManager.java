package com.calvilix.ktv.util;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;

/**
 * 音频输出设置: 通过 AudioManager.setParameters 设置列表型参数,
 * 如 audio_devices_out_active=audiocodec,AUDIO_SPDIF
 */
public class AudioSettingsManager {

    private final static String TAG = "AudioSettingsManager";

    private AudioManager mAudioManager;

    public AudioSettingsManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 设置列表型参数, 多个值用逗号连接; 按 setParameters 文档的 key1=value1;key2=value2; 格式以分号结尾
     */
    public void setListParameter(ArrayList<String> values, String key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(values.get(i));
        }
        String param = key + "=" + sb.toString() + ";";
        Logger.debug(TAG, "setParameters " + param);
        mAudioManager.setParameters(param);
    }

    /**
     * 设置当前的音频输出设备
     */
    public void setActiveDevices(ArrayList<String> devices, String key) {
        setListParameter(devices, key);
    }
}
