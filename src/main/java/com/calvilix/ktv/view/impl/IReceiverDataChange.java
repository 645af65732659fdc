package com.calvilix.ktv.view.impl;

/**
 * Result of a data request: the command id, the number of items and the returned json.
 */
public interface IReceiverDataChange {
    public void onSuccess(int commandId, int listCount, String jsonValue);

    public void onFailed();
}
