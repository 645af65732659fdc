/*
 * Displays the message given to the constructor in the volume layout and closes itself
 * automatically. init sets the text and installs a key listener that records HOME presses in the
 * application object and dismisses on HOME. other runs last in BaseDialog.onCreate and posts a
 * dismiss 500 ms later.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.tw.chan.ktv.R;

public class VolumeDialog extends BaseDialog {

    private Context context;
    private String message;
    private TextView messageView;
    private Handler handler ;

    public VolumeDialog(@NonNull Context context, String message) {
        super(context);
        // new Handler() binds to the constructing thread's Looper, so that thread must have one.
        // The delayed dismiss runs on that thread.
        handler = new Handler();
        this.context = context;
        this.message = message;
    }

    private void installKeyListener() {
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                SingsKtvApplication.getmInstance().isPressHome = keyCode == KeyEvent.KEYCODE_HOME;
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    VolumeDialog.this.dismiss();
                }
                return false;
            }
        });
    }

    @Override
    protected void init() {
        setContentView(R.layout.layout_volume);
        installKeyListener();
        messageView = findViewById(R.id.txtVolumemess);
        // message is used exactly as passed, and the text is set once during onCreate.
        messageView.setText(message);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void other() {
        // The delay counts from onCreate. The posted dismiss is never removed, so it still runs if
        // the dialog was closed earlier.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VolumeDialog.this.dismiss();
            }
        }, 500);
    }
}
