/*
 * Listener with one no-argument callback; implementers supply what happens on that event.
 */
package com.calvilix.ktv.view.impl;

/**
 * 激活成功处理监听
 */

public interface checkActivateInterface {
    public void activateSuccessEvent();
}
