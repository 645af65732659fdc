/*
 * Edits the scrolling notice text. init fills the box with the value stored under scroll_key.
 * Clear empties only the box. Confirm publishes the box's text to KtvHelper.noticeWords, stores it
 * under the same key and dismisses. Cancel, close, an outside touch and HOME all dismiss without
 * storing anything.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.fentaria.bases.utils.Common;
import com.tw.chan.ktv.R;

public class ScrollTextDialog extends BaseDialog implements View.OnClickListener{

    private static final String TAG = ScrollTextDialog.class.getSimpleName();

    private EditText dialog_manageText;
    /**
     * 关闭
     */
    private ImageButton imgClose;
    /**
     * 清除
     */
    private Button btn_clear;
    /**
     * 确定
     */
    private Button btn_confirm;
    /**
     * 取消
     */
    private Button btn_cancel;

    public ScrollTextDialog(Context context) {
        super(context);
    }

    private void bindKeyListener(){
        // HOME sets isPressHome and dismisses, while other keys clear the flag. Returning false
        // keeps default handling such as BACK.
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

    @Override
    protected void init() {
        setContentView(R.layout.dialog_manage_scrolling_text);
        setCanceledOnTouchOutside(true);
        bindKeyListener();
        dialog_manageText = (EditText) findViewById(R.id.dialog_manageText);
        imgClose = (ImageButton) findViewById(R.id.img_close_dailog);
        btn_clear = (Button) findViewById(R.id.dialog_manageClear);
        btn_confirm = (Button) findViewById(R.id.dialog_manageConfirm);
        btn_cancel = (Button) findViewById(R.id.dialog_manageCancel);
       // Prefilled with the stored text, so Confirm without edits writes the same value back.
       String text =  Common.getShare(getContext(), 2, "sanshuiTB", "scroll_key")
                .toString();
        dialog_manageText.setText(text);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_manageCancel:
                dismiss();
                break;
            case R.id.img_close_dailog:
                dismiss();
                break;
            case R.id.dialog_manageClear:
                // Only clears the field; the stored text stays unchanged until Confirm.
                dialog_manageText.setText("");
                break;
            case R.id.dialog_manageConfirm:
                // The text is not trimmed: spaces are kept, and an empty box stores an empty
                // notice.
                String rollingText = dialog_manageText.getText().toString();
                // Setting the static first makes the new text visible to the running app at once.
                // The stored copy is what init shows the next time the dialog opens.
                KtvHelper.noticeWords = rollingText;
                Common.saveShare(getContext(), 2, "sanshuiTB", "scroll_key", rollingText);
                Toast.makeText(getContext(),getContext().getString(R.string.scroll_text_updatesuccess),Toast.LENGTH_LONG).show();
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
        btn_clear.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }
}
