/*
 * Abstract dialog base whose onCreate turns on cancel-on-touch-outside and then calls three
 * subclass hooks in a fixed order: init, setListener, other. Views must be created in init,
 * because setListener and other run after it and rely on them.
 */
package com.calvilix.ktv.defaultview.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tw.chan.ktv.R;

public abstract class BaseDialog extends Dialog {

    private final static String TAG = BaseDialog.class.getSimpleName();

    public BaseDialog(Context context){
        // Falls back to the app's HelpsDialog theme.
        this(context, R.style.HelpsDialog);
    }
    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected abstract void init();

    protected abstract void setListener();

    protected abstract void other();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        init();
        setListener();
        other();
    }
}
