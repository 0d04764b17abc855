/*
 * Sets up a Baidu location client, geofence client and vibrator when the app starts, and uploads
 * the next location fix to a cloud endpoint while bindFlag is set. The listener copies a fix's
 * coordinates, radius and address into static fields, then starts a thread that posts them with
 * devId as JSON. The reply goes to a Handler, which on a code of "0" clears bindFlag and stops
 * MainActivity's location client. The static fields are the state shared by the listener, the
 * upload runnable and other classes.
 */
package com.gardanex.location;

import android.app.Application;
import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.gardanex.haze.MainActivity;
import com.gardanex.util.HttpClientHelper;

import org.json.JSONObject;

public class LocationApplication extends Application {

	private static final String TAG = "LocationApplication";

	/**
	 * Static and public and assigned in onCreate, so other classes reach the clients through these
	 * fields.
	 */
	public static LocationClient mLocationClient = null;
	public static MyLocationListener mMyLocationListener = null;
	public static String mLocationResult = null;
	public static GeofenceClient mGeofenceClient;
	public Vibrator mVibrator;
	// 为true时，下次定位结果会上报到服务器
	public static boolean bindFlag = false;
	public static String devId=null;
	public static String latitude=null;
	public static String lontitude = null;
	public static String radius = null;
	public static String addr = null;

	@Override
	public void onCreate() {
		super.onCreate();
		/**
		 * 百度地图初始化
		 */
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				Log.i(TAG, "获取到位置信息\t"+location.getAddrStr());
				// Only fixes that arrive while bindFlag is true are uploaded. The flag is cleared
				// only after a successful reply, so every fix until then starts another upload
				// thread.
				if(bindFlag){
					latitude = String.valueOf(location.getLatitude());
					lontitude = String.valueOf(location.getLongitude());
					radius = String.valueOf(location.getRadius());
					// String.valueOf turns a null address into the text "null", not a JSON null.
					addr = String.valueOf(location.getAddrStr());
					new Thread(updateDeviceThread).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Runnable updateDeviceThread = new Runnable() {
		@Override
		public void run() {
			try {
				String url = "https://cloud.service.example/ws-cloud/rt/ap/v1/mb/mobile/updatedevice";
				JSONObject json = new JSONObject();
				
				json.put("devid",devId);//设备ID
				json.put("latitude", latitude);//设备纬度
				json.put("longitude", lontitude);//设备经度
				json.put("radius", radius);//精度
				json.put("address", addr);//地址

				// The network call runs on the worker thread. If it throws, no message is sent and
				// bindFlag stays true.
				String responce = HttpClientHelper.postData(
						url, json.toString());
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("responce", responce);
				message.setData(bundle);
				updateDeviceHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	Handler updateDeviceHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String responce = msg.getData().getString("responce");
				JSONObject json = new JSONObject(responce);
				// Only the string "0" matches, because a numeric 0 is an Integer and does not
				// equal the string. A missing code key or an unparsable reply throws into the
				// catch and leaves bindFlag true.
				if (json.get("code").equals("0")) {
					bindFlag=false;
					MainActivity.mLocationClient.stop();
					Log.d(TAG,"更新设备位置信息成功");
				}
			} catch (Exception e) {
				Log.d(TAG,"更新设备位置信息失败");
				e.printStackTrace();
			}
		}
	};
	
	public void logMsg(String str) {
		try {
			mLocationResult = str;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
