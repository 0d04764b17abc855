/*
 * Scans a meter's QR code from the camera preview. The camera is opened in onResume and released
 * in onPause. The preview starts as soon as both the camera and the surface exist, whichever comes
 * last. Each frame goes to a new thread for ZXing decoding, and the decoding flag drops the frames
 * that arrive meanwhile. The result comes back to handler on the main thread. On a meter code the
 * handler opens SearchingMaibiaoWifi with the meter id and password from the JSON and finishes the
 * screen; otherwise it clears the flag so the next frame is tried.
 */
package com.gardanex.maibiao;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.gardanex.haze.R;
import com.gardanex.maibiao.constant.Constant;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;

/**
 * 扫描霾表二维码：从相机预览帧中识别 {"ssid":霾表id,"password":霾表密码}，再去连接霾表
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "MipcaActivityCapture";
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set and cleared by the surface callbacks. This flag and a non-null camera decide whether
	 * onResume or surfaceCreated starts the preview.
	 */
	private boolean hasSurface = false;
	// 一次只识别一帧，识别期间到来的帧丢弃
	private boolean decoding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.l_activity_capture);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// 扫不出二维码时，改为输入霾表的序列号和密码
		findViewById(R.id.input_ssid_password).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MipcaActivityCapture.this, InputActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		decoding = false;
		try {
			camera = Camera.open();
			camera.setPreviewCallback(this);
			if (hasSurface) {
				startPreview();
			}
		} catch (Exception e) {
			Log.e(TAG, "相机打开失败", e);
			Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before release so that no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "预览失败", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// This flag is the only guard. The handler must clear it on every path except a successful
		// scan that finishes the screen, or scanning stops.
		if (decoding) {
			return;
		}
		decoding = true;
		final Camera.Size size = camera.getParameters().getPreviewSize();
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					// An NV21 frame begins with its luminance plane of width times height bytes,
					// and this source reads only that plane with no crop; a 640x480 preview gives
					// 307200 bytes.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
							0, 0, size.width, size.height, false);
					Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
					message.what = R.id.decode_succeeded;
					message.obj = result.getText();
				} catch (Exception e) {
					// 本帧中没有二维码
					message.what = R.id.decode_failed;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				try {
					// Any QR text that is not JSON with both keys throws here, which turns a
					// foreign code into the scan_failed toast while scanning continues.
					JSONObject json = new JSONObject((String) msg.obj);
					Intent intent = new Intent(MipcaActivityCapture.this, SearchingMaibiaoWifi.class);
					intent.putExtra(Constant.DEVICEID, json.getString(Constant.SSID));
					intent.putExtra(Constant.PASSWORD, json.getString(Constant.PASS));
					startActivity(intent);
					finish();
					return;
				} catch (Exception e) {
					// 不是霾表的二维码，继续扫描
					Toast.makeText(MipcaActivityCapture.this, getString(R.string.scan_failed), Toast.LENGTH_SHORT).show();
				}
			}
			decoding = false;
		}
	};
}
