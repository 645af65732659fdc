/*
 * Lets the user change one of two stored passwords, chosen by position: 0 is the admin password
 * and 1 is the video decoding password. Confirm runs confirmUpdate. That calls saveShare, which
 * checks the old password against the stored one, validates the new one and writes it back through
 * Common.saveShare. Only a saved decoding password makes confirmUpdate rebuild the KtvMinVideoView
 * player. Cancel, the close button, an outside touch and the HOME key all dismiss without saving.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.KtvMinVideoView;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.fentaria.bases.utils.Common;
import com.tw.chan.ktv.R;

public class PasswordUpdateDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = PasswordUpdateDialog.class.getSimpleName();

    /**
     * key是否有改动
     */
    private boolean isUpdate = false;

    /**
     * 标题
     */
    private TextView textTitle;
    /**
     * 老密码
     */
    private TextView dialog_managePassTitle;
    /**
     * 新密码
     */
    private TextView dialog_managePassTitle2;
    /**
     * 关闭
     */
    private ImageButton imgClose;
    /**
     * 老密码输入
     */
    private EditText dialog_managePass;
    /**
     * 新密码输入
     */
    private EditText dialog_managePass2;
    /**
     * 确定
     */
    private Button btn_confirm;
    /**
     * 取消
     */
    private Button btn_cancel;

    /**
     * 真实键值
     */
    private String value = "";

    private Context context = null;

    /** 针对密码的设置 0 .  为管理员，1. 代表解密。 */
    private int position ;

    /**
     * position picks the key that saveShare reads and writes; 0 and 1 are the values it maps to a
     * key.
     */
    public PasswordUpdateDialog(Context context, int position) {
        super(context);
        this.context = context;
        this.position = position;
    }

    /**
     * 设置title
     */
    private void setLabels() {
        textTitle.setText(getContext().getString(R.string.VideoDecodingPasswordUpdate));
        dialog_managePassTitle.setText(getContext().getString(R.string.bms_OldPassword));
        dialog_managePassTitle2.setText(getContext().getString(R.string.bms_NewPassword));
    }

    /**
     * saveShare returns nothing, so it marks isUpdate when a new decoding password was saved, and
     * only then is the player rebuilt.
     */
    private void confirmUpdate() {
        // Cleared first so that a failed attempt after an earlier successful one does not rebuild
        // the player again.
        isUpdate = false;
        saveShare();
        if (isUpdate) {
            KtvMinVideoView.getmInstance().rebuildPlayer();
        }
    }

    private void bindKeyListener(){
        // HOME sets isPressHome to true and dismisses; any other key sets it to false. Returning
        // false leaves every key to the default dialog handling, so BACK still cancels.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                SingsKtvApplication.getmInstance().isPressHome = keyCode == KeyEvent.KEYCODE_HOME ? true : false;
                if(keyCode == KeyEvent.KEYCODE_HOME){
                    dismiss();
                }
                return false;
            }
        });
    }

    /**
     * 校验旧密码，通过后保存新密码。
     */
    private void saveShare() {
        // Both inputs are trimmed, so surrounding spaces neither count toward the 8-character
        // minimum nor take part in the comparison; for example "  abc  " counts as 3 characters
        // and fails.
        String oldPass = dialog_managePass.getText().toString().trim();
        String newPass = dialog_managePass2.getText().toString().trim();
        String key ="";
        if(position == 0){
            key = "admin_pwd_key";
        }else if(position == 1){
            // 解码密码
            key = "encryption_pwd_key";
        }
        // The stored password for the chosen key. An empty value means none was ever saved, and
        // the old password must then match the built-in default below.
        String defKey = Common.getShare(getContext(),2,"sanshuiTB",key)
                .toString();
        if("".equals(defKey)){
            defKey = "13193024";
        }
        // The checks run in this order: old empty, old shorter than 8, old not matching, new
        // empty, new shorter than 8. The first failure shows its toast and returns, with nothing
        // saved and the dialog still open.
        if("".equals(oldPass)){
            Toast.makeText(getContext(),getContext().getString(R.string.PasswordInputoldPass),Toast.LENGTH_SHORT).show();
            return;
        }
        if(oldPass.length() <8){
            Toast.makeText(getContext(),getContext().getString(R.string.PasswordMustBe6Bit),Toast.LENGTH_SHORT).show();
            return;
        }
        if(!oldPass.equals(defKey)){
            Toast.makeText(getContext(),getContext().getString(R.string.OldIncorrectPassword),Toast.LENGTH_SHORT).show();
            return;
        }

        if("".equals(newPass)){
            Toast.makeText(getContext(),getContext().getString(R.string.PasswordInputnewPass),Toast.LENGTH_SHORT).show();
            return;
        }
        if(newPass.length() < 8){
            Toast.makeText(getContext(),getContext().getString(R.string.NewPasswordMustBe6Bit),Toast.LENGTH_SHORT).show();
            return;
        }

        // 数据正确，保存新密码
        if(position  == 0){
            // 保存的地址
            Common.saveShare(getContext(),2,"sanshuiTB","admin_pwd_key",newPass);
        }else{
            // Only the decoding password raises isUpdate, and that is what makes confirmUpdate
            // rebuild the player; the admin branch saves without it.
            Common.saveShare(getContext(),2,"sanshuiTB","encryption_pwd_key",newPass);
            isUpdate = true;
        }
        // 更新成功
        Toast.makeText(getContext(),getContext().getString(R.string.PasswordupdateSuccess),Toast.LENGTH_SHORT).show();
        // The dialog is dismissed here, before control returns to confirmUpdate and the player is
        // rebuilt.
        dismiss();
    }

    @Override
    protected void init() {
        // Views can only be looked up after setContentView, and setLabels needs the three text
        // views bound, so it runs last.
        setContentView(R.layout.dialog_manage_setpass);
        setCanceledOnTouchOutside(true);
        bindKeyListener();
        textTitle = (TextView) findViewById(R.id.text_title_edt);
        imgClose = (ImageButton) findViewById(R.id.img_close_dailog);
        dialog_managePassTitle = (TextView) findViewById(R.id.dialog_managePassTitle_tv);
        dialog_managePassTitle2 = (TextView) findViewById(R.id.dialog_managePassTitle2_tv);
        dialog_managePass = (EditText) findViewById(R.id.dialog_managePass);
        dialog_managePass2 = (EditText) findViewById(R.id.dialog_managePass2);
        btn_confirm = (Button) findViewById(R.id.dialog_manageConfirm);
        btn_cancel = (Button) findViewById(R.id.dialog_manageCancel);
        setLabels();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm is the only path that saves; cancel and close throw the typed inputs away.
            case R.id.dialog_manageConfirm:
                confirmUpdate();
                break;
            case R.id.dialog_manageCancel:
                dismiss();
                break;
            case R.id.img_close_dailog:
                dismiss();
                break;
        }
    }

    @Override
    protected void other() {
    }

    @Override
    protected void setListener() {
        imgClose.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

}
