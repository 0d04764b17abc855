/*
 * Posts a JSON body and returns the reply body as a UTF-8 string, with connect and read each
 * limited to ten seconds. Every failure is logged and turned into "", including an HTTP error
 * status, which makes getInputStream throw.
 */
package com.gardanex.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 云端接口的 HTTP 请求
 */
public class HttpClientHelper {

	private static final String TAG = "HttpClientHelper";
	private static final int TIMEOUT = 10000;

	/**
	 * 以 POST 方式提交 JSON，返回应答内容；请求失败时返回空字符串。
	 * 设置了系统属性 haze.cloud（如 http://127.0.0.1:18080）时，请求发往该地址，保留 URL 的路径。
	 */
	public static String postData(String url, String json) {
		HttpURLConnection conn = null;
		try {
			URL target = new URL(url);
			String cloud = System.getProperty("haze.cloud");
			if (!StringUtil.isEmpty(cloud)) {
				// Only the path is kept from the original URL: the property supplies scheme, host
				// and port, and any query string is dropped. For example, a property value P and a
				// URL path /v1/x give P/v1/x.
				target = new URL(cloud + target.getPath());
			}
			conn = (HttpURLConnection) target.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "请求失败 " + url + " : " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
