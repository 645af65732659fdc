/*
 * Shows an update dialog that runs a LoadPatchRunnable for updateUrl on a new background thread
 * and reflects its callbacks in the views. init() looks up the views, starts that thread with an
 * inner IVersionCheckListener, and installs the Home-key handler. The worker's callbacks post
 * numbered messages to the Handler, so view changes happen on the Handler's thread: 3 updates the
 * percentage and 2 shows the failure view. On success, 1 and then 4 are posted, which show the
 * install view, then tell the outer listener and dismiss.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.view.manager.CheckVersionRunnable;
import com.calvilix.ktv.view.manager.LoadPatchRunnable;
import com.tw.chan.ktv.R;

import java.text.NumberFormat;

public class SystemUpdateDialog extends BaseDialog {
    private static final String TAG = SystemUpdateDialog.class.getSimpleName();
    private TextView tipText;
    private TextView progressText;
    private ProgressBar progressBar;
    private LinearLayout installLayout;
    private LinearLayout failedLayout;
    private Button okButton;
    /**
     * Told of success when message 4 is handled; it may be null, which is checked there.
     */
    private CheckVersionRunnable.IVersionCheckListener listener;
    private String updateUrl;
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that constructs
     * the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Success view: the install layout is shown and the tip, progress and failure
                    // views are hidden.
                    installLayout.setVisibility(View.VISIBLE);
                    tipText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    failedLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    tipText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    installLayout.setVisibility(View.GONE);
                    failedLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // As packed in loading(), arg1 carries the total and arg2 the current length.
                    int total = msg.arg1;
                    int current = msg.arg2;
                    // Example: a total of 200 and a current length of 50 give 25%.
                    int percent = calcPercent(current, total);
                    progressBar.setProgress(percent);
                    progressText.setText(percent + "%");
                    break;
                case 4:
                    // Queued right after message 1, so the dialog is dismissed straight after
                    // switching to the install view.
                    if (listener != null) {
                        listener.notifyIschecked(true, "");
                    }
                    dismiss();
                    break;
            }

        }
    };

    /**
     * 捕获Home键
     */
    private void setupKeyListener() {
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Set on every key event, so keys other than Home reset the flag to false.
                SingsKtvApplication.getmInstance().isPressHome = keyCode == KeyEvent.KEYCODE_HOME;
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    dismiss();
                }
                return false; // 默认返回 false
            }
        });
    }

    public SystemUpdateDialog(Context context, String updateUrl, CheckVersionRunnable.IVersionCheckListener listener) {
        super(context);
        this.listener = listener;
        this.updateUrl = updateUrl;
    }

    @Override
    protected void init() {
        setContentView(R.layout.layout_auto_updatesystem);
        tipText = (TextView) findViewById(R.id.update_tip_view);
        progressText = (TextView) findViewById(R.id.progressView);
        progressBar = (ProgressBar) findViewById(R.id.update_progressbar);
        installLayout = (LinearLayout) findViewById(R.id.installView);
        failedLayout = (LinearLayout) findViewById(R.id.installFailedView);
        okButton = (Button) findViewById(R.id.ok_install);
        // The update starts as soon as the views are found; the key handler is installed after the
        // thread starts.
        startUpdate();
        setupKeyListener();
    }

    private void startUpdate() {
        Thread thread = new Thread(new LoadPatchRunnable(getContext(), updateUrl, new CheckVersionRunnable.IVersionCheckListener() {
            @Override
            public void loading(long totalLength, long currentLength) {
                // The lengths are narrowed to int to fit the message args, keeping only their low
                // 32 bits. The total goes in arg1 and the current length in arg2.
                handler.sendMessage(handler.obtainMessage(3, (int) totalLength, (int) currentLength));
            }

            @Override
            public void notifyError() {
                handler.sendMessage(handler.obtainMessage(2));
            }

            @Override
            public void notifyIschecked(boolean isChecked, String newVersionUrl) {
                // Both arguments are ignored, and any call here is treated as success.
                com.calvilix.ktv.util.Logger.debug(TAG, "notifyIschecked");
                handler.sendMessage(handler.obtainMessage(1));
                handler.sendMessage(handler.obtainMessage(4));
            }
        }, null));
        thread.start();
    }

    public int calcPercent(int NowValue, int TotalValue) {
        NumberFormat percentFormat = NumberFormat.getInstance();
        percentFormat.setMaximumFractionDigits(2);//保留两位小数
        // Float division: 1 of 3 gives 33.33, which rounds to 33. A total of 0 gives infinity or
        // NaN, and Math.round turns these into Integer.MAX_VALUE or 0. percentFormat does not take
        // part in the result.
        float percent = (float) NowValue / (float) TotalValue * 100;
        return Math.round(percent);
    }

    @Override
    protected void other() {

    }

    @Override
    protected void setListener() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The OK button only dismisses the dialog.
                dismiss();
            }
        });
    }
}
