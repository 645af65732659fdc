/*
 * Listener declaring five no-argument popup operations, one method per action, each handled by the
 * implementer.
 */
package com.calvilix.ktv.view.impl;

/**
 弹窗操作监听
 */

public interface popup_operator_interface {
    public void operate_unmute();
    public void operate_play_or_pause();
    public void operate_qiege();
    public void operate_yuanban_chang();
    public void operate_tryAgain();
}
