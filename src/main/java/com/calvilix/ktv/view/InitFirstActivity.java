/*
 * Runs the startup screen of the KTV app: it shows the app version and a logo animation, prepares
 * device-wide state, checks the server and registration, and then settles where songs are stored
 * before handing off to the next step. Control moves as a chain of Handler messages. init either
 * ends the process (proxy set, server unreachable or not registered) or posts 7778. Message 7778
 * scans storage volumes, fixes KtvHelper.songsDir and runs 9999, which checks the license and
 * after three seconds posts 1, then 2, ending in KtvHelper.lookupGeoLocation. The steps share
 * static fields on KtvHelper, fields on SingsKtvApplication (UDISKPATH, USBPATH) and the
 * "sanshuiTB" preferences.
 */
package com.calvilix.ktv.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.util.LocaleManager;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.WifiAdmin;
import com.fentaria.bases.BaseActivity;
import com.fentaria.bases.utils.Common;
import com.fentaria.bases.utils.ConstantUtils;
import com.fentaria.bases.utils.FileUtils;
import com.tw.chan.ktv.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InitFirstActivity extends BaseActivity {
    private static final String TAG = InitFirstActivity.class.getSimpleName();
    private ImageView mStartupImageview;//启动时画面
    private TextView first_app_version_info;//app版本信息
    private ExecutorService mExecutorService;//线程池
    /**
     * Result of the latest KtvHelper.pingServer call, written by checkisConnectServer and by
     * message 7777.
     */
    boolean netOK;
    private long mExitTime;//用于onKeyDown中双击事件
    private WifiAdmin mWifiadmin;
    private boolean songdatabaseisOK = true;
    private boolean isStop = false;
    private int number = 0;


    /**
     * Fills the version text and starts the logo animation, then takes one of two paths. With a
     * proxy set, a toast is shown and message 47777 ends the process after one second. Otherwise
     * checkisConnectServer decides whether startup goes on.
     */
    @Override
    protected void init() {
        setContentView(R.layout.activity_init_first);
        first_app_version_info = (TextView) findViewById(R.id.first_app_version_info);
        String versionName = KtvHelper.getAppVersion(this);
        String app_version_name = getString(R.string.app_version);
        // app_version is a format string, and the name from KtvHelper.getAppVersion fills its
        // placeholder.
        first_app_version_info.setText(String.format(app_version_name, versionName));
        // Cached pool: threads are made on demand and reused. loadDbdata runs its directory
        // cleanup here, off the main thread.
        mExecutorService = Executors.newCachedThreadPool();
        mStartupImageview = (ImageView) findViewById(R.id.imageStartupview);
        // The cast throws ClassCastException unless the layout gives imageStartupview an
        // AnimationDrawable background.
        AnimationDrawable mAnimationDrawableLogo = (AnimationDrawable) mStartupImageview.getBackground();
        mAnimationDrawableLogo.start();
        boolean bproxyIp = KtvHelper.isProxySet();
        if (bproxyIp) {
            Toast.makeText(this, getString(R.string.proxy_string), Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(47777, 1000);
        } else {
            checkisConnectServer();
        }
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void other() {
    }

    /**
     * Asks for a device reboot by broadcasting the REBOOT action with nowait, interval and window
     * extras. sendBroadcast returns at once whether or not any receiver acts on it.
     */
    private void restartSystem() {
        Intent mIntent = new Intent("android.intent.action.REBOOT");
        mIntent.putExtra("nowait", 1);
        mIntent.putExtra("interval", 1);
        mIntent.putExtra("window", 0);
        sendBroadcast(mIntent);
    }

    /**
     * Keeps the screen on, locks landscape, runs a pending one-off reboot, applies the stored
     * language and StrictMode policy, and fills KtvHelper and application globals that later steps
     * read.
     */
    @Override
    protected void onActivity() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // install_key is read as a boolean. It is cleared before the reboot broadcast so that the
        // next start does not reboot again.
        boolean restart = (boolean) Common.getShare(this, 0, "sanshuiTB", "install_key");
        if (restart) {
            Common.saveShare(this, 0, "sanshuiTB", "install_key", false);
            restartSystem();
        }
        // Only the first context to get here becomes KtvHelper.appContext; an existing value is
        // kept.
        if (KtvHelper.appContext == null) KtvHelper.appContext = this;
        changeAppLanguage();
        // permitAll lifts StrictMode thread checks on the main thread, where checkisConnectServer
        // and every handler step run.
        StrictMode.ThreadPolicy.Builder policyBuilder = new StrictMode.ThreadPolicy.Builder().permitAll();
        StrictMode.setThreadPolicy(policyBuilder.build());
        Common.myActivity = this;//添加当前活动到验证类
        // The values from Common.getTimeSign and Common.getIMEI go into KtvHelper statics.
        // appVersion is the argument later passed to KtvHelper.checkPlayBackCode.
        KtvHelper.signKey = Common.getTimeSign();
        KtvHelper.appVersion = Common.getIMEI(this);
        //1 判断读写手机SD卡权限，动态申请
        checkPermission();
        //获取音量服务
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Records the music stream volume as it was at startup in the application instance.
        SingsKtvApplication.getmInstance().currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //是否开启硬解码功能
        KtvHelper.isFullScreen = (boolean) Common.getShare(this, 0, "sanshuiTB", "openharddecode");
    }

    /**
     * 动态申请读写权限
     */
    private void checkPermission() {
        // The request is asynchronous, so the cache directory code below runs at once without
        // waiting for the user's answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, ConstantUtils.PERMISSIONS_STORAGE, 1);
        }
        File ktvFile = new File(SingsKtvApplication.CachePATH);
        // mkdir creates only the last path element, so it returns false when the parent of
        // CachePATH is missing; the result is only logged.
        if (!ktvFile.isDirectory()) {
            boolean state = ktvFile.mkdir();
            Logger.info("CachePath", state ? "Create CachePATH is success" : "Create CachePATH is fails");
        }
    }

    /**
     * 检查各类歌手数据是否存在，并记录到Application中
     */
    private void checkSingerDataHave() {
        // For each nationality in AppConfig.singerTypes, stores in the application whether SongDao
        // counts at least one singer. A zero count stores false, so each type always gets an
        // entry.
        for (int i = 0; i < AppConfig.singerTypes.length; i++) {
            String singerType = AppConfig.singerTypes[i];
            long count = SongDao.countSingersByNationality(singerType);
            Logger.debug(TAG, "SingerCount =" + count);
            SingsKtvApplication application = SingsKtvApplication.getmInstance();
            if (count > 0) {
                application.putCountIs(singerType, true);
            } else {
                application.putCountIs(singerType, false);
            }
        }
    }

    private void checkSongsDataHave() {
    }

    /**
     * 通过配置和语码ID来更改系统语言
     */
    public void changeAppLanguage() {
        // With no stored locale, the configuration is left alone. Otherwise the app resources
        // switch to that locale, and KtvHelper.languageCode becomes 1 only for country TW. Any
        // other country leaves it at whatever value it already had.
        Locale locale = LocaleManager.getLocale(this);
        if (locale != null) {
            Resources resources = this.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();//获取密度等值
            Configuration config = resources.getConfiguration();
            config.locale = locale; // 更改语言
            resources.updateConfiguration(config, dm); // 获取到资源文件管理器对象，并更改生效
            String country = locale.getCountry();
            if (country.equals("TW")) {//1-繁体  0-简体
                KtvHelper.languageCode = 1;
            }
        }
    }

    /**
     * If the server is reachable and registration passes, it queries the playback code and posts
     * 7778 after one second so the callback has time to arrive. Reachable but unregistered shows
     * download_tip_noconnect, and unreachable shows net_not_canuse. Both failures post 4444, which
     * ends the process three seconds later.
     */
    private void checkisConnectServer() {
        netOK = KtvHelper.pingServer();
        int stringcode = R.string.download_tip_noconnect;

        if (netOK) {
            boolean reguster = KtvHelper.checkRegistration(this);
            if (reguster) {
                KtvHelper.checkPlayBackCode(KtvHelper.appVersion);
                handler.sendEmptyMessageDelayed(7778, 1000L);//延时1000毫秒等待回调函数
                // Returning here skips the failure toast and the exit message below.
                return;
            }
        } else {
            stringcode = R.string.net_not_canuse;
        }
        Toast.makeText(this, getString(stringcode), Toast.LENGTH_SHORT).show();
        handler.sendEmptyMessageDelayed(4444, 3000);//延时3000毫秒后退出程序
    }

    /**
     * 是否大数据库导入完成
     */
    private boolean isLoadDataBaseFinish() {
        return false;
    }

    /**
     * 启动流程的消息处理
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // The handler is built as a field initializer, so the no-argument Handler binds to the
        // main looper and messages posted from the pool thread still run here. Each what value is
        // one step. Steps chain either by posting or by calling handleMessage directly.
        @Override
        public void handleMessage(Message msg) {
            File f;//文件
            File f2;
            String path;
            switch (msg.what) {
                case 4 ://将U盘数据库复制到内部存储中 虚拟路径
                    SingsKtvApplication.getmInstance();
                    // Cases 4 and 5 copy the same database between UDISKPATH and /mnt/sdcard/vod,
                    // swapping the copyFile argument order to move it in opposite directions.
                    path = SingsKtvApplication.UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db";
                    f = new File("/mnt/sdcard/vod/vod_foreign_shu.db");
                    f2 = new File(path);
                    KtvHelper.copyFile(f2, f);//复制文件
                    break;
                case 5://将内部存储中 虚拟路径数据库复制到U盘下
                    SingsKtvApplication.getmInstance();
                    path = SingsKtvApplication.UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db";
                    f2 = new File(path);
                    f = new File("/mnt/sdcard/vod/vod_foreign_shu.db");
                    KtvHelper.copyFile(f, f2);//复制文件
                    break;
                case 7777://检查网络，可用时查询更新CODE
                    // The ping is repeated, and only on success does 9998 query the playback code
                    // again. A failed ping ends this chain with no further retry.
                    netOK = KtvHelper.pingServer();//连接远程服务器
                    Logger.info("TAG", " net:" + netOK);
                    if (netOK) {
                        handler.sendMessage(handler.obtainMessage(9998));
                    }
                    break;
                case 9998:
                    KtvHelper.checkPlayBackCode(KtvHelper.appVersion);//查板块更新CODE
                    break;
                case 9999://检查注册信息
                    // Runs the license check, then allows three seconds before message 1 moves on.
                    KtvHelper.checkLicense(InitFirstActivity.this);
                    handler.sendMessageDelayed(handler.obtainMessage(1), 3000);//延时3000毫秒 进入下一步
                    break;
                case 1://数据加载完成，进入下一页面
                    // Marks loading as done and posts 2 straight away, so both run in consecutive
                    // loop turns.
                    KtvHelper.isLoading = true;
                    Logger.debug(TAG, "isLoadingFinish =" + true);
                    handler.sendMessage(handler.obtainMessage(2));
                    break;
                case 2://进入下一页面
                    // Final step: hands control to KtvHelper.lookupGeoLocation, with this activity
                    // in both arguments.
                    KtvHelper.lookupGeoLocation(InitFirstActivity.this, InitFirstActivity.this);
                    break;
                case 3://将U盘vod目录下的数据库复制到KTV_VOD/db目录
                    SingsKtvApplication.getmInstance();
                    path = SingsKtvApplication.UDISKPATH + "vod/vod_foreign_shu.db";
                    f = new File(path);
                    SingsKtvApplication.getmInstance();
                    path = SingsKtvApplication.UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db";
                    f2 = new File(path);
                    KtvHelper.copyFile(f, f2);//复制文件
                    break;
                case 4444://网络不可用
                case 47777://代理IP
                    // Both failure paths fall through to System.exit(0), which ends the whole
                    // process rather than only this activity.
                    System.exit(0);
                    break;
                case 7778://查找外部存储并确定歌曲存放目录
                    listAvaliableStorage(InitFirstActivity.this);
                    // An empty stored path means nothing was saved yet, so the current
                    // KtvHelper.songsDir is saved as the default. Otherwise the saved path
                    // replaces it.
                    String savePath = Common.getShare(InitFirstActivity.this, 2, "sanshuiTB", "ExteralStorageKey").toString();
                    if(savePath.length()<1) {
                        Common.saveShare(InitFirstActivity.this, 2, "sanshuiTB", "ExteralStorageKey", KtvHelper.songsDir);
                    } else { KtvHelper.songsDir=savePath; }
                    //如本地存放位置无效则取列表中的目录
                    File folder = new File(KtvHelper.songsDir);
                    // When the chosen directory is missing, the first cachePaths entry that
                    // differs from it is taken and saved. For example, with songsDir "/a/songs"
                    // missing and cachePaths ["/a/songs", "/b/songs"], index 0 is skipped and
                    // "/b/songs" is chosen.
                    if(!folder.isDirectory()) {
                        for (int i=0;i<KtvHelper.cachePaths.size();i++) {
                            if(!KtvHelper.songsDir.equals(KtvHelper.cachePaths.get(i))){
                                KtvHelper.songsDir=KtvHelper.cachePaths.get(i);
                                Common.saveShare(InitFirstActivity.this, 2, "sanshuiTB", "ExteralStorageKey", KtvHelper.songsDir);
                                break;
                            }
                        }
                    }
                    KtvHelper.isNetworkEnabled = true;
                    // handleMessage is called directly, so message 9999 runs synchronously inside
                    // this case instead of being queued.
                    handler.handleMessage(handler.obtainMessage(9999));
                    break;
            }
        }
    };

    /**
     * 连接已保存的WiFi
     */
    private void connectWifi() {
        // Turns Wi-Fi on and reconnects with the SSID and password saved in wifi_table. If either
        // value is empty, it only turns Wi-Fi on; the 3 is passed to createConfiguration as is.
        mWifiadmin = new WifiAdmin(this);
        mWifiadmin.openWifi();
        String tempSSid = Common.getShare(this, 2, "wifi_table", "wifissid").toString();
        String tempPswd = Common.getShare(this, 2, "wifi_table", "wifipassword").toString();
        if (!TextUtils.isEmpty(tempSSid) && !TextUtils.isEmpty(tempPswd)) {
            mWifiadmin.connectNetwork(mWifiadmin.createConfiguration(tempSSid, tempPswd, 3));
        }
    }

    /**
     * 遍历存储卷，为有剩余空间的卷建立歌曲目录并记录路径
     * @param mContext
     */
    private void listAvaliableStorage(Context mContext) {
        // Gets the volume list through the hidden StorageManager.getVolumeList by reflection and
        // reads each path through a reflected getPath. An existing volume holding KTV_VOD becomes
        // UDISKPATH. A volume with free space above 1 becomes USBPATH plus /songs, joins
        // cachePaths and is scanned for videos; otherwise the oldest videos in its songs folder
        // are trimmed. USBPATH ends as the last volume with space.
        String path = "";
        StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] result = (Object[]) getVolumeList.invoke(mStorageManager);
            if (result != null) {
                for (int i = 0; i < result.length; i++) {
                    Object storageVolumeElement = result[i];
                    //得到StorageVolume对象的路径
                    String mPath = (String) storageVolumeElement.getClass().getMethod("getPath").invoke(storageVolumeElement);
                    File externalDir = new File(mPath);
                    if(externalDir.exists()) {
                        // The volume holding KTV_VOD is the song disk (UDISKPATH, ending with '/').
                        if (new File(mPath + "/KTV_VOD").isDirectory()) {
                            SingsKtvApplication.getmInstance().UDISKPATH = mPath + File.separator;
                        }
                        long freesize = FileUtils.getFreeSpace(mPath);
                        // A free-space value of 0 or 1 counts as full and leads to trimming
                        // instead of scanning.
                        if(freesize > 1) {
                            // Below API 25 the path is rebuilt in upper case when that directory
                            // exists. For example "/storage/abcd-1234" becomes "/ABCD-1234", and
                            // USBPATH becomes "/storage/ABCD-1234/songs".
                            path = mPath.replace("storage/", "").toUpperCase();
                            if (Build.VERSION.SDK_INT < 25 && new File("/storage" + path).isDirectory()) {
                                SingsKtvApplication.getmInstance().USBPATH = "/storage" + path + "/songs";
                            } else {
                                SingsKtvApplication.getmInstance().USBPATH = mPath + "/songs";
                            }
                            // cachePaths may start as null. The first qualifying volume creates
                            // the list, and later ones are added only if absent, so repeated scans
                            // leave no duplicates.
                            if(KtvHelper.cachePaths!= null){
                                if(!KtvHelper.cachePaths.contains(SingsKtvApplication.getmInstance().USBPATH)) {
                                    KtvHelper.cachePaths.add(SingsKtvApplication.getmInstance().USBPATH);
                                }
                            } else {
                                KtvHelper.cachePaths = new ArrayList<>();
                                KtvHelper.cachePaths.add(SingsKtvApplication.getmInstance().USBPATH);
                            }
                            File ktvFile = new File(SingsKtvApplication.getmInstance().USBPATH);
                            if(!ktvFile.isDirectory()) {
                                boolean state = ktvFile.mkdir();
                                Logger.info("USB",state?"Create Songs is success":"Create Songs is fails");
                            }
                            KtvHelper.scanLocalVideos(mPath);
                        } else {
                            KtvHelper.trimOldVideos(mPath+"/songs");//删除最老的视频
                        }
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            // Any reflection failure stops the whole loop, leaving later volumes unprocessed; the
            // error is only printed.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取得有权限的外部存储
     * @param mContext
     */
    private void listAvaliableStorage_bak_原代码(Context mContext) {
        // Skips volumes whose path contains emulated/0, public, /mnt/sata or /mnt/extsd. A volume
        // without KTV_VOD/jetty/webapps/demo/singer becomes USBPATH, using the upper-case /storage
        // form below API 25. A volume that has it and a total space above 100 becomes UDISKPATH
        // and sets KtvHelper.isDownloading.
        String path = "";
        StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] result = (Object[]) getVolumeList.invoke(mStorageManager);
            if (result != null) {
                for (int i = 0; i < result.length; i++) {
                    Object storageVolumeElement = result[i];
                    //得到StorageVolume对象的路径
                    String mPath = (String) storageVolumeElement.getClass().getMethod("getPath").invoke(storageVolumeElement);
                    File externalDir = new File(mPath);
                    if (!externalDir.exists()) {
                        continue;
                    } else {
                        if (!mPath.contains("storage/emulated/0") && !mPath.contains("public") && !mPath.contains("/mnt/sata") && !mPath.contains("/mnt/extsd")) {
                            File f = new File(mPath+"/KTV_VOD/jetty/webapps/demo/singer");
                            long totalsize = 0;
                            if(!f.exists()) {
                                if (Build.VERSION.SDK_INT < 25) {
                                    path = mPath.replace("storage/", "").toUpperCase();
                                    SingsKtvApplication.getmInstance().USBPATH = "/storage" + path;
                                } else {
                                    SingsKtvApplication.getmInstance().USBPATH = mPath;
                                }
                            } else {
                                totalsize =FileUtils.getTotalSpace(mPath);
                                if(totalsize>100) {
                                    SingsKtvApplication.getmInstance().UDISKPATH =mPath+ File.separator;
                                    KtvHelper.isDownloading = true;
                                }
                            }
                            Logger.debug(TAG, "USB PATH =" + SingsKtvApplication.getmInstance().UDISKPATH + "  path =" + mPath + "   totalsize =" + totalsize);
                        }
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 升级U盘数据库中的对比和笔画字段
     */
    private void updateMydb() {
        try {
            // ungl stays -1 unless some songs row already has contrast 1, in which case the query
            // yields 1. Below 1, contrast takes LANG and then LANG 1, 2 or 3 maps to 1; strokes
            // takes Nationality and then 1 or 2 maps to 1. For example, LANG 2 ends as contrast 1
            // and LANG 5 keeps 5. Once a row has contrast 1, later calls skip the update.
            int ungl = -1;
            SingsKtvApplication.getmInstance();
            String path = SingsKtvApplication.UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db";
            // openOrCreateDatabase makes an empty file when the path is missing. The query then
            // fails on the absent table, and the empty catch swallows the exception.
            SQLiteDatabase sqliteDatabase = SQLiteDatabase.openOrCreateDatabase(path, null);
            Cursor cursor = sqliteDatabase.rawQuery("select ifnull(contrast,-1) first from songs where contrast =1 LIMIT 1", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ungl = Integer.parseInt(cursor.getString(0));
                }
            }
            cursor.close();
            if (ungl < 1) {//需要升级版本
                path = " update  songs set contrast=LANG";
                sqliteDatabase.execSQL(path);
                path = " update  songs set contrast=1 where LANG in (1,2,3)";
                sqliteDatabase.execSQL(path);
                path = " update singers set strokes=Nationality ";
                sqliteDatabase.execSQL(path);
                path = " update singers set strokes=1 where Nationality in (1,2) ";
                sqliteDatabase.execSQL(path);
            }
            sqliteDatabase.close();
        } catch (Exception e) {
        }
    }

    /**
     * 检查U盘数据库，并在U盘与内部存储之间复制
     */
    private void initdb() {
        // Runs only when UDISKPATH exists. A disk database that is missing or won't open is
        // replaced from the internal copy by message 5. Otherwise, message 4 copies the disk
        // database inward, but only when /mnt/sdcard/vod is first created.
        SingsKtvApplication.getmInstance();
        String SU_PATH = SingsKtvApplication.UDISKPATH;
        File db = new File(SU_PATH);
        if (!db.exists()) return;
        SingsKtvApplication.getmInstance();
        String path = SingsKtvApplication.UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db";
        File dbf = new File(path);
        boolean exitsdatabase = dbf.exists();
        if (!exitsdatabase || !KtvHelper.canOpenVodDatabase()) {
            handler.sendMessage(handler.obtainMessage(5));// 将内部存储中 虚拟路径数据库复制到U盘下
            return;
        }
        File dbdirectory = new File("/mnt/sdcard/vod");
        if (!dbdirectory.exists()) {
            dbdirectory.mkdirs();//创建目录
            handler.sendMessage(handler.obtainMessage(4));//将U盘数据库复制到内部存储中
        }
    }

    /**
     * 查找U盘路径，并在线程中清理本地songs/目录
     */
    private void loadDbdata() {
        // Without a disk path, the flow jumps synchronously to message 2. With one, a pool thread
        // wipes the external songs/ directory, including the directory itself, then posts message
        // 1 after 30 seconds to the main-thread handler.
        listAvaliableStorage(this);//找到有效的U盘路径
        if(TextUtils.isEmpty(SingsKtvApplication.getmInstance().UDISKPATH)) {
            handler.handleMessage(handler.obtainMessage(2));//直接进入下一页面
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                deleteFileLocal(new File(Environment.getExternalStorageDirectory() + File.separator + "songs/"));
                handler.sendMessageDelayed(handler.obtainMessage(1), 30000);//延时30000毫秒 进入下一步
            }
        });
    }

    /**
     * 删除目录及其内容，失败时返回false
     * @param file
     */
    private static boolean deleteDir(File file) {
        // Works depth first, because File.delete fails on a non-empty directory. The first failed
        // delete stops the walk and returns false, leaving later children in place. Null returns
        // false, and a plain file is deleted directly.
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                if (!deleteDir(new File(file, children[i]))) {
                    return false;
                }
            }
            return file.delete();
        }
        if (file != null) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除本地文件-递归遍历删除
     * @param file
     */
    private void deleteFileLocal(File file){                //遍历文件夹
        // Same depth-first order as deleteDir, but each delete result is ignored and the walk
        // always continues. A path that does not exist is skipped.
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            for (int i = 0; i < listFiles.length; i++) {
                deleteFileLocal(listFiles[i]);
            }
        } else if (!file.exists()) {
            return;
        }
        file.delete();
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug(TAG, "keyCode =" + keyCode);
        // Back is consumed here, so it never leaves the startup screen; every other key goes to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, getString(R.string.kb_press_exit_app), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
                return false;
            } else {
                System.exit(0);//命令行退出
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages stops delayed steps, such as the exit posts or message 1, from
        // firing after the activity is gone.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
