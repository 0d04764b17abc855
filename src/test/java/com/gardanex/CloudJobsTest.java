/*
 * Drives the app's screens against the CloudStandIn server and checks what they show and what
 * reaches the database or the server. It covers the main screen's refresh, the splash screen's
 * device sync, renaming, location reporting on first bind, the update check and feedback. Each
 * test seeds state through the HazeTestBase helpers and cloud.devices, starts a screen and clicks.
 * It then polls with waitFor, because the app's network replies only land once the main looper is
 * idled. Toasts, dialogs and started intents are read back through Robolectric shadows.
 */
package com.gardanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.gardanex.bean.User;
import com.gardanex.haze.DevManageActivity;
import com.gardanex.haze.DevRenameActivity;
import com.gardanex.haze.FeedbackActivity;
import com.gardanex.haze.MainActivity;
import com.gardanex.haze.R;
import com.gardanex.location.LocationApplication;
import com.gardanex.splash.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CloudJobsTest extends HazeTestBase {

	/**
	 * The server's raw METER readings come from READINGS: pm25 4200 is expected to show as "42.0"
	 * and cho 60 as "0.060", while temp and wet show unchanged.
	 */
	@Test
	public void refreshFillsDataTableAndShowsLatestValues() throws Exception {
		storeDevice(METER, "客厅的霾表", null, "1");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.main_refresh).performClick();
		waitFor(() -> text(main, R.id.pm25Value).equals("42.0"), 10000);
		assertEquals("0.060", text(main, R.id.choValue));
		assertEquals("24", text(main, R.id.tempValue));
		assertEquals("55", text(main, R.id.wetValue));
		// The status hint is the text expected for a PM2.5 of 42.0.
		assertEquals("良", text(main, R.id.status_hint));
		// The refresh is expected to store one latest row (status "1") for each of pm25, cho, temp
		// and wet, plus 24 hourly history rows (status "0") per type, so 4 and 96.
		assertEquals(4, db.data_queryByDev(METER, "1").size());
		assertEquals(4 * 24, db.data_queryByDev(METER, "0").size());
	}

	/**
	 * NO_CLIMATE has only pm25 16500 and cho 520 in READINGS, expected as "165" and "0.520"; the
	 * missing temperature and humidity leave their fields at "0".
	 */
	@Test
	public void refreshReplyWithoutTemperatureOrHumidityShowsTheRest() throws Exception {
		storeDevice(NO_CLIMATE, "书房的霾表", null, "1");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.main_refresh).performClick();
		waitFor(() -> text(main, R.id.pm25Value).equals("165"), 10000);
		assertEquals("165", text(main, R.id.category_value));
		assertEquals("0.520", text(main, R.id.choValue));
		assertEquals("0", text(main, R.id.tempValue));
		assertEquals("0", text(main, R.id.wetValue));
		// BarCanvas from MainScreenTest records what the bar chart paints; 24 colours are expected
		// even though this meter sends no climate values.
		MainScreenTest.BarCanvas canvas = new MainScreenTest.BarCanvas();
		main.findViewById(R.id.barChartView).draw(canvas);
		assertEquals(24, canvas.colors.size());
		// the severe PM2.5 reading alerts once; a tap or a refresh with the same readings doesn't
		assertEquals(1, sounds);
		main.findViewById(R.id.cho).performClick();
		main.findViewById(R.id.pm25).performClick();
		main.findViewById(R.id.main_refresh).performClick();
		// The refresh button becoming visible again is the sign that the second refresh has
		// finished, so the sound count below is checked only after it.
		waitFor(() -> main.findViewById(R.id.main_refresh).getVisibility() == android.view.View.VISIBLE, 10000);
		assertEquals(1, sounds);
	}

	@Test
	public void refreshWithoutNetworkOrWithEmptyReplyToasts() throws Exception {
		storeDevice(METER, "客厅的霾表", null, "1");
		MainActivity main = start(MainActivity.class);
		// The connected network info is kept so it can be restored after simulating no connection.
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.main_refresh).performClick();
		// The no-network toast is checked without waiting, so it must be shown synchronously
		// inside the click, before any request starts.
		assertEquals("无网络连接，请检查网络", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(connected);
		// With the server stopped the request fails, and the pm25 field is expected to keep its
		// initial "0".
		cloud.stop();
		main.findViewById(R.id.main_refresh).performClick();
		waitFor(() -> "网络连接异常,请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("0", text(main, R.id.pm25Value));
	}

	/**
	 * A meter of the last user stored with status "1" is treated as unsynced: the splash screen is
	 * expected to bind it on the server under u1 and then mark it "0" locally.
	 */
	@Test
	public void startBindsUnsyncedMetersThenSyncsDeviceList() throws Exception {
		db.user_add(user("u1"));
		storeDevice(METER, "客厅的霾表", "u1", "1");
		start(SplashActivity.class);
		waitFor(() -> "0".equals(db.dev_queryByDevId(METER).getStatus()), 10000);
		assertEquals("u1", cloud.devices.get(METER).getString("userid"));
		assertEquals(1, db.dev_queryByUser("u1").size());
	}

	/**
	 * Here the only local meter is already synced ("0"), so the splash sync replaces the local
	 * list with the server's: the old meter disappears and the server's meter arrives with its
	 * nickname.
	 */
	@Test
	public void startWithoutUnsyncedMeterReplacesDeviceListFromCloud() throws Exception {
		db.user_add(user("u1"));
		storeDevice(METER, "旧霾表", "u1", "0");
		cloud.devices.put("MAI-N1-7654321",
				new JSONObject().put("userid", "u1").put("password", "p").put("nickname", "卧室的霾表"));
		start(SplashActivity.class);
		waitFor(() -> db.dev_exists("MAI-N1-7654321"), 10000);
		assertFalse(db.dev_exists(METER));
		assertEquals("卧室的霾表", db.dev_queryByDevId("MAI-N1-7654321").getDevName());
	}

	/**
	 * Builds a user with only an id set, which is all the sync and lookup tests need.
	 */
	private static User user(String id) {
		User user = new User();
		user.setUserId(id);
		return user;
	}

	/**
	 * The server record and the local row must both belong to u1 for the rename to go through. The
	 * Wi-Fi key saved in the "keystore" preferences under the old name is expected to move to the
	 * new name.
	 */
	@Test
	public void renameChangesNameKeystoreAndReopensManager() throws Exception {
		storeDevice(METER, "旧名", "u1", "0");
		cloud.devices.put(METER, new JSONObject().put("userid", "u1").put("password", "p").put("nickname", "旧名"));
		RuntimeEnvironment.getApplication().getSharedPreferences("keystore", 0).edit().putString("旧名", "wifi-key").commit();
		// DevRenameActivity takes its target from the static DevManageActivity.tarDev, so it is
		// set before the screen starts.
		DevManageActivity.tarDev = db.dev_queryByDevId(METER);
		DevRenameActivity rename = start(DevRenameActivity.class);
		((EditText) rename.findViewById(R.id.devrename_text)).setText("卧室的霾表");
		rename.findViewById(R.id.devrename_submit).performClick();
		waitFor(rename::isFinishing, 10000);
		assertEquals("卧室的霾表", db.dev_queryByDevId(METER).getDevName());
		assertEquals("卧室的霾表", cloud.devices.get(METER).getString("nickname"));
		assertEquals("wifi-key", rename.getSharedPreferences("keystore", 0).getString("卧室的霾表", ""));
		assertEquals(DevManageActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void renameRejectsEmptyOrUnchangedNameAndReportsRefusal() throws Exception {
		storeDevice(METER, "旧名", "u1", "0");
		DevManageActivity.tarDev = db.dev_queryByDevId(METER);
		DevRenameActivity rename = start(DevRenameActivity.class);
		EditText name = (EditText) rename.findViewById(R.id.devrename_text);
		name.setText("");
		rename.findViewById(R.id.devrename_submit).performClick();
		assertEquals("请输入内容后提交", ShadowToast.getTextOfLatestToast());
		name.setText("旧名");
		rename.findViewById(R.id.devrename_submit).performClick();
		assertEquals("未做任何修改", ShadowToast.getTextOfLatestToast());
		// the cloud has no binding of this meter to u1
		name.setText("新名");
		rename.findViewById(R.id.devrename_submit).performClick();
		waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// A refused rename leaves the local name as it was.
		assertEquals("旧名", db.dev_queryByDevId(METER).getDevName());
	}

	/**
	 * Starting MainActivity with deviceId and input_password extras is the path after a new meter
	 * is set up. A last-known GPS fix is seeded so the binding can carry the location.
	 */
	@Test
	public void newMeterReportsItsLocationOnce() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setAccuracy(25f);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("deviceId", METER);
		intent.putExtra("input_password", "a1b2c3d4");
		start(MainActivity.class, intent);
		// The test waits until the server holds the meter and LocationApplication.bindFlag has
		// dropped back to false.
		waitFor(() -> cloud.devices.containsKey(METER) && !LocationApplication.bindFlag, 10000);
		JSONObject stored = cloud.devices.get(METER);
		assertEquals("31.23", stored.getString("latitude"));
		assertEquals("121.47", stored.getString("longitude"));
		// The fix's accuracy of 25f is expected to reach the server as the radius string "25.0".
		assertEquals("25.0", stored.getString("radius"));
		assertEquals("1", db.dev_queryByDevId(METER).getStatus());
	}

	@Test
	public void updateCheckOffersNewerVersionInBrowser() throws Exception {
		startCloud("2.0");
		MainActivity main = start(MainActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A zero timeout with an always-true condition idles the main looper once, letting the
		// click's posted work run.
		waitFor(() -> true, 0);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The address is the download link given to CloudStandIn in HazeTestBase.startCloud.
		assertEquals("http://127.0.0.1/haze.apk", browser.getDataString());
	}

	@Test
	public void updateCheckShowsNothingWhenVersionMatches() throws Exception {
		start(MainActivity.class);
		waitFor(() -> true, 3000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void feedbackSendsTextAndRejectsEmptyText() throws Exception {
		FeedbackActivity feedback = start(FeedbackActivity.class);
		feedback.findViewById(R.id.feekback_submit).performClick();
		// Empty feedback is rejected with a toast during the click, before anything is sent.
		assertEquals("请输入内容后提交", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feekback_text)).setText("数据很准");
		feedback.findViewById(R.id.feekback_submit).performClick();
		waitFor(feedback::isFinishing, 10000);
		// Exactly one feedback entry reaches the server, with the text as typed.
		assertEquals(1, cloud.feedback.size());
		assertEquals("数据很准", cloud.feedback.get(0));
	}
}
