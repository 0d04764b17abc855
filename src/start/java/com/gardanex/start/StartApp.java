/*
 * The app's start under Robolectric, its host here: brings up the cloud stand-in on loopback with
 * the readings of src/start/resources/readings.csv, points haze.cloud at it, stores a user with one
 * meter not yet bound (as the add-meter screens leave it), launches SplashActivity, lets the app run
 * about 15 seconds and prints what the main screen shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.gardanex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.gardanex.bean.Device;
import com.gardanex.bean.User;
import com.gardanex.db.DBManager;
import com.gardanex.haze.MainActivity;
import com.gardanex.haze.R;
import com.gardanex.splash.SplashActivity;

import cloud.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		CloudStandIn cloud = new CloudStandIn(0, Files.readAllLines(Paths.get("src/start/resources/readings.csv")),
				"1.0", "http://127.0.0.1/haze.apk");
		System.setProperty("haze.cloud", "http://127.0.0.1:" + cloud.port());
		try {
			DBManager db = new DBManager(RuntimeEnvironment.getApplication());
			User user = new User();
			user.setUserId("demo");
			db.user_add(user);
			Device meter = new Device();
			meter.setDevId("MAI-N1-1234567");
			meter.setPwd("a1b2c3d4");
			meter.setDevName("客厅的霾表");
			meter.setUserId("demo");
			meter.setStatus("1");
			db.dev_add(meter);
			db.closeDB();
			// the host's notification sound, which the alerts play
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Settings.System.DEFAULT_NOTIFICATION_URI.toString()),
					new ShadowMediaPlayer.MediaInfo(500, 0));
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			Intent next = shadowOf(splash).getNextStartedActivity();
			Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			for (int i = 0; i < 150; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			System.out.println("== 主界面 ==");
			for (int id : new int[] { R.id.main_title, R.id.category_value, R.id.status_hint, R.id.empty_hint,
					R.id.pm25Value, R.id.choValue, R.id.tempValue, R.id.wetValue }) {
				TextView view = (TextView) main.findViewById(id);
				System.out.println(main.getResources().getResourceEntryName(id) + ": " + view.getText());
			}
		} finally {
			System.clearProperty("haze.cloud");
			cloud.stop();
		}
	}
}
