/*
 * Declares cancel and confirm click callbacks, each receiving an int type.
 */
package com.calvilix.ktv.defaultview.base;

public interface ConfirmCallback {
    void onClickCancelListener(int type);
    void onClickConfirmListener(int type);
}
