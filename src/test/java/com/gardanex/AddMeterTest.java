/*
 * Robolectric tests for adding a meter: scanning its QR code or typing its serial and password,
 * joining the meter's own Wi-Fi, choosing the home network the meter should use, and the success
 * screen that stores the meter. Each test sets maibiao.host to loopback and, where needed, starts
 * a MeterStandIn with the networks it reports over UDP. Tests shape the phone's scan results
 * through the shadow WifiManager. Screens work on background threads, so tests poll with waitFor
 * and follow started intents with nextStarted.
 */
package com.gardanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.gardanex.haze.DevManageActivity;
import com.gardanex.haze.MainActivity;
import com.gardanex.haze.R;
import com.gardanex.maibiao.InputActivity;
import com.gardanex.maibiao.MipcaActivityCapture;
import com.gardanex.maibiao.QrCodeGuideTwo;
import com.gardanex.maibiao.SearchingMaibiaoWifi;
import com.gardanex.maibiao.SuccessGuide;
import com.gardanex.maibiao.WifiSelection;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import meter.MeterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddMeterTest extends HazeTestBase {
	/**
	 * Null until a test calls startMeter; stopMeter skips the close when no meter was started.
	 */
	private MeterStandIn meter;

	@Before
	public void pointAtMeter() {
		// Set before every test so meter traffic goes to loopback, and cleared again in stopMeter.
		System.setProperty("maibiao.host", "127.0.0.1");
	}

	@After
	public void stopMeter() {
		if (meter != null) {
			meter.close();
		}
		System.clearProperty("maibiao.host");
	}

	private void startMeter(String... networks) throws Exception {
		// Each string is one network the meter reports, as name,security,signal,key, for example
		// "Home,WPA2PSK/AES,80,secret123".
		meter = new MeterStandIn(Arrays.asList(networks)).start();
	}

	/** The networks the phone sees. */
	private static void phoneSees(String... ssids) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String ssid : ssids) {
			// All entries share one BSSID, WPA2 capabilities, -50 dBm and 2412 MHz. The WPA text
			// makes WifiUtils.addWifiConfig build a pre-shared-key config for any of them.
			results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:01:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412));
		}
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(results);
	}

	private static Intent meterIntent(Class<?> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("deviceId", METER);
		intent.putExtra("input_password", "a1b2c3d4");
		return intent;
	}

	private static Intent nextStarted(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Falls back to the application's queue of started activities when the activity itself
		// recorded none.
		return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// ---- QR code

	private static byte[] frame(String content, Camera.Size size) throws Exception {
		// Builds an NV21 preview frame holding the QR code. Each luminance byte is 0 where the
		// code has a module and 255 elsewhere, and the chroma half stays at 128. For 640x480 the
		// array has 640*480*3/2 = 460800 bytes.
		BitMatrix qr = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				nv21[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		return nv21;
	}

	@Test
	public void qrCodeOfMeterOpensSearchOtherCodeToastsAndScanningGoesOn() throws Exception {
		ActivityController<MipcaActivityCapture> controller = controller(MipcaActivityCapture.class,
				new Intent(RuntimeEnvironment.getApplication(), MipcaActivityCapture.class));
		MipcaActivityCapture capture = controller.get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// The surface is created by hand: each registered callback, including the screen itself,
		// gets surfaceCreated, so the preview starts.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// camera is private in the screen, so it is read by reflection to drive preview callbacks
		// directly.
		Field field = MipcaActivityCapture.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();

		// A readable QR code whose text is not meter JSON must show scan_failed and leave the
		// screen open, proving that decoding resumes.
		shadowOf(camera).invokePreviewCallback(frame("http://example.com/not-a-meter", size));
		waitFor(() -> capture.getString(R.string.scan_failed).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(capture.isFinishing());

		// The meter code uses ssid and password keys, which the screen forwards as the deviceId
		// and input_password extras.
		shadowOf(camera).invokePreviewCallback(frame("{\"ssid\":\"" + METER + "\",\"password\":\"a1b2c3d4\"}", size));
		waitFor(capture::isFinishing, 10000);
		Intent search = nextStarted(capture);
		assertEquals(SearchingMaibiaoWifi.class.getName(), search.getComponent().getClassName());
		assertEquals(METER, search.getStringExtra("deviceId"));
		assertEquals("a1b2c3d4", search.getStringExtra("input_password"));
		// Pausing must release the camera, which is checked through its shadow.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
	}

	// ---- serial number and its guide

	@Test
	public void scanScreenOpensInputWhoseSerialNumberAndPasswordOpenSearchOtherLengthsToast() {
		MipcaActivityCapture capture = start(MipcaActivityCapture.class);
		capture.findViewById(R.id.input_ssid_password).performClick();
		InputActivity input = (InputActivity) follow(capture);
		((EditText) input.findViewById(R.id.serialNumber)).setText("123456");
		((EditText) input.findViewById(R.id.password)).setText("a1b2c3d4");
		// A six-digit serial is refused with a toast. The next attempt wraps seven digits in
		// spaces to show that input is trimmed and that the intent then carries METER.
		input.findViewById(R.id.find).performClick();
		assertEquals("请输入正确的序列号和密码", ShadowToast.getTextOfLatestToast());
		((EditText) input.findViewById(R.id.serialNumber)).setText(" 1234567 ");
		input.findViewById(R.id.find).performClick();
		Intent search = nextStarted(input);
		assertEquals(SearchingMaibiaoWifi.class.getName(), search.getComponent().getClassName());
		assertEquals(METER, search.getStringExtra("deviceId"));
		assertEquals("a1b2c3d4", search.getStringExtra("input_password"));
		// A fresh InputActivity shows the last accepted serial and password, so both are kept
		// between visits.
		InputActivity again = start(InputActivity.class);
		assertEquals("1234567", text(again, R.id.serialNumber));
		assertEquals("a1b2c3d4", text(again, R.id.password));
	}

	@Test
	public void guideOpensInput() {
		InputActivity input = start(InputActivity.class);
		// The guide link leads to QrCodeGuideTwo, whose start button opens InputActivity again and
		// finishes the guide.
		input.findViewById(R.id.guide_input).performClick();
		Intent guide = nextStarted(input);
		assertEquals(QrCodeGuideTwo.class.getName(), guide.getComponent().getClassName());
		Activity two = start(QrCodeGuideTwo.class, guide);
		two.findViewById(R.id.startInput).performClick();
		assertEquals(InputActivity.class.getName(), nextStarted(two).getComponent().getClassName());
		assertTrue(two.isFinishing());
	}

	// ---- joining the meter's own network

	@Test
	public void searchJoinsMeterNetworkAndOpensWifiSelection() throws Exception {
		// With both networks visible and the meter answering, the search screen must add a WPA
		// config for the meter's network, keyed by its password, and move on to WifiSelection.
		startMeter();
		phoneSees("Home", METER);
		SearchingMaibiaoWifi search = start(SearchingMaibiaoWifi.class, meterIntent(SearchingMaibiaoWifi.class));
		waitFor(search::isFinishing, 20000);
		Intent next = nextStarted(search);
		assertEquals(WifiSelection.class.getName(), next.getComponent().getClassName());
		assertEquals(METER, next.getStringExtra("deviceId"));
		assertEquals("a1b2c3d4", next.getStringExtra("input_password"));
		WifiManager wifi = (WifiManager) search.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
		// Checked in the quoted form that WifiUtils.addWifiConfig writes for both SSID and key.
		assertEquals("\"" + METER + "\"", added.SSID);
		assertEquals("\"a1b2c3d4\"", added.preSharedKey);
	}

	@Test
	public void meterOutOfRangeAsksForItsQrScreenAndBindOnlyStillBinds() throws Exception {
		// No meter network in range and no meter started: the screen ends on the QR-screen hint,
		// yet bindOnly still hands the meter to MainActivity under the default name.
		phoneSees("Home");
		SearchingMaibiaoWifi search = start(SearchingMaibiaoWifi.class, meterIntent(SearchingMaibiaoWifi.class));
		waitFor(() -> text(search, R.id.status).equals("请打开霾表的二维码界面,连接并配置霾表"), 15000);
		search.findViewById(R.id.bindOnly).performClick();
		Intent main = nextStarted(search);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(METER, main.getStringExtra("deviceId"));
		assertEquals("我的霾表", main.getStringExtra("input_name"));
		// Once the meter is already stored, bindOnly opens device management and shows a toast
		// instead.
		storeDevice(METER, "客厅的霾表", null, "0");
		search.findViewById(R.id.bindOnly).performClick();
		assertEquals(DevManageActivity.class.getName(), nextStarted(search).getComponent().getClassName());
		assertEquals("此霾表已经绑定", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void silentMeterShowsNotConnectedAndThirdTimeADialog() throws Exception {
		phoneSees(METER);
		SearchingMaibiaoWifi search = start(SearchingMaibiaoWifi.class, meterIntent(SearchingMaibiaoWifi.class));
		// failedTime is preset to two, so the next failure is the third one, which shows the
		// restart dialog.
		search.failedTime = 2;
		waitFor(() -> text(search, R.id.status).equals("霾表未连接"), 25000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("霾表连接失败,请重启霾表至二维码模式!", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void wifiThatCannotBeTurnedOnEndsTheWaitOnResumeAndOnSearchAgain() throws Exception {
		phoneSees();
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is off and cannot be switched on; both the first search and refind must still end
		// with a toast instead of waiting forever.
		wifi.setWifiEnabled(false);
		shadowOf(wifi).setWifiModifiable(false);
		SearchingMaibiaoWifi search = start(SearchingMaibiaoWifi.class, meterIntent(SearchingMaibiaoWifi.class));
		waitFor(() -> ShadowToast.shownToastCount() == 1, 30000);
		assertEquals("请打开霾表的二维码界面,连接并配置霾表", text(search, R.id.status));
		search.findViewById(R.id.refind).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2, 30000);
		assertEquals("未找到霾表" + METER + "信号，  请打开霾表的二维码界面!", ShadowToast.getTextOfLatestToast());
	}

	// ---- the home network

	private WifiSelection selection() throws Exception {
		// Opens WifiSelection with only the meter's network visible, and waits until the spinner
		// is filled from the meter's list and enabled.
		phoneSees(METER);
		WifiSelection selection = start(WifiSelection.class, meterIntent(WifiSelection.class));
		Spinner spinner = (Spinner) selection.findViewById(R.id.wifi_name_spinner);
		waitFor(() -> spinner.getAdapter() != null && spinner.isEnabled(), 15000);
		return selection;
	}

	private static void connect(WifiSelection selection, String ssid, String key) {
		Spinner spinner = (Spinner) selection.findViewById(R.id.wifi_name_spinner);
		SpinnerAdapter adapter = spinner.getAdapter();
		// Selects the entry whose text equals ssid; with duplicates the last match wins, and an
		// absent ssid leaves the selection unchanged.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).equals(ssid)) {
				spinner.setSelection(i);
			}
		}
		((EditText) selection.findViewById(R.id.password)).setText(key);
		selection.findViewById(R.id.connect).performClick();
	}

	@Test
	public void networksListStrongestFirstWithOpenOrLockedStrengthIcons() throws Exception {
		// Each name gives the network's kind and signal, O for open and L for locked, so the
		// expected order and icons can be read off directly.
		startMeter("L50,WPA2PSK/AES,50,k", "O61,OPEN,61,", "L51,WPAPSK/TKIP,51,k", "O60,OPEN,60,", "L41,WEP,41,k",
				"O40,OPEN,40,", "L61,WPA2PSK/AES,61,k", "O41,OPEN,41,");
		WifiSelection selection = selection();
		Spinner spinner = (Spinner) selection.findViewById(R.id.wifi_name_spinner);
		// Strongest comes first, and equal signals keep the meter's order, so O61 precedes L61 and
		// L41 precedes O41. Icons step with strength: open 61, 60, 41 and 40 give 08, 07, 06 and
		// 05; locked 61 and 51 give 04 and 03; locked 50 and 41 both give 02.
		String[][] expected = { { "O61", "l_strenth_08" }, { "L61", "l_strenth_encry04" }, { "L51", "l_strenth_encry03" },
				{ "O60", "l_strenth_07" }, { "L50", "l_strenth_encry02" }, { "L41", "l_strenth_encry02" },
				{ "O41", "l_strenth_06" }, { "O40", "l_strenth_05" } };
		assertEquals(expected.length, spinner.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			android.view.View item = spinner.getAdapter().getView(i, null, spinner);
			assertEquals(expected[i][0], ((TextView) item.findViewById(R.id.ssid)).getText().toString());
			int icon = shadowOf(((ImageView) item.findViewById(R.id.signal_strength)).getDrawable()).getCreatedFromResId();
			assertEquals(expected[i][0], expected[i][1], selection.getResources().getResourceEntryName(icon));
		}
	}

	@Test
	public void connectSetsMeterOnHomeWifiAndOpensSuccessGuide() throws Exception {
		// A successful connect leaves the meter linked to Home, as its AT+WSLK answer shows. It
		// also stores the key under the SSID in the keystore preferences and opens SuccessGuide
		// with the name 我的霾表1.
		startMeter("Home,WPA2PSK/AES,80,secret123");
		WifiSelection selection = selection();
		connect(selection, "Home", "secret123");
		waitFor(selection::isFinishing, 30000);
		Intent success = nextStarted(selection);
		assertEquals(SuccessGuide.class.getName(), success.getComponent().getClassName());
		assertEquals(METER, success.getStringExtra("deviceId"));
		assertEquals("我的霾表1", success.getStringExtra("input_name"));
		assertEquals("+ok=Home(02:00:00:00:00:01)\r\n\r\n", command("AT+WSLK\n"));
		assertEquals("secret123", selection.getSharedPreferences("keystore", 0).getString("Home", ""));
	}

	@Test
	public void refusedKeyOrFailedLinkToasts() throws Exception {
		startMeter("Home,WPA2PSK/AES,80,secret123");
		WifiSelection selection = selection();
		// A five-character key draws the wrong-password toast. A ten-character wrong key draws the
		// connection-failed toast and leaves the screen open.
		connect(selection, "Home", "short");
		waitFor(() -> "WIFI密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
		connect(selection, "Home", "wrongpass1");
		waitFor(() -> "连接失败!".equals(ShadowToast.getTextOfLatestToast()), 30000);
		assertFalse(selection.isFinishing());
	}

	@Test
	public void meterNetworkNotBackAfterItsRestartShowsConnectionLost() throws Exception {
		startMeter("Home,WPA2PSK/AES,80,secret123");
		WifiSelection selection = selection();
		// The meter's network is dropped from the scan before connecting, so it is not found after
		// the meter restarts, which must end in the connection-lost dialog.
		phoneSees("Home");
		connect(selection, "Home", "secret123");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60000);
		assertEquals("霾表与手机的连接中断,请重新连接!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void meterSilentAfterReconnectingEndsInFailure() throws Exception {
		startMeter("Home,WPA2PSK/AES,80,secret123");
		WifiSelection selection = selection();
		phoneSees();
		connect(selection, "Home", "secret123");
		waitFor(() -> text(selection, R.id.connect_status).startsWith("霾表正在连网"), 10000);
		// the meter's network is back and it answers the reconnect check, then goes silent
		phoneSees(METER);
		// The sleeps give the screen time to find the network and get the meter's answer before
		// the meter is closed. The failure toast and hidden progress bar that follow are then
		// caused by the meter's silence.
		Thread.sleep(7000);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1000);
		meter.close();
		waitFor(() -> "连接失败!".equals(ShadowToast.getTextOfLatestToast()), 60000);
		assertEquals(View.GONE, selection.findViewById(R.id.wifi_connecting_progress).getVisibility());
	}

	@Test
	public void networkTheMeterAlreadyUsesWithSameKeyGoesStraightOn() throws Exception {
		startMeter("Home,WPA2PSK/AES,80,secret123");
		// These commands put Home and its key on the meter beforehand, so connecting with the same
		// key must be recognized as already configured.
		command("AT+WSSSID=Home\n");
		command("AT+WSKEY=WPA2PSK,AES,secret123\n");
		command("AT+Z\n");
		WifiSelection selection = selection();
		waitFor(() -> true, 500);
		connect(selection, "Home", "secret123");
		assertEquals("霾表已成功配置过此WIFI信号", ShadowToast.getTextOfLatestToast());
		waitFor(selection::isFinishing, 5000);
		assertEquals(SuccessGuide.class.getName(), nextStarted(selection).getComponent().getClassName());
	}

	@Test
	public void authenticationAndEncryptionFollowSecurityAndKey() throws Exception {
		startMeter("Wpa,WPAPSK/TKIP,80,other", "Wpa2,WPA2PSK/AES,70,other", "WepHex,WEP,60,other",
				"WepText,WEP,50,other", "Open,OPEN,40,other");
		WifiSelection selection = selection();
		// Each row holds a network, a key and the auth,encryption pair the meter must report. Both
		// WPA networks report AES. WEP is SHARED, with WEP-H for the ten-character hex key and
		// WEP-A for the five-character text key. The open network reports OPEN,NONE.
		String[][] cases = { { "Wpa", "wpakey123", "WPAPSK,AES" }, { "Wpa2", "wpa2key12", "WPA2PSK,AES" },
				{ "WepHex", "0123456789", "SHARED,WEP-H" }, { "WepText", "abcde", "SHARED,WEP-A" },
				{ "Open", "", "OPEN,NONE" } };
		for (String[] c : cases) {
			connect(selection, c[0], c[1]);
			// For example the Wpa2 row expects +ok=WPA2PSK,AES,wpa2key12 followed by two CRLFs.
			String configured = "+ok=" + c[2] + "," + c[1] + "\r\n\r\n";
			waitFor(() -> configured.equals(command("AT+WSKEY\n")), 10000);
			// let this attempt restart the meter before the next one starts
			Thread.sleep(600);
		}
	}

	/** Speaks to the meter as the app does, and returns its first answer. */
	private static String command(String text) {
		try (DatagramSocket socket = new DatagramSocket()) {
			// The 300 ms timeout keeps a silent or closed meter from blocking. A timeout, like any
			// IO error, returns "", so the waitFor conditions simply stay false.
			socket.setSoTimeout(300);
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), MeterStandIn.PORT));
			// Answers are read into 2000 bytes; a longer datagram is cut to that size.
			byte[] buf = new byte[2000];
			DatagramPacket answer = new DatagramPacket(buf, buf.length);
			socket.receive(answer);
			return new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			return "";
		}
	}

	// ---- success

	@Test
	public void successGuideOpensMainScreenWithTheNewMeter() throws Exception {
		// The finish button and the dialog's confirmation must store the meter with status 1 and
		// the given name, and the main title must show that name with 1234567 in brackets.
		Intent intent = meterIntent(SuccessGuide.class);
		intent.putExtra("input_name", "我的霾表1");
		SuccessGuide guide = start(SuccessGuide.class, intent);
		guide.findViewById(R.id.configFinish).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true, 0);
		Activity main = follow(guide);
		assertEquals("1", db.dev_queryByDevId(METER).getStatus());
		assertEquals("我的霾表1", db.dev_queryByDevId(METER).getDevName());
		assertEquals("我的霾表1(1234567)", text(main, R.id.main_title));
	}
}
