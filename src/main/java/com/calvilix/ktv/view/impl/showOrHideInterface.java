/*
 * Callbacks that toggle the selected-songs box and the QR code.
 */
package com.calvilix.ktv.view.impl;

/**
 * 显示或隐藏监听
 */
public interface showOrHideInterface {
    public void showOrHideSelectSongsBox();
    public void showOrHideQrCode();
}
