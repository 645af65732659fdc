/*
 * Shows a panel of nine image buttons that send playback actions to an injected operator and
 * toggles to a show-or-hide listener, drawing each button's background from static KtvHelper
 * fields. init() picks each button's starting drawable from those fields and starts a five-second
 * CountDownTimer whose finish dismisses the dialog. Clicks that call the operator cancel and
 * restart that timer, so each such click gives the panel another five seconds. The setting and
 * about buttons replace the panel with another dialog. The operator and showOrHideListener fields
 * are public and must be set before their buttons are clicked.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;

import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.view.impl.popup_operator_interface;
import com.calvilix.ktv.view.impl.showOrHideInterface;
import com.tw.chan.ktv.R;

public class OperatorDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = OperatorDialog.class.getSimpleName();
    private ImageButton yuanbanChangButton;
    private ImageButton qiegeButton;
    private ImageButton replayButton;
    private ImageButton playOrPauseButton;
    private ImageButton volumeButton;
    private ImageButton settingButton;
    private ImageButton yidianButton;
    private ImageButton qrcodeButton;
    private ImageButton aboutButton;
    private Context context;
    /**
     * Receives the five playback actions from onClick; callers assign it directly.
     */
    public popup_operator_interface operator;

    /**
     * Receives the select-songs box and QR code toggles, kept apart from operator.
     */
    public showOrHideInterface showOrHideListener;

    public void setShowOrHideListener(showOrHideInterface showOrHideListener) {
        this.showOrHideListener = showOrHideListener;
    }

    /**
     * Created and started in init(); the operator branches of onClick cancel it and start it again
     * around each call.
     */
    CountDownTimer hideTimer = null;
    private int delayMillis = 3000;

    public OperatorDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void init() {
        setContentView(R.layout.layout_operator_ui);
        yuanbanChangButton = findViewById(R.id.opt_btn_yuanbanchang);
        qiegeButton = findViewById(R.id.opt_btn_qiege);
        replayButton = findViewById(R.id.opt_btn_replay);
        playOrPauseButton = findViewById(R.id.opt_play_or_pause);
        volumeButton = findViewById(R.id.opt_btn_volume);
        settingButton = findViewById(R.id.opt_btn_setting);
        yidianButton = findViewById(R.id.opt_btn_yidian);
        qrcodeButton = findViewById(R.id.opt_btn_qrcode);
        aboutButton = findViewById(R.id.opt_btn_about);

        yuanbanChangButton.setOnClickListener(this);
        qiegeButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        playOrPauseButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        yidianButton.setOnClickListener(this);
        qrcodeButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);

        Drawable drawable;
        // Each of these static fields is compared only with 2: the value 2 picks the first
        // drawable and any other value picks the second. onClick repeats the same tests so the
        // icons stay in step after a click.
        if (KtvHelper.pageIndex == 2) {
            drawable = context.getResources().getDrawable(R.drawable.bottom_banch_selector);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.bottom_selector_yuanban);
        }
        yuanbanChangButton.setBackground(drawable);

        if (KtvHelper.zoomLevel == 2) {
            playOrPauseButton.setBackground(context.getResources().getDrawable(R.drawable.play_selector));
        } else {
            playOrPauseButton.setBackground(context.getResources().getDrawable(R.drawable.puase_selector));
        }
        if (KtvHelper.repeatMode == 2) {
            volumeButton.setBackground(context.getResources().getDrawable(R.drawable.mute_selector));
        } else {
            volumeButton.setBackground(context.getResources().getDrawable(R.drawable.unmute_selector));
        }
        if (KtvHelper.sortMode == 2) {
            yidianButton.setBackground(context.getResources().getDrawable(R.drawable.some_light_un));
        } else {
            yidianButton.setBackground(context.getResources().getDrawable(R.drawable.bottom_selector_yichang));
        }
        if (KtvHelper.displayMode == 2) {
            qrcodeButton.setBackground(context.getResources().getDrawable(R.drawable.icon_weixin_song_selected_un));
        } else {
            qrcodeButton.setBackground(context.getResources().getDrawable(R.drawable.yidian_selector));
        }
        // Runs for 5000 ms with 1000 ms ticks; onTick does nothing, so only onFinish matters.
        // Example: with no clicks the panel closes five seconds after init() starts the timer.
        hideTimer = new CountDownTimer(5000l, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                OperatorDialog.this.dismiss();
            }
        };
        hideTimer.start();
    }

    @Override
    protected void other() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.opt_btn_yuanbanchang:
                // Calling cancel() before the operator call and start() after it begins a fresh
                // 5000 ms countdown, so the panel stays open for five seconds after each click.
                hideTimer.cancel();
                operator.operate_yuanban_chang();
                Drawable drawable;
                // The drawable is chosen after operate_yuanban_chang() returns, so it reflects
                // whatever pageIndex holds at that point.
                if (KtvHelper.pageIndex == 2) {
                    drawable = context.getResources().getDrawable(R.drawable.bottom_banch_selector);
                } else {
                    drawable = context.getResources().getDrawable(R.drawable.bottom_selector_yuanban);
                }
                yuanbanChangButton.setBackground(drawable);
                hideTimer.start();
                break;
            case R.id.opt_btn_qiege:
                hideTimer.cancel();
                operator.operate_qiege();
                hideTimer.start();
                break;
            case R.id.opt_btn_replay:
                hideTimer.cancel();
                operator.operate_tryAgain();
                hideTimer.start();
                break;
            case R.id.opt_play_or_pause:
                hideTimer.cancel();
                operator.operate_play_or_pause();
                // As with pageIndex above, zoomLevel is read after the operator call, so the icon
                // follows the value that call leaves.
                if (KtvHelper.zoomLevel == 2) {
                    playOrPauseButton.setBackground(context.getResources().getDrawable(R.drawable.play_selector));
                } else {
                    playOrPauseButton.setBackground(context.getResources().getDrawable(R.drawable.puase_selector));
                }
                hideTimer.start();
                break;
            case R.id.opt_btn_volume:
                hideTimer.cancel();
                operator.operate_unmute();
                // repeatMode is likewise read only after operate_unmute() returns.
                if (KtvHelper.repeatMode == 2) {
                    volumeButton.setBackground(context.getResources().getDrawable(R.drawable.mute_selector));
                } else {
                    volumeButton.setBackground(context.getResources().getDrawable(R.drawable.unmute_selector));
                }
                hideTimer.start();
                break;
            // This branch and the qrcode branch leave hideTimer running, so the panel can still
            // close on the countdown already in progress.
            case R.id.opt_btn_yidian:
                // Toggles sortMode here between 1 and 2, and any value other than 1 becomes 1.
                // Example: 1 becomes 2 and shows some_light_un, the same icon init() gives for 2.
                if (KtvHelper.sortMode == 1) {
                    KtvHelper.sortMode = 2;
                    yidianButton.setBackground(context.getResources().getDrawable(R.drawable.some_light_un));
                } else {
                    KtvHelper.sortMode = 1;
                    yidianButton.setBackground(context.getResources().getDrawable(R.drawable.bottom_selector_yichang));
                }
                showOrHideListener.showOrHideSelectSongsBox();
                break;
            case R.id.opt_btn_qrcode:
                showOrHideListener.showOrHideQrCode();
                // displayMode is not changed in this class; it is read after showOrHideQrCode() so
                // the icon follows the value that call leaves.
                if (KtvHelper.displayMode == 2) {
                    qrcodeButton.setBackground(context.getResources().getDrawable(R.drawable.icon_weixin_song_selected_un));
                } else {
                    qrcodeButton.setBackground(context.getResources().getDrawable(R.drawable.yidian_selector));
                }
                break;
            case R.id.opt_btn_setting:
                // Opens SettingDialog on the same context, then closes this panel.
                SettingDialog settingDialog = new SettingDialog(context);
                settingDialog.show();
                this.dismiss();
                break;
            case R.id.opt_btn_about:
                // The about button opens QrCodeDialog, then closes this panel.
                QrCodeDialog qrCodeDialog = new QrCodeDialog(context);
                qrCodeDialog.show();
                this.dismiss();
                break;
        }
    }
}
