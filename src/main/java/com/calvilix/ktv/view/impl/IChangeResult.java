/*
 * Callback pair: one method takes a long time value, the other takes no arguments.
 */
package com.calvilix.ktv.view.impl;

public interface IChangeResult {
    public void notifyChangeTime(long time);
    public void onFinish();
}
