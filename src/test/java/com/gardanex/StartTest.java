/*
 * Starts the app through the package's launch intent, which must point at SplashActivity; the
 * splash screen must finish and hand over to MainActivity. After a 1500 ms wait the main screen,
 * with no meter stored, must title itself 无设备 and show 0 in each of the five reading fields.
 */
package com.gardanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.gardanex.haze.MainActivity;
import com.gardanex.haze.R;
import com.gardanex.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends HazeTestBase {

	@Test
	public void launcherOnEmptyDatabaseReachesMainScreenWithNoDevice() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.gardanex.haze");
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Activity splash = start(SplashActivity.class, launch);
		assertTrue(splash.isFinishing());
		Activity main = follow(splash);
		assertTrue(main instanceof MainActivity);
		waitFor(() -> true, 1500);
		assertEquals("无设备", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
		for (int id : new int[] { R.id.category_value, R.id.pm25Value, R.id.choValue, R.id.tempValue, R.id.wetValue }) {
			assertEquals("0", ((TextView) main.findViewById(id)).getText().toString());
		}
	}
}
