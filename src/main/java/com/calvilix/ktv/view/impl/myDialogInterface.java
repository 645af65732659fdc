/*
 * Dialog button callbacks; the OK press passes a message id.
 */
package com.calvilix.ktv.view.impl;

/**
 * 对话框按钮监听
 */
public interface myDialogInterface {
    public void myButtonOK(int msgid);
    public void myButtonCancle();
}
