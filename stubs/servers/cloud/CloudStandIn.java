/*
 * Stand-in for the haze meter's cloud service, on loopback. It takes JSON bodies, routes by the last
 * path segment of the URL and answers {"code":"0", ...} when done, or another code with a message.
 * Readings come from lines "devid,type,value,hoursAgo", stamped back from the time it starts.
 * Run on its own: java cloud.CloudStandIn <port> [readings file] [version] [url]
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudStandIn {
	private static final long HOUR = 3600 * 1000L;
	private static final String[] TYPES = { "pm25", "cho", "temp", "wet" };

	private final HttpServer server;
	private final long startedAt = System.currentTimeMillis();
	private final List<String[]> readings = new ArrayList<String[]>();
	private final String version;
	private final String url;
	/** devid to its binding: userid, password, nickname and the last reported location. */
	public final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
	public final List<String> feedback = new ArrayList<String>();

	public CloudStandIn(int port, List<String> readingLines, String version, String url) throws IOException {
		for (String line : readingLines) {
			if (!line.trim().isEmpty()) {
				readings.add(line.trim().split(","));
			}
		}
		// newest first, so that the app keeps the newest reading of each hour
		Collections.sort(readings, (a, b) -> Double.compare(Double.parseDouble(a[3]), Double.parseDouble(b[3])));
		this.version = version;
		this.url = url;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String route = path.substring(path.lastIndexOf('/') + 1);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		String request = body.toString(StandardCharsets.UTF_8);
		JSONObject answer;
		try {
			answer = answer(route, new JSONObject(request));
		} catch (JSONException e) {
			answer = refuse("1", "请求不是 JSON: " + e.getMessage());
		}
		System.out.println("cloud <- " + route + " " + request);
		System.out.println("cloud -> " + answer);
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private JSONObject answer(String route, JSONObject json) throws JSONException {
		switch (route) {
		case "getdevices":
			return missing(json, "userid") ? refuse("1", "缺少 userid") : deviceList(json.getString("userid"));
		case "binddevice": {
			if (missing(json, "devid", "userid", "devpwd")) {
				return refuse("1", "缺少 devid、userid 或 devpwd");
			}
			JSONObject binding = new JSONObject();
			binding.put("userid", json.getString("userid"));
			binding.put("password", json.getString("devpwd"));
			binding.put("nickname", json.optString("devname", json.getString("devid")));
			copyLocation(json, binding);
			devices.put(json.getString("devid"), binding);
			return done();
		}
		case "nickname": {
			if (missing(json, "devid", "userid", "nickname")) {
				return refuse("1", "缺少 devid、userid 或 nickname");
			}
			if (!boundToUser(json)) {
				return refuse("2", "设备未绑定到该用户");
			}
			devices.get(json.getString("devid")).put("nickname", json.getString("nickname"));
			return done();
		}
		case "unbinddevice":
			if (missing(json, "devid", "userid")) {
				return refuse("1", "缺少 devid 或 userid");
			}
			if (!boundToUser(json)) {
				return refuse("2", "设备未绑定到该用户");
			}
			devices.remove(json.getString("devid"));
			return done();
		case "update":
			if (missing(json, "devid")) {
				return refuse("1", "缺少 devid");
			}
			return known(json.getString("devid")) ? done().put("data", data(json.getString("devid")))
					: refuse("2", "未知设备");
		case "updatedevice": {
			if (missing(json, "devid")) {
				return refuse("1", "缺少 devid");
			}
			String devid = json.getString("devid");
			if (!known(devid)) {
				return refuse("2", "未知设备");
			}
			JSONObject binding = devices.containsKey(devid) ? devices.get(devid) : new JSONObject();
			copyLocation(json, binding);
			devices.put(devid, binding);
			return done();
		}
		case "version":
			return version == null ? refuse("3", "没有版本信息") : done().put("version", version).put("url", url);
		case "feedback":
			if (missing(json, "content")) {
				return refuse("1", "缺少 content");
			}
			feedback.add(json.getString("content"));
			return done();
		default:
			return refuse("9", "未知请求 " + route);
		}
	}

	private static boolean missing(JSONObject json, String... names) {
		for (String name : names) {
			if (json.isNull(name) || json.optString(name).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private static void copyLocation(JSONObject from, JSONObject to) throws JSONException {
		for (String name : new String[] { "latitude", "longitude", "radius", "address" }) {
			to.put(name, from.opt(name));
		}
	}

	private static JSONObject done() throws JSONException {
		return new JSONObject().put("code", "0");
	}

	private static JSONObject refuse(String code, String message) {
		try {
			return new JSONObject().put("code", code).put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the request's devid is bound to its userid. */
	private boolean boundToUser(JSONObject json) throws JSONException {
		JSONObject binding = devices.get(json.getString("devid"));
		return binding != null && json.getString("userid").equals(binding.optString("userid"));
	}

	/** A device the cloud knows: one that sends readings, or one that is bound. */
	private boolean known(String devid) {
		for (String[] reading : readings) {
			if (reading[0].equals(devid)) {
				return true;
			}
		}
		return devices.containsKey(devid);
	}

	private JSONObject deviceList(String userid) throws JSONException {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, JSONObject> entry : devices.entrySet()) {
			if (userid.equals(entry.getValue().optString("userid"))) {
				list.put(new JSONObject().put("devid", entry.getKey())
						.put("password", entry.getValue().getString("password"))
						.put("nickname", entry.getValue().getString("nickname")));
			}
		}
		return done().put("deviceList", list);
	}

	private JSONObject data(String devid) throws JSONException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONObject data = new JSONObject();
		for (String type : TYPES) {
			JSONObject latest = null;
			JSONArray day = new JSONArray();
			for (String[] reading : readings) {
				if (!reading[0].equals(devid) || !reading[1].equals(type)) {
					continue;
				}
				double hoursAgo = Double.parseDouble(reading[3]);
				JSONObject item = new JSONObject().put("value", reading[2])
						.put("recordTime", format.format(new Date(startedAt - (long) (hoursAgo * HOUR))));
				if (latest == null) {
					latest = item;
				}
				if (hoursAgo < 24) {
					day.put(item);
				}
			}
			data.put(type, latest == null ? JSONObject.NULL : latest);
			data.put(type + "s", day.length() == 0 ? JSONObject.NULL : day);
		}
		return data;
	}

	public static void main(String[] args) throws IOException {
		List<String> lines = args.length > 1 ? Files.readAllLines(Paths.get(args[1])) : new ArrayList<String>();
		CloudStandIn cloud = new CloudStandIn(Integer.parseInt(args[0]), lines,
				args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : null);
		System.out.println("cloud stand-in on http://127.0.0.1:" + cloud.port());
	}
}
