/*
 * Thin wrapper that forwards Wi-Fi queries and commands to the system WifiManager.
 */
package com.beltaza.rck.services;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.beltaza.rck.RCKApplication;

import java.util.List;

public class WifiService {
    private WifiManager wifiManager;

    public WifiService(RCKApplication application){
        wifiManager =  (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean getWifiEnabled(){
        return wifiManager.isWifiEnabled();
    }
    public void setWifiEnabled(boolean isEnabled){
        wifiManager.setWifiEnabled(isEnabled);
    }

    /**
     * Only starts a scan; getAvalaibleNetworks returns whatever results the system holds from its
     * last completed scan, which may predate this call.
     */
    public void scan(){
        wifiManager.startScan();
    }
    public String getCurrentSSID() {
        return wifiManager.getConnectionInfo().getSSID();
    }

    public List<ScanResult> getAvalaibleNetworks(){
        return wifiManager.getScanResults();
    }
}
