/*
 * Numeric keypad dialog that collects up to eight digits and, on OK, checks them against passwords
 * that init loads according to mode. The mode's own password is tried first, and its action
 * depends on the mode: the maintenance activity, the shutdown activity, system settings or the
 * server parameter dialog. The other password fields open fixed tools whatever the mode: settings,
 * locale settings, server parameters, USB debugging on or off, the baud-rate dialog, the restore
 * activity or an external app. All buttons share one onClick, which edits inputBuffer and mirrors
 * it into inputField. The listener passed to setFragmentListener is dropped on dismiss.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilix.imi.ktv.attrs.BaudRateDialog;
import com.calvilix.imi.ktv.attrs.force_restore_dbbase;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.view.ShutdownActivity;
import com.calvilix.ktv.view.SystemMainTainActivity;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.bases.utils.Common;
import com.fentaria.keyboary.BaseApplication;
import com.tw.chan.ktv.R;

public class PasswordDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private final static String logTag = PasswordDialog.class.getSimpleName();
    /**
     * Chosen by the caller and read both by init, to pick passwords, and by onClick, to pick the
     * action. Modes 0 and 1 share the stored admin password, while 2 and 3 use fixed values.
     */
    private int mode ;
    private TextView titleView ;
    private ImageView closeButton ;
    private EditText inputField ;
    private ImageView deleteButton ;
    private ImageView clearButton ;
    private Button button1 ;
    private Button button2 ;
    private Button button3 ;
    private Button button4 ;
    private Button button5 ;
    private Button button6 ;
    private Button button7 ;
    private Button button8 ;
    private Button button9 ;
    private Button button0 ;
    private Button cancelButton ;
    private Button okButton ;
    /**
     * Digits typed so far. onClick never lets it grow past eight characters.
     */
    private StringBuffer inputBuffer = new StringBuffer();
    private IFragmentListener fragmentListener ;
    private String correctPassword ;//当前模式的验证密码
    private String settingsPassword = "";//服务器参数密码
    private String usbPassword = "";//USB调试开启密码
    private String usbDebugClosePassword = "";//USB调试关闭密码
    private String fileManagerPassword = "";//文件管理器密码
    private String vancedPassword = "";//googlevanced管理器密码
    private String settingsAltPassword = "";//系统设置备用密码
    private String sysInfoPassword = "";//串口管理器
    private String localePassword = "";//多语言设置密码
    private String restorePassword = "";//restore歌曲库密码

    /**
     * Uses BaseDialog's default theme. mode is stored here because init reads it later, during
     * onCreate on the first show.
     */
    public PasswordDialog(Context context, int mode) {
        super(context);
        this.mode = mode ;
    }

    /**
     * Stores in the application object whether the pressed key was HOME, and closes the dialog on
     * HOME. Returning false leaves every key unconsumed, so normal dialog key handling still runs.
     */
    private void installKeyListener() {
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                SingsKtvApplication.getmInstance().isPressHome = keyCode == KeyEvent.KEYCODE_HOME;
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    PasswordDialog.this.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Optional. When it is set, a correct password in modes 0 and 1 calls its
     * shutDownDismissPresentation before the activity starts. onDismiss clears it.
     */
    public void setFragmentListener(IFragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    @Override
    protected void init() {
        setContentView(R.layout.layout_login);
        setOnDismissListener(this);
        setCanceledOnTouchOutside(true);
        installKeyListener();
        titleView = findViewById(R.id.collecttip_title);
        closeButton = findViewById(R.id.collect_dialog_closes);
        inputField = findViewById(R.id.collect_searcher_key_com);
        deleteButton = findViewById(R.id.collect_back_delete_key_com);
        clearButton = findViewById(R.id.collect_back_clear_key_com);
        button1 = findViewById(R.id.collect_one);
        button2 = findViewById(R.id.collect_two);
        button3 = findViewById(R.id.collect_three);
        button1 = findViewById(R.id.collect_one);
        button4 = findViewById(R.id.collect_four);
        button5 = findViewById(R.id.collect_five);
        button6 = findViewById(R.id.collect_six);
        button7 = findViewById(R.id.collect_seven);
        button8 = findViewById(R.id.collect_eight);
        button9 = findViewById(R.id.collect_nive);
        button0 = findViewById(R.id.collect_zero);
        cancelButton = findViewById(R.id.collect_cancel);
        okButton = findViewById(R.id.collect_ok);
        titleView.setText(getContext().getString(R.string.bms_setPass));
        switch (mode) {
            case 0:
            case 1:
                // Modes 0 and 1 read the admin password from shared storage and use a built-in
                // default when the stored value is empty. Every alternate password field is also
                // assigned.
                correctPassword = Common.getShare(getContext(), 2,
                        "sanshuiTB", "admin_pwd_key").toString();
                if ("".equals(correctPassword)) {
                    correctPassword = "88888888";
                }
                settingsPassword = "86868688";
                usbPassword = "86868666";
                usbDebugClosePassword = "66686868";
                fileManagerPassword = "20210525";
                vancedPassword = "62501202";
                settingsAltPassword = "78787878";
                localePassword = "98989898";
                sysInfoPassword = "87878787";
                restorePassword = "66668888";
                break;
            // Mode 2 assigns every alternate except settingsAltPassword and restorePassword, which
            // keep their initial values.
            case 2:
                correctPassword = "78787878";//系统设置密码
                localePassword = "98989898";//多语言设置密码
                settingsPassword = "86868688";//服务器参数密码
                usbPassword = "86868666";//USB调试开启密码
                usbDebugClosePassword = "66686868";//USB调试关闭密码
                fileManagerPassword = "20210525";//文件管理器密码
                vancedPassword = "62501202";//googlevanced管理器密码
                sysInfoPassword = "87878787";//串口管理器
                break;
            case 3:
                // Mode 3 assigns only correctPassword and then falls through to default, which
                // does nothing.
                correctPassword = "77777777";
            default:
                break;
        }
        Logger.debug(logTag , "oldpwd loaded");
    }

    @Override
    protected void setListener() {
        closeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void other() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_dialog_closes:
            case R.id.collect_cancel:
                dismiss();
                return;
            case R.id.collect_back_clear_key_com:
                inputBuffer.delete(0 , inputBuffer.length());
                break;
            case R.id.collect_back_delete_key_com:
                // The guard keeps delete on an empty buffer from calling delete(-1, 0), which
                // would throw.
                if (inputBuffer.length() > 0) {
                    inputBuffer.delete(inputBuffer.length()-1, inputBuffer.length());
                }
                break;
            case R.id.collect_one:
                // Each digit key appends its own button label, so the label text is what gets
                // compared. For example, with eight digits already entered, pressing 1 returns
                // here and the buffer and field stay as they are.
                if (inputBuffer.length() < 8){
                    inputBuffer.append(button1.getText());
                } else {
                    return;
                }
                break;
            case R.id.collect_two:
                if (inputBuffer.length() < 8){
                    inputBuffer.append(button2.getText());
                } else {
                    return;
                }
                break;
            case R.id.collect_three:
                if (inputBuffer.length() < 8){
                    inputBuffer.append(button3.getText());
                } else {
                    return;
                }
                break;
            case R.id.collect_four:
                if (inputBuffer.length() < 8){
                    inputBuffer.append(button4.getText());
                } else {
                    return;
                }
                break;
            case R.id.collect_five:
                if (inputBuffer.length() < 8) {
                    inputBuffer.append(button5.getText());
                } else {
                    return;
                }
                break;
            case R.id.collect_six:
                if (inputBuffer.length() < 8) {
                    inputBuffer.append(button6.getText());
                } else {
                    return;
                }
                break;
            case R.id.collect_seven:
                if (inputBuffer.length() < 8) {
                    inputBuffer.append(button7.getText());
                } else {
                    return;
                }
                break;
            case R.id.collect_eight:
                if (inputBuffer.length() < 8) {
                    inputBuffer.append(button8.getText());
                } else {
                    return;
                }
                break;
            case R.id.collect_nive:
                if (inputBuffer.length() < 8) {
                    inputBuffer.append(button9.getText());
                } else {
                    return;
                }
                break;
            case R.id.collect_zero:
                if (inputBuffer.length() < 8) {
                    inputBuffer.append(button0.getText());
                } else {
                    return;
                }
                break;
            case R.id.collect_ok:
                // OK with an empty buffer does nothing. Otherwise the buffer is tried against
                // correctPassword first and then against each alternate in this fixed order. The
                // first match wins, so if two fields held the same value, only the earlier branch
                // would run.
                if (inputBuffer.length() > 0) {
                    if (correctPassword.equals(inputBuffer.toString())) {
                        // Each mode case dismisses and returns. A mode without a case only
                        // dismisses.
                        switch (mode){
                            case 0:
                                if (null != fragmentListener) {
                                    // The presentation is shut down before the new activity is
                                    // started.
                                    fragmentListener.shutDownDismissPresentation();
                                }
                                getContext().startActivity(new Intent(getContext() , SystemMainTainActivity.class));
                                PasswordDialog.this.dismiss();
                                return;
                            case 1:
                                if (null != fragmentListener) {
                                    fragmentListener.shutDownDismissPresentation();
                                }
                                getContext().startActivity(new Intent(getContext() , ShutdownActivity.class));
                                PasswordDialog.this.dismiss();
                                return;
                            case 2:
                                // Opens the platform settings screen by its intent action string.
                                getContext().startActivity(new Intent("android.settings.SETTINGS"));
                                PasswordDialog.this.dismiss();
                                return;
                            case 3:
                                ServerParameterDialog dialog = new ServerParameterDialog(getContext());
                                // The server parameter dialog is shown before this one is
                                // dismissed.
                                dialog.show();
                                PasswordDialog.this.dismiss();
                                return;
                            default:
                                break;
                        }
                        PasswordDialog.this.dismiss();
                    } else if (settingsAltPassword.equals(inputBuffer.toString())) {
                        // From here on, each alternate password opens the same target in every
                        // mode.
                        getContext().startActivity(new Intent("android.settings.SETTINGS"));
                        PasswordDialog.this.dismiss();
                    } else if (localePassword.equals(inputBuffer.toString())) {
                        getContext().startActivity(new Intent("android.settings.LOCALE_SETTINGS"));
                        PasswordDialog.this.dismiss();
                    } else if (settingsPassword.equals(inputBuffer.toString())) {
                        ServerParameterDialog dialog = new ServerParameterDialog(getContext());
                        dialog.show();
                        PasswordDialog.this.dismiss();
                    } else if (usbPassword.equals(inputBuffer.toString())) {
                        //开启USB调试
                        if (!KtvHelper.enableUsbDevice()){
                            // If enabling fails, the dialog stays open with the digits kept and no
                            // toast is shown.
                            return;
                        }
                        Toast.makeText(getContext() , getContext().getString(R.string.usb_open_msg) , Toast.LENGTH_SHORT).show();
                        PasswordDialog.this.dismiss();
                    } else if (usbDebugClosePassword.equals(inputBuffer.toString())) {
                        //关闭USB调试
                        KtvHelper.disableUsbDevice();
                        // The result of disabling is not checked, so this toast appears either
                        // way.
                        Toast.makeText(getContext() , getContext().getString(R.string.closeusbdebugstring) , Toast.LENGTH_SHORT).show();
                        PasswordDialog.this.dismiss();
                    }else if (sysInfoPassword.equals(inputBuffer.toString())) {
                        BaudRateDialog baudRateDialog = new BaudRateDialog(getContext());
                        // Opens the baud-rate dialog and closes this one.
                        baudRateDialog.show();
                        PasswordDialog.this.dismiss();
                    }else if (restorePassword.equals(inputBuffer.toString())) {
                        // Starts the restore activity with this dialog's context.
                        getContext().startActivity(new Intent(getContext() , force_restore_dbbase.class));
                        PasswordDialog.this.dismiss();
                    }else {
                        if (fileManagerPassword.equals(inputBuffer.toString())) {
                            // Asks the package manager for a launch intent of a fixed package. If
                            // that package has no launch intent the result is null and nothing
                            // starts, but the dialog still closes.
                            Intent intent = SingsKtvApplication.getmInstance().getPackageManager().
                                    getLaunchIntentForPackage("com.softwinner.TvdFileManager");
                            if (null != intent) {
                                BaseApplication.getContext().startActivity(intent);
                            }
                            PasswordDialog.this.dismiss();
                        } else if (vancedPassword.equals(inputBuffer.toString())) {
                            // Same lookup for a second fixed package, with the same null handling.
                            Intent intent = SingsKtvApplication.getmInstance().getPackageManager().
                                    getLaunchIntentForPackage("com.vanced.manager");
                            if (null != intent) {
                                BaseApplication.getContext().startActivity(intent);
                            }
                            PasswordDialog.this.dismiss();
                        } else {
                            // No password matched. The error toast shows and the digits stay in
                            // place for editing.
                            Toast.makeText(getContext() , getContext().getString(R.string.Passworderror) , Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // OK always returns here, so the field refresh below is skipped.
                return;
            default:
                return;
        }
        // Mirrors the edited buffer into the visible field after clear, delete or an accepted
        // digit.
        inputField.setText(inputBuffer.toString());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Releases the listener when the dialog closes. A later show of the same instance needs
        // setFragmentListener to be called again.
        fragmentListener = null;
    }
}
