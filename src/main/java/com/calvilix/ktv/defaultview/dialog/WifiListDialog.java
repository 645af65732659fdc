/*
 * Lists nearby Wi-Fi networks and lets the user connect or disconnect by tapping one. init
 * registers a network-state receiver, turns Wi-Fi on and scans on a background thread. That thread
 * wraps each result in a ScanResultHolder with a signal icon and posts the list as message 1 to
 * the handler, which refills items. The holder's rssi value is used as a connection state, set by
 * the receiver: 0 means not connected, 1 connecting and 2 connected. onClickListener uses that
 * state to offer a password prompt or a disconnect. A successful connect request schedules message
 * 4, which checks the link three seconds later and posts 2 or 3 for a toast. onDismiss clears
 * messages, unregisters the receiver and nulls the handler.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.ScanResultHolder;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.WifiAdmin;
import com.calvilix.ktv.view.adapter.WifiListAdapter;
import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.tw.chan.ktv.R;

import java.util.ArrayList;
import java.util.List;

public class WifiListDialog extends BaseDialog implements DialogInterface.OnDismissListener, IOnclickCallback {

    private final static String logTag = WifiListDialog.class.getSimpleName();
    private RecyclerView wifiList;
    private WifiAdmin wifiHelper;
    /**
     * Shared with the adapter and changed only in place with clear and addAll, so the adapter
     * keeps the same list object. The handler and the receiver both modify it.
     */
    private List<ScanResultHolder> items;
    private ImageView closeButton;
    private WifiListAdapter adapter;
    /**
     * SSID of the last tapped network, read later by the connect button's click handler.
     */
    private String selectedSsid;

    public WifiListDialog(@NonNull Context context) {
        super(context);
    }

    private void installKeyListener() {
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                SingsKtvApplication.getmInstance().isPressHome = keyCode == KeyEvent.KEYCODE_HOME;
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    WifiListDialog.this.dismiss();
                }
                return false;
            }
        });
    }

    @Override
    protected void init() {
        setContentView(R.layout.layout_wifilist);
        installKeyListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Paired with unregisterReceiver in onDismiss.
        getContext().registerReceiver(wifiReceiver , filter);
        wifiHelper = new WifiAdmin(getContext());
        wifiHelper.openWifi();
        items = new ArrayList<>();
        setOnDismissListener(this);
        wifiList = findViewById(R.id.wifiRecyclerview);
        closeButton = findViewById(R.id.wifilist_close);
        // The adapter receives this dialog as its click callback, which routes taps to
        // onClickListener.
        adapter = new WifiListAdapter(getContext() , items, this , wifiHelper);
        // The scan and the result reading run off the main thread. The finished list reaches items
        // only through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                wifiHelper.scan();
                List<ScanResult> scanResults = wifiHelper.getScanResults();
                Logger.info(logTag , "size:" + scanResults.size());
                final List<ScanResultHolder> scanned = new ArrayList<>();
                for (int i = 0 ; i < scanResults.size() ; ++ i) {
                    ScanResult scanResult = scanResults.get(i);
                    ScanResultHolder holder = new ScanResultHolder();
                    holder.setScanResult(scanResult);
                    // Every entry starts as not connected. The receiver marks the current network
                    // later.
                    holder.setRssi(0);
                    // calculateSignalLevel maps the dBm level onto 0..99 for 100 levels. For
                    // example, 80 selects icon_five, and anything under 30 keeps icon_one.
                    int status = WifiManager.calculateSignalLevel(scanResult.level, 100);
                    int icon_id = R.drawable.icon_one;
                    if (status >= 90) {
                        icon_id = R.drawable.icon_six;
                    } else if (status >= 75 && status < 90) {
                        icon_id = R.drawable.icon_five;
                    } else if (status >= 60 && status < 75) {
                        icon_id = R.drawable.icon_four;
                    } else if (status >= 45 && status < 60) {
                        icon_id = R.drawable.icon_three;
                    } else if (status >= 30 && status < 45) {
                        icon_id = R.drawable.icon_two;
                    }
                    // The chosen icon resource id is stored in the holder through setFrequency.
                    holder.setFrequency(icon_id);
                    scanned.add(holder);
                }
                // The field is read once, so the null check and the send use the same handler.
                // Once onDismiss has nulled it, the scan results are dropped.
                Handler h = handler;
                if (null != h) {
                    h.sendMessage(h.obtainMessage(1, scanned));
                }
            }
        }).start();
    }

    @Override
    protected void setListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiListDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void other() {

        wifiList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Runs after init has built the adapter, so the RecyclerView receives a ready adapter.
        wifiList.setAdapter(adapter);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.debug(logTag , "ondismiss");
        // Pending messages, including a delayed message 4, are removed before the handler is
        // nulled, so none of them run after the dialog closes.
        handler.removeCallbacksAndMessages(null);
        getContext().unregisterReceiver(wifiReceiver);
        handler = null;
    }

    /**
     * Built when the instance is created, so it runs on the constructing thread's Looper. Message
     * 1 replaces the list, 2 and 3 show success or failure toasts, and 4 checks the connection and
     * then posts 2 or 3.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    items.clear();
                    // obj is the list that the scan thread built.
                    items.addAll((List<ScanResultHolder>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    showToast(getContext().getString(R.string.wificonnectsuccess));
                    break;
                case 3:
                    showToast(getContext().getString(R.string.wificonnectfailed));
                    break;
                case 4:
                    if (wifiHelper.isWifiConnected(getContext())) {
                        handler.sendMessage(handler.obtainMessage(2));
                    } else {
                        handler.sendMessage(handler.obtainMessage(3));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClickListener(int position, Object... os) {
        Logger.debug(logTag , "position =" + position + " obj =" + os[0]);
        ScanResultHolder holder = (ScanResultHolder) os[0];
        final ScanResult result = holder.getScanResult();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        selectedSsid = result.SSID;
        builder.setTitle(selectedSsid);
        if (holder.getRssi() == 0) {
            builder.setMessage(getContext().getString(R.string.wifi_inputpwd));
            final EditText input = new EditText(getContext());
            // The prefill uses the stored password when the stored SSID matches.
            final SharedPreferences sharedPreferences = getContext().getSharedPreferences("wifi_table" , Context.MODE_PRIVATE);
            input.setText(selectedSsid.equals(sharedPreferences.getString("wifissid" , "")) ? sharedPreferences.getString("wifipassword" , "") : "");
            builder.setView(input);
            builder.setPositiveButton(getContext().getString(R.string.wifi_dialog_connected), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String password = input.getText().toString();
                    // Passwords shorter than eight characters, the WPA passphrase minimum, are
                    // refused with a toast and nothing is saved. Accepted ones overwrite the
                    // single remembered SSID and password pair before the connection is tried,
                    // even if it later fails.
                    if (null != password && password.length() >= 8) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("wifissid" , selectedSsid);
                        editor.putString("wifipassword" , password);
                        // commit writes synchronously, so the pair is stored before connecting
                        // starts.
                        editor.commit();
                        // Only an accepted connect request schedules the three-second check. A
                        // rejected request shows nothing.
                        if (wifiHelper.connectNetwork(wifiHelper.createConfiguration(selectedSsid, input.getText().toString(), 3))) {
                            handler.sendEmptyMessageDelayed(4 , 3000);
                        }
                    } else {
                        Toast.makeText(getContext() , getContext().getString(R.string.wifi_dialog_eight) , Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNegativeButton(getContext().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

        } else if (holder.getRssi() == 2) {
            builder.setMessage(getContext().getString(R.string.wifi_dialog_unconnect));
            builder.setPositiveButton(getContext().getString(R.string.wifi_dialog_uncon), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After the disconnect, the DISCONNECTED broadcast resets every entry to state
                    // 0.
                    wifiHelper.getWifiManager().disconnect();
                }
            });
            builder.setNegativeButton(getContext().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        builder.create();
        builder.show();
    }

    private void showToast(@NonNull String message) {
        // Uses a long toast centred on screen, which distinguishes the connection result from the
        // short toasts used elsewhere.
        Toast toast = Toast.makeText(getContext(),message,Toast.LENGTH_LONG);
        //setGravity方法用于设置位置,此处为居中,xOffset 为x轴偏移量，yOffset为y轴偏移量
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Gives the given state to the holder whose SSID matches the current connection and recomputes
     * every icon from its stored level. getSSID returns the name in double quotes, so the
     * substring drops the first and last characters. For example, "Home" in quotes becomes Home.
     */
    private void updateConnectionState(@NonNull Context context ,int rssi) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();//得到连接的wifi网络
        String wifiSSID = wifiInfo.getSSID();
        wifiSSID = wifiSSID.trim().substring(1 , wifiSSID.length()-1);
        Logger.debug(logTag , "wifiSSID =" +wifiSSID);
        // The rebuilt list is copied back only if it is non-empty, but the adapter is notified in
        // every case.
        List<ScanResultHolder> temp = new ArrayList<>();
        for (int i = 0 ; i < items.size(); ++ i) {
            ScanResultHolder holder = items.get(i);
            if (null != holder) {
                ScanResult scanResult = holder.getScanResult();
                if (null != scanResult) {
                    Logger.debug(logTag , "scanresult.SSID.trim() =" + scanResult.SSID);
                    if (scanResult.SSID.equals(wifiSSID)){
                        Logger.debug(logTag , "scanresult.SSID.trim() =" + scanResult.SSID.trim());
                        // Only the matching entry changes. The others keep their previous state.
                        holder.setRssi(rssi);
                    }
                }
                int status = WifiManager.calculateSignalLevel(scanResult.level, 100);
                int icon_id = R.drawable.icon_one;
                if (status >= 90) {
                    icon_id = R.drawable.icon_six;
                } else if (status >= 75 && status < 90) {
                    icon_id = R.drawable.icon_five;
                } else if (status >= 60 && status < 75) {
                    icon_id = R.drawable.icon_four;
                } else if (status >= 45 && status < 60) {
                    icon_id = R.drawable.icon_three;
                } else if (status >= 30 && status < 45) {
                    icon_id = R.drawable.icon_two;
                }
                holder.setFrequency(icon_id);
            }
            temp.add(holder);
        }
        if (temp.size() > 0) {
            items.clear();
            items.addAll(temp);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs for NETWORK_STATE_CHANGED_ACTION broadcasts. DISCONNECTED resets every entry to 0.
     * CONNECTED marks the current network 2 only if WifiAdmin confirms the link, and CONNECTING
     * marks it 1. Other states are ignored.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(logTag , "intent.getaction =" + intent.getAction());
            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (NetworkInfo.State.DISCONNECTED == info.getState()) {//wifi断开
                Log.d(logTag, "wifi no connected");
                for (int i = 0; i < items.size(); ++ i) {
                    ScanResultHolder scanResultHolder = items.get(i);
                    scanResultHolder.setRssi(0);
                }
                adapter.notifyDataSetChanged();
            }else if(NetworkInfo.State.CONNECTED == info.getState()){//wifi连接上了
                Log.d(logTag, "wifi is connected");
                if (wifiHelper.isWifiConnected(context)) {
                    updateConnectionState(context , 2);
                }
            }else if(NetworkInfo.State.CONNECTING == info.getState()){//wifi正在连接
                updateConnectionState(context , 1);
                Log.d(logTag, "wifi is connecting");
            }
        }
    };

    /**
     * Other clicks from the adapter are ignored.
     */
    @Override
    public void onClickOtherLisener(Object... os) {

    }
}
