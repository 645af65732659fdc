package com.fentaria.bases.qrcode.camera;

import android.hardware.Camera.Size;

/**
 * 视频数据获取监听器,集成此接口,即可截取视频数据进行处理,比如扫描二维码等
 **/
public interface PreviewFrameShotListener {
    /**
     * 
     * @param data
     *            数据
     * @param size
     *            数据格式 (现在格式)
     */
    public void onPreviewFrame(byte[] data, Size size);

}
