/*
 * Application singleton that holds the app's shared static settings and song state, builds
 * database managers and video-cache proxies, and runs background song downloads. setCheckSongsList
 * can reload the queue that plays (KtvHelper.searchResults) and passes its first song to the
 * MainListener, then schedules checkDownLoadRunnable, which starts a SongDownloader for the last
 * KtvHelper.localSongs entry when the KtvHelper flags allow. startPreDownloadVideo runs
 * preDownloadVideo on a new thread, which reads the first queued song through the pre-cache proxy.
 * cacheListener copies the finished cache file into KtvHelper.songsDir and schedules the download
 * check again. onCreate creates the collect, download and timer maps and the crash handler, so
 * methods that use them depend on it having run.
 */
package com.calvilix.ktv;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.danikula.videocache.CacheListener;

import com.calvilix.ktv.defaultview.dialog.ConfirmDialog;
import com.calvilix.ktv.defaultview.dialog.ProgressDialog;
import com.calvilix.ktv.db.FileDatabaseContext;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.AppConfig;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.SongDownloader;
import com.calvilix.ktv.view.CrashHandler;
import com.calvilix.ktv.view.impl.IChangUICallback;
import com.calvilix.ktv.view.impl.ICountTimerChange;
import com.calvilix.ktv.view.impl.IReciverNetChange;
import com.calvilix.ktv.view.manager.DownCloudSongAsyncTask;
import com.fentaria.keyboary.BaseApplication;

import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingsKtvApplication extends BaseApplication {
    /**
     * Assigned in onCreate, so getmInstance returns null before then.
     */
    private static SingsKtvApplication mInstance = null;
    public static String collectNumber = null;
    public static int addScoreCount = 0;
    public static boolean isaddOrsub = false;
    public static boolean isStartPlaysong = false;
    public static boolean isAbcd = false;
    public static String DB_URL = "";
    /**
     * Both video-cache proxies use this directory.
     */
    public static String CachePATH = "/storage/emulated/0/caches";
    public static String USBPATH = "";
    /**
     * Joined directly with "KTV_VOD/db/" in getManager and DB, so it must end with a path
     * separator.
     */
    public static String UDISKPATH = "";
    public static String apkUpdataUrl = "";
    public static boolean isHavepermission = false;
    public static int volumeOutputType = 0;
    public static boolean isPressHome = false;
    public static boolean isClickASOP = false;
    public int singerCurrentPage;
    private static final String TAG = SingsKtvApplication.class.getSimpleName();
    public static int PORT = 21;
    public static String FTP_URL = "";
    public static String FTP_USERNAME = "";
    public static String FTP_USERPWD = "";
    public static int currentVolume = 0;
    public static boolean isMute = false;
    public static boolean isBackPlaying = false;
    public static int mBackSingertoQuerySongs = 0;
    public static int dbTempVersioncode = 0;
    public static String mSex = "";
    public static boolean mIsPublicPlaying = true;
    public static int mLangType = 0;
    public static int currentLanguage = 1;
    public static boolean isPinyinbyPhone = true;
    private Map<Integer, String> mSongTypeMap = new HashMap();
    /**
     * getCountIs returns false for an absent key, but getSongsCountIs, getzySongsCountIs and
     * getCateCountIs unbox the stored value, so a key must be put before it is read through them.
     */
    private Map<String, Boolean> mIsCountNonullMap = new HashMap();
    private Map<String, Boolean> mIsCountSongsMap = new HashMap();
    private Map<String, Boolean> mIsCountZongySongsMap = new HashMap();
    private Map<String, Boolean> mIsCountCateSongsMap = new HashMap();
    private Map<String, SelectedSong> mSingedSongMap = new HashMap();
    private long totalsongCount = 0;
    /**
     * Replaced by a new list on each getCheckSongsList call.
     */
    private List<SelectedSong> checkSongsList = null;
    public boolean isOver = false;
    /**
     * One download task per key; put replaces any earlier task under the same key, and downsuccess
     * removes it.
     */
    public Map<String, DownCloudSongAsyncTask> mCloudMap = new HashMap();
    public List<Song> mCloudList = new ArrayList();
    /**
     * Replaced as a whole by getCheckSongsList, so readers see either the old snapshot or the new
     * one.
     */
    private Map<String, SelectedSong> mSelectedMap = new HashMap<>();
    private Map<String, SelectedSong> mSingoverMap = new HashMap<>();
    private MainListener listener = null;
    private ConfirmDialog comfirmDialog = null;
    private ProgressDialog.ProgressListener changeProgress = null;
    private CrashHandler catchHandler = null;
    private ExecutorService mExecutorService = null;
    private DbManager dbManager = null;
    private com.danikula.videocache.HttpProxyCacheServer pre_proxy = null;
    private com.danikula.videocache.HttpProxyCacheServer proxy = null;
    /**
     * Created in onCreate; notifiyDataChange calls every non-null value in it.
     */
    private Map<Integer, ICountTimerChange> countTimerChangeMap;
    private IChangUICallback mChangUICallback;
    /**
     * mCollectSet and mDownSet are keyed by the parsed number and keep the original string as
     * value, so "007" and "7" share key 7 and the first string added stays.
     */
    private Map<Integer, String> mCollectSet;
    private Map<Integer, String> mDownSet;
    private IReciverNetChange netChangeList;
    private DownCloudSongAsyncTask.IUpdateDataListener updateDataListener;
    /**
     * Set by the pre-download thread and cleared from other threads too; clearing it ends the read
     * loop after its current read.
     */
    volatile boolean isDownStatus = false;
    /**
     * Reset to 0 before each pre-download, so only the first song of the queue is pre-cached.
     */
    private int dwnCacheIndex = 0;
    /**
     * titleName and lastFilename are set by preDownloadVideo and read by cacheListener, for its
     * log and as the target file name of the copy.
     */
    private String titleName = "";
    private String lastFilename = "";
    public int titleType = 0;
    public volatile String curPreDownLoadFileName = "";
    public boolean isSingerTosong = false;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the application.
     */
    private Handler checkDownloadfileHandler = new Handler();
    /**
     * These three are filled from the last localSongs entry, both by checkDownLoadRunnable and by
     * message 1111.
     */
    private String curDownloadFileName = "";
    private String curDownloadUrl = "";
    private String curDownloadSongName = "";
    private Runnable checkDownLoadRunnable = new Runnable() {
        @Override
        public void run() {
            // Downloads only with network on, no pre-cache in progress, no update running, a
            // non-empty localSongs and no download already marked in progress.
            if (KtvHelper.isNetworkEnabled && !KtvHelper.isSongSynced && !KtvHelper.isUpdating && KtvHelper.localSongs.size() > 0 && !KtvHelper.isKeyBlocked) {
                // Set before the download starts, so another scheduled run cannot start a second
                // one.
                KtvHelper.isKeyBlocked = true;
                // Last entry, e.g. index 2 when localSongs holds 3 entries.
                int i = KtvHelper.localSongs.size() + (-1);
                SingsKtvApplication.this.curDownloadUrl = KtvHelper.localSongs.get(i).get("videopath").toString();
                SingsKtvApplication.this.curDownloadFileName = KtvHelper.localSongs.get(i).get("SongFileName").toString();
                SingsKtvApplication.this.curDownloadSongName = KtvHelper.localSongs.get(i).get("songName").toString();
                // Passes a "tmp_"-prefixed file name next to the final one.
                new SongDownloader(SingsKtvApplication.this.curDownloadSongName, SingsKtvApplication.this.curDownloadUrl, "tmp_" + SingsKtvApplication.this.curDownloadFileName, SingsKtvApplication.this.curDownloadFileName).start();
            }
        }
    };
    /**
     * Message 1111 starts a SongDownloader for the last localSongs entry without checking any flags;
     * senders must ensure the list is non-empty, because get(-1) throws.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1111) {
                int i = KtvHelper.localSongs.size() + (-1);
                SingsKtvApplication.this.curDownloadUrl = KtvHelper.localSongs.get(i).get("videopath").toString();
                SingsKtvApplication.this.curDownloadFileName = KtvHelper.localSongs.get(i).get("SongFileName").toString();
                SingsKtvApplication.this.curDownloadSongName = KtvHelper.localSongs.get(i).get("songName").toString();
                new SongDownloader(SingsKtvApplication.this.curDownloadSongName, SingsKtvApplication.this.curDownloadUrl, "tmp_" + SingsKtvApplication.this.curDownloadFileName, SingsKtvApplication.this.curDownloadFileName).start();
            }
        }
    };
    /**
     * Registered in onCreate; trims the Glide image caches under memory pressure.
     */
    private ComponentCallbacks2 componentCallbacks = new ComponentCallbacks2() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Override
        public void onLowMemory() {
            Logger.debug(SingsKtvApplication.TAG, "onLowMemory");
            com.bumptech.glide.Glide.get(BaseApplication.getContext()).clearMemory();
        }

        @Override
        public void onTrimMemory(int i) {
            Logger.debug(SingsKtvApplication.TAG, "onTrimMemory level =" + i);
            // 20 is ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN, so the memory cache is fully
            // cleared then; every level is also passed to trimMemory.
            if (i == 20) {
                com.bumptech.glide.Glide.get(BaseApplication.getContext()).clearMemory();
            }
            com.bumptech.glide.Glide.get(BaseApplication.getContext()).trimMemory(i);
        }
    };

    /**
     * Set through setListener; notifyCountChange and checkUDisk call it without a null check,
     * while setCheckSongsList checks it.
     */
    public interface MainListener {
        void checkUDiskIsExistUpdateAPK();

        void notifyDissHdmi();

        void notifyNextSong(HashMap<String, String> hashMap);

        void updateSelectcount(long j, long j2);
    }

    /**
     * The songs of the queue that plays (KtvHelper.searchResults), in its order; the codes are
     * kept in mSelectedMap for contains(0, code).
     */
    public List<SelectedSong> getCheckSongsList() {
        List<SelectedSong> songs = new ArrayList<>();
        Map<String, SelectedSong> selected = new HashMap<>();
        // Iterates a copy of searchResults, so changes to the shared list during the loop do not
        // affect this pass.
        for (HashMap<String, String> item : new ArrayList<>(KtvHelper.searchResults)) {
            SelectedSong song = toSelectedSong(item);
            songs.add(song);
            // A code that appears twice stays twice in the list, while the map keeps its later
            // entry.
            selected.put(song.getSongCode(), song);
        }
        this.mSelectedMap = selected;
        return this.checkSongsList = songs;
    }

    /** A song of the queue that plays (an entry of KtvHelper.searchResults). */
    public static SelectedSong toSelectedSong(Map<String, String> item) {
        // A key missing from the item leaves that field null.
        SelectedSong song = new SelectedSong();
        song.setSongCode(item.get("SongBM"));
        song.setSongName(item.get("songName"));
        song.setSinger(item.get("singer"));
        song.setFileName(item.get("SongFileName"));
        return song;
    }

    /**
     * Page 0 reloads search results first and reports their count. Any page then passes the first
     * result, or null when there are none, to the listener. The download check is always
     * scheduled, even after an exception is logged.
     */
    public void setCheckSongsList(int songPageNo) {
        try {
            if (songPageNo == 0) {
                // Reloads KtvHelper.searchResults, so the count and first song below come from
                // fresh data.
                KtvHelper.loadSearchSongs(BaseApplication.getContext(), 1);
                notifyCountChange();
            }
            // Busy-wait delay before notifying the next song.
            for (int i = 0; i < 100000000; i++) {
            }
            if (KtvHelper.searchResults.size() > 0) {
                if (this.listener != null) {
                    this.listener.notifyNextSong(KtvHelper.searchResults.get(0));
                }
            } else if (this.listener != null) {
                this.listener.notifyNextSong(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so it runs even after an exception.
        startCacheDownLoad();
    }

    public String getSongTypeValue(int type) {
        // Returns null for a type never put.
        return this.mSongTypeMap.get(Integer.valueOf(type));
    }

    public void putSongtype(int type, String value) {
        this.mSongTypeMap.put(Integer.valueOf(type), value);
    }

    public void putCountIs(String key, boolean falg) {
        this.mIsCountNonullMap.put(key, Boolean.valueOf(falg));
    }

    public void putSongCountIs(String key, boolean s) {
        this.mIsCountSongsMap.put(key, Boolean.valueOf(s));
    }

    public void putzySongCountIs(String key, boolean s) {
        this.mIsCountZongySongsMap.put(key, Boolean.valueOf(s));
    }

    public void putCateCountIs(String key, boolean s) {
        this.mIsCountCateSongsMap.put(key, Boolean.valueOf(s));
    }

    public boolean getCountIs(String key) {
        // Checked first because unboxing an absent value would throw.
        if (this.mIsCountNonullMap.containsKey(key)) {
            return this.mIsCountNonullMap.get(key).booleanValue();
        }
        return false;
    }

    public boolean getSongsCountIs(String key) {
        // Throws NullPointerException when the key was never put; the same holds for the next two
        // getters.
        return this.mIsCountSongsMap.get(key).booleanValue();
    }

    public boolean getzySongsCountIs(String key) {
        return this.mIsCountZongySongsMap.get(key).booleanValue();
    }

    public boolean getCateCountIs(String key) {
        return this.mIsCountCateSongsMap.get(key).booleanValue();
    }

    /**
     * Sends a broadcast that carries only the action, no extras or target.
     */
    public void sendBroad(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    public void remove(String key) {
        Logger.debug(TAG, "REMOVE");
        this.mCloudMap.remove(key);
    }

    public List<Song> getList() {
        return null;
    }

    public void add(Song d) {
    }

    /**
     * pathName is the downloaded song's code: its finished task leaves mCloudMap and the song is
     * ordered on the queue that plays, as addChooseSong orders a TV pick.
     */
    public void downsuccess(final String pathName) {
        // The task leaves mCloudMap before the song is ordered.
        remove(pathName);
        KtvHelper.selectSong("selectSong", pathName, "" + KtvHelper.languageCode);
    }

    /**
     * Orders the song on the server queue as the phone does; selectSong reloads the queue.
     */
    public void addChooseSong(SelectedSong song) {
        KtvHelper.selectSong("selectSong", song.getSongCode(), "" + KtvHelper.languageCode);
    }

    /**
     * Resets the singer browsing state: flag, title type, page and sex filter.
     */
    public void singerInfoclear() {
        this.isSingerTosong = false;
        this.titleType = 0;
        this.singerCurrentPage = 0;
        mSex = "";
    }

    /**
     * Putting under an existing key gives the same result as a plain put: the old task is
     * replaced.
     */
    public void put(String songName, DownCloudSongAsyncTask t) {
        if (this.mCloudMap.containsKey(songName)) {
            this.mCloudMap.remove(songName);
        }
        this.mCloudMap.put(songName, t);
    }

    public DownCloudSongAsyncTask getAsyncTask(String songName) {
        return this.mCloudMap.get(songName);
    }

    /**
     * Null or empty codes give false; a non-numeric code throws NumberFormatException, and "0012"
     * is looked up as 12.
     */
    public boolean isContains(String songCode) {
        if (TextUtils.isEmpty(songCode)) {
            return false;
        }
        int songNum = Integer.parseInt(songCode);
        return this.mCollectSet.containsKey(Integer.valueOf(songNum));
    }

    public boolean isDown(String songCode) {
        if (TextUtils.isEmpty(songCode)) {
            return false;
        }
        int songNum = Integer.parseInt(songCode);
        return this.mDownSet.containsKey(Integer.valueOf(songNum));
    }

    /**
     * songCode must be a number string; null or non-numeric input throws NumberFormatException.
     */
    public void removeCollectSong(String songCode) {
        int songNum = Integer.parseInt(songCode);
        if (this.mCollectSet.containsKey(Integer.valueOf(songNum))) {
            this.mCollectSet.remove(Integer.valueOf(songNum));
        }
    }

    public void removeDownSong(String songCode) {
        int songNum = Integer.parseInt(songCode);
        if (this.mDownSet.containsKey(Integer.valueOf(songNum))) {
            this.mDownSet.remove(Integer.valueOf(songNum));
        }
    }

    /**
     * Null is ignored, but a non-numeric code throws when parsed, before the containment check.
     */
    public void addCollectSong(String songCode) {
        if (songCode == null) {
            return;
        }
        int songNum = Integer.parseInt(songCode);
        if (isContains(songCode)) {
            return;
        }
        this.mCollectSet.put(Integer.valueOf(songNum), songCode);
    }

    /**
     * Null-checked because mCollectSet exists only after onCreate.
     */
    public void clearCollectSong() {
        if (this.mCollectSet != null) {
            this.mCollectSet.clear();
        }
    }

    public void addDownSong(String songCode) {
        if (songCode == null) {
            return;
        }
        int songNum = Integer.parseInt(songCode);
        if (isDown(songCode)) {
            return;
        }
        this.mDownSet.put(Integer.valueOf(songNum), songCode);
    }

    /**
     * Type 0 checks mSelectedMap, refreshed from the queue that plays, and any other value checks
     * mSingoverMap; keys are the raw code strings, not parsed numbers.
     */
    public boolean contains(int type, String songCode) {
        if (songCode != null && !"".equals(songCode)) {
            if (type == 0) {
                // Refreshes mSelectedMap from the queue first, so each type 0 call rebuilds the
                // whole song list.
                getCheckSongsList();
            }
            Map<String, SelectedSong> list = type == 0 ? this.mSelectedMap : this.mSingoverMap;
            boolean isContains = list.containsKey(songCode);
            return isContains;
        }
        return false;
    }

    /**
     * Returns the live map, so changes by callers change this application's state.
     */
    public Map<String, SelectedSong> getmSingedSongMap() {
        return this.mSingedSongMap;
    }

    public long getTotalsongCount() {
        return this.totalsongCount;
    }

    public void setmSingedSongMap(String songName, SelectedSong song) {
        this.mSingedSongMap.put(songName, song);
    }

    public void removeSingedSong(String songCode) {
        this.mSingedSongMap.remove(songCode);
    }

    /**
     * type songs of the queue from index pageNo on, e.g. (6, 6) gives the second page of six.
     */
    public List<SelectedSong> querySelectSong(int type, int pageNo) {
        List<SelectedSong> songs = getCheckSongsList();
        // Both bounds are clamped to the list size: with 10 songs, (6, 6) gives indexes 6 to 9 and
        // (6, 12) gives an empty list; a negative pageNo throws.
        return songs.subList(Math.min(pageNo, songs.size()), Math.min(pageNo + type, songs.size()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The crash handler is set up first; setListener later relies on it.
        this.catchHandler = CrashHandler.getInstance();
        this.catchHandler.init(getApplicationContext());
        // createFromAsset throws if the font asset is missing.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/ZawgyiOne.ttf");
        // Replace the system monospace typeface with the bundled font.
        try {
            // Reflection overwrites the static Typeface.MONOSPACE field, so later uses of
            // MONOSPACE get the bundled font; on failure the stack trace is printed and the system
            // font stays.
            Field f = Typeface.class.getDeclaredField("MONOSPACE");
            f.setAccessible(true);
            f.set(null, tf);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e2) {
            e2.printStackTrace();
        }
        // From here getmInstance returns this object.
        mInstance = this;
        this.mExecutorService = Executors.newCachedThreadPool();
        com.bumptech.glide.Glide.with(this);
        // xUtils must be initialised before x.getDb is used in getManager and
        // getSelectedDbManager.
        x.Ext.init(this);
        x.Ext.setDebug(true);
        this.checkSongsList = new ArrayList();
        // The collect, download and timer maps exist only from here on; isContains, isDown and
        // their add and remove methods dereference them.
        this.mCollectSet = new HashMap();
        this.mDownSet = new HashMap();
        this.countTimerChangeMap = new HashMap();
        // Glide is touched with this context above, so Glide.get in these callbacks works with the
        // same context.
        registerComponentCallbacks(this.componentCallbacks);
    }

    public static SingsKtvApplication getmInstance() {
        return mInstance;
    }

    public void changeSongListUi() {
        if (this.mChangUICallback != null) {
            this.mChangUICallback.notifyChangeUi();
        }
    }

    public void setmChangUICallback(IChangUICallback mChangUICallback) {
        this.mChangUICallback = mChangUICallback;
    }

    public void setUpdateDataListener(DownCloudSongAsyncTask.IUpdateDataListener updateDataListener) {
        this.updateDataListener = updateDataListener;
    }

    /**
     * Reports the number of songs in the queue that plays (KtvHelper.searchResults); throws when no
     * listener is set.
     */
    public void notifyCountChange() {
        // The second argument is always 0 here.
        this.listener.updateSelectcount(KtvHelper.searchResults.size(), 0L);
    }

    /**
     * Builds a new manager on each call and returns null while UDISKPATH is empty.
     */
    public DbManager getDbManager() {
        setDbManager();
        return this.dbManager;
    }

    public void setDbManager() {
        this.dbManager = getManager();
    }

    public DbManager getManager() {
        // Without a USB path no database is opened.
        if (TextUtils.isEmpty(UDISKPATH)) {
            return null;
        }
        // For example UDISKPATH "/mnt/usb/" gives "/mnt/usb/KTV_VOD/db/".
        String path = UDISKPATH + "KTV_VOD/db/";
        File sendsFile = new File(path);
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
        daoConfig.setDbDir(sendsFile);
        daoConfig.setDbName("vod_foreign_shu.db");
        // Version 1 with an upgrade listener that only logs, so no schema migration runs here.
        daoConfig.setDbVersion(1);
        daoConfig.setAllowTransaction(true);
        daoConfig.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                Log.i(SingsKtvApplication.TAG, "oldVersion =" + oldVersion + " newVersion =" + newVersion);
            }
        });
        daoConfig.setDbOpenListener(new DbManager.DbOpenListener() {
            @Override
            public void onDbOpened(DbManager db) {
                // Write-ahead logging lets reads run while a write is in progress.
                db.getDatabase().enableWriteAheadLogging();
            }
        });
        return x.getDb(daoConfig);
    }

    public DbManager getSelectedDbManager() {
        // Opens a separate database under AppConfig.versionDir, independent of the USB path and
        // without the transaction flag.
        String path = AppConfig.versionDir;
        File sendsFile = new File(path);
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
        daoConfig.setDbDir(sendsFile);
        daoConfig.setDbName("vod_selected.db");
        daoConfig.setDbVersion(1);
        daoConfig.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                Log.i(SingsKtvApplication.TAG, "oldVersion =" + oldVersion + " newVersion =" + newVersion);
            }
        });
        daoConfig.setDbOpenListener(new DbManager.DbOpenListener() {
            @Override
            public void onDbOpened(DbManager db) {
                db.getDatabase().enableWriteAheadLogging();
            }
        });
        return x.getDb(daoConfig);
    }

    public void checkUDisk() {
        this.listener.checkUDiskIsExistUpdateAPK();
    }

    public void initDB() {
        DB();
    }

    private void DB() {
        getmInstance();
        String dbPath = UDISKPATH + "KTV_VOD/db/";
        File file = new File(dbPath);
        Context applicationContext = getApplicationContext();
        // DBFlow is rooted at the USB database directory through FileDatabaseContext, so UDISKPATH
        // must be set before initDB.
        com.raizlabs.android.dbflow.config.FlowManager.init(new FileDatabaseContext(applicationContext, file));
        // Verbose DBFlow logging.
        com.raizlabs.android.dbflow.config.FlowLog.setMinimumLoggingLevel(com.raizlabs.android.dbflow.config.FlowLog.Level.V);
    }

    public void closeDb() {
        if (this.dbManager != null) {
            // The field is cleared, so the next getDbManager builds a new manager.
            SongDao.closeDbManager(this.dbManager);
            this.dbManager = null;
        }
    }

    private com.danikula.videocache.HttpProxyCacheServer newProxy() {
        com.danikula.videocache.headers.HeaderInjector headerProvider = new com.danikula.videocache.headers.HeaderInjector() {
            @Override
            public Map<String, String> addHeaders(String host) {
                Map<String, String> header = new HashMap<>();
                header.put("User-Agent", "ijk_url_player");
                return header;
            }
        };
        // Caps the cache at 100 files and 1073741824 bytes (2^30, 1 GiB), sending a fixed
        // User-Agent on every request.
        return new com.danikula.videocache.HttpProxyCacheServer.Builder(this).headerInjector(headerProvider).cacheDirectory(new File(CachePATH)).maxCacheFilesCount(100).maxCacheSize(1073741824L).build();
    }

    private com.danikula.videocache.HttpProxyCacheServer pre_newProxy() {
        com.danikula.videocache.headers.HeaderInjector headerProvider = new com.danikula.videocache.headers.HeaderInjector() {
            @Override
            public Map<String, String> addHeaders(String host) {
                Map<String, String> header = new HashMap<>();
                header.put("User-Agent", "ijk_url_player");
                return header;
            }
        };
        // Same settings and same directory as newProxy, but a separate server instance used only
        // for pre-caching.
        return new com.danikula.videocache.HttpProxyCacheServer.Builder(this).headerInjector(headerProvider).cacheDirectory(new File(CachePATH)).maxCacheFilesCount(100).maxCacheSize(1073741824L).build();
    }

    public static com.danikula.videocache.HttpProxyCacheServer getPreProxy(Context context) {
        SingsKtvApplication app = (SingsKtvApplication) context.getApplicationContext();
        // Created on first call and reused after; the context must belong to this application or
        // the cast throws ClassCastException.
        return app.pre_proxy == null ? app.pre_proxy = app.pre_newProxy() : app.pre_proxy;
    }

    public static com.danikula.videocache.HttpProxyCacheServer getProxy(Context context) {
        SingsKtvApplication app = (SingsKtvApplication) context.getApplicationContext();
        // Created on first call and reused after, the same pattern as getPreProxy.
        return app.proxy == null ? app.proxy = app.newProxy() : app.proxy;
    }

    public void setListener(MainListener listener) {
        this.listener = listener;
        // Needs catchHandler, which exists only after onCreate.
        this.catchHandler.setCountTimerChange(listener);
    }

    public void notifyObjectNetChange(boolean ifConnect) {
        if (this.netChangeList != null) {
            this.netChangeList.notifyNetChange(ifConnect);
        }
    }

    public void notifiyDataChange(boolean flag) {
        // Does nothing when the map is missing or empty; null entries are skipped.
        if (this.countTimerChangeMap != null && this.countTimerChangeMap.size() > 0) {
            Collection<ICountTimerChange> countTimerChangeCollec = this.countTimerChangeMap.values();
            for (ICountTimerChange countTimerChange : countTimerChangeCollec) {
                if (countTimerChange != null) {
                    countTimerChange.countTimerFinish(flag);
                }
            }
        }
    }

    public void startCacheDownLoad() {
        // Each call posts another copy after 1000 ms, because postDelayed does not merge posts;
        // KtvHelper.isKeyBlocked keeps later copies from starting a second download.
        this.checkDownloadfileHandler.postDelayed(this.checkDownLoadRunnable, 1000L);
    }

    public void startPreDownloadVideo() {
        // Skipped while an update is in progress.
        if (!KtvHelper.isUpdating) {
            int songCount = KtvHelper.clickCount;
            this.myhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Resets the index and status before a new thread starts the pre-download,
                        // so it begins at the first queued song.
                        SingsKtvApplication.this.dwnCacheIndex = 0;
                        SingsKtvApplication.this.isDownStatus = false;
                        new Thread(SingsKtvApplication.this.preDownloadVideo).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100L);
        }
    }

    CacheListener cacheListener = new CacheListener() {
        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
            Log.d(SingsKtvApplication.TAG, SingsKtvApplication.this.titleName + "(" + cacheFile.getName() + " - " + SingsKtvApplication.this.lastFilename + ")pre select DownLoad:" + percentsAvailable + "%");
            // Set on every progress report, which keeps checkDownLoadRunnable from starting a
            // download while pre-caching runs.
            KtvHelper.isSongSynced = true;
            if (percentsAvailable == 100) {
                // At 100% the cached file is copied under lastFilename; isDownStatus is cleared
                // only when the copy succeeds.
                if (KtvHelper.copyFile(cacheFile, new File(KtvHelper.songsDir + File.separator + SingsKtvApplication.this.lastFilename))) {
                    Logger.info(SingsKtvApplication.TAG, " Select Save to Local ");
                    SingsKtvApplication.this.isDownStatus = false;
                }
                // Cleared and the download check scheduled whether or not the copy succeeded.
                KtvHelper.isSongSynced = false;
                SingsKtvApplication.this.startCacheDownLoad();
            }
        }
    };
    private Runnable preDownloadVideo = new Runnable() {
        @Override
        public void run() {
            // An empty queue does nothing, and no download check is scheduled.
            if (KtvHelper.searchResults.size() > 0) {
                KtvHelper.isSongSynced = false;
                String url = KtvHelper.searchResults.get(SingsKtvApplication.this.dwnCacheIndex).get("videopath");
                SingsKtvApplication.this.titleName = KtvHelper.searchResults.get(SingsKtvApplication.this.dwnCacheIndex).get("songName");
                SingsKtvApplication.this.lastFilename = KtvHelper.searchResults.get(SingsKtvApplication.this.dwnCacheIndex).get("SongFileName");
                // A song whose URL equals KtvHelper.lastSong is not fetched again; only the
                // download check is scheduled.
                if (url.equals(KtvHelper.lastSong)) {
                    SingsKtvApplication.this.startCacheDownLoad();
                    return;
                }
                // Any URL that contains "http" goes through the proxy; other paths just schedule
                // the check.
                if (url.indexOf("http") > -1) {
                    try {
                        com.danikula.videocache.HttpProxyCacheServer proxy = SingsKtvApplication.getPreProxy(SingsKtvApplication.this.getApplicationContext());
                        boolean isCached = proxy.isCached(url);
                        // Already cached, so no fetch is needed.
                        if (isCached) {
                            SingsKtvApplication.this.startCacheDownLoad();
                            return;
                        }
                        // The listener is registered before the fetch starts, so it receives every
                        // progress report.
                        SingsKtvApplication.this.curPreDownLoadFileName = SingsKtvApplication.this.lastFilename;
                        proxy.registerCacheListener(SingsKtvApplication.this.cacheListener, url);
                        String proxyUrl = proxy.getProxyUrl(url);
                        URL webUrl = new URL(proxyUrl);
                        HttpURLConnection conn = (HttpURLConnection) webUrl.openConnection();
                        try {
                            conn.connect();
                            conn.getContentLength();
                            InputStream is = conn.getInputStream();
                            try {
                                // A 65535-byte buffer, refilled on each read and not kept.
                                byte[] buffer = new byte['\uffff'];
                                SingsKtvApplication.this.isDownStatus = true;
                                // Read through the proxy so it caches the video.
                                while (true) {
                                    int numread = is.read(buffer);
                                    Logger.info(SingsKtvApplication.TAG, "numread:" + numread);
                                    // read returns -1 at end of stream, which ends the loop and
                                    // clears the status.
                                    if (numread <= 0) {
                                        SingsKtvApplication.this.isDownStatus = false;
                                        break;
                                    } else if (!SingsKtvApplication.this.isDownStatus) {
                                        break;
                                    }
                                }
                            } finally {
                                // The stream is closed and the connection dropped even when a read
                                // throws.
                                is.close();
                            }
                        } finally {
                            conn.disconnect();
                        }
                    } catch (MalformedURLException e) {
                        // Failures are only logged; no download check is scheduled after them.
                        e.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                } else {
                    SingsKtvApplication.this.startCacheDownLoad();
                }
            }
        }
    };
}
