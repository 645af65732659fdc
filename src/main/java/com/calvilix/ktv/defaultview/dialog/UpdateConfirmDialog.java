/*
 * Asks the user to confirm an app update, then hands the download to a SystemUpdateDialog that
 * receives this dialog as its listener, so the results come back here. Confirm disables both
 * buttons, opens that dialog and dismisses this one. notifyIschecked installs the APK at
 * AppConfig.outApkFile through an ACTION_VIEW intent. notifyError re-enables the buttons, deletes
 * any file at that path and shows a failure toast. HOME dismisses the dialog.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.util.FtpHelper;
import com.calvilix.ktv.view.manager.CheckVersionRunnable;
import com.fentaria.bases.utils.Common;
import com.fentaria.bases.version.VersionIdTools;
import com.tw.chan.ktv.R;

import java.io.File;

public class UpdateConfirmDialog extends BaseDialog implements FtpHelper.FtpListener,
		CheckVersionRunnable.IVersionCheckListener {
	private static final String TAG = UpdateConfirmDialog.class.getSimpleName();
	private Button cancelButton = null;
	private Button confirmButton = null;
	private TextView messageText = null;
	private String updateUrl = null;

	public UpdateConfirmDialog(Context context, String updateUrl) {
		super(context);
		this.updateUrl = updateUrl;
	}

	@Override
	protected void init() {
		setContentView(R.layout.update_comfirm);
		initKeyListener();
		cancelButton = (Button) findViewById(R.id.update_cancel);
		confirmButton = (Button) findViewById(R.id.update_comfirm);
		messageText = (TextView) findViewById(R.id.updateMessage);
	}

	@Override
	protected void other() {

	}

	@Override
	protected void setListener() {

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		confirmButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				messageText.setText(getContext().getString(R.string.ktv_message_updating));
				confirmButton.setEnabled(false);
				cancelButton.setEnabled(false);
				// The new dialog is shown before this one is dismissed, and the download result is
				// reported through this instance's callbacks.
				new SystemUpdateDialog(getContext(), updateUrl, UpdateConfirmDialog.this).show();

				dismiss();
			}
		});
	}

	@Override
	public void notifyIschecked(boolean ischecked, String messageText) {
		// Neither argument is consulted, so every call attempts the install.
		installApk(new File(AppConfig.outApkFile));
		dismiss();
	}

	@Override
	public void loading(long total, long current) {

	}

	@Override
	public void notifyError() {
		confirmButton.setEnabled(true);
		cancelButton.setEnabled(true);

		deleteFile(AppConfig.outApkFile);
		Toast.makeText(getContext(), getContext().getString(R.string.ktv_update_failed_tip), Toast.LENGTH_LONG).show();
	}

	private void deleteFile(String src) {
		File file = new File(src);
		// The result of delete is ignored, and a missing file is a no-op.
		if (file.exists()) {
			file.delete();
		}
	}

	private void installApk(File file) {
		Intent intent;
		if (Build.VERSION.SDK_INT >= 24) {
			// Stores true under "install_key" in the "sanshuiTB" preferences before the installer
			// is launched.
			Common.saveShare(getContext(), 0, "sanshuiTB", "install_key", true);
			Uri apkUri = FileProvider.getUriForFile(getContext(),
					VersionIdTools.getPackageName(getContext()) + ".fileprovider",
							file);
			intent = new Intent(Intent.ACTION_VIEW);
			// setFlags replaces all existing flags, so the read grant must be added after it with
			// addFlags.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 授予读取安装包的权限
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// FLAG_ACTIVITY_NEW_TASK is set on both paths because the dialog's context need not be an
		// Activity.
		getContext().startActivity(intent);
	}

	private void initKeyListener() {
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				SingsKtvApplication.getmInstance();
				// Same HOME handling as the other dialogs: the flag is set only for HOME, and
				// false is returned so default handling continues.
				if (keyCode == KeyEvent.KEYCODE_HOME) {
					SingsKtvApplication.isPressHome = true;
				} else {
					SingsKtvApplication.isPressHome = false;
				}
				if (keyCode == KeyEvent.KEYCODE_HOME) {
					dismiss();
				}
				return false;
			}
		});
	}
}
