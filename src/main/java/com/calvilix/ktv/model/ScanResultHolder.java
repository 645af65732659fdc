/*
 * Pairs a Wi-Fi ScanResult with its own rssi and frequency values. These are set separately, so
 * they need not match the fields of the ScanResult.
 */
package com.calvilix.ktv.model;

import android.net.wifi.ScanResult;

public class ScanResultHolder {

    private ScanResult scanResult;
    private int rssi;
    private int frequency;

    public ScanResult getScanResult() {
        return scanResult;
    }

    public int getRssi() {
        return rssi;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
