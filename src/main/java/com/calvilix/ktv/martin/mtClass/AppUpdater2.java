/*
 * Checks a server for a newer build of this app, asks the user, downloads the package and hands it
 * to the system installer. checkForUpdate starts a background thread that compares the server's
 * version code with the installed one. When the server's is newer, it posts message 100, which
 * shows the prompt on the handler's thread. Confirming either downloads through AppUpdater, which
 * reports back through the UpdateAppCallback methods, or installs an archive already in
 * KtvHelper.appDir. The info map, latestVersion and savePath carry state between these steps, so
 * the prompt must follow a check and installation must follow onSuccess.
 */
package com.calvilix.ktv.martin.mtClass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.calvilix.ktv.view.impl.UpdateAppCallback;
import com.calvilix.ktv.util.Logger;
import com.fentaria.bases.version.VersionIdTools;
import com.tw.chan.ktv.R;

import java.io.File;
import java.util.HashMap;

public class AppUpdater2 implements UpdateAppCallback {
    private static final String TAG = "g";

    private Activity activity;
    private Context context;
    private ProgressBar progressBar;

    /**
     * Holds the download's file name under "name" and its source URL under "url"; filled by the
     * check thread before message 100, then read by startDownload and by message 2.
     */
    HashMap<String, String> info = new HashMap<String, String>();
    private int progress;

    private boolean downloading = false;

    private Dialog progressDialog;
    /**
     * Directory of the finished download; set only in onSuccess, just before message 2 reads it.
     */
    private String savePath;

    private int mode = 0; // 1: also tell the user when no update is available
    /**
     * Server version code from the last check; stays 0 until a check parses one, and is compared
     * with any cached archive when the user confirms the prompt.
     */
    private int latestVersion = 0;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this object; that thread must have a looper. All dialog and install work below runs there.
     * Message codes: 1 progress, 2 download finished, 100 show prompt, 9999 cached archive already
     * current.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Update ProgressBar during the download
                case 1:
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    // On Android 8.0 and later an app needs the per-app unknown-sources permission
                    // to launch the installer; when it is missing the user is sent to that
                    // settings screen, and the install below is still attempted.
                    if (Build.VERSION.SDK_INT >= 26) {
                        if (!context.getPackageManager().canRequestPackageInstalls()) {
                            Uri selfPackageUri = Uri.parse("package:" + context.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, selfPackageUri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                    // Once finished the download, install the package if it is an update of this app
                    if (isUpdatePackage(savePath, info.get("name"))) {
                        installApk(savePath, info.get("name"));
                    }
                    progressDialog.dismiss();
                    break;
                case 100:
                    showUpdateDialog();
                    break;
                case 9999:
                    // Reached when the archive already in appDir is at least as new as the
                    // server's version: ask for the install permission if missing, otherwise
                    // install that archive without downloading.
                    if (Build.VERSION.SDK_INT >= 26 && !context.getPackageManager().canRequestPackageInstalls()) {
                        Uri selfPackageUri = Uri.parse("package:" + context.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, selfPackageUri);
                        context.startActivity(intent);
                    } else if (isUpdatePackage(KtvHelper.appDir, "olKTV.apk")) {
                        installApk(KtvHelper.appDir, "olKTV.apk");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public AppUpdater2(Context context, Activity activity, int mode) {
        this.context = context;
        this.activity = activity;
        this.mode = mode;
    }

    // The archive must carry this app's package name, so the system installer
    // only accepts it as an update signed with the same key as the installed app.
    private boolean isUpdatePackage(String apkPath, String name) {
        File apkfile = new File(apkPath, name);
        if (!apkfile.exists()) return false;
        // Returns false when the file is absent or cannot be parsed as a package, since
        // getPackageArchiveInfo then gives null.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkfile.getPath(), 0);
        return packageInfo != null && context.getPackageName().equals(packageInfo.packageName);
    }

    /**
     * Reads the version code from an archive on disk, or 0 when the file is missing or unparsable,
     * so a missing cache counts as older than any positive server version.
     */
    private int getArchiveVersion(Context context, String path) {
        if (!new File(path).exists()) return 0;

        int archiveVersion = 0;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // Pointing both source paths at the archive is what lets PackageManager load the label
            // and icon from the uninstalled file.
            applicationInfo.sourceDir = path;
            applicationInfo.publicSourceDir = path;
            pm.getApplicationLabel(applicationInfo).toString();
            archiveVersion = packageInfo.versionCode;
            pm.getApplicationIcon(applicationInfo);
            applicationInfo.loadIcon(pm);
        }
        return archiveVersion;
    }

    /**
     * Version code of the installed build; 0 if the package cannot be found, which makes any
     * positive server version look newer.
     */
    private int getInstalledVersion(Context context) {
        int version = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    // Interface to check for updates
    private boolean checkUpdate() {
        final boolean[] res = {false};
        new Thread(new Runnable() {
            @Override
            public void run() {
                String updateAppUrl  = KtvHelper.serverBaseUrl + KtvHelper.updatePath;
                try {

                    // Blocking HTTP calls with a timeout argument of 20000 run here, off the
                    // handler's thread. The reply is split on commas and its second field is the
                    // server's version code, e.g. "x,42" gives 42; a reply without a second field
                    // or with a non-number throws and is caught below, so nothing is shown.
                    String infoStr = KtvHelper.httpPost(updateAppUrl, 20000);
                    String[] infos = infoStr.split(",");
                    latestVersion = Integer.parseInt(infos[1]);
                    int installedVersion = getInstalledVersion(context);
                    if (latestVersion > installedVersion) {
                        // A second request fetches the download URL; the reply "None,-1" keeps
                        // whatever URL KtvHelper.backupServerUrl already holds.
                        String appUrl = KtvHelper.httpPost(KtvHelper.serverBaseUrl + KtvHelper.remoteUrlPath, 20000);
                        if (!appUrl.equals("None,-1")) {
                            KtvHelper.backupServerUrl = appUrl;
                        }
                        res[0] = true;
                        // The download is always named olKTV.apk, the same name the 9999 path and
                        // the cached-archive check look for.
                        info.put("name", "olKTV.apk");
                        info.put("url", KtvHelper.backupServerUrl);
                        // Message 100 moves the prompt onto the handler's thread, since dialogs
                        // cannot be shown from this worker thread.
                        handler.sendEmptyMessage(100);
                    } else {
                        // Only with mode 1 does the user also get a toast that no update exists;
                        // it is posted to the main looper because a Toast needs a looper thread.
                        if (mode == 1) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, KtvHelper.updateDialogTexts[KtvHelper.languageCode][6], Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } ).start();
        return res[0];
    }

    private void startDownload() {

        // The progress dialog is not cancelable, so it stays until onSuccess, message 2 or
        // onFailure dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.TransparentDialog);
        builder.setTitle(KtvHelper.updateDialogTexts[KtvHelper.languageCode][4]);
        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        progressBar = (ProgressBar) v.findViewById(R.id.update_progress);

        builder.setCancelable(false);
        builder.setView(v);
        KtvHelper.lastErrorCode = 1;
        progressDialog = builder.create();
        // Once shown, the window is pinned to the top-left corner with no background dim, leaving
        // the screen behind it visible.
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Window window = ((AlertDialog) dialog).getWindow();
                if (window != null) {


                    window.setGravity(Gravity.TOP | Gravity.LEFT);
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.y = 0;
                    window.setAttributes(params);

                    window.setDimAmount(0.0f);
                }
            }
        });

        progressDialog.show();

        downloading = false;

        try {
            // A leftover temporary file from an earlier attempt is removed before the new download
            // uses the same name.
            File f = new File(KtvHelper.appDir + "/Tmp_App.dwncachefile");
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This object is passed as the callback, so AppUpdater's results arrive in onProgress,
        // onSuccess and onFailure.
        AppUpdater appUpdater = new AppUpdater("Download New App File!", info.get("url"), "Tmp_App.dwncachefile", "olKTV.apk", this);
        appUpdater.startDownload();
    }

    //Show the update prompt
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(KtvHelper.updateDialogTexts[KtvHelper.languageCode][0]);
        builder.setCancelable(false);

        builder.setMessage(KtvHelper.updateDialogTexts[KtvHelper.languageCode][1]);
        // Click [OK], Download new version of APK,
        // Update automatically
        builder.setPositiveButton(KtvHelper.updateDialogTexts[KtvHelper.languageCode][3], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A cached archive in appDir is reused when its version code is at least
                // latestVersion, e.g. cached 42 and server 42 sends message 9999 and installs
                // without downloading; a missing archive reads as 0 and triggers a download.
                int localVersion = getArchiveVersion(context, KtvHelper.appDir + "/olKTV.apk");
                if (localVersion < latestVersion) {
                    startDownload();
                } else {
                    handler.sendEmptyMessage(9999);
                }
            }
        });

        // Click "Cancel", just close the prompt
        builder.setNegativeButton(KtvHelper.updateDialogTexts[KtvHelper.languageCode][2], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onSuccess(String url) {
        // Waits 1000 ms, then records appDir as the save location and sends message 2, which
        // verifies the package and starts the installer.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                savePath = KtvHelper.appDir;
                handler.sendEmptyMessage(2);
                progressDialog.dismiss();
            }
        }, 1000);

    }

    @Override
    public void onProgress(int progress) {
        // progressBar exists only after startDownload has built the dialog, so progress must not
        // be reported before that.
        progressBar.setProgress(progress);
    }

    @Override
    public void onFailure(final String msg) {
        // Posted to the handler so the dialog and toast are touched on its thread whatever thread
        // reports the failure; the dialog may already be gone, hence the check.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The result of checkUpdate is not used here; the outcome arrives later through the handler.
     */
    public void checkForUpdate() {
        checkUpdate();
    }

    public void installApk(String apkPath, String name) {
        File apkfile = new File(apkPath, name);
        Logger.log(TAG, apkPath + name);
        // Does nothing when the file is absent.
        if(!apkfile.exists()) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                Uri uri = FileProvider.getUriForFile(
                        context,
                        VersionIdTools.getPackageName(context) + ".fileprovider",
                        apkfile
                        );
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
