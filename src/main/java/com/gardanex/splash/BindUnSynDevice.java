package com.gardanex.splash;

import com.gardanex.bean.Device;
import com.gardanex.haze.BindDevice;
import com.gardanex.location.LocationApplication;

import java.util.List;

/**
 * 用本地的绑定设备
 * 
 */
public class BindUnSynDevice {
	private String userId;
	private String devId;
	private String devPwd;
	private String devName;

	public BindUnSynDevice(String user) {
		this.userId = user;
	}

	/**
	 * Called with status "1" only. Devices that SynchDevice stores get status "0", so this query
	 * does not return them.
	 */
	public void bindUnSynDevice() {
		// 从本地库中查找绑定设备
		List<Device> list = SplashActivity.dbManager.dev_queryByUserAndStatus(
				userId, "1");
		// With no bound device, the device list is fetched from the network instead.
		if (list.size() == 0) {
			/** 无绑定设备的时候 ，设备同步 */
			SynchDevice synchDevice = new SynchDevice(userId);
			synchDevice.synchDevice();
		} else {
			/** 有绑定设备的时候 */
			for (Device dev : list) {
				// Each device is bound in turn; only the last device's id ends up in
				// LocationApplication.devId.
				devId = dev.getDevId();
				devPwd = dev.getPwd();
				devName = dev.getDevName();
				new BindDevice(userId, devId, devPwd, devName).bindDevice();
				LocationApplication.devId = devId;
				LocationApplication.bindFlag = true;
			}

		}

	}
}
