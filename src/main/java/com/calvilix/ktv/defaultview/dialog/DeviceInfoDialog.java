/*
 * Read-only device information panel. init fills text views with the app version, an id line, the
 * local IP, the total and free space of the application's UDISKPATH, a song count from the
 * database and a stored local-song count, then draws a QR code of size 200. The local-song line is
 * written through a Handler message, not directly, so it updates when the handler's looper
 * processes that message. Pressing Home or touching outside dismisses the dialog, and each key
 * also rewrites the shared isPressHome flag.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.NetUtils;
import com.fentaria.bases.utils.Common;
import com.fentaria.bases.utils.FileUtils;
import com.tw.chan.ktv.R;

import java.net.InetAddress;

public class DeviceInfoDialog extends BaseDialog {
    private TextView apkVersionView;
    private TextView deviceIdView;
    private TextView deviceIpView;
    private TextView diskCountView;
    private TextView songCountView;
    private TextView localSongView;
    private ImageView qrImage;
    private TextView diskFreeView;
    
    public DeviceInfoDialog(Context context) {
		super(context);
	}

	/**
	 * Set in init before the handler message is sent and read in handleMessage; it stays 0 until
	 * then.
	 */
	private int localSongCount = 0;
    /**
     * Encodes KtvHelper.appVersion, the same value shown on the id line. Any failure is only
     * printed and leaves the image unset.
     */
    private void showQrCode(){
        try {
            Bitmap qrcode = Common.createQRCode(KtvHelper.appVersion, 200);
            qrImage.setImageBitmap(qrcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * the dialog. It ignores msg.what (init sends 2) and always rewrites the local-song line from
	 * localSongCount.
	 */
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            localSongView.setText(String.format(getContext().getResources().getString(R.string.dialog_device_localcount), String.valueOf(localSongCount)));
        }
    };
    private void installKeyListener(){
        // Same Home handling as the other dialogs: each key rewrites isPressHome, Home also
        // dismisses, and no key is consumed.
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
    protected void init() {
        setContentView(R.layout.device_dialog);
        setCanceledOnTouchOutside(true);
        installKeyListener();
        apkVersionView = (TextView)findViewById(R.id.apkversionview);
        deviceIdView = (TextView)findViewById(R.id.deviceIdview);
        deviceIpView = (TextView)findViewById(R.id.deviceIP);
        diskCountView = (TextView)findViewById(R.id.deviceDiskcount);
        diskFreeView = (TextView)findViewById(R.id.devicediskFree);
        songCountView = (TextView)findViewById(R.id.deviceSongcount);
        localSongView = (TextView)findViewById(R.id.devicelocalsong);
        qrImage = (ImageView)findViewById(R.id.deviceIDimage);
        // The version line comes from KtvHelper.getAppVersion(context), while the id line below
        // uses the static KtvHelper.appVersion field.
        apkVersionView.setText(String.format(getContext().getResources().getString(R.string.dialog_device_version), KtvHelper.getAppVersion(getContext())));
        deviceIdView.setText(String.format(getContext().getResources().getString(R.string.dialog_device_memi), KtvHelper.appVersion));
        InetAddress ip;
        ip = NetUtils.getLocalIpAddress();
        if(ip != null) {
            deviceIpView.setText(String.format(getContext().getResources().getString(R.string.dialog_device_ip), ip.toString().substring(1)));
        }else
        {
            deviceIpView.setText(String.format(getContext().getResources().getString(R.string.dialog_device_ip), " "));
        }
        // The unit "GB" is appended after formatting, right after the number FileUtils returns for
        // UDISKPATH.
        diskCountView.setText(String.format(getContext().getResources().getString(R.string.dialog_device_total), String.valueOf(FileUtils.getTotalSpace(SingsKtvApplication.getmInstance().UDISKPATH))) + "GB");
        diskFreeView.setText(String.format(getContext().getResources().getString(R.string.dialog_device_free), String.valueOf(FileUtils.getFreeSpace(SingsKtvApplication.getmInstance().UDISKPATH))) + "GB");
        int songcount = DbSqlManager.Search("", 6, "", 0, "");
        songCountView.setText(String.format(getContext().getResources().getString(R.string.dialog_device_songcount),String.valueOf(songcount)));
        // The Integer cast means the value stored under localsong_key must be an Integer. A
        // missing value would fail to unbox into the int field, and a value of another type would
        // fail the cast.
        localSongCount = (Integer) Common.getShare(getContext(), 1, "sanshuiTB", "localsong_key");
        // Enqueued rather than applied here; the text view changes only when handleMessage runs.
        handler.sendMessage(handler.obtainMessage(2));
        showQrCode();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void other() {

    }
}
