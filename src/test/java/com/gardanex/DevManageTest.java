/*
 * Tests the device manager's list and each meter's options screen. Each test seeds meters and the
 * server's records, starts a screen and clicks list items. It then checks which screen was asked
 * for next and what changed locally and on the server. Confirmations go through the latest
 * AlertDialog, and the final sync through SplashActivity shows the unbind holds across a restart.
 */
package com.gardanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gardanex.bean.User;
import com.gardanex.haze.DevItemActivity;
import com.gardanex.haze.DevManageActivity;
import com.gardanex.haze.DevRenameActivity;
import com.gardanex.haze.R;
import com.gardanex.maibiao.MipcaActivityCapture;
import com.gardanex.maibiao.SearchingMaibiaoWifi;
import com.gardanex.splash.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DevManageTest extends HazeTestBase {

	/**
	 * Reads the next start recorded on the application's shadow. Each call takes one entry off
	 * that queue, so successive calls see successive starts.
	 */
	private static String nextScreen() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Presses the positive button of the most recent dialog, then idles the main looper once so
	 * the click's posted work runs.
	 */
	private static void confirm() throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true, 0);
	}

	@Test
	public void listShowsStoredMetersAndOpensTheirOptions() {
		storeDevice(METER, "客厅的霾表", null, "0");
		storeDevice("MAI-N1-7654321", null, null, "0");
		DevManageActivity manage = start(DevManageActivity.class);
		ListView list = (ListView) manage.findViewById(R.id.devmanage_list);
		assertEquals("客厅的霾表    (SN:1234567)", list.getAdapter().getItem(0));
		assertEquals("MAI-N1-7654321", list.getAdapter().getItem(1));
		manage.findViewById(R.id.devmanage_add).performClick();
		assertEquals(MipcaActivityCapture.class.getName(), nextScreen());
		// Tapping a meter records it in the static DevManageActivity.tarDev before opening its
		// options, which is how DevItemActivity learns its target.
		list.performItemClick(null, 0, 0);
		assertEquals(DevItemActivity.class.getName(), nextScreen());
		assertEquals(METER, DevManageActivity.tarDev.getDevId());
	}

	@Test
	public void meterOptionsRenameSetUpWifiAgainAndUnbindOnTheCloud() throws Exception {
		User user = new User();
		user.setUserId("u1");
		db.user_add(user);
		storeDevice(METER, "客厅的霾表", "u1", "0");
		// a second meter of u1 that only the cloud has yet: the next start's sync brings it
		cloud.devices.put("MAI-N1-7654321", new JSONObject().put("userid", "u1").put("password", "p").put("nickname", "卧室的霾表"));
		DevManageActivity.tarDev = db.dev_queryByDevId(METER);
		Activity item = start(DevItemActivity.class);
		assertEquals("客厅的霾表", ((TextView) item.findViewById(R.id.devitem_name)).getText().toString());
		ListView options = (ListView) item.findViewById(R.id.devitem_list);

		// Option 1 opens the rename screen; option 2 asks for confirmation and then restarts Wi-Fi
		// setup.
		options.performItemClick(null, 1, 1);
		assertEquals(DevRenameActivity.class.getName(), nextScreen());

		options.performItemClick(null, 2, 2);
		confirm();
		Intent reset = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchingMaibiaoWifi.class.getName(), reset.getComponent().getClassName());
		// The reset intent carries the meter id, the password storeDevice always sets and the
		// meter's name.
		assertEquals(METER, reset.getStringExtra("resetSSID"));
		assertEquals("a1b2c3d4", reset.getStringExtra("resetPassword"));
		assertEquals("客厅的霾表", reset.getStringExtra("resetName"));

		// the cloud has no binding of this meter to u1 yet: it refuses, and the meter stays
		options.performItemClick(null, 0, 0);
		confirm();
		waitFor(() -> "解绑失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(db.dev_exists(METER));
		assertFalse(item.isFinishing());

		// Once the server holds the meter under u1, the unbind succeeds: the meter is removed on
		// both sides and the options screen closes back to the manager.
		cloud.devices.put(METER, new JSONObject().put("userid", "u1").put("password", "a1b2c3d4").put("nickname", "客厅的霾表"));
		options.performItemClick(null, 0, 0);
		confirm();
		waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(cloud.devices.containsKey(METER));
		assertFalse(db.dev_exists(METER));
		assertTrue(item.isFinishing());
		assertEquals(DevManageActivity.class.getName(), nextScreen());

		// A fresh splash sync brings the second meter from the server and must not bring back the
		// unbound one.
		start(SplashActivity.class);
		waitFor(() -> db.dev_exists("MAI-N1-7654321"), 10000);
		assertFalse(db.dev_exists(METER));
	}
}
