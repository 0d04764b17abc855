/*
 * Gathers the app's shared constants in one class of static finals: Chinese user-facing prompts
 * for connecting a device and Wi-Fi, hexadecimal integer status codes, short ASCII key strings,
 * and four double limits. Nothing here is computed, and every field is a compile-time constant.
 * Other classes that read them therefore get the values inlined when they are compiled, so
 * changing a value means recompiling those classes too.
 */
package com.gardanex.maibiao.constant;

public class Constant {
	public static final String MAIBIAO_WIFI_RESTARTING="霾表正在连网，大约需要20秒，请稍等";
	/**
	 * The concatenated text holds two line breaks, so it shows as three lines; the leading spaces
	 * pad the first line.
	 */
	public static final String DISCONNECTION_SUCCEED="   霾表配置成功!\n请按POWER键关闭二维码界面\n"
			+ "再 长按POWER键开启霾表";
	/**
	 * Despite the name, the value is the one-character text "0", not an empty string, so it does
	 * not equal "".
	 */
	public static final String EMPTY = "0";
	public static final String WIFI_SCANNING = "网络搜索中";
	public static final String WIFI_SCAN_FINISHED = "网络名";
	public static final String INPUT_PASSWORD = "请输入密码";
	public static final String MAIBIAO_PASSWORD_SUCCEED = "霾表密码验证成功";
	public static final String MAIBIAO_PASSWORD_FAILED = "霾表密码验证失败";
	public static final String CONNECTION_SUCCEED = "连接成功!";
	public static final String CONNECTION_FAILED = "连接失败!";
	public static final String CONNECTION_TIMEOUT = "连接超时,请重试!";
	public static final String MAIBIAO_CONNECTION_FAILED = "霾表连接失败!";
	public static final String MAIBIAO_CONNECTION_FAILED_RESTART = "霾表连接失败,请重启霾表至二维码模式!";
	/**
	 * Holds the same text as INPUT_PASSWORD, so the two fields compare equal.
	 */
	public static final String INPUT_PASSWORD_HINT = "请输入密码";
	public static final String CONNECT = "连接";
	public static final String CANCEL = "取消";
	public static final String ADD_DEVICE = "添加霾表";
	public static final String WIFI_IS_NOT_ENABLE = "WIFI没有打开";
	public static final String NOT_FIND_TRY_AGAIN = "请打开霾表的二维码界面!";
	public static final String MAIBIAO_NO_SIGNAL_HINT = "请打开霾表的二维码界面,连接并配置霾表";
	public static final String MAIBIAO_SIGNAL = "Mai";
	/**
	 * Integer codes are mostly grouped by hex hundreds: 0x1xx for WIFI_ names, 0x2xx for device
	 * connection, 0x3xx for searching, 0x4xx for scan and list updates, and 0x5xx for view
	 * refresh. Every code in the class is distinct, so any two can be told apart by value. A new
	 * code must avoid the ones already taken, such as 0x103, which is declared out of order.
	 */
	public static final int WIFI_CONNECTED = 0x101;
	public static final int WIFI_CONNECT_FAILED = 0x102;
	public static final int WIFI_RECONNECTED = 0x104;
	public static final int WIFI_PASSWORD_FAILED = 0x105;
	public static final int WIFI_CONNECTING = 0x103;
	public static final int WIFI_CONNECT_TIME_OUT = 0x106;
	public static final int UPDATE_MIAOBIAO_LIST = 0x401;
	public static final int MAIBIAO_CONNECTED = 0x202;
	public static final int START_CONNECT_MAIBIAO = 0x201;
	public static final int MAIBIAO_CONNECTING = 0x203;
	public static final int MAIBIAO_CONNECT_FAILED = 0x204;
	public static final String ERROR_CONNECTING = "WIFI密码错误";
	public static final String MAIBIAO_IS_CONNECTING = "手机正在连接霾表";
	public static final String MAIBIAO_NOT_CONNECTED = "霾表未连接";
	public static final String OPEN_DEVICE_TO_UPLOAD = "请检查手机和霾表的网络连接";
	public static final int SCANNING_WIFI = 0x402;
	public static final int SCANNING_WIFI_FINISHED = 0x403;
	/**
	 * Holds the same text as SSID below, so the two are interchangeable wherever they are compared
	 * by value.
	 */
	public static final String MAIBIAO_SSID = "ssid";
	public static final int WIFI_NOT_OPEN = 0x404;
	public static final int MAIBIAO_WIFI_RESET = 0x405;
	public static final int MAIBIAO_RECONNECT_FAILED = 0x205;
	public static final int MAIBIAO_RECONNECTED = 0x407;
	public static final int START_RECONNECTING_MAIBIAO = 0x406;
	public static final int MAIBIAO_WIFI_RESET_COUNT = 0x206;
	public static final String LOCATION_BEDROOM = "卧室的霾表";
	public static final String LOCATION_DINNING_ROOM = "客厅的霾表";
	public static final String LOCATION_CAR = "车子里的霾表";
	public static final String LOCATION_OFFICE = "办公室的霾表";
	public static final String LOCATION_DEFAULT = "我的霾表";

	/**
	 * These are plain ASCII strings in key-like form, unlike the prompts above; RESETNAME,
	 * RESETPASSWORD and RESETSSID further down follow the same style.
	 */
	public static final String SSID = "ssid";
	public static final String PASS = "password";

	public static final String WIFI_SSID = "wifi_ssid";
	public static final String DEVICEID = "deviceId";

	public static final String SERIAL = "serialNumber";

	public static final String SERIAL_PASS = "serialNumberAndPassword";

	public static final String KEYSTORE = "keystore";
	public static final String PASSWORD = "input_password";
	public static final String SELECTED_SSID = "selected_ssid";
	public static final String RENAME = "input_name";
	public static final String UPDATE_STATUS = "霾表连接WIFI成功, 手机正在重连WIFI";
	public static final int SEARCHING_FOR_MAIBIAO = 0x301;
	public static final int SEARCHING_FOR_WIFI = 0x302;
	
	public static final int REFRESH = 0x501;
	public static final int NOCONNECTION = 0x502;
	
	public static final int RESETVIEW = 0x503;
	
	public static final String RESETNAME = "resetName";
	public static final String RESETPASSWORD = "resetPassword";
	public static final String RESETSSID = "resetSSID";
	
	/**
	 * Double limits of 0.5, 400, 60 and 80; the class itself applies them nowhere.
	 */
	public static final double CHO_MAX= 0.5;
	public static final double PM_MAX= 400;
	
	public static final double TEMP_MAX= 60;
	public static final double WET_MAX= 80;

}
