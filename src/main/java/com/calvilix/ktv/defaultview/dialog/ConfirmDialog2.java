/*
 * Shows a two-button confirm dialog with a title and message taken from the setters, and reports
 * the user's choice to a ConfirmCallback along with a position supplied by the caller. When init
 * runs, it copies the values set so far into the views once. setListener then wires both buttons.
 * It dereferences the buttons that init looks up, so it relies on init having run first.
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
import com.calvilix.ktv.defaultview.base.ConfirmCallback;
import com.tw.chan.ktv.R;

public class ConfirmDialog2 extends BaseDialog {
	private static final String TAG = ConfirmDialog2.class.getSimpleName();

	private String title;
	private String message;
	private float textSize;
	private ConfirmCallback callback = null;
	private TextView titleView = null;
	private TextView messageView = null;
	private Button confirmButton = null;
	private Button cancelButton = null;
	private int position = 0;

	public ConfirmDialog2(Context context) {
		super(context);
	}



	/**
	 * Pressing HOME dismisses the dialog. isPressHome is rewritten on every key event and is true
	 * only for HOME. Returning false leaves the key unconsumed, so the normal dialog key handling
	 * still runs.
	 */
	private void installKeyListener(){
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				SingsKtvApplication.getmInstance().isPressHome = (keyCode == KeyEvent.KEYCODE_HOME  );
				if(keyCode == KeyEvent.KEYCODE_HOME){
					dismiss();
				}
				return false;
			}
		});
	}



	public void setMessage(String message) {
		this.message = message;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	
	/**
	 * position is not interpreted here; it is handed back unchanged to whichever callback method
	 * fires.
	 */
	public void setCallback(int position,ConfirmCallback callback){
		this.position = position;
		this.callback = callback;
	}
	
	@Override
	protected void init() {
		this.setContentView(R.layout.layout_double_dialog);
		installKeyListener();
		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_message);
		confirmButton = (Button) findViewById(R.id.dialog_comfirm);
		cancelButton = (Button) findViewById(R.id.dialog_cancel);
		titleView.setText(title);
		messageView.setText(message);
		if(textSize>0){
			messageView.setTextSize(textSize);
		}
	}

	@Override
	protected void other() {
		
	}

	@Override
	protected void setListener() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no callback set, a click neither reports nor dismisses, so the dialog stays
				// open.
				if(callback != null){
					callback.onClickConfirmListener(position);
					dismiss();
				}
				
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.onClickCancelListener(position);
					dismiss();
				}
				
			}
		});
	}

}
