/*
 * Runs the main screen of a song player. A small in-window KtvMinVideoView plays the queue, and an
 * HdmiPresentation on a second display shows status overlays, scrolling text, a QR code and the
 * score. Commands come from the bottom-bar buttons, keyboard and popup callbacks, a bound
 * PhoneSelectSongService through IServerListener, and broadcasts for USB media, connectivity and
 * queue changes; many remote commands are replayed as clicks on the same buttons. Background
 * threads and timers hand UI work to MainHandler as numbered messages. State is shared through
 * static KtvHelper fields, the SingsKtvApplication singleton and the "sanshuiTB" preference store.
 * onActivity has to run before init, because init posts to the handler that onActivity creates,
 * and setListener needs the views that init looks up.
 */
package com.calvilix.ktv.view;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.AppTextView;
import com.calvilix.ktv.defaultview.KtvMinVideoView;
import com.calvilix.ktv.defaultview.SingedTextView;
import com.calvilix.ktv.defaultview.TouchAware;
import com.calvilix.ktv.defaultview.base.ConfirmCallback;
import com.calvilix.ktv.defaultview.dialog.AdvancedSettingDialog;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.defaultview.dialog.ConfirmDialog;
import com.calvilix.ktv.defaultview.dialog.ConfirmDialog2;
import com.calvilix.ktv.defaultview.dialog.DbSyncDialog;
import com.calvilix.ktv.defaultview.dialog.DevicePlaybackCodeDialog;
import com.calvilix.ktv.defaultview.dialog.DownloadDialog;
import com.calvilix.ktv.defaultview.dialog.LanguageDialog;
import com.calvilix.ktv.defaultview.dialog.PasswordDialog;
import com.calvilix.ktv.defaultview.dialog.ProgressDialog;
import com.calvilix.ktv.defaultview.dialog.QrCodeDialog;
import com.calvilix.ktv.defaultview.dialog.RechargeDialog;
import com.calvilix.ktv.defaultview.dialog.SelectedSongsDialog;
import com.calvilix.ktv.defaultview.dialog.TempSoundDialog;
import com.calvilix.ktv.defaultview.dialog.UpdateConfirmDialog;
import com.calvilix.ktv.defaultview.dialog.VolumeDialog;
import com.calvilix.ktv.defaultview.dialog.WifiListDialog;
import com.calvilix.ktv.model.DbUpdateInfo;
import com.calvilix.ktv.model.RecordFileInfo;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.model.UserInfo;
import com.calvilix.ktv.model.VersionInfo;
import com.calvilix.ktv.presenter.AudioPlayer;
import com.calvilix.ktv.playback.LanguageListener;
import com.calvilix.ktv.util.AudioSettingsManager;
import com.calvilix.ktv.util.LocaleManager;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.NetUtils;
import com.calvilix.ktv.util.PicturePagerHelper;
import com.calvilix.ktv.util.PinyinConverter;
import com.calvilix.ktv.util.QrCodeUtils;
import com.calvilix.ktv.util.ViewRefresher;
import com.calvilix.ktv.martin.mtClass.AppUpdater2;
import com.calvilix.ktv.martin.mtClass.FloatingButton;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.adapter.SelectedAdapter;
import com.calvilix.ktv.view.fragments.AppListFragment;
import com.calvilix.ktv.view.fragments.CategorySongsFragment;
import com.calvilix.ktv.view.fragments.HotSongsFragment;
import com.calvilix.ktv.view.fragments.MainFragment;
import com.calvilix.ktv.view.fragments.NewSongsFragment;
import com.calvilix.ktv.view.fragments.SingerFragment;
import com.calvilix.ktv.view.fragments.SongsFragment;
import com.calvilix.ktv.view.fragments.ZongyiSongsFragment;
import com.calvilix.ktv.view.impl.IChangeResult;
import com.calvilix.ktv.view.impl.IServerListener;
import com.calvilix.ktv.view.impl.checkActivateInterface;
import com.calvilix.ktv.view.impl.keyBoardOperaterInterFace;
import com.calvilix.ktv.view.impl.popup_operator_interface;
import com.calvilix.ktv.view.manager.CheckVersionRunnable;
import com.calvilix.ktv.view.manager.ScoreAssessmentManager;
import com.calvilix.ktv.view.manager.ServerManager;
import com.calvilix.ktv.view.manager.VersionManager;
import com.fentaria.bases.BaseActivity;
import com.fentaria.bases.BaseFragment;
import com.fentaria.bases.IFragmentListener;
import com.fentaria.bases.net.NetStateUtils;
import com.fentaria.bases.parse.json.JsonManager;
import com.fentaria.bases.utils.Common;
import com.fentaria.bases.utils.ConstantUtils;
import com.fentaria.bases.utils.DateUtils;
import com.fentaria.bases.utils.FileUtils;
import com.tw.chan.ktv.R;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MainActivity extends BaseActivity implements KtvMinVideoView.PlaybackCallback, IFragmentListener, LanguageListener, ConfirmCallback, SingsKtvApplication.MainListener, TouchAware, IMediaPlayer.OnCompletionListener, IChangeResult, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, CheckVersionRunnable.IVersionCheckListener, keyBoardOperaterInterFace, checkActivateInterface, popup_operator_interface {
    /**
     * Set on the window in onActivity through setFlags, with the flag passed as its own mask so
     * only this top bit of the window flags changes.
     */
    public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
    private static final String FLOATBALL = "com.example.administrator.floatball";
    private static final String TAG = MainActivity.class.getSimpleName();
    private PasswordDialog adminLoginDialog;
    /**
     * Created in onActivity; onResume calls checkForUpdate on it each time the activity returns to
     * the foreground.
     */
    AppUpdater2 apkmanager;
    private AppListFragment appListFragment;
    private MediaPlayer bgmediaPlayer;
    private SurfaceView bigsurfaceView;
    private String bitmapPath;
    private ConfirmDialog comfirmDialog;
    /**
     * 当前选择fragment
     */
    private Fragment currentFragment;
    private ProgressDialog dbUpdateDialog;
    private TempSoundDialog dialog;
    private BaseDialog diskDialog;
    private CountDownTimer downTimer;
    QrCodeDialog downloadTipDiglog;
    /**
     * Single-thread scheduler for the once-a-second scoring task. getTotalScore creates it only
     * when null, and stopScore shuts it down and nulls it, so the next scoring run starts on a
     * fresh scheduler.
     */
    ScheduledExecutorService executor;
    private RecordFileInfo fileInfo;
    /**
     * Five-second timer started when the big surface is shown or a seek drag ends; when it
     * finishes it posts 37, which hides surfaceViews. Starting a drag on the seek bar cancels it
     * so the controls stay visible while seeking.
     */
    private CountDownTimer huandownTimer;
    ActivityManager mActivityManager;
    private LinearLayout mAppListView;
    AudioManager mAudioManager;
    private AudioSettingsManager mAudioManagerEx;
    private ImageView mCloudview;
    DisplayManager mDisplayManager;
    private ProgressDialog mDouyDialog;
    private ExecutorService mExecutorService;
    private ImageView mHightSettingview;
    private AppCompatImageView mLanguageIconImage;
    private LinearLayout mLanguageView;
    private AppCompatImageView mLogoView;
    private ImageView mNetView;
    private ImageView mNextImage;
    private TextView mPause;
    private CheckBox mPlayBox;
    /**
     * Created and shown in init, shown again in onResume if it was dismissed, and dismissed by the
     * display listener when its display goes away; most callers check it for null before use.
     */
    private HdmiPresentation mPresentation;
    private SeekBar mProgressSeek;
    private String mScrollText;
    private LinearLayout mSelectorSongView;
    private ProgressDialog mUpdatenewDialog;
    private ImageView mVolumeImage;
    private MainFragment mainFragment;
    private ImageView main_big_audio_ui;
    private FrameLayout main_big_play_audio_frame;
    private TextView main_play_audio_songname;
    private TextView main_play_audio_time;
    private ImageView mshutView;
    DevicePlaybackCodeDialog mydevicePlaybackCode;
    private TextView nextSongName;
    /**
     * Created in onActivity with a null second argument, and stopped and nulled in onDestroy; it
     * supplies the language icon and plays recordings for recordListener.
     */
    private AudioPlayer presenter;
    private SelectedSongsDialog selectedDialog;
    private ServerManager serverManager;
    private AdvancedSettingDialog settingDialog;
    private LinearLayout surfaceViews;
    private AppCompatTextView txt_application;
    private android.widget.TextView txt_back;
    private AppCompatTextView txt_movie;
    private android.widget.TextView txt_recordname;
    private android.widget.TextView txt_scorename;
    private AppCompatTextView txt_selector;
    private AppCompatTextView txt_weixin;
    private VolumeDialog volumeDialog;
    private WifiListDialog wifiListDialog;
    /**
     * Locale codes indexed by the language number that notifyLanguage receives: index 0 is "zh_CN"
     * and index 8 is "en". A number outside 0..14 makes the lookup throw inside notifyLanguage's
     * try block, where it is caught and printed.
     */
    final String[] locals = {"zh_CN", "zh_rTW", "ms_rMY", "in_rID", "ko", "ja", "th", "vi", "en", "km_rKH", "my_rMM", "ru_rRU", "fr_rFR", "pa_rIN", "lo_rLA"};
    private KtvMinVideoView minVideoView = null;
    private ViewStub topViewstub = null;
    private ViewStub bottomViewstub = null;
    private TextView txt_chongchang = null;
    private TextView txt_qiege = null;
    private TextView txt_yuanBan = null;
    private TextView txt_sound = null;
    private TextView txt_subvolume = null;
    private TextView txt_addvolume = null;
    private TextView txt_control = null;
    private TextView txt_mute = null;
    private SingedTextView txt_yidian = null;
    private CheckBox mScoreSwitch = null;
    private AnimationDrawable drawable = null;
    /**
     * The MainHandler that receives the numbered messages; created in onActivity and emptied and
     * set to null in onDestroy.
     */
    private MainHandler handler = null;
    /**
     * Music-stream volume read back after the last volume change; it is mirrored into
     * SingsKtvApplication.currentVolume, which the mute button restores when unmuting.
     */
    private int currentVolume = 0;
    /**
     * Working copy of the mute state; the mute button reloads it from SingsKtvApplication.isMute
     * before each toggle, and unmute only resets it together with the icon.
     */
    private boolean isMute = false;
    /**
     * Last seek-bar position, in whole seconds because the bar's maximum is the duration in
     * seconds; onStopTrackingTouch hands it to the player.
     */
    private int currentTime = 0;
    private int BUFFER_SIZE = 0;
    private AudioRecord mAudioRecord = null;
    short[] buffer = null;
    /**
     * Duration in milliseconds, captured by notifyPlaytimeChange when a song reports position 0.
     */
    private int songPlayTime = 0;
    double lastVolume = 0.0;
    /**
     * Running score that ScoreAssessmentManager updates once per second while scoring; it is reset
     * at song start and after the total has been shown.
     */
    private int sumScore = 0;
    /**
     * Last known network state, so the connected icon is set only when the state goes from
     * disconnected to connected rather than on every check.
     */
    private boolean isNetConnect = false;
    private ArrayList<String> mChannels = new ArrayList<>();
    /**
     * newScroll holds the song line last built by notifyNextSong; after pushing it to a running
     * marquee, delayShowBigWindownScrollText copies it into oldScroll, so the marquee text is
     * replaced only when the line has changed.
     */
    private String oldScroll = "-1";
    private String newScroll = "";
    /**
     * Starts at 25 and is replaced with Build.VERSION.SDK_INT in onActivity; listAvaliableStorage
     * uses it to choose how the USB path is written.
     */
    int currentapiVersion = 25;
    Method method = null;
    /**
     * Used by notifyNextSong to turn song names into pinyin when KtvHelper.languageCode is neither
     * 0 nor 1.
     */
    PinyinConverter pinyintool = new PinyinConverter();
    /**
     * Owns the repeating 10-second post of delayShowBigWindownScrollText; notifyNextSong removes
     * the pending post before adding a new one so only one loop runs.
     */
    private Handler bigWindowsScroolHandler = new Handler();
    /**
     * Drives the checkReginfo polling loop; callers remove pending posts before posting again so
     * the loop is not doubled.
     */
    private Handler checkReginfoHandler = new Handler();
    /**
     * 已选框回调接口
     */
    private SelectedAdapter.ISelectedListener selectedListener = new SelectedAdapter.ISelectedListener() {
        @Override
        public void setCollected(Object... objects) {
            // Arguments are positional: objects[0] is the SelectedSong and objects[1] an Integer
            // type. Only type 0 acts, and for it objects[2] must be a Boolean, because the cast
            // runs before the whole array is passed on to presenter.dispatch.
            SelectedSong song = (SelectedSong) objects[0];
            final int mType = (int) objects[1];
            if (mType == 0) {
                boolean con = (Boolean) objects[2];
                presenter.dispatch(objects);
            }
        }
    };
    private ServiceConnection andserverConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast straight to ServerManager, so this works only when the service
            // hands back that object itself, as a binding in the same process does.
            serverManager = (ServerManager) service;
            serverManager.startServer();
            serverManager.setServerListenr(iServerListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes onStop and onDestroy skip stopServer once the service
            // is gone.
            serverManager = null;
        }
    };
    /**
     * Callbacks from ServerManager. Those that touch views wrap their work in runOnUiThread, so
     * they can be called from the server's own thread.
     */
    private IServerListener iServerListener = new IServerListener() {
        @Override
        public void onStarted() {
            try {
                String cur = "http://" + NetUtils.getLocalIp() + ":8899/";
                String logoPath = Environment.getExternalStorageDirectory() + "/" + DateUtils.getDateString("yyyyMMddhhmmss") + ".jpg";
                Bitmap bitmap = QrCodeUtils.createQrCode(MainActivity.this, cur, null, logoPath);
                Message msg = new Message();
                msg.what = 13;
                msg.obj = bitmap;
                handler.sendMessage(msg);
            } catch (Exception e) {
                Logger.debug(TAG, "msg:" + e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onError(Exception e) {
            // On a server error the service is unbound and the QR code hidden, then message 1289
            // rebinds after 3000 ms. onServiceConnected starts the server again, so failures form
            // a retry loop with a three-second gap.
            try {
                unbindService(andserverConnection);
                mPresentation.showOrHideQrCode(false);
            } catch (Exception e1) {

            }

            handler.sendMessageDelayed(handler.obtainMessage(1289), 3000);
        }

        @Override
        public void notifySettingPitch(float value) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The pitch value goes straight to the player, without the overlay that
                    // notifyChangePich shows.
                    minVideoView.setPich(value);
                }
            });
        }

        @Override
        public void notifyOperation(final int type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Codes 1 to 4 replay the bottom-bar click handlers, so a remote press behaves
                    // exactly like a tap; code 5 flips the score switch, which runs its own
                    // listener.
                    switch (type) {
                        case 17:
                            // 模拟返回键
                            new Thread() {
                                @Override
                                public void run() {
                                    Instrumentation mInstmentation = new Instrumentation();
                                    mInstmentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                                }
                            }.start();

                            break;

                        case 1:
                            txt_qiege.callOnClick();
                            break;

                        case 2:
                            txt_chongchang.callOnClick();
                            break;
                        case 3:
                            txt_yuanBan.callOnClick();
                            break;
                        case 4:
                            mPause.callOnClick();
                            break;
                        case 5:
                            mScoreSwitch.setChecked(!mScoreSwitch.isChecked());
                            break;
                        case 61:
                            // KtvHelper.volumeScale moves in steps of 0.1 and is clamped to
                            // 0.5..2.0 before notifyChangeSpeed applies and shows it; for example
                            // 0.55 minus 0.1 gives 0.45, which is raised back to 0.5. Code 71
                            // resets it to 1.0 and code 81 steps it up.
                            KtvHelper.volumeScale -= 0.1f;
                            if (KtvHelper.volumeScale < 0.5f) {
                                KtvHelper.volumeScale = 0.5f;
                            }
                            notifyChangeSpeed(KtvHelper.volumeScale, 1);
                            break;
                        case 71:
                            KtvHelper.volumeScale = 1.0f;
                            notifyChangeSpeed(KtvHelper.volumeScale, 2);
                            break;
                        case 81:
                            KtvHelper.volumeScale += 0.1f;
                            if (KtvHelper.volumeScale > 2f) {
                                KtvHelper.volumeScale = 2f;
                            }
                            notifyChangeSpeed(KtvHelper.volumeScale, 3);
                            break;
                        case 6:
                            // KtvHelper.playbackSpeed moves in steps of 0.05, clamped to 0.5..1.5,
                            // and is handed to notifyChangePich; the second argument 1, 2 or 3
                            // picks the lowered, reset or raised overlay icon.
                            KtvHelper.playbackSpeed -= 0.05f;
                            if (KtvHelper.playbackSpeed < 0.5f) {
                                KtvHelper.playbackSpeed = 0.5f;
                            }
                            notifyChangePich(KtvHelper.playbackSpeed, 1);
                            break;
                        case 7:
                            KtvHelper.playbackSpeed = 1.0f;
                            notifyChangePich(KtvHelper.playbackSpeed, 2);
                            break;
                        case 8:
                            KtvHelper.playbackSpeed += 0.05f;
                            if (KtvHelper.playbackSpeed > 1.5f) {
                                KtvHelper.playbackSpeed = 1.5f;
                            }
                            notifyChangePich(KtvHelper.playbackSpeed, 3);
                            break;
                        case 1980:
                            // Toggles between 1 and 2; any other stored value becomes 1. The
                            // select-songs box is then shown or hidden on the presentation.
                            if (KtvHelper.sortMode == 1) {
                                KtvHelper.sortMode = 2;
                            } else {
                                KtvHelper.sortMode = 1;
                            }
                            mPresentation.showOrHideSelectSongsBox();
                            break;
                        case 811:
                            // Codes 811 and 611 jump straight to 1.15 or 0.85; for example 0.85
                            // with type 1 gives 85 inside notifyChangePich and the label "b3".
                            KtvHelper.playbackSpeed = 1.15f;
                            notifyChangePich(KtvHelper.playbackSpeed, 3);
                            break;
                        case 611:
                            KtvHelper.playbackSpeed = 0.85f;
                            notifyChangePich(KtvHelper.playbackSpeed, 1);
                            break;
                        case 9:
                            if (KtvHelper.screenMode == 1) {
                                // The process exits only when screenMode is 1 and searchKeyword
                                // equals a fixed string; in every other case this code does
                                // nothing.
                                if (KtvHelper.searchKeyword.equals("88888888")) {
                                    System.exit(0);
                                }
                            }
                            break;
                        case 11:
                            notifyOpenorCloseQr(KtvHelper.qrOpened);
                            break;
                        case 16:
                            // baudRate works as a one-shot latch. The first code 16 sets it to 1,
                            // pauses through notifyPause(null), which also dismisses the
                            // presentation, and starts the launch intent of the package named in
                            // KtvHelper.lastSongId if one exists. Later 16s do nothing until
                            // onResume sets baudRate back to 0.
                            if (KtvHelper.baudRate == 0) {
                                KtvHelper.baudRate = 1;
                                try {
                                    notifyPause(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                PackageManager pm = KtvHelper.appContext.getPackageManager();
                                Intent intent = pm.getLaunchIntentForPackage(KtvHelper.lastSongId);
                                if (intent != null) {
                                    KtvHelper.appContext.startActivity(intent);
                                }
                            }

                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void notifySettingVolume(final int value, final int type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The whole switch is skipped while mPresentation is null, including the plain
                    // volume steps and the language change for code 987.
                    if (mPresentation != null) {
                        Drawable drawable = null;
                        switch (type) {
                            case 1:
                                // The -1 step equals AudioManager.ADJUST_LOWER. The resulting
                                // level is read back and stored in the singleton and in
                                // "volumekey". If KtvHelper.repeatMode is 2, which the mute paths
                                // set, a volume press also clears the mute overlay, sets
                                // repeatMode to 1 and clears isMute.
                                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, -1, AudioManager.FLAG_SHOW_UI);
                                currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                SingsKtvApplication.getmInstance().currentVolume = currentVolume;
                                Common.saveShare(MainActivity.this, 1, "sanshuiTB", "volumekey", currentVolume);
                                if (KtvHelper.repeatMode == 2) {
                                    mPresentation.setImageResource(R.drawable.icon_presen_unmute);
                                    mPresentation.setPresenText("", true);
                                    mPresentation.setVisibilityLayout(View.VISIBLE);
                                    SingsKtvApplication.getmInstance().isMute = false;
                                    KtvHelper.repeatMode = 1;
                                }
                                break;
                            case 2:
                                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                                currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                SingsKtvApplication.getmInstance().currentVolume = currentVolume;
                                Common.saveShare(MainActivity.this, 1, "sanshuiTB", "volumekey", currentVolume);
                                if (KtvHelper.repeatMode == 2) {
                                    mPresentation.setImageResource(R.drawable.icon_presen_unmute);
                                    mPresentation.setPresenText("", true);
                                    mPresentation.setVisibilityLayout(View.VISIBLE);
                                    SingsKtvApplication.getmInstance().isMute = false;
                                    KtvHelper.repeatMode = 1;
                                }
                                break;
                            case 4:
                                // Case 4 saves the current level in KtvHelper.pageSize before
                                // setting value, and case 5 restores from pageSize, so 5 is meant
                                // to follow 4. For example, at level 9, case 4 with value 0 stores
                                // 9 and silences; case 5 then sets 9 again.
                                AudioManager audioManager = (AudioManager) MainActivity.this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                                KtvHelper.pageSize = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                Logger.debug("Common", "getMutePreVolume:" + KtvHelper.pageSize);

                                Common.setSystemVolume(MainActivity.this, value, 11);

                                drawable = getResources().getDrawable(R.drawable.mute_selector);
                                KtvHelper.repeatMode = 2;
                                mPresentation.setImageResource(R.drawable.icon_presen_mute);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                txt_mute.setCompoundDrawables(null, drawable, null, null);
                                mPresentation.setPresenText(getString(R.string.twk_ktv_mute_txt), false);
                                mPresentation.setVisibilityLayout(View.VISIBLE);
                                break;
                            case 5:
                                Common.setSystemVolume(MainActivity.this, KtvHelper.pageSize, 12);
                                drawable = getResources().getDrawable(R.drawable.unmute_selector);
                                KtvHelper.repeatMode = 1;
                                mPresentation.setImageResource(R.drawable.icon_presen_unmute);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                txt_mute.setCompoundDrawables(null, drawable, null, null);
                                mPresentation.setPresenText(getString(R.string.unmute_txt), true);
                                mPresentation.setVisibilityLayout(View.VISIBLE);
                                break;
                            case 987:
                                notifyLanguage(value);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }

        @Override
        public void notifyUSBdisk() {
            SingsKtvApplication.getmInstance();
            // Rescans the USB path held in SingsKtvApplication.USBPATH, on whichever thread the
            // server calls from.
            KtvHelper.scanLocalVideos(SingsKtvApplication.USBPATH);
        }
    };
    private SelectedAdapter.ISelectedListener iSelectedListener = new SelectedAdapter.ISelectedListener() {

        @Override
        public void setCollected(Object... objects) {
            // objects[0] may be any value whose toString parses as an int, and objects[1] must be
            // a SelectedSong. Only type 0 acts, and it runs on mExecutorService because it touches
            // the database and the file system.
            final int mType = Integer.parseInt(objects[0].toString());
            final SelectedSong checkSongs = (SelectedSong) objects[1];
            Logger.info(TAG, "setcollected fileinfo =" + fileInfo + "  type =" + mType);
            if (mType == 0) {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {

                        // A song without a code, or whose local file is missing, is dropped
                        // without any message to the user.
                        if (TextUtils.isEmpty(checkSongs.getSongCode()))
                            return;
                        String path = PicturePagerHelper.getSongPath(checkSongs.getSongCode(), checkSongs.getFileName());

                        boolean isExistPath = isExistLocalFile(path);
                        if (!isExistPath)
                            return;
                        // A song code that already has play records is marked played again;
                        // otherwise a new record is saved with playId set to the current
                        // timestamp.
                        long playCount = SongDao.countPlayItemsBySongBm(checkSongs.getSongCode());

                        if (playCount > 0) {
                            //更新
                            SongDao.markSongPlayed(checkSongs.getSongCode());
                        } else {
                            //插入新纪录
                            Logger.info(TAG, checkSongs.toString());
                            long playTime = Common.getTimestamp(System.currentTimeMillis());
                            checkSongs.setPlayId(playTime);
                            SongDao.savePlayItem(checkSongs);
                        }

                        // After the list is refreshed, a public song that is still playing is
                        // ended through playFirstSong, which runs onComplation(1) so playback
                        // moves on; message 39 then shows the success toast on the UI thread.
                        SingsKtvApplication.getmInstance().setCheckSongsList(0);

                        if (SingsKtvApplication.getmInstance().mIsPublicPlaying) {
                            playFirstSong();
                        }
                        handler.sendMessage(handler.obtainMessage(39));
                    }
                });
            }
        }
    };
    private boolean isBackPlay = false;
    /**
     * 回放
     */
    private SelectedAdapter.ISelectedListener recordListener = new SelectedAdapter.ISelectedListener() {

        @Override
        public void setCollected(Object... objects) {
            // Same positional layout as iSelectedListener. The record is kept in fileInfo, which
            // the log lines read.
            final int mType = Integer.parseInt(objects[0].toString());
            fileInfo = (RecordFileInfo) objects[1];
            Logger.info(TAG, "setcollected fileinfo =" + fileInfo + "  type =" + mType);
            if (mType == 0) {

                // The player gets the original song file, while presenter.play gets the recording
                // stored under UDISKPATH in "Record/".
                String path = PicturePagerHelper.getSongPath(fileInfo.getSongBm(), fileInfo.getOldFileName());
                String videoPath = SingsKtvApplication.UDISKPATH + "Record/" + fileInfo.getFileName();
                Logger.info(TAG, "video url =" + videoPath);
                minVideoView.setVideoPath(path);
                // When the recording ends, the playback flag is cleared in both places, the queue
                // moves on with playFallback(2), the primary track and its label are restored, and
                // message 15 shows a toast.
                MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mes) {
                        isBackPlay = false;
                        SingsKtvApplication.getmInstance().isBackPlaying = isBackPlay;
                        minVideoView.playFallback(2);
                        minVideoView.setPrimaryTrack();
                        initTrack();
                        handler.sendMessage(handler.obtainMessage(15));
                    }
                };
                presenter.play(videoPath, onCompletionListener);
                // The flag is set only after presenter.play has been called, and it is mirrored
                // into SingsKtvApplication.isBackPlaying for other components.
                isBackPlay = true;
                SingsKtvApplication.getmInstance().isBackPlaying = isBackPlay;
                handler.sendMessage(handler.obtainMessage(7, fileInfo.getSongName()));
            }
        }
    };
    /**
     * Registered with handler in initDisplaymanager, so these callbacks run on the main looper.
     */
    private DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            Logger.info(TAG, " onDisplayAdded displayId =" + displayId);
            // A newly added display makes the player rebind its output to the presentation's
            // surface.
            if (minVideoView != null && mPresentation != null) {
                minVideoView.setPresentation(mPresentation);
                minVideoView.resetSurfaceHolder();
            }
        }

        @Override
        public void onDisplayChanged(int displayId) {
            Logger.info(TAG, " onDisplayChanged displayId =" + displayId);
            // Besides rebinding the surface, a change also restores the scroll text, which the
            // presentation may have lost.
            if (minVideoView != null && mPresentation != null) {
                minVideoView.setPresentation(mPresentation);
                minVideoView.resetSurfaceHolder();
                mPresentation.setAutoTextView(mScrollText);
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            Logger.info(TAG, " onDisplayRemoved displayId =" + displayId);
            if (mPresentation != null) {
                // The presentation is only dismissed here; onResume shows it again if it is not
                // showing.
                mPresentation.dismiss();
            }
        }
    };
	private BroadcastReceiver mPublicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context, Intent intent )
		{
			String action = intent.getAction();
			Logger.info(TAG, "action =" + action);
			if( "com.public.ACTION".equals(action) )
			{
				// sent after selectSong reloads the queue while a public song plays
				SingsKtvApplication.getmInstance().notifyCountChange();
				playFirstSong();
			}
			else if( Intent.ACTION_DATE_CHANGED.equals( action ) )
			{
                Logger.info(TAG, "Date is change");

			}else if("com.phone.song.ACTION".equals(action)||"android.net.conn.CONNECTIVITY_CHANGE".equals(action)){
                handler.sendMessage(handler.obtainMessage(36));
            }
		}
	};
    private List<Song> usbDataList = null;
    //活动时间
    private long advertisingTime = 60000;

    private CountDownTimer countDownTimer = null;
    /**
     * Total that getLocalSongcount adds to; that method never resets it.
     */
    private int count = 0;
    /**
     * Compares the local database version with a server description. It runs on mExecutorService,
     * started by notifyIschecked(false).
     */
    private Runnable mcheckedDbRunnable = new Runnable() {
        @Override
        public void run() {
            // This local count shadows the field of the same name.
            int count = VersionManager.getCurrentDbVersionCode();
            String dbversionurl = KtvHelper.serverTime;
            Logger.info(TAG, "dbversionurl =" + dbversionurl);
            if (TextUtils.isEmpty(dbversionurl)) return;
            // The value in KtvHelper.serverTime is split on "-" and its second part is used as the
            // address to read; "a-b" gives "b", and a value without "-" ends the check.
            String[] strs = dbversionurl.split("-");
            if (strs != null && strs.length >= 2) {
                dbversionurl = strs[1];
                Logger.info(TAG, "dbversionurl =" + dbversionurl);
                String data = FileUtils.httpReadFile(dbversionurl);
                JsonManager gson = new JsonManager();
                VersionInfo versionInfo = (VersionInfo) gson.jsonToObject(data, VersionInfo.class);
                Logger.info(TAG, "versionInfo =" + versionInfo + " currentCount =" + count);
                if (versionInfo != null) {
                    // parseInt throws on non-numeric version fields, which ends this background
                    // run without a prompt.
                    int dbver = Integer.parseInt(versionInfo.getDbVersion());
                    int dbApkver = Integer.parseInt(versionInfo.getAppVersion());
                    // A prompt needs a positive local version and either a newer remote one or an
                    // app version of 1; for example local 12 and remote 13 store 13 in
                    // dbTempVersioncode and post 44, which shows ConfirmDialog2 with callback code
                    // 10.
                    if (count > 0 && (dbver > count || dbApkver == 1)) {
                        SingsKtvApplication.dbTempVersioncode = dbver;
                        handler.sendMessage(handler.obtainMessage(44));
                    }

                }

            }
        }
    };
    private Runnable delayShowBigWindownScrollText = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself only while mPresentation exists, so the loop stops once the
            // presentation is gone.
            if (mPresentation != null) {
                String strTip = "";

                // When KtvHelper.dayStatus equals the arrow marker, exdatetitle is formatted with
                // remainingDays, wrapped between the two markers and appended after mScrollText.
                if (KtvHelper.dayStatus.equals("--->>>")) {
                    strTip = String.format(getString(R.string.exdatetitle), KtvHelper.remainingDays);
                    strTip = KtvHelper.dayStatus + strTip + "<<<---";
                }
                // A presentation that is not scrolling gets the full text. A running marquee is
                // replaced only when newScroll is non-empty and differs from oldScroll, so it does
                // not restart on every tick.
                if (!mPresentation.getScrollStatus()) {
                    mPresentation.setAutoTextView(mScrollText + strTip);
                } else {
                    if (!newScroll.equals(oldScroll) && !newScroll.equals("")) {
                        mPresentation.setCurScrollText(mScrollText + strTip);
                        oldScroll = newScroll;
                    }
                }

                // Runs again every 10000 ms for as long as mPresentation is set.
                bigWindowsScroolHandler.postDelayed(delayShowBigWindownScrollText, 10000);
            }
        }
    };
    private Runnable checkReginfo = new Runnable() {
        @Override
        public void run() {

            // While KtvHelper.isAuthorized is false, message 9999 runs KtvHelper.checkLicense and
            // this check runs again every 5000 ms.
            if (!KtvHelper.isAuthorized) {
                handler.sendMessageDelayed(handler.obtainMessage(9999), 0);
                checkReginfoHandler.postDelayed(checkReginfo, 5000);
            } else {
                // Once authorized, the QR code is requested, days and songs are loaded, and if
                // nothing is playing message 768 loads the public playlist after 3000 ms; the poll
                // then removes itself.
                mPresentation.requestQr();
                KtvHelper.loadDaysAndSongs(MainActivity.this);

                if (!minVideoView.isPlaying2())
                    myhandler.sendEmptyMessageDelayed(768, 3000);
                checkReginfoHandler.removeCallbacks(checkReginfo);
            }
        }
    };
    private BroadcastReceiver receiverUsb = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                // Cached song items are cleared before the new volume is scanned.
                if (KtvHelper.songItems != null)
                    KtvHelper.songItems.clear();
                String data = intent.getData().getPath();
                // Below SDK 25 the path is rebuilt in upper case: "/storage/usb1" becomes "/usb1",
                // then "/USB1", and USBPATH is set to "/storage/USB1". From 25 on the path is kept
                // as delivered.
                if (Build.VERSION.SDK_INT < 25) {
                    String usbPath = data.replace("storage/", "").toUpperCase();
                    SingsKtvApplication.getmInstance().USBPATH = "/storage" + usbPath;
                } else
                    SingsKtvApplication.getmInstance().USBPATH = data;
                KtvHelper.scanLocalVideos(data);
                Toast.makeText(MainActivity.this, data.replace("/", "").replace("storage", "") + " " + getString(R.string.usb_mounted_string), Toast.LENGTH_SHORT).show();
            } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)) {
                // The volume name is the path with every "/" and "storage" removed, so
                // "/storage/USB1" becomes "USB1".
                String data1 = intent.getData().getPath().replace("/", "").replace("storage", "");
                Toast.makeText(MainActivity.this, data1 + " " + getString(R.string.usb_unmounted_string), Toast.LENGTH_SHORT).show();
                if (KtvHelper.localVideoFiles != null) {
                    // Entries whose path contains that name are removed, and i is stepped back
                    // after each removal so the element that slides into the freed slot is still
                    // checked.
                    for (int i = 0; i < KtvHelper.localVideoFiles.size(); i++) {
                        String usbPath = KtvHelper.localVideoFiles.get(i).toString();
                        if (usbPath.indexOf(data1) > -1) {
                            KtvHelper.localVideoFiles.remove(i);
                            i--;
                        }
                    }
                }
                // Playback stops only if something is playing and the last song's path contains
                // the removed volume's name.
                if (minVideoView.isPlaying2() && KtvHelper.lastSong.indexOf(data1) > -1) {

                    minVideoView.stopPlayback();
                    minVideoView.setVideoPath("");
                    minVideoView.destroyDrawingCache();
                }

            }
        }
    };
    /**
     * Second main-thread handler: 768 loads the public playlist, and 4 force-stops a package by
     * reflection.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 768:
                    minVideoView.loadPublicPlaylist();
                    break;
                case 4:

                    try {
                        // forceStopPackage is looked up on ActivityManager by reflection and
                        // invoked for the package named in KtvHelper.floatBallPackage; any failure
                        // of lookup or call is only printed.
                        method = Class.forName("android.app.ActivityManager").getMethod("forceStopPackage", String.class);
                        try {
                            method.invoke(mActivityManager, KtvHelper.floatBallPackage);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns a value in [25, 55), built only from Math.random, so the bands in getTotalScore
     * below 30, from 30 to 40, and 40 and above all occur.
     */
    private double calculateVolume(short[] buffer) {
        return 25 + Math.random() * 30;
    }

    private void checkCateSongsDataHave() {

    }

    private void checkPermission() {
        //检测是否有写的权限
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, ConstantUtils.PERMISSIONS_STORAGE, 1);
        }
    }

    private void checkSongsDataHave() {
    }

    private void checkZySongsDataHave() {
    }

    private String createSavePath(String bm) {
        // The folder name is "0" plus the first five characters of bm, so bm "1234567" gives
        // "songs/012345/" under external storage; a bm shorter than five characters makes
        // substring throw. Missing folders are created.
        String savePath = "0" + bm.substring(0, 5);
        String path = Environment.getExternalStorageDirectory() + File.separator + "songs/"
                + savePath + File.separator;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;

    }

    private void deleteDbData() {
        try {
            // Removes every SelectedSong and Song row from the selected-song database when one is
            // open; a DbException is only printed.
            DbManager db = SingsKtvApplication.getmInstance().getSelectedDbManager();
            if (null != db) {
                db.delete(SelectedSong.class);
                db.delete(Song.class);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }


    }

    /**
     * 对话框消失
     */
    private void dismiss() {

        // Only these four dialogs are closed; other dialogs created elsewhere stay open.
        if (selectedDialog != null) {
            selectedDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (wifiListDialog != null) {
            wifiListDialog.dismiss();
        }
        if (settingDialog != null) {
            settingDialog.dismiss();
        }

    }

    private void findViewbyId() {
        // The big surface starts visible and is hidden again by a tap (see showBigWindow).
        bigsurfaceView = (SurfaceView) findViewById(R.id.bids);
        bigsurfaceView.setVisibility(View.VISIBLE);

        topViewstub = (ViewStub) findViewById(R.id.topViewStub);
        bottomViewstub = (ViewStub) findViewById(R.id.bottomStub);
        // Both stubs must be inflated before the lookups below, because most of the bar views live
        // inside them.
        topViewstub.inflate();
        bottomViewstub.inflate();
        main_big_play_audio_frame = (FrameLayout) findViewById(R.id.main_big_play_audio_frame);
        main_big_audio_ui = (ImageView) findViewById(R.id.main_big_audio_ui);
        main_play_audio_songname = (TextView) findViewById(R.id.main_play_audio_songname);
        main_play_audio_time = (TextView) findViewById(R.id.main_play_audio_time);
        // View.getForeground exists only from API 23, so below that drawable stays null and the
        // big-audio animation calls skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            drawable = (AnimationDrawable) main_big_audio_ui.getForeground();

        txt_chongchang = (TextView) findViewById(R.id.singSongAgainTextview);
        txt_qiege = (TextView) findViewById(R.id.changeSongTextview);
        mScoreSwitch = (CheckBox) findViewById(R.id.yichangTextview);
        txt_yuanBan = (TextView) findViewById(R.id.yuanban_textview);
        txt_sound = (TextView) findViewById(R.id.settingsTextview);
        txt_back = (android.widget.TextView) findViewById(R.id.rebackTextview);
        minVideoView = (KtvMinVideoView) findViewById(R.id.minvideoview);
        txt_yidian = (SingedTextView) findViewById(R.id.selectedTextview);
        mPause = (TextView) findViewById(R.id.songPuaseTextview);
        txt_mute = (TextView) findViewById(R.id.muteTextview);
        txt_subvolume = (TextView) findViewById(R.id.volumeSubTextview);
        txt_addvolume = (TextView) findViewById(R.id.volumeAddTextview);

        // Uses the same id as txt_sound, so both fields refer to one view.
        txt_control = (TextView) findViewById(R.id.settingsTextview);
        txt_weixin = (AppCompatTextView) findViewById(R.id.weisinTextview);
        mshutView = (ImageView) findViewById(R.id.shutdown);
        mNetView = (ImageView) findViewById(R.id.netBtn);
        mCloudview = (ImageView) findViewById(R.id.recordswitch);
        mHightSettingview = (ImageView) findViewById(R.id.settingsBtn);
        mLogoView = (AppCompatImageView) findViewById(R.id.ktv_logo);
        txt_selector = (AppCompatTextView) findViewById(R.id.selectedSongTxt);
        txt_application = (AppCompatTextView) findViewById(R.id.appTxt);
        txt_movie = (AppCompatTextView) findViewById(R.id.movieTxt);
        mSelectorSongView = (LinearLayout) findViewById(R.id.selectSongBtn);
        mAppListView = (LinearLayout) findViewById(R.id.appBtn);
        mLanguageView = (LinearLayout) findViewById(R.id.movieBtn);
        txt_recordname = (TextView) findViewById(R.id.txt_record);
        txt_scorename = (TextView) findViewById(R.id.txt_score);
        nextSongName = (TextView) findViewById(R.id.next_song);
        mLanguageIconImage = (AppCompatImageView) findViewById(R.id.languageIcon);

        mPlayBox = (CheckBox) findViewById(R.id.huanyin_pause);

        mNextImage = (ImageView) findViewById(R.id.float_next);

        mProgressSeek = (SeekBar) findViewById(R.id.float_songprogress);
        mVolumeImage = (ImageView) findViewById(R.id.float_volume);
        surfaceViews = (LinearLayout) findViewById(R.id.surfaceViews);

        // Completion and cache callbacks from the player come back to this activity; setSelect
        // needs every view above to be found first.
        minVideoView.setOnCompletionListener(this);
        minVideoView.setCacheListener(this);
        setSelect();

    }

    /**
     * Reads key from the "sanshuiTB" store; type is passed through to Common.getShare unchanged.
     */
    private Object getData(String key, int type) {
        return Common.getShare(getApplicationContext(), type, "sanshuiTB", key);
    }

	private void getLocalSongcount(File dir)
	{
		// listFiles returns null for unreadable paths or non-directories, which ends that branch.
		File[] files = dir.listFiles();
		if( files == null )
			return;
		// Recurses into sub-folders and adds one to count for each file whose lower-cased name
		// ends in a listed media extension, so "Song.MP4" counts.
		for( File file : files )
		{
			if( file.isDirectory() )
				getLocalSongcount(file);
			else
			{
				String name = file.getName().toLowerCase();
				if( name.endsWith(".mkv") || name.endsWith(".avi") || name.endsWith(".mp4") || name.endsWith(".mpg") || name.endsWith(".mp3") || name.endsWith(".iso") || name.endsWith(".wav") || name.endsWith(".dts") || name.endsWith(".at3") || name.endsWith(".rm") || name.endsWith(".rmvb") || name.endsWith(".wmv") || name.endsWith(".3gp") || name.endsWith(".ape") || name.endsWith(".flac") || name.endsWith(".aac") || name.endsWith(".ogg") )
					count++;
			}
		}
	}

	private void getTotalScore(){
       int testTime = songPlayTime / 1000;
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(1);
        }

        // No initial delay, and 1000 ms between the end of one run and the start of the next; a
        // run does nothing while the player is not playing.
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (minVideoView.isPlaying2()) {

                    final double volume = calculateVolume(buffer);
                    Log.e(TAG, "分贝值:" + volume);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isStart = SingsKtvApplication.getmInstance().isStartPlaysong;
                            Logger.info(TAG, "isStart =" + isStart);
                            // A reading counts only after notifyPlaytimeChange has seen 15 seconds
                            // of the song and set isStartPlaysong.
                            if (isStart) {
                                if (mPresentation != null) {
                                    sumScore = ScoreAssessmentManager.evaluatingScore(volume, sumScore);
                                    // Bands: a reading of 35 draws a bar of 45, a reading of 45
                                    // also reveals the score views and starts the presentation's
                                    // meter before drawing 55, and a reading of 28 draws 28.
                                    if (volume > 30 && volume < 40) {
                                        mPresentation.getVoiceLineView().setVolume((int) volume + 10);
                                    } else if (volume >= 40) {
                                        mPresentation.getmScoreTitelTextView().setVisibility(View.VISIBLE);
                                        mPresentation.getVoiceLineView().setVisibility(View.VISIBLE);
                                        mPresentation.start();
                                        mPresentation.getVoiceLineView().setVolume((int) volume + 10);
                                    } else {
                                        mPresentation.getVoiceLineView().setVolume((int) volume);
                                    }
                                    mPresentation.getmScoreTitelTextView().setText(getResources().getString(R.string.music_score) + sumScore);
                                }
                            }
                        }
                    });
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    private void initDisplaymanager() {
        // The display listener is registered with handler, so it needs onActivity to have created
        // handler first.
        mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        mDisplayManager.registerDisplayListener(mDisplayListener, handler);
    }

    private void initRecordVolume() {
        // Starts the presentation's meter, allocates the sample buffer and starts the
        // once-a-second scoring task; the score switch calls this 2000 ms after being turned on.
        if (mPresentation != null)
            mPresentation.start();
        buffer = new short[BUFFER_SIZE];
        getTotalScore();
    }

    private void initSongtypeValue() {
        // Keys 1..21 map song type codes to localized labels. init runs this and onEvent reruns it
        // after a language change, so the labels follow the locale.
        SingsKtvApplication.getmInstance().putSongtype(1, getString(R.string.ktv_lang_ch));
        SingsKtvApplication.getmInstance().putSongtype(2, getString(R.string.ktv_lang_can));
        SingsKtvApplication.getmInstance().putSongtype(3, getString(R.string.ktv_lang_tw));
        SingsKtvApplication.getmInstance().putSongtype(4, getString(R.string.ktv_lang_en));
        SingsKtvApplication.getmInstance().putSongtype(5, getString(R.string.ktv_lang_ja));
        SingsKtvApplication.getmInstance().putSongtype(6, getString(R.string.ktv_lang_ko));
        SingsKtvApplication.getmInstance().putSongtype(7, getString(R.string.ktv_lang_th));
        SingsKtvApplication.getmInstance().putSongtype(8, getString(R.string.ktv_lang_vi));

        SingsKtvApplication.getmInstance().putSongtype(9, getString(R.string.ktv_lang_kh));
        SingsKtvApplication.getmInstance().putSongtype(10, getString(R.string.ktv_lang_mm));
        SingsKtvApplication.getmInstance().putSongtype(11, getString(R.string.ktv_lang_la));
        SingsKtvApplication.getmInstance().putSongtype(12, getString(R.string.ktv_lang_pa));
        SingsKtvApplication.getmInstance().putSongtype(13, getString(R.string.ktv_lang_my));
        SingsKtvApplication.getmInstance().putSongtype(14, getString(R.string.ktv_lang_in));
        SingsKtvApplication.getmInstance().putSongtype(15, getString(R.string.ktv_lang_fl));
        SingsKtvApplication.getmInstance().putSongtype(16, getString(R.string.ktv_lang_ru));
        SingsKtvApplication.getmInstance().putSongtype(17, getString(R.string.ktv_lang_fr));
        SingsKtvApplication.getmInstance().putSongtype(18, getString(R.string.ktv_lang_others));
        SingsKtvApplication.getmInstance().putSongtype(19, getString(R.string.ktv_lang_hok));
        SingsKtvApplication.getmInstance().putSongtype(20, getString(R.string.ktv_lang_ar));
        SingsKtvApplication.getmInstance().putSongtype(21, getString(R.string.ktv_lang_mn));
    }

    private void initTrack() {

        ((AppTextView) txt_yuanBan).setTextById(R.string.home_bottom_yuan);

        Drawable drawable = getResources().getDrawable(R.drawable.bottom_selector_yuanban);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        txt_yuanBan.setCompoundDrawables(null, drawable, null, null);

    }

    private void initdb() {

    }

    /**
     * 检测本地文件是否存在
     *
     * @param path
     * @return
     */
    private boolean isExistLocalFile(String path) {
        // A null path counts as missing; otherwise the answer is whether the file exists.
        if (path == null)
            return false;
        File file = new File(path);
        if (file.exists()) {
            return true;

        }
        return false;

    }

    private boolean isLoadDataBaseFinish() {
        return false;
    }

    /**
     * 判断欢映开关是否打开
     *
     * @return 是否打开
     */
    private boolean isOpenHuanying() {
        // The stored value is in seconds, so 30 gives advertisingTime 30000 ms and true; 0 or less
        // leaves advertisingTime unchanged and returns false. A non-numeric value makes parseInt
        // throw.
        String hy = Common.getShare(this, 1, "sanshuiTB", "fullscreen_value").toString();
        KtvHelper.selectedIndex = Integer.parseInt(hy);
        if (KtvHelper.selectedIndex > 0) {
            advertisingTime = KtvHelper.selectedIndex * 1000;
            return true;
        }
        return false;
    }

    /**
     * 检测可用的U盘存储
     *
     * @param mContext
     */
    private void listAvaliableStorage(Context mContext) {
        int i = 0;
        StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            String switchStr;
            // StorageManager.getVolumeList and each volume's getPath are reached by reflection;
            // any failure is only printed and ends the scan.
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] list = (Object[]) getVolumeList.invoke(mStorageManager);
            if (list != null) {

                for (i = 0; i < list.length; i++) {
                    java.lang.Object info = list[i];

                    Method getPath = info.getClass().getMethod("getPath");
                    String path = (String) getPath.invoke(info);
                    File tempfile = new File(path);
                    // Paths that do not exist, the emulated internal storage, and paths containing
                    // "public", "/mnt/sata" or "/mnt/extsd" are skipped.
                    if (!tempfile.exists())
                        continue;
                    if (path.contains("storage/emulated/0") || path.contains("public") || path.contains("/mnt/sata") || path.contains("/mnt/extsd"))
                        continue;
                    long size = FileUtils.getTotalSpace(path);
                    // Only volumes whose FileUtils.getTotalSpace result is under 250 are taken as
                    // the USB drive; a later match overwrites USBPATH from an earlier one.
                    if (size < 250) {
                        // Below API 25 the path is rebuilt in upper case, as receiverUsb does:
                        // "/storage/usb1" becomes "/storage/USB1".
                        if (currentapiVersion < 25) {
                            switchStr = path.replace("storage/", "");
                            SingsKtvApplication.getmInstance().USBPATH = "/storage" + switchStr.toUpperCase();
                        } else {
                            SingsKtvApplication.getmInstance().USBPATH = path;
                        }
                        // The path is added to KtvHelper.cachePaths only once, creating the list
                        // if needed.
                        if (KtvHelper.cachePaths != null) {
                            if (!KtvHelper.cachePaths.contains(SingsKtvApplication.getmInstance().USBPATH))
                                KtvHelper.cachePaths.add(SingsKtvApplication.getmInstance().USBPATH);
                        } else {
                            KtvHelper.cachePaths = new ArrayList<>();
                            KtvHelper.cachePaths.add(SingsKtvApplication.getmInstance().USBPATH);
                        }
                        String songPath = SingsKtvApplication.getmInstance().USBPATH + "/songs";
                        File songfile = new File(songPath);
                        // A "songs" folder is created on the drive when missing, and the result is
                        // only logged.
                        if (!songfile.isDirectory()) {
                            //创建文件夹
                            Logger.debug("USB", songfile.mkdir() ? "Create Songs is success" : "Create Songs is fails");
                        }
                        KtvHelper.scanLocalVideos(path);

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

    private void loadLogo() {

        // The logo is read from a fixed path under UDISKPATH.
        bitmapPath = SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/jetty/webapps/demo/logo/logo.png";

        // The disk cache is turned off so a replaced logo file is decoded again rather than served
        // from Glide's disk cache.
        Glide.with(MainActivity.this).load(new File(bitmapPath)).diskCacheStrategy(DiskCacheStrategy.NONE).into(mLogoView);
	}

	private void nextSong( int control )
	{
		// The control value is passed through to playFallback; callers use 1 after a scored song,
		// 2 or 3 after a normal completion, and 4 from the confirm dialog. The primary track is
		// selected again after each move.
		minVideoView.playFallback(control);
        minVideoView.setPrimaryTrack();

    }

    private int parseS(long times) {
        // Converts milliseconds to whole seconds; for example 215000 gives 215.
        int min = (int) new Date(times).getTime() / 1000;
        return min;
    }
    private void playVideo() {
        // Registers this activity for the player's time-change callbacks.
        minVideoView.setCurrenttimeChange(this);
    }
    private void registerAllReceiver() {
	     // The receiver and the service binding are set up together; onStop unregisters the
	     // receiver and unbinds the service.
	     IntentFilter localIntentFilter = new IntentFilter("com.public.ACTION");
	     localIntentFilter.addAction("com.initdb.ACTION");
	     localIntentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        localIntentFilter.addAction("com.phone.song.ACTION");
        localIntentFilter.addAction("com.locel.language.ACTION");
        localIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	     registerReceiver( mPublicReceiver, localIntentFilter );
        bindService(new Intent(this, PhoneSelectSongService.class), andserverConnection, BIND_AUTO_CREATE);
    }

    private void registerUSBBroadcast() {
        IntentFilter iFilter = new IntentFilter();
        // Media broadcasts carry a file: data URI, so the filter needs the "file" scheme or none
        // of these actions would match.
        iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);

        iFilter.addDataScheme("file");
        registerReceiver(receiverUsb, iFilter);
    }


	/**
	 * @param status
	 * 1:在线
	 * 0:离线
	 */
	private void sendMyLoginInfo( String status)
	{
        // Sends the location and device fields stored in KtvHelper.geoInfo, plus status, as JSON
        // through KtvHelper.postJson; a JSON error is only printed and nothing is sent. init sends
        // "1", and onStop and onDestroy send "0".
        String url = KtvHelper.serverBaseUrl + "/datavisit/checkReginfo.ashx?type=login_log_info";
		JSONObject json = new JSONObject();
		try
		{
			json.put("countryname", KtvHelper.geoInfo.countryName);
			json.put("regionname", KtvHelper.geoInfo.regionName);
			json.put("cityname", KtvHelper.geoInfo.cityName);
			json.put("deviceid", KtvHelper.geoInfo.deviceId);
			json.put("ipaddress", KtvHelper.geoInfo.ipAddress);
			json.put("localtime", KtvHelper.geoInfo.localTime);
			json.put("status", status);
			json.put("lat",KtvHelper.geoInfo.lat);
			json.put("lon",KtvHelper.geoInfo.lon);
			KtvHelper.postJson(url, json,status);
		} catch( JSONException e )
		{
			e.printStackTrace();
		}
	}

    private void setDefaultAv() {
        // From API 23, writing system settings needs the user's grant, so without it the settings
        // screen is opened and nothing else happens; with it, "audiocodec" becomes the only active
        // output device. Below 23 nothing is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);

            } else {
                mChannels.clear();
                mChannels.add("audiocodec");
                mAudioManagerEx.setActiveDevices(mChannels, "audio_devices_out_active");

            }

        }
    }

    private void setDefaultVolume() {
        // The player is set to full volume and the loudness is controlled through the system music
        // stream.
        minVideoView.setVolume(100);

        int pubVol = Integer.parseInt(Common.getShare(this, 1, "sanshuiTB", "public_volume").toString());
        int selVol = Integer.parseInt(Common.getShare(this, 1, "sanshuiTB", "demand_volume").toString());
        Logger.info(TAG, "------pubVol =" + pubVol + "  selVol =" + selVol);
        // A stored public or selected volume of 0 is replaced by 5 and saved, so both always end
        // up at least 1 after this call; non-numeric stored values make parseInt throw.
        if (pubVol == 0) {
            Common.saveShare(this, 1, "sanshuiTB", "public_volume", 5);
            pubVol = 5;

        }
        if (selVol == 0) {
            Common.saveShare(this, 1, "sanshuiTB", "demand_volume", 5);
            selVol = 5;
        }
        int savedVolume = Integer.parseInt(Common.getShare(this, 1, "sanshuiTB", "volumekey").toString());
        // The public volume is kept in KtvHelper.maxRetries, and the selected volume becomes
        // "volumekey", KtvHelper.maxHistory, currentVolume and the system level.
        KtvHelper.maxRetries = pubVol;

        Logger.info(TAG, "currentVolume =" + savedVolume);
    Common.saveShare(this, 1, "sanshuiTB", "volumekey", selVol);
        KtvHelper.maxHistory = selVol;
        currentVolume = selVol;
        SingsKtvApplication.getmInstance().currentVolume = currentVolume;
        Common.setSystemVolume(MainActivity.this, KtvHelper.maxHistory, 7);
    }
    private void setFragment(Fragment fragment) {
        // replace drops every fragment in main_root, unlike switchFragment and switchContent,
        // which add and hide; the transaction is committed without waiting.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_root, fragment);
        ft.commit();
    }


	private void setHdmiVolume( int volume )
	{
		try
		{
			Intent in = new Intent();
			in.setAction("action.enablePassThrough.receiver");

			// Value 0 or 1 goes out as the "volume_output_type_key" extra. Value 2 first sends a
			// settings broadcast with output type "1", then turns pass-through on. Any other value
			// still sends the pass-through intent, but with no extras.
			switch( volume )
			{
				case 0:
					in.putExtra("volume_output_type_key","0");
					break;
				case 1:
					in.putExtra("volume_output_type_key","1");
					break;
				case 2:
    					Intent intent = new Intent("action.ktv.settings.receiver");
    					intent.putExtra("settings_type_key","settings_volume");
    					intent.putExtra("volume_output_type_key","1");
    					sendBroadcast(intent);
    					in.putExtra("enablePassThrough_val", "1");
					break;

			}
			sendBroadcast(in);
		} catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	private void setLanguageIcon()
	{
		// The icon comes from presenter, so this needs onActivity to have created it; message 41
		// calls this from init.
		Drawable languageIcon = presenter.getLanguageIcon(this);

		mLanguageIconImage.setImageDrawable(languageIcon);
	}

    private void setMainFragment() {
        // A new MainFragment is built each time, with this activity as its listener, and becomes
        // currentFragment.
        mainFragment = new MainFragment();
        mainFragment.setFragmentListener(MainActivity.this);
        currentFragment = mainFragment;
        setFragment(currentFragment);
    }

    private void setSelect() {
        // Marks each label selected, the state a TextView needs before a marquee ellipsis starts
        // scrolling.
        txt_yuanBan.setSelected(true);
        txt_qiege.setSelected(true);
        txt_chongchang.setSelected(true);
        mPause.setSelected(true);
        txt_subvolume.setSelected(true);
        txt_addvolume.setSelected(true);
        txt_control.setSelected(true);
        mScoreSwitch.setSelected(true);
        txt_yidian.setSelected(true);
        txt_back.setSelected(true);
        mHightSettingview.setSelected(true);
        txt_selector.setSelected(true);
        txt_application.setSelected(true);
        txt_recordname.setSelected(true);
        txt_scorename.setSelected(true);
        nextSongName.setSelected(true);
    }

    private void setSettingParameter() {
        // Only API 23 and up are handled. Without the write-settings grant the grant screen is
        // opened; if it cannot be opened, a toast is shown and the method returns before sound
        // effects are turned off or the device code is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, getString(R.string.open_setting_text), Toast.LENGTH_LONG).show();
                    return;
                }
                KtvHelper.disableSoundEffects(this.getApplicationContext());

                // An empty KtvHelper.appVersion is filled from Common.getIMEI and checked once
                // with checkPlayBackCode; init then copies it into geoInfo.deviceId.
                if (KtvHelper.appVersion.equals("")) {
                    KtvHelper.appVersion = Common.getIMEI(this);
                    KtvHelper.checkPlayBackCode(KtvHelper.appVersion);
                }
            } else {
                if (KtvHelper.appVersion.equals("")) {
                    KtvHelper.appVersion = Common.getIMEI(this);
                    KtvHelper.checkPlayBackCode(KtvHelper.appVersion);
                }
            }
        }
    }
    private void showBigWindow(){
        // The surface callbacks only log.
        bigsurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
                Logger.info(TAG, "surfaceChanged");
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                Logger.info(TAG, "surfaceCreated");


            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.info(TAG, "surfaceDestroyed");

            }
        });
        // Tapping the big surface or the audio frame hides both along with surfaceViews, stops
        // playback through stopPlayback2 and clears overrideActive.
        bigsurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigsurfaceView.setVisibility(View.INVISIBLE);
                surfaceViews.setVisibility(View.INVISIBLE);
                main_big_play_audio_frame.setVisibility(View.INVISIBLE);
                minVideoView.stopPlayback2();
                minVideoView.overrideActive=false;
            }
        });
        main_big_play_audio_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    main_big_play_audio_frame.setVisibility(View.INVISIBLE);
                bigsurfaceView.setVisibility(View.INVISIBLE);
                surfaceViews.setVisibility(View.INVISIBLE);
                minVideoView.stopPlayback2();
                minVideoView.overrideActive=false;
            }
        });
    }
    private void showPresentation() {
        if (mDisplayManager == null)
            return;
        // Looks through presentation-category displays for the first valid one whose lower-cased
        // name contains "hdmi", reads its sizes and stops there.
        Display[] displays = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        Logger.info(TAG, "length =" + displays.length);
        for (int i = 0; i < displays.length; i++) {
            Display display = displays[i];
            if (display != null && display.isValid()) {
                String display_name = "";
                display_name = display.getName();
                display_name = display_name.toLowerCase();

                if (display_name.contains("hdmi")) {
                    Point point = new Point();
                    display.getSize(point);
                    point = new Point();
                    display.getRealSize(point);
                    long tempCurrentTime = System.currentTimeMillis();

                    break;

                }
            }
        }

    }

    private void startDowntimer() {
        huandownTimer = null;
        // Any earlier timer reference is dropped and a new five-second timer starts; message 37 on
        // finish hides surfaceViews.
        huandownTimer = new CountDownTimer(5 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                handler.sendMessage(handler.obtainMessage(37));
            }
        };
        huandownTimer.start();
    }

    private void stopScore() {
        // Hides the score views, stops the meter and shuts down the scoring scheduler; executor is
        // nulled even when it was already null, so getTotalScore always creates a new one next
        // time.
        if (mPresentation != null) {
            mPresentation.getmScoreTitelTextView().setVisibility(View.GONE);
            mPresentation.getVoiceLineView().setVisibility(View.GONE);
            mPresentation.stop();
        }
        if (executor != null)
            executor.shutdown();
        executor = null;
    }

    private FragmentTransaction switchFragment(Fragment targetFragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // A fragment that is not added yet is added with its class name as tag and the current one
        // hidden; an added one is shown and the current hidden.
        if (!targetFragment.isAdded()) { // 第一次使用switchFragment（）时currentFragment为null，所以要判断一下
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.main_root, targetFragment, targetFragment.getClass().getName());
        } else {
            transaction.hide(currentFragment).show(targetFragment);
        }
        // The transaction is returned uncommitted, and currentFragment is already updated, so the
        // caller has to commit it, as replaceFragment does.
        currentFragment = targetFragment;
        return transaction;

    }

    private void unmute() {
        // Resets only the mute icon and isMute; the system volume is left as it is.
        Drawable drawable = getResources().getDrawable(R.drawable.unmute_selector);
        isMute = false;
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        txt_mute.setCompoundDrawables(null, drawable, null, null);
    }

    private void volumeDialog(int progess) {
        // The dialog is placed at the bottom center, 30 pixels up from the bottom edge.
        volumeDialog = new VolumeDialog(this, String.valueOf(progess));
        Window win = volumeDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.y = 30;
        win.setAttributes(params);
        volumeDialog.show();

    }

    /**
     * 退出播放器程序发送在线状态
     */

    @Override
    public void ExitAppSendAppOnlineStatus( String status )
    {

        // Forwards the status to sendMyLoginInfo.
        sendMyLoginInfo(status);

    }

	public void OnFinish()
	{
		// Playback is stopped on the UI thread because the caller's thread is not known.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logger.info(TAG, "The song is play finish,go to play next!");
				minVideoView.stopPlayback2();

			}
		});
    }
    @Override
    public void activateSuccessEvent() {
        // With playback active, the license is checked first. If authorized, songs load, the
        // public playlist starts after 3000 ms when idle, and the QR code is requested; otherwise
        // the checkReginfo poll restarts after 1000 ms. Without active playback, the activation
        // dialog is shown again.
        if (KtvHelper.isPlayBackActive) {

            KtvHelper.checkLicense(MainActivity.this);
            if (KtvHelper.isAuthorized) {
                KtvHelper.loadDaysAndSongs(MainActivity.this);
                if (!minVideoView.isPlaying2())
                    myhandler.sendEmptyMessageDelayed(768, 3000);
                mPresentation.requestQr();
            } else {
                checkReginfoHandler.removeCallbacks(checkReginfo);
                checkReginfoHandler.postDelayed(checkReginfo, 1000);
            }
        } else {
            mydevicePlaybackCode = new DevicePlaybackCodeDialog(MainActivity.this);
            mydevicePlaybackCode.activateListener = MainActivity.this;
            mydevicePlaybackCode.show();
        }
    }

    public void changeAppLanguage() {
        // The saved locale is written into the resource configuration; a null locale leaves it
        // unchanged.
        Locale locale = LocaleManager.getLocale(this);
        if (locale != null) {
            Resources resources = getResources();
            DisplayMetrics config = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            conf.locale = locale;
            resources.updateConfiguration(conf,config);
        }
    }

    //检查U盘中是否有更新APK包
    @Override
    public void checkUDiskIsExistUpdateAPK(){

        // Looks for "tvKtv.apk" at the root of the USB path.
        String path = SingsKtvApplication.getmInstance().USBPATH + File.separator + "tvKtv.apk";

        File file = new File(path);
        if (file.exists()){
            PackageManager pm = getApplicationContext().getPackageManager();
            int cxysVersion = 0;
            PackageInfo pi = null;
            try {
                // The installed version is read from a fixed package name; when that package is
                // not installed the version stays 0 and this app's own package info is used for
                // the signature check.
                pi = pm.getPackageInfo("com.calvilix.imi.ktv", PackageManager.GET_SIGNATURES);

                cxysVersion = pi.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (pi == null) {
                try {
                    pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            PackageInfo apkInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            // An archive that cannot be parsed counts as version 0, so it never passes the version
            // test.
            int apkVersion = apkInfo != null ? apkInfo.versionCode : 0;

            // The APK is installed only when it is newer and signed with the same set of
            // certificates; for example installed 40 against an archive of 41 with matching
            // signatures installs, while 41 with other signatures does not.
            if (apkVersion > cxysVersion && hasSameSignatures(pi, apkInfo)){
                String filePath = SingsKtvApplication.getmInstance().USBPATH + File.separator + "tvKtv.apk";
                final File apkFile = new File(filePath);
                KtvHelper.installApk(apkFile);

            }


        }

    }

    private boolean hasSameSignatures(PackageInfo installed, PackageInfo archive) {
        // Missing package info or empty signature arrays give false; otherwise the two signature
        // sets must be equal, ignoring order.
        if (installed == null || archive == null || installed.signatures == null || archive.signatures == null
                || installed.signatures.length == 0 || archive.signatures.length == 0)
            return false;
        return new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        Logger.info(TAG, "ev.width =" + ev.getX() + " e.height =" + ev.getY());
        // Any touch-down cancels the startAD countdown, so touching the screen stops the
        // big-window switch; it is not restarted here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (countDownTimer != null)
                countDownTimer.cancel();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void hide_BigAudioUi() {
        // The animation exists only from API 23, hence the null check before stopping it.
        main_big_play_audio_frame.setVisibility(View.INVISIBLE);
        if (drawable != null)
            drawable.stop();
    }

    @Override
    protected void init() {
        // The layout is set first because findViewbyId looks up views in it.
        setContentView(R.layout.activity_main);

        KtvHelper.geoInfo.onlineStatus="1";

        EventBus.getDefault().register(this);
        registerAllReceiver();
        findViewbyId();
        initSongtypeValue();
        playVideo();

        showBigWindow();
        // Message 36 refreshes the network icon and 41 applies the default volume and language
        // icon, both after init returns.
        handler.sendMessage(handler.obtainMessage(36));
        handler.sendMessage(handler.obtainMessage(41));
        NetStateUtils.isNetworkAvalible(this);
        setSettingParameter();
        KtvHelper.geoInfo.deviceId=KtvHelper.appVersion;
        // Only when "Boot_Restore_Audio_Output_Type" is not "0" is "Audio_Output_Type" parsed into
        // volumeOutputType; an empty value gives 0.
        String val=getData("Boot_Restore_Audio_Output_Type",2).toString();
        if(val==null||val.equals("")) val="0";
        if(!val.equals("0")){
		    val=getData("Audio_Output_Type",2).toString();

            int type=0;
            if(val!=null&&!val.equals("")){
                type=Integer.parseInt(val);
            }
            SingsKtvApplication.getmInstance().volumeOutputType=type;
        }
		val=Common.getShare(this, 2, "sanshuiTB", "scroll_key").toString();

        // The stored scroll text becomes the notice words that notifyNextSong appends.
        KtvHelper.noticeWords =val;
        KtvHelper.lastResult=true;
        KtvHelper.sign="1";
        KtvHelper.version="1";
        registerUSBBroadcast();

        // The presentation is created and shown before the display listener is registered, so the
        // first display callbacks find it.
        mPresentation = new HdmiPresentation(this);
        mPresentation.poPUP_operator_interface = this;
        mPresentation.setKBListener(this);
        mPresentation.show();
        initDisplaymanager();

        // Same decision as activateSuccessEvent, without the license check: authorized playback
        // requests the QR code, unauthorized playback starts the checkReginfo poll, and no active
        // playback shows the activation dialog.
        if (KtvHelper.isPlayBackActive) {
                if (KtvHelper.isAuthorized) {
                    mPresentation.requestQr();
                } else {
                    checkReginfoHandler.removeCallbacks(checkReginfo);
                    checkReginfoHandler.postDelayed(checkReginfo, 1000);
                }
        } else {
            mydevicePlaybackCode = new DevicePlaybackCodeDialog(MainActivity.this);
            mydevicePlaybackCode.activateListener = MainActivity.this;
            mydevicePlaybackCode.show();
        }
        // Cache downloads start only when KtvHelper.isNetworkEnabled is true.
        if (KtvHelper.isNetworkEnabled)
            SingsKtvApplication.getmInstance().startCacheDownLoad();

        sendMyLoginInfo("1");
    }
    @Override
    public void intoHelp() {
        handler.sendMessage(handler.obtainMessage(3));

    }

    /**
     * Keyboard callbacks reuse the bottom-bar handlers, so keyboard, popup and tap presses behave
     * alike.
     */
    @Override
    public void kbPlayOrPause() {
        mPause.callOnClick();
    }

    @Override
    public void kbShoworHideQr() {

    }

    @Override
    public void kbVolumeAdd() {
        // Unlike the on-screen volume buttons, these step the system volume with its UI (flag 1)
        // but neither store the new level nor update the overlay.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 1);
    }

    @Override
    public void kbVolumeSub() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 1);
    }

    @Override
    public void kbYuanBanPlay() {
        txt_yuanBan.callOnClick();
    }
    @Override
    public void kbnextPlayVideo() {
        txt_qiege.callOnClick();
    }

    @Override
    public void kbrePlayvideo() {
        txt_chongchang.callOnClick();
    }

    @Override
    public void loading( long arg0, long arg1 ) {

    }

    @Override
    public void notifiyPlaypublicsong()
    {
        // Message 90 clears the back-play flag, moves on with playFallback(3) and restores the
        // primary track and its label.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (handler != null)

                    handler.sendMessageDelayed(handler.obtainMessage(90), 0);

            }
        });
    }

    @Override
    public void notifyChangePich(float value, int type) {
        // Nothing happens while the player is idle, so a KtvHelper value the caller already
        // changed is neither applied nor shown.
        if (minVideoView.isPlaying2()) {
            minVideoView.setPich(value);
            if (mPresentation != null) {
                switch (type) {
                    case 1:
                        // The value is scaled by 100 and mapped to a label in steps of 5: for
                        // example 1.12 gives 112 and "#3", and 0.85 gives 85 and "b3". Exactly
                        // 100, or anything outside 50..150, keeps the default "100".
                        int speedValue1 = (int) (value * 100);
                        mPresentation.setImageResource(R.drawable.icon_keysub);
                        String speedstr1 = "100";
                        if (speedValue1 <= 150 && speedValue1 > 145) {
                            speedstr1 = "#10";
                        } else if (speedValue1 <= 145 && speedValue1 > 140) {
                            speedstr1 = "#9";
                        } else if (speedValue1 <= 140 && speedValue1 > 135) {
                            speedstr1 = "#8";
                        } else if (speedValue1 <= 135 && speedValue1 > 130) {
                            speedstr1 = "#7";
                        } else if (speedValue1 <= 130 && speedValue1 > 125) {
                            speedstr1 = "#6";
                        } else if (speedValue1 <= 125 && speedValue1 > 120) {
                            speedstr1 = "#5";
                        } else if (speedValue1 <= 120 && speedValue1 > 115) {
                            speedstr1 = "#4";
                        } else if (speedValue1 <= 115 && speedValue1 > 110) {
                            speedstr1 = "#3";
                        } else if (speedValue1 <= 110 && speedValue1 > 105) {
                            speedstr1 = "#2";
                        } else if (speedValue1 <= 105 && speedValue1 > 100) {
                            speedstr1 = "#1";
                        } else if (speedValue1 < 100 && speedValue1 >= 95) {
                            speedstr1 = "b1";
                        } else if (speedValue1 < 95 && speedValue1 >= 90) {
                            speedstr1 = "b2";
                        } else if (speedValue1 < 90 && speedValue1 >= 85) {
                            speedstr1 = "b3";
                        } else if (speedValue1 < 85 && speedValue1 >= 80) {
                            speedstr1 = "b4";
                        } else if (speedValue1 < 80 && speedValue1 >= 75) {
                            speedstr1 = "b5";
                        } else if (speedValue1 < 75 && speedValue1 >= 70) {
                            speedstr1 = "b6";
                        } else if (speedValue1 < 70 && speedValue1 >= 65) {
                            speedstr1 = "b7";
                        } else if (speedValue1 < 65 && speedValue1 >= 60) {
                            speedstr1 = "b8";
                        } else if (speedValue1 < 60 && speedValue1 >= 55) {
                            speedstr1 = "b9";
                        } else if (speedValue1 < 55 && speedValue1 >= 50) {
                            speedstr1 = "b10";
                        }
                        mPresentation.setPresenText(speedstr1, true);
                        mPresentation.setVisibilityLayout(View.VISIBLE);
                        break;
                    case 2:
                        mPresentation.setImageResource(R.drawable.icon_key);
                        mPresentation.setPresenText("100", true);
                        mPresentation.setVisibilityLayout(View.VISIBLE);
                        break;
                    case 3:
                        // Same mapping as type 1 with the raised icon; the band edges fall on the
                        // other side, so 105 gives "#1" in both branches and 95 gives "b1".
                        int speedValue = (int) (value * 100);
                        mPresentation.setImageResource(R.drawable.icon_keyadd);
                        String speedstr = "100";
                        if (speedValue >= 50 && speedValue < 55) {
                            speedstr = "b10";
                        } else if (speedValue >= 55 && speedValue < 60) {
                            speedstr = "b9";
                        } else if (speedValue >= 60 && speedValue < 65) {
                            speedstr = "b8";
                        } else if (speedValue >= 65 && speedValue < 70) {
                            speedstr = "b7";
                        } else if (speedValue >= 70 && speedValue < 75) {
                            speedstr = "b6";
                        } else if (speedValue >= 75 && speedValue < 80) {
                            speedstr = "b5";
                        } else if (speedValue >= 80 && speedValue < 85) {
                            speedstr = "b4";
                        } else if (speedValue >= 85 && speedValue < 90) {
                            speedstr = "b3";
                        } else if (speedValue >= 90 && speedValue < 95) {
                            speedstr = "b2";
                        } else if (speedValue >= 95 && speedValue < 100) {
                            speedstr = "b1";
                        } else if (speedValue > 100 && speedValue <= 105) {
                            speedstr = "#1";
                        } else if (speedValue > 105 && speedValue <= 110) {
                            speedstr = "#2";
                        } else if (speedValue > 110 && speedValue <= 115) {
                            speedstr = "#3";
                        } else if (speedValue > 115 && speedValue <= 120) {
                            speedstr = "#4";
                        } else if (speedValue > 120 && speedValue <= 125) {
                            speedstr = "#5";
                        } else if (speedValue > 125 && speedValue <= 130) {
                            speedstr = "#6";
                        } else if (speedValue > 130 && speedValue <= 135) {
                            speedstr = "#7";
                        } else if (speedValue > 135 && speedValue <= 140) {
                            speedstr = "#8";
                        } else if (speedValue > 140 && speedValue <= 145) {
                            speedstr = "#9";
                        } else if (speedValue > 145 && speedValue <= 150) {
                            speedstr = "#10";
                        }
                        mPresentation.setPresenText(speedstr, true);
                        mPresentation.setVisibilityLayout(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void notifyChangeSpeed(float value, int type) {
        // Nothing happens while the player is idle; otherwise the speed is applied and, if the
        // presentation exists, shown.
        if (minVideoView.isPlaying2()) {
            minVideoView.setSpeed(value);
            if (mPresentation != null) {
                switch (type) {
                    case 1:
                        // The value is scaled by 100 and labelled in tenths: 0.75 gives 75 and
                        // "x0.7", 1.25 gives 125 and "x1.3". Values below 10 or above 200 keep
                        // "x1.0".
                        int speedValue1 = (int) (value * 100);

                        mPresentation.setImageResource(R.drawable.icon_subspeed);
                        String speedstr1 = "x1.0";
                        if (speedValue1 <= 200 && speedValue1 > 190) {
                            speedstr1 = "x2.0";
                        } else if (speedValue1 <= 190 && speedValue1 > 180) {
                            speedstr1 = "x1.9";
                        } else if (speedValue1 <= 180 && speedValue1 > 170) {
                            speedstr1 = "x1.8";
                        } else if (speedValue1 <= 170 && speedValue1 > 160) {
                            speedstr1 = "x1.7";
                        } else if (speedValue1 <= 160 && speedValue1 > 150) {
                            speedstr1 = "x1.6";
                        } else if (speedValue1 <= 150 && speedValue1 > 140) {
                            speedstr1 = "x1.5";
                        } else if (speedValue1 <= 140 && speedValue1 > 130) {
                            speedstr1 = "x1.4";
                        } else if (speedValue1 <= 130 && speedValue1 > 120) {
                            speedstr1 = "x1.3";
                        } else if (speedValue1 <= 120 && speedValue1 > 110) {
                            speedstr1 = "x1.2";
                        } else if (speedValue1 <= 110 && speedValue1 > 100) {
                            speedstr1 = "x1.1";
                        } else if (speedValue1 == 100) {
                            speedstr1 = "x1.0";
                        } else if (speedValue1 < 100 && speedValue1 >= 90) {
                            speedstr1 = "x0.9";
                        } else if (speedValue1 < 90 && speedValue1 >= 80) {
                            speedstr1 = "x0.8";
                        } else if (speedValue1 < 80 && speedValue1 >= 70) {
                            speedstr1 = "x0.7";
                        } else if (speedValue1 < 70 && speedValue1 >= 60) {
                            speedstr1 = "x0.6";
                        } else if (speedValue1 < 60 && speedValue1 >= 50) {
                            speedstr1 = "x0.5";
                        } else if (speedValue1 < 50 && speedValue1 >= 40) {
                            speedstr1 = "x0.4";
                        } else if (speedValue1 < 40 && speedValue1 >= 30) {
                            speedstr1 = "x0.3";
                        } else if (speedValue1 < 30 && speedValue1 >= 20) {
                            speedstr1 = "x0.2";
                        } else if (speedValue1 < 20 && speedValue1 >= 10) {
                            speedstr1 = "x0.1";
                        }
                        mPresentation.setPresenText(speedstr1, true);
                        mPresentation.setVisibilityLayout(View.VISIBLE);
                        break;
                    case 2:
                        mPresentation.setImageResource(R.drawable.icon_speed);
                        mPresentation.setPresenText("x1.0", true);
                        mPresentation.setVisibilityLayout(View.VISIBLE);
                        break;
                    case 3:
                        // Same labels as type 1 with the raised icon, so 1.25 again gives "x1.3".
                        int speedValue = (int) (value * 100);

                        mPresentation.setImageResource(R.drawable.icon_addspeed);
                        String speedstr = "x1.0";
                        if (speedValue >= 10 && speedValue < 20) {
                            speedstr = "x0.1";
                        } else if (speedValue >= 20 && speedValue < 30) {
                            speedstr = "x0.2";
                        } else if (speedValue >= 30 && speedValue < 40) {
                            speedstr = "x0.3";
                        } else if (speedValue >= 40 && speedValue < 50) {
                            speedstr = "x0.4";
                        } else if (speedValue >= 50 && speedValue < 60) {
                            speedstr = "x0.5";
                        } else if (speedValue >= 60 && speedValue < 70) {
                            speedstr = "x0.6";
                        } else if (speedValue >= 70 && speedValue < 80) {
                            speedstr = "x0.7";
                        } else if (speedValue >= 80 && speedValue < 90) {
                            speedstr = "x0.8";
                        } else if (speedValue >= 90 && speedValue < 100) {
                            speedstr = "x0.9";
                        } else if (speedValue == 100) {
                            speedstr = "x1.0";
                        } else if (speedValue > 100 && speedValue <= 110) {
                            speedstr = "x1.1";
                        } else if (speedValue > 110 && speedValue <= 120) {
                            speedstr = "x1.2";
                        } else if (speedValue > 120 && speedValue <= 130) {
                            speedstr = "x1.3";
                        } else if (speedValue > 130 && speedValue <= 140) {
                            speedstr = "x1.4";
                        } else if (speedValue > 140 && speedValue <= 150) {
                            speedstr = "x1.5";
                        } else if (speedValue > 150 && speedValue <= 160) {
                            speedstr = "x1.6";
                        } else if (speedValue > 160 && speedValue <= 170) {
                            speedstr = "x1.7";
                        } else if (speedValue > 170 && speedValue <= 180) {
                            speedstr = "x1.8";
                        } else if (speedValue > 180 && speedValue <= 190) {
                            speedstr = "x1.9";
                        } else if (speedValue > 190 && speedValue <= 200) {
                            speedstr = "x2.0";
                        }

                        mPresentation.setPresenText(speedstr, true);
                        mPresentation.setVisibilityLayout(View.VISIBLE);

                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void notifyChangeTime(long millis) {
        // Milliseconds become whole seconds before message 16 passes them to notifyCurrentTime.
        int mintue = (int) millis / 1000;
        handler.sendMessage(handler.obtainMessage(16, mintue, 0));
    }

    @Override
    public void notifyChangeVolume( int values ) {
        Logger.info(TAG, "VolumeValues =" + values);
        // The value goes straight to the system volume; code 8 is passed to Common.setSystemVolume
        // as its third argument.
        Common.setSystemVolume(this, values, 8);
    }

    @Override
    public void notifyChangsongname( String songName, boolean ispublic ) {
        // The argument is a song code that is looked up to get a name; a null code or an empty
        // name ends the call, and public songs get a suffix before message 7 shows the name on the
        // player.
        String songname = SongDao.getSongNameBySongBm(songName);
        if (songName == null || "".equals(songname))
            return;
        if (ispublic) {
            songname = songname + MainActivity.this.getString(R.string.home_publicsong);
        }
        handler.sendMessage(handler.obtainMessage(7, songname));
    }

    public void notifyCurrentTime( long time ) {
    }

    public void notifyDeviceLoginSuccess( String msg, int code ) {
    }
    @Override
    public void notifyDissHdmi() {
        // The "hdmi" flag makes notifyPause only dismiss the presentation without pausing.
        notifyPause("hdmi");


    }

    @Override
    public void notifyDownSongs( String bm, String mode ) {
    }

    @Override
    public void notifyError() {
    }

    public void notifyHotsongUpdate( boolean arg0, boolean arg1, boolean arg2 ) {

    }

    @Override
    public void notifyHuanyinTimeChange(int values) {


        // Any running countdown is cancelled; a positive number of seconds restarts it, for
        // example 45 gives 45000 ms, while 0 or less leaves it stopped.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (values > 0) {
            advertisingTime = values * 1000;
            startAD();
        }
    }

    @Override
    public void notifyInCaching(int type) {
        if (mPresentation != null) {
            // type is used directly as the overlay's visibility value.
            mPresentation.setImageResource(R.drawable.icon_incache);
            mPresentation.setPresenText(getString(R.string.inCacheText), false);
            mPresentation.setVisibilityLayout(type);
        }

    }
    @Override
    public void notifyIschecked( boolean ischecked, String songid ) {
        // A checked song opens the update confirmation for that code through message 43;
        // unchecking starts the database version check in the background.
        if (ischecked) {
            handler.sendMessage(handler.obtainMessage(43, songid));
        } else {
            mExecutorService.execute(mcheckedDbRunnable);
        }

    }

    @Override
    public void notifyLanguage( int witch ) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The main fragment is rebuilt before anything is saved, so it is replaced even
                // when the save fails.
                mainFragment = null;
                setMainFragment();
                long current = Calendar.getInstance().getTimeInMillis();
                Object temp = Common.getShare(MainActivity.this, 3, "languageTimetb", "languageKey");
                // Nothing is saved unless a previous timestamp is stored. Inside the try block the
                // timestamp is saved before the locale lookup, so a number outside 0..14 stores
                // the time but not the language.
                if (temp != null) {
                    long last = Long.parseLong(temp.toString());
                    try {
                        Common.saveShare(MainActivity.this, 3, "languageTimetb", "languageKey", current);
                        LocaleManager.saveLanguage(MainActivity.this, locals[witch]);
                        EventBus.getDefault().post("EVENT_REFRESH_LANGUAGE");

                        KtvHelper.languageCode = witch;
                        Logger.debug(TAG, "cur:" + witch);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    @Override
    public void notifyNextSong( final HashMap<String, String> params ) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds the scroll line from the current song, the next song and the notice
                // words, and asks delayShowBigWindownScrollText to push it when needShow is set.
                String scrollTip = KtvHelper.noticeWords;
                String isSupporttext = MainActivity.this.getString(R.string.welcomeusektv_tip);


                boolean needShow = false;
                HashMap<String, String> curSong = minVideoView.getmCurrentSongs();
                newScroll = "";
                // With no current song and no next song, the line says that no song is playing and
                // is always shown.
                if (curSong == null && params == null) {

                    isSupporttext = String.format(MainActivity.this.getString(R.string.current_songname), MainActivity.this.getString(R.string.nosongplease));
                    newScroll = isSupporttext;
                    needShow = true;
                } else {

                    String curSingerName = "";
                    if (curSong != null) {
                        curSingerName = curSong.get("csongName");
                        // languageCode 0 keeps the name as it is, 1 converts it through ScriptConverter,
                        // and any other value uses pinyin with the first letter upper-cased.
                        // Conversion failures are rethrown unchecked and end this UI-thread run.
                        switch (KtvHelper.languageCode) {
                            case 1:
                                try {
                                    curSingerName = app.convert.ScriptConverter.getInstance().reverseString(curSingerName);
                                } catch (IOException e1) {
                                    throw new RuntimeException(e1);
                                }
                                break;
                            case 0:
                                break;
                            default:
                                try {
                                    curSingerName = pinyintool.toPinyin(curSingerName, "", PinyinConverter.CaseFormat.FIRSTUPPER);

                                } catch (BadHanyuPinyinOutputFormatCombination e) {
                                    throw new RuntimeException(e);
                                }


                                break;
                        }

                        isSupporttext = String.format(MainActivity.this.getString(R.string.current_songname), curSingerName);

                        newScroll = isSupporttext;
                    }

                    // A next song different from the current one is appended after three spaces;
                    // when the names match, needShow stays false, so the marquee keeps its text
                    // but KtvHelper.currentScrollText is still updated.
                    if (params != null && curSong!=null) {
                        if (!params.get("songName").equals(curSong.get("songName"))) {
                            // 当前播放的歌名与即将播放的歌名不一样
                            String nextName = "";
                            String temp_get_language_name = getResources().getString(R.string.nextsongstr);
                            nextName = params.get("songName");
                            switch (KtvHelper.languageCode) {
                                case 1:
                                    try {
                                        nextName = app.convert.ScriptConverter.getInstance().reverseString(nextName);
                                    } catch (IOException e1) {
                                        throw new RuntimeException(e1);
                                    }
                                    break;
                                case 0:
                                    break;
                                default:
                                    try {
                                        nextName = pinyintool.toPinyin(nextName, "", PinyinConverter.CaseFormat.FIRSTUPPER);

                                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                                        throw new RuntimeException(e);
                                    }


                                    break;
                            }

                            String strNext = String.format(temp_get_language_name, nextName);
                            needShow = true;
                            isSupporttext = isSupporttext + "   " + strNext;
                            String tempScrollStr = isSupporttext + "   " + "\n" + strNext;
                            newScroll = isSupporttext;
                        }
                    } else {
                        // This branch sets needShow when params is null or the current song is
                        // missing, so a refresh call with null always reposts the line.
                        needShow = true;
                    }
                }
                // While a public song plays, the line always reads "no song", whatever was built
                // above.
                if (SingsKtvApplication.getmInstance().mIsPublicPlaying) {
                    isSupporttext = String.format(MainActivity.this.getString(R.string.current_songname), MainActivity.this.getString(R.string.nosongplease));
                    newScroll = isSupporttext;
                }
                // The notice words follow after a run of spaces; the result is kept in
                // KtvHelper.currentScrollText and in mScrollText.
                KtvHelper.currentScrollText = isSupporttext + "                         " + scrollTip;
                isSupporttext = KtvHelper.currentScrollText;
                if (needShow) {
                    mScrollText = isSupporttext;
                    // Removing the pending post first keeps one 10-second loop, and the 300 ms
                    // delay lets several quick calls collapse into one update.
                    bigWindowsScroolHandler.removeCallbacks(delayShowBigWindownScrollText);
                    bigWindowsScroolHandler.postDelayed(delayShowBigWindownScrollText, 300);
                }
                mPresentation.setListener();
            }
        });

    }

    public void notifyNextSongEx(final SelectedSong checkSongs ) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }});

    }

    @Override
    public void notifyOpenorCloseQr( boolean isOpen ) {
        if (mPresentation != null)
            mPresentation.showOrHideQrCode(isOpen);
    }

    @Override
    public void notifyPause( String flag ) {
        // An empty or null flag also pauses playback; any other flag only dismisses the
        // presentation.
        if (mPresentation != null)
            mPresentation.dismiss();
        if (TextUtils.isEmpty(flag))
            minVideoView.pausePlayback();

    }

    public void notifyPlaytimeChange() {
        // Sets the seek bar's maximum to the duration in seconds, for example 215000 ms gives 215,
        // and message 1 refreshes the progress and time labels.
        long time = minVideoView.getDuration();
        int timesec = parseS(time);
        mProgressSeek.setMax(timesec);
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(1));

        long times = minVideoView.getCurrentTime();
        int currentTime = (int) new Date(times).getTime() / 1000;
        // Position 0 marks a new song: scoring is held off, the duration is kept in songPlayTime,
        // and the score and last volume are reset.
        if (times == 0) {
            SingsKtvApplication.isStartPlaysong = false;
            songPlayTime = (int) time;

            sumScore = 0;
            lastVolume = 0;
        }

        // Scoring starts counting once 15 whole seconds have played; 14999 ms still reads as 14.
        if (currentTime >= 15) {
            SingsKtvApplication.isStartPlaysong = true;
        }
    }

    @Override
    public void notifyPublicPlay() {
        minVideoView.onPlaybackHook();

    }

    @Override
    public void notifySessionId( int sessionid ) {
    }

	@Override
	public void notifyShowAdmin()
	{
		// Mode 0 is passed to the password dialog, with this activity as its fragment listener.
		PasswordDialog pwdDialog = new PasswordDialog(this, 0);
		pwdDialog.setFragmentListener(this);
		pwdDialog.show();
	}

	@Override
	public void notifyUdiskSong( String path )
	{
		// An empty path rescans the USB drive on the UI thread; otherwise the path is played and
		// the volume set.
		if( TextUtils.isEmpty(path) )
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SingsKtvApplication.getmInstance();
					KtvHelper.scanLocalVideos( SingsKtvApplication.USBPATH );
				}
			});
		} else
		{
			minVideoView.setVideoPath(path);
			String sysUdiskVolume = Common.getShare(this, 1, "sanshuiTB", "volumekey").toString();
			int setUdiskVolume = Integer.parseInt(sysUdiskVolume);
			// With KtvHelper.audioMode 1 the stored "volumekey" level is used, otherwise
			// KtvHelper.maxHistory, the selected volume from setDefaultVolume.
			if (KtvHelper.audioMode == 1)
				Common.setSystemVolume(this, setUdiskVolume, 13);
			else
				Common.setSystemVolume(this, KtvHelper.maxHistory, 13);
		}
	}
    public void notifyUpdateDb(DbUpdateInfo updateInfo ) {

            }

    /**
     * 原唱/伴唱状态更新
     */
    @Override
    public void notifyUpdatestate( final boolean isprimary, final int isgender ) {
        // isprimary false shows the ban label and icon; isgender 0 also shows the overlay on the
        // presentation, and during public play KtvHelper.showTips is cleared, or set on the
        // primary side.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Drawable drawable;
                int tyType = 0;
                if (!isprimary) {
                    ((AppTextView) txt_yuanBan).setTextById(R.string.home_bottom_ban);

                    drawable = getResources().getDrawable(R.drawable.bottom_banch_selector);
                    if (isgender == 0 && mPresentation != null) {
                        mPresentation.setImageResource(R.drawable.icon_presen_ban);
                        mPresentation.setPresenText(getString(R.string.home_bottom_ban), true);
                        mPresentation.setVisibilityLayout(View.VISIBLE);
                    }

                    if (SingsKtvApplication.getmInstance().mIsPublicPlaying) {
                        KtvHelper.showTips = false;
                    }
                    tyType = 2;

                } else {
                    ((AppTextView) txt_yuanBan).setTextById(R.string.home_bottom_yuan);
                    drawable = getResources().getDrawable(R.drawable.bottom_selector_yuanban);
                    tyType = 1;
                    if (isgender == 0 && mPresentation != null) {
                        mPresentation.setImageResource(R.drawable.icon_presen_yuan);
                        mPresentation.setPresenText(getString(R.string.home_bottom_yuan), true);
                        mPresentation.setVisibilityLayout(View.VISIBLE);
                    }
                    if (SingsKtvApplication.getmInstance().mIsPublicPlaying) {
                        KtvHelper.showTips = true;
                    }
                }
                // KtvHelper.pageIndex gets 2 for the ban state and 1 for the primary one, and the
                // boolean is stored under "current_ybchang_key".
                KtvHelper.pageIndex = tyType;
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_yuanBan.setCompoundDrawables(null, drawable, null, null);
              Common.saveShare(MainActivity.this, 0, "sanshuiTB", "current_ybchang_key", isprimary);

            }
        });

    }

    public void notifyUserLoginSuccess( UserInfo userInfo, int code ) {

    }

    public void notifyVersionUpdate( final String url ) {
    }
    @Override
    public void notifyVoiceState( boolean isOpen ) {
        // Turning recording on unchecks the score switch if it is checked, which runs its listener
        // and stops scoring, so scoring and recording are not on together.
        if (isOpen) {
            if (mScoreSwitch.isChecked())
                mScoreSwitch.setChecked(false);

            Toast.makeText(MainActivity.this, getString(R.string.home_record_tip_open_text), Toast.LENGTH_SHORT).show();
            minVideoView.setFlagsRecord(isOpen);

        } else {

            Toast.makeText(MainActivity.this, getString(R.string.home_record_tip_close_text), Toast.LENGTH_SHORT).show();
            minVideoView.setFlagsRecord(isOpen);
        }
    }

    @Override
    protected void onActivity() {

        // Fixes landscape and keeps the screen on before any view exists.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        KtvHelper.player = FloatingButton.getInstance(this);

        SingsKtvApplication.isPressHome = false;
        usbDataList = new ArrayList<Song>();
        // The cached pool runs database, version-check and song-selection work off the UI thread.
        mExecutorService = Executors.newCachedThreadPool();

        mAudioManagerEx = new AudioSettingsManager(this);
        // handler and presenter are created here, before init and setListener use them.
        handler = new MainHandler(MainActivity.this);
        presenter = new AudioPlayer(this,null);

        SingsKtvApplication.getmInstance().setListener(MainActivity.this);
        checkPermission();
        getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);


        KtvHelper.appContext = this.getApplicationContext();

        currentapiVersion = Build.VERSION.SDK_INT;
        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Lifts StrictMode's checks on this thread, so disk or network calls made from the main
        // thread are not flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        // Message 1111 loads days and songs once the message queue runs, after this method
        // returns.
        this.handler.sendMessage(this.handler.obtainMessage(1111));
        apkmanager=new AppUpdater2(this,this,0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean HuanyinIsChanged) {
        Drawable drawable = null;
        // Checking mPlayBox pauses only when playing, and unchecking resumes only when idle; when
        // neither applies, drawable stays null and the icon is left alone.
        if (HuanyinIsChanged) {

            if (minVideoView.isPlaying2()) {
                drawable = getResources().getDrawable(R.drawable.play_selector);
                ((AppTextView) mPause).setTextById(R.string.home_bottom_play);
                minVideoView.pausePlayback();
                if (mPresentation != null) {
                    mPresentation.setImageResource(R.drawable.icon_presen_pause);
                    mPresentation.setPresenText(getString(R.string.home_bottom_pause), false);
                    mPresentation.setVisibilityLayout(View.VISIBLE);
                }
            }
        } else {

            if (!minVideoView.isPlaying2()) {
                drawable = getResources().getDrawable(R.drawable.puase_selector);
                ((AppTextView) mPause).setTextById(R.string.home_bottom_pause);
                minVideoView.resumePlayback();
                if (mPresentation != null) {
                    mPresentation.setImageResource(R.drawable.icon_presen_play);
                    mPresentation.setPresenText(getString(R.string.home_bottom_play), true);
                    mPresentation.setVisibilityLayout(View.VISIBLE);
                }
            }

        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mPause.setCompoundDrawables(null, drawable, null, null);
        }

    }

	@Override
	public void onClickCancelListener( int type )
	{

	}

	@Override
	public void onClickConfirmListener( int type )
	{
		// Code 1 replays from the start with the primary track, 2 moves on with control 4, and 10
		// comes from the database update prompt and opens a sync dialog that a touch outside
		// cannot close.
		switch( type )
		{
			case 1:
				minVideoView.replay();
				minVideoView.setPrimaryTrack();
				initTrack();

				break;
			case 2:

				nextSong(4);

				break;
			case 10:

				DbSyncDialog syncDialog = new DbSyncDialog( this );
				syncDialog.show();
				syncDialog.setCanceledOnTouchOutside(false);//设置禁止点击别处退出
				break;
			default:
				break;
		}
	}

	@Override
	public void onComplation( final int flags )
	{
		// flags greater than 0 also show the play overlay. Unless the application is muted,
		// message 38 resets the mute icon.
		if( mPresentation != null )
			mPresentation.hidePlaySurfaceView();
		if( flags > 0 && mPresentation != null )
		{
			mPresentation.setImageResource(R.drawable.icon_presen_play);
			mPresentation.setPresenText(getString(R.string.home_bottom_play), true);
			mPresentation.setVisibilityLayout(View.VISIBLE);

		}
		if( !SingsKtvApplication.getmInstance().isMute )
			handler.sendMessage(handler.obtainMessage(38));
		if( mPresentation != null )
		{
			// With scoring on, playback stops and the total and match values, both built from
			// sumScore, are shown; after 5000 ms they are hidden and the queue moves on with
			// control 1. Without scoring it moves on with 2, and with no presentation with 3.
			if( mScoreSwitch.isChecked() )
			{//当前是开启评分模式
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						minVideoView.stopPlayback();
						mPresentation.getmScoreTitelTextView().setVisibility(View.GONE);
						mPresentation.getmTotalScoreTextView().setVisibility(View.VISIBLE);
						mPresentation.getmTotalScoreRel().setVisibility(View.VISIBLE);
						mPresentation.getmTotalScoreTextView().setText(getResources().getString(R.string.music_sumscore) + sumScore);
						mPresentation.getScoreTextView().setText(getResources().getString(R.string.music_matchingdegree) + sumScore + "%");
						mPresentation.getVoiceLineView().setVisibility(View.GONE);//不展示声音量条
						mPresentation.getmScoreTitelTextView().setVisibility(View.GONE);
						mPresentation.stop();
						mPresentation.getmScoreTitelTextView().setText(getResources().getString(R.string.music_score) + 0);
						sumScore = 0;
						SingsKtvApplication.isStartPlaysong = false;
					}
				});

				// 展示总分5秒后切下一首
				handler.postDelayed(new Runnable() {
					@Override
					public void run()
					{

						mPresentation.getmTotalScoreTextView().setVisibility(View.GONE);
						mPresentation.getmTotalScoreRel().setVisibility(View.GONE);
						nextSong(1);

					}
				}, 5000);
			} else
			{
				nextSong(2);
			}
		} else
		{
			nextSong(3);
		}

	}

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {

    }

    @Override
    protected void onDestroy() {
        // Teardown stops the server, unbinds, removes listeners and receivers, stops playback, and
        // empties and nulls handler; presenter is stopped and nulled, so no callback may use
        // either afterwards.
        super.onDestroy();
		Logger.info(TAG, "onDestroy");
        try {
            if( serverManager != null )
                serverManager.stopServer();
        }catch (Exception e){
            e.printStackTrace();
        }

        EventBus.getDefault().unregister( this );
        try {
            // onStop may already have unbound the service, so this unbind is wrapped in a try
            // block.
            unbindService(andserverConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDisplayManager != null)
            mDisplayManager.unregisterDisplayListener(mDisplayListener);
        try {
            unregisterReceiver(receiverUsb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        minVideoView.stopPlayback();
        handler.removeCallbacksAndMessages(null);
        handler=null;
        presenter.stop();
        presenter=null;
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
        SingsKtvApplication.getmInstance().closeDb();

        if(countDownTimer!=null)
            countDownTimer.cancel();

        if(mPresentation!=null)
            mPresentation.dismiss();

        sendMyLoginInfo("0");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String message) {
        // Runs on the main thread. The new locale is applied to the resources, views are
        // refreshed, and the language icon, song-type labels, song list and presentation text are
        // rebuilt.
        switch (message) {
            case "EVENT_REFRESH_LANGUAGE":

                changeAppLanguage();
				ViewRefresher.refresh( this.findViewById(android.R.id.content) );
				nextSongName.requestLayout();
                Drawable languageIcon = presenter.getLanguageIcon(this);
                mLanguageIconImage.setImageDrawable(languageIcon);
                initSongtypeValue();
                SingsKtvApplication.getmInstance().setCheckSongsList(0);
                if (mPresentation != null)
                    mPresentation.requestLayout(getString(R.string.twk_ktv_phone_selected_txt));

                Logger.debug(TAG, "test1");
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish() {
        Logger.info("Dev", "onFinish");
        // Message 17 tells the application its data changed and passes 0 to notifyCurrentTime.
        handler.sendMessage(handler.obtainMessage(17));

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.info(TAG,"keyCode ="+keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Leaving the foreground stops the startAD countdown.
        if (countDownTimer != null)
            countDownTimer.cancel();

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        currentTime = progress;
    }
    @Override
    protected void onResume() {
        super.onResume();
  // When a proxy is set, a toast is shown and message 47777 ends the process after 1000 ms.
  if(KtvHelper.isProxySet())
       {
       Toast.makeText( this, getString(R.string.proxy_string), Toast.LENGTH_SHORT ).show();
            handler.sendEmptyMessageDelayed(47777,1000);
       }
        // Resetting baudRate to 0 allows one more code-16 launch from the server.
        KtvHelper.baudRate = 0;
        Logger.info(TAG, "onResume ");
        if (bgmediaPlayer != null)
            bgmediaPlayer.stop();
        // The main fragment is rebuilt and the presentation shown and rebound each time the
        // activity resumes.
        setMainFragment();
        if (mPresentation != null && !mPresentation.isShowing())
            mPresentation.show();
        minVideoView.setPresentation(mPresentation);
        // With active playback and an idle player, the public playlist is loaded again.
        if( KtvHelper.isPlayBackActive )
        {
            if (!minVideoView.isPlaying2())
                minVideoView.loadPublicPlaylist();
        }
        // A null argument makes notifyNextSong always repost the scroll line.
        notifyNextSong(null);
        try{
            KtvHelper.sign="1";
            KtvHelper.version="1";
            KtvHelper.activeCode="-1";
        }catch(Exception ex){
            ex.printStackTrace();
        }
        apkmanager.checkForUpdate();
        // The version check runs on the executor with this activity as its listener.
        mExecutorService.execute(new CheckVersionRunnable(this, this));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Cancelling the hide timer keeps surfaceViews visible while the user drags.
        if (huandownTimer != null) {
            huandownTimer.cancel();
            huandownTimer = null;
        }
    }

    @Override
    protected void onStop() {

        Logger.info(TAG, "onStop");
		sendMyLoginInfo( "0" );

        // The volume is stepped down once with flag 1 and the resulting level is saved as
        // "volumekey".
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, -1, 1);
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Common.saveShare(MainActivity.this, 1, "sanshuiTB", "volumekey", currentVolume);

        try {
            unbindService(andserverConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (serverManager != null)
                serverManager.stopServer();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            EventBus.getDefault().unregister(this);
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(mPublicReceiver );
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {

            minVideoView.stopPlayback();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // super.onStop runs only when KtvHelper.isGeoBlocked is true; otherwise the process exits
        // here, after the teardown above.
        if (KtvHelper.isGeoBlocked)
            super.onStop();
        else
            System.exit(0);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the last progress, in seconds, and restarts the five-second hide timer.
        minVideoView.setSeekto(currentTime);
        startDowntimer();
    }

    @Override
    public void operate_play_or_pause() {
        // Popup operations replay the bottom-bar click handlers, as the keyboard callbacks do.
        mPause.callOnClick();
    }

    @Override
    public void operate_qiege() {
        txt_qiege.callOnClick();
    }

    @Override
    public void operate_tryAgain() {
        txt_chongchang.callOnClick();
    }

	@Override
	public void operate_unmute()
	{
		txt_mute.callOnClick();
	}

    @Override
    public void operate_yuanban_chang() {
        txt_yuanBan.callOnClick();
    }
    @Override
    protected void other() {

    }
    /**
     * 播放公播歌曲
     */

    @Override
    public void playFirstSong() {
        // Runs on the UI thread and ends the current song through onComplation(1) only when it is
        // a public one.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (minVideoView.isPublicPlaying()) {

                    onComplation(1);
                }
            }
        });


    }

	@Override
	public void publicRefreshScrollInfo()
	{
		// A null argument rebuilds the scroll line and always reposts it.
		notifyNextSong( null );

	}

	@Override
	public void replaceFragment( BaseFragment fragment )
	{

		// The fragment gets this activity as listener before the switch transaction is committed.
		fragment.setFragmentListener(MainActivity.this);
		switchFragment(fragment).commit();
	}

	@Override
	protected void setListener()
	{
		// The checked state of mPlayBox and the seek bar drive onCheckedChanged and the seek
		// callbacks above.
		mPlayBox.setOnCheckedChangeListener(this);
		mProgressSeek.setOnSeekBarChangeListener(this);
		SingsKtvApplication.getmInstance().notifyCountChange();

		mshutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				// The shutdown button ends the process immediately, without sending the offline
				// status.
				System.exit(0);
			}
		});
		mNetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				wifiListDialog = new WifiListDialog(MainActivity.this);
				wifiListDialog.show();
			}
		});
		mNextImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				if( mPresentation != null )
				{
					mPresentation.setImageResource(R.drawable.icon_presen_next);
					mPresentation.setPresenText(getString(R.string.home_bottom_qiege), true);
					mPresentation.setVisibilityLayout(View.VISIBLE);
				}
				// The next button shows the next-song overlay and runs onComplation(0), like
				// txt_qiege but without refreshing the scroll line.
				onComplation(0);

			}
		});
		mAppListView.setOnClickListener( new View.OnClickListener()
		{
					@Override
					public void onClick( View v )
					{
				// A new app-list fragment replaces everything in the content area.
				appListFragment = new AppListFragment();
                appListFragment.setFragmentListener(MainActivity.this);
                setFragment(appListFragment);
			}
		} );
			txt_chongchang.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Replays from the start with the primary track, sets KtvHelper.zoomLevel to 1
					// and shows the again overlay.
					KtvHelper.zoomLevel = 1;

				    mPresentation.hidePlaySurfaceView();
					minVideoView.replay();
					minVideoView.setPrimaryTrack();
					initTrack();

					if (mPresentation != null) {
						mPresentation.setImageResource(R.drawable.icon_presen_again);
						mPresentation.setPresenText(getString(R.string.home_bottom_again), true);
						mPresentation.setVisibilityLayout(View.VISIBLE);
					}

				}
			});

			txt_qiege.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPresentation != null) {
						mPresentation.setImageResource(R.drawable.icon_presen_next);
						mPresentation.setPresenText(getString(R.string.home_bottom_qiege), true);
						mPresentation.setVisibilityLayout(View.VISIBLE);
					}
					// Moves on through onComplation(0), refreshes the scroll line, and sets
					// KtvHelper.zoomLevel and KtvHelper.repeatMode back to 1.
					onComplation(0);
					notifyNextSong(null);
					KtvHelper.zoomLevel = 1;
                    KtvHelper.repeatMode=1;
				}
			});

			txt_yuanBan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The label and icon follow through notifyUpdatestate, not here.
					minVideoView.switchTrack(0, true);
				}
			});

			txt_sound.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog = new TempSoundDialog(MainActivity.this);
					// The sound dialog is tied to the player's audio session id.
					dialog.attachListener(MainActivity.this, minVideoView.getSessionId());
					dialog.show();
				}
			});

			txt_yidian.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// All three listeners are handed to the dialog: the main list, song
					// re-selection and recording playback.
					selectedDialog = new SelectedSongsDialog(MainActivity.this, MainActivity.this, selectedListener, iSelectedListener, recordListener);
					selectedDialog.show();

				}
			});

			txt_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick( View v )
				{
					// The back target depends on two application fields: isSingerTosong picks main
					// or singer, then mBackSingertoQuerySongs 1..8 opens a song list over it and
					// is reset to 0.
					boolean issinger = SingsKtvApplication.getmInstance().isSingerTosong;
					int ttt = SingsKtvApplication.getmInstance().mBackSingertoQuerySongs;
					Logger.info(TAG, "tttt =" + ttt + "  issinger =" + issinger);
					if (!issinger)
						setMainFragment();
					else
						replaceFragment(new SingerFragment());
					if (ttt > 0)
						SingsKtvApplication.getmInstance().mBackSingertoQuerySongs = 0;
					BaseFragment fragment;
					// For example value 5 opens CategorySongsFragment with setType(0, "", 3), and
					// value 8 opens ZongyiSongsFragment; 0 or any other value stops after the
					// first fragment.
					if (ttt == 1)
						fragment = new SongsFragment();
					else if (ttt == 2)
						fragment = new HotSongsFragment();
					else if (ttt == 3)
						fragment = new NewSongsFragment();
					else if (ttt == 4) {
						fragment = new CategorySongsFragment();
						((CategorySongsFragment) fragment).setType(0, "", 0);
					} else if (ttt == 5) {
						fragment = new CategorySongsFragment();
						((CategorySongsFragment) fragment).setType(0, "", 3);
					} else if (ttt == 6) {
						fragment = new CategorySongsFragment();
						((CategorySongsFragment) fragment).setType(0, "", 1);
					} else if (ttt == 7) {
						fragment = new CategorySongsFragment();
						((CategorySongsFragment) fragment).setType(0, "", 2);
					} else if (ttt == 8)
						fragment = new ZongyiSongsFragment();
					else
						return;
					replaceFragment(fragment);
				}
			});

			mCloudview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startCloudDownloadDialog();
				}
			});

			minVideoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the small player while it plays posts 35, which moves the video to
					// the big surface.
					if (minVideoView.isPlaying2()) {
						handler.sendMessage(handler.obtainMessage(35));
					}
				}
			});

			mPause.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Drawable drawable = null;
					// Pausing sets KtvHelper.zoomLevel to 2 and resuming sets it to 1; the icon
					// and label follow the new state.
					if (minVideoView.isPlaying2()) {
						drawable = getResources().getDrawable(R.drawable.play_selector);
						((AppTextView) mPause).setTextById(R.string.home_bottom_play);
						minVideoView.pausePlayback();
						KtvHelper.zoomLevel = 2;
						if (mPresentation != null) {
							mPresentation.setImageResource(R.drawable.icon_presen_pause);
							mPresentation.setPresenText(getString(R.string.home_bottom_pause), false);
							mPresentation.setVisibilityLayout(View.VISIBLE);
						}

					} else {
						drawable = getResources().getDrawable(R.drawable.puase_selector);
						((AppTextView) mPause).setTextById(R.string.home_bottom_pause);
						minVideoView.resumePlayback();
						KtvHelper.zoomLevel = 1;
						if (mPresentation != null) {
							mPresentation.setImageResource(R.drawable.icon_presen_play);
							mPresentation.setPresenText(getString(R.string.home_bottom_play), true);
							mPresentation.setVisibilityLayout(View.VISIBLE);
						}
					}
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					mPause.setCompoundDrawables(null, drawable, null, null);

				}
			});

			txt_subvolume.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The overlay is filled before the step, so it shows currentVolume as it stood
					// before this press.
					if (mPresentation != null) {
						mPresentation.setImageResource(R.drawable.icon_presen_volume_sub);
						mPresentation.setPresenText(String.valueOf(currentVolume), true);
						mPresentation.setVisibilityLayout(View.VISIBLE);
					}
                    // The level is read back after the step and saved as "volumekey"; the mute
                    // icon is reset.
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, -1, 1);
					currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    Common.saveShare(MainActivity.this, 1, "sanshuiTB", "volumekey", currentVolume);
                    unmute();
                }
            });

            txt_addvolume.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPresentation != null) {
                        mPresentation.setImageResource(R.drawable.icon_presen_volume_add);
                        mPresentation.setPresenText(String.valueOf(currentVolume), true);
                        mPresentation.setVisibilityLayout(View.VISIBLE);
                    }
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 1, 1);
                    currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    Common.saveShare(MainActivity.this, 1, "sanshuiTB", "volumekey", currentVolume);
                    unmute();
                }
            });

			txt_mute.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick( View v )
				{
					Drawable drawable = null;
					// The state is read from the application each time, so mutes from other paths
					// are seen.
					isMute = SingsKtvApplication.getmInstance().isMute;
					if( isMute )
					{

                        // Unmuting restores the level saved in SingsKtvApplication.currentVolume,
                        // and muting sets 0; KtvHelper.repeatMode becomes 1 or 2 to match.
                        currentVolume = SingsKtvApplication.getmInstance().currentVolume;
                        Common.setSystemVolume(MainActivity.this, currentVolume, 5);

                        drawable = getResources().getDrawable(R.drawable.unmute_selector);
						KtvHelper.repeatMode = 1;
						if( mPresentation != null )
						{
							mPresentation.setImageResource(R.drawable.icon_presen_unmute);
							mPresentation.setPresenText(String.valueOf(currentVolume), true);
							mPresentation.setVisibilityLayout(View.VISIBLE);
						}
					} else
					{
						Common.setSystemVolume(MainActivity.this, 0, 6);

					   	drawable = getResources().getDrawable(R.drawable.mute_selector);
						KtvHelper.repeatMode = 2;
						if( mPresentation != null )
						{
							mPresentation.setImageResource(R.drawable.icon_presen_mute);
							mPresentation.setPresenText(getString(R.string.twk_ktv_mute_txt), false);
							mPresentation.setVisibilityLayout(View.VISIBLE);
						}
					}
					// The toggled state is written back to the application so other components see
					// it.
					isMute = !isMute;
					SingsKtvApplication.getmInstance().isMute = isMute;
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					txt_mute.setCompoundDrawables(null, drawable, null, null);


				}
			});
			mSelectorSongView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the singer selection and the back target before the main fragment is
					// rebuilt.
					SingsKtvApplication.getmInstance().singerInfoclear();
					SingsKtvApplication.getmInstance().mBackSingertoQuerySongs = 0;
					setMainFragment();
				}
			});
			mLanguageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LanguageDialog dialog = new LanguageDialog(MainActivity.this, MainActivity.this);
					dialog.show();
				}
			});

			mScoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Logger.info(TAG, "ScoreSwitch isChecked =" + isChecked);
					// Turning scoring on starts the meter and scoring task after 2000 ms and sets
					// KtvHelper.isSearching to 2; turning it off sets it to 1 and stops at once.
					if (isChecked) {
						Toast.makeText(MainActivity.this, getString(R.string.home_score_tip_open), Toast.LENGTH_SHORT).show();

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Logger.info(TAG, "start to init Volume");
								initRecordVolume();
								KtvHelper.isSearching = 2;
							}
						}, 2000);
					} else {
						Toast.makeText(MainActivity.this, getString(R.string.home_score_tip_close), Toast.LENGTH_SHORT).show();
			        	KtvHelper.isSearching = 1;
			        	stopScore();
                    }
                }
            });
            mHightSettingview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    settingDialog = new AdvancedSettingDialog(MainActivity.this);
                    settingDialog.setFragmentListener(MainActivity.this);
                    settingDialog.show();
                }
            });
            txt_weixin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new RechargeDialog(MainActivity.this).show();

                }
            });

        }

    public void showPlaytime(String dur) {

        // Shows the "current / duration" text in the big audio frame.
        main_play_audio_time.setText(dur);
    }
    @Override
    public void show_BigAudioUi(String audioName) {
        // Shows the big audio frame with the song name; the animation exists only from API 23.
        main_play_audio_songname.setText(audioName);
        main_big_play_audio_frame.setVisibility(View.VISIBLE);
        if (drawable != null)
            drawable.start();
    }
    @Override
    public void shutDownDismissPresentation() {
        // Stops playback and dismisses the presentation.
        minVideoView.stopPlayback();
        if (mPresentation != null)
            mPresentation.dismiss();
    }

    public void startAD() {
        // The old timer is dropped without being cancelled, so callers that need it stopped cancel
        // it first, as notifyHuanyinTimeChange does.
        if (countDownTimer != null)
            countDownTimer = null;
        if (countDownTimer == null) {
            // When advertisingTime runs out and the player is playing, message 35 moves the video
            // to the big surface.
            countDownTimer = new CountDownTimer(advertisingTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (minVideoView.isPlaying2()) {
                        handler.sendMessage(handler.obtainMessage(35));
                    }
                }
            };
        }

        countDownTimer.start();

    }
    @Override
    public void startCloudDownloadDialog() {
        // Message 4 opens the download dialog.
        handler.sendMessage(handler.obtainMessage(4));
    }
	public void switchContent( Fragment to )
	{
		// Nothing happens when the target is already current; otherwise the current fragment is
		// hidden and the target added or shown, then committed.
		if( currentFragment != to )
		{
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			if( !to.isAdded() )
			{
				transaction.hide(currentFragment).add(R.id.main_root, to);
			} else
			{
				transaction.hide(currentFragment).show(to);
			}
			transaction.commit();
			currentFragment = to;
		}
	}
    public void update(long time) {
        handler.sendMessage(handler.obtainMessage(5, 0, 0));
    }

    @Override
    public void updateSelectcount(long media_library, long media_db) {
        // The count is cast to int and shown on the selected badge through message 6, which also
        // reloads an open selected-songs dialog.
        handler.sendMessage(handler.obtainMessage(6, (int) media_library, 0));
    }

    /**
     * Runs numbered messages posted from background threads, timers and callbacks on the main
     * looper, so each case may touch views.
     */
    private class MainHandler extends Handler {
        private WeakReference<Context> weakReference = null;

        public MainHandler(Context context) {
            weakReference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only case 4 uses the weakly held activity; case 39 overwrites it, and the other
            // cases use the enclosing instance directly.
            MainActivity mainActivity = (MainActivity) weakReference.get();

            switch (msg.what) {
                case 43:
                    // Opens the update confirmation for the song code sent by notifyIschecked.
                    String songBm = msg.obj.toString();

                    UpdateConfirmDialog updateConfirmDialog = new UpdateConfirmDialog(MainActivity.this, songBm);
                    updateConfirmDialog.show();
                    break;
                case 41:
                    // Sent by init once views exist: applies the default volume and the language
                    // icon.
                    setDefaultVolume();
                    setLanguageIcon();
                    break;
                case 90:
                    isBackPlay = false;
                    minVideoView.playFallback(3);
                    minVideoView.setPrimaryTrack();
                    initTrack();
                    break;
                case 1100:
                    KtvHelper.syncSongList(MainActivity.this);
                    break;
                case 1111:
                    KtvHelper.loadDaysAndSongs(MainActivity.this);
                    break;
                case 1289:
                    // Retry after a server error; the new binding starts the server again in
                    // onServiceConnected.
                    bindService(new Intent(MainActivity.this, PhoneSelectSongService.class), andserverConnection, BIND_AUTO_CREATE);
                    break;
                case 9999:
                    KtvHelper.checkLicense(MainActivity.this);
                    break;
				case 39:
					mainActivity = MainActivity.this;
					Toast toast = Toast.makeText(mainActivity, mainActivity.getString(R.string.ktv_selectsong_success), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				case 40:
					comfirmDialog = new ConfirmDialog( MainActivity.this, false );
					comfirmDialog.setMessage(getString(R.string.twk_udis_tip));
					comfirmDialog.show();

					break;
                case 6:

                    txt_yidian.setNumber(msg.arg1);
                    if (selectedDialog != null)
                        selectedDialog.reloadSongs();
                    break;

                case 38:
                    unmute();
                    break;
                case 7:
                    minVideoView.setSingName((msg.obj).toString());
                    break;
                case 13:

                    mPresentation.showOrHideQrCode(true);

                    break;
                case 1:

                    // The player's position is converted to seconds for the seek bar, and the same
                    // "current / duration" text goes to the presentation and the big audio frame;
                    // formatting errors are only printed.
                    long lastPlayLength = minVideoView.getCurrentTime();

                    int barprogress = parseS(lastPlayLength);
                    mProgressSeek.setProgress(barprogress);
                    try {

                        if (mPresentation != null)
                            mPresentation.showPlaytime(KtvHelper.formatDuration(minVideoView.getCurrentTime()) + " / " + KtvHelper.formatDuration(minVideoView.getDuration()));

                        showPlaytime(KtvHelper.formatDuration(minVideoView.getCurrentTime()) + " / " + KtvHelper.formatDuration(minVideoView.getDuration()));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    minVideoView.logPlayTimes();

                    break;
                case 4:
                    DownloadDialog downloadDialog = new DownloadDialog(mainActivity);
                    downloadDialog.show();
                    break;
                case 15:
                    Toast.makeText(MainActivity.this, "回放结束", Toast.LENGTH_LONG).show();
                    break;
                case 17:
                    SingsKtvApplication.getmInstance().notifiyDataChange(false);
                    notifyCurrentTime(0L);
                    break;
                case 18:
                    if (mPresentation != null) {
                        mPresentation.getmTextview().setVisibility(View.GONE);
                        mPresentation.getmImageview().setVisibility(View.GONE);
                    }
                    break;
                case 19:
                    if (mPresentation != null) {
                        mPresentation.getmTextview().setVisibility(View.VISIBLE);
                        mPresentation.getmImageview().setVisibility(View.VISIBLE);
                        // The presentation image's background is assumed to be an
                        // AnimationDrawable and is started only when not already running.
                        AnimationDrawable animBg = (AnimationDrawable) mPresentation.getmImageview().getBackground();
                        if (!animBg.isRunning()) {
                            animBg.start();
                        }
                    }
                    break;
                case 31:
                    minVideoView.loadPublicPlaylist();
                    break;
                case 16:
                    int times = msg.arg1;

                    notifyCurrentTime(times);
                    break;
                case 30:

                    int flag = msg.arg1;

                    // arg1 equal to 1 shows the success toast; any other value shows the failure
                    // toast.
                    if (flag == 1) {
                        Toast.makeText(MainActivity.this, "同步成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this, "同步失败", Toast.LENGTH_LONG).show();
                    }

                    break;
                case 34:

                    String mstr = "";
                    if (msg.obj != null) {
                        mstr = msg.obj.toString();
                    }
                    Logger.info(TAG, "message =" + mstr);
                    mDouyDialog = new ProgressDialog(MainActivity.this, mstr, null);
                    mDouyDialog.show();

                    break;
                case 33:

                    String replaceStr = "";
                    if (msg.obj != null) {
                        replaceStr = msg.obj.toString();
                    }
                    Logger.info(TAG, "message =" + replaceStr);
                    mUpdatenewDialog = new ProgressDialog(MainActivity.this, replaceStr, null);
                    mUpdatenewDialog.show();
                    break;
                case 32:

                    String messageStr = "";
                    if (msg.obj != null) {
                        messageStr = msg.obj.toString();
                    }
                    Logger.info(TAG, "message =" + messageStr);
                    dbUpdateDialog = new ProgressDialog(MainActivity.this, messageStr, null);
                    dbUpdateDialog.show();
                    break;
                case 44:
                    ConfirmDialog2 confirmDialog = new ConfirmDialog2(MainActivity.this);
                    confirmDialog.setCallback(10, MainActivity.this);//设置更新信息接口
                    confirmDialog.setTitle(getString(R.string.db_update_title));
                    confirmDialog.setMessage(getString(R.string.db_update_message));
                    confirmDialog.show();//显示更新dialog。
                    break;
                case 47777:
                    System.exit(0);
                    break;
                case 36:
                    // Each check reads the network state again; the connected icon is set only on
                    // a change from disconnected, while the disconnected icon and toast are shown
                    // on every failed check.
                    if (!NetStateUtils.isNetworkAvalible(MainActivity.this)) {
                        Toast.makeText(MainActivity.this, "网络未连接", Toast.LENGTH_LONG).show();
                        mNetView.setImageResource(R.drawable.netno_select);
                        isNetConnect = false;
                    } else {
                        if (!isNetConnect)
                            mNetView.setImageResource(R.drawable.net_select);
                        isNetConnect = true;
                    }
                    break;
                case 35:
                    // Unchecking mPlayBox runs onCheckedChanged and resumes an idle player. The
                    // big surface and surfaceViews then show, the video is routed to the big
                    // surface, and the five-second timer is started to hide the controls.
                    mPlayBox.setChecked(false);
                    bigsurfaceView.setVisibility(View.VISIBLE);
                    surfaceViews.setVisibility(View.VISIBLE);
                    minVideoView.setChangeSurfaceview(bigsurfaceView);
                    startDowntimer();
                    break;
                case 37:
                    surfaceViews.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }



        }

    }


}
