/*
 * Binds Wi-Fi scan results, wrapped in ScanResultHolder, to list rows. Each row shows the SSID, a
 * status icon and a connected, connecting or unconnected label. Row clicks go to an
 * IOnclickCallback with the row position and the holder. The list is held by reference, so the
 * owner changes it and then notifies the adapter.
 */
package com.calvilix.ktv.view.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.model.ScanResultHolder;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.WifiAdmin;
import com.calvilix.ktv.view.impl.IOnclickCallback;
import com.tw.chan.ktv.R;

import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter {
    private Context mContext;// 上下文
    private List<ScanResultHolder> mScanList;              // 扫描出的网络连接列表
    private IOnclickCallback callBack;

    private WifiAdmin mWifiadmin;

    private static final String TAG = "WifiListAdapter";

    public WifiListAdapter(Context context, List<ScanResultHolder> scanList, IOnclickCallback callBack, WifiAdmin mWifiadmin) {
        this.mContext = context;
        this.mScanList = scanList;
        this.callBack = callBack;
        this.mWifiadmin = mWifiadmin;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.wifilist_item, parent, false);
        return new WifiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int _position) {
        // Captured as final so the click listener below reports the position this row was bound
        // at.
        final int position = _position;
        // Each null-check early return here and below skips all binding, so a reused holder keeps
        // its previous text, icon and click listener.
        if (null == mScanList) {
            return;
        }

        final ScanResultHolder wifiBean = mScanList.get(position);
        if (null == wifiBean) {
            return;
        }

        final ScanResult scanResult = wifiBean.getScanResult();

        WifiViewHolder viewHolder = (WifiViewHolder) holder;
        if (null == scanResult) {
            return;
        }

        // Blank SSIDs get their text and click listener cleared, and still count in getItemCount.
        if ("".equals(scanResult.SSID.trim())) {
            viewHolder.mTextWifiSSID.setText("");
            viewHolder.mTextState.setText("");
            viewHolder.mItemListener.setOnClickListener(null);
            return;
        }

        viewHolder.mTextWifiSSID.setText(scanResult.SSID);

        // 更新WIFI状态图标
        Logger.debug(TAG, "wifistate =" + wifiBean.getRssi());
        // The value from getFrequency is used directly as a drawable resource id for the icon.
        viewHolder.wifi_status_logo.setBackgroundResource(wifiBean.getFrequency());




        // The value from getRssi is treated as a state code here: 2 is connected, 1 is connecting,
        // and any other value is unconnected.
        if (wifiBean.getRssi() == 2) {
            viewHolder.mTextState.setText(mContext.getString(R.string.wifi_connected));
        } else {
            if (wifiBean.getRssi() == 1)
                viewHolder.mTextState.setText(mContext.getString(R.string.wifi_connecting));
            else viewHolder.mTextState.setText(mContext.getString(R.string.wifi_unconnected));
        }




        // Set on every full bind so a recycled row doesn't keep a listener carrying an earlier
        // position and holder. A null callback makes the click a no-op.
        viewHolder.mItemListener.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {



                if (null != callBack) {

                    callBack.onClickListener(position,wifiBean);

                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // Counts every entry, including null holders and blank SSIDs, so positions match mScanList
        // indices one to one.
        return mScanList.size();
    }

    private class WifiViewHolder extends RecyclerView.ViewHolder {
        TextView mTextWifiSSID;
        RelativeLayout mItemListener;
        TextView mTextState;

        ImageView wifi_status_logo;

        /**
         * The casts expect wifilist_item to contain these view types under these ids.
         */
        public WifiViewHolder(View view) {
            super(view);
            mTextWifiSSID = (TextView) view.findViewById(R.id.wifissid);
            mItemListener = (RelativeLayout) view.findViewById(R.id.wifiitem);
            mTextState = (TextView) view.findViewById(R.id.wifistate);
            wifi_status_logo = (ImageView) view.findViewById(R.id.wifi_status_logo);
        }
    }


}
