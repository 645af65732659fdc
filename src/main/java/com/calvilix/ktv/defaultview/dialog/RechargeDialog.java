/*
 * Shows a QR code for an HTTP address on this device's local IP at port 8989, plus a close image
 * that dismisses the dialog. The layout is inflated in the constructor so its background can be
 * set there, and init later makes that same view the content view. As an IReceiverDataChange it
 * receives results: a success with command id 207 and a positive list count dismisses the dialog
 * and, if a listener is set, reports progress 0.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.NetUtils;
import com.calvilix.ktv.view.impl.IReceiverDataChange;
import com.fentaria.bases.utils.Common;
import com.tw.chan.ktv.R;

import java.net.InetAddress;

public class RechargeDialog extends BaseDialog implements IReceiverDataChange {
	private static final String TAG = RechargeDialog.class.getSimpleName();
	private RelativeLayout rootLayout;
	private ImageView closeImage;
	private View rootView = null;
	private ImageView rechargePayImage;
	private String payUrl;
	private ProgressDialog.ProgressListener listener;

	public RechargeDialog(Context context) {
		super(context);
		rootView = LayoutInflater.from(context).inflate(
				R.layout.layout_recharge, null);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.root_background);
		rootLayout.setBackgroundResource(R.drawable.icon_devicebind_background);
	}

	private void installKeyListener(){
		// Each key rewrites the shared isPressHome flag; Home also dismisses, and nothing is
		// consumed.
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

	private void setAddress(){
		InetAddress ip;
		try {
			ip = NetUtils.getLocalIpAddress();
			Logger.debug(TAG, "ip =" + ip);
			if (ip != null) {
				payUrl = "http://" + ip.getHostAddress() + ":8989/";
				try {
					Bitmap qrcoderecharge = Common.createQRCode(payUrl, 230);
					rechargePayImage.setImageBitmap(qrcoderecharge);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void setListener() {
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void init() {
		setContentView(rootView);
		installKeyListener();
		// These lookups work because rootView is now the content view. rechargePayImage must be
		// found before setAddress draws into it.
		closeImage = (ImageView)findViewById(R.id.phonePayClose);
		rechargePayImage = findViewById(R.id.recharge_pay);
		setAddress();
	}

	@Override
	public void onFailed() {

	}

	@Override
	public void onSuccess(int commandId, int listCount, String jsonValue) {
		// Only results with a positive listCount and command 207 act; every other result, and
		// onFailed, is ignored.
		if(listCount > 0 && listCount > 0){
			if(commandId == 207){
				dismiss();
				if(listener != null){
					listener.onProgress(0);
				}
			}
		}
	}

	@Override
	protected void other() {

	}
}
