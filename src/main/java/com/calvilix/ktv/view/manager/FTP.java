package com.calvilix.ktv.view.manager;

import android.text.TextUtils;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.util.Logger;

import h.a.a.a.f.c_2;
import h.a.a.a.f.d_2;
import h.a.a.a.f.g_2;
import h.a.a.a.f.m;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTP{
    private static final String TAG = FTP.class.getSimpleName();
    private String hostName;
    private int serverPort;
    private c_2 ftpClient;
    private OutputStream out;
    private InputStream input;
    private String myLocalFile = "";
    private boolean isstop = false;
    private String userName;
    private String password;
    public FTP(){
        hostName = SingsKtvApplication.FTP_URL;
        serverPort = SingsKtvApplication.PORT;
        userName = SingsKtvApplication.FTP_USERNAME;
        password = SingsKtvApplication.FTP_USERPWD;
        ftpClient = new c_2();
    }

    public void closeConnect() throws IOException {
        if (ftpClient != null) {
            File file = new File(myLocalFile);
            if (file.exists()) {
                file.delete();
            }
            ftpClient.p0();
            ftpClient.g();
        }
    }

    //destPath是服务器上文件的路径，filePath是本地保存目录，filename是保存的文件名
    //listener步骤: 1开始 2连接失败 3释放连接 4文件不存在 8下载中 9下载成功 10下载失败
    public void downloadSingleFile(String destPath, String filePath,String filename, String topsongbm,DownLoadProgressListener listener) throws IOException {
        isstop = false;
        String saveFilePath = filePath;
        myLocalFile = filePath;
        try {
            openConnect();//进行连接
            ftpClient.s0(30000);
            ftpClient.p(30000);
            if (listener != null) {
                listener.onDownLoadProgress(1, 0,null,null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onDownLoadProgress(2, 0,null,null);
            }
            return;
        }

        g_2[] files = ftpClient.n0(destPath);
        if (files.length == 0) {
            if (listener != null) {
                listener.onDownLoadProgress(4, 0,topsongbm,null);
            }
            return;
        }
        //判断文件夹是否存在
        File file1 = new File(saveFilePath);
        if (!file1.exists()) {
            file1.mkdirs();
        }

        String savePath = saveFilePath+filename;



        long process = 0;
        File file = new File(savePath);
        long localSize = 0;
        if (file.exists()) {
            localSize = file.length();//获取本地文件长度
            long remoteSize = files[0].b();
            if (localSize >= remoteSize) {
                new File(savePath).delete();//如果本地文件不小于服务器上的文件，就删除本地的文件
                localSize = 0;
            }
        }
        long serversize = files[0].b();
        long newstep = serversize / 100;
        Logger.log(TAG,"localSize =" + localSize + "  serverSize =" + serversize);
        out = new FileOutputStream(file, true);
        ftpClient.u0(localSize);
        input = ftpClient.r0(destPath);
        byte[] b = new byte[1024 * 10];
        int len;
        long step1 = newstep;
        long downLoadprocess = 0;
        long recordProcess = 0;
        //进度包含本地已有的部分
        process = localSize;
        while ((len = input.read(b)) != -1&&!isstop) {
            out.write(b, 0, len);
            process += len;
            downLoadprocess = process / step1;
            if(downLoadprocess!=recordProcess){
                recordProcess=downLoadprocess;
                if (listener != null) {
                    listener.onDownLoadProgress(8, downLoadprocess, topsongbm,null);
                }
            }
        }
        out.flush();
        out.close();
        input.close();
        File tempfile = null;
        if (ftpClient.Y()) {
            if(listener!=null){
                tempfile = new File(savePath);
                listener.onDownLoadProgress(9,0,topsongbm,tempfile);
            }
        } else {
            if(listener!=null){
                listener.onDownLoadProgress(10,0,topsongbm,tempfile);
            }

        }

        closeConnect();
        if(listener!=null){
            listener.onDownLoadProgress(3,0,topsongbm,null);
        }
    }


    public boolean isExsitFile(String serverpath) {
        boolean result = false;

        if (TextUtils.isEmpty(serverpath)) {
            return false;
        }
        try {
            Logger.log(TAG,"serverpath ="+serverpath+"  ftpClient ="+ftpClient);
            if(ftpClient!=null){
                g_2[] fs = ftpClient.n0(serverpath);
                Logger.log(TAG,"files ="+fs);
                if (fs == null) {
                } else {
                    if (fs.length > 0) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void openConnect() throws IOException {
        ftpClient.O("UTF-8");// 中文支持
        ftpClient.e(hostName, serverPort);
        ftpClient.n(20000);
        int reply;
        reply = ftpClient.C();
        if (!m.a(reply)) {
            ftpClient.g();
            throw new IOException("connect fail: " + reply);
        }

        ftpClient.o0(userName, password);
        reply = ftpClient.C();
        if (!m.a(reply)) {
            ftpClient.g();
            throw new IOException("connect fail: " + reply);
        } else {
            d_2 conf = new d_2(ftpClient.h0().split(" ")[0]);
            conf.l("zh");
            ftpClient.d(conf);
        }
        ftpClient.Z();

        ftpClient.t0(2);
    }

    public void setUserNameandpwd(String username,String pwd){
        userName = username;
        password = pwd;
    }

    public interface UploadProgressListener {
        public void onUploadProgress( int currentStep, long uploadSize,File file);

    }


    public interface DownLoadProgressListener {
        public void onDownLoadProgress( int currentStep, long downProcess,String topsongbm,File file);
    }

    public interface DeleteFileProgressListener {
        public void onDeleteProgress(int currentStep);
    }

    public void stopdown() {
        File file = new File(myLocalFile);
        if(file.exists()){
            file.delete();
        }
        isstop = true;
    }
}
