/*
 * Shared setup and helpers for the Robolectric tests. Before each test it starts a CloudStandIn
 * server on loopback with fixed readings and publishes its address in the haze.cloud system
 * property. It opens a new DBManager and hands it to SplashActivity, resets the app's static flags
 * and starts counting alert sounds. Screens started through start() or follow() are recorded and
 * torn down after the test, along with the server and the property. Further helpers poll for
 * asynchronous results and seed device and reading rows.
 */
package com.gardanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.gardanex.application.AppManage;
import com.gardanex.bean.Data;
import com.gardanex.bean.Device;
import com.gardanex.common.ConsDev;
import com.gardanex.db.DBManager;
import com.gardanex.location.LocationApplication;
import com.gardanex.splash.SplashActivity;

import cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh cloud stand-in on loopback, with the app's database open as
 * SplashActivity leaves it, and closes the screens it started afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HazeTestBase {
	protected static final String METER = "MAI-N1-1234567";
	/** A meter that sends no temperature or humidity. */
	protected static final String NO_CLIMATE = "MAI-N1-2222222";
	/**
	 * Each entry is device id, reading type, raw value and a further number, in the form the
	 * server is given. The tests expect pm25 4200 to show as "42.0" and cho 60 as "0.060".
	 */
	protected static final List<String> READINGS = Arrays.asList(METER + ",pm25,4200,0", METER + ",pm25,8100,2",
			METER + ",cho,60,0", METER + ",temp,24,0", METER + ",wet,55,0", NO_CLIMATE + ",pm25,16500,0",
			NO_CLIMATE + ",cho,520,0");

	protected CloudStandIn cloud;
	protected DBManager db;
	/** How many alert sounds the app has played. */
	protected int sounds;
	/**
	 * Every screen started by this base, kept so stopAll can destroy any still alive.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	/**
	 * Static fields survive from one test to the next in the same JVM, so each one the app reads
	 * is reset here before the test runs.
	 */
	@Before
	public void startCloud() throws Exception {
		cloud = startCloud("1.0");
		db = new DBManager(RuntimeEnvironment.getApplication());
		SplashActivity.dbManager = db;
		ConsDev.index = 0;
		LocationApplication.bindFlag = false;
		AppManage.getInstance().finishPreActivities();
		// the host's notification sound, which the alerts play
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Settings.System.DEFAULT_NOTIFICATION_URI.toString()),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		// Each MediaPlayer the app creates counts as one alert sound.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds++);
	}

	/**
	 * Stops any running server first, so a test that asks for another version replaces the server
	 * from setup. The port passed is 0, and the real port is read back from the server.
	 */
	protected CloudStandIn startCloud(String version) throws Exception {
		if (cloud != null) {
			cloud.stop();
		}
		cloud = new CloudStandIn(0, READINGS, version, "http://127.0.0.1/haze.apk");
		System.setProperty("haze.cloud", "http://127.0.0.1:" + cloud.port());
		return cloud;
	}

	@After
	public void stopAll() {
		for (ActivityController<?> controller : controllers) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		cloud.stop();
		System.clearProperty("haze.cloud");
	}

	protected <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
		// setup() runs the screen through create, start and resume, so it is ready to click when
		// returned.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		return controller;
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		return controller(type, intent).get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Starts the screen the given one asked for last, as Android would. */
	protected Activity follow(Activity from) {
		// Some starts are recorded on the activity's shadow and others on the application's, so
		// the activity is checked first and the application after.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		try {
			return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets background threads and the main looper run until the condition holds. */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each round idles the main looper for 50 ms of virtual time and then checks the condition. It
	 * sleeps 50 ms of real time so background threads can progress, and throws AssertionError once
	 * the timeout has passed. A condition that already holds returns after a single idle.
	 */
	protected static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	protected static String hour(int hoursAgo) {
		// Formats the time to the hour, so hour(0) is the current hour and hour(23) the hour 23
		// hours earlier. The long literal keeps the multiplication out of int range.
		return new SimpleDateFormat("yyyy-MM-dd HH").format(new Date(System.currentTimeMillis() - hoursAgo * 3600000L));
	}

	/**
	 * Every meter gets the password "a1b2c3d4", which the Wi-Fi reset test expects to see passed
	 * on.
	 */
	protected void storeDevice(String devId, String name, String userId, String status) {
		Device dev = new Device();
		dev.setDevId(devId);
		dev.setPwd("a1b2c3d4");
		dev.setDevName(name);
		dev.setUserId(userId);
		dev.setStatus(status);
		db.dev_add(dev);
	}

	/** Stores latest values of this hour and a 24-hour history as the refresh leaves them. */
	protected void storeReadings(String devId, String pm25, String cho, String temp, String wet) {
		// Each row pairs a reading type's stored name with the value to store; a null value skips
		// that type entirely.
		String[][] values = { { Data.Type.PM25.getValue(), pm25 }, { Data.Type.CHO.getValue(), cho },
				{ Data.Type.TEMP.getValue(), temp }, { Data.Type.WET.getValue(), wet } };
		for (String[] value : values) {
			if (value[1] == null) {
				continue;
			}
			// One latest row (status "1") for the current hour, then 24 history rows (status "0")
			// running from 23 hours back to now. Only the current hour holds the value and the
			// rest hold the string "null". With all four values given, this yields 4 latest rows
			// and 96 history rows.
			db.data_add(data(devId, value[0], value[1], hour(0), "1"));
			for (int i = 23; i >= 0; i--) {
				db.data_add(data(devId, value[0], i == 0 ? value[1] : "null", hour(i), "0"));
			}
		}
	}

	protected static Data data(String devId, String type, String value, String time, String status) {
		Data data = new Data();
		data.setDevId(devId);
		data.setType(type);
		data.setValue(value);
		data.setRecordTime(time);
		data.setStatus(status);
		return data;
	}
}
