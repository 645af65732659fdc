/*
 * Callback interface with one no-argument method for implementers to run when notified.
 */
package com.calvilix.ktv.view.impl;

public interface IChangUICallback {
    public void notifyChangeUi();
}
