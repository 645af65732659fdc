package com.calvilix.ktv.view.impl;

/**
 * Progress of an app update download.
 */
public interface UpdateAppCallback {
    public void onSuccess(String path);

    public void onProgress(int progress);

    public void onFailure(String msg);
}
