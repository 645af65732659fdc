/*
 * Shows an about panel with the app version, a QR code and memo text built from
 * KtvHelper.appVersion, and the expiry date from KtvHelper. init finds every view before calling
 * showQrCode, which fills the views it uses.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.fentaria.bases.utils.Common;
import com.tw.chan.ktv.R;

public class QrCodeDialog extends BaseDialog {
	
	private static final String TAG =  QrCodeDialog.class.getSimpleName();
	
	private TextView memoText;
	private ImageView qrImage;
	private Context context;
	private TextView versionText;
	private TextView expireText;
	private ImageView closeButton;
	
	public QrCodeDialog(Context context) {
		super(context);
		this.context = context;
	}
	

	/**
	 * Any exception is caught and printed, and the views later in this block are left unfilled.
	 * For example, if building the QR code fails, the memo and expiry text stay as the layout left
	 * them.
	 */
	private void showQrCode(){
			try{
				Bitmap qrcode = Common.createQRCode(KtvHelper.appVersion, 300);
				qrImage.setImageBitmap(qrcode);
			
				String memo  = getContext().getResources().getString(R.string.dialog_device_memi);
				// The newline placed before it in the format argument puts the version on its own
				// line.
				memo = String.format(memo, "\n"+ KtvHelper.appVersion);
				memoText.setText(memo);
				
				String expiredate = KtvHelper.appContext.getString(R.string.exprisetitle)+KtvHelper.getExpireDate();
				expireText.setText(expiredate);
			}catch(Exception e){e.printStackTrace();}

	}

	@Override
	protected void init() {
		this.setContentView(R.layout.layout_downsongtip);
		closeButton = (ImageView) findViewById(R.id.downclose);
		qrImage = (ImageView) findViewById(R.id.qrcode);
		memoText = (TextView) findViewById(R.id.unitCodeview);
		versionText = (TextView) findViewById(R.id.about_app_version);
		expireText = (TextView) findViewById(R.id.about_exdate_textview);
		String versionName = KtvHelper.getAppVersion(context);
		versionName = String.format(getContext().getString(R.string.app_version),versionName);
		versionText.setText(versionName);
	    showQrCode();
	}



	@Override
	protected void other() {
		
	}


	@Override
	protected void setListener() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
	}

}
