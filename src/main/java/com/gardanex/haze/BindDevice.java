/*
 * Binds a device to a user account in two stages. bindDevice starts a worker thread that posts the
 * device id, user id, password and name as JSON to the cloud bind endpoint, along with the static
 * location values read from LocationApplication. The raw reply is then handed to
 * bindDeviceHandler. The handler parses it, and only when the "code" field equals the string "0"
 * does it store the device locally with status "0" and start a SynchDevice run for the same user.
 * Network and parse failures are only logged.
 */
package com.gardanex.haze;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardanex.bean.Device;
import com.gardanex.location.LocationApplication;
import com.gardanex.splash.SplashActivity;
import com.gardanex.splash.SynchDevice;
import com.gardanex.util.HttpClientHelper;

import org.json.JSONObject;

public class BindDevice {

	private String userId = null;
	private String devId = null;
	private String devName = null;
	private String devPwd = null;
	private final static String TAG = "BindDevice";
	
	public BindDevice(String userId, String devId, String devPwd, String devName){
		this.userId = userId;
		this.devId = devId;
		this.devName = devName;
		this.devPwd = devPwd;
	}
	
	public void bindDevice(){
		new Thread(bindDeviceThread).start();
	}
	
	Runnable bindDeviceThread = new Runnable() {
		public void run() {
			try {		
				String url = "https://cloud.example/ws-cloud/rt/ap/v1/mb/mobile/binddevice";
				JSONObject json = new JSONObject();
				json.put("devid", devId);
				json.put("userid", userId);
				json.put("devpwd", devPwd);
				json.put("devname", devName);
				json.put("latitude", LocationApplication.latitude);
				json.put("longitude", LocationApplication.lontitude);
				json.put("radius", LocationApplication.radius);
				json.put("address", LocationApplication.addr);
				String responce = HttpClientHelper.postData(url, json.toString());
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("responce", responce);
				message.setData(bundle);
				bindDeviceHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Created when a BindDevice is constructed, so it is tied to the looper of the constructing
	 * thread, and the worker thread's message is handled there rather than on the worker.
	 */
	Handler bindDeviceHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String responce = msg.getData().getString("responce");
				JSONObject json = new JSONObject(responce);
				if (json.get("code").equals("0")) {
					Device dev = new Device();
					dev.setDevId(devId);
					dev.setDevName(devName);
					dev.setPwd(devPwd);
					dev.setUserId(userId);
					dev.setStatus("0");
					SplashActivity.dbManager.dev_add(dev);
					Log.d(TAG, "设备绑定成功");
					new SynchDevice(userId).synchDevice();
					
				} 
			} catch (Exception e) {
				Log.d(TAG, "设备绑定失败");
				e.printStackTrace();
			}
		}
	};
	
}
