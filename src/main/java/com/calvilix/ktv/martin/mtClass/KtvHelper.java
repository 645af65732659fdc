/*
 * Shared static state and helpers for a client that plays songs listed by a server. Public static
 * fields hold settings, session flags and song lists, and static methods call the server, install
 * packages, validate input and clean media folders. Most server helpers build a query URL from
 * serverBaseUrl, appVersion and signKey and send it with httpPost, which returns the body as UTF-8
 * text. They then either set a static flag such as isAuthorized, isPlayBackActive or isGeoBlocked,
 * or parse a JSON object whose "dts" field holds an array of song records into songLibrary or
 * searchResults. The song parsers look in the cachePaths folders for each song file, except search
 * records with mtype "2", and point the entry at the local file when one is found. checkLicense
 * reaches syncSongList only after its version check passes, every network helper except postJson
 * blocks the calling thread, and no method synchronizes access to the shared fields.
 */
package com.calvilix.ktv.martin.mtClass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.calvilix.imi.ktv.attrs.notice_copyright_protection;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.GeoInfo;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.view.MainActivity;
import com.fentaria.keyboary.BaseApplication;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method is static, so all state here is process-wide and shared by every caller
 * for as long as the class stays loaded.
 */
public class KtvHelper {
    public static Context appContext;
    public static String lastMessage = "";
    public static String youtubePackage = "app.rvx.android.youtube";
    public static String ytbApkPath = "KTV_VOD/jetty/webapps/demo/ytb.apk";
    public static String floatBallPackage = "com.example.administrator.floatball";
    /**
     * resetPlayerState reads this together with sign: only while this is false and sign still
     * equals "-1" does it show the floating view and reset version and activeCode.
     */
    public static boolean isIsServerReady;
    public static String searchQuery = "";
    public static String deviceCode = "";
    public static String zoneCity = "";
    public static String zoneRegion = "";
    public static String deviceSerial = "";
    public static boolean lastResult;
    public static String lastSong = "";
    /**
     * resetPlayerState calls showFloatView on this, so it must be assigned first; before that the
     * call throws a NullPointerException that resetPlayerState catches and prints.
     */
    public static FloatingButton player;
    /**
     * The string "-1" marks "not set" for sign, version and activeCode; resetPlayerState compares
     * sign against it and writes it back into the other two.
     */
    public static String sign = "-1";
    /**
     * Parameters and locals named version in activatePlayBackCode, checkPlayBackCode and
     * checkLicense shadow this field, so those methods neither read nor change it.
     */
    public static String version = "-1";
    public static String activeCode = "-1";
    public static int clickCount;
    public static int maxRetries = 5;
    /**
     * lookupGeoLocation stores the public IP here, and handleGeoResponse fills in country, region,
     * city, coordinates and, on API level 26 and above, the local time.
     */
    public static GeoInfo geoInfo = new GeoInfo();
    public static int displayMode = 0;
    public static int lastErrorCode = -1;
    public static int playMode = 1;
    public static int languageCode = 0;
    public static boolean isNetworkEnabled = true;
    public static float volumeScale = 1.0F;
    public static float playbackSpeed = 1.0F;
    public static int audioMode = 1;
    public static String searchKeyword = "";
    public static boolean isKeyBlocked = false;
    public static int repeatMode = 1;
    public static int channelMode = 1;
    public static int screenMode = 1;
    public static int zoomLevel = 1;
    public static int volumeLevel = 1;
    public static int pageIndex = 1;
    public static int pageSize = 5;
    public static int retryCount = 5;
    public static int errorCount = 0;
    public static int playState = 1;
    public static int selectedIndex = 1;
    public static int maxHistory = 10;
    public static int updateType = 1;
    public static boolean isFullScreen = false;
    public static String noticeWords = "";
    public static int lastStatus = 0;
    public static String serverTime = "";
    public static int sortMode = 1;
    public static String ratingSeed = "0=0";
    public static int pendingCount = 0;
    public static List<Song> songItems = new ArrayList<Song>();
    public static String fontFamilyName = "";
    public static boolean isTvMode = false;
    public static boolean isDebugMode = false;
    public static String mediaPath = "";
    public static List<String> cacheDirs = new ArrayList<>();
    public static boolean isPlayBackActive = false;
    public static boolean isAuthorized = false;
    // The system property ktv.server points the app at another server (the README's start command and the tests).
    public static String serverBaseUrl = System.getProperty("ktv.server", "http://203.0.113.10:8011");
    /**
     * Built from the same system property and default as serverBaseUrl, so both start out equal;
     * every URL in the methods below is built from serverBaseUrl.
     */
    public static String backupServerUrl = System.getProperty("ktv.server", "http://203.0.113.10:8011");
    /**
     * Replaced by loadDaysAndSongs, which clears it before its request and refills it through
     * parsePublicSongs with maps keyed songName, singer, SongFileName, videopath, sign1, sign2 and
     * Musictrack.
     */
    public static List<HashMap<String, String>> songLibrary = new ArrayList<>();
    /**
     * parseSearchSongs swaps in a new set of entries on each completed parse; loadSearchSongs
     * empties it when the server answers with nothing or "-1", or when the request fails.
     */
    public static List<HashMap<String, String>> searchResults = new ArrayList<>();
    /**
     * Grows across searches: parseSearchSongs adds each entry whose video comes from the server
     * path (neither cached locally nor mtype "2"), skipping a map equal in every key to one
     * already held; nothing shown here clears it.
     */
    public static List<HashMap<String, String>> localSongs = new ArrayList<>();
    /**
     * Rebuilt on each trimOldVideos call with one map per video file, then sorted oldest first;
     * entries for files that method deletes stay in the list.
     */
    public static List<HashMap<String, String>> videoFiles = new ArrayList<>();
    public static String dayStatus = "";
    /**
     * loadDaysAndSongs writes the first number of the getDays reply here when it is non-zero and
     * not above the second, otherwise "0"; dayStatus gets "--->>>" or "" at the same time.
     */
    public static String remainingDays = "0";
    /**
     * signKey and appVersion are appended to query strings as they are, with no URL encoding;
     * checkLicense also cuts an eight-character slice out of appVersion, so appVersion must be
     * long enough for the index the server sends.
     */
    public static String signKey = "";
    public static String appVersion = "";
    public static String countdownSecond = "";
    public static String lastSongId = "-1";
    public static boolean isDownloading = false;
    public static boolean isUpdating = false;
    public static boolean isKeyLocked = false;
    public static boolean isLoading = false;
    /**
     * parseSongSigns overwrites both signs for every record in the reply, so after a sync they
     * hold the MD5 hex of the last record's sign1 and sign2, or "" where that value was empty.
     */
    public static String songSign1 = "";
    public static String songSign2 = "";
    public static String pingHost = "http://www.baidu.com";
    public static String updatePath = "/datavisit/checkReginfo.ashx?type=update";
    public static String remoteUrlPath = "/datavisit/checkReginfo.ashx?type=getUrl";
    public static boolean isSyncing = false;
    /**
     * Filled by scanLocalVideos; it is only ever appended to, and File equality on the path keeps
     * a file from being added twice.
     */
    public static ArrayList<File> localVideoFiles = new ArrayList<>();
    /**
     * Folders searched in order for an already-downloaded song file by both song parsers, and
     * emptied of .mkv and .download files by clearCacheFiles; the list order decides which copy
     * wins when several folders hold the same name.
     */
    public static ArrayList<String> cachePaths = new ArrayList<>();
    /**
     * Holds the exit status of the last ping; it starts at -1 and keeps its old value when the
     * ping command cannot be started or is interrupted.
     */
    public static int pingResult = -1;
    public static String songsDir = "/storage/emulated/0/songs";
    public static String appDir = "/storage/emulated/0/App";
    public static boolean isSongSynced = false;
    public static boolean showTips = true;
    public static boolean isSearchRunning = false;
    public static long[] sentTimestamps = new long[20];
    public static long[] playTimestamps = new long[20];
    public static boolean isLicenseValid = false;
    public static boolean isVideoPaused = false;
    public static boolean hideVideo = false;
    public static boolean isGeoBlocked = false;
    public static int maxPlayCount = 0;
    public static int playCount = 0;
    public static int downloadCount = 0;
    public static int skipCount = 0;
    public static int songCount = 0;
    public static int baudRate = 0;
    public static int focusIndex = 0;
    public static int frameCount = 0;
    public static int isSearching = 1;
    public static boolean qrOpened = false;
    public static String currentScrollText = "";
    public static String lastSongIndex = "";
    /**
     * Texts for the update dialog, fifteen rows of seven strings each, one row per language; the
     * English row at index 8 shows the column order: title, prompt, postpone button, update
     * button, in-progress message, cancel button and already-latest message.
     */
    public static String[][] updateDialogTexts = {{"\u5e94\u7528\u66f4\u65b0",
            "\u68c0\u6d4b\u5230\u65b0\u7248\u672c,\u8bf7\u7acb\u5373\u66f4\u65b0?", "\u7a0d\u540e\u66f4\u65b0",
            "\u66f4\u65b0", "\u66f4\u65b0\u4e2d,\u8bf7\u7a0d\u7b49!", "\u53d6\u6d88",
            "\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\u4e86\uff01"},
            {"\u61c9\u7528\u66f4\u65b0",
            "\u6aa2\u6e2c\u5230\u65b0\u7248\u672c\uff0c\u8acb\u7acb\u5373\u66f4\u65b0\uff1f",
            "\u7a0d\u5f8c\u66f4\u65b0", "\u66f4\u65b0", "\u66f4\u65b0\u4e2d\uff0c\u8acb\u7a0d\u7b49\uff01",
            "\u53d6\u6d88", "\u5df2\u7d93\u662f\u6700\u65b0\u7248\u672c\u4e86\uff01"},
            {"Kemas kini apl", "Versi baharu dikesan, sila kemas kini dengan segera?", "Kemas kini Kemudian",
            "Kemas kini", "Mengemas kini,Sila tunggu beberapa minit!", "Batal", "Sudah versi terkini!"},
            {"Pembaruan aplikasi", "Versi baru terdeteksi, harap perbarui sekarang?", "Perbarui nanti", "Perbarui",
            "Memperbarui, harap tunggu!", "Batal", "Ini sudah versi terbaru!"},
            {"\uc571 \uc5c5\ub370\uc774\ud2b8",
            "\uc0c8 \ubc84\uc804\uc774 \uac10\uc9c0\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uc989\uc2dc \uc5c5\ub370\uc774\ud2b8\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?",
            "\ub098\uc911\uc5d0 \uc5c5\ub370\uc774\ud2b8", "\uc5c5\ub370\uc774\ud2b8",
            "\uc5c5\ub370\uc774\ud2b8 \uc911\uc785\ub2c8\ub2e4.\uba87 \ubd84 \uae30\ub2e4\ub824 \uc8fc\uc2ed\uc2dc\uc624!",
            "\ucde8\uc18c", "\uc774\ubbf8 \ucd5c\uc2e0 \ubc84\uc804\uc785\ub2c8\ub2e4!"},
            {"\u30a2\u30d7\u30ea\u306e\u66f4\u65b0",
            "\u65b0\u3057\u3044\u30d0\u30fc\u30b8\u30e7\u30f3\u304c\u691c\u51fa\u3055\u308c\u307e\u3057\u305f\u3002\u3059\u3050\u306b\u66f4\u65b0\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
            "\u5f8c\u3067\u66f4\u65b0", "\u66f4\u65b0",
            "\u66f4\u65b0\u4e2d\u3067\u3059\u3002\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u304f\u3060\u3055\u3044\u3002",
            "\u30ad\u30e3\u30f3\u30bb\u30eb", "\u3059\u3067\u306b\u6700\u65b0\u30d0\u30fc\u30b8\u30e7\u30f3\uff01"},
            {"\u0e2d\u0e31\u0e1b\u0e40\u0e14\u0e15\u0e41\u0e2d\u0e1b",
            "\u0e15\u0e23\u0e27\u0e08\u0e1e\u0e1a\u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e0a\u0e31\u0e19\u0e43\u0e2b\u0e21\u0e48 \u0e42\u0e1b\u0e23\u0e14\u0e2d\u0e31\u0e1b\u0e40\u0e14\u0e15\u0e17\u0e31\u0e19\u0e17\u0e35\u0e2b\u0e23\u0e37\u0e2d\u0e44\u0e21\u0e48",
            "\u0e2d\u0e31\u0e1b\u0e40\u0e14\u0e15\u0e20\u0e32\u0e22\u0e2b\u0e25\u0e31\u0e07",
            "\u0e2d\u0e31\u0e1b\u0e40\u0e14\u0e15",
            "\u0e01\u0e33\u0e25\u0e31\u0e07\u0e2d\u0e31\u0e1b\u0e40\u0e14\u0e15 \u0e42\u0e1b\u0e23\u0e14\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48!",
            "\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01",
            "\u0e23\u0e38\u0e48\u0e19\u0e25\u0e48\u0e32\u0e2a\u0e38\u0e14\u0e41\u0e25\u0e49\u0e27!"},
            {"C\u1eadp nh\u1eadt \u1ee9ng d\u1ee5ng",
            "Ph\u00e1t hi\u1ec7n phi\u00ean b\u1ea3n m\u1edbi, vui l\u00f2ng c\u1eadp nh\u1eadt ngay l\u1eadp t\u1ee9c?",
            "C\u1eadp nh\u1eadt sau", "C\u1eadp nh\u1eadt",
            "\u0110ang c\u1eadp nh\u1eadt, Vui l\u00f2ng \u0111\u1ee3i v\u00e0i ph\u00fat!", "H\u1ee7y",
            "\u0110\u00e3 l\u00e0 phi\u00ean b\u1ea3n m\u1edbi nh\u1ea5t!"},
            {"App update", "A new version is detected,please update immediately?", "Update Later", "Update",
            "Updateing,Please waiting a few minutes!", "Cancel", "Already the latest version!"},
            {"\u17a2\u17b6\u1794\u17cb\u178a\u17c1\u178f\u1780\u1798\u17d2\u1798\u179c\u17b7\u1792\u17b8",
            "\u179a\u1780\u1783\u17be\u1789\u1780\u17c6\u178e\u17c2\u1790\u17d2\u1798\u17b8 \u179f\u17bc\u1798\u17a2\u17b6\u1794\u17cb\u178a\u17c1\u178f\u1797\u17d2\u179b\u17b6\u1798\u17d7?",
            "\u17a2\u17b6\u1794\u17cb\u178a\u17c1\u178f\u1796\u17c1\u179b\u1780\u17d2\u179a\u17c4\u1799",
            "\u1792\u17d2\u179c\u17be\u1794\u1785\u17d2\u1785\u17bb\u1794\u17d2\u1794\u1793\u17d2\u1793\u1797\u17b6\u1796",
            "\u1792\u17d2\u179c\u17be\u1794\u1785\u17d2\u1785\u17bb\u1794\u17d2\u1794\u1793\u17d2\u1793\u1797\u17b6\u1796,\u179f\u17bc\u1798\u179a\u1784\u17cb\u1785\u17b6\u17c6\u1796\u17b8\u179a\u1794\u17b8\u1793\u17b6\u1791\u17b8!",
            "\u1794\u17c4\u17c7\u1794\u1784\u17cb",
            "\u1780\u17c6\u178e\u17c2\u1785\u17bb\u1784\u1780\u17d2\u179a\u17c4\u1799\u1794\u1784\u17d2\u17a2\u179f\u17cb!"},
            {"\u1021\u1000\u103a\u1015\u103a\u1021\u1015\u103a\u1012\u102d\u1010\u103a",
            "\u1017\u102c\u1038\u101b\u103e\u1004\u103a\u1038\u1021\u101e\u1005\u103a\u1010\u103d\u1031\u1037\u101b\u103e\u102d\u1015\u102b\u1000\u104a \u101a\u1001\u102f\u1021\u1015\u103a\u1012\u102d\u1010\u103a\u101c\u102f\u1015\u103a\u1015\u102b?",
            "\u1014\u1031\u102c\u1000\u103a\u1015\u102d\u102f\u1004\u103a\u1038\u1010\u103d\u1004\u103a \u1021\u1015\u103a\u1012\u102d\u1010\u103a\u101c\u102f\u1015\u103a\u1015\u102b",
            "\u1021\u1015\u103a\u1012\u102d\u1010\u103a",
            "\u1021\u1015\u103a\u1012\u102d\u1010\u103a\u101c\u102f\u1015\u103a\u1001\u103c\u1004\u103a\u1038\u104a \u1001\u100f\u1005\u1031\u102c\u1004\u1037\u103a\u1015\u102b\u104b",
            "Cancel",
            "\u104e\u1004\u103a\u1038\u101e\u100a\u103a \u1014\u1031\u102c\u1000\u103a\u1006\u102f\u1036\u1038\u1011\u103d\u1000\u103a\u1017\u102c\u1038\u101b\u103e\u1004\u103a\u1038\u1016\u103c\u1005\u103a\u1014\u1031\u1015\u103c\u102e\u1016\u103c\u1005\u103a\u101e\u100a\u103a\u104b"},
            {"\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f",
            "\u041e\u0431\u043d\u0430\u0440\u0443\u0436\u0435\u043d\u0430 \u043d\u043e\u0432\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f, \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u0435 \u0441\u0435\u0439\u0447\u0430\u0441?",
            "\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u043f\u043e\u0437\u0436\u0435",
            "\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c",
            "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435, \u043f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435!",
            "\u041e\u0442\u043c\u0435\u043d\u0430",
            "\u042d\u0442\u043e \u0443\u0436\u0435 \u043f\u043e\u0441\u043b\u0435\u0434\u043d\u044f\u044f \u0432\u0435\u0440\u0441\u0438\u044f!"},
            {"Mise \u00e0 jour de l'application",
            "Nouvelle version d\u00e9tect\u00e9e, veuillez mettre \u00e0 jour maintenant ?",
            "Mettre \u00e0 jour plus tard", "Mise \u00e0 jour", "Mise \u00e0 jour, veuillez patienter!", "Annuler",
            "C'est d\u00e9j\u00e0 la derni\u00e8re version !"},
            {"\u0910\u092a \u0905\u092a\u0921\u0947\u091f",
            "\u090f\u0915 \u0928\u090f \u0938\u0902\u0938\u094d\u0915\u0930\u0923 \u0915\u093e \u092a\u0924\u093e \u091a\u0932\u093e \u0939\u0948, \u0915\u0943\u092a\u092f\u093e \u0924\u0941\u0930\u0902\u0924 \u0905\u092a\u0921\u0947\u091f \u0915\u0930\u0947\u0902?",
            "\u092c\u093e\u0926 \u092e\u0947\u0902 \u0905\u092a\u0921\u0947\u091f \u0915\u0930\u0947\u0902",
            "\u0905\u092a\u0921\u0947\u091f \u0915\u0930\u0947\u0902",
            "\u0905\u092a\u0921\u0947\u091f \u0915\u0930\u0947\u0902, \u0915\u0943\u092a\u092f\u093e \u0915\u0941\u091b \u092e\u093f\u0928\u091f \u092a\u094d\u0930\u0924\u0940\u0915\u094d\u0937\u093e \u0915\u0930\u0947\u0902!",
            "\u0930\u0926\u094d\u0926 \u0915\u0930\u0947\u0902",
            "\u092a\u0939\u0932\u0947 \u0938\u0947 \u0939\u0940 \u0928\u0935\u0940\u0928\u0924\u092e \u0938\u0902\u0938\u094d\u0915\u0930\u0923!"},
            {"\u0ead\u0eb1\u0e9a\u0ec0\u0e94\u0e94\u0ec1\u0ead\u0eb1\u0e9a",
            "\u0e81\u0ea7\u0e94\u0e9e\u0ebb\u0e9a\u0ec0\u0ea7\u0eb5\u0e8a\u0eb1\u0e99\u0ec3\u0edd\u0ec8, \u0e81\u0eb0\u0ea5\u0eb8\u0e99\u0eb2\u0ead\u0eb1\u0e9a\u0ec0\u0e94\u0e94\u0e94\u0ebd\u0ea7\u0e99\u0eb5\u0ec9\u0e9a\u0ecd?",
            "\u0ead\u0eb1\u0e9a\u0ec0\u0e94\u0e94\u0e9e\u0eb2\u0e8d\u0eab\u0ebc\u0eb1\u0e87",
            "\u0ead\u0eb1\u0e9a\u0ec0\u0e94\u0e94",
            "\u0e81\u0eb2\u0e99\u0ead\u0eb1\u0e9a\u0ec0\u0e94\u0e94, \u0e81\u0eb0\u0ea5\u0eb8\u0e99\u0eb2\u0ea5\u0ecd\u0e96\u0ec9\u0eb2!",
            "\u0e8d\u0ebb\u0e81\u0ec0\u0ea5\u0eb5\u0e81",
            "\u0ea1\u0eb1\u0e99\u0ec0\u0e9b\u0eb1\u0e99\u0ec0\u0ea7\u0eb5\u0e8a\u0eb1\u0e99\u0eab\u0ebc\u0ec9\u0eb2\u0eaa\u0eb8\u0e94\u0ec1\u0ea5\u0ec9\u0ea7!"}};

    /**
     * Sends the request with a desktop browser User-Agent and returns the whole body decoded as
     * UTF-8; the timeout argument applies to connecting only, and no read timeout is set.
     */
    public static String httpGet(String urlStr, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
        connection.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.6261.95 Safari/537.36");
        connection.setConnectTimeout(timeout);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.connect();
        int contentLength = connection.getContentLength();
        // For an error status such as 404, getInputStream throws an IOException, which reaches the
        // caller instead of the error body.
        InputStream inputStream = connection.getInputStream();
        byte[] data = readStream(inputStream);
        return new String(data, "UTF-8");
    }
    /**
     * Sends a POST with an empty body, since every parameter travels in the query string;
     * connecting may take 6000 ms whatever timeout says, and timeout becomes the read timeout only
     * when it is above zero, e.g. 20000 gives twenty seconds to receive the reply.
     */
    public static String httpPost(String urlStr, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(6000);
        if (timeout > 0)
            connection.setReadTimeout(timeout);
        // getResponseCode is what actually sends the request; its value is not checked, and for a
        // status of 400 or above the next line throws an IOException that reaches the caller.
        int responseCode = connection.getResponseCode();
        InputStream inputStream = connection.getInputStream();
        byte[] data = readStream(inputStream);
        return new String(data, "UTF-8");
    }

    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset as 32
     * upper-case hex digits, or "" for null or empty input and when the algorithm is unavailable.
     */
    public static String md5Hex(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hashBytes = digest.digest(input.getBytes());
            String result = "";
            for (byte b : hashBytes) {
                // Masking with 0xFF turns a negative byte into 0..255, so -1 gives "ff" rather
                // than "ffffffff"; a value below 16 yields one digit, e.g. 0x0A gives "a", which
                // the padding below turns into "0a" to keep every byte at two digits.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                result += hex;
            }
            return result.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Fetches the sign values for this client and passes any non-empty reply to parseSongSigns;
     * every failure is printed and dropped, leaving songSign1 and songSign2 unchanged.
     */
    public static void syncSongList(final Context context) {
        String requestUrl = serverBaseUrl + "/datavisit/selectSongs.ashx?mode=ngisteg&ver="
                + appVersion + "&sign=" + signKey;
        try {
            String response = httpPost(requestUrl, 20000);
            if (!response.equals("")) {
                parseSongSigns(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * optString returns "" when "dts" is absent, and building a JSONArray from "" throws a
     * JSONException, so a reply without that field changes nothing; a record that fails mid-array
     * leaves the values set by earlier records in place.
     */
    private static void parseSongSigns(String jsonResponse) {
        try {
            JSONObject root = new JSONObject(jsonResponse);
            JSONArray dts = new JSONArray(root.optString("dts"));
            // Each pass overwrites both fields, so with three records the values from index 2
            // remain.
            for (int i = 0; i < dts.length(); i++) {
                JSONObject item = dts.getJSONObject(i);
                if (item != null) {
                    songSign1 = md5Hex(item.optString("sign1"));
                    songSign2 = md5Hex(item.optString("sign2"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Installs a new TLS context as the default socket factory for every HttpsURLConnection opened
     * afterwards; passing null key and trust managers makes init use the platform defaults, so
     * certificates are still checked against the installed trust store. Any failure is dropped and
     * the previous default stays.
     */
    public static void trustAllCertificates() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {}
    }

    /**
     * Hands the file to the system package installer through an ACTION_VIEW intent;
     * FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
     * rather than an activity.
     */
    public static void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(BaseApplication.getContext(),
                    BaseApplication.getContext().getPackageName() + ".fileprovider", apkFile);
        } else {
            uri = Uri.parse("file://" + apkFile.toString());
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        BaseApplication.getContext().startActivity(intent);
    }

    /**
     * 通过 pm install 静默安装，返回 0 成功，1 文件无效，2 失败
     */
    public static int installSilent(String installerPackage, String apkPath) {
        // Checks that the path names an existing, non-empty regular file before starting pm, and
        // returns 1 otherwise; a missing file reports length 0, so it fails the length test before
        // exists is reached.
        File apkFile = new File(apkPath);
        if (apkPath == null || apkPath.length() == 0 || apkFile.length() <= 0L || !apkFile.exists()
                || !apkFile.isFile()) {
            return 1;
        }
        // pm install with -r replaces an installed copy, -i records installerPackage as the
        // installer, and --user 0 installs for the primary user; each value is a separate
        // argument, so spaces in apkPath need no quoting.
        String[] command = {"pm", "install", "-i", installerPackage, "--user", "0", "-r", apkPath};
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        StringBuilder successMsg = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();
        BufferedReader successReader = null;
        BufferedReader errorReader = null;
        Process process = null;
        try {
            process = processBuilder.start();
            successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // The command's output is read only after it exits; its standard output and error are
            // collected separately and logged line by line.
            process.waitFor();
            String line;
            while ((line = successReader.readLine()) != null) {
                successMsg.append(line);
                Logger.info("installSilent", "while successMsg s:" + line);
            }
            while ((line = errorReader.readLine()) != null) {
                errorMsg.append(line);
                Logger.info("installSilent", "while errorMsg s:" + line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (successReader != null) {
                    successReader.close();
                }
                if (errorReader != null) {
                    errorReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        // The result depends only on the word Success appearing in standard output, so an
        // exception while starting or reading gives 2 even if the install went through, and error
        // text alone never makes it 0.
        int result = successMsg.toString().contains("Success") || successMsg.toString().contains("success") ? 0 : 2;
        Logger.info("installSilent", "successMsg:" + successMsg + ", ErrorMsg:" + errorMsg);
        return result;
    }

    /**
     * Builds the list of every installed package name and checks for an exact match of
     * packageName; a null result from getInstalledPackages counts as no packages.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                packageNames.add(installedPackages.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    public static boolean isValidIp(String ip) {
        return Pattern.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b")
                .matcher(ip).matches();
    }

    /**
     * The pattern allows an optional minus and at most nine digits, which keeps parseInt inside
     * int range; the value must then lie strictly between 0 and 65535, so "8011" passes while "0",
     * "-5" and "65535" fail.
     */
    public static boolean isValidPort(String port) {
        boolean matches = Pattern.compile("^-?\\d{1,9}$").matcher(port).matches();
        if (matches) {
            if (Integer.parseInt(port) > 0 && Integer.parseInt(port) < 65535) {
                matches = true;
            } else {
                matches = false;
            }
        }
        return matches;
    }

    /**
     * Accepts http, https or ftp in any letter case, followed by any number of slashes, one or
     * more host labels, a path part and an optional query of key=value pairs joined by "&"; a
     * string without one of those schemes never matches.
     */
    public static boolean isValidUrl(String url) {
        return Pattern.compile("^([hH][tT]{2}[pP]:/*|[hH][tT]{2}[pP][sS]:/*|[fF][tT][pP]:/*)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+(\\?{0,1}(([A-Za-z0-9-~]+\\={0,1})([A-Za-z0-9-~]*)\\&{0,1})*)$")
                .matcher(url).matches();
    }

    /**
     * Starts setprop to write 1 to persist.sys.usb0device and returns true as soon as the process
     * has started, without waiting for its exit status; Runtime.exec splits the command on
     * whitespace, so the leading space is dropped.
     */
    public static boolean enableUsbDevice(){
        // 开启 USB 移动设备
        Process mProcess = null;
        try {
            mProcess = Runtime.getRuntime().exec(" setprop persist.sys.usb0device 1");
            InputStreamReader mReader = new InputStreamReader(mProcess.getInputStream());
            BufferedReader mBuffer = new BufferedReader(mReader);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, closes the input
     * and returns all bytes, so the whole body is held in memory at once.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        inputStream.close();
        return outputStream.toByteArray();
    }
    /**
     * Sends the code for the given version and sets isPlayBackActive true only for a body of
     * exactly "success", with no trimming; any other text or a failed request sets it false. The
     * return value is that updated static flag.
     */
    public static boolean activatePlayBackCode( String version,String activePlayBackCode) {
        String requestUrl = serverBaseUrl + "/datavisit/checkReginfo.ashx?type=activePlayBackCode&ver="
                + version + "&code=" + activePlayBackCode;
        try {
            String response = httpPost(requestUrl, 20000);
            if (response.equals("success")) {
                isPlayBackActive = true;
            } else {
                isPlayBackActive = false;
            }
        } catch (Exception e) {
            isPlayBackActive = false;
            e.printStackTrace();
        }
        return isPlayBackActive;
    }

    /**
     * Broadcasts ACTION_REBOOT with nowait, interval and window extras; this is a protected system
     * broadcast, so it only has effect when the app runs with system privileges.
     */
    public static void rebootDevice(Context ctx){
        Intent intent = new Intent(Intent.ACTION_REBOOT);
        intent.putExtra("nowait", 1);
        intent.putExtra("interval", 1);
        intent.putExtra("window", 0);
        ctx.sendBroadcast(intent);
    }

    /**
     * Sends the song choice, and any non-empty reply counts as success, whatever it says. During
     * public playback it reloads searchResults through loadSearchSongs before broadcasting
     * "com.public.ACTION"; otherwise it calls setCheckSongsList(0) on the application. An empty
     * reply or a failure returns false.
     */
    public static boolean selectSong(String cumType, String userId, String curlang) {
        String requestUrl = serverBaseUrl + "/datavisit/selectSongs.ashx?mode=" + cumType + "&ver="
                + appVersion + "&sign=" + signKey
                + "&songid=" + userId + "&curlang=" + curlang;
        try {
            String response = httpPost(requestUrl, 20000);
            if (response.length() > 0) {
                if (SingsKtvApplication.getmInstance().mIsPublicPlaying) {
                    // loadSearchSongs does not read its context, so null is accepted; if a search
                    // is already running that call returns at once and the broadcast still goes
                    // out.
                    loadSearchSongs(null, 4);
                    SingsKtvApplication.getmInstance().sendBroad("com.public.ACTION");
                } else {
                    SingsKtvApplication.getmInstance().setCheckSongsList(0);
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Posts the JSON asynchronously with a new OkHttpClient; the callbacks run on an OkHttp worker
     * thread, not the caller's. When str is "0" the process exits after a network failure or a
     * successful status, but not after an error status, where the response is only closed.
     */
    public static void postJson(String url, JSONObject json, final String str) {
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(json.toString(), MediaType.get("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("User-Agent", "Android")
                .addHeader("Content-Type", "application/json")
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.error("Post", "请求失败");
                if (str.equals("0")){
                    System.exit(0);
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Reading the body with string() consumes and closes it, which releases the
                    // connection on this path.
                    response.body().string();
                    Logger.info("Post", "请求成功");
                    if (str.equals("0")){
                        System.exit(0);
                    }

                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Records a sung song with a fixed id of -1; the reply is not inspected and failures are only
     * printed.
     */
    public static void logSingedSong(final Context context, String songID) {
        String requestUrl = serverBaseUrl + "/datavisit/singedSongslog.ashx?mode=insert&ver=" + appVersion + "&sign="
                + signKey + "&songid=" + songID + "&id=" + "-1";
        try {
            String response = httpPost(requestUrl, 20000);
            if (response.equals("")) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Writes persist.vendor.uartbr only when its current value differs, so setting the same rate
     * twice causes no write and no log line.
     */
    public static final void setUartBaudRate( final String str) {
        if (!SystemProperty.get("persist.vendor.uartbr").equals(str)) {
            SystemProperty.set("persist.vendor.uartbr", str);
            Logger.error("Baud rate", str);
        }
    }

    /**
     * Shows the floating view with argument 0 and resets version and activeCode to "-1" only while
     * the server is not ready and sign is still "-1"; any exception, including a null player, is
     * printed and dropped.
     */
    public static void resetPlayerState() {
        try {
            if (!isIsServerReady && sign.equals("-1")) {
                player.showFloatView(0);
                version = "-1";
                activeCode = "-1";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Splits the milliseconds into hours, minutes and seconds and drops the hour field when it is
     * zero: 3,725,000 ms gives 3725 s and "01:02:05", while 125,000 ms gives "02:05". Hours are
     * not capped, so 100 hours prints as "100:00:00", and sub-second remainders are truncated.
     */
    public static String formatDuration(long millis) {
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        Formatter formatted = (hours > 0)
                ? new Formatter().format("%02d:%02d:%02d", hours, minutes, seconds)
                : new Formatter().format("%02d:%02d", minutes, seconds);
        return formatted.toString();
    }

    /**
     * Same rule as activatePlayBackCode without sending a code: only an exact "success" body sets
     * isPlayBackActive true, and the updated flag is returned.
     */
    public static boolean checkPlayBackCode( String version) {
        String requestUrl = serverBaseUrl + "/datavisit/checkReginfo.ashx?type=checkPlayBackCode&ver=" + version;
        try {
            String response = httpPost(requestUrl, 20000);
            if (response.equals("success")) {
                isPlayBackActive = true;
            } else {
                isPlayBackActive = false;
            }
        } catch (Exception e) {
            isPlayBackActive = false;
            e.printStackTrace();
        }
        return isPlayBackActive;
    }

    /**
     * Returns the raw reply as the expiry date, or "" when the server answers "0000-00-00" or the
     * request fails.
     */
    public static String getExpireDate( ) {
        String requestUrl = serverBaseUrl + "/datavisit/checkReginfo.ashx?type=getExDate&ver=" + appVersion;
        String expireDate = "";
        try {
            String response = httpPost(requestUrl, 20000);
            if (!response.equals("0000-00-00")) {
                expireDate = response;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return expireDate;
    }

    /**
     * Saves the system sound-effects setting once in the "SystemSetting" preferences, using -1 as
     * "never saved", so later calls do not overwrite the original value with the 0 written below;
     * then it unloads the effects and turns the system setting off, which needs permission to
     * write system settings.
     */
    public static void disableSoundEffects(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SystemSetting", 0);
        if (preferences.getInt("SOUND_EFFECTS_ENABLED", -1) == -1) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("SOUND_EFFECTS_ENABLED", Settings.System.getInt(context.getContentResolver(),
                    "sound_effects_enabled", 0));
            // commit writes synchronously, so the saved value is stored before the system setting
            // is changed.
            editor.commit();
        }
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        audioManager.unloadSoundEffects();
        Settings.System.putInt(context.getContentResolver(), "sound_effects_enabled", 0);
    }

    public static boolean pingServer() {
        String host = pingHost.replace("//", "");
        String[] parts = host.split(":");
        Process p;
        try {
            p = Runtime.getRuntime().exec("ping -c 1 -w 1 " + parts[1]);
            pingResult = p.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return pingResult == 0;
    }

    /**
     * Sends the check with a fixed ver of -1 and treats any non-empty reply, whatever its content,
     * as registered; an empty reply or any failure gives false.
     */
    public static boolean checkRegistration(Context context) {
        String requestUrl = serverBaseUrl + "/datavisit/checkReginfo.ashx?type=check&ver=-1";
        try {
            String response = httpPost(requestUrl, 20000);
            if (response.equals("")) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Reads the JVM's http.proxyHost and http.proxyPort properties and reports a proxy only when
     * the host is non-empty and the port is non-zero; the values are logged either way.
     */
    public static boolean isProxySet() {
        boolean flag = false;
        String ip = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        int port = TextUtils.isEmpty(portStr) ? 0 : Integer.parseInt(portStr);
        String log = "地址:" + ip + " 端口：" + port;
        Logger.info("ProxyUtil",log);
        if (!TextUtils.isEmpty(ip) && port != 0) {
            flag = true;
        }
        return flag;
    }
    /**
     * Returns "0" when the song file exists on the storage root and "1" otherwise, including when
     * either argument is empty. The folder is "songs/" plus "0" plus the first five characters of
     * myType, so myType "12345678" with "a.mkv" checks UDISKPATH + "songs/012345/a.mkv"; myType
     * must have at least five characters.
     */
    public static String checkSongExists(String myType, String fileName) {
        String result = "1";
        if (!TextUtils.isEmpty(myType) && !TextUtils.isEmpty(fileName)) {
            String br = SingsKtvApplication.getmInstance().UDISKPATH + "songs/";
            String d = "0" + myType.substring(0, 5);
            StringBuilder builder = new StringBuilder(br);
            builder.append(d);
            builder.append(java.io.File.separator);
            builder.append(fileName);
            File file = new File(builder.toString());
            if (file != null && file.exists()) {
                result = "0";
            }
        }
        return result;
    }

    /**
     * Opens the song database read-write and runs a query on its songs table; true only when both
     * succeed, and an SQLException, which covers SQLiteException, gives false. The finally block
     * closes the database on every path once it has opened.
     */
    public static boolean canOpenVodDatabase() {
        boolean flag = false;
        try {
            final SQLiteDatabase database = SQLiteDatabase.openDatabase(SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db", null, SQLiteDatabase.OPEN_READWRITE);
            try {
                database.rawQuery("SELECT * FROM songs", null).close();
                flag = true;
            } finally {
                database.close();
            }
        }catch (final SQLException ex) {

        }
        return flag;
    }
    /**
     * Starts setprop to write 0 to persist.sys.usb0device, the counterpart of enableUsbDevice; it
     * does not wait for the result, and a start failure is only printed.
     */
    public static void disableUsbDevice(){
        //关闭 USB 移动设备
        Process mProcess = null;
        try {
            mProcess = Runtime.getRuntime().exec(" setprop persist.sys.usb0device 0");
            InputStreamReader mReader = new InputStreamReader(mProcess.getInputStream());
            BufferedReader mBuffer = new BufferedReader(mReader);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *  文件拷贝,如果已经存在，在删除后在拷贝
     */
    public static boolean copyFile(File inF, File outF) {
        // Replaces outF with a copy of inF: an existing target is deleted, parent folders are
        // created and the whole file is transferred. Returns false for a null argument or when a
        // channel cannot be opened or the transfer throws; a failed createNewFile is only printed,
        // since FileOutputStream creates the file anyway.
        if (inF == null || outF == null){
            return false;
        }
        if (outF.exists()){
            outF.delete();
        }
        outF.getParentFile().mkdirs();
        try {
            outF.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileChannel in = null;
        FileChannel out = null;
        try {
            in = new FileInputStream(inF).getChannel();
            out = new FileOutputStream(outF).getChannel();
            // transferTo copies from position 0 for in.size() bytes; both channels are closed in
            // the finally block whatever happens.
            in.transferTo(0, in.size(), out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Deletes .mkv files in the folder whose names are longer than 25 characters, logging each
     * success or failure; shorter .mkv names and other files are kept. For a missing folder
     * listFiles returns null, the loop's exception is swallowed, and nothing happens.
     */
    public static void deleteTempVideos(String targetPath){
        File f = new File(targetPath);
        try {
            File[] files = f.listFiles();
            StringBuilder sb;
            for (File file : files) {
                if (file.isFile() && file.exists()){
                    if (file.getName().endsWith(".mkv") && file.getName().length() > 25){
                        if (file.delete()) {
                            sb = new StringBuilder();
                            sb.append("delete ");
                            sb.append(file.getAbsolutePath());
                            sb.append(" is success");
                        } else {
                            sb = new StringBuilder();
                            sb.append("delete ");
                            sb.append(file.getAbsolutePath());
                            sb.append(" is failed");
                        }
                        Logger.error("TMP",sb.toString());
                    }
                }
            }
        }catch (Exception e){
        }
    }
    /**
     * Deletes .mkv and .download files, first in each cachePaths folder and then in the
     * application's CachePATH; each folder has its own try block, so a missing one is skipped and
     * the rest are still cleaned.
     */
    public static void clearCacheFiles() {
        for (int i = 0; i < cachePaths.size(); i++){
            String targetPath = cachePaths.get(i);
            File f = new File(targetPath);
            try {
                File[] files = f.listFiles();
                StringBuilder sb;
                for (File file : files) {
                    if (file.isFile() && file.exists()){
                        if (file.getName().endsWith(".mkv") || file.getName().endsWith(".download")){
                            if (file.delete()) {
                                sb = new StringBuilder();
                                sb.append("delete ");
                                sb.append(file.getAbsolutePath());
                                sb.append(" is success");
                                Logger.info("TMP",sb.toString());
                            } else {
                                sb = new StringBuilder();
                                sb.append("delete ");
                                sb.append(file.getAbsolutePath());
                                sb.append(" is failed");
                                Logger.error("TMP",sb.toString());
                            }
                        }
                    }
                }
            }catch (Exception e){
            }
        }
        String targetPath = SingsKtvApplication.getmInstance().CachePATH;
        File f = new File(targetPath);
        try {
            StringBuilder sb;
            File[] files = f.listFiles();
            for (File file : files) {
                if (file.isFile() && file.exists()){
                    if (file.getName().endsWith(".mkv") || file.getName().endsWith(".download")){
                        if (file.delete()) {
                            sb = new StringBuilder();
                            sb.append("delete ");
                            sb.append(file.getAbsolutePath());
                            sb.append(" is success");
                            Logger.info("TMP",sb.toString());
                        } else {
                            sb = new StringBuilder();
                            sb.append("delete ");
                            sb.append(file.getAbsolutePath());
                            sb.append(" is failed");
                            Logger.error("TMP",sb.toString());
                        }
                    }
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * 清除缓存目录中的视频文件
     */
    public static void clearCachePath() {
        // Cleans only CachePATH and, unlike clearCacheFiles, also removes .mp4 files; a missing
        // folder is silently skipped.
        String targetPath = SingsKtvApplication.getmInstance().CachePATH;
        File f = new File(targetPath);
        try {
            StringBuilder sb;
            File[] files = f.listFiles();
            for (File file : files) {
                if (file.isFile() && file.exists()){
                    if (file.getName().endsWith(".mkv") || file.getName().endsWith(".download") || file.getName().endsWith(".mp4")){
                        if (file.delete()) {
                            sb = new StringBuilder();
                            sb.append("delete ");
                            sb.append(file.getAbsolutePath());
                            sb.append(" is success");
                            Logger.info("TMP",sb.toString());
                        } else {
                            sb = new StringBuilder();
                            sb.append("delete ");
                            sb.append(file.getAbsolutePath());
                            sb.append(" is failed");
                            Logger.error("TMP",sb.toString());
                        }
                    }
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * 删除一个文件
     */
    public static void deleteFile(String filePath) {
        // Deletes the path only when it is an existing regular file; folders are left alone and
        // the result of delete is not reported.
        File f = new File(filePath);
        if (f.isFile() && f.exists()) {
            f.delete();
        }
    }

    /**
     *  复制一个文件
     */
    public static boolean copyFileNio(final File inF, final File outF) {
        // Copies inF over outF and returns true only after the transfer completes; false when inF
        // is missing or an IOException occurs. If opening the target fails, the inner finally
        // closes the source channel before the exception reaches the outer catch.
        if (!inF.exists()) {
            return false;
        }
        if (outF!=null && outF.exists()) {
            outF.delete();
        }

        boolean result = false;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(inF).getChannel();
            try {
                outChannel = new FileOutputStream(outF).getChannel();
            } finally {
                if (outChannel == null) {
                    inChannel.close();
                }
            }
            if (outChannel != null) {
                try {
                    // transferFrom writes starting at position 0 of the freshly created target;
                    // both channels are closed in the finally block even when the transfer throws.
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inChannel != null) {
                        inChannel.close();
                    }
                    outChannel.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the versionName from this package's manifest, or "Unknown" if the package manager
     * cannot find the app's own package.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "Unknown";
        }
    }

    /**
     * Reads persist.vendor.uartbr, the same property setUartBaudRate writes.
     */
    public static final String getUartBaudRate() {
        return SystemProperty.get("persist.vendor.uartbr").toString();
    }

    /**
     * Frees space in a video folder: it first runs deleteTempVideos, then lists every .mkv, .avi,
     * .mp4, .mpg and .mpeg file into videoFiles, sorts them oldest first and deletes the first
     * ten.
     */
    public static void trimOldVideos(String targetPath) {
        List<HashMap<String, String>> filesList = new ArrayList<>();
        File f = new File(targetPath);
        try {
            deleteTempVideos(targetPath);
            videoFiles.clear();
            File[] files = f.listFiles();
            for (File file : files) {
                if (file.exists()){
                    String fn = file.getName();
                    if (fn.endsWith(".mkv") || fn.endsWith(".avi") || fn.endsWith(".mp4") || fn.endsWith(".mpg") || fn.endsWith(".mpeg")){
                        HashMap<String, String> hash = new HashMap<>();
                        hash.put("filename", file.getName());
                        hash.put("path", file.getAbsolutePath());
                        hash.put("nameLen", "" + file.getName().length());
                        hash.put("time", "" + file.lastModified());
                        if (!videoFiles.contains(hash)) {
                            videoFiles.add(hash);
                        }
                    }
                }
            }
            // The "time" values are compared as strings, which matches time order while the
            // millisecond values have the same number of digits, e.g. "1700000000000" sorts before
            // "1700000000500".
            Collections.sort(videoFiles, new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> d, HashMap<String, String> n) {
                    return d.get("time").compareTo(n.get("time"));
                }
            });
            // With fewer than ten files, get(i) throws for the missing indexes; each is caught and
            // printed inside the loop, so every listed file is deleted.
            for (int i = 0; i < 10; i++){
                try {
                    File f2 = new File(videoFiles.get(i).get("path"));
                    f2.delete();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            Logger.error("TAG1",videoFiles.toString());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Fetches the device's public IP as plain text, trims the trailing newline, stores it in
     * geoInfo and passes a lookup URL for that IP to handleGeoResponse, all on the calling thread.
     * If any step throws, the exception is printed and the activity is not finished.
     */
    public static void lookupGeoLocation(Context context,Activity activity){
        try {
            URL u = new URL("http://checkip.amazonaws.com/");
            HttpURLConnection con = (HttpURLConnection) u.openConnection();
            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.6261.95 Safari/537.36");
            con.connect();
            int contentLength = con.getContentLength();
            InputStream inputStream = con.getInputStream();
            byte[] data = readStream(inputStream);
            String ip = new String(data, "UTF-8").trim();
            geoInfo.ipAddress = ip;
            // The fields parameter asks the geolocation service for just the values
            // handleGeoResponse reads.
            handleGeoResponse(context,"http://ip-api.com/json/" + ip
                    + "?fields=country,city,regionName,region,countryCode,lat,lon",activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleGeoResponse(Context context,
                                           String url,Activity activity) {
        try {
            String response = httpGet(url, 20000);
            // An empty lookup reply returns here, and a failed httpGet reaches the outer catch; in
            // both cases the activity stays open and nothing is started.
            if (response.equals("")) {
                return;
            }
            try {
                JSONObject json = new JSONObject(response);
                // getString throws a JSONException when a field is missing; that lands in the
                // catch below, which finishes the activity without starting another one. Numeric
                // fields such as lat and lon are coerced to text by getString.
                String country = json.getString("country");
                String countryCode = json.getString("countryCode");
                String regionName = json.getString("regionName");
                String city = json.getString("city");
                String region = json.getString("region");
                String lat = json.getString("lat");
                String lon = json.getString("lon");
                geoInfo.countryName = country;
                geoInfo.regionName = regionName;
                geoInfo.cityName = city;
                geoInfo.lat = lat;
                geoInfo.lon = lon;
                String zoneUrl = serverBaseUrl + "/datavisit/checkReginfo.ashx?type=zoneInfo&ver="
                        + appVersion + "&sign=" + signKey + "&c=" + country
                        + "&o=" + countryCode + "&r=" + regionName
                        + "&rc=" + region + "&t=" + city;
                String checkResponse = httpPost(zoneUrl, 20000);
                if (checkResponse.equals("ICANUSE")) {
                    isGeoBlocked = false;
                    // LocalDateTime is only available from API 26, so older devices leave
                    // localTime unset.
                    if (Build.VERSION.SDK_INT >= 26) {
                        LocalDateTime localDate = LocalDateTime.now();
                        geoInfo.localTime = localDate.toString();
                    }
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                } else {
                    isGeoBlocked = true;
                    Intent intent = new Intent(context,notice_copyright_protection.class);
                    context.startActivity(intent);
                }
                activity.finish();
            } catch (JSONException e) {
                e.printStackTrace();
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs two requests in order: the days check fills dayStatus and remainingDays, then the
     * public song list refills songLibrary. Each request has its own try, so a failed days check
     * still lets the song list load.
     */
    public static void loadDaysAndSongs(final Context context) {
        String daysUrl = serverBaseUrl + "/datavisit/checkReginfo.ashx?type=getDays&ver=" + appVersion;
        try {
            String daysResponse = KtvHelper.httpPost(daysUrl, 20000);
            // The days reply is two numbers joined by "x": "5x30" gives remainingDays "5" and
            // dayStatus "--->>>", while "40x30" and "0x30" clear both; a reply without "x" or with
            // non-numbers throws and also clears them.
            String[] parts = daysResponse.split("x");
            if (!parts[0].equals("0")) {
                if (Integer.parseInt(parts[0]) <= Integer.parseInt(parts[1])) {
                    dayStatus = "--->>>";
                    remainingDays = parts[0];
                } else {
                    dayStatus = "";
                    remainingDays = "0";
                }
            } else {
                dayStatus = "";
                remainingDays = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            dayStatus = "";
            remainingDays = "0";
        }
        String songsUrl = serverBaseUrl + "/datavisit/selectSongs.ashx?mode=publicSongsNew&ver="
                + appVersion + "&sign=" + signKey;
        try {
            // The list is emptied before the request, so it stays empty when the request fails or
            // the reply is empty.
            songLibrary.clear();
            String songsResponse = KtvHelper.httpPost(songsUrl, 20000);
            if (!songsResponse.equals("")) {
                parsePublicSongs(songsResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each record into a map for songLibrary; a record that fails parsing stops the loop,
     * but songs already added stay. The singer and Musictrack keys are filled from the JSON's
     * "Singer" and "MusicTrack", and sign1 and sign2 are stored as md5Hex values, unlike
     * parseSearchSongs, which keeps them as sent.
     */
    private static void parsePublicSongs(String jsonResponse) {
        try {
            JSONObject json = new JSONObject(jsonResponse);
            JSONArray dtsArray = new JSONArray(json.optString("dts"));
            for (int i = 0; i < dtsArray.length(); i++) {
                JSONObject item = dtsArray.getJSONObject(i);
                if (item != null) {
                    HashMap<String, String> song = new HashMap<String, String>();
                    song.put("songName", item.optString("songName"));
                    song.put("singer", item.optString("Singer"));
                    song.put("SongFileName", item.optString("SongFileName"));
                    String path = "";
                    boolean cached = false;
                    for (int j = 0; j < cachePaths.size(); j++) {
                        String cachedFile = cachePaths.get(j) + "/"
                                + item.optString("SongFileName");
                        File cachedStream = new File(cachedFile);
                        if (cachedStream.exists()) {
                            path = "file:///" + cachedStream.getAbsolutePath();
                            cached = true;
                            break;
                        }
                    }
                    if (!cached) {
                        path = item.optString("videopath");
                    }
                    song.put("videopath", path);
                    song.put("sign1", md5Hex(item.optString("sign1")));
                    song.put("sign2", md5Hex(item.optString("sign2")));
                    song.put("Musictrack", item.optString("MusicTrack"));
                    songLibrary.add(song);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "Sorry" means refused; any other reply must be "index,value", where the eight characters of
     * appVersion starting at index equal value. For appVersion "ABCDEFGHIJKL" and reply
     * "2,CDEFGHIJ", substring(2, 10) is "CDEFGHIJ", so isAuthorized becomes true and the login
     * call and syncSongList follow. A bad number, a short appVersion or a missing value throws and
     * sets isAuthorized false.
     */
    public static void checkLicense(Context context) {
        String url = serverBaseUrl + "/datavisit/checkReginfo.ashx?type=check&ver=" + appVersion;
        try {
            String response = httpPost(url, 20000);
            if (response.equals("Sorry")) {
                isAuthorized = false;
                return;
            }
            Date d = new Date();
            String[] temp = response.split(",");
            int index = Integer.parseInt(temp[0]);
            String version = appVersion.substring(index, index + 8);
            if (version.equals(temp[1])) {
                isAuthorized = true;
                String loginUrl = serverBaseUrl + "/datavisit/checkReginfo.ashx?type=login&ver="
                        + appVersion + "&sign=" + signKey;

                try {
                     // The login reply is ignored; a failure here or in syncSongList is printed
                     // but leaves isAuthorized true.
                     httpPost(loginUrl, 20000);
                    syncSongList(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                isAuthorized = false;
            }
        } catch (Exception e) {
            isAuthorized = false;
            e.printStackTrace();
        }
    }

    /**
     * Refreshes searchResults with the songs the server lists for this client in the current
     * languageCode; isSearchRunning makes an overlapping call return at once without touching the
     * list.
     */
    public static void loadSearchSongs(final Context context, final int cumType) {
        if (isSearchRunning) {
            return;
        }
        String url = serverBaseUrl + "/datavisit/selectSongs.ashx?mode=tvSelectSearchNew&ver="
                + appVersion + "&sign=" + signKey;
        url = url + "&curlang=" + languageCode;
        // The queue is replaced once the server has answered, not emptied for the time of the
        // request: the player and the overlay's selected-songs box read it meanwhile.
        try {
            String response = httpPost(url, 20000);
            // An empty reply or "-1" means no songs, so the list is cleared and the running flag
            // is never set.
            if (response.equals("") || response.equals("-1")) {
                searchResults.clear();
                return;
            }
            // Set just before parsing; parseSearchSongs clears it in its finally block, so the
            // flag cannot stay set after a parse error.
            isSearchRunning = true;
            parseSearchSongs(response, cumType);
        } catch (Exception e) {
            searchResults.clear();
            e.printStackTrace();
        }
    }

    /**
     * Builds the new entries in a local list and swaps them into searchResults in the finally
     * block, so a JSON error midway publishes the records parsed so far. The songName and singer
     * keys take the JSON's cSongName and cSinger, while csongName and csinger take the plain
     * songName and Singer; sign1 and sign2 are kept as sent.
     */
    private static void parseSearchSongs(String jsonResponse, int cumType) {
        List<HashMap<String, String>> songs = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(jsonResponse);
            JSONArray dts = new JSONArray(root.optString("dts"));
            for (int i = 0; i < dts.length(); i++) {
                JSONObject item = dts.getJSONObject(i);
                if (item != null) {
                    HashMap<String, String> song = new HashMap<String, String>();
                    String mType = item.optString("mtype");
                    song.put("songName", item.optString("cSongName"));
                    song.put("singer", item.optString("cSinger"));
                    song.put("csongName", item.optString("songName"));
                    song.put("csinger", item.optString("Singer"));
                    song.put("isCn", item.optString("isCn"));
                    int sourceType = 0;
                    if (!mType.equals("2")) {
                        String path = "";
                        boolean cached = false;
                        for (int j = 0; j < cachePaths.size(); j++) {
                            String cachedFile = cachePaths.get(j) + "/"
                                    + item.optString("SongFileName");
                            File cachedStream = new File(cachedFile);
                            if (cachedStream.exists()) {
                                path = "file:///" + cachedStream.getAbsolutePath();
                                cached = true;
                                break;
                            }
                        }
                        if (cached) {
                            song.put("videopath", path);
                            sourceType = 3;
                        } else {
                            song.put("videopath", item.optString("videopath"));
                            sourceType = 1;
                        }
                    } else {
                        song.put("videopath", "file:///" + item.optString("serverUrl"));
                        sourceType = 2;
                    }
                    song.put("SongFileName", item.optString("SongFileName"));
                    song.put("SongBM", item.optString("SongBM"));
                    song.put("Musictrack", item.optString("Musictrack"));
                    song.put("sign1", item.optString("sign1"));
                    song.put("sign2", item.optString("sign2"));
                    song.put("mtype", item.optString("mtype"));
                    songs.add(song);
                    // Only type 1 entries reach localSongs, and contains compares maps by all keys
                    // and values, so the same record returned by a later search is not added
                    // again.
                    if (sourceType == 1 && !localSongs.contains(song)) {
                        localSongs.add(song);
                    }
                }
            }
            isSearchRunning = false;
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            isSearchRunning = false;
            searchResults.clear();
            searchResults.addAll(songs);
        }
    }
    /**
     * Appends every .mkv, .avi, .mp4, .mpg and .mpeg file in the folder to localVideoFiles,
     * skipping files already present; for a missing folder listFiles returns null, and the
     * resulting exception is printed.
     */
    public static void scanLocalVideos(String targetPath) {
        List<HashMap<String, String>> filesList = new ArrayList<>();
        File f = new File(targetPath);
        try {
            File[] files = f.listFiles();
            for (File file : files) {
                if (file.exists()){
                    String fn = file.getName();
                    if (fn.endsWith(".mkv") || fn.endsWith(".avi") || fn.endsWith(".mp4") || fn.endsWith(".mpg") || fn.endsWith(".mpeg")){
                        if (!localVideoFiles.contains(file)) {
                            localVideoFiles.add(file);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
