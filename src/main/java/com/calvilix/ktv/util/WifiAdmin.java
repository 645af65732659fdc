/*
 * Wraps WifiManager to switch Wi-Fi on, scan, build a configuration for an SSID and connect with
 * it. getScanResults returns only what the last scan call stored, so it is null until scan has run
 * with results. createConfiguration deletes any saved network with the same SSID while building,
 * before connectNetwork adds and enables the new one.
 */
package com.calvilix.ktv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class WifiAdmin {
	  /**
	   * Read once in the constructor and not refreshed afterwards.
	   */
	  private WifiInfo connectionInfo;

	private WifiManager wifiManager;

	  private List<ScanResult> scanResults;

	private List<WifiConfiguration> configuredNetworks;

	  public WifiAdmin(Context context)
	  {
	    this.wifiManager = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE));
	    this.connectionInfo = this.wifiManager.getConnectionInfo();
	  }

	  private WifiConfiguration findConfiguration(String ssid)
	  {
		  WifiConfiguration found = null;
		  List<WifiConfiguration> netWorks = this.wifiManager.getConfiguredNetworks();
	    if (netWorks != null){
	    	for (WifiConfiguration wfc : netWorks) {
	    		// Saved SSIDs are stored in quotes, so "Home" is compared with "\"Home\""; null
	    		// comes back when nothing matches or no list is available.
	    		if (wfc.SSID.equals("\""+ssid+"\""))
				return wfc;
			}    	
	    }
	    return found;
	  }

	  public WifiConfiguration createConfiguration(String ssid, String password, int type)
	  {
	    WifiConfiguration config = new WifiConfiguration();
	    config.allowedAuthAlgorithms.clear();
	    config.allowedGroupCiphers.clear();
	    config.allowedKeyManagement.clear();
	    config.allowedPairwiseCiphers.clear();
	    config.allowedProtocols.clear();
	    config.SSID = ("\"" + ssid + "\"");
	    // The old entry is removed as soon as the configuration is built, whatever type is given.
	    WifiConfiguration existing = findConfiguration(ssid);
	    if (existing != null)
	      this.wifiManager.removeNetwork(existing.networkId);
	    // Type 1 sets an empty WEP key, type 2 a quoted WEP key with hidden SSID, type 3 a quoted
	    // pre-shared key with hidden SSID; any other type leaves only the SSID set. With password
	    // "pw", type 3 stores "\"pw\"".
	    if (type == 1){
	      config.wepKeys[0] = "";
	      config.allowedKeyManagement.set(0);
	      config.wepTxKeyIndex = 0;
	    }
	    if(type == 2){
	      config.hiddenSSID = true;
	      config.wepKeys[0] = "\"" + password + "\"";
	      config.allowedAuthAlgorithms.set(1);
	      config.allowedGroupCiphers.set(3);
	      config.allowedGroupCiphers.set(2);
	      config.allowedGroupCiphers.set(0);
	      config.allowedGroupCiphers.set(1);
	      config.allowedKeyManagement.set(0);
	      config.wepTxKeyIndex = 0;
	    }
	    if(type == 3){
	      config.preSharedKey = "\"" + password + "\"";
	      config.hiddenSSID = true;
	      config.allowedAuthAlgorithms.set(0);
	      config.allowedGroupCiphers.set(2);
	      config.allowedKeyManagement.set(1);
	      config.allowedPairwiseCiphers.set(1);
	      config.allowedGroupCiphers.set(3);
	      config.allowedPairwiseCiphers.set(2);
	      config.status = 2;
	    }
	    return config;
	  }

	  public boolean connectNetwork(WifiConfiguration config)
	  {
	    int networkId = this.wifiManager.addNetwork(config);
	    // addNetwork gives -1 on failure, which goes straight to enableNetwork; true asks Android
	    // to disable the other networks and try this one.
	    boolean enabled = this.wifiManager.enableNetwork(networkId, true);
	    System.out.println("a--" + networkId);
	    System.out.println("b--" + enabled);
	    return enabled;
	  }

	  public List<ScanResult> getScanResults()
	  {
	    return this.scanResults;
	  }

	  public WifiManager getWifiManager()
	  {
	    return this.wifiManager;
	  }

	  public boolean isWifiConnected(Context context)
	  {
	    NetworkInfo wifiInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(1);
	    if (wifiInfo != null && wifiInfo.isConnected()){
	    	return true;
	    }else
	    	return false;
	       
	  }

	  public void openWifi()
	  {
		Logger.debug("WifiAdmin", "openWifi is "+this.wifiManager.isWifiEnabled());
	    if (!this.wifiManager.isWifiEnabled())
	      this.wifiManager.setWifiEnabled(true);
	  }

	  public void scan()
	  {
	    this.wifiManager.startScan();
	    // startScan only requests a scan, so results read right away are the latest ones already
	    // held.
	    List<ScanResult> results = this.wifiManager.getScanResults();
	    this.configuredNetworks = this.wifiManager.getConfiguredNetworks();
	    // When no results are available scanResults keeps its previous value.
	    if (results != null) {
	      this.scanResults = new ArrayList<ScanResult>();
	      for(ScanResult sr : results) {
	    	  // Entries with an empty SSID or an "[IBSS]" capability are left out.
	    	  if (sr.SSID == null || sr.SSID.length() == 0 || sr.capabilities.contains("[IBSS]")){ 
	      }else{
	        boolean ret=false;
	        for(ScanResult msr : this.scanResults){
	            // Only the first entry per SSID and capability string is kept, so two access
	            // points named Home with equal security give one entry.
	            if(msr.SSID.equals(sr.SSID) && msr.capabilities.equals(sr.capabilities))
	                ret=true;
	        }
	        if(!ret){
	                this.scanResults.add(sr);
	        	}
	        }
	      
	      }
		}
	}
}
