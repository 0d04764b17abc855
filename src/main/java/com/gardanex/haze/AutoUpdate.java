/*
 * Checks for a newer app version. autoUpdate starts a thread that posts the current version as
 * JSON, and that thread passes the raw reply to updateHandler. The handler shows a download dialog
 * when the reply's code is "0" and its version is any string different from MainActivity.VERSION,
 * whether higher or lower.
 */
package com.gardanex.haze;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardanex.util.HttpClientHelper;

import org.json.JSONObject;

/**
 * 版本升级：向云端查询最新版本，与当前版本不同时提示下载
 */
public class AutoUpdate {

	private static final String TAG = "AutoUpdate";
	private Context mContext;

	/**
	 * @param type 检测来源，0 为启动时自动检测
	 */
	public AutoUpdate(Context context, int type) {
		this.mContext = context;
	}

	/**
	 * 立即返回；查询在新线程中进行，结果交给 updateHandler
	 */
	public void autoUpdate() {
		new Thread(versionThread).start();
	}

	Runnable versionThread = new Runnable() {
		public void run() {
			try {
				String url = "https://cloud.example/ws-cloud/rt/ap/v1/mb/mobile/version";
				JSONObject json = new JSONObject();
				json.put("version", MainActivity.VERSION);
				// postData returns "" on failure, so the handler's JSON parse throws and the
				// failure ends in the log branch.
				String responce = HttpClientHelper.postData(url, json.toString());
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("responce", responce);
				message.setData(bundle);
				updateHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs AutoUpdate, so the
	 * object must be built on the UI thread for the dialog to show there.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String responce = msg.getData().getString("responce");
				JSONObject json = new JSONObject(responce);
				// code is compared with equals against a string, so it must arrive as the string
				// "0"; a numeric 0 in the JSON skips the dialog without a message.
				if (json.get("code").equals("0")) {
					String version = json.getString("version");
					final String url = json.getString("url");
					if (!version.equals(MainActivity.VERSION)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("版本升级");
						builder.setMessage("发现新版本 " + version + "，是否下载？");
						builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						});
						builder.setNegativeButton("以后再说", null);
						builder.show();
					}
				}
			} catch (Exception e) {
				Log.d(TAG, "版本检测失败");
				e.printStackTrace();
			}
		}
	};
}
