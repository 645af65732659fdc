package com.calvilix.ktv.view.impl;

import com.calvilix.ktv.handler.SettingHandler;

/**
 * Phone-remote server events: the server life cycle plus the setting operations of
 * SettingHandler.OperationListener.
 */
public interface IServerListener extends SettingHandler.OperationListener {
    public void onStarted();

    public void onStopped();

    public void onError(Exception e);

    public void notifyUSBdisk();
}
