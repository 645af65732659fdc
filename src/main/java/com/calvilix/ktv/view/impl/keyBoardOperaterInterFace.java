/*
 * Keyboard action callbacks for playback, volume, QR display, replay and next video, plus an
 * online status sent on exit.
 */
package com.calvilix.ktv.view.impl;

/**
 * 键盘操作监听
 */
public interface keyBoardOperaterInterFace {
    public void ExitAppSendAppOnlineStatus(String status);
    public void kbPlayOrPause();
    public void kbShoworHideQr();
    public void kbVolumeAdd();
    public void kbVolumeSub();
    public void kbYuanBanPlay();
    public void kbnextPlayVideo();
    public void kbrePlayvideo();
}
