/*
 * Wraps Apache Commons Net's FTPClient to download one remote file with resume support and
 * stepwise progress callbacks. The constructor takes host, port and credentials from
 * SingsKtvApplication statics, and setUserNameandpwd can replace the credentials before the next
 * connection. downloadSingleFile connects, lists the remote file, resumes from the length of any
 * shorter local file, and streams in 10 KB chunks while reporting percentages. It then finishes
 * the transfer and disconnects. stopdown, usually called from another thread, raises a volatile
 * flag that the read loop checks. One FTPClient instance is reused across calls.
 */
package com.calvilix.ktv.view.manager;

import android.text.TextUtils;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.util.Logger;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTP{
    private static final String TAG = FTP.class.getSimpleName();
    private String hostName;
    private int serverPort;
    private FTPClient ftpClient;
    private OutputStream out;
    private InputStream input;
    /**
     * Holds the save directory passed to the last downloadSingleFile call; closeConnect and
     * stopdown delete this path if it exists.
     */
    private String myLocalFile = "";
    /**
     * Volatile so that a stopdown call from another thread is seen by the download loop.
     */
    private volatile boolean isstop = false;
    private String userName;
    private String password;
    public FTP(){
        hostName = SingsKtvApplication.FTP_URL;
        serverPort = SingsKtvApplication.PORT;
        userName = SingsKtvApplication.FTP_USERNAME;
        password = SingsKtvApplication.FTP_USERPWD;
        ftpClient = new FTPClient();
    }

    public void closeConnect() throws IOException {
        if (ftpClient != null) {
            File file = new File(myLocalFile);
            if (file.exists()) {
                file.delete();
            }
            ftpClient.logout();
            ftpClient.disconnect();
        }
    }

    //destPath是服务器上文件的路径，filePath是本地保存目录，filename是保存的文件名
    //listener步骤: 1开始 2连接失败 3释放连接 4文件不存在 8下载中 9下载成功 10下载失败
    public void downloadSingleFile(String destPath, String filePath,String filename, String topsongbm,DownLoadProgressListener listener) throws IOException {
        // Reset so that a stop requested during an earlier download does not abort this one.
        isstop = false;
        String saveFilePath = filePath;
        myLocalFile = filePath;
        try {
            openConnect();//进行连接
            // Data and socket reads time out after 30 seconds once connected.
            ftpClient.setDataTimeout(30000);
            ftpClient.setSoTimeout(30000);
            if (listener != null) {
                listener.onDownLoadProgress(1, 0,null,null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                // A failed connection reports step 2 and rethrows, so the caller sees the
                // IOException.
                listener.onDownLoadProgress(2, 0,null,null);
            }
            throw e;
        }

        // Listing a file path returns that single entry, and files[0] supplies its size. An empty
        // listing is treated as a missing file: step 4 is reported and the method returns
        // normally, without reaching step 3.
        FTPFile[] files = ftpClient.listFiles(destPath);
        if (files.length == 0) {
            if (listener != null) {
                listener.onDownLoadProgress(4, 0,topsongbm,null);
            }
            ftpClient.logout();
            ftpClient.disconnect();
            return;
        }
        //判断文件夹是否存在
        File file1 = new File(saveFilePath);
        if (!file1.exists()) {
            file1.mkdirs();
        }

        // filePath is concatenated directly, so it must end with a separator.
        String savePath = saveFilePath+filename;



        long process = 0;
        File file = new File(savePath);
        long localSize = 0;
        // A local file shorter than the remote one is kept and resumed. For example, local 4000
        // bytes against remote 10000 restarts at offset 4000. An equal or larger local file is
        // deleted and downloaded again from 0.
        if (file.exists()) {
            localSize = file.length();//获取本地文件长度
            long remoteSize = files[0].getSize();
            if (localSize >= remoteSize) {
                new File(savePath).delete();//如果本地文件不小于服务器上的文件，就删除本地的文件
                localSize = 0;
            }
        }
        long serversize = files[0].getSize();
        // Bytes per percent. A remote file under 100 bytes gives 0, and the division in the loop
        // then throws ArithmeticException.
        long newstep = serversize / 100;
        Logger.log(TAG,"localSize =" + localSize + "  serverSize =" + serversize);
        // Opened in append mode so that resumed bytes follow the ones already on disk.
        out = new FileOutputStream(file, true);
        try {
            ftpClient.setRestartOffset(localSize);
            input = ftpClient.retrieveFileStream(destPath);
            byte[] b = new byte[1024 * 10];
            int len;
            long step1 = newstep;
            long downLoadprocess = 0;
            long recordProcess = 0;
            //进度包含本地已有的部分
            process = localSize;
            // Ends at end of stream or when isstop is set; a stop takes effect only between chunk
            // reads. Progress counts the local part too: with remote 1,000,000 bytes (step 10,000)
            // and local 400,000, a 10,240-byte chunk makes the process 410,240, which is 41
            // percent. Step 8 fires only when that integer changes.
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
        } finally {
            out.close();
            if (input != null) {
                input.close();
            }
        }
        File tempfile = null;
        // Reads the transfer's final server reply, which retrieveFileStream leaves pending. True
        // reports step 9 with the saved File; false reports step 10 with a null File.
        if (ftpClient.completePendingCommand()) {
            if(listener!=null){
                tempfile = new File(savePath);
                listener.onDownLoadProgress(9,0,topsongbm,tempfile);
            }
        } else {
            if(listener!=null){
                listener.onDownLoadProgress(10,0,topsongbm,tempfile);
            }

        }

        // Only a download that ends normally reaches this close and the step 3 report.
        closeConnect();
        if(listener!=null){
            listener.onDownLoadProgress(3,0,topsongbm,null);
        }
    }


    /**
     * Uses the current connection without opening one, so openConnect must already have succeeded.
     * Returns true only when the listing has at least one entry; an empty path, a null listing or
     * an IOException gives false.
     */
    public boolean isExsitFile(String serverpath) {
        boolean result = false;

        if (TextUtils.isEmpty(serverpath)) {
            return false;
        }
        try {
            Logger.log(TAG,"serverpath ="+serverpath+"  ftpClient ="+ftpClient);
            if(ftpClient!=null){
                FTPFile[] fs = ftpClient.listFiles(serverpath);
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

    /**
     * Sets UTF-8 control encoding and a 20-second connect timeout. The reply code is checked after
     * connecting and again after logging in; a negative reply disconnects and throws an
     * IOException that carries the code. On success, the listing parser is configured with the
     * first word of the SYST reply (for example, "UNIX" from "UNIX Type: L8") and the "zh"
     * language code. The client then switches to passive mode and to file type 2, which is binary
     * in Commons Net.
     */
    public void openConnect() throws IOException {
        ftpClient.setControlEncoding("UTF-8");// 中文支持
        ftpClient.setConnectTimeout(20000);
        ftpClient.connect(hostName, serverPort);
        int reply;
        reply = ftpClient.getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply)) {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        }

        ftpClient.login(userName, password);
        reply = ftpClient.getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply)) {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        } else {
            FTPClientConfig conf = new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
            conf.setServerLanguageCode("zh");
            ftpClient.configure(conf);
        }
        ftpClient.enterLocalPassiveMode();

        ftpClient.setFileType(2);
    }

    /**
     * Affects only connections opened after this call.
     */
    public void setUserNameandpwd(String username,String pwd){
        userName = username;
        password = pwd;
    }

    public interface UploadProgressListener {
        public void onUploadProgress( int currentStep, long uploadSize,File file);

    }


    /**
     * Progress callback that downloadSingleFile drives; its step codes are listed above that
     * method.
     */
    public interface DownLoadProgressListener {
        public void onDownLoadProgress( int currentStep, long downProcess,String topsongbm,File file);
    }

    public interface DeleteFileProgressListener {
        public void onDeleteProgress(int currentStep);
    }

    /**
     * Deletes myLocalFile if it exists and raises the stop flag; a read already in progress may
     * still block until the data timeout.
     */
    public void stopdown() {
        File file = new File(myLocalFile);
        if(file.exists()){
            file.delete();
        }
        isstop = true;
    }
}
