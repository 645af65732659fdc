/*
 * Shows a numeric keypad that takes two entries in turn: first a collection number, then a
 * password. The digit keys append their labels to a shared buffer, and that buffer is copied into
 * the text field. The first OK looks the number up on a worker thread. The handler's message 1
 * then clears the field and switches the tip text. Each later OK checks the password against the
 * user that was found. If no user was found, it creates a collection folder from the number and
 * the password. Messages 2 and 3 report a wrong password or success, and success closes the
 * dialog.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.model.CollectUser;
import com.calvilix.ktv.util.Logger;
import com.tw.chan.ktv.R;

public class CollectPwdDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Log tag passed to Logger.log by the lookup thread.
     */
    private static final String tag = CollectPwdDialog.class.getSimpleName();
    private ImageView selectButton;
    private EditText collectKey;
    private ImageView backDeleteKey, backClearKey;
    private Button collectOne, collectTwo, collectThree, collectFour,
            collectFive, collectSix, collectSeven, collectEight, collectNive,
            collectZero, collectCancel, collectOK;
    /**
     * Digits typed so far. Every key case edits this buffer and onClick then copies it into
     * collectKey, so the field always shows the buffer, not the other way round.
     */
    private StringBuffer sb = new StringBuffer();

    private TextView tipText;
    /**
     * Set on the first OK with a non-empty buffer. From then on, an OK press means a password
     * entry.
     */
    private boolean is_input = false;
    /**
     * Becomes true only when the handler processes message 1 after the number lookup, so OK
     * presses during the lookup are dropped.
     */
    private boolean lookupDone = false;
    /**
     * Result of the lookup. Null means no collection exists for the number, and in that case the
     * second step creates one instead of checking a password.
     */
    private CollectUser userInfo;

    /**
     * Bound to the thread that built the dialog, so the worker threads post their results here
     * instead of touching views. The message codes are: 1 for lookup finished, 2 for wrong
     * password, 3 for login or folder creation succeeded.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    lookupDone = true;
                    tipText.setText(getContext().getString(R.string.collectpwd_tip_txt));
                    // Empties the buffer and the field so the same input can now take the
                    // password.
                    sb.delete(0, sb.length());
                    collectKey.setText(sb.toString());
                    break;
                case 2:
                    // The literal 1 is the value of Toast.LENGTH_LONG. The typed password is left
                    // in the field so it can be edited and sent again.
                    Toast.makeText(getContext(), getContext().getString(R.string.collectpwd_tip_error_txt), 1).show();
                    break;
                case 3:
                    Toast.makeText(getContext(), getContext().getString(R.string.loginsuccess_tip_txt), 1).show();
                    // Dismissing must happen on the dialog's thread, which is why success is
                    // routed through the handler.
                    dismiss();
                    break;
            }
        }

        ;
    };

    public CollectPwdDialog(Context context) {
        super(context);
    }

    private void bindBackKey() {

        // Stores whether each key event is Home in an application-wide flag, and closes the dialog
        // on Home. Returning false lets the dialog's normal key handling, such as Back, still run.
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                SingsKtvApplication.getmInstance().isPressHome = keyCode == KeyEvent.KEYCODE_HOME;
                if (keyCode == KeyEvent.KEYCODE_HOME)
                    dismiss();
                return false;
            }
        });

    }

    @Override
    protected void init() {
        setContentView(R.layout.layout_login);
        // Touching outside the dialog cancels it, just as the cancel and close buttons do.
        setCanceledOnTouchOutside(true);
        bindBackKey();
        tipText = (TextView) findViewById(R.id.collecttip_title);
        selectButton = (ImageView) findViewById(R.id.collect_dialog_closes);
        collectKey = (EditText) findViewById(R.id.collect_searcher_key_com);
        backDeleteKey = (ImageView) findViewById(R.id.collect_back_delete_key_com);
        backClearKey = (ImageView) findViewById(R.id.collect_back_clear_key_com);
        collectOne = (Button) findViewById(R.id.collect_one);
        collectTwo = (Button) findViewById(R.id.collect_two);
        collectThree = (Button) findViewById(R.id.collect_three);
        collectOne = (Button) findViewById(R.id.collect_one);
        collectFour = (Button) findViewById(R.id.collect_four);
        collectFive = (Button) findViewById(R.id.collect_five);
        collectSix = (Button) findViewById(R.id.collect_six);
        collectSeven = (Button) findViewById(R.id.collect_seven);
        collectEight = (Button) findViewById(R.id.collect_eight);
        collectNive = (Button) findViewById(R.id.collect_nive);
        collectZero = (Button) findViewById(R.id.collect_zero);
        collectCancel = (Button) findViewById(R.id.collect_cancel);
        collectOK = (Button) findViewById(R.id.collect_ok);
    }

    @Override
    protected void setListener() {
        // Every key and both edit icons share one onClick, which dispatches on the view id.
        selectButton.setOnClickListener(this);
        backDeleteKey.setOnClickListener(this);
        backClearKey.setOnClickListener(this);
        collectOne.setOnClickListener(this);
        collectTwo.setOnClickListener(this);
        collectThree.setOnClickListener(this);
        collectFour.setOnClickListener(this);
        collectFive.setOnClickListener(this);
        collectSix.setOnClickListener(this);
        collectSeven.setOnClickListener(this);
        collectEight.setOnClickListener(this);
        collectNive.setOnClickListener(this);
        collectZero.setOnClickListener(this);
        collectCancel.setOnClickListener(this);
        collectOK.setOnClickListener(this);
    }

    @Override
    protected void other() {

    }
    private String firstInput;
    private String secondInput;

    @Override
    public void onClick(View v) {
        // Cancel, close and OK return early because they do not change the buffer. Digit and edit
        // keys break out to the shared setText at the end.
        switch (v.getId()) {
            case R.id.collect_cancel:
            case R.id.collect_dialog_closes:
                dismiss();
                return;
            case R.id.collect_ok:
                // An empty buffer is ignored, so neither step can start with an empty number or
                // password.
                if (sb.length() <= 0) {
                    return;
                }
                // is_input is never cleared here, so every OK after the first, once the lookup has
                // finished, is a password attempt against the same firstInput and userInfo.
                if (!is_input) {
                    // Kept in a field so the lookup thread and every later password attempt use
                    // the same number.
                    firstInput = sb.toString();
                    is_input = true;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Database lookup runs off the dialog's thread. Its result lands in
                            // userInfo before message 1 is posted.
                            userInfo = SongDao.getCollectByNumber(firstInput);
                            Logger.log(tag, "userinfo =" + userInfo);
                            // Message 1 is posted even when no user was found, and the second step
                            // handles a null userInfo.
                            handler.sendMessage(handler.obtainMessage(1));
                        }
                    });
                    thread.start();
                } else {
                    // Until message 1 has been handled, userInfo may not be set yet, so presses in
                    // that window do nothing.
                    if (!lookupDone) {
                        return;
                    }
                    // Stored in a field because the worker thread below reads it.
                    secondInput = sb.toString();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(userInfo!=null){ //用户已经存在
                                // On a mismatch only message 2 is posted, so the dialog stays in
                                // password mode for another try.
                                if(!secondInput.equals(userInfo.getPassword())){
                                    handler.sendMessage(handler.obtainMessage(2));
                                }else{
                                    // On a match, the number becomes the application's current
                                    // collectNumber and is passed to SongDao.addCollectSongs
                                    // before success is shown.
                                    SingsKtvApplication.getmInstance().collectNumber = firstInput;
                                    SongDao.addCollectSongs(firstInput);
                                    handler.sendMessage(handler.obtainMessage(3));
                                }
                            }
                            else{
                                // With no existing user, a folder is saved with this number and
                                // password. If saving returns false, nothing is posted and the
                                // dialog stays open without a message.
                                boolean isScuess = SongDao.saveCollectFolder(firstInput, secondInput);
                                if(isScuess) {
                                    SingsKtvApplication.getmInstance().collectNumber = firstInput;
                                    handler.sendMessage(handler.obtainMessage(3));
                                }

                            }


                        }
                    });
                    thread.start();
                }
                return;
            case R.id.collect_zero:
                // Each digit key appends its own button label, so the layout's text decides which
                // character is typed.
                sb.append(collectZero.getText());
                break;
            case R.id.collect_one:
                sb.append(collectOne.getText());
                break;
            case R.id.collect_two:
                sb.append(collectTwo.getText());
                break;
            case R.id.collect_three:
                sb.append(collectThree.getText());
                break;
            case R.id.collect_four:
                sb.append(collectFour.getText());
                break;
            case R.id.collect_five:
                sb.append(collectFive.getText());
                break;
            case R.id.collect_six:
                sb.append(collectSix.getText());
                break;
            case R.id.collect_seven:
                sb.append(collectSeven.getText());
                break;
            case R.id.collect_eight:
                sb.append(collectEight.getText());
                break;
            case R.id.collect_nive:
                sb.append(collectNive.getText());
                break;
            case R.id.collect_back_clear_key_com:
                // Clear empties the buffer. Delete removes only the last character and does
                // nothing when the buffer is empty.
                sb.delete(0, sb.length());
                break;
            case R.id.collect_back_delete_key_com:
                if (sb.length() > 0)
                    sb.delete(sb.length() - 1, sb.length());
                break;
            default:
                return;
        }
        // Reached only by the digit and edit keys. It refreshes the field from the buffer.
        collectKey.setText(sb.toString());

    }

}
