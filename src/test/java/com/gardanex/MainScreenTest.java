/*
 * Robolectric tests that drive MainActivity and its neighbouring screens through clicks, key
 * events and touch events, then check the texts, background colours, toasts and started intents
 * that result. Most tests call showStored, which rebuilds the OFFLINE meter's stored readings and
 * starts a fresh MainActivity, so each loop iteration sees only its own values. Bar colours are
 * read by drawing the chart into BarCanvas. Swiping is checked through the static ConsDev.index,
 * and the settings through MainActivity's static preferences, both shared across activities.
 */
package com.gardanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardanex.bean.Data;
import com.gardanex.common.ConsDev;
import com.gardanex.haze.FeedbackActivity;
import com.gardanex.haze.MainActivity;
import com.gardanex.haze.R;
import com.gardanex.haze.SetupActivity;
import com.gardanex.maibiao.MipcaActivityCapture;
import com.gardanex.maibiao.chart.BarChartView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainScreenTest extends HazeTestBase {
	/** A meter the cloud stand-in doesn't know, so its refresh leaves the stored readings shown. */
	static final String OFFLINE = "MAI-N1-7654321";

	/** Records the colour of each bar drawn. */
	static class BarCanvas extends Canvas {
		/**
		 * Only drawRect is overridden, so the chart's text and axis line are not recorded; the
		 * list holds one colour per bar, in the order the bars are drawn.
		 */
		final List<Integer> colors = new ArrayList<Integer>();

		@Override
		public void drawRect(float left, float top, float right, float bottom, Paint paint) {
			colors.add(paint.getColor());
		}
	}

	/**
	 * Resolves a colour resource to its ARGB int, the form ColorDrawable.getColor returns, so the
	 * two compare directly.
	 */
	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	/**
	 * Assumes the view's background is a plain ColorDrawable; any other drawable fails the test
	 * with a ClassCastException.
	 */
	private static int background(Activity activity, int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	private MainActivity showStored(String pm25, String cho, String temp, String wet) {
		// Clears the meter's earlier rows first, so in the band loops each run shows only the
		// readings passed in.
		db.data_delete(OFFLINE);
		storeDevice(OFFLINE, "卧室的霾表", null, "0");
		storeReadings(OFFLINE, pm25, cho, temp, wet);
		return start(MainActivity.class);
	}

	@Test
	public void storedReadingsShowValuesLevelColoursAndBars() {
		MainActivity main = showStored("8000", "200", "25", "60");
		// The expected title is the stored name with the digits after the last dash of OFFLINE in
		// brackets; raw PM2.5 8000 must read 80.0 and formaldehyde 200 must read 0.200.
		assertEquals("卧室的霾表(7654321)", text(main, R.id.main_title));
		assertEquals("80.0", text(main, R.id.category_value));
		assertEquals("80.0", text(main, R.id.pm25Value));
		assertEquals("0.200", text(main, R.id.choValue));
		assertEquals("25", text(main, R.id.tempValue));
		assertEquals("60", text(main, R.id.wetValue));
		assertEquals("轻度污染", text(main, R.id.status_hint));
		assertEquals(color(R.color.main2), background(main, R.id.pm25));
		// stored readings and taps play no alert; only a refresh with new readings does
		main.findViewById(R.id.pm25).performClick();
		assertEquals(0, sounds);
		assertEquals(View.VISIBLE, main.findViewById(R.id.axisColor).getVisibility());
		// laid out in its scroll view at its 1200dp by 260dp, the size it draws in
		View bars = main.findViewById(R.id.barChartView);
		// Runs the pending layout pass so the chart view has its measured size before it is
		// checked and drawn.
		shadowOf(Looper.getMainLooper()).idle();
		float density = main.getResources().getDisplayMetrics().density;
		// At a density of 1.5, for example, 1200dp gives Math.round(1800.0) = 1800 pixels.
		assertEquals(Math.round(1200 * density), bars.getWidth());
		assertEquals(Math.round(260 * density), bars.getHeight());
		BarCanvas canvas = new BarCanvas();
		bars.draw(canvas);
		// 24 bars are expected; the last, index 23, gets chartColor2, the colour barColourPerBand
		// expects for values from 75.0 to 149.9, which takes in this 80.0.
		assertEquals(24, canvas.colors.size());
		assertEquals(color(R.color.chartColor2), (int) canvas.colors.get(23));
	}

	@Test
	public void levelBandsAndColours() {
		// Each raw value sits at a band edge: 3499 is still 优 and 3500 starts 良; the background is
		// main1 for the first two rows, main2 for the next two and main3 for 15000.
		Object[][] pm25 = { { "3499", "优", R.color.main1 }, { "3500", "良", R.color.main1 },
				{ "7500", "轻度污染", R.color.main2 }, { "11000", "中度污染", R.color.main2 },
				{ "15000", "重度污染", R.color.main3 } };
		for (Object[] band : pm25) {
			MainActivity main = showStored((String) band[0], "10", "25", "60");
			assertEquals(band[0].toString(), band[1], text(main, R.id.status_hint));
			assertEquals(band[0].toString(), color((Integer) band[2]), background(main, R.id.pm25));
		}
		// formaldehyde: a negative raw value is shifted by 256
		Object[][] cho = { { "79", "符合标准", R.color.main1, "0.079" }, { "80", "轻度污染", R.color.main2, "0.080" },
				{ "300", "中度污染", R.color.main2, "0.300" }, { "500", "重度污染", R.color.main3, "0.500" },
				{ "-56", "轻度污染", R.color.main2, "0.200" } };
		// The last row traces the shift: -56 + 256 = 200, shown as 0.200 and graded 轻度污染 like 80,
		// below the 300 that starts 中度污染.
		for (Object[] band : cho) {
			MainActivity main = showStored("1000", (String) band[0], "25", "60");
			main.findViewById(R.id.cho).performClick();
			assertEquals(band[0].toString(), band[1], text(main, R.id.status_hint));
			assertEquals(band[0].toString(), color((Integer) band[2]), background(main, R.id.cho));
			assertEquals(band[3], text(main, R.id.category_value));
		}
	}

	@Test
	public void switchIndicatorShowsItsValueAndToastsWithoutHistory() {
		// Formaldehyde is stored as null here, so tapping its indicator gives the no-data toast
		// asserted below.
		MainActivity main = showStored("8000", null, "25", "60");
		main.findViewById(R.id.temp).performClick();
		assertEquals("25", text(main, R.id.category_value));
		assertEquals(color(R.color.main1), background(main, R.id.temp));
		main.findViewById(R.id.wet).performClick();
		assertEquals("60", text(main, R.id.category_value));
		assertEquals(color(R.color.main1), background(main, R.id.wet));
		main.findViewById(R.id.cho).performClick();
		assertEquals("甲醛无数据", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.pm25).performClick();
		assertEquals("80.0", text(main, R.id.category_value));
		// a history without a latest reading shows 0
		db.data_delete(OFFLINE);
		storeReadings(OFFLINE, "8000", null, null, null);
		db.data_add(data(OFFLINE, Data.Type.TEMP.getValue(), "26", hour(0), "0"));
		MainActivity noLatest = start(MainActivity.class);
		noLatest.findViewById(R.id.temp).performClick();
		assertEquals("0", text(noLatest, R.id.category_value));
	}

	/**
	 * Down, a move halfway and up at dx, 10 ms apart, make a short fast horizontal gesture from x
	 * 300; a positive dx swipes right, a negative one left.
	 */
	private static void fling(Activity activity, float dx) {
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 + dx, 300, 0));
	}

	@Test
	public void swipeMovesBetweenStoredMetersAndStopsAtTheEnds() {
		// Stored in this order; the test expects METER at index 0 and OFFLINE at index 1.
		storeDevice(METER, "客厅的霾表", null, "0");
		storeDevice(OFFLINE, "卧室的霾表", null, "0");
		MainActivity first = start(MainActivity.class);
		// Swiping right from the first meter leaves the index at 0 and keeps the activity open;
		// swiping left moves to index 1 and finishes it.
		fling(first, 200);
		assertEquals(0, (int) ConsDev.index);
		assertFalse(first.isFinishing());
		fling(first, -200);
		assertEquals(1, (int) ConsDev.index);
		assertTrue(first.isFinishing());
		Activity second = follow(first);
		assertEquals("卧室的霾表(7654321)", text(second, R.id.main_title));
		// On the last meter a left swipe changes nothing, so both ends stop.
		fling(second, -200);
		assertEquals(1, (int) ConsDev.index);
		assertFalse(second.isFinishing());
	}

	private String shared(MainActivity main) {
		main.findViewById(R.id.main_share).performClick();
		// The share tap must start a chooser wrapping the send intent; getNextStartedActivity
		// takes the intent off the queue, so each call sees its own.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void shareSendsReadingsWithTheirLevels() {
		String text = shared(showStored("8000", "200", "25", "60"));
		// Lines end in \r\n, and formaldehyde appears as 0.2 here, not the 0.200 shown on screen.
		assertTrue(text, text.startsWith("卧室的霾表:\r\n"));
		assertTrue(text, text.contains("PM2.5: 80.0 μg/m³ 轻度污染\r\n甲醛: 0.2 mg/m³ 轻度污染\r\n温度: 25 ℃\r\n湿度: 60%\r\n"));
	}

	@Test
	public void shareLevelWords() {
		String[][] pm25 = { { "3499", "优" }, { "3500", "良" }, { "7500", "轻度污染" }, { "11000", "中度污染" },
				{ "15000", "重度污染" } };
		for (String[] band : pm25) {
			assertTrue(band[0], shared(showStored(band[0], "10", "25", "60")).contains(" μg/m³ " + band[1] + "\r\n"));
		}
		// The lowest formaldehyde band reads 符合国家标准 in the shared text, unlike 符合标准 on screen.
		String[][] cho = { { "79", "符合国家标准" }, { "80", "轻度污染" }, { "300", "中度污染" }, { "500", "重度污染" } };
		for (String[] band : cho) {
			assertTrue(band[0], shared(showStored("1000", band[0], "25", "60")).contains(" mg/m³ " + band[1] + "\r\n"));
		}
	}

	@Test
	public void secondBackWithinTwoSecondsExits() {
		MainActivity main = start(MainActivity.class);
		// The first back key only toasts and leaves the screen open; the second, sent straight
		// after, finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void plusAndMenuKeyOpenPopupWhoseItemsOpenTheirScreens() {
		MainActivity main = start(MainActivity.class);
		Class<?>[] screens = { MipcaActivityCapture.class, SetupActivity.class, FeedbackActivity.class };
		String[] titles = { "添加新霾表", "设置", "意见反馈" };
		for (int i = 0; i < screens.length; i++) {
			// The plus button opens the popup for the first item and the menu key for the other
			// two; the popup has to be reopened each time because an item click dismisses it.
			if (i == 0) {
				main.findViewById(R.id.main_popup).performClick();
			} else {
				main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			}
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			ListView list = (ListView) popup.getContentView().findViewById(R.id.popup_list);
			assertEquals(3, list.getAdapter().getCount());
			TextView item = (TextView) list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], item.getText().toString());
			// Index 0 of getCompoundDrawables is the left drawable, so each item must carry an
			// icon left of its title.
			assertTrue(item.getCompoundDrawables()[0] != null);
			list.performItemClick(item, i, i);
			assertFalse(popup.isShowing());
			assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
					.getComponent().getClassName());
		}
	}

	@Test
	public void settingsWriteAlertSwitchesAndOpenDeviceManagement() {
		start(MainActivity.class);
		SetupActivity setup = start(SetupActivity.class);
		CheckBox pm25 = (CheckBox) setup.findViewById(R.id.pm25_checkBox);
		CheckBox cho = (CheckBox) setup.findViewById(R.id.cho_checkBox);
		// PM2.5 alerts start on and formaldehyde alerts off; the defaults passed to getBoolean
		// below are the opposite of the expected values, so a key that was never written fails the
		// assert.
		assertTrue(pm25.isChecked());
		assertFalse(cho.isChecked());
		pm25.performClick();
		cho.performClick();
		assertFalse(MainActivity.pm25sp.getBoolean(MainActivity.PM25BOX, true));
		assertTrue(MainActivity.chosp.getBoolean(MainActivity.CHOBOX, false));
		ListView list = (ListView) setup.findViewById(R.id.setup_list);
		list.performItemClick(null, 0, 0);
		assertEquals("com.gardanex.haze.DevManageActivity", shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
		setup.findViewById(R.id.setup_bcak).performClick();
		assertTrue(setup.isFinishing());
	}

	@Test
	public void barColourPerBand() {
		MainActivity main = start(MainActivity.class);
		BarChartView bars = (BarChartView) main.findViewById(R.id.barChartView);
		// Boundaries traced: 74.9 gives chartColor1, 75.0 to 149.9 chartColor2 and 150.0
		// chartColor3; formaldehyde steps at 0.08 and 0.3, and temperature bars stay chartColor1
		// at both 5 and 50.
		bars.setCategory("pm25");
		bars.chartDataSet(Arrays.asList(74.9, 75.0, 110.0, 149.9, 150.0), "pm25");
		BarCanvas canvas = new BarCanvas();
		bars.draw(canvas);
		int c1 = color(R.color.chartColor1), c2 = color(R.color.chartColor2), c3 = color(R.color.chartColor3);
		assertEquals(Arrays.asList(c1, c2, c2, c2, c3), canvas.colors);
		bars.setCategory("cho");
		bars.chartDataSet(Arrays.asList(0.079, 0.08, 0.299, 0.3), "cho");
		canvas = new BarCanvas();
		bars.draw(canvas);
		assertEquals(Arrays.asList(c1, c2, c2, c3), canvas.colors);
		bars.setCategory("temp");
		bars.chartDataSet(Arrays.asList(5.0, 50.0), "temp");
		canvas = new BarCanvas();
		bars.draw(canvas);
		assertEquals(Arrays.asList(c1, c1), canvas.colors);
	}
}
