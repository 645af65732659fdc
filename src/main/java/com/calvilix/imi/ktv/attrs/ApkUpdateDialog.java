/*
 * Shows a dialog that the user cannot dismiss, which installs an APK from external storage; the
 * mode given to the constructor picks the source. Modes 0 and 2 wait one second on a Handler
 * before acting. Mode 0 silently installs the APK at the U-disk path; on success it waits three
 * more seconds, closes the dialog, notifies the listener and launches the package named by
 * KtvHelper.youtubePackage. Mode 1 hands auin.apk on the USB path to KtvHelper.installApk at once.
 * Mode 2 installs ytb.apk only when its version code is higher than the installed one. onClick
 * copies the file named by KtvHelper.lastMessage to AppConfig.outApkFile and opens it with the
 * system installer through installApk.
 */
package com.calvilix.imi.ktv.attrs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.util.Logger;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.bases.utils.Common;
import com.fentaria.bases.version.VersionIdTools;
import com.fentaria.keyboary.BaseApplication;
import com.tw.chan.ktv.R;

import java.io.File;

public class ApkUpdateDialog extends BaseDialog implements View.OnClickListener , DialogInterface.OnDismissListener{

    private static final String TAG = ApkUpdateDialog.class.getSimpleName();
    private LinearLayout container;
    private TextView textView;
    private Button button;
    private ImageView imageView;
    /**
     * Values 0, 1 and 2 select the install source in init; any other value makes init do nothing
     * after the layout is set. The same value is also passed to BaseDialog's constructor.
     */
    private int mode = 0;
    /**
     * Mode 0 calls this listener without a null check, so setFragmentListener must be called
     * before that delayed step runs.
     */
    private IFragmentListener fragmentListener;

    public ApkUpdateDialog(Context context , int mode) {
        super(context , mode);
        this.mode = mode;

    }
    /**
     * On API 24 and above the file is exposed through a FileProvider content URI with authority
     * "<package>.fileprovider" plus a read grant, because plain file URIs cannot be handed to
     * another app there. Older versions pass Uri.fromFile directly.
     */
    private void installApk(File file) {
        try {
            if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上 或者>=
                // Records the install_key flag in the "sanshuiTB" preferences before the installer
                // is launched.
                Common.saveShare(getContext() , 0 , "sanshuiTB" , "install_key" , true);
                Logger.info(TAG,  "UpdataAPK:" + VersionIdTools.getPackageName(getContext()) + ".fileprovider");
                Uri apkUri = FileProvider.getUriForFile(getContext() , VersionIdTools.getPackageName(getContext()) + ".fileprovider" , file);
                Logger.info(TAG, "UpdataAPK1:" + file.getAbsolutePath());
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //文件的mime类型
                install.setDataAndType(apkUri , "application/vnd.android.package-archive");
                getContext().startActivity(install);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file) , "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFragmentListener(IFragmentListener listener) {
        this.fragmentListener = listener;
    }

    @Override
    protected void init() {
        setContentView(R.layout.mt_setupotherapk);

        // With both calls the dialog stays up until an install step calls dismiss itself.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        imageView = findViewById(R.id.inStallOtherApkUI);

        // The Handler binds to the looper of the thread running init, so the delayed install steps
        // run on that thread.
        Handler handler = new Handler();
        Runnable runnable = null;
        switch (mode) {
            case 0:
                // install the update apk from the U disk
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SingsKtvApplication.getmInstance();
                            String apkPath = SingsKtvApplication.UDISKPATH + KtvHelper.ytbApkPath;
                            File apkFile = new File(apkPath);
                            if (apkFile.exists()) {
                                // Only a return code of 0 counts as success; any other code closes
                                // the dialog without launching anything.
                                if (KtvHelper.installSilent(VersionIdTools.getPackageName(BaseApplication.getContext()) , apkFile.getAbsolutePath()) == 0) {
                                    // Posting on imageView delays the close-and-launch step by
                                    // 3000 ms on the UI thread.
                                    imageView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismiss();
                                            fragmentListener.shutDownDismissPresentation();
                                            Intent launchIntent = SingsKtvApplication.getmInstance().getPackageManager().getLaunchIntentForPackage(KtvHelper.youtubePackage);
                                            BaseApplication.getContext().startActivity(launchIntent);
                                        }
                                    } , 3000);
                                } else {
                                    dismiss();
                                }
                            } else {
                                dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismiss();
                        }
                    }
                };
                // Mode 0 starts one second after init.
                handler.postDelayed(runnable , 1000);
                break;
            case 1:
                SingsKtvApplication.getmInstance();
                String uKey = SingsKtvApplication.USBPATH + File.separator + "auin.apk";
                File ukeyFile = new File(uKey);
                // Mode 1 runs immediately, does not check that the file exists, and does not
                // dismiss the dialog.
                KtvHelper.installApk(ukeyFile);
                break;
            case 2:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SingsKtvApplication.getmInstance();
                            String uKey = SingsKtvApplication.USBPATH + File.separator + "ytb.apk";
                            File ukeyFile = new File(uKey);
                            if (ukeyFile.exists()) {
                                try {
                                    PackageManager packageManager = getContext().getPackageManager();
                                    //获取手机中已经安装的apk信息
                                    PackageInfo packageInfo = packageManager.getPackageInfo(KtvHelper.youtubePackage , 0);
                                    int cursionCode = 0;
                                    if (packageInfo != null) {
                                        cursionCode = packageInfo.versionCode;
                                    }
                                    //寻找当前手机中未安装apk
                                    PackageInfo packageArchive = packageManager.getPackageArchiveInfo(ukeyFile.getAbsolutePath() , 1);
                                    int apkCode = 0;
                                    if (packageArchive != null) {
                                        apkCode = packageArchive.versionCode;
                                    }
                                    Logger.debug(TAG , "cursion:" + cursionCode + " apK:" + apkCode);
                                    // For example, installed version 12 and file version 15
                                    // installs; 15 against 15 skips.
                                    if (apkCode > cursionCode) {
                                        KtvHelper.installApk(ukeyFile);
                                    }
                                } catch (Exception e) {
                                    KtvHelper.installApk(ukeyFile);
                                    e.printStackTrace();
                                    dismiss();
                                }
                            }
                            // The dialog is closed whether or not an install was started, and also
                            // when the file is missing.
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismiss();
                        }

                    }
                };
                handler.postDelayed(runnable , 1000);
                break;
            default:
        }

    }

    @Override
    public void onClick(View v) {
        int  id = v.getId();
        switch (id){
            case R.id.btn_usb_update_no:
                dismiss();
                break;
            case R.id.btn_usb_update_ok:
                container.setVisibility(View.GONE);
                textView.setText(getContext().getString(R.string.usb_update_waiting));
                // The copy runs in a later UI-thread message, so the waiting text is set before
                // the copy starts.
                button.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File originFile = new File(KtvHelper.lastMessage);
                            File outFilePath = new File(AppConfig.outApkFile);
                            boolean status = KtvHelper.copyFile(originFile , outFilePath);
                            // When the copy reports false, the dialog stays open showing the
                            // waiting text.
                            if(status){
                                dismiss();
                                File ukeyFile = new File(AppConfig.outApkFile);
                                installApk(ukeyFile);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismiss();
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void other() {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Drops the listener reference once the dialog is dismissed.
        this.fragmentListener = null;
    }
}
