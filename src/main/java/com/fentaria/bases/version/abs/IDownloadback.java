package com.fentaria.bases.version.abs;

import java.io.File;

/**
 * 文件下载回调 (在主线程回调)
 */
public interface IDownloadback {

    /** 开始下载 */
    void start();

    /**
     * 下载进度
     * @param total 总大小
     * @param current 已下载大小
     * @param isDownloading 是否正在下载 (false 为上传)
     */
    void loading(long total, long current, boolean isDownloading);

    /** 下载完成 */
    void finish(File file);

    /**
     * 下载失败
     * @param isOnCallback 是否在回调中出错
     */
    void error(boolean isOnCallback);
}
