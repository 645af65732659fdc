/*
 * Shows a shutdown notice and powers the device off about one second later. init sets the tip text
 * and starts a one-shot CountDownTimer whose onFinish calls shutdown.
 */
package com.calvilix.ktv.view;

import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import com.calvilix.ktv.util.Logger;
import com.fentaria.bases.BaseActivity;
import com.tw.chan.ktv.R;

/**
 * 关机页面
 */
public class ShutdownActivity extends BaseActivity {
    private CountDownTimer countDownTimer;
    private TextView tipTextview;
    @Override
    protected void init() {
        setContentView(R.layout.activity_shutdown);
        tipTextview = (TextView) findViewById(R.id.shutdown_tip);
        tipTextview.setText(getString(R.string.shutdown_first_tip));
        startJishi();
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void other() {
    }

    /**
     * 执行关机操作
     */
    private void shutdown() {
        // Above API 20, starts the system shutdown request with confirmation turned off and in a
        // new task. On lower levels, runs reboot -p through su and blocks until the command exits;
        // failures are only printed.
        int version = Build.VERSION.SDK_INT;
        Logger.debug("BaseActivity", "sdb version =" + version);
        if (version > 20) {
            Intent intent = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
            intent.putExtra("android.intent.extra.KEY_CONFIRM", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            try {
                Log.v("BaseActivity", "root Runtime->shutdown");
                java.lang.Process proc = Runtime.getRuntime().exec(new String[]{"su", "-c", "reboot -p"});
                proc.waitFor();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivity() {
    }

    /**
     * 执行倒计时关机操作
     */
    private void startJishi(){
        // Duration and interval are both 1000 ms, so onTick does nothing and onFinish fires once
        // after about a second.
        countDownTimer = new CountDownTimer(1000, 1000){//计时
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                shutdown();
            }
        };
        countDownTimer.start();
    }
}
