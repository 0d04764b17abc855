package com.gardanex.haze;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gardanex.application.AppManage;
import com.gardanex.bean.Data;
import com.gardanex.bean.Device;
import com.gardanex.common.ConsDev;
import com.gardanex.location.LocationApplication;
import com.gardanex.maibiao.MipcaActivityCapture;
import com.gardanex.maibiao.WifiSelection;
import com.gardanex.maibiao.chart.BarChartAxis;
import com.gardanex.maibiao.chart.BarChartView;
import com.gardanex.maibiao.chart.ColorAxisView;
import com.gardanex.maibiao.constant.Constant;
import com.gardanex.splash.SplashActivity;
import com.gardanex.util.ConnectionDetector;
import com.gardanex.util.HttpClientHelper;
import com.gardanex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	private Context mContext;//上下文，用于打开新Activity
	/**
	 * Menu popup built by initPopupView; both the plus icon and the hardware menu key show it, so
	 * it must exist before any key or click arrives.
	 */
	private PopupView mPopupView;
	private Timer timer;//计时器timer，用于定时刷新当前霾表的数值
	private TextView title;
	private ImageView refresh;
	private ImageView share;
	private ImageView mPopup;
	private TextView category;//呈现不同air环境指标当前浓度的值在这里
	/**
	 * Created by the first categoryDataAdd that has a renderer and only invalidated afterwards;
	 * the series and dataset behind it are cleared and refilled in place rather than replaced.
	 */
	private GraphicalView chart;//储藏本地历史数据的一张图表
	/**
	 * Points sit at x = index × 10, so neighbouring hours are 10 units apart; hours stored as
	 * "null" are added with Double.MAX_VALUE.
	 */
	private XYSeries series = new XYSeries("");//图表存储的点
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer renderer;
	/**
	 * Stays null when no device is stored, in which case the timer task resets the view instead of
	 * refreshing.
	 */
	private String curDevId;//当前展示的霾表id
	private ImageView categoryImage;//指标图标
	private TextView empty_hint;//无数据时的提示信息
	private TextView status_hint;//标准提示信息
	private TextView pm25Text;//PM2.5指标文字
	private TextView choText;//"甲醛"文字
	private ImageView unit;//指标单位图片

	private LinearLayout pm25View;//PM2.5指标的View
	private TextView pm25Value;//pm25记录数值的TextView
	private LinearLayout choView;//甲醛指标的View
	private TextView choValue;
	private LinearLayout tempView;//温度指标的View
	private TextView tempValue;//温度数值的TextView
	private TextView tempText;//“温度”2字的TextView
	private LinearLayout wetView;//湿度指标的View
	private TextView wetValue;
	private TextView wetText;
	/**
	 * Written by changeCategoryColor and read by buildRenderer, so the indicator's color has to be
	 * chosen before the renderer is rebuilt.
	 */
	private int chartColor;//霾表图表显示的颜色
	private LinearLayout alterBK;//顶部栏及霾表列表的背景
	private ProgressBar progressBar;//刷新按钮前的进度条
	private HorizontalScrollView horizontal;//存储barView图表滚动的滚动条
    private BarChartAxis axisY;//y轴
    private ColorAxisView axisY_color;//y标志轴
    private BarChartView barView;//bar表
    
    //pm25,co,温度，湿度批量历史数据列表
	List<Data> pm25List = new ArrayList<Data>();
	List<Data> choList = new ArrayList<Data>();
	List<Data> tempList = new ArrayList<Data>();
	List<Data> wetList = new ArrayList<Data>();
	//按从小到大顺序排列历史数据数值，用于计算本地数据的最值y
	List<Double> pm25ListValue = new ArrayList<Double>();
	List<Double> choListValue = new ArrayList<Double>();
	List<Double> tempListValue = new ArrayList<Double>();
	List<Double> wetListValue = new ArrayList<Double>();
	/**
	 * get24XLables fills it with 24 "yyyy-MM-dd HH" keys that updateDataHandler matches against
	 * server record times; getMyXLables later overwrites it with short chart labels such as "7点".
	 */
	List<String> timeList = new ArrayList<String>();//时间列表，用于储藏本地历史数据的时间数值列表，也可看作24小时x轴坐标
	
	private int curCategory = PM25;//当前显示的指标（1-pm25，2-甲醛，3-温度，4-湿度），默认显示PM25
	//默认显示的最大最小x,y坐标
	private int XMax = 235;
	/**
	 * Starting values only; categoryDataAdd recomputes XMin, XMax, YMin and YMax from the list
	 * being drawn before each renderer build.
	 */
	private int XMin = 135;
	private double YMax=0;
	private double YMin=0;
	//定义是否响铃的标志，载入本地数据时为false，网络刷新数据拿到新的最新数据时为true
	private boolean ringtoneFlag = true;	
	//最新pm25、甲醛、温度、湿度的data
	private Data latestPM25Data;
	private Data latestChoData;
	private Data latestTempData;
	private Data latestWetData;
	
	private static final String TAG = "MainActivity";//测试标签
	private final static long HOUR = 3600 * 1000;//一小时
	private final static long DAY = 24 * HOUR;//一天
	private final static int HOURS = 24;//要展示的数据时间长度
	private long exitTime = 0;//用于两次按返回键退出应用的判断
	/**
	 * Set in both branches of initData and read by doResult to keep ConsDev.index inside the
	 * stored device list.
	 */
	private List<Device> locList;//本地存储的所有霾表
	private String cate;//当前（要显示的）指标分类(pm2.5,.cho,temp,wet)
	private GestureDetector gestureDetector;//测滑手势
	private ProgressDialog pd;
	
	public static final int PM25 = 1;
	public static final int CHO = 2;
	public static final int TEMP = 3;
	public static final int WET = 4;
	/**
	 * Opened in init; changeCategoryColor reads the boolean stored under PM25BOX or CHOBOX to
	 * decide whether the notification tone may play.
	 */
	public static SharedPreferences pm25sp;
	public static SharedPreferences chosp;
	public static final String PM25BOX = "pm25Box";
	public static final String CHOBOX = "choBox";
	
	/**
	 * Fling directions passed to doResult: RIGHT moves to the previous stored device, LEFT to the
	 * next one.
	 */
	final int RIGHT = 0;
	final int LEFT = 1;
	
	/**
	 * Taken from LocationApplication and started in initData, and only when a non-empty bind
	 * password is present.
	 */
	public static LocationClient mLocationClient = null;//获取位置信息的类
	/**
	 * Filled in init from the installed package's versionName.
	 */
	public static String VERSION;//当前的app版本
	
	//设置相关属性，用于选址
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Battery_Saving;
	/**
	 * Coordinate type handed to the location options in InitLocation.
	 */
	private String coorType="bd09ll";
	/**
	 * Bar values handed to the bar view, rebuilt on every categoryDataAdd; hours without data
	 * appear here as 0.
	 */
	private List<Double> value = new ArrayList<Double>();//图表要显示的数值
	/**
	 * Stays empty when the stored device has no name; it heads the text built by initShareIntent.
	 */
	private String deviceName = "";
	/**
	 * The four setup calls must run in this order: views and listeners, then device selection
	 * (which sets curDevId), then the popup, then the local chart. Any exception, including the
	 * version lookup failing in init, skips the remaining steps and is only printed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		AppManage.getInstance().finishPreActivities();//结束以前所有activity
		AppManage.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.activity_main);
		try {
			init();//初始化：版本升级，获取控件，添加监听
			initData();//数据初始化：
			initPopupView();//就是点开加号会出现的弹出框
			showLocalData();//显示本地数据并绘图
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//处理按键动作，重写，返回键、菜单键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pressed twice within 2000 ms exits through AppManage; the first press only records
		// the time and shows a hint. Example: presses at 0 ms and 1500 ms exit, while presses at 0
		// ms and 2500 ms each show the hint again. Menu opens the popup anchored at the plus icon;
		// both handled keys return true so the system default never runs for them.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {//判断有没有两次按下返回键
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				AppManage.getInstance().addActivity(this);
				AppManage.getInstance().exit();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {//菜单键，显示主界面菜单
			mPopupView.show(mPopup);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}	

	/**
	 * Re-reads the current device and titles the screen with its name plus the third '-'-separated
	 * part of its id, e.g. name "Home" and id "x-y-z" give "Home(z)". A new Timer is made on every
	 * resume because onPause cancels the old one and a cancelled Timer cannot be scheduled again.
	 * The task runs on the timer's thread, so screen changes go through mhandler while the request
	 * runs on yet another thread.
	 */
	@Override
	protected void onResume() {		
		super.onResume();
		//首先获取正在使用的霾表id
		Device curDevice = SplashActivity.dbManager.dev_queryByDevId(curDevId);
		curDevId = curDevice.getDevId();
		Log.i(TAG, "onResume: curDevId " + curDevId);
		Log.i(TAG, "onResume: curDevice Id " + curDevice.getDevId());
		Log.i(TAG, "onResume: getIntentId " + getIntent().getStringExtra("deviceId"));
		String tmpName;
		if(curDevice.getDevName()==null){			
			tmpName = "无设备";
		}else{
			// split("-")[2] needs an id with at least three '-'-separated parts; a shorter id
			// throws ArrayIndexOutOfBoundsException.
			tmpName = curDevice.getDevName()+"("+curDevice.getDevId().split("-")[2]+")";
			deviceName = curDevice.getDevName();
		}
		title.setText(tmpName);
		timer = new Timer();
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				if (curDevId != null) {
					if (new ConnectionDetector(getApplication()).isConnectingTOInternet()) {
						// 有网络启动刷新动画
						mhandler.sendEmptyMessage(Constant.REFRESH);				
						// 有网调用云端数据						
						new Thread(updateDataThread).start();
					} else {
						//提醒无可刷新网络
						mhandler.sendEmptyMessage(Constant.NOCONNECTION);
					}
				}else{//若当前无霾表显示
					// Resets the latest Data objects and every list on the timer thread before
					// asking the main thread to zero the displayed values.
					initLists();
					//恢复初始化UI
					mhandler.sendEmptyMessage(Constant.RESETVIEW);
				}
			}
		};
		// First run after 1000 ms, then every 10000 ms until onPause; each run with a network
		// connection starts its own update thread.
		timer.schedule(task, 1000, 1000*10);//每过十秒刷新一次		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the periodic refresh while the screen is hidden; onResume builds and schedules a
		// fresh timer.
		timer.cancel();
	}
	/**
	 * 恢复霾表列表未显示前的UI
	 */
	private void initializeTextView() {
		// Reached only through the RESETVIEW message when no device is selected; the color axis
		// stays hidden until categoryDataAdd shows it again.
		category.setText("0");	//初始化时显示为0	
		pm25Value.setText("0");//每个区域的值
		choValue.setText("0");
		tempValue.setText("0");	
		wetValue.setText("0");	
		axisY_color.setVisibility(View.GONE);//恢复barView前的初始化		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化：版本升级检测，获取控件，添加监听
	 * @throws PackageManager.NameNotFoundException 
	 */
	public void init() throws PackageManager.NameNotFoundException {
		// Must run before any other setup, because every later method dereferences the view fields
		// assigned here. The PM2.5 tile starts with a filled background and white text to match
		// the default curCategory. The package lookup can throw NameNotFoundException, which
		// onCreate catches.
		mContext = getApplicationContext();			
		VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		new AutoUpdate(this, 0).autoUpdate();//版本升级
		Log.d(TAG, "升级检测完毕");

		category = (TextView) findViewById(R.id.category_value);
		// createFromAsset throws when the font asset cannot be loaded, which stops the rest of
		// init.
		category.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/msyi.ttf"));
		mPopup = (ImageView) findViewById(R.id.main_popup);
		title = (TextView) findViewById(R.id.main_title);
		refresh = (ImageView) findViewById(R.id.main_refresh);
		share = (ImageView) findViewById(R.id.main_share);
		categoryImage = (ImageView) findViewById(R.id.category_image);
		unit = (ImageView) findViewById(R.id.category_unit);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		pm25View = (LinearLayout) findViewById(R.id.pm25);
		choView = (LinearLayout) findViewById(R.id.cho);	
		tempView = (LinearLayout) findViewById(R.id.temp);
		wetView = (LinearLayout) findViewById(R.id.wet);
		pm25Text = (TextView) findViewById(R.id.pm25Text);

		choText = (TextView) findViewById(R.id.choText);		
		tempText = (TextView) findViewById(R.id.tempText);			
		wetText = (TextView) findViewById(R.id.wetText);	
		pm25Value = (TextView) findViewById(R.id.pm25Value);	
		choValue = (TextView) findViewById(R.id.choValue);	
		tempValue = (TextView) findViewById(R.id.tempValue);	
		wetValue = (TextView) findViewById(R.id.wetValue);					
		empty_hint = (TextView) findViewById(R.id.empty_hint);
		status_hint = (TextView) findViewById(R.id.status_hint);
		alterBK = (LinearLayout) findViewById(R.id.linearLayout1);

		//为各指标区域和顶部按钮添加监听
		pm25View.setOnClickListener(listener);
		choView.setOnClickListener(listener);
		tempView.setOnClickListener(listener);
		wetView.setOnClickListener(listener);
		refresh.setOnClickListener(listener);
		share.setOnClickListener(listener);
		mPopup.setOnClickListener(listener);
		// Only touches that reach the activity's onTouchEvent feed this detector, so flings
		// consumed by child views do not switch devices.
		gestureDetector = new GestureDetector(this, onGestureListener);
		pm25View.setBackgroundColor(this.getResources().getColor(R.color.main1));
		pm25Text.setTextColor(this.getResources().getColor(R.color.white));
		pm25Value.setTextColor(this.getResources().getColor(R.color.white));
		
		pm25sp = getSharedPreferences(PM25BOX, MODE_PRIVATE);
		chosp = getSharedPreferences(CHOBOX, MODE_PRIVATE);
        
		horizontal = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        axisY = (BarChartAxis) findViewById(R.id.axisY);
        axisY_color = (ColorAxisView) findViewById(R.id.axisColor);
        barView = (BarChartView) findViewById(R.id.barChartView);
        horizontal.setPadding(70, 0, 0, 0);
        horizontal.setOverScrollMode(View.OVER_SCROLL_NEVER);
        axisY_color.setVisibility(View.GONE);
	}
	/**
	 * 初始化数据，设置当前id，
	 */
	void initData() {
		// A deviceId intent extra takes priority: it becomes curDevId and is stored as a new
		// device with status "1" if unknown. Its password comes from the input_password extra or,
		// when that is absent, from WifiSelection.mPassword. Without the extra, the device at
		// ConsDev.index in the stored list is used, and an empty list leaves curDevId null.
		String bindDevId = null;
		String bindDevPwd = null;
		// 获取霾表id以及wifi密码
		bindDevId = getIntent().getStringExtra("deviceId");
		Log.d(TAG, "getIntent霾表id：" + bindDevId);
		if (getIntent().getStringExtra("input_password") == null) {
			bindDevPwd = WifiSelection.mPassword;
		} else {
			bindDevPwd = getIntent().getStringExtra("input_password");
		}
		String bindDevName = getIntent().getStringExtra("input_name");
		if (!StringUtil.isEmpty(bindDevId)) {
			curDevId = bindDevId;
			//如果本地设备列表中还没有此霾表，则向列表中插入保存
			if(!SplashActivity.dbManager.dev_exists(bindDevId)){//列表中不存在此霾表
				Device tmpDevice = new Device();
				tmpDevice.setDevId(bindDevId);
				tmpDevice.setPwd(bindDevPwd);
				tmpDevice.setDevName(bindDevName);
				tmpDevice.setStatus("1");
				SplashActivity.dbManager.dev_add(tmpDevice);
			}else{
				Log.i("Maibiao exist", " maibiao exist!");
			}
			// A non-empty password starts the shared location client after InitLocation has
			// applied its options, with the device id and bindFlag set on LocationApplication
			// first.
			if(!StringUtil.isEmpty(bindDevPwd)){
				//启动定位服务，当前设备id，当前设备配置wifi的提交状态标志LocationApplication.bindFlag
				mLocationClient = LocationApplication.mLocationClient;
				InitLocation();//设置定位模式
				LocationApplication.devId = bindDevId;
				LocationApplication.bindFlag = true;//这里设为真
				mLocationClient.start();
				Log.d(TAG, "准备更新霾表信息...");
			}
			locList = SplashActivity.dbManager.dev_queryAll();
		} else {
			locList = SplashActivity.dbManager.dev_queryAll();
			if (locList.size() != 0) {
				// ConsDev.index must lie inside the stored list; doResult is what moves it,
				// between 0 and size − 1.
				curDevId = locList.get(ConsDev.index).getDevId();
			}
		}
		Log.d(TAG, "当前霾表id：" + curDevId);
	}
	/**
	 * 创建弹出框对象，添加弹出项,创建反向传值监听
	 */
	private void initPopupView() {
		// Item positions follow the order of the addPopupItem calls, so the switch below must
		// change whenever that order does.
		mPopupView = new PopupView(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupView.addPopupItem(new PopupItem(this, "添加新霾表", R.drawable.popup04));
		mPopupView.addPopupItem(new PopupItem(this, "设置", R.drawable.popup02));
		mPopupView.addPopupItem(new PopupItem(this, "意见反馈", R.drawable.popup03));
		//设置反向传值监听（点击0：扫一扫添加，1：设置，2：反馈意见）
		mPopupView.setItemOnClickListener(new PopupView.OnItemOnClickListener() {
			@Override
			public void onItemClick(PopupItem item, int position) {
				switch (position) {
				case 0:// 扫一扫添加
					startActivity(new Intent(mContext,MipcaActivityCapture.class));
					break;
				case 1:
					startActivity(new Intent(mContext, SetupActivity.class));
					break;
				case 2:
					startActivity(new Intent(mContext, FeedbackActivity.class));
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 根据数据列表的记录时间生成x轴标注（整点）
	 */
	private void getMyXLables(List<Data> list){
		// Turns each record time into a label from characters 11–13 parsed as an int, so an hour
		// "07" becomes "7点"; both branches produce the same label. Each time must be at least 13
		// characters long, as the "yyyy-MM-dd HH" values built in updateDataHandler are. timeList
		// is cleared first, so the 24 hour keys from get24XLables are replaced.
		String tmp = "";
		int mInt;
		String preDate;
        timeList.clear();
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    	Date date = new Date(System.currentTimeMillis());
    	String curDate = format.format(date);
		for(int i=0;i<list.size();i++){
			tmp = list.get(i).getRecordTime().substring(5, 10);
			mInt = Integer.parseInt(list.get(i).getRecordTime().substring(11, 13));
			if(tmp.equals(curDate)){
				timeList.add(mInt+"点");
			}else{
				preDate = mInt+"点";
				timeList.add(preDate);
			}
		}
	}
	/**
	 * 生成最近24小时的时间列表
	 */
	private void get24XLables(){
		// Builds 24 hour keys ending at the current hour, oldest first: j = 0 gives now − 23 h and
		// j = 23 gives now. If the current hour is 09, the list runs from hour 10 of the previous
		// day to 09 today. The format equals the first 13 characters of server record times, which
		// is how updateDataHandler finds each hour's value.
		timeList.clear();
		long now = new Date().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");//时间格式
		for (int j = 0; j < HOURS; j++) {
			Date date = new Date(now - (HOURS-1-j)*HOUR);//从24小时前开始往当前前进
			String timeString = sdf.format(date);//时间戳转时间
			timeList.add(timeString);
		}
	}
	/**
	 * Key of the current hour in record-time format, used to decide whether a latest reading is
	 * still fresh.
	 */
	private String getCurrentTimeString(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");//时间格式
		return sdf.format(new Date());
	}
	/**
	 * Key of the hour after now; a PM2.5 reading stamped with it still counts as current in
	 * categoryDataAdd.
	 */
	private String getNextHour(){
		long now = new Date().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");//时间格式
		Date date = new Date(now+HOUR);
		return sdf.format(date);
	}
	/**
	 * Combines temperature t and humidity f into an index Hs and maps it to one of seven labels by
	 * fixed cut points. Example: t = 25, f = 50 gives (45.45 + 18.18) × 0.98 − 0.35 + 18.2 ≈ 80.2,
	 * which falls in [79, 85) and returns "闷热". At t = 45 the middle term divides by zero and
	 * becomes infinity, so the result is "极热".
	 */
	private String getStatus(double t,double f){
		String status = "";
		double Hs = (1.818 * t + 18.18) * (0.88 + 0.002 * f) + (t - 32) / (45 - t) + 18.2;
		if(Hs<25){
            status = "极冷";
        }else if(Hs<38){
            status = "寒冷";
        }else if(Hs<50){
            status = "偏冷";
        }else if(Hs<75){
            status = "舒适";
        }else if(Hs<79){
            status = "偏热";
        }else if(Hs<85){
            status = "闷热";
        }else {
            status = "极热";
        }
		return status;
	}
	/**
	 * 方法作用：category，pm25Value，choValue，tempValue中将显示最新的值
	 *  若不是最新的值（上个小时的值），不显示（并标注列表旁边的值也不要）
	 */
	private void categoryDataAdd(int catetory) {
		// Fills the four value tiles, then rebuilds the chart for one indicator. A tile shows its
		// latest reading only when its record hour is the current hour (PM2.5 also accepts the
		// next hour); otherwise it shows "0". The chosen indicator's branch runs only when its
		// value list is non-empty. It reads the minimum at index 0 and the maximum at the last
		// index, so the lists must be sorted before this call. Series, dataset and value list are
		// cleared first because each call appends a full set of points.
		String curTime = getCurrentTimeString();
		String nextHour = getNextHour();

		String pmValueString = "0";
		if (latestPM25Data.getValue()!=null && (latestPM25Data.getRecordTime().equals(curTime)
				|| latestPM25Data.getRecordTime().equals(nextHour))) {
			// PM2.5 is stored as a raw integer string and divided by 100. Example: "3550" gives
			// 35.5, shown as "35.5"; "12000" gives 120, shown as "120" because values above 100
			// drop the decimal.
			double value = Double.parseDouble(latestPM25Data.getValue()) / 100;//获得实时数据
			if(value > 100){
				pmValueString = String.format("%.0f", value);
			}else{
				pmValueString = String.format("%.1f", value);	
			}			
		} else {
			pmValueString = "0";
		}
		pm25Value.setText(pmValueString);//PM25值变化
		
		String choValueString = "0";
		if (latestChoData.getValue()!=null&&latestChoData.getRecordTime().equals(curTime)) {
			// Formaldehyde is divided by 1000 and shown with three decimals; a negative quotient
			// has 0.256 added, e.g. "-56" gives −0.056 and is shown as "0.200".
			Double mChoValue = Double.parseDouble(latestChoData.getValue()) / 1000;
			if(mChoValue<0) mChoValue+=0.256;
			choValueString = String.format("%.3f", mChoValue);		
		} else {
			choValueString = "0";
		}
		choValue.setText(choValueString);//甲醛值变化
		String tempString = "0";
		if (latestTempData.getValue()!=null&&latestTempData.getRecordTime().equals(curTime)) {
			// Temperature and humidity strings are shown exactly as received, without scaling or
			// formatting.
			tempString = latestTempData.getValue();		
		} else {
			tempString = "0";
		}
		tempValue.setText(tempString);//温度值变化
		String wetString = "0";
		if (latestWetData.getValue()!=null&&latestWetData.getRecordTime().equals(curTime)) {
			wetString = latestWetData.getValue();
		} else {
			wetString = "0";
		}
		wetValue.setText(wetString);//湿度变化

        series.clear();
        mDataset.clear();
        value.clear();

        if(PM25 == catetory){
        	cate = "pm25";
            if(pm25ListValue.size()!=0) {
            	for (int i = 0; i < pm25List.size(); i++) {//加入新的数据集
            		// History rows for hours without data hold the string "null"; they go into the
            		// series as Double.MAX_VALUE and into the bar values as 0.
            		if(!pm25List.get(i).getValue().equals("null")){
            			series.add(i * 10, Double.parseDouble(pm25List.get(i).getValue()) / 100);
            			value.add(Double.parseDouble(pm25List.get(i).getValue()) / 100);	
            		}else{
            			series.add(i * 10, Double.MAX_VALUE);
            			value.add((double) 0);	
            		}
    			}
            	// Frames about the last five points: with 24 entries XMin = (24 − 5) × 10 − 5 =
            	// 185 and XMax = 24 × 10 − 5 = 235. Fewer than five entries give XMin = 0, and
            	// exactly five give −5.
            	XMin = ((pm25List.size()-5)*10<0)?0:((pm25List.size()-5)*10-5);//计算本地数据最值x、y轴属性
        	    XMax = pm25List.size()*10-5;//每两个数据间隔10
        	    YMin = 0;
        	    // The value list is sorted ascending, so its last element is the maximum; a raw
        	    // maximum of 8000 gives YMax = 80 + 10 = 90.
        	    YMax = pm25ListValue.get(pm25ListValue.size() - 1)/100+10;
        		// buildRenderer reads XMin, XMax, YMin, YMax and chartColor, so all five must be
        		// set before this line.
        		renderer = buildRenderer();//重建renderer，准绘图
        		// Replaces timeList with short hour labels; label i is placed at x = i × 10 so
        		// that it lines up with point i.
        		getMyXLables(pm25List);//重设renderer中的x轴
        		for (int i = 0; i < timeList.size(); i++) {
        			renderer.addXTextLabel(i * 10, timeList.get(i));
        		}
        		category.setText(pmValueString);
        		// changeCategoryColor has already set status_hint by the time this runs, so its
        		// text survives unless this branch clears it.
        		if (pmValueString.equals("0")) {//最新数据为0，显示提示信息
        			empty_hint.setText("请检查手机和霾表的网络连接");
        			status_hint.setText("");        			
        		}else{
        			empty_hint.setText("");
        		}	
        		
            }
        }else if(CHO == catetory){
        	cate = "cho";
            if(choListValue.size()!=0) {
                for (int i = 0; i < choList.size(); i++) {//加入新的数据集
                	if(!choList.get(i).getValue().equals("null")){
                		// The series takes the plain quotient; only the bar values get the 0.256
                		// offset for negative readings.
                		series.add(i * 10, Double.parseDouble(choList.get(i).getValue()) / 1000);
                		Double mValue = Double.parseDouble(choList.get(i).getValue()) / 1000;
                		if(mValue<0) mValue+=0.256;
                		value.add(mValue);	
                	}else{
                		series.add(i * 10, Double.MAX_VALUE);
                		value.add((double) 0);	
                	}
        		}
        	    XMin = ((choList.size()-5)*10<0)?0:((choList.size()-5)*10-5);
        	    XMax = choList.size()*10-5;
        	    YMin = 0;
        	    // Raw maximum divided by 1000 plus 0.1, e.g. a raw maximum of 300 gives 0.3 + 0.1
        	    // = 0.4.
        	    YMax = choListValue.get(choListValue.size() - 1)/1000+0.1;
        		renderer = buildRenderer();//重建renderer，准绘图
        		getMyXLables(choList);//重设renderer中的x轴
        		for (int i = 0; i < timeList.size(); i++) {
        			renderer.addXTextLabel(i * 10, timeList.get(i));
        		}
        		category.setText(choValueString);
        		if (choValueString.equals("0")) {//最新数据为0，显示提示信息
        			empty_hint.setText("请检查手机和霾表的网络连接");
        			status_hint.setText("");
        		}else{
        			empty_hint.setText("");
        		}
            }
        }else if(TEMP == catetory){
        	cate = "temp";
            if(tempListValue.size()!=0) {
            	for (int i = 0; i < tempList.size(); i++) {//加入新的数据集
            		if(!tempList.get(i).getValue().equals("null")){
            			series.add(i * 10, Double.parseDouble(tempList.get(i).getValue()));
                		value.add(Double.parseDouble(tempList.get(i).getValue()));	
            		}else{
            			series.add(i * 10, Double.MAX_VALUE);
                		value.add((double) 0);
            		}
    			}
            	XMin = ((tempList.size()-5)*10<0)?0:((tempList.size()-5)*10-5);
        	    XMax = tempList.size()*10-5;
        	    // The temperature floor is the smallest value minus 5; hours without data enter
        	    // the sorted list as 0, so any gap pulls YMin down to −5.
        	    YMin = tempListValue.get(0)-5;
        	    YMax = tempListValue.get(tempListValue.size() - 1)+10;
        	    renderer = buildRenderer();//重建renderer，准绘图
        		getMyXLables(tempList);//重设renderer中的x轴
        		for (int i = 0; i < timeList.size(); i++) {
        			renderer.addXTextLabel(i * 10, timeList.get(i));
        		}
        		category.setText(tempString);
        		if (tempString.equals("0")) {//最新数据为0，显示提示信息
        			empty_hint.setText("请检查手机和霾表的网络连接");
        			status_hint.setText("");
        		}else{
        			empty_hint.setText("");
        		}
        		status_hint.setText("");
            }
        }else if(WET == catetory){
        	cate = "wet";
            if(wetListValue.size()!=0) {
            	for (int i = 0; i < wetList.size(); i++) {//加入新的数据集
            		if(!wetList.get(i).getValue().equals("null")){
            			series.add(i * 10, Double.parseDouble(wetList.get(i).getValue()));
                		value.add(Double.parseDouble(wetList.get(i).getValue()));	
            		}else{
            			series.add(i * 10, Double.MAX_VALUE);
                		value.add((double) 0);	
            		}
    			}
            	XMin = ((wetList.size()-5)*10<0)?0:((wetList.size()-5)*10-5);
        	    XMax = wetList.size()*10-5;
        	    YMin = wetListValue.get(0)-5;
        	    YMin = 0;
        	    YMax = wetListValue.get(wetListValue.size() - 1)+10;
        	    renderer = buildRenderer();//重建renderer，准绘图
        		getMyXLables(wetList);//重设renderer中的x轴
        		for (int i = 0; i < timeList.size(); i++) {
        			renderer.addXTextLabel(i * 10, timeList.get(i));
        		}
        		category.setText(wetString);
        		if (wetString.equals("0")) {//最新数据为0，显示提示信息
        			empty_hint.setText("请检查手机和霾表的网络连接");
        		}else{
        			empty_hint.setText("");
        		}
        		status_hint.setText("");
            }
        }
        
        // Puts the refilled series back into the cleared dataset; the bar view below draws from
        // value and timeList instead.
        mDataset.addSeries(series);
        axisY_color.setVisibility(View.VISIBLE);
        // Pushes the indicator key to the three custom views, then their data, then invalidates
        // them so they redraw.
        setCatetory(cate);
        setData(cate,timeList,value);
        refresh();
        // renderer keeps the object from an earlier call when this call's list was empty, so the
        // toast appears only if no renderer has been built yet.
        if (renderer != null) {
			if (chart == null) {
				chart = ChartFactory.getBarChartView(mContext, mDataset, renderer,BarChart.Type.DEFAULT);
			} else {
				chart.invalidate();
			}
		} else{
			Toast.makeText(getApplication(),  "无上传数据", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Hands the bar values and x labels to the bar view; categoryDataAdd calls it after
	 * setCatetory.
	 */
	private void setData(String cate, List<String> labels,List<Double> dataSeries){
		barView.chartDataSet(dataSeries, cate); //数据
		barView.chartLabels(labels);  //x轴标注
	}
	private void setCatetory(String cate) {
		axisY_color.setCategory(cate); //颜色标识
        barView.setCategory(cate);  //颜色 
        axisY.setCategory(cate); //y轴
		
	}
	
	/**
	 * Invalidates the three custom chart views so they redraw with the category and data set just
	 * before.
	 */
	private void refresh(){
		barView.invalidate();
        axisY.invalidate();
        axisY_color.invalidate();
	}

	/**
	 * 作用：创建一个绘图的renderer
	 * @return 一个renderer对象
	 */
	protected XYMultipleSeriesRenderer buildRenderer() {
	     // Builds a new renderer from the current axis bounds and chartColor, so calling it before
	     // changeCategoryColor would keep the previous indicator's color. Only horizontal panning
	     // is enabled. setXLabels(0) suppresses numeric x labels, so only the text labels added by
	     // categoryDataAdd appear; about three y labels are drawn.
	     XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	     XYSeriesRenderer r = new XYSeriesRenderer();//真正画图的
	     r.setColor(chartColor);
	     r.setDisplayChartValues(true);//显示标注点上方的值
	     r.setChartValuesTextSize(getResources().getDimension(R.dimen.chart_text_size));//标注点上方字体大小
	     renderer.addSeriesRenderer(r);//添加点、线的样式

	     renderer.setChartTitleTextSize(15);//标注字体大小
		 renderer.setAxisTitleTextSize(15);
	     renderer.setZoomEnabled(false, false);//禁止缩放
	     renderer.setPanEnabled(true, false);//只允许横向拖动
	     renderer.setMarginsColor(Color.WHITE);//图表背景
	     renderer.setMargins(new int[] {0, (int) getResources().getDimension(R.dimen.chart_margin_left),
	    		 (int) getResources().getDimension(R.dimen.chart_margin_bottom), 0});//上左下右
	     
	     renderer.setXAxisMin(XMin);
	     renderer.setXAxisMax(XMax);
	     renderer.setYAxisMin(YMin);
	     renderer.setYAxisMax(YMax);

	     renderer.setPanLimits(new double[] {-5, XMax, 0, 0});//限定x轴拖动范围为-5到XMax，y轴为0
	     renderer.setAxesColor(chartColor);//坐标轴颜色
	     renderer.setYLabelsAlign(Paint.Align.RIGHT);
	     renderer.setXLabelsAlign(Paint.Align.CENTER);
	     
	     renderer.setLabelsTextSize(getResources().getDimension(R.dimen.chart_label_size));
	     renderer.setXLabelsColor(chartColor);
	     renderer.setYLabelsColor(0, chartColor);
	     renderer.setXLabels(0);
	     renderer.setYLabels(3);
	     renderer.setBarSpacing(2.6f);//柱间距
	     
	     renderer.setShowLegend(false);//不显示图例
	     renderer.setShowGridX(true);//显示刻度
	     renderer.setGridColor(chartColor);//刻度颜色对应坐标轴颜色
	     return renderer;
	}
	
	/////////////////////////////////////////////////
	/**
	 * 启动分享意图
	 */
	private void initShareIntent() {
		// Shares plain text made of the device name, the current time as "MM月dd日  HH:mm" and the
		// readings from getRecentDataString. If no app can take the chooser intent,
		// ActivityNotFoundException is caught and a toast is shown instead.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String temp = getRecentDataString();
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日  HH:mm");//时间格式
		String currentTime = sdf.format(new Date());
		String tmp = deviceName + ":\r\n" + currentTime + "\r\n" + temp;
		intent.putExtra(Intent.EXTRA_TEXT, tmp);
		intent = Intent.createChooser(intent, "分享：");
		if (intent != null) {
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "Can't find share component to share",
						Toast.LENGTH_SHORT).show();
			}
		}
	}	
	/**
	 * Builds one line per indicator that has a latest value, scaled as on the tiles (PM2.5 ÷ 100,
	 * formaldehyde ÷ 1000) but without checking the record hour. PM2.5 is graded at 35/75/110/150
	 * and formaldehyde at 0.08/0.3/0.5. Example: PM2.5 "4200" and formaldehyde "50" give "PM2.5:
	 * 42.0 μg/m³ 良" and "甲醛: 0.05 mg/m³ 符合国家标准".
	 */
	private String getRecentDataString(){
		String pm25 = "", cho = "", temp = "", wet = "", status = "";
		if(latestPM25Data.getValue()==null){
			pm25 = "";
		}else{
			pm25 = "PM2.5: " + Double.parseDouble(latestPM25Data.getValue()) / 100 + " μg/m³";
		}
		if(latestChoData.getValue()==null){
			cho = "";
		}else{
			cho = "甲醛: " +  Double.parseDouble(latestChoData.getValue()) / 1000 + " mg/m³";
		}
		if(latestTempData.getValue()==null){
			temp = "";
		}else{
			temp = "温度: " + latestTempData.getValue() + " ℃\r\n";
		}
		if(latestWetData.getValue()==null){
			wet = "";
		}else{
			wet = "湿度: " + latestWetData.getValue() + "%\r\n";
		}
		//添加各指标状态
        if(!pm25.equals("")){
        	double pm = Double.parseDouble(latestPM25Data.getValue()) / 100;
            if(pm < 35){
                pm25+=" 优\r\n";
            }else if(pm<75){
            	pm25+=" 良\r\n";
            }else if(pm<110){
            	pm25+=" 轻度污染\r\n";
            }else if(pm<150){
            	pm25+=" 中度污染\r\n";
            }else{
            	pm25+=" 重度污染\r\n";
            }
        }
        if(!cho.equals("")){
        	double ch = Double.parseDouble(latestChoData.getValue()) / 1000;
            if(ch<0.08){
            	cho+=" 符合国家标准\r\n";
            }else if(ch<0.3){
            	cho+=" 轻度污染\r\n";
            }else if(ch<0.5){
            	cho+=" 中度污染\r\n";
            }else{
            	cho+=" 重度污染\r\n";
            }	
        }
		// The order is fixed as PM2.5, formaldehyde, temperature, humidity; indicators without a
		// value contribute an empty string.
		status =  pm25 + cho + temp + wet;	
		return status;
	}
	/**
	 * 加载本地数据并显示到图表中
	 */
	private void showLocalData(){
		// Draws what the database holds for curDevId before the first network refresh. Status "1"
		// rows become the latest Data objects, and status "0" rows are split by type into the
		// history lists. Without history nothing is drawn, but the latest objects are still set
		// for sharing and tapping.
		initLists();
		List<Data> listData = SplashActivity.dbManager.data_queryByDev(curDevId, "0");//取本地history
		List<Data> latestData = SplashActivity.dbManager.data_queryByDev(curDevId, "1");//取本地latest
		// If several latest rows share a type, the last one read wins.
		if(latestData.size()!=0){
			for (Data data : latestData) {
				if(data.getType().equals(Data.Type.PM25.getValue())){
					latestPM25Data = data;
				}
				if(data.getType().equals(Data.Type.CHO.getValue())){
					latestChoData = data;
				}
				if(data.getType().equals(Data.Type.TEMP.getValue())){
					latestTempData = data;
				}
				if(data.getType().equals(Data.Type.WET.getValue())){
					latestWetData = data;
				}
			}
		}else{
			Log.e(TAG, "latest data in native is null");
		}
		if(listData.size()!=0){//有本地数据
			//获取四种指标的历史数据并分类储存
			for (int i = 0; i < listData.size(); i++) {
				if(listData.get(i).getType().equals(Data.Type.PM25.getValue())){
					pm25List.add(listData.get(i));
					pm25ListValue.add(historyValue(listData.get(i)));
				}
				if(listData.get(i).getType().equals(Data.Type.CHO.getValue())){
					choList.add(listData.get(i));
					choListValue.add(historyValue(listData.get(i)));
				}
				if(listData.get(i).getType().equals(Data.Type.TEMP.getValue())){
					tempList.add(listData.get(i));
					tempListValue.add(historyValue(listData.get(i)));
				}
				if(listData.get(i).getType().equals(Data.Type.WET.getValue())){
					wetList.add(listData.get(i));
					wetListValue.add(historyValue(listData.get(i)));
				}
			}
			//排序，便于取最大和最小值
			Collections.sort(pm25ListValue);
			Collections.sort(choListValue);
			Collections.sort(tempListValue);
			Collections.sort(wetListValue);
			//不响铃
			ringtoneFlag = false;
			//根据本地数据中当前最新的值，获取具体指标的颜色
			changeCategoryColor(curCategory);
			//初始化数据，显示在输入框上
			categoryDataAdd(curCategory);
			Log.d(TAG, "本地数据加载完成");
		}else{
			Log.e(TAG, "history data in native is null");
		}
	}
	/**
	 * 历史数据的数值：无数据的小时存为 "null"，按 0 计入，与刷新时相同
	 */
	private double historyValue(Data data) {
		// Any other non-numeric string makes parseDouble throw; showLocalData is called only from
		// onCreate, whose catch absorbs it.
		return data.getValue().equals("null") ? 0 : Double.parseDouble(data.getValue());
	}
	/**
	 * 恢复霾表列表初始化
	 */
	private void initLists() {
		// New Data objects have null values, which categoryDataAdd, changeCategoryColor and
		// getRecentDataString all treat as having no reading.
		latestPM25Data = new Data();//最新数据更新,初始化保证下一个maibiao显示正常
		latestChoData = new Data();
		latestTempData = new Data();
		latestWetData = new Data();
		//霾表本地历史的批量数据
		pm25List.clear();
		choList.clear();
		tempList.clear();
		wetList.clear();
		//各自历史数据列表
		pm25ListValue.clear();
		choListValue.clear();
		tempListValue.clear();
		wetListValue.clear();
	}

	/**
	 * Every activity-level touch goes to the gesture detector, and its result decides whether the
	 * event counts as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	
	/**
	 * Moves ConsDev.index one step and restarts this activity, whose initData then shows the
	 * device at the new index because the new intent carries no deviceId. RIGHT steps back and
	 * LEFT forward; at either end the index is clamped and no restart happens. Example: with three
	 * devices at index 2, LEFT leaves the index at 2 and stays on screen.
	 */
	public void doResult(int action) {
		switch (action) {
		case RIGHT:
			if (ConsDev.index > 0) {
				ConsDev.index--;
				// The old instance is finished before the new one starts, and the new instance
				// reads the updated static index.
				finish();
				startActivity(new Intent(getApplication(), MainActivity.class));
			} else {
				ConsDev.index = 0;
			}
			break;
		case LEFT:
			if (ConsDev.index < locList.size()-1) {
				ConsDev.index++;
				finish();
				startActivity(new Intent(getApplication(), MainActivity.class));
			} else {
				ConsDev.index = locList.size()-1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A fling whose end point lies right of its start is RIGHT and one ending left of it is LEFT;
	 * a purely vertical fling (x = 0) changes nothing but is still reported as handled.
	 */
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {  
		@Override  
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
				float velocityY) {
			float x = e2.getX() - e1.getX();
			//处理左右滑动的事件
			if (x > 0) {
				doResult(RIGHT);// 向右滑梭
			} else if (x < 0) {
				doResult(LEFT);// 向左滑梭
			}
			return true;
		}
	};

	/**
	 * Recolors the header, indicator image, unit image and the four tiles: the selected tile gets
	 * a filled background and white text, and the others get an outline and the theme color. PM2.5
	 * and formaldehyde pick one of three themes by comparing their raw latest value with the
	 * ConsDev rank limits, and may set status_hint and play the notification tone; temperature and
	 * humidity use theme 1. When empty_hint holds text, the value is ignored and theme 1 is used.
	 */
	public void changeCategoryColor(int catetory){
		if(PM25==catetory){
			unit.setBackgroundDrawable(getResources().getDrawable(R.drawable.unit_pm25));
			// empty_hint still holds what the previous categoryDataAdd wrote, so this test
			// reflects the last draw rather than the one about to happen.
			if(empty_hint.getText().toString().equals("")){
				String tmp="0";
				if(latestPM25Data.getValue()==null){
					tmp = "0";
				}else{
					tmp = latestPM25Data.getValue();
				}
				// The band [RANK_2, RANK_4) gives theme 2 and may ring; status_hint then tells
				// [RANK_2, RANK_3) apart from [RANK_3, RANK_4).
				if(Double.parseDouble(tmp) >= ConsDev.PM25_RANK_2
							&&Double.parseDouble(tmp)<ConsDev.PM25_RANK_4){
					// The tone plays only when a refresh brought new readings (ringtoneFlag) and
					// the PM25BOX preference, read with default true, allows it.
					if(ringtoneFlag&&pm25sp.getBoolean(PM25BOX, true )){
						Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
						Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification); 
						r.play();
					}
					if(Double.parseDouble(tmp) >= ConsDev.PM25_RANK_2
							&&Double.parseDouble(tmp)<ConsDev.PM25_RANK_3){
						status_hint.setText("轻度污染");
					}
					if(Double.parseDouble(tmp) >= ConsDev.PM25_RANK_3
							&&Double.parseDouble(tmp)<ConsDev.PM25_RANK_4){
						if(empty_hint.getText().toString().equals("")){
							status_hint.setText("中度污染");
						}
					}				
					chartColor = this.getResources().getColor(R.color.chartColor2);
					categoryImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_pm25_2));
					alterBK.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_bk_2));
					pm25View.setBackgroundColor(this.getResources().getColor(R.color.main2));
					choView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_2));
					tempView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_2));
					wetView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_2));	
					pm25Text.setTextColor(this.getResources().getColor(R.color.white));
					pm25Value.setTextColor(this.getResources().getColor(R.color.white));
					choText.setTextColor(this.getResources().getColor(R.color.main2));
					choValue.setTextColor(this.getResources().getColor(R.color.main2));
					tempText.setTextColor(this.getResources().getColor(R.color.main2));
					tempValue.setTextColor(this.getResources().getColor(R.color.main2));
					wetText.setTextColor(this.getResources().getColor(R.color.main2));
					wetValue.setTextColor(this.getResources().getColor(R.color.main2));	
				}else if(Double.parseDouble(tmp) >= ConsDev.PM25_RANK_4){
					if(ringtoneFlag&&pm25sp.getBoolean(PM25BOX, true )){					
						Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
					    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);  
					    r.play();
					}
					if(empty_hint.getText().toString().equals("")){
						status_hint.setText("重度污染");
					}
					chartColor = this.getResources().getColor(R.color.chartColor3);
					categoryImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_pm25_3));
					alterBK.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_bk_3));
					pm25View.setBackgroundColor(this.getResources().getColor(R.color.main3));
					choView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_3));
					tempView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_3));
					wetView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_3));
					pm25Text.setTextColor(this.getResources().getColor(R.color.white));
					pm25Value.setTextColor(this.getResources().getColor(R.color.white));
					choText.setTextColor(this.getResources().getColor(R.color.main3));
					choValue.setTextColor(this.getResources().getColor(R.color.main3));
					tempText.setTextColor(this.getResources().getColor(R.color.main3));
					tempValue.setTextColor(this.getResources().getColor(R.color.main3));
					wetText.setTextColor(this.getResources().getColor(R.color.main3));
					wetValue.setTextColor(this.getResources().getColor(R.color.main3));
				}else{
					if(Double.parseDouble(tmp) >= ConsDev.PM25_RANK_1){
						if(empty_hint.getText().toString().equals("")){
							status_hint.setText("良");
						}
					}else{
						if(empty_hint.getText().toString().equals("")){
							status_hint.setText("优");
						}
					}
					chartColor = this.getResources().getColor(R.color.chartColor1);
					categoryImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_pm25_1));
					alterBK.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_bk_1));
					pm25View.setBackgroundColor(this.getResources().getColor(R.color.main1));
					choView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
					tempView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
					wetView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
					pm25Text.setTextColor(this.getResources().getColor(R.color.white));
					pm25Value.setTextColor(this.getResources().getColor(R.color.white));
					choText.setTextColor(this.getResources().getColor(R.color.main1));
					choValue.setTextColor(this.getResources().getColor(R.color.main1));
					tempText.setTextColor(this.getResources().getColor(R.color.main1));
					tempValue.setTextColor(this.getResources().getColor(R.color.main1));
					wetText.setTextColor(this.getResources().getColor(R.color.main1));
					wetValue.setTextColor(this.getResources().getColor(R.color.main1));
				}
			}else{
				chartColor = this.getResources().getColor(R.color.chartColor1);
				categoryImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_pm25_1));
				alterBK.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_bk_1));
				pm25View.setBackgroundColor(this.getResources().getColor(R.color.main1));
				choView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
				tempView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
				wetView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
				pm25Text.setTextColor(this.getResources().getColor(R.color.white));
				pm25Value.setTextColor(this.getResources().getColor(R.color.white));
				choText.setTextColor(this.getResources().getColor(R.color.main1));
				choValue.setTextColor(this.getResources().getColor(R.color.main1));
				tempText.setTextColor(this.getResources().getColor(R.color.main1));
				tempValue.setTextColor(this.getResources().getColor(R.color.main1));
				wetText.setTextColor(this.getResources().getColor(R.color.main1));
				wetValue.setTextColor(this.getResources().getColor(R.color.main1));
			}
		}
		if(CHO==catetory){
			unit.setBackgroundDrawable(getResources().getDrawable(R.drawable.unit_cho));
			if(empty_hint.getText().toString().equals("")){
				String tmp="0";
				if(latestChoData.getValue()==null){
					tmp = "0";
				}else{
					tmp = latestChoData.getValue();
				}
				Double choTemp = Double.parseDouble(tmp);
				// Negative raw formaldehyde values have 256 added before comparison, e.g. −56
				// becomes 200.
				if(choTemp<0) choTemp+=256;
				if(choTemp >= ConsDev.CHO_RANK_1&&choTemp<ConsDev.CHO_RANK_3){
					// This band reads CHOBOX with default false, while the upper band reads it
					// with default true, so an unset preference rings only for the highest band.
					if(ringtoneFlag&&chosp.getBoolean(CHOBOX, false )){
						Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
						Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);  
						r.play();
					}
					if(choTemp >= ConsDev.CHO_RANK_1&&choTemp<ConsDev.CHO_RANK_2){
						if(empty_hint.getText().toString().equals("")){
							status_hint.setText("轻度污染");
						}
					}else if(choTemp >= ConsDev.CHO_RANK_2&&choTemp<ConsDev.CHO_RANK_3){
						if(empty_hint.getText().toString().equals("")){
							status_hint.setText("中度污染");
						}
					}
					chartColor = this.getResources().getColor(R.color.chartColor2);
					categoryImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_cho_2));
					alterBK.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_bk_2));
					pm25View.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_2));
					choView.setBackgroundColor(this.getResources().getColor(R.color.main2));
					tempView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_2));
					wetView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_2));	
					pm25Text.setTextColor(this.getResources().getColor(R.color.main2));
					pm25Value.setTextColor(this.getResources().getColor(R.color.main2));
					choText.setTextColor(this.getResources().getColor(R.color.white));
					choValue.setTextColor(this.getResources().getColor(R.color.white));
					tempText.setTextColor(this.getResources().getColor(R.color.main2));
					tempValue.setTextColor(this.getResources().getColor(R.color.main2));
					wetText.setTextColor(this.getResources().getColor(R.color.main2));
					wetValue.setTextColor(this.getResources().getColor(R.color.main2));	
				}else if(choTemp >= ConsDev.CHO_RANK_3){
					if(ringtoneFlag&&chosp.getBoolean(CHOBOX, true )){
						Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
						Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);  
						r.play();
					}
					if(empty_hint.getText().toString().equals("")){
						status_hint.setText("重度污染");
					}
					chartColor = this.getResources().getColor(R.color.chartColor3);
					categoryImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_cho_3));
					alterBK.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_bk_3));
					pm25View.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_3));
					choView.setBackgroundColor(this.getResources().getColor(R.color.main3));
					tempView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_3));
					wetView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_3));
					pm25Text.setTextColor(this.getResources().getColor(R.color.main3));
					pm25Value.setTextColor(this.getResources().getColor(R.color.main3));
					choText.setTextColor(this.getResources().getColor(R.color.white));
					choValue.setTextColor(this.getResources().getColor(R.color.white));
					tempText.setTextColor(this.getResources().getColor(R.color.main3));
					tempValue.setTextColor(this.getResources().getColor(R.color.main3));
					wetText.setTextColor(this.getResources().getColor(R.color.main3));
					wetValue.setTextColor(this.getResources().getColor(R.color.main3));
				}else{
					if(empty_hint.getText().toString().equals("")){
						status_hint.setText("符合标准");
					}
					chartColor = this.getResources().getColor(R.color.chartColor1);
					categoryImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_cho_1));
					alterBK.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_bk_1));
					pm25View.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
					choView.setBackgroundColor(this.getResources().getColor(R.color.main1));
					tempView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
					wetView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
					pm25Text.setTextColor(this.getResources().getColor(R.color.main1));
					pm25Value.setTextColor(this.getResources().getColor(R.color.main1));
					choText.setTextColor(this.getResources().getColor(R.color.white));
					choValue.setTextColor(this.getResources().getColor(R.color.white));
					tempText.setTextColor(this.getResources().getColor(R.color.main1));
					tempValue.setTextColor(this.getResources().getColor(R.color.main1));
					wetText.setTextColor(this.getResources().getColor(R.color.main1));
					wetValue.setTextColor(this.getResources().getColor(R.color.main1));	
				}
			}else{
				chartColor = this.getResources().getColor(R.color.chartColor1);
				categoryImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_cho_1));
				alterBK.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_bk_1));
				pm25View.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
				choView.setBackgroundColor(this.getResources().getColor(R.color.main1));
				tempView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
				wetView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
				pm25Text.setTextColor(this.getResources().getColor(R.color.main1));
				pm25Value.setTextColor(this.getResources().getColor(R.color.main1));
				choText.setTextColor(this.getResources().getColor(R.color.white));
				choValue.setTextColor(this.getResources().getColor(R.color.white));
				tempText.setTextColor(this.getResources().getColor(R.color.main1));
				tempValue.setTextColor(this.getResources().getColor(R.color.main1));
				wetText.setTextColor(this.getResources().getColor(R.color.main1));
				wetValue.setTextColor(this.getResources().getColor(R.color.main1));
			}
		}
		// Temperature and humidity have no thresholds here: the theme is 1 and status_hint is left
		// for categoryDataAdd to clear.
		if(TEMP==catetory){
			unit.setBackgroundDrawable(getResources().getDrawable(R.drawable.unit_temp));
			chartColor = this.getResources().getColor(R.color.chartColor1);
			categoryImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_temp_1));
			alterBK.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_bk_1));
			pm25View.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
			choView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
			tempView.setBackgroundColor(this.getResources().getColor(R.color.main1));
			wetView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
			pm25Text.setTextColor(this.getResources().getColor(R.color.main1));
			pm25Value.setTextColor(this.getResources().getColor(R.color.main1));
			choText.setTextColor(this.getResources().getColor(R.color.main1));
			choValue.setTextColor(this.getResources().getColor(R.color.main1));
			tempText.setTextColor(this.getResources().getColor(R.color.white));
			tempValue.setTextColor(this.getResources().getColor(R.color.white));
			wetText.setTextColor(this.getResources().getColor(R.color.main1));
			wetValue.setTextColor(this.getResources().getColor(R.color.main1));
		}
		if(WET==catetory){
			unit.setBackgroundDrawable(getResources().getDrawable(R.drawable.unit_wet));
			chartColor = this.getResources().getColor(R.color.chartColor1);
			categoryImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_wet_1));
			alterBK.setBackgroundDrawable(getResources().getDrawable(R.drawable.m_bk_1));
			pm25View.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
			choView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
			tempView.setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_1));
			wetView.setBackgroundColor(this.getResources().getColor(R.color.main1));
			pm25Text.setTextColor(this.getResources().getColor(R.color.main1));
			pm25Value.setTextColor(this.getResources().getColor(R.color.main1));
			choText.setTextColor(this.getResources().getColor(R.color.main1));
			choValue.setTextColor(this.getResources().getColor(R.color.main1));
			tempText.setTextColor(this.getResources().getColor(R.color.main1));
			tempValue.setTextColor(this.getResources().getColor(R.color.main1));
			wetText.setTextColor(this.getResources().getColor(R.color.white));
			wetValue.setTextColor(this.getResources().getColor(R.color.white));
		}
	}
	
	/////////////////////////定位///////////////////////////////////////////////////////
    /**
     * 设置相关参数
     */
    private void InitLocation(){
    	// Applies battery-saving mode, the coordinate type from coorType, a 5000 ms request
    	// interval and address lookup to the shared client; initData calls it before
    	// mLocationClient.start().
    	LocationClientOption option = new LocationClientOption();
        option.setLocationMode(locationMode);//设置定位模式
        option.setCoorType(coorType);//返回的定位结果是百度经纬度
        option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
        
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        
        mLocationClient.setLocOption(option);
    }

	/**
	 * 更新空气数据后台线程
	 */
	Runnable updateDataThread = new Runnable() {
		// Runs on its own thread and touches no views. The request body is the JSON object
		// {"devid": curDevId}, and the raw reply string travels to the main thread in the message
		// bundle under "responce".
		public void run() {
			try {
					String url = "http://service.example/rt/ap/v1/mb/mobile/update";
					JSONObject mJson = new JSONObject();
					mJson.put("devid", curDevId);
					String responce = HttpClientHelper.postData(url, mJson.toString());// 请求数据
					Log.i(TAG, "curDevId: "+curDevId + "\n"+"response "+responce);
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("responce", responce);
					message.setData(bundle);
					updateDataHandler.sendMessage(message);//交给主线程处理返回结果
				
			} catch (Exception e) {
				// This catch runs on the worker thread, so an empty message hands the failure to
				// updateDataHandler, which restores the button and shows the network toast.
				updateDataHandler.sendMessage(new Message());
				e.printStackTrace();
			}
		}
	};
	/**
	 * 会响铃的PM2.5、甲醛最新数据（数值和时间）
	 */
	private String latestAlertReadings() {
		// Concatenates the value and hour of the two indicators that can ring. Null fields become
		// the text "null", so the string can be compared even before any reading exists, and a
		// change in either value or hour counts as new data.
		return latestPM25Data.getValue() + latestPM25Data.getRecordTime()
				+ latestChoData.getValue() + latestChoData.getRecordTime();
	}
	/**
	 * 更新空气数据消息处理线程
	 */
	Handler updateDataHandler = new Handler(){
		// Restores the refresh icon before anything else, so every message, including failures,
		// ends the spinner. Replies with another code change nothing, and exceptions are only
		// printed.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressBar.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			try {
				Bundle bundle = msg.getData();
				String responce = bundle.getString("responce");
				if (!StringUtil.isEmpty(responce)) {
					JSONObject resJson = new JSONObject(responce);//response
					// equals("0") matches only a JSON string; a numeric 0 arrives as an Integer
					// and skips the update.
					if (resJson.get("code").equals("0")) {
						// initLists replaces the four latest Data objects and empties every list.
						// The parsing below then fills them from scratch, and a section missing
						// from the response leaves that indicator empty.
						// 刷新前的PM2.5、甲醛最新数据，用于判断是否拿到新的最新数据
						String lastLatest = latestAlertReadings();
						initLists();//恢复列表初始化
						// Deletes every stored row of this device before re-adding, so the
						// database holds only what this reply contains.
						SplashActivity.dbManager.data_delete(curDevId);//清除以前数据
						//数据解析处理（将返回的code，data等解析）
						JSONObject dataJson = new JSONObject(resJson.get("data")
								.toString());
						if (!dataJson.isNull("pm25")) {// 如果为空,表示这段时间内没数据
								JSONObject pm25Json = new JSONObject(dataJson
										.get("pm25").toString());
								// 保存最新数据
								latestPM25Data.setDevId(curDevId);
								latestPM25Data.setType(Data.Type.PM25.getValue());
								latestPM25Data.setValue(pm25Json.getString("value"));
								// Record times are cut to their first 13 characters, the
								// "yyyy-MM-dd HH" key that every freshness and hour lookup
								// compares against; a shorter string throws and ends the update at
								// this point.
								latestPM25Data.setRecordTime(pm25Json.getString("recordTime").substring(0, 13));
								latestPM25Data.setStatus("1");
								// Latest rows are saved with status "1", the status showLocalData
								// queries for latest readings.
								SplashActivity.dbManager.data_add(latestPM25Data);
						}
						if (!dataJson.isNull("cho")) {// 如果为空,表示这段时间内没数据
							JSONObject choJson = new JSONObject(dataJson
									.get("cho").toString());
							latestChoData.setDevId(curDevId);
							latestChoData.setType(Data.Type.CHO.getValue());
							latestChoData.setValue(choJson.getString("value"));
							latestChoData.setRecordTime(choJson.getString("recordTime").substring(0, 13));
							latestChoData.setStatus("1");
							SplashActivity.dbManager.data_add(latestChoData);
						}
						if (!dataJson.isNull("temp")) {// 如果为空,表示这段时间内没数据
							JSONObject tempJson = new JSONObject(dataJson
									.get("temp").toString());
							latestTempData.setDevId(curDevId);
							latestTempData.setType(Data.Type.TEMP.getValue());
							latestTempData.setValue(tempJson.getString("value"));
							latestTempData.setRecordTime(tempJson.getString("recordTime").substring(0, 13));
							latestTempData.setStatus("1");
							SplashActivity.dbManager.data_add(latestTempData);
						}
						if (!dataJson.isNull("wet")) {// 如果为空,表示这段时间内没数据
							JSONObject wetJson = new JSONObject(dataJson
									.get("wet").toString());
							latestWetData.setDevId(curDevId);
							latestWetData.setType(Data.Type.WET.getValue());
							latestWetData.setValue(wetJson.getString("value"));
							latestWetData.setRecordTime(wetJson.getString("recordTime").substring(0, 13));
							latestWetData.setStatus("1");
							SplashActivity.dbManager.data_add(latestWetData);
						}
						if (!dataJson.isNull("pm25s")) {// 如果为空,表示这段时间内没数据
							JSONArray pm25ssJson = new JSONArray(dataJson
									.get("pm25s").toString());
							// A local list shadows the field here, so the loops below name
							// MainActivity.this.timeList explicitly to reach the 24 hour keys.
							List<String> timeList = new ArrayList<String>();
							// The formaldehyde, temperature and humidity sections below iterate
							// the same field, so they see the 24 hour keys only when this section
							// has run; otherwise they see whatever labels timeList last held.
							get24XLables();//更新时间
							Map<String,String> time_value = new HashMap<String, String>();
							for (int i = 0; i < pm25ssJson.length(); i++) {
								JSONObject json = new JSONObject(pm25ssJson.get(i).toString());
								String reTime = json.getString("recordTime");
								reTime = reTime.substring(0, 13);
								// 保存到本地数据
								if(!time_value.containsKey(reTime)){
									time_value.put(reTime, json.getString("value"));
								}
							}
							// Produces exactly one history row per hour slot, in time order, even
							// when the server sent fewer; hours without data get "null" and count
							// as 0 in the value list.
							for (String time : MainActivity.this.timeList) {
								Data data = new Data();
								data.setDevId(curDevId);
								data.setType(Data.Type.PM25.getValue());
								data.setStatus("0");
								data.setRecordTime(time);
								if(time_value.containsKey(time)){
									data.setValue(time_value.get(time));
									// A value that does not parse as a number throws here and
									// stops the update after the rows already saved.
									pm25ListValue.add(Double.parseDouble(time_value.get(time)));
								}else{
									data.setValue("null");
									pm25ListValue.add((double) 0);
								}
								pm25List.add(data);
								SplashActivity.dbManager.data_add(data);
							}
						}
						if (!dataJson.isNull("chos")) {// 如果为空,表示这段时间内没数据
							JSONArray chossJson = new JSONArray(dataJson
									.get("chos").toString());
							Map<String,String> time_value = new HashMap<String, String>();
							for (int i = 0; i < chossJson.length(); i++) {
								JSONObject json = new JSONObject(chossJson.get(i).toString());
								String reTime = json.getString("recordTime");
								reTime = reTime.substring(0, 13);
								// 保存到本地数据
								if(!time_value.containsKey(reTime)){
									time_value.put(reTime, json.getString("value"));
								}
							}
							for (String time : MainActivity.this.timeList) {
								Data data = new Data();
								data.setDevId(curDevId);
								data.setType(Data.Type.CHO.getValue());
								data.setStatus("0");
								data.setRecordTime(time);
								if(time_value.containsKey(time)){
									data.setValue(time_value.get(time));
									choListValue.add(Double.parseDouble(time_value.get(time)));
								}else{
									data.setValue("null");
									choListValue.add((double) 0);
								}
								choList.add(data);
								SplashActivity.dbManager.data_add(data);
							}
						}
						if (!dataJson.isNull("temps")) {// 如果为空,表示这段时间内没数据
							JSONArray tempssJson = new JSONArray(dataJson
									.get("temps").toString());
							Map<String,String> time_value = new HashMap<String, String>();
							for (int i = 0; i < tempssJson.length(); i++) {
								JSONObject json = new JSONObject(tempssJson.get(i).toString());
								String reTime = json.getString("recordTime");
								reTime = reTime.substring(0, 13);
								// 保存到本地数据								
								if(!time_value.containsKey(reTime)){
									time_value.put(reTime, json.getString("value"));								
								}
							}
							for (String time : MainActivity.this.timeList) {
								Data data = new Data();
								data.setDevId(curDevId);
								data.setType(Data.Type.TEMP.getValue());
								data.setStatus("0");
								data.setRecordTime(time);
								if(time_value.containsKey(time)){
									data.setValue(time_value.get(time));
									tempListValue.add(Double.parseDouble(time_value.get(time)));
								}else{
									data.setValue("null");
									tempListValue.add((double) 0);
								}
								tempList.add(data);
								SplashActivity.dbManager.data_add(data);
							}
						}
						if (!dataJson.isNull("wets")) {// 如果为空,表示这段时间内没数据
							JSONArray wetssJson = new JSONArray(dataJson
									.get("wets").toString());
							Map<String,String> time_value = new HashMap<String, String>();
							for (int i = 0; i < wetssJson.length(); i++) {
								JSONObject json = new JSONObject(wetssJson.get(i).toString());
								String reTime = json.getString("recordTime");
								reTime = reTime.substring(0, 13);
								// 保存到本地数据
								if(!time_value.containsKey(reTime)){
									time_value.put(reTime, json.getString("value"));
								}
							}
							for (String time : MainActivity.this.timeList) {
								Data data = new Data();
								data.setDevId(curDevId);
								data.setType(Data.Type.WET.getValue());
								data.setStatus("0");
								data.setRecordTime(time);
								if(time_value.containsKey(time)){
									data.setValue(time_value.get(time));
									wetListValue.add(Double.parseDouble(time_value.get(time)));
								}else{
									data.setValue("null");
									wetListValue.add((double) 0);
								}
								wetList.add(data);
								SplashActivity.dbManager.data_add(data);
							}
						}
						//按从小到大顺序排列历史数据数值，用于计算本地数据的最值y
						Collections.sort(pm25ListValue);
						Collections.sort(choListValue);
						// ringtoneFlag is true only for the changeCategoryColor call that follows,
						// and only when latestAlertReadings differs from the snapshot taken before
						// initLists, so ticks that bring the same readings stay silent.
						Collections.sort(tempListValue);
						Collections.sort(wetListValue);
						//拿到新的最新数据时需要响铃
						ringtoneFlag = !lastLatest.equals(latestAlertReadings());
						//根据最新数据中当前最新的值，获取具体指标分类的颜色
						changeCategoryColor(curCategory);						
						//响过一次，点选指标时不再响铃
						ringtoneFlag = false;
						//根据数据中最新的值初始化界面
						categoryDataAdd(curCategory);
					}
			}else{
				// Reached for an empty or missing reply, including the empty message the request
				// thread sends when it fails.
				Toast.makeText(MainActivity.this,"网络连接异常,请稍后再试", Toast.LENGTH_SHORT).show();
			}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	/**
	 * 响应定时刷新各消息，在主线程中更新UI
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// REFRESH shows the spinner while a refresh runs, NOCONNECTION reports no network, and
			// RESETVIEW resets the values when no device is selected.
			case Constant.REFRESH:
				// Swaps the refresh icon for the spinner; updateDataHandler swaps them back when
				// the reply arrives.
				progressBar.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
				break;
			case Constant.NOCONNECTION:
				Toast.makeText(getApplication(),  "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case Constant.RESETVIEW://当前无霾表时恢复UI界面
				// Only resets the displayed texts; the timer task has already cleared the lists.
				initializeTextView();
			default:
				break;
			}
		}
	};
	/**
	 * 各指标区域及顶部按钮的点击监听
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		// Tapping a tile makes it the current indicator, recolors, and redraws when that indicator
		// has history. The tile value is then re-read with a stricter rule than categoryDataAdd:
		// only a current-hour reading counts, and PM2.5 always gets one decimal. Example: a
		// current-hour PM2.5 of "12000" shows "120.0" here, where categoryDataAdd shows "120".
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_popup://显示+弹出框
				mPopupView.show(mPopup);//点加号显示弹出窗
				break;	
			case R.id.main_refresh://点击刷新
				if (new ConnectionDetector(getApplication()).isConnectingTOInternet()) {
					// 尝试刷新--有网络启动刷新动画
					progressBar.setVisibility(View.VISIBLE);
					refresh.setVisibility(View.GONE);
					// Every tap starts a separate request thread; the spinner stays until
					// updateDataHandler handles the reply.
					new Thread(updateDataThread).start();
				} else {
					Toast.makeText(getApplication(),  "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.main_share:
				//执行分享操作
				initShareIntent();
				break;
			case R.id.pm25:
				//触发各分类点击事件
 				curCategory = PM25;				
 				// changeCategoryColor runs before categoryDataAdd so chartColor is ready when the
 				// renderer is rebuilt; with an empty list only the colors change and a toast
 				// reports the missing data.
 				changeCategoryColor(curCategory);
 				if(pm25ListValue.size()!=0){
 					categoryDataAdd(curCategory);
 					String valueString = "0";
 					if (latestPM25Data.getValue()!=null&&latestPM25Data.getRecordTime().equals(getCurrentTimeString())) {
 						double value = Double.parseDouble(latestPM25Data.getValue()) / 100;// 获得实时数据	 				
 						valueString = String.format("%.1f", value);							
 					} else {
 						valueString = "0";
 					}
 					category.setText(valueString);
 				}else{
 					Toast.makeText(getApplication(),  "PM2.5无数据", Toast.LENGTH_SHORT).show();
 				}
				break;
			case R.id.cho:
 				curCategory = CHO;
 				changeCategoryColor(curCategory);
 				if(choListValue.size()!=0){
 					categoryDataAdd(curCategory);
 					String choValueString = "0";
 					if (latestChoData.getValue()!=null&&latestChoData.getRecordTime().equals(getCurrentTimeString())) {
 						double value = Double.parseDouble(latestChoData.getValue()) / 1000;// 获得实时数据
 						if(value<0) value+=0.256;
 						choValueString = String.format("%.3f", value);
 					} else {
 						choValueString = "0";
 					}
 					category.setText(choValueString);
 				}else{
 					Toast.makeText(getApplication(),  "甲醛无数据", Toast.LENGTH_SHORT).show();
 				}
 				break;
			case R.id.temp:
 				curCategory = TEMP;
 				changeCategoryColor(curCategory);
 				if(tempListValue.size()!=0){
 					categoryDataAdd(curCategory);
 					if (latestTempData.getValue()!=null&&latestTempData.getRecordTime().equals(getCurrentTimeString())) {
 						category.setText(latestTempData.getValue());	
 					} else {
 						category.setText("0");
 					}
 				}else{
 					Toast.makeText(getApplication(),  "温度无数据", Toast.LENGTH_SHORT).show();
 				}				
 				break;
			case R.id.wet:
 				curCategory = WET;
 				changeCategoryColor(curCategory);
 				if(wetListValue.size()!=0){
 					categoryDataAdd(curCategory);
 					if (latestWetData.getValue()!=null&&latestWetData.getRecordTime().equals(getCurrentTimeString())) {
 						category.setText(latestWetData.getValue());	
 					} else {
 						category.setText("0");
 					}
 				}else{
 					Toast.makeText(getApplication(),  "湿度无数据", Toast.LENGTH_SHORT).show();
 				}
 				break;
			default:
				break;
			}
		}
	};
}
