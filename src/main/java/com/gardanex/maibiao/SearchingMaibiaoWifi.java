/*
 * Guides the phone onto a maibiao's own wifi network. On each resume, and on the refind button, a
 * background task turns wifi on and scans. It keeps SSIDs containing MAI-N and checks whether the
 * target ssid is among them. When it is, connectMaibiao joins that network and posts
 * START_CONNECT_MAIBIAO, which starts a thread that broadcasts UDP probes until a matching reply
 * arrives or 15 s from beginConnect pass. The handler then opens WifiSelection, or counts
 * failures. The tasks, probe thread and handler share ssid, the scan lists, beginConnect,
 * notConnected and isAlive.
 */
package com.gardanex.maibiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.bean.Device;
import com.gardanex.haze.DevManageActivity;
import com.gardanex.haze.MainActivity;
import com.gardanex.haze.R;
import com.gardanex.maibiao.constant.Constant;
import com.gardanex.maibiao.wifiUtil.WifiUtils;
import com.gardanex.splash.SplashActivity;
import com.gardanex.util.StringUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchingMaibiaoWifi extends Activity {
	// constants
	public static final int MAIBIAO_EXIST = 0;
	public static final int MAIBIAO_NOT_EXIST = 1;

	private WifiUtils mWifiUtils;
	private Button refind;
	private TextView bindOnly;
	private TextView status;
	/**
	 * Each task's scan replaces this list, and connectMaibiao passes it to addWifiConfig, so a
	 * scan must come before a connect.
	 */
	private List<ScanResult> scanResultList = new ArrayList<ScanResult>();
	/**
	 * Cleared at the start of each task and then appended to, so onResumeTask's rereads can add
	 * the same SSID more than once; contains still works.
	 */
	private List<String> maibiaoSSIDList = new ArrayList<String>();
	private List<String> capabiliesList = new ArrayList<String>();
	/**
	 * Keyed by SSID, so a repeated SSID keeps the capabilities of its last entry.
	 */
	private Map<String, String> ssid_capability = new HashMap<String, String>();
	private String ssid;
	private String password;
	private String resetSSID;
	private String resetPassword;

	private ImageView image_connecting;
	private AnimationDrawable anim;

	/**
	 * Start of the current 15 s probe window; waitToConnect reads it from its own thread.
	 */
	private long beginConnect = 0;
	/**
	 * Set in onResume and cleared in onPause; the handler ignores connect results while it is
	 * false.
	 */
	private boolean isAlive = false;
	/**
	 * True while a connect attempt is open; the probe thread clears it on a matching reply, which
	 * ends its loop.
	 */
	private boolean notConnected = false;
	private List<Device> locDevList = new ArrayList<Device>();

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_searching_maibiao_wifi);
		getActionBar().hide();

		Intent intent = getIntent();
		resetSSID = intent.getStringExtra("resetSSID");
		resetPassword = intent.getStringExtra("resetPassword");
		// A reset request wins: its SSID and password replace the deviceId and input_password
		// extras.
		if (StringUtil.isEmpty(resetSSID)) {
			ssid = intent.getStringExtra("deviceId");
			password = intent.getStringExtra("input_password");
		} else {
			ssid = resetSSID;
			password = resetPassword;
		}

		mWifiUtils = new WifiUtils(this);
		refind = (Button) findViewById(R.id.refind);
		bindOnly = (TextView) findViewById(R.id.bindOnly);
		status = (TextView) findViewById(R.id.status);
		image_connecting = (ImageView) findViewById(R.id.connecting_image);
		anim = (AnimationDrawable) image_connecting.getBackground();

		refind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScanTask scanTask = new ScanTask();
				scanTask.execute("");
				// Reopens the 15 s window before any connect this scan can trigger, since the task
				// finishes later on the UI thread.
				beginConnect = System.currentTimeMillis();
				notConnected = true;
			}
		});

		bindOnly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// A device already stored goes to the device list. Otherwise MainActivity starts
				// as the root of a new task, with the back stack cleared and the id, password and
				// default name passed along.
				if (isBinded()) {
					intent = new Intent(SearchingMaibiaoWifi.this, DevManageActivity.class);
					Toast.makeText(SearchingMaibiaoWifi.this, "此霾表已经绑定", Toast.LENGTH_SHORT).show();
				} else {
					intent = new Intent(SearchingMaibiaoWifi.this, MainActivity.class);
					intent.putExtra("deviceId", ssid);
					intent.putExtra("input_password", password);
					intent.putExtra("input_name", generateName());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				Log.i("MaibiaoSSID", ssid);
				startActivity(intent);
			}
		});

	}

	protected boolean isBinded() {
		// Reloads every stored device on each call and compares ids with ssid; an empty table
		// gives false.
		locDevList = SplashActivity.dbManager.dev_queryAll();
		for (Device device : locDevList) {
			if (device.getDevId().equals(ssid)) {
				return true;
			}
		}
		return false;
	}

	protected String generateName() {
		return "我的霾表";
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	protected void onResume() {
		super.onResume();
		isAlive = true;
		// The failure count restarts on each resume, so the dialog needs three failures within one
		// resumed period.
		failedTime = 0;
		openWifi();
		onResumeTask task = new onResumeTask();
		task.execute("");
		beginConnect = System.currentTimeMillis();
		notConnected = true;
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	protected void onPause() {
		super.onPause();
		isAlive = false;
	}

	private void openWifi() {
		mWifiUtils.wifiOpen();
	}

	/**
	 * handle scan results after scanning
	 * 
	 * @param scanResultArray
	 */
	public void handleScanResult(List<ScanResult> scanResultArray, List<String> maibiaoList, List<String> capabiliesList) {
		// Keeps only SSIDs containing MAI-N; for example, a scan of two networks where one matches
		// appends one entry to each list.
		for (int i = 0; i < scanResultArray.size(); i++) {
			ScanResult scanResult = scanResultArray.get(i);
			Log.i("scanresult", scanResult.SSID);
			String SSID = scanResult.SSID;
			String capabilities = scanResult.capabilities;
			// get the MAI-N Series Maibiao
			if (SSID.contains("MAI-N")) {
				maibiaoList.add(SSID);
				capabiliesList.add(capabilities);
				ssid_capability.put(SSID, capabilities);
			}
		}

	}

	/**
	 * connect to the maibiao
	 */
	public void connectMaibiao() {
		// connect the maibiao
		int netId = mWifiUtils.isConfiguration(ssid);
		// isConfiguration gives -1 when no saved network matches. A config is then added from the
		// scan results and password, and a -1 from that too is reported as a password failure.
		if (netId != -1) {
			maibiaoConnectingAnimation();
			mWifiUtils.connectWifi(netId);
			handler.sendEmptyMessage(Constant.START_CONNECT_MAIBIAO); // begin the thread to check if
			// connected to the maibiao
		} else {
			int inNetId = mWifiUtils.addWifiConfig(scanResultList, ssid, password);
			if (inNetId != -1) {
				maibiaoConnectingAnimation();
				mWifiUtils.getConfiguration();
				mWifiUtils.connectWifi(inNetId);
				status.setText("手机正在连接霾表");
				handler.sendEmptyMessage(Constant.START_CONNECT_MAIBIAO); // begin the thread to check if
				// connected to the maibiao
			} else {
				Toast.makeText(SearchingMaibiaoWifi.this, "霾表密码验证失败", Toast.LENGTH_SHORT).show();
				status.setText("霾表密码验证失败");
				restore();
			}
		}
	}

	/**
	 * display wifi connecting animation and disable refind button
	 */
	private void maibiaoConnectingAnimation() {
		// AnimationDrawable.start does nothing on a running animation, so it is stopped first to
		// replay from the first frame.
		if (anim.isRunning()) {
			anim.stop();
		}
		anim.start();
		// The button stays disabled until restore runs after a failure or a not-found result.
		refind.setClickable(false);
		refind.setBackgroundResource(R.drawable.l_refind_disabled);
		status.setText("手机正在连接霾表");
	}

	private void restore() {
		anim.stop();
		refind.setClickable(true);
		refind.setBackgroundResource(R.drawable.l_selector_refind_button);
	}

	/**
	 * if the maibiao exist
	 * 
	 * @return Integer:0-exist;1-inexist
	 */
	public Integer ifExist() {
		// Reads the list from the last scan; before any scan it is empty and gives
		// MAIBIAO_NOT_EXIST.
		if (maibiaoSSIDList.contains(ssid)) {
			return MAIBIAO_EXIST;
		} else {
			return MAIBIAO_NOT_EXIST;
		}
	}

	/**
	 * navigate to the wifi selection page
	 */
	private void navigateToWifiSelection() {
		// Passes ssid both as the device id and as the selected network, plus any resetName from
		// the starting intent; finishing keeps this page out of the back stack.
		Intent intent = new Intent(SearchingMaibiaoWifi.this, WifiSelection.class);
		intent.putExtra("deviceId", ssid);
		intent.putExtra("input_password", password);
		intent.putExtra("selected_ssid", ssid);
		intent.putExtra("resetName", getIntent().getStringExtra("resetName"));
		startActivity(intent);
		finish();
	}

	public int failedTime = 0;

	/**
	 * Created on the main thread, so messages posted by the probe thread run where views may be
	 * changed.
	 */
	private Handler handler = new Handler() { // 处理线程发送过来的信息

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.START_CONNECT_MAIBIAO:
				// The probe loop blocks on sockets and sleeps, so it runs off the UI thread.
				new Thread(waitToConnect).start();
				break;
			case Constant.MAIBIAO_CONNECTED:
				if (isAlive) {
					anim.stop();
					navigateToWifiSelection();
				}
				break;
			case Constant.MAIBIAO_CONNECT_FAILED:
				if (isAlive) {
					status.setText("霾表未连接");
					restore();
					failedTime++;
					// The first two failures show a toast, and from the third on a dialog shows,
					// for example when failedTime reaches 3 > 2.
					if (failedTime > 2) {
						AlertDialog.Builder builder = new AlertDialog.Builder(SearchingMaibiaoWifi.this);
						builder.setMessage("霾表连接失败,请重启霾表至二维码模式!").setCancelable(false)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						builder.show();
						builder.create();
					} else {
						Toast.makeText(SearchingMaibiaoWifi.this, "霾表连接失败!", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}

	};

	Runnable waitToConnect = new Runnable() {
		public void run() {
			// Each round takes up to a 200 ms receive timeout plus a 1 s sleep, so a 15 s window
			// allows about twelve probes.
			while ((System.currentTimeMillis() - beginConnect < (15000)) && notConnected) {
				try {
					// A new socket is opened for each try and closed after its reply. Any
					// exception is logged and the loop goes on.
					DatagramSocket client = new DatagramSocket();
					client.setSoTimeout(200);
					sendString(client, "MAIBIAO");
					// Reads at most one datagram or stops at the first timeout.
					List<String> recvStrings = receive(client, 1);
					client.close();
					if (recvStrings.size() > 0) {
						// Only a reply containing HF-LPB100 counts as the device; any other reply
						// waits a second and probes again.
						if (recvStrings.get(0).contains("HF-LPB100")) {
							handler.sendEmptyMessage(Constant.MAIBIAO_CONNECTED);
							notConnected = false;
						} else {
							Thread.sleep(1000);
						}
					} else {
						Thread.sleep(1000);
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// MAIBIAO_CONNECT_FAILED is posted when the loop ends, whether or not a reply matched. It has an effect
			// only if the activity is still resumed.
			handler.sendEmptyMessage(Constant.MAIBIAO_CONNECT_FAILED);
		}
	};

	public class ScanTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// step1: open wifi
			mWifiUtils.wifiOpen();
			// step2: scan the maibiao's ssids
			mWifiUtils.wifiStartScan(); // start scan process

			maibiaoSSIDList.clear();
			// Waits until wifiCheckState reports WIFI_STATE_ENABLED, polling once per second for up
			// to 15 s, the connect window; wifi that can't be turned on then finds no maibiao.
			// The scan is started before this wait.
			int waited = 0;
			while (mWifiUtils.wifiCheckState() != WifiManager.WIFI_STATE_ENABLED && waited++ < 15) {
				Log.i("WifiState", String.valueOf(mWifiUtils.wifiCheckState()));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (mWifiUtils.wifiCheckState() == WifiManager.WIFI_STATE_ENABLED) { // to make sure that the
														// scan is completed
				scanResultList = mWifiUtils.getScanResults(); // get the
																	// scan
																	// results
																	// list
				mWifiUtils.getConfiguration();
				handleScanResult(scanResultList, maibiaoSSIDList, capabiliesList);
			}

			// If wifi never became enabled the list stays empty, so this returns
			// MAIBIAO_NOT_EXIST.
			return ifExist();
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs on the UI thread: a found network starts the connect, otherwise the user is
			// prompted and the animation stopped if it runs.
			if (result == MAIBIAO_EXIST) {
				connectMaibiao();
			} else if (result == MAIBIAO_NOT_EXIST) {
				Toast.makeText(SearchingMaibiaoWifi.this, "未找到霾表" + ssid + "信号，  请打开霾表的二维码界面!", Toast.LENGTH_SHORT)
						.show();
				status.setText("请打开霾表的二维码界面,连接并配置霾表");
				if (anim.isRunning()) {
					restore();
				}
			}
		}
	}

	public class onResumeTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// step1: open wifi
			mWifiUtils.wifiOpen();
			// step2: scan the maibiao's ssids
			maibiaoSSIDList.clear();
			// As in ScanTask, the wait for wifi ends after 15 s.
			int waited = 0;
			while (mWifiUtils.wifiCheckState() != WifiManager.WIFI_STATE_ENABLED && waited++ < 15) {
				Log.i("WifiState", String.valueOf(mWifiUtils.wifiCheckState()));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
			// Unlike ScanTask, the scan starts only after wifi is enabled, and results are
			// read right away. That is why the retry loop below follows.
			mWifiUtils.wifiStartScan(); // start scan process
			scanResultList = mWifiUtils.getScanResults(); // get the
																// scan
																// results
																// list
			mWifiUtils.getConfiguration();
			handleScanResult(scanResultList, maibiaoSSIDList, capabiliesList);
			int i = 0;
			// Rereads results up to three times, 1.5 s apart; a match on the second reread, for
			// example, ends the loop after 3 s.
			while (!maibiaoSSIDList.contains(ssid) && i < 3) {
				Log.i("received Strings", "resumeTask" + i);
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
				scanResultList = mWifiUtils.getScanResults(); // get the
																	// scan
																	// results
																	// list
				mWifiUtils.getConfiguration();
				handleScanResult(scanResultList, maibiaoSSIDList, capabiliesList);
			}

			if (maibiaoSSIDList.contains(ssid)) {
				return MAIBIAO_EXIST;
			} else {
				return MAIBIAO_NOT_EXIST;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the refind button is disabled for
			// the whole scan.
			maibiaoConnectingAnimation();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == MAIBIAO_EXIST) {
				connectMaibiao();
			} else if (result == MAIBIAO_NOT_EXIST) {
				Toast.makeText(SearchingMaibiaoWifi.this, "未找到霾表" + ssid + "信号，  请打开霾表的二维码界面!", Toast.LENGTH_SHORT)
						.show();
				status.setText("请打开霾表的二维码界面,连接并配置霾表");
				if (anim.isRunning()) {
					restore();
				}
			}
		}
	}

	private void sendString(DatagramSocket client, String sendStr) throws UnknownHostException, IOException {
		try {
			// Encoded with the platform default charset and sent as one datagram.
			byte[] sendBuf = sendStr.getBytes();
			// The broadcast goes to the maibiao.host address (10.10.100.255 unless set) and a fixed port. Errors are caught and logged here,
			// so the declared exceptions never reach the caller.
			InetAddress addr = InetAddress.getByName(System.getProperty("maibiao.host", "10.10.100.255"));
			int port = 48899;
			DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length, addr, port);

			client.send(sendPacket);
			Log.i("received Strings", "SendString " + sendStr);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("sendString", "sendString error");
		}

	}

	private List<String> receive(DatagramSocket client, int maxNumber) throws Exception {

		List<String> receivedString = new ArrayList<String>();

		// With maxNumber 0 this reads until a timeout; otherwise it stops at maxNumber datagrams
		// or the first timeout, and other socket errors propagate.
		while (receivedString.size() < maxNumber || maxNumber == 0) {
			// Datagrams longer than 2000 bytes are cut to fit this buffer.
			byte[] recvBuf = new byte[2000];
			DatagramPacket recvPacket = new DatagramPacket(recvBuf, recvBuf.length);
			try {
				client.receive(recvPacket);

			} catch (Exception e) {
				if (e instanceof SocketTimeoutException) {
					Log.i("receveString", "receiving timeout");
					break;
				} else {
					throw (e);
				}
			}
			// Decodes only the received length as GBK, not the whole buffer.
			String recvStr = new String(recvPacket.getData(), 0, recvPacket.getLength(), "GBK");

			receivedString.add(recvStr);
			Log.d("received Strings", recvStr);
		}
		return receivedString;

	}

}
