/*
 * Runs the KTV maintenance menu. init binds each settings tile to onClick, which opens a dialog,
 * starts SongManagerActivity, shows a toast or closes the screen, depending on the tile.
 * Confirming the song-library prompt comes back through onClickConfirmListener and opens a song
 * sync dialog. Version check results reach notifyIschecked and are posted to the handler, which
 * shows them on the main thread. updateAlldataFinish leads to make, which builds an APK from a USB
 * patch and starts the system installer. Lifecycle methods write the static KtvHelper fields sign,
 * activeCode and version.
 */
package com.calvilix.ktv.view;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.calvilix.imi.ktv.attrs.ApkUpdateDialog;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.base.ConfirmCallback;
import com.calvilix.ktv.defaultview.dialog.ConfirmDialog;
import com.calvilix.ktv.defaultview.dialog.DbSyncDialog;
import com.calvilix.ktv.defaultview.dialog.DialogTemplate;
import com.calvilix.ktv.defaultview.dialog.ConfirmDialog2;
import com.calvilix.ktv.defaultview.dialog.PasswordDialog;
import com.calvilix.ktv.defaultview.dialog.PasswordUpdateDialog;
import com.calvilix.ktv.defaultview.dialog.ScrollTextDialog;
import com.calvilix.ktv.defaultview.dialog.SongSyncDialog;
import com.calvilix.ktv.defaultview.dialog.UpdateConfirmDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.model.VersionInfo;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.util.LibraryInstaller;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.view.manager.CheckVersionRunnable;
import com.calvilix.ktv.view.manager.VersionManager;
import com.fentaria.bases.parse.json.JsonManager;
import com.fentaria.bases.utils.Common;
import com.fentaria.bases.utils.FileUtils;
import com.fentaria.bases.version.VersionIdTools;
import com.tw.chan.ktv.R;

import java.io.File;

public class SystemMainTainActivity extends AppCompatActivity
        implements View.OnClickListener, com.calvilix.ktv.view.manager.CheckVersionRunnable.IVersionCheckListener, DialogInterface.OnDismissListener, ConfirmCallback {

    private RelativeLayout scroll_stup;
    private String message = "";
    private boolean isTrue = true;
    private RelativeLayout imagebtn_other_setup;
    private RelativeLayout imagebtn_advandsystem_setup;
    private RelativeLayout imagebtn_middlecontrol_setup;
    private RelativeLayout imagebtn_network_setup;
    private RelativeLayout imagebtn_pass_setup;
    private RelativeLayout imagebtn_singer_setup;
    private RelativeLayout imagebtn_slot_machines_setup;
    private RelativeLayout imagebtn_songs_setup;
    private RelativeLayout imagebtn_songsstorehouse_setup;
    private RelativeLayout imagebtn_systemexit_setup;
    private RelativeLayout imagebtn_text_setup;
    private RelativeLayout imagebtn_videotape_setup;
    private SongSyncDialog syncSongDialog;
    private boolean isExist;
    private ConfirmDialog2 doubleDialog;
    private ConfirmDialog comfirmDialog1;
    private ConfirmDialog comfirmDialog2;
    private ConfirmDialog comfirmDialog3;

    private RelativeLayout imagebtn_para_setting;
    private DialogTemplate usbUpdateDialog;

    /**
     * The handler also handles the literal codes 3 (database sync dialog) and 4 (same toast as
     * MSG_NOUPDATETO), which have no named constant.
     */
    private static final int MSG_UPDATETO = 1;
    private static final int MSG_NOUPDATETO = 2;
    private static final String TAG = SystemMainTainActivity.class.getSimpleName();

    private CheckVersionRunnable mVersionRunnable;

    /**
     * Removes the file only if it exists. The boolean from File.delete is dropped, so a failed
     * delete goes unreported.
     */
    private void delete(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, normally
     * the main thread, so dialogs and toasts shown here run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_UPDATETO:
                    // msg.obj must be non-null here; notifyIschecked puts the new version string
                    // there for MSG_UPDATETO.
                    String lastmMssage = new String(msg.obj.toString());
                    new UpdateConfirmDialog(
                            com.calvilix.ktv.view.SystemMainTainActivity.this,lastmMssage).show();
                    break;
                case 3:
                    new DbSyncDialog(SystemMainTainActivity.this).show();
                    break;
                case MSG_NOUPDATETO:
                case 4:
                    Toast.makeText(com.calvilix.ktv.view.SystemMainTainActivity.this,
                            getString(R.string.ktv_noupdate_version),
                            Toast.LENGTH_LONG).show();
                    break;
            }
        };
    };

    /**
     * Must run after setContentView, because findViewById searches the layout that call inflated.
     */
    private void init() {
        imagebtn_singer_setup = (RelativeLayout) findViewById(R.id.imagebtn_singer_setup);
        imagebtn_singer_setup.setOnClickListener(this);
        imagebtn_songs_setup = (RelativeLayout) findViewById(R.id.imagebtn_songs_setup);
        imagebtn_songs_setup.setOnClickListener(this);
        imagebtn_songsstorehouse_setup = (RelativeLayout) findViewById(R.id.imagebtn_songsstorehouse_setup);
        imagebtn_songsstorehouse_setup.setOnClickListener(this);
        imagebtn_videotape_setup = (RelativeLayout) findViewById(R.id.imagebtn_videotape_setup);
        imagebtn_videotape_setup.setOnClickListener(this);
        imagebtn_text_setup = (RelativeLayout) findViewById(R.id.imagebtn_text_setup);
        imagebtn_text_setup.setOnClickListener(this);
        imagebtn_other_setup = (RelativeLayout) findViewById(R.id.imagebtn_other_setup);
        imagebtn_other_setup.setOnClickListener(this);
        imagebtn_network_setup = (RelativeLayout) findViewById(R.id.imagebtn_network_setup);
        imagebtn_network_setup.setOnClickListener(this);
        imagebtn_slot_machines_setup = (RelativeLayout) findViewById(R.id.imagebtn_slot_machines_setup);
        imagebtn_slot_machines_setup.setOnClickListener(this);
        imagebtn_pass_setup = (RelativeLayout) findViewById(R.id.imagebtn_pass_setup);
        imagebtn_pass_setup.setOnClickListener(this);
        imagebtn_middlecontrol_setup = (RelativeLayout) findViewById(R.id.imagebtn_middlecontrol_setup);
        imagebtn_middlecontrol_setup.setOnClickListener(this);
        imagebtn_systemexit_setup = (RelativeLayout) findViewById(R.id.imagebtn_systemexit_setup);
        imagebtn_systemexit_setup.setOnClickListener(this);
        imagebtn_advandsystem_setup = (RelativeLayout) findViewById(R.id.imagebtn_advandsystem_setup);
        imagebtn_advandsystem_setup.setOnClickListener(this);
        scroll_stup = (RelativeLayout) findViewById(R.id.imagebtn_text_scroll);
        scroll_stup.setOnClickListener(this);

        // Seeds the progress text with "0%" as the starting value for the sync message format.
        message = String.format(getString(R.string.loadingsyncsong), "0%");

        imagebtn_para_setting = (RelativeLayout) findViewById(R.id.imagebtn_para_setting);
        imagebtn_para_setting.setOnClickListener(this);
    }

    /**
     * Dispatches on the clicked view's id. Tiles with no case fall through to default and do
     * nothing.
     */
    @Override
    public void onClick(View viewId) {
        switch (viewId.getId()) {
            case R.id.imagebtn_singer_setup:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).start();
                break;

            case R.id.imagebtn_songs_setup:
                startActivity(new Intent(com.calvilix.ktv.view.SystemMainTainActivity.this,
                        SongManagerActivity.class));
                break;

            // ConfirmDialog2 reports back to this activity with type 1. A confirm then reaches
            // onClickConfirmListener(1), which opens the song sync dialog.
            case R.id.imagebtn_songsstorehouse_setup: {
                doubleDialog = new ConfirmDialog2(this);
                doubleDialog.setTitle(getString(R.string.ktv_title_comfirm));
                doubleDialog.setMessage(getString(R.string.update_tip_needtimeout));
                doubleDialog.setCallback(1, (ConfirmCallback) com.calvilix.ktv.view.SystemMainTainActivity.this);
                doubleDialog.show();
                break;
            }
            case R.id.imagebtn_videotape_setup:
                // PasswordUpdateDialog is opened with mode 1 here and with mode 0 for the password
                // tile below.
                new PasswordUpdateDialog(this, 1).show();
                break;

            case R.id.imagebtn_text_scroll:
                new ScrollTextDialog(this).show();
                break;

            case R.id.imagebtn_para_setting:
                new PasswordDialog(this, 3).show();
                break;

            case R.id.imagebtn_network_setup:
            case R.id.imagebtn_other_setup: {
                Toast.makeText(com.calvilix.ktv.view.SystemMainTainActivity.this, getString(R.string.tip_makeing),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case R.id.imagebtn_pass_setup:
                new PasswordUpdateDialog(this, 0).show();
                break;

            case R.id.imagebtn_middlecontrol_setup:
                // An empty USBPATH means no USB disk is registered; USBDiskReceiver sets it to ""
                // on unmount.
                String usbDir = SingsKtvApplication.getmInstance().USBPATH;
                if("".equals(usbDir)){
                    Toast.makeText(this, this.getString(R.string.udiskupdate_tip_txt),Toast.LENGTH_LONG).show();
                    return;
                }

                // The package has to be named auin.apk and sit at the root of the USB disk.
                String apkfile = usbDir+"/"+"auin.apk";
                if(!(new File(apkfile)).exists()){
                    Toast.makeText(this,this.getString(R.string.fomat_tip_txt),Toast.LENGTH_LONG).show();
                    return;
                }

                // The APK path is passed through the static KtvHelper.lastMessage rather than
                // through the dialog constructor, so it must be set before the dialog is shown.
                KtvHelper.lastMessage = apkfile;
                new ApkUpdateDialog(this,1).show();
                break;

            case R.id.imagebtn_advandsystem_setup:
                new PasswordDialog(this, 2).show();
                break;

            // finish only schedules teardown, so the assignments below still run. onStop later
            // overwrites sign with "-1".
            case R.id.imagebtn_systemexit_setup://系统退出
                finish();
                KtvHelper.sign = "1";
                KtvHelper.activeCode = "-1";
                break;

            default:
                break;

        }
    }
    /**
     * 启动app
     */
    public void startActivity(String packageName, String activityName) {
        // The action set by the constructor is replaced with ACTION_VIEW at the next step; the
        // explicit component picks the target either way.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        ComponentName cn = new ComponentName(packageName, activityName);
        intent.setComponent(cn);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    @Override
    public void onClickConfirmListener(int type) {
        // runOnUiThread runs the block at once on the UI thread, or posts it there otherwise, so
        // the dialog is always created on the UI thread.
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
                // Only type 1, the song-library confirmation, is acted on; other types are
                // ignored.
                if(type ==1){
                    syncSongDialog = new SongSyncDialog(com.calvilix.ktv.view.SystemMainTainActivity.this,getString(R.string.syncsong_ing),null);
                    syncSongDialog.show();

                }
            }

        });
    }

    @Override
    public void onClickCancelListener(int type) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_systemmaintain);
        // The KtvHelper flags are set before init, so they already hold this screen's values when
        // any tile can be clicked.
        KtvHelper.activeCode = "2";
        KtvHelper.sign = "2";
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // version is reset each time the screen becomes visible. onStop resets the player state
        // unless version has been set to "1" in the meantime.
        KtvHelper.version = "-1";
        KtvHelper.sign = "2";

    }

    @Override
    protected void onStop() {
        super.onStop();
        KtvHelper.sign = "-1";
        if (!KtvHelper.version.equals("1")) {
            KtvHelper.resetPlayerState();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Drops every pending message and callback so nothing queued is delivered after the dialog
        // closes; the handler reference is then cleared.
        handler.removeCallbacksAndMessages(null);
        handler = null;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SingsKtvApplication tempAppliaction = SingsKtvApplication.getmInstance();
        // Key codes 3 and 4 are KEYCODE_HOME and KEYCODE_BACK. The home flag is recorded on the
        // application, and both keys are consumed, so Back cannot close this screen.
        tempAppliaction.isPressHome = (keyCode == 3);
        if (keyCode == 4 || keyCode==3) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void notifyError() {
    }

    /**
     * update true sends MSG_UPDATETO with newVerison as msg.obj; false sends MSG_NOUPDATETO, which
     * shows the no-update toast.
     */
    @Override
    public void notifyIschecked(boolean update, String newVerison) {
        android.os.Message message;
        if(update){
            message = handler.obtainMessage(MSG_UPDATETO,newVerison);
        }else{
            message = handler.obtainMessage(MSG_NOUPDATETO);
        }
        handler.sendMessage(message);

    }

    public void notityupdateQr(int success) {

    }

    /**
     * make shows a toast and starts an activity, so it is moved onto the UI thread.
     */
    public void updateAlldataFinish(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                make();
            }
        });
    }

    @Override
    public void loading(long size, long max) {

    }

    public void setProgress(ProgressBar progressBar){
    }

    /**
     * Deletes any earlier output first so the library installer writes the target file fresh. The
     * patch is read from USBPATH + "/patch/patch", so a USB disk must be registered.
     */
    private void make() {
        String target = AppConfig.outApkFile;
        delete(target);

        boolean isInstall = LibraryInstaller.installLibrary(this,
                target,
                SingsKtvApplication.getmInstance().USBPATH + "/patch/patch");

        // Only a successful build leads to installation; otherwise the update-failed toast is
        // shown.
        if (isInstall) {
            installApk(new File(target));
            return;
        }
        Toast.makeText(com.calvilix.ktv.view.SystemMainTainActivity.this,
                getString(R.string.ktv_update_failed_tip),
                Toast.LENGTH_LONG).show();
    }

    private void installApk(File apkFile) {
        Intent installIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Before installing, a true value is saved under "install_key" in "sanshuiTB" through
            // Common.saveShare.
            Common.saveShare(this,0,"sanshuiTB","install_key",Boolean.valueOf(true));
            Uri apkUri = FileProvider.getUriForFile(this,VersionIdTools.getPackageName(this)+".fileprovider",apkFile);

            installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read-URI grant lets the package installer open the content URI.
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }else {
            installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(installIntent);
    }

    /**
     * Splits KtvHelper.serverTime on "-" and fetches the second piece as a version file, then
     * parses it as VersionInfo JSON. Example: serverTime "a-b-c" splits into three parts and "b"
     * is fetched. An update is needed when the server dbVersion is above the local code or
     * appVersion equals 1. With local 5 and server "7", the method returns true and
     * dbTempVersioncode becomes 7. Integer.parseInt throws NumberFormatException on non-numeric
     * fields.
     */
    private boolean isUpdateDb() {
        int currentCount = VersionManager.getCurrentDbVersionCode();
        boolean needupdate = false;
        String url = KtvHelper.serverTime;
        Logger.log(TAG, "dbversionurl =" + url);

        if (url != null && !TextUtils.isEmpty(url)) {
            String[] temp = url.split("-");
            if (temp != null && temp.length >= 2) {
                Logger.log(TAG, "dbversionurl =" + temp[1]);
                String content = FileUtils.httpReadFile(temp[1]);
                VersionInfo versionInfo = (VersionInfo) new JsonManager()
                        .jsonToObject(content, VersionInfo.class);
                Logger.log(TAG, "versionInfo =" + versionInfo + " currentCount ="
                        + currentCount);
                if (versionInfo != null) {
                    int serverCount = Integer.parseInt(versionInfo.getDbVersion());
                    int appversion = Integer.parseInt(versionInfo.getAppVersion());
                    if (serverCount > currentCount || appversion==1) {
                        needupdate = true;
                        com.calvilix.ktv.SingsKtvApplication.dbTempVersioncode = serverCount;
                    }
                }
            }
        }

        return needupdate;
    }
}
