/*
 * Downloads one song file over FTP in the background, then updates the song database, application
 * state and any attached progress views. doInBackground unpacks five parameters and calls
 * FTP.downloadSingleFile, passing this task as the progress listener. The FTP callbacks therefore
 * run on the worker thread: onDownLoadProgress does the database and broadcast work there and
 * signals the UI only through publishProgress. Integer.MAX_VALUE means success, Integer.MIN_VALUE
 * means failure, and any other value is a percentage. The three views may be attached late through
 * setView, and every UI update first checks that they are present.
 */
package com.calvilix.ktv.view.manager;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.presenter.SongCatalog;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.martin.mtClass.KtvHelper;

import java.io.File;
import java.io.IOException;

/**
 * 云点歌下载异步任务
 */

public class DownCloudSongAsyncTask extends AsyncTask<Object,Integer,Integer> implements FTP.DownLoadProgressListener {
    private static final String TAG = DownCloudSongAsyncTask.class.getSimpleName();
    private FTP ftp;
    private ProgressBar progressBar;
    private static final int DOWNFINISH = -1;
    private String filename;
    private String songbm;
    /**
     * Recorder string passed to DbSqlManager.UpdateRecorder once the download either succeeds or
     * fails.
     */
    private String mupdateStr;
    private String mSongFilename;
    private int type = 0;
    /**
     * Last published percentage, kept so that setView can replay it into a view attached
     * mid-download.
     */
    private int currentProgress;
    private TextView tipview;
    private LinearLayout overview;
    private IUpdateDataListener listener;
    public DownCloudSongAsyncTask() {
        ftp = new FTP();
    }
    /**
     * Builds "songs/0" plus the first five characters of songbm under the USB root (isUsb true) or
     * external storage, and creates the directory if it is missing. For example, songbm "1234567"
     * gives the subdirectory "012345". The returned path ends with a separator, and a songbm
     * shorter than five characters throws StringIndexOutOfBoundsException.
     */
    private String  createSavePath(String songbm,boolean isUsb){
        //子目录为 "0" 加上songbm的前5位
        String filepath = null;
        String subpath = "0"+songbm.substring(0,5);

        if(isUsb){
            filepath = SingsKtvApplication.getmInstance().UDISKPATH+"songs/"+subpath+File.separator;
        }else{
            filepath = Environment.getExternalStorageDirectory()+File.separator+"songs/"+subpath+File.separator;
        }
        File savefile = new File(filepath);
        Logger.log(TAG,"filepath ="+filepath);

        if(!savefile.exists()){
            savefile.mkdirs();
        }
        return filepath;
    }

    /**
     * Runs on the UI thread from onPostExecute or onProgressUpdate. It marks the song's
     * cloud-download status as "-1", deletes the partial file from the USB path, and shows a
     * failure tip in Chinese or English depending on currentLanguage. A null songbm means
     * doInBackground never got as far as storing it, so there is nothing to clean up.
     */
    private void failed() {
        Logger.log(TAG,"DOWNLOAD failed!");
        if(songbm==null){
            return;
        }
        SongDao.updateCloudDown(songbm,"-1");
        File xiazaiSong = new File(createSavePath(songbm,true)+File.separator+mSongFilename);
        if(xiazaiSong.exists()){
            xiazaiSong.delete();
        }
        if(!isNull()){
            overview.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            tipview.setVisibility(View.VISIBLE);
            if (SingsKtvApplication.getmInstance().currentLanguage == 1) {
                tipview.setText("下载失败");
            } else {
                tipview.setText("download failed");
            }
        }

    }

    /**
     * True when any of the three views is missing; guards every view update in this task.
     */
    private boolean isNull(){
        if(overview == null||tipview==null||progressBar == null){
            return true;
        }
        return false;
    }
    @Override
    protected Integer doInBackground(Object... params) {
        filename= params[0].toString();
        songbm = params[1].toString();
        mupdateStr = params[2].toString();
        // This sits outside the try, so a non-numeric fourth parameter throws here and the
        // download never starts.
        type = Integer.parseInt(params[3].toString());
        mSongFilename = params[4].toString();
        Logger.log(TAG,"filename ="+filename+"  songbm ="+songbm+" type ="+type
                + " songFilename ="+mSongFilename);
        try {
            String srcFile = filename;
            // Downloads go to the USB path; FTP appends mSongFilename directly, which works
            // because this path ends with a separator.
            String destPath = createSavePath(songbm,true);
            ftp.downloadSingleFile(srcFile,destPath,mSongFilename,songbm,this);
        }catch(Exception e){
            try {
                ftp.closeConnect();
            } catch (IOException e1) {
            }finally {
                return 1;
            }
        }catch(Throwable t){
            //其它错误不按失败处理
        }
        return 0;
    }

    @Override
    public void onDownLoadProgress(int currentStep, long downProcess,String topsongbm, File file) {
        Log.d(TAG, "currentStep =" + currentStep);
        //步骤 8:下载中 9:下载成功 10:下载失败
        if (currentStep == 8 && downProcess != 100) {
            Log.d(TAG, "-----xiazai---" + downProcess + "%");
            KtvHelper.ratingSeed = topsongbm+"="+downProcess+"%";
            publishProgress((int) downProcess);
        } else if (currentStep == 9) {
            Log.d(TAG, "-----xiazai--successful"+"  type ="+type
                    +"  mupdateStr ="+mupdateStr);
            SingsKtvApplication.getmInstance().removeDownSong(topsongbm);
            SongDao.updateOrderTimes(topsongbm,1);
            DbSqlManager.UpdateRecorder(mupdateStr);
            SongDao.deleteSongBySongBm(topsongbm);
            publishProgress(Integer.MAX_VALUE);
            if (SongDao.countPlayItemsBySongBm(topsongbm)>0) {
                SongDao.markSongPlayed(topsongbm);
            } else {
                Song s = SongDao.getFirstSongBySongBm(topsongbm);
                if (null != s) {
                    SelectedSong selected= new SongCatalog().toRecord(s);
                    Logger.log(TAG,selected.toString());
                    SongDao.savePlayItem(selected);
                }
            }
            // If a copy of the file exists under external storage, it is copied onto the USB path
            // and the external copy is removed.
            File dstfile = new File(createSavePath(topsongbm,true)+File.separator+mSongFilename);
            File srcFile = new File(createSavePath(topsongbm,false)+File.separator+mSongFilename);
            if(srcFile.exists()){
                KtvHelper.copyFile(srcFile,dstfile);
                srcFile.delete();
            }
            SingsKtvApplication.getmInstance().setCheckSongsList(0);
            SingsKtvApplication.getmInstance().notifyCountChange();
            SingsKtvApplication.getmInstance().sendBroad("com.page.into.ACTION");
            if (SingsKtvApplication.getmInstance().mIsPublicPlaying) {
                SingsKtvApplication.getmInstance().sendBroad("com.public.ACTION");
            }
            SingsKtvApplication.getmInstance().downsuccess(topsongbm);
        } else if (currentStep == 10) {
            SingsKtvApplication.getmInstance().removeDownSong(topsongbm);
            SongDao.updateOrderTimes(topsongbm,1);
            DbSqlManager.UpdateRecorder(mupdateStr);
            SongDao.deleteSongBySongBm(topsongbm);
            SingsKtvApplication.getmInstance().setCheckSongsList(0);
            SingsKtvApplication.getmInstance().notifyCountChange();
            SingsKtvApplication.getmInstance().sendBroad("com.page.into.ACTION");
            publishProgress(Integer.MIN_VALUE);
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        Logger.log(TAG,"download over is "+integer);
        if(integer ==1){
            failed();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (isCancelled()) {
            return;
        }
        if (values[0] == Integer.MAX_VALUE) {
            if(!isNull()){
                overview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipview.setVisibility(View.GONE);
            }
        } else if (values[0] == Integer.MIN_VALUE) {
            failed();
        } else {
            currentProgress = values[0];
            if(progressBar!=null){
                progressBar.setProgress(values[0]);
            }
        }
    }

    public void setListener(IUpdateDataListener listener) {
        this.listener = listener;
    }
    /**
     * The ProgressBar must be non-null, because its progress is set directly to replay
     * currentProgress.
     */
    public void setView(ProgressBar view,TextView tipview_,LinearLayout overviewLayout){
        progressBar = view;
        tipview = tipview_;
        overview = overviewLayout;
        progressBar.setProgress(currentProgress);
    }

    /**
     * Deletes the partial file on the USB path and raises FTP's stop flag, so the read loop exits
     * at its next chunk. Before doInBackground has stored songbm, this does nothing.
     */
    public void stopDownload() {
        if(songbm==null){
            return;
        }
        File deleteFile = new File(createSavePath(songbm,true)+File.separator+mSongFilename);
        if(deleteFile.exists()){
            deleteFile.delete();
        }
        if(ftp!=null){
            ftp.stopdown();
        }else{
            Logger.log(TAG,"ftp is null");
        }
    }

    public interface IUpdateDataListener{
        public void downloadSuccess(String songbm);
        public void downloadFailed(String songbm);
    }
}
