package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.view.impl.checkActivateInterface;
import com.tw.chan.ktv.R;

/**
 * Play-back code (device activation) dialog. The typed code is sent to the server with
 * KtvHelper.activatePlayBackCode on a worker thread; only a "success" reply from the server
 * activates the device, and then activateListener.activateSuccessEvent runs.
 */
public class DevicePlaybackCodeDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = DevicePlaybackCodeDialog.class.getSimpleName();

    /**
     * Told once the server has accepted the code. MainActivity sets itself here.
     */
    public checkActivateInterface activateListener;

    private TextView deviceText;
    private EditText codeInput;
    private Button okButton;
    private Button cancelButton;

    /**
     * Message 1 carries the server's answer in arg1 (1 = activated, 0 = refused or no answer).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) return;
            okButton.setEnabled(true);
            if (msg.arg1 == 1) {
                dismiss();
                if (activateListener != null) {
                    activateListener.activateSuccessEvent();
                }
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.playback_code_failed),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    public DevicePlaybackCodeDialog(Context context) {
        super(context);
    }

    private void installKeyListener() {
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                SingsKtvApplication.getmInstance().isPressHome = keyCode == KeyEvent.KEYCODE_HOME;
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    dismiss();
                }
                return false;
            }
        });
    }

    @Override
    protected void init() {
        setContentView(R.layout.dialog_new_playback_code);
        installKeyListener();
        deviceText = (TextView) findViewById(R.id.playback_code_device);
        codeInput = (EditText) findViewById(R.id.playback_code_input);
        okButton = (Button) findViewById(R.id.playback_code_ok);
        cancelButton = (Button) findViewById(R.id.playback_code_cancel);
        deviceText.setText(String.format(getContext().getString(R.string.dialog_device_memi),
                KtvHelper.appVersion));
    }

    @Override
    protected void setListener() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void other() {
        // The code has to be answered or cancelled; a stray touch outside does not close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playback_code_ok:
                final String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    return;
                }
                // One request at a time; the button comes back with the answer.
                okButton.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean activated = KtvHelper.activatePlayBackCode(KtvHelper.appVersion, code);
                        Logger.debug(TAG, "activatePlayBackCode =" + activated);
                        handler.sendMessage(handler.obtainMessage(1, activated ? 1 : 0, 0));
                    }
                }).start();
                break;
            case R.id.playback_code_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
