/*
 * Collects a device serial number and password and stores both in the serialNumberAndPassword
 * preferences. On a valid entry it opens SearchingMaibiaoWifi with the password and a device id
 * built from the serial. onResume reloads the saved values into the fields and, after a 500 ms
 * delay, forces the soft keyboard up for the serial field. onPause cancels that timer and hides
 * the keyboard, and the guide link opens QrCodeGuideTwo instead.
 */
package com.gardanex.maibiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.haze.R;

import java.util.Timer;
import java.util.TimerTask;

public class InputActivity extends Activity {
	private EditText serialNumber,password;
	private Button find;
	private SharedPreferences mPreference;
	private Timer timer;
	private TextView guide_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_activity_input);

		getActionBar().hide();
		serialNumber = (EditText) findViewById(R.id.serialNumber);
		password = (EditText) findViewById(R.id.password);
		find = (Button) findViewById(R.id.find);
		guide_input = (TextView) findViewById(R.id.guide_input);
		serialNumber.setSelectAllOnFocus(true);

		find.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				String input_serialNumber = serialNumber.getText().toString().trim();
				String input_password = password.getText().toString().trim();
				// Values are saved before validation, so even a rejected entry is filled back in
				// by onResume next time.
				SharedPreferences mPreference =getSharedPreferences("serialNumberAndPassword", 0);
				SharedPreferences.Editor editor = mPreference.edit();
				editor.putString("serialNumber", input_serialNumber);
				editor.putString("password",input_password);
				editor.commit();
				// Lengths are checked after trimming: the serial must be 7 characters and the
				// password 8. A serial of 1234567 gives the device id MAI-N1-1234567.
				if (input_serialNumber.length() == 7 && input_password.length() == 8) {
					Intent intent = new Intent(InputActivity.this,SearchingMaibiaoWifi.class);
					intent.putExtra("input_password",input_password);
					intent.putExtra("deviceId","MAI-N1-"+input_serialNumber);
					startActivity(intent);
					hideSoftKey();
				} else {
					Toast.makeText(InputActivity.this, "请输入正确的序列号和密码",Toast.LENGTH_SHORT).show();
				}
			}
		});

		guide_input.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(InputActivity.this,QrCodeGuideTwo.class);
				 startActivity(intent);
				 hideSoftKey();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		mPreference = getSharedPreferences("serialNumberAndPassword", 0);
		String serial = mPreference.getString("serialNumber", "");
		String pass = mPreference.getString("password", "");
		serialNumber.setText(serial);
		password.setText(pass);
		serialNumber.setFocusable(true);
		serialNumber.setFocusableInTouchMode(true);
		serialNumber.requestFocus();
		// A new Timer is made on each resume and cancelled in onPause. The delayed task runs on
		// the timer's own thread after 500 ms.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(serialNumber, InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	protected void hideSoftKey() {
		// peekDecorView returns null if the window's decor view has not been created yet, in which
		// case nothing is hidden.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		timer.cancel();
		hideSoftKey();
	}
}
