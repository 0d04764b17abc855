/*
 * Wraps the platform WifiManager for the meter setup: it turns Wi-Fi on, scans and reads the
 * results, looks up or adds a network configuration, then enables and connects to it.
 * isConfiguration searches only the list cached by the last getConfiguration call, which is empty
 * until that call runs. Callers pass bare SSIDs; this class adds the double quotes the platform
 * stores.
 */
package com.gardanex.maibiao.wifiUtil;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机 WIFI 操作：打开、扫描、添加网络配置并连接
 */
public class WifiUtils {

	private WifiManager mWifiManager;
	private List<WifiConfiguration> mWifiConfiguration = new ArrayList<WifiConfiguration>();

	public WifiUtils(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void wifiOpen() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void wifiStartScan() {
		mWifiManager.startScan();
	}

	/**
	 * @return WifiManager 的 WIFI 状态，3 为已打开
	 */
	public int wifiCheckState() {
		return mWifiManager.getWifiState();
	}

	public List<ScanResult> getScanResults() {
		return mWifiManager.getScanResults();
	}

	public List<String> scanResultToSSID(List<ScanResult> scanResults) {
		List<String> ssids = new ArrayList<String>();
		for (ScanResult scanResult : scanResults) {
			ssids.add(scanResult.SSID);
		}
		return ssids;
	}

	/**
	 * 读取手机已保存的网络配置，供 isConfiguration 查找
	 */
	public void getConfiguration() {
		mWifiConfiguration = mWifiManager.getConfiguredNetworks();
	}

	/**
	 * @return 已保存网络 ssid 的 networkId，没有则 -1
	 */
	public int isConfiguration(String ssid) {
		for (WifiConfiguration config : mWifiConfiguration) {
			// Saved configs hold the SSID inside double quotes, so a bare ssid Home is compared
			// with the stored "Home" including its quotes.
			if (config.SSID.equals("\"" + ssid + "\"")) {
				return config.networkId;
			}
		}
		return -1;
	}

	/**
	 * 按扫描结果中 ssid 的加密方式添加网络配置
	 * @return 新配置的 networkId，扫描结果中没有 ssid 或添加失败时 -1
	 */
	public int addWifiConfig(List<ScanResult> scanResults, String ssid, String password) {
		for (ScanResult scanResult : scanResults) {
			if (scanResult.SSID.equals(ssid)) {
				WifiConfiguration config = new WifiConfiguration();
				config.SSID = "\"" + ssid + "\"";
				// The first scan result with the exact SSID decides the security type. A check for
				// WPA matches both WPA and WPA2 strings such as [WPA2-PSK-CCMP], and it runs
				// before the WEP check.
				if (scanResult.capabilities.contains("WPA")) {
					config.preSharedKey = "\"" + password + "\"";
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				} else if (scanResult.capabilities.contains("WEP")) {
					config.wepKeys[0] = "\"" + password + "\"";
					config.wepTxKeyIndex = 0;
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				} else {
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				}
				return mWifiManager.addNetwork(config);
			}
		}
		return -1;
	}

	public boolean connectWifi(int netId) {
		return mWifiManager.enableNetwork(netId, true);
	}

	public boolean enableAndConnect(int netId) {
		// The && skips reconnect when enableNetwork reports failure.
		return connectWifi(netId) && mWifiManager.reconnect();
	}

	public void disconnect() {
		mWifiManager.disconnect();
	}

	public void removeConfiguredNetwork(int netId) {
		mWifiManager.removeNetwork(netId);
	}

	public void saveNetworks() {
		mWifiManager.saveConfiguration();
	}
}
