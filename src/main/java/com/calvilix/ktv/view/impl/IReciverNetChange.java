/*
 * Callback told whether the network is connected after a change.
 */
package com.calvilix.ktv.view.impl;

public interface IReciverNetChange {
    public void notifyNetChange(boolean isConnected);
}
