/*
 * Shows a stored message in a text view, with one button that dismisses the dialog when clicked.
 * When built with singleButton true, the button starts hidden, and showConfirmButton(true) reveals
 * it and reapplies the current message. The key listener writes into the application-wide
 * isPressHome flag whether the latest key was Home, and it dismisses the dialog on Home.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.tw.chan.ktv.R;

public class ConfirmDialog extends BaseDialog {

    /**
     * When true, init hides the confirm button, and it stays hidden until showConfirmButton(true)
     * is called.
     */
    private boolean singleButton;

    private String message;

    private TextView messageView ;

    private Button confirmBtn;

    public ConfirmDialog(Context context, boolean singleButton){
        super(context);
        this.singleButton = singleButton;
    }

    private void installKeyListener(){
        // Each key event overwrites the shared isPressHome flag, so the flag reflects only the
        // most recent key. Returning false leaves every key unconsumed, so default handling still
        // runs after a Home dismiss.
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

    /**
     * Only the true case acts: it shows the button and sets the text again, because setMessage
     * alone never touches an already-built view.
     */
    public void showConfirmButton(boolean visible){
        if(visible){
            confirmBtn.setVisibility(View.VISIBLE);
            messageView.setText(message);
            messageView.requestLayout();
        }
    }
    
    /**
     * Only stores the text. It reaches the screen when init runs or through
     * showConfirmButton(true).
     */
    public void setMessage(String message){
    	this.message = message;
    }

    @Override
    protected void setListener() {
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void init() {
        setContentView(R.layout.layout_comfirm);
        installKeyListener();
        messageView = findViewById(R.id.messageContent);
        confirmBtn = findViewById(R.id.singleBtn);
        messageView.setText(message);
        if(singleButton){
            confirmBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void other() {

    }
}
