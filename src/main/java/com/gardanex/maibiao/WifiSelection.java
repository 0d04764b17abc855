/*
 * Lets the user pick a Wi-Fi network for a device reached over UDP with text AT commands, then
 * sends the network's name and key to the device and follows it through its restart. On each
 * resume a WifiScanTask asks the device to scan, parses each reply line into an SSID, a security
 * type and a strength, sorts the SSIDs into four strength buckets and fills the spinner. Pressing
 * connect runs checkAndConnect, which picks the auth and encryption words and starts
 * connectAndReceive; background threads reach the UI only by posting Constant codes to the
 * handler. After the device restarts, waitAndReconnect puts the phone back on the device's own
 * network, checkReconnect polls until the device answers, and checkWifi asks for its link status.
 * On success the key is stored in the "keystore" preferences, the phone returns to the chosen
 * network and SuccessGuide opens; isAlive, set in onResume and cleared in onPause, keeps paused
 * screens from starting further steps.
 */
package com.gardanex.maibiao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.bean.Device;
import com.gardanex.haze.DevManageActivity;
import com.gardanex.haze.MainActivity;
import com.gardanex.haze.R;
import com.gardanex.maibiao.adapter.SignalListAdapter;
import com.gardanex.maibiao.constant.Constant;
import com.gardanex.maibiao.wifiUtil.WifiUtils;
import com.gardanex.splash.SplashActivity;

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
import java.util.regex.Pattern;

public class WifiSelection extends Activity {

	/**
	 * 界面元素初始化
	 */
	private TextView device_ssid;
	private TextView password;
	private Button wifiscan;
	private Button connect;
	private Button selectName;
	private WifiUtils mWifiUtils;//Wifi连接类
	private ImageView image_maibiao;
	private AnimationDrawable anim;
	private AnimationDrawable scanAnim;
	private RelativeLayout wifi_connecting_progress;
	private ScrollView scrollContainer;
	private Spinner   wifiNameSpinner;
	private TextView  connect_status;
	private ImageView scan_progress;
	private TextView  scan_status;
	private TextView  bindOnly;
	private TextView  pre_configured_wifi;
	
	private Thread connectThread;
	/**
	 * Seconds left in the on-screen countdown; set to 30 on MAIBIAO_WIFI_RESET and lowered by one
	 * on each MAIBIAO_WIFI_RESET_COUNT tick.
	 */
	private int resetCount;
	
	/**
	 * Socket opened by connectAndReceive and left open so that checkWifi can reuse it after the
	 * device restarts; each new connect closes the previous one.
	 */
	private DatagramSocket connectClient;
	
	            /*初始化Variables*/
	//获取传过来的属性值
	private String mSSID;
	/**
	 * Device password taken from the launching intent and handed on to every activity started from
	 * here.
	 */
	public static String mPassword;
	private String pre_wifi_ssid;
	/**
	 * Reply to AT+WSLK from the last scan; onResume resets it to "" so the connect button never
	 * compares against a reply from an earlier visit.
	 */
	private String linkStatus;
	/**
	 * Key typed when connect was pressed; on success it is stored under selectedWifiSSID and is
	 * also used to add a phone configuration for that network.
	 */
	private String input_password;
	private String selectedWifiSSID;
	//业务属性
	private List<String[]>     receivedStrings = new ArrayList<String[]>();
	private Map<String,String> ssid_auth       = new HashMap<String,String>();
	private Map<String,Integer> ssid_strenth   = new HashMap<String,Integer>();
	/**
	 * The spinner's contents: the four buckets joined by save(), strongest first. The connect
	 * button uses the selected item id as an index into this list.
	 */
	private List<String>       configuredList  = new ArrayList<String>();
	private SignalListAdapter mWifiAdapter;
	private ArrayAdapter<String> wifiAdapter;
	/**
	 * Each SSID sits in at most one bucket, because every move into one bucket removes it from the
	 * other three. The buckets and both maps keep their entries across scans.
	 */
	private List<String> strongSignal = new ArrayList<String>();
	private List<String> goodSignal = new ArrayList<String>();
	private List<String> mediumSignal = new ArrayList<String>();
	private List<String> weakSignal = new ArrayList<String>();
	/**
	 * Start time shared by the reconnect windows. waitAndReconnect sets it on entry and sets it
	 * again once the phone rejoins the device network, so the 35 s window in inReconnectWindow
	 * counts from the rejoin.
	 */
	private long beginReconnect = 0;
	/**
	 * Time of the last scan button scan; 0 means the next click scans again. onPause sets it back
	 * to 0.
	 */
	private long scanTime = 0;
	private boolean isAlive = false;
	/**
	 * True from the moment the phone rejoins the device network until checkReconnect gets an
	 * answer; checkReconnect loops while it is set.
	 */
	private boolean notReconnected = false;
	//保存已连接的WIFI的信息以便下次直接完成WIFI配置
	private static final String SETTING = "keystore";
	/**
	 * Preferences keyed by SSID, holding both the device id with its password and each configured
	 * Wi-Fi name with its key.
	 */
	private SharedPreferences mPreference;
	//使用Preferences存储控制器
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	//当前WIFI已配置好的密码
	private String passString;
	/**
	 * Name taken from the "resetName" extra; when it is null, the success path builds one with
	 * generateName().
	 */
	private String mName;
	private SharedPreferences.Editor edit;
	
	/*
	 * App UI操作消息
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread. Every view change and every new background thread in the
		// reconnect chain starts here, in response to codes posted from worker threads.
		@Override
		public void handleMessage(Message msg) {
		    Intent intent;
		    AlertDialog.Builder builder = null;
			switch (msg.what) {
			// The dialog cannot be cancelled. Its only button returns to SearchingMaibiaoWifi with
			// the device id and password and clears the activities above it.
			case Constant.MAIBIAO_RECONNECT_FAILED: {
				// 霾表连接中断,返回搜索页面
				builder = new AlertDialog.Builder(WifiSelection.this);
				builder.setMessage("霾表与手机的连接中断,请重新连接!")
				       .setCancelable(false)
				       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					    Intent intent = new Intent(WifiSelection.this,SearchingMaibiaoWifi.class);
					    intent.putExtra("input_password", mPassword);
					    intent.putExtra("deviceId", mSSID);
					    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    startActivity(intent);
					    finish();
					}
				});
				builder.show();
				builder.create();
				break;
			}
			case Constant.WIFI_CONNECTED: {
				// 配网成功
				if(isAlive) {
					//配网成功后断开連接
					disconnectAndClearPassword();
					scrollContainer.setVisibility(View.VISIBLE);
					wifi_connecting_progress.setVisibility(View.GONE);
					intent = new Intent(WifiSelection.this,SuccessGuide.class);
					if(mName == null) {
						// Example: with 2 devices stored, the name becomes "我的霾表3".
						mName = generateName();
					}
					edit.putString(selectedWifiSSID, input_password);
					edit.commit();
					intent.putExtra("deviceId", mSSID);
					intent.putExtra("input_password", mPassword);
					intent.putExtra("input_name", mName);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					anim.stop();
					finish();
				} else {
					if(anim.isRunning()) {
						anim.stop();
					} else {
						break;
					}
				}
				break;
			}
			case Constant.WIFI_CONNECT_TIME_OUT:{
				// 连接超时
				scrollContainer.setVisibility(View.VISIBLE);
				wifi_connecting_progress.setVisibility(View.GONE);
				anim.stop();
				Toast.makeText(WifiSelection.this, "连接超时,请重试!", Toast.LENGTH_SHORT).show();
				break;
			}
			case Constant.WIFI_PASSWORD_FAILED:{
				// WIFI密码错误
				scrollContainer.setVisibility(View.VISIBLE);
				wifi_connecting_progress.setVisibility(View.GONE);
				anim.stop();
				Toast.makeText(WifiSelection.this, "WIFI密码错误", Toast.LENGTH_SHORT).show();
				break;
			}
			case Constant.WIFI_CONNECT_FAILED:{
				// 连接失败
				scrollContainer.setVisibility(View.VISIBLE);
				wifi_connecting_progress.setVisibility(View.GONE);
				anim.stop();
				Toast.makeText(WifiSelection.this, "连接失败!", Toast.LENGTH_SHORT).show();
				break;
			}
			case Constant.WIFI_CONNECTING: {
				// 显示连接进度
				scrollContainer.setVisibility(View.GONE);
				wifi_connecting_progress.setVisibility(View.VISIBLE);
				anim.start();
				break;
			}
			case Constant.SCANNING_WIFI:{
				// 显示扫描进度
				wifiscan.setVisibility(View.GONE);
				scan_progress.setVisibility(View.VISIBLE);
				scanAnim.start();
				break;
			}
			case Constant.SCANNING_WIFI_FINISHED:{
				// 隐藏扫描进度
				wifiscan.setVisibility(View.VISIBLE);
				scan_progress.setVisibility(View.GONE);
				scanAnim.stop();
				break;
			}
			case Constant.MAIBIAO_WIFI_RESET:{
				// 霾表重启后重新搜索
				resetCount = 30;
			    handler.sendEmptyMessage(Constant.MAIBIAO_WIFI_RESET_COUNT);
			    if(isAlive) {
			    	new Thread(waitAndReconnect).start();
			    }
				break;
			}
			case Constant.START_RECONNECTING_MAIBIAO:{
				// 重新连接霾表
			    if(isAlive) {
			    	new Thread(checkReconnect).start();
			    }
				break;
			}
			case Constant.MAIBIAO_RECONNECTED:{
				// 检查霾表入网状态
				if(isAlive) {
					new Thread(checkWifi).start();
				}
				break;
			}
			case Constant.MAIBIAO_WIFI_RESET_COUNT:{
				// 倒计时显示连网状态
				if(isAlive) {
					// Each tick shows the current count, reposts itself 1000 ms later, then lowers
					// the count. Starting at 30, the screen shows 30 down to 1 and then "请稍等". A
					// paused screen stops reposting.
					if(resetCount > 0) {
						connect_status.setText("霾表正在连网，大约需要"+resetCount+"秒，请稍等");
					    handler.sendEmptyMessageDelayed(Constant.MAIBIAO_WIFI_RESET_COUNT, 1000);
					    resetCount --;
					} else {
						connect_status.setText("请稍等");
						break;
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/*
	 * Runnables线程
	 */
	Runnable waitAndReconnect = new Runnable() {
		@Override
		public void run() {
			Log.i("received Strings", "霾表重启 ");
			//霾表重启后最多搜索30秒
			beginReconnect = System.currentTimeMillis();
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		    while(System.currentTimeMillis() - beginReconnect < 30000) {
				mWifiUtils.wifiStartScan();
				List<String> WiFiNames = mWifiUtils.scanResultToSSID(mWifiUtils.getScanResults());
				Log.i("scanresult", "霾表重启后搜索到 "+ WiFiNames.size()+" 个SSID");
				// Once the device's SSID is seen, the phone drops its current network and joins
				// the saved configuration for it. The timer restarts and notReconnected is set
				// before posting, so checkReconnect starts inside a fresh window.
				if(WiFiNames.contains(mSSID)){
					//加入网络
					mWifiUtils.disconnect();
					// Refreshes the configured list before isConfiguration looks up the network
					// id.
					mWifiUtils.getConfiguration();
					int netId = mWifiUtils.isConfiguration(mSSID);
					Log.i("scanresult", "霾表重启后的netId: "+netId);
					mWifiUtils.connectWifi(netId);
					beginReconnect = System.currentTimeMillis();
					notReconnected = true;
					//验证连接
				    handler.sendEmptyMessage(Constant.START_RECONNECTING_MAIBIAO);
					return;
				} else {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
		    }
		    //搜索不到霾表,提示连接中断
		    if(isAlive) {
		    	handler.sendEmptyMessage(Constant.MAIBIAO_RECONNECT_FAILED);
		    }
		}
	};
	
	Runnable checkReconnect = new Runnable() {
		@Override
		public void run() {
			Log.i("received Strings", "重新连接霾表 ");
			while(inReconnectWindow() && notReconnected) {
				try {
					DatagramSocket client = new DatagramSocket();
					client.setSoTimeout(300);
					sendString(client, "MAIBIAO");
					Thread.sleep(100L);
					List<String> received = receive(client, 1);
					client.close();
					if(received.size()>0){
						// The expected reply is the same text WifiScanTask waits for after
						// "MAIBIAO". Once it arrives, the flag is cleared, so the continue below
						// ends the loop.
						if(received.get(0).contains("HF-LPB100")) {
							notReconnected = false;
							handler.sendEmptyMessage(Constant.MAIBIAO_RECONNECTED);
							Log.i("received Strings", "重新连接霾表成功 ");
							continue;
						}
						Thread.sleep(1000L);
					   } else {
						   Thread.sleep(1000L);
						   continue;
					   }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Still set only when the window ran out before any matching reply arrived.
			if(notReconnected) {
				handler.sendEmptyMessage(Constant.MAIBIAO_RECONNECT_FAILED);
			}
		}
	};
	
	/*
	 * 霾表重新出现后的35秒内
	 */
	private boolean inReconnectWindow() {
		// Shared by checkReconnect and checkWifi; measured from beginReconnect, which is set again
		// when the phone rejoins the device network.
		return System.currentTimeMillis() - beginReconnect < 35000;
	}

	Runnable checkWifi = new Runnable() {
		@Override
		public void run() {
			try {
				//AT_COMMAND PART 1
				connectClient.setSoTimeout(300);
				sendString(connectClient, "MAIBIAO");
				//霾表不再应答时，在重新连接的35秒内结束
				while(receive(connectClient,1).size() == 0 && inReconnectWindow()) {
					Thread.sleep(200L);
					sendString(connectClient, "MAIBIAO");
				}
				Thread.sleep(200L);
				// A receive without a limit reads until the socket times out, which clears
				// leftover replies before the next command.
				receive(connectClient);
				//CHECK_REAL_WIFI
				connectClient.setSoTimeout(100);
				sendString(connectClient, "+ok");
				Thread.sleep(100L);
				receive(connectClient);
				sendString(connectClient, "AT+WSLK\n");
				Thread.sleep(200L);
				List<String> linkResult = receive(connectClient,1);
				while(linkResult.size()==0 && inReconnectWindow()) {
					connectClient.setSoTimeout(300);
					sendString(connectClient, "MAIBIAO");
					while(receive(connectClient,1).size() == 0 && inReconnectWindow()) {
						Thread.sleep(200L);
						sendString(connectClient, "MAIBIAO");
					}
					Thread.sleep(200L);
					receive(connectClient);
					connectClient.setSoTimeout(100);
					sendString(connectClient, "+ok");
					Thread.sleep(100L);
					receive(connectClient);
					sendString(connectClient, "AT+WSLK\n");
					Thread.sleep(200L);
					linkResult = receive(connectClient,1);
				}
				// With no reply, the check runs against "", so WIFI_CONNECT_FAILED is posted.
				String linkString = linkResult.size()>0 ? linkResult.get(0) : "";
				// Success needs the link reply to contain "+ok=" followed by the chosen SSID, e.g.
				// for SSID HomeNet a reply containing "+ok=HomeNet".
				if(linkString.contains("+ok="+selectedWifiSSID)) {
					handler.sendEmptyMessage(Constant.WIFI_CONNECTED);
					Log.i("received Strings", "霾表入网成功 ");
				} else{
					handler.sendEmptyMessage(Constant.WIFI_CONNECT_FAILED);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(Constant.WIFI_CONNECT_FAILED);
			}
		}
	};
	View.OnClickListener scanListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(scanTime == 0 || System.currentTimeMillis()-scanTime > 5000) {
				WifiScanTask scanTask = new WifiScanTask();
				scanTask.execute("");
				scanTime = System.currentTimeMillis();
			} else {
				wifiNameSpinner.performClick();
			}
		}
	};
	/*
	 * 初始化
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// init() must run before the extras are read, because device_ssid is shown only after the
		// views are found.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_activity_wifi_selection);
		getActionBar().hide();
		//初始化WifiUtils
		mWifiUtils = new WifiUtils(this);
		// 初始化階段
		mPreference = getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		edit = mPreference.edit();
		init();
		
		//获取传过来的属性值
		Intent intent = getIntent();
		mSSID = intent.getStringExtra("deviceId");
		mPassword = intent.getStringExtra("input_password");
		String passString = mPreference.getString(mSSID, "");
		Log.i("sharedPreference", "WifiSelection onCreate--------------------------");
		Log.i("sharedPreference", "passString saved: "+ !passString.equals(""));
		// The device password from the intent is stored only when none is stored yet, so an
		// existing entry is never overwritten.
		if(passString.equals("")) {
			edit.putString(mSSID, mPassword);
			edit.commit();
			Log.i("sharedPreference", "WifiSelection onCreate--------------------------");
			Log.i("sharedPreference", "mSSID "+ mSSID);
		}
		mName = intent.getStringExtra("resetName");
		
		//更新页面显示
		device_ssid.setText(mSSID);	
	}
	
	/*
	 * 界面控件初始化
	 */
	private void init() {
		//底层控件获取
		image_maibiao             = (ImageView) findViewById(R.id.maibiao_image);
		scan_progress             = (ImageView) findViewById(R.id.scanning_progress);
		wifi_connecting_progress  = (RelativeLayout) findViewById(R.id.wifi_connecting_progress);
		scrollContainer           = (ScrollView) findViewById(R.id.ScrollContainer);
		wifiscan                  = (Button) findViewById(R.id.wifiscan);
		connect                   = (Button) findViewById(R.id.connect);
		selectName                = (Button) findViewById(R.id.selectName);
		password                  = (TextView) findViewById(R.id.password);
		device_ssid               = (TextView) findViewById(R.id.device_ssid);
		pre_configured_wifi       = (TextView) findViewById(R.id.pre_configured_wifi);
		connect_status            = (TextView) findViewById(R.id.connect_status);
		bindOnly                  = (TextView) findViewById(R.id.bindOnly);
		wifiNameSpinner           = (Spinner)  findViewById(R.id.wifi_name_spinner);
		scan_status               = (TextView) findViewById(R.id.scan_status);
		//设置动画播放
		anim = (AnimationDrawable)image_maibiao.getBackground();
		scanAnim = (AnimationDrawable)scan_progress.getBackground();
		
		//设置连接按钮监听
	    connect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Does nothing until a scan has filled configuredList.
				if(configuredList.size()>0) {
					input_password = password.getText().toString();
					selectedWifiSSID = configuredList.get((int)wifiNameSpinner.getSelectedItemId());
					String encryptMethod = ssid_auth.get(selectedWifiSSID);
					mPreference.getString(selectedWifiSSID, "");
					// If the device is not linked to the chosen SSID, new settings are sent.
					// Otherwise the typed key is checked against the key the device reported; open
					// networks skip that check and count as done.
					if(!linkStatus.contains("+ok="+selectedWifiSSID)) {
						checkAndConnect(selectedWifiSSID,encryptMethod,input_password);
					} else {
						if(!encryptMethod.contains("OPEN")) {						
							if(input_password.equals(passString)) {
								//提示霾表已配置过该WIFI
								Toast.makeText(WifiSelection.this, "霾表已成功配置过此WIFI信号", Toast.LENGTH_SHORT).show();
								handler.sendEmptyMessage(Constant.WIFI_CONNECTED);
							} else {
								handler.sendEmptyMessage(Constant.WIFI_PASSWORD_FAILED);
							}
						} else {
							//提示霾表已配置过该WIFI
							Toast.makeText(WifiSelection.this, "霾表已成功配置过此WIFI信号", Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(Constant.WIFI_CONNECTED);
						}
					}
					hideSoftKey();
				}
			}
		});
	    bindOnly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent;
				// A device id already in the local database opens DevManageActivity. Otherwise
				// MainActivity opens in a cleared task with the default name.
				if(isBinded()) {
					intent = new Intent(WifiSelection.this, DevManageActivity.class);
					Toast.makeText(WifiSelection.this, "此霾表已经绑定", Toast.LENGTH_SHORT).show();
				} else {
					intent = new Intent(WifiSelection.this, MainActivity.class);
					intent.putExtra("deviceId", mSSID);
					intent.putExtra("input_password", mPassword);
					intent.putExtra("input_name", "我的霾表");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				startActivity(intent);
			}
		});
	    wifiscan.setOnClickListener(scanListener);
	    
	    //选择WIFI后弹出键盘
	    wifiNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each selection moves focus to the password field and asks for the soft keyboard.
				password.requestFocus();
				password.setFocusableInTouchMode(true);
				final InputMethodManager inputManager = (InputMethodManager) password.getContext()
                        .getSystemService(WifiSelection.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(password, 0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	/*
	 * 判断此霾表是否已经绑定
	 */
	protected boolean isBinded() {
		// Compares the device id with every stored device; true on the first match.
		List<Device> locDevList = SplashActivity.dbManager.dev_queryAll();
		boolean result = false;
		for(Device device:locDevList) {
			if(device.getDevId().equals(mSSID)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/*
	 * 产生霾表昵称
	 */
	protected String generateName() {
		String name = "我的霾表";
		List<Device> locDevList = SplashActivity.dbManager.dev_queryAll();
		// The suffix is the stored device count plus one.
		name = name + (locDevList.size()+1);
		return name;
	}

	/*
	 * 从网络列表中清除旧有连接,并清除密码
	 */
	protected void disconnectAndClearPassword() {		
		//从网络列表中清除旧有连接
		mWifiUtils.getConfiguration();
		mWifiUtils.disconnect();
		int netId = mWifiUtils.isConfiguration(mSSID);
		mWifiUtils.removeConfiguredNetwork(netId);
		mWifiUtils.saveNetworks();    
		connectWifiAfterConfigSucceed();
	}

	private void connectWifiAfterConfigSucceed() {
		// If the phone already has a configuration for the chosen SSID, it connects to it.
		// Otherwise it scans and adds one with the typed key; -1 from either lookup means no
		// usable id.
		new Thread(){
			@Override
			public void run() {
				Log.i("scanresult", "让手机连接已连接过的WIFI信号");
			    if(configuredList.size()>0) {
			    	int mNetId = mWifiUtils.isConfiguration(selectedWifiSSID);
			    	Log.i("scanresult", "让手机连接 "+selectedWifiSSID+", netId: " + mNetId);
				    if(mNetId != -1) {
				    	mWifiUtils.connectWifi(mNetId);
				    } else {
				    	mWifiUtils.wifiStartScan();
				    	int netId = mWifiUtils.addWifiConfig(mWifiUtils.getScanResults(), selectedWifiSSID, input_password);
					    Log.i("received Strings", "netId"+netId);
					    if(netId != -1) {
					    	mWifiUtils.getConfiguration();
					    	mWifiUtils.enableAndConnect(netId);
					    } else {
					    	Log.i("received Strings", "input wifi password error");
					    }
				    }
			    }
			}
		}.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume marks the screen visible, clears the cached device replies and starts a
		// fresh device scan.
		isAlive = true;
		pre_wifi_ssid = "";
		linkStatus = "";
		WifiScanTask scanTask = new WifiScanTask();
		scanTask.execute("");
		
	}

	@Override
	protected void onPause() {
		super.onPause();        
		// Lets the first scan button click after returning scan right away.
		scanTime = 0;
		isAlive = false;
	}

	/*
	 * 隐藏软键盘
	 */
	protected void hideSoftKey() {
		 // peekDecorView returns null before the window is created; the keyboard is hidden only
		 // when a view exists.
		 View view = WifiSelection.this.getWindow().peekDecorView();
		 if (view != null) {
	      InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
          inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		 }
	}
	
	/*
	 * 发送字符串
	 */
	private void sendString(DatagramSocket client, String sendStr) throws UnknownHostException, IOException {
		try {
			// Encodes with the platform charset and sends one datagram to the host in the
			// "maibiao.host" system property, or to the default address, on port 48899. Errors are
			// caught and logged here, so callers never see them.
			byte sendBuf[] = sendStr.getBytes();			
			InetAddress addr = InetAddress.getByName(System.getProperty("maibiao.host", "10.10.100.255"));
			int port = 48899;
			DatagramPacket sendPacket = new DatagramPacket(
					sendBuf, sendBuf.length, addr, port);
			client.send(sendPacket);
			// WIFI密码不写入日志
			String logStr = sendStr.startsWith("AT+WSKEY=") ? "AT+WSKEY=***" : sendStr;
			Log.i("received Strings", "SendString "+logStr);
		} catch(Exception e) {
			e.printStackTrace();
			Log.i("sendString", "sendString error");
		}
	}
	
	/*
	 * 接收返回的信息
	 */
	private List<String> receive(DatagramSocket client, int maxNumber) throws Exception {
		List<String> receivedStrings = new ArrayList<String>();
		// Reads up to maxNumber datagrams, or with 0 reads until a timeout. A timeout ends the
		// read normally; other errors are rethrown. Each datagram is read into 2000 bytes and
		// decoded as GBK; with maxNumber 1 at most one string comes back.
		while(receivedStrings.size() < maxNumber || maxNumber == 0) {
			byte[] recvBuf = new byte[2000];
			DatagramPacket recvPacket = new DatagramPacket(recvBuf,
					recvBuf.length);
			try {
				client.receive(recvPacket);
			} catch (Exception e) {
				if(e instanceof SocketTimeoutException) {
					Log.i("receveString", "receiving timeout");
					break;
				} else throw e;
			}
			String recvStr = new String(recvPacket.getData(), 0,
					recvPacket.getLength(),"GBK");
			receivedStrings.add(recvStr);
			Log.d("received Strings", recvStr);
		}
		return receivedStrings;
	}
	
	private List<String> receive(DatagramSocket client) throws Exception {
		return receive(client,0);
	}
	
	/*
	 * 发送并接收规定的指令
	 */
	public void sendAndReceiver(DatagramSocket client, String cmd, String result) throws Exception {
		// Sends cmd and reads one reply. Each empty read resends and reads again, and the loop
		// stops on a reply containing result or once flag passes 3. If the device stays silent,
		// that makes 6 sends. A failure is not reported, so callers go on either way.
		int flag = 0;
		sendString(client, cmd);    
    	Thread.sleep(100);// 接收反馈ok信息
		List<String> received = receive(client,1);
		while(true) {
			if(received.size()>0){
				if(received.get(0).contains(result) || flag > 3) break;
			 } else {
				 sendString(client, cmd);
				 Thread.sleep(200);
				 received = receive(client,1);
				 if (flag > 3) break;
			 }
			flag++;
		}
		Log.i("at_command",cmd+" 返回 "+received.size()+" 条信息-------------------------");
		for(String s:received) {
			Log.i("at_command",s);
		}
	}
	
    public class WifiScanTask extends AsyncTask<String, Integer, Integer> {

	@Override
	protected Integer doInBackground(String... params) {
		// 搜索当前WIFI网络环境
		handler.sendEmptyMessage(Constant.SCANNING_WIFI);
		receivedStrings.clear();
		try {
			DatagramSocket client = new DatagramSocket();
			// AT_COMMAND PART 1
			client.setSoTimeout(300);
			// 霾表入网模式
			sendAndReceiver(client,"MAIBIAO","HF-LPB100");
			// AT_COMMAND PART 2// 打开串口设置命令模式
			client.setSoTimeout(100);
			sendString(client, "+ok");
			Thread.sleep(100);// 接收反馈ok信息
			receive(client);
		    // 进入AT+指令模式
			client.setSoTimeout(300);
			sendAndReceiver(client,"AT+\r","+ok\r\n\r\n");
			Thread.sleep(100);
			receive(client);
			// 进入WIFI扫描模式
			client.setSoTimeout(3000);
			// The expected header names the columns Ch, SSID, BSSID, Security, Indicator, which
			// getArray reads by position.
			sendAndReceiver(client,"AT+WSCAN\r","+ok=\nCh,SSID,BSSID,Security,Indicator\n");
			// extract the WIFI SSID, Encrypt method, Signal Strength
			client.setSoTimeout(100);
			List<String> received = receive(client);
			// Every line except the last received one is parsed.
			for(int i=0;i<received.size()-1;i++) {
				String[] signals = getArray(received.get(i));
				receivedStrings.add(signals);
				Log.i("WSCAN","received: "+received.get(i));
			}			
			Thread.sleep(100);
			receive(client);
		   // 查询当前配置的WIFI网络
			sendString(client, "AT+WSSSID\n");
			List<String> pre_ssid = receive(client,1);
			if(pre_ssid.size()>0){
				pre_wifi_ssid = pre_ssid.get(0);
				Log.i("received Strings", "pre_wifi_ssid: "+pre_wifi_ssid);
			}
			// 查询当前WIFI网络状态
			sendString(client, "AT+WSLK\n");
			List<String> linkResult = receive(client,1);
			if(linkResult.size()>0){
				linkStatus = linkResult.get(0);
				Log.i("received Strings", "linkStatus: "+linkStatus);
			}
			// 获取当前WIFI网络密码
			if(linkStatus.contains("+ok=") && !linkStatus.contains("+ok=Disconnected")) {
				sendString(client, "AT+WSKEY\n");
				List<String> keyResult = receive(client);
				if(keyResult.size()>0){
					String[] key = keyResult.get(0).split(",");
					// The key is the third comma field with the trailing blank lines removed, e.g.
					// "+ok=WPA2PSK,AES,abc123\r\n\r\n" gives "abc123".
					passString = key[2].replace("\r\n\r\n", "");
					Log.i("received Strings", "keyResult received");
				}
			} 	
			client.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Runs on the main thread. Each SSID goes into a bucket by the absolute value of its
		// strength: over 60 strong, over 50 good, over 40 medium, otherwise weak. After every
		// move, save() rebuilds configuredList.
		super.onPostExecute(result);
		handler.sendEmptyMessage(Constant.SCANNING_WIFI_FINISHED);
		List<String> wifiList = new ArrayList<String>();
		for(String[] wifi : receivedStrings) {
			String mSSID = wifi[0];
			int strength = Integer.parseInt(wifi[2]);
			String auth = wifi[1];
			ssid_auth.put(mSSID, auth);
			ssid_strenth.put(mSSID, strength);
			// Example: strength 72 is strong, 55 is good, 45 is medium and 30 is weak.
			if(Math.abs(strength) > 60) {
				if(!strongSignal.contains(mSSID)) {
					strongSignal.add(mSSID);
				}
				if(goodSignal.contains(mSSID)) {
					goodSignal.remove(mSSID);
				}
				if(mediumSignal.contains(mSSID)) {
					mediumSignal.remove(mSSID);
				}
				if(weakSignal.contains(mSSID)) {
					weakSignal.remove(mSSID);
				}
				save();
			} else if(Math.abs(strength) > 50) {
				if(!goodSignal.contains(mSSID)) {
					goodSignal.add(mSSID);
				}
				if(strongSignal.contains(mSSID)) {
					strongSignal.remove(mSSID);
				} 
				if(mediumSignal.contains(mSSID)) {
					mediumSignal.remove(mSSID);
				}
				if(weakSignal.contains(mSSID)) {
					weakSignal.remove(mSSID);
				}
				save();
			} else if(Math.abs(strength) > 40) {
				if(!mediumSignal.contains(mSSID)) {
					mediumSignal.add(mSSID);
				}
				if(goodSignal.contains(mSSID)) {
					goodSignal.remove(mSSID);
				}
				if(strongSignal.contains(mSSID)) {
					strongSignal.remove(mSSID);
				}
				if(weakSignal.contains(mSSID)) {
					weakSignal.remove(mSSID);
				}
				save();
			} else {
				if(!weakSignal.contains(mSSID)) {
					weakSignal.add(mSSID);
				}
				if(strongSignal.contains(mSSID)) {
					strongSignal.remove(mSSID);
				}
				if(mediumSignal.contains(mSSID)) {
					mediumSignal.remove(mSSID);
				}
				if(goodSignal.contains(mSSID)) {
					goodSignal.remove(mSSID);
				}
				save();
			}
			Log.i("wifilist", wifi[0]);
		}
		// Touches the spinner only while the screen is visible. An empty result leaves a disabled
		// placeholder item instead of the list.
		if(isAlive) {		    
			if(configuredList.size()>0) {
				wifiNameSpinner.setEnabled(true);
				mWifiAdapter = new SignalListAdapter(WifiSelection.this, 
				        configuredList, ssid_auth, ssid_strenth);
				wifiNameSpinner.setAdapter(mWifiAdapter);
				wifiNameSpinner.performClick();
			} else {
				String[] sampleNames = {"请点击右边按钮查找WIFI  -->"};
				wifiNameSpinner.setEnabled(false);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(WifiSelection.this, android.R.layout.simple_spinner_item, sampleNames);
				wifiNameSpinner.setAdapter(adapter);
			}
		}
	}
}
	/*
	 * 输入字符,返回字符数组
	 */
	public String[] getArray(String in) {
		// Keeps columns 1, 3 and 4, and strips every non-digit from the strength, e.g.
		// "6,HomeNet,x,WPA2PSK,-55" gives {"HomeNet","WPA2PSK","55"}. A line with fewer than 5
		// fields throws, and doInBackground catches it.
		String[] before = in.split(",");
		String strength = before[4];
		String regEx="[^0-9]";
		Pattern p = Pattern.compile(regEx);
		String strength_final = p.matcher(strength).replaceAll("").trim();
		String[] after = {before[1],before[3],strength_final};
		return after;
	}

	private void checkAndConnect(String ssid, String encryptMethod, String pass) {
		// Maps the scan's security text to the auth and encryption words sent in AT+WSKEY.
		// Anything not matching WPAPSK, WPA2PSK or WEP is sent as OPEN/NONE.
		String auth = "";
		String encry = "";
		String password = pass;
		if(encryptMethod.contains("WPAPSK")) {
			auth = "WPAPSK";
			encry = "AES";
		} else if (encryptMethod.contains("WPA2PSK")) {
			auth = "WPA2PSK";
			encry = "AES";
		} else if (encryptMethod.contains("WEP")) {
			auth = "SHARED";
			if(password.length()==0) {
				encry = "WEP-A";
			} else {
				int length = password.length();
				// A WEP key of 10, 26 or 58 hex digits goes as WEP-H, e.g. "0123456789". Any other
				// key, such as "abcde", goes as WEP-A.
				if((length == 10 ||length == 26 ||length == 58) && password.matches("[0-9A-Fa-f]*")) {
					encry = "WEP-H";
				} else {
					encry = "WEP-A";
				}
			}
		} else {
			auth = "OPEN";
			encry = "NONE";
			}
		connectAndReceive(ssid,auth,encry,password);	
	}

	/*
	 * 按信号强度合并扫描到的WIFI名称集合
	 */
	private void save() {
		// Strong SSIDs come first and weak ones last; within a bucket the SSIDs keep the order in
		// which they were first added.
		configuredList.clear();
		configuredList.addAll(strongSignal);
		configuredList.addAll(goodSignal);
		configuredList.addAll(mediumSignal);
		configuredList.addAll(weakSignal);
	}

	/*
	 * 进行验证,连接,保存校验结果
	 */
	private void connectAndReceive(final String ssid, final String auth, final String encry,final String key) {
		// Sends the handshake, then AT+WSSSID and AT+WSKEY. A first reply containing "+ERR=-4"
		// means a wrong key, and no reply means timeout. Any other reply triggers AT+Z and
		// MAIBIAO_WIFI_RESET, which starts the countdown and the reconnect chain.
		connectThread = new Thread(){
			@Override
			public void run() {
				handler.sendEmptyMessage(Constant.WIFI_CONNECTING);
				try {
					//AT_COMMAND PART 1
					if(connectClient != null) connectClient.close();
					connectClient = new DatagramSocket();
				    connectClient.setSoTimeout(200);
					sendAndReceiver(connectClient,"MAIBIAO","HF-LPB100");
					//AT_COMMAND PART 2			    	
					connectClient.setSoTimeout(100);
					sendString(connectClient, "+ok");
					receive(connectClient);
					sendString(connectClient, "AT+WSSSID="+ssid+"\n");
					Thread.sleep(200);
					receive(connectClient);
					sendString(connectClient, "AT+WSKEY="+auth+","+encry+","+key+"\n");
					Thread.sleep(300);
					List<String> passwordVerify = receive(connectClient);
					if(passwordVerify.size()>0) {
						if(!passwordVerify.get(0).contains("+ERR=-4")){
							sendString(connectClient, "AT+Z\n");//重启霾表
							receive(connectClient);
							Log.i("scanresult", "AT+Z");
							handler.sendEmptyMessage(Constant.MAIBIAO_WIFI_RESET);
	
						} else {
							handler.sendEmptyMessage(Constant.WIFI_PASSWORD_FAILED);
						}					
					} else{handler.sendEmptyMessage(Constant.WIFI_CONNECT_TIME_OUT);}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Constant.WIFI_CONNECT_FAILED);
				}
			}
		};
		connectThread.start();
	}
}
