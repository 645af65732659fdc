/*
 * Downloads an APK from the update base URL plus servername into versionDir/out.apk through
 * DownLoadApkManager. Progress, completion and errors are relayed to the IVersionCheckListener.
 * Before downloading, it ensures that versionDir exists and deletes any earlier
 * AppConfig.outApkFile.
 */
package com.calvilix.ktv.view.manager;

import android.content.Context;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.util.FtpHelper;
import com.calvilix.ktv.util.Logger;
import com.fentaria.bases.version.DownLoadApkManager;
import com.fentaria.bases.version.abs.IDownloadback;

import java.io.File;

public class LoadPatchRunnable implements Runnable{
    private static final String TAG = LoadPatchRunnable.class.getSimpleName();
    /**
     * Computed once when the class initialises, so it needs the application instance to exist by
     * then; later changes to apkUpdataUrl are not seen.
     */
    private static final String HTTPVERSIONURL = SingsKtvApplication.getmInstance().apkUpdataUrl+"/";
    private Context context;
    private CheckVersionRunnable.IVersionCheckListener checkListener;
    private String servername;

    public LoadPatchRunnable(Context context, String servername, CheckVersionRunnable.IVersionCheckListener listener, final FtpHelper.FtpListener progressChange) {
        this.context = context;
        checkListener = listener;
        this.progressChange = progressChange;
        this.servername = servername;
    }

    private FtpHelper.FtpListener progressChange;

    @Override
    public void run() {
        try {
            File patchfile = new File(AppConfig.outApkFile);
            File patchdir = new File(AppConfig.versionDir);
            // mkdir creates only the last directory level, so its parent must already exist.
            if(!patchdir.exists()){
                patchdir.mkdir();
            }
            if(patchfile.exists()){
                patchfile.delete();
            }

            //下载到本地
            Logger.log(TAG,"serverurl ="+HTTPVERSIONURL+servername);
            DownLoadApkManager.downLoadApk(context, HTTPVERSIONURL+servername, AppConfig.versionDir + File.separator + "out.apk", new IDownloadback() {

                @Override
                public void start() {
                    Logger.log(TAG,"start");
                }

                @Override
                public void loading(long allSize, long current, boolean b) {
                    Logger.log(TAG,"loading is file current ="+current+" total ="+allSize);
                    if(checkListener!=null){
                        checkListener.loading(allSize,current);
                    }
                }

                @Override
                public void finish(File file) {
                    if(checkListener!=null){
                        if(checkListener!=null){
                            checkListener.notifyIschecked(true,"");
                        }
                    }
                    Logger.log(TAG,"finish is file");
                }

                @Override
                public void error(boolean b) {
                    if(checkListener!=null){
                      checkListener.notifyError();
                    }
                    Logger.log(TAG,"error");
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
