/*
 * Uses the dialogs style and shows a tip string above a progress bar taken from layout_updatedb.
 * The tip and a ProgressListener are handed in at construction, and init inflates the layout,
 * finds the bar and the tip view, and shows the tip. Home dismisses the dialog, and every key
 * updates the shared isPressHome flag.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.tw.chan.ktv.R;

public class ProgressDialog extends BaseDialog{

    private ProgressBar progressBar;
    private TextView tipText;
    private String tip;
    private Context context;
    private ProgressListener listener;


    public ProgressDialog(Context context, String tip, ProgressListener listener){
        super(context,R.style.dialogs);
        this.context = context;
        this.listener = listener;
        this.tip = tip;
    }

    private void installKeyListener(){
        // Each key rewrites isPressHome; Home also dismisses. Returning false leaves the key for
        // default handling.
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    SingsKtvApplication.getmInstance().isPressHome = true;
                } else {
                    SingsKtvApplication.getmInstance().isPressHome = false;
                }

                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    dismiss();
                }
                return false;
            }
        });
    }


    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {
        setContentView(R.layout.layout_updatedb);
        installKeyListener();
        progressBar = findViewById(R.id.download_progress);
        tipText = findViewById(R.id.warnTip);
        tipText.setText(tip);
    }

    @Override
    protected void other() {

    }

    /**
     * Callback that takes an int progress value. RechargeDialog holds one of these and calls
     * onProgress(0) when it closes after a matching success result.
     */
    public interface ProgressListener{
        public void onProgress(int pro);
    }

}
