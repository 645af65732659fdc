package com.calvilix.ktv.util;

/**
 * FTP 相关回调
 */
public class FtpHelper {

    /**
     * FTP 下载 (升级包) 的监听
     */
    public interface FtpListener {
    }
}
