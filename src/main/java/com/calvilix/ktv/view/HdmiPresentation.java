/*
 * A full-screen, non-cancelable dialog that holds two video surfaces and several overlays: a
 * control layout that can hide itself on a timer, a scrolling marquee, an audio animation with
 * play time, a QR panel, score views and a grid of selected songs backed by
 * KtvHelper.searchResults. Remote keys are tracked on key-down, confirmed through mydialog on long
 * press, and turned into listener calls on key-up. The QR code is built from the local address and
 * the shared KtvHelper version and sign, and a Handler then shows the image and posts a login
 * request.
 */
package com.calvilix.ktv.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.defaultview.VoiceLineView;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.defaultview.dialog.OperatorDialog;
import com.calvilix.ktv.defaultview.dialog.QrCodeDialog;
import com.calvilix.ktv.defaultview.dialog.mydialog;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.NetUtils;
import com.calvilix.ktv.martin.mtClass.MarqueeTextSurfaceView;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.adapter.GridViewSelectSongAdapter;
import com.calvilix.ktv.view.impl.keyBoardOperaterInterFace;
import com.calvilix.ktv.view.impl.myDialogInterface;
import com.calvilix.ktv.view.impl.popup_operator_interface;
import com.calvilix.ktv.view.impl.showOrHideInterface;
import com.fentaria.bases.utils.Common;
import com.tw.chan.ktv.R;

import java.net.InetAddress;

public class HdmiPresentation extends BaseDialog implements myDialogInterface, showOrHideInterface {
    private static final String TAG = HdmiPresentation.class.getSimpleName();
    private ImageView mImageview;
    private TextView mTextview;
    private SurfaceView surfaceView;
    private SurfaceView surfaceView1;
    /**
     * Holds the latest auto-hide timer so that startCountTimer can cancel it before starting a new
     * one.
     */
    private CountDownTimer downTimer;
    private LinearLayout mLayoutPresenView;
    private ImageView mImageIcon;
    private TextView presenText;
    private TextView play_auido_songname;
    private TextView play_auido_time;
    private MarqueeTextSurfaceView autoTextView;
    private TextView mhdmiText;
    private ImageView mQrimage;
    private LinearLayout mQrLayoutview;
    private ImageView play_anmial_image;
    private FrameLayout play_auido_show_time;
    private VoiceLineView voiceLineView;
    Context mContext;
    /**
     * Receives the key actions from onKeyUp and from handler message 4. It is set by setKBListener
     * and called without a null check, so it must be set before any key is released.
     */
    keyBoardOperaterInterFace keyBoardOperaterInterFace;
    /**
     * Foreground animation of the audio image. It is read only on API 23 and above; otherwise it
     * stays null, and showAudioUi and hideAudioUi skip it.
     */
    private AnimationDrawable drawable = null;
    private TextView selectSongs_txtView, select_songs_top_title_txtview,
            select_sn, select_songname, select_singer;
    private GridView gridview_selectsongs;
    /**
     * Wraps the shared KtvHelper.searchResults list itself, so changes to that list appear after
     * setListener calls notifyDataSetChanged.
     */
    GridViewSelectSongAdapter gridViewSelectSongAdapter;
    private RelativeLayout window_relativeLayout;
    FrameLayout framelayout_selectSongs;
    private ImageView hdmiLogoview;
    /**
     * A new OperatorDialog is created on every long click of either surface; this field keeps only
     * the latest one.
     */
    OperatorDialog popup_opearte_ui;

    /**
     * Time of the last back-key release that showed the exit toast. It starts at 0, so the first
     * release always shows the toast.
     */
    private long mExitTime;
    /**
     * Set by onKeyLongPress, cleared on every tracked first key-down and by the MENU branch of
     * onKeyUp.
     */
    boolean isLongPress;
    /**
     * Copies of KtvHelper.appVersion and signKey taken in setAddress. Handler message 2 reuses
     * them, so the QR URL and the login request carry the same ver and sign.
     */
    private String getcode = "";
    private String getSign = "";
    /**
     * Written by setAddress, which may run on requestQr's worker thread, and read by handler
     * message 1. The message is sent only after the write.
     */
    private Bitmap bitmap;

    public TextView getmTextview() {
        return mTextview;
    }

    public ImageView getmImageview() {
        return mImageview;
    }

    public VoiceLineView getVoiceLineView() {
        return voiceLineView;
    }

    public HdmiPresentation(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setKBListener(com.calvilix.ktv.view.impl.keyBoardOperaterInterFace p) {
        keyBoardOperaterInterFace = p;
    }

    @Override
    protected void init() {
        // requestFeature must be called before setContentView; Android throws if content has
        // already been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_bigwindow);
        // A transparent background, no dimming and a MATCH_PARENT window size make the dialog's
        // layout cover the whole display.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceView = findViewById(R.id.bigwindows);
        surfaceView1 = findViewById(R.id.bigwindows1);
        // Back and outside touches cannot dismiss the dialog. The back key is handled in onKeyUp
        // instead.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        voiceLineView = findViewById(R.id.voicLine);
        mImageview = findViewById(R.id.voiceImageview);
        mTextview = findViewById(R.id.voiceTextcontentview);
        mScoreTextView = findViewById(R.id.pingfen_score);
        mScoreTitelTextView = findViewById(R.id.pingfen_score_txt);
        mTotalScoreTextView = findViewById(R.id.totalscore_txt);
        mTotalScoreRel = findViewById(R.id.totalscore);
        window_relativeLayout = findViewById(R.id.window_relativeLayout);

        mLayoutPresenView = findViewById(R.id.controlView);
        mImageIcon = findViewById(R.id.presenIcon);

        hdmiLogoview = findViewById(R.id.hdmilogo);

        presenText = findViewById(R.id.presenText);
        play_auido_songname = findViewById(R.id.play_auido_songname);
        play_auido_time = findViewById(R.id.play_auido_time);
        autoTextView = findViewById(R.id.presenAutoText);
        // The marquee is set up with white text, size 35 and the display width, and brought to the
        // front of its siblings so it draws above the surfaces.
        float mWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        autoTextView.bringToFront();
        autoTextView.init(R.color.white, 35.0F, mWidth);
        autoTextView.setSpeed(4);
        // 1、二维码图片的显示
        mQrimage = findViewById(R.id.videoPhoneQrview);
        mQrLayoutview = findViewById(R.id.qrshowView);
        mhdmiText = findViewById(R.id.hdmiphoneTextviews);
        play_anmial_image = findViewById(R.id.play_auido_imageview);
        play_auido_show_time = findViewById(R.id.play_auido_show_time);
        framelayout_selectSongs = findViewById(R.id.framelayout_selectSongs);
        selectSongs_txtView = findViewById(R.id.selectSongs_txtView);
        select_songs_top_title_txtview = findViewById(R.id.select_songs_top_title_txtview);
        select_sn = findViewById(R.id.select_sn);
        select_songname = findViewById(R.id.select_songname);
        select_singer = findViewById(R.id.select_singer);
        gridview_selectsongs = findViewById(R.id.gridview_selectsongs);
        gridview_selectsongs.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The grid uses a transparent selector, so the default highlight does not show.
        gridViewSelectSongAdapter = new GridViewSelectSongAdapter(mContext, KtvHelper.searchResults);
        gridview_selectsongs.setAdapter(gridViewSelectSongAdapter);

        // View.getForeground exists only from API 23. The cast assumes the layout gives the audio
        // image an AnimationDrawable foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawable = (AnimationDrawable) play_anmial_image.getForeground();
        }
        // poPUP_operator_interface is read at click time, not in init, so it may be assigned after
        // init but before the first long press. Returning false reports the long click as not
        // consumed.
        surfaceView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                popup_opearte_ui = new OperatorDialog(mContext);
                popup_opearte_ui.operator = poPUP_operator_interface;
                popup_opearte_ui.setShowOrHideListener(HdmiPresentation.this);
                popup_opearte_ui.show();
                return false;
            }
        });
        surfaceView1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                popup_opearte_ui = new OperatorDialog(mContext);
                popup_opearte_ui.operator = poPUP_operator_interface;
                popup_opearte_ui.setShowOrHideListener(HdmiPresentation.this);
                popup_opearte_ui.show();
                return false;
            }
        });

    }

    /**
     * Public operator handed to each OperatorDialog created by the surface long clicks.
     */
    public popup_operator_interface poPUP_operator_interface;

    public void setCurScrollText(String text) {
        autoTextView.setText(text);
    }

    public void setScrollStatus(boolean scroll) {
        autoTextView.scrolling = scroll;
    }

    public boolean getScrollStatus() {
        return autoTextView.scrolling;
    }

    /**
     * With isAutoHideLayout true, the control layout is set to GONE 3 s later; a later call
     * restarts that countdown. With false, the layout's visibility is left as it is.
     */
    public void setPresenText(String text, boolean isAutoHideLayout) {
        presenText.setText(text);
        if (isAutoHideLayout) {
            startCountTimer();
        }
    }

    /**
     * Clears the time text; showPlaytime fills it in later. The animation runs only when the
     * foreground drawable was found.
     */
    public void showAudioUi(String text) {
        /**
         * 1、显示播放音频的动画图片；
         * 2、显示正在播放的歌曲；
         */
        play_anmial_image.setVisibility(View.VISIBLE);
        play_auido_songname.setText(text);
        play_auido_time.setText("");
        play_auido_show_time.setVisibility(View.VISIBLE);
        if (drawable != null) {
            drawable.start();
        }
    }

    public void hideAudioUi() {
        play_anmial_image.setVisibility(View.INVISIBLE);
        play_auido_show_time.setVisibility(View.INVISIBLE);
        if (drawable != null) {
            drawable.stop();
        }
    }

    public void showPlaytime(String text) {
        play_auido_time.setText(text);
    }

    /**
     * code is a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setVisibilityLayout(int code) {
        mLayoutPresenView.setVisibility(code);
    }

    /**
     * 设置弹窗消失监听器
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * Rebuilds the QR bitmap on the caller's thread, unlike requestQr, and queues the image update
     * and the login post before changing the panel's visibility.
     */
    public void setmQrLayoutview(int code) {
        setAddress();
        mQrLayoutview.setVisibility(code);
    }

    @Override
    protected void other() {

    }

    /**
     * Net result: the primary surface is hidden and the secondary one is visible.
     */
    public void showSurfaceView2() {
        surfaceView.setVisibility(View.INVISIBLE);
        surfaceView1.setVisibility(View.INVISIBLE);
        surfaceView1.setVisibility(View.VISIBLE);
    }

    /**
     * Net result: the secondary surface is hidden and the primary one is visible.
     */
    public void showSurfaceView1() {
        surfaceView1.setVisibility(View.INVISIBLE);
        surfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the primary surface; the secondary one keeps its current visibility.
     */
    public void hidePlaySurfaceView() {
        surfaceView.setVisibility(View.INVISIBLE);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public SurfaceView getSurfaceView1() {
        return surfaceView1;
    }

    private void startCountTimer() {
        // Hides the control layout 3 s after the call; onTick does nothing. Each call cancels the
        // previous timer before starting its own, so only the latest timer hides the layout.
        if (downTimer != null) {
            downTimer.cancel();
        }
        // 3000 ms in total, with a tick every 1000 ms that does nothing.
        downTimer = new CountDownTimer(3 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                setVisibilityLayout(View.GONE);
            }
        };
        downTimer.start();
    }

    public ImageView getHdmiLogoview() {
        return hdmiLogoview;
    }

    public void setImageResource(int ids) {
        mImageIcon.setImageResource(ids);
    }

    /**
     * Shows the marquee with new text and starts it scrolling. stopAutoTextView changes the text
     * and stops scrolling but leaves the marquee visible.
     */
    public void setAutoTextView(String values) {
        autoTextView.start();
        autoTextView.setVisibility(View.VISIBLE);
        autoTextView.setText(values);
        autoTextView.startScroll();
        autoTextView.requestLayout();
    }


    public void stopAutoTextView(String values) {
        autoTextView.setText(values);
        autoTextView.stopScroll();
    }

    public void start() {
        voiceLineView.resume();
    }

    public void stop() {
        voiceLineView.stop();
    }


    /**
     * Only sets the text next to the QR code; it starts no layout pass of its own.
     */
    public void requestLayout(String text) {
        mhdmiText.setText(text);
    }

    private void setAddress() {
        try {
            InetAddress ip = NetUtils.getLocalInetAddress();
            Logger.log(TAG, " ip =" + ip);
            if (ip != null) {
                try {
                    getcode = KtvHelper.appVersion;
                    getSign = KtvHelper.signKey;
                    bitmap = Common.createQRCode("http://" + ip.getHostAddress()+ ":8989/index.html?ver=" + getcode + "&sign=" + getSign, 120);
                    // Message 1, which shows the bitmap, is queued before message 2, which sends
                    // the login post. Both run on the handler's thread even when this method runs
                    // on a worker thread.
                    handler.sendMessage(handler.obtainMessage(1));
                    handler.sendMessage(handler.obtainMessage(2));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, so every
     * case runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mQrimage.setImageBitmap(bitmap);
                    break;
                case 2:
                    // The login URL uses the same getcode and getSign that setAddress put into the
                    // QR code.
                    String url = KtvHelper.serverBaseUrl + "/datavisit/checkReginfo.ashx?" + "type=login&" + "ver=" + getcode + "&sign=" + getSign;
                    try {
                        KtvHelper.httpPost(url, 20000);
                    } catch (Exception e) {
                        // A failed post is logged and not rethrown from handleMessage, on the
                        // handler's thread.
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    KtvHelper.syncSongList(getContext());
                    break;
                // Sent by a DPAD_DOWN release with a 300 ms delay.
                case 4:
                    keyBoardOperaterInterFace.kbnextPlayVideo();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The panel is always shown, but the QR is rebuilt only when the image view is visible. The
     * address lookup and QR encoding run on a new thread, and the results come back through the
     * handler.
     */
    public void requestQr() {
        mQrLayoutview.setVisibility(View.VISIBLE);
        if (mQrimage.getVisibility() == View.VISIBLE) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setAddress();
                }
            }).start();
        }
    }


    /**
     * Toggles the panel and records the state in the shared KtvHelper.displayMode: 1 when shown, 2
     * when hidden. The boolean overload sets the same pair directly.
     */
    @Override
    public void showOrHideQrCode() {
        if (mQrLayoutview.getVisibility() == View.VISIBLE) {
            mQrLayoutview.setVisibility(View.INVISIBLE);
            KtvHelper.displayMode = 2;
        } else {
            mQrLayoutview.setVisibility(View.VISIBLE);
            KtvHelper.displayMode = 1;
        }
    }

    public void showOrHideQrCode(boolean ishow) {
        if (ishow) {
            KtvHelper.displayMode = 1;
            mQrLayoutview.setVisibility(View.VISIBLE);
        } else {
            KtvHelper.displayMode = 2;
            mQrLayoutview.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Does not toggle anything: setListener refreshes the grid and decides visibility from the
     * results and sortMode.
     */
    @Override
    public void showOrHideSelectSongsBox() {
        setListener();
    }

    private TextView mScoreTitelTextView;
    private TextView mScoreTextView;
    private RelativeLayout mTotalScoreRel;
    private TextView mTotalScoreTextView;

    public TextView getmScoreTitelTextView() {
        return mScoreTitelTextView;
    }

    public TextView getScoreTextView() {
        return mScoreTextView;
    }

    public RelativeLayout getmTotalScoreRel() {
        return mTotalScoreRel;
    }

    public TextView getmTotalScoreTextView() {
        return mTotalScoreTextView;
    }

    @Override
    public void myButtonCancle() {

    }

    /**
     * Handles ids 0 to 4, the same values onKeyLongPress puts into mydialog.themeCode; any other
     * id does nothing. Cases 1 and 2 save with mContext, while cases 3 and 4 save with
     * KtvHelper.appContext.
     */
    @Override
    public void myButtonOK(int msgid) {
        switch (msgid) {
            case 0:
                // The new sign replaces the shared signKey before setAddress copies it, so both
                // the QR code and the login post carry it.
                KtvHelper.signKey = Common.getTimeSign();
                setAddress();
                break;
            case 1:
                Common.saveShare(mContext, 0, "sanshuiTB", "default_ybchang_key", Boolean.TRUE);
                break;
            case 2:
                Common.saveShare(mContext, 0, "sanshuiTB", "default_ybchang_key", Boolean.FALSE);
                break;
            case 3:
                Common.saveShare(KtvHelper.appContext, 0, "sanshuiTB", "yuanbanstatekey", Boolean.FALSE);
                break;
            case 4:
                Common.saveShare(KtvHelper.appContext, 0, "sanshuiTB", "yuanbanstatekey", Boolean.TRUE);
                break;
        }
    }

    /**
     * For the six keys listed, the first down event (repeat count 0) is tracked and consumed.
     * Tracking is what lets the framework call onKeyLongPress later. Repeated down events fall
     * through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: //原版
            case KeyEvent.KEYCODE_DPAD_RIGHT: //伴唱
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                int repeatCount = event.getRepeatCount();  // 获取重复的次数
                if (repeatCount == 0) {
                    isLongPress = false;
                    event.startTracking();  // 追踪事件
                    return true;  // 终止事件的传播
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each branch sets mydialog's static caption, themeCode and callback before starting it, so
     * the choice comes back to myButtonOK with that themeCode. LEFT and RIGHT skip the dialog
     * during public playback but still mark the long press and consume the event.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: 
                isLongPress = true;
                if (!SingsKtvApplication.getmInstance().mIsPublicPlaying) {
                    mydialog.caption = mContext.getString(R.string.original_String);
                    mydialog.themeCode = 1;
                    mydialog.callback = this;
                    Intent intent = new Intent(mContext, mydialog.class);
                    mContext.startActivity(intent);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT: 
                isLongPress = true;
                if (!SingsKtvApplication.getmInstance().mIsPublicPlaying) {
                    mydialog.caption = mContext.getString(R.string.music_String);
                    mydialog.themeCode = 2;
                    mydialog.callback = this;
                    Intent intent = new Intent(mContext, mydialog.class);
                    mContext.startActivity(intent);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                isLongPress = true;
                new QrCodeDialog(mContext).show();
                return true;
            case KeyEvent.KEYCODE_MENU:
                isLongPress = true;
                mydialog.caption = mContext.getString(R.string.refresh_qr_text);
                mydialog.themeCode = 0;
                mydialog.callback = this;
                Intent iq = new Intent(mContext, mydialog.class);
                mContext.startActivity(iq);
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT: 
                isLongPress = true;
                mydialog.caption = mContext.getString(R.string.followIsYB);
                mydialog.themeCode = 3;
                mydialog.callback = this;
                Intent ii = new Intent(mContext, mydialog.class);
                mContext.startActivity(ii);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: 
                isLongPress = true;
                mydialog.caption = mContext.getString(R.string.nofollowYB);
                mydialog.themeCode = 4;
                mydialog.callback = this;
                Intent in = new Intent(mContext, mydialog.class);
                mContext.startActivity(in);
                return true;
            default:
                break;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Runs the short-press actions on release. DPAD_DOWN goes through handler message 4 with a 300
     * ms delay instead of calling the listener directly.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: 
                // isLongPress is cleared in this MENU branch and on each tracked first key-down, so
                // a long MENU press does not also toggle the QR layout on release. The other
                // long-pressed keys set the flag but their release actions below run regardless.
                if (isLongPress) {
                    // 长按已处理，松开时不再切换二维码
                    isLongPress = false;
                    return true;
                } else {
                    if (mQrLayoutview.getVisibility() == View.VISIBLE) {
                        mQrLayoutview.setVisibility(View.INVISIBLE);
                    } else {
                        mQrLayoutview.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP://上
                keyBoardOperaterInterFace.kbrePlayvideo();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN://下
                handler.sendMessageDelayed(handler.obtainMessage(4), 300);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT: 
                keyBoardOperaterInterFace.kbYuanBanPlay();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: 
                keyBoardOperaterInterFace.kbYuanBanPlay();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                keyBoardOperaterInterFace.kbPlayOrPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT: 
                keyBoardOperaterInterFace.kbVolumeAdd();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                keyBoardOperaterInterFace.kbVolumeSub();
                break;
            default:
                break;
        }
        // F4 to F8 end the process at once, whatever the first switch did.
        switch (keyCode) {
            case KeyEvent.KEYCODE_F4:
            case KeyEvent.KEYCODE_F5:
            case KeyEvent.KEYCODE_F6:
            case KeyEvent.KEYCODE_F7:
            case KeyEvent.KEYCODE_F8:
                System.exit(0);
                break;
        }
        /** 判断是否是“回退”键 */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /** 与上次点击返回键时刻作差 */
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(mContext,mContext.getString(R.string.kb_press_exit_app), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                // Reports the status "0" through the listener and consumes the key. The exit
                // itself is left to the listener.
                keyBoardOperaterInterFace.ExitAppSendAppOnlineStatus("0");
                return true;
            }
            // Returning here keeps the back key from reaching Dialog's default handling.
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Refreshes the grid and its header texts. The box is visible only when there are results and
     * sortMode is 1. Whenever there are results, pre-download starts whatever the sortMode.
     */
    @Override
    protected void setListener() {

        gridViewSelectSongAdapter.notifyDataSetChanged();
        // The result count is passed as a string into the selectSongsCount format, so 3 results
        // give "3".
        selectSongs_txtView.setText(String.format(mContext.getString(R.string.selectSongsCount), "" + KtvHelper.searchResults.size() + ""));
        select_songs_top_title_txtview.setText(mContext.getString(R.string.dialog_yidian_gedan));
        select_sn.setText(mContext.getString(R.string.priorityStr));
        select_songname.setText(mContext.getString(R.string.twk_ktv_main_songname_txt));
        select_singer.setText(mContext.getString(R.string.twk_ktv_main_singername_txt));
        if (KtvHelper.searchResults.size() > 0) {
            if (KtvHelper.sortMode == 1) {
                framelayout_selectSongs.setVisibility(View.VISIBLE);
            } else {
                framelayout_selectSongs.setVisibility(View.INVISIBLE);
            }
            SingsKtvApplication.getmInstance().startPreDownloadVideo();
        } else {
            framelayout_selectSongs.setVisibility(View.INVISIBLE);
        }
    }
}
