/*
 * Fetches the user's device list from a remote service on a background thread and hands the raw
 * response to a Handler. The Handler replaces this user's locally stored devices with the returned
 * ones. It is bound to the Looper of the thread that constructs SynchDevice, so parsing and
 * database writes run there, after the network call.
 */
package com.gardanex.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardanex.bean.Device;
import com.gardanex.util.HttpClientHelper;

import org.json.JSONObject;

public class SynchDevice {
	private static final String TAG = "SynchDevice";
	private String userId = "";

	public SynchDevice(String user) {
		this.userId = user;
	}

	/**
	 * 从网络同步设备数据
	 * 
	 */
	public void synchDevice() {
		// Each call starts a fresh thread; calls are not deduplicated.
		new Thread(getDeviceThread).start();
	}

	/**
	 * 从网络获取当前用户的设备
	 */
	Runnable getDeviceThread = new Runnable() {
		public void run() {
			try {
				String result = "";
				String url = "https://service.example/ws-cloud/rt/ap/v1/mb/mobile/getdevices";
				JSONObject json = new JSONObject();
				json.put("userid", userId);
				result = HttpClientHelper.postData(url, json.toString());

				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("responce", result);
				msg.setData(b);
				updateHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 设备同步方法
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				Bundle b = msg.getData();
				String responce = b.getString("responce");
				JSONObject obj = new JSONObject(responce);
				// Only the string "0" matches; a numeric 0 in the JSON would not equal it.
				if (obj.get("code").equals("0")) {

					if (obj.getJSONArray("deviceList").length() != 0) {

						// 删除当前用户的设备
						SplashActivity.dbManager.dev_deleteByUser(userId);
						for (int i = 0; i < obj.getJSONArray("deviceList")
								.length(); i++) {

							// Null entries are skipped.
							if (!obj.getJSONArray("deviceList").isNull(i)) {
								JSONObject job = obj.getJSONArray("deviceList")
										.getJSONObject(i);
								Device dev = new Device();
								dev.setDevId(job.getString("devid"));
								dev.setPwd(job.getString("password"));
								dev.setDevName(job.getString("nickname"));
								dev.setUserId(userId);
								dev.setStatus("0");
								SplashActivity.dbManager.dev_add(dev);
							}

						}
					} else {
						// 删除当前用户的设备
						SplashActivity.dbManager.dev_deleteByUser(userId);
						Log.d(TAG, "当前用户设备数=0");

					}
				}
			} catch (Exception e) {
				Log.e(TAG, "获取用户设备异常");
				e.printStackTrace();
			}

		}
	};
}
