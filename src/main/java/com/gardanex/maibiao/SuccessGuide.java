/*
 * Final setup page. Its finish button and the back key both ask in a dialog whether the device has
 * been restarted. Yes opens MainActivity with the device id, password and name this page received,
 * then closes it.
 */
package com.gardanex.maibiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.gardanex.haze.MainActivity;
import com.gardanex.haze.R;

public class SuccessGuide extends Activity {
	private String mSSID;
	private String mPassword;
	private String mName;
	private AlertDialog.Builder builder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature can't be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_success_guide);
		//get params
		Intent intent = getIntent();
		mSSID = intent.getStringExtra("deviceId");
		mPassword =  intent.getStringExtra("input_password");
		mName =intent.getStringExtra("input_name");
		
		Button finish = (Button)findViewById(R.id.configFinish);
		finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					showDialog(SuccessGuide.this);
									
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back is always consumed, so it never closes this page; it opens a dialog only if none
		// has been built, so after the first dialog it does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			consumed = true;
			if (builder == null) {
				showDialog(SuccessGuide.this);
			} 
			
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return consumed;
	}
	/**
	 * Forwards the received values unchanged; finishing keeps back from MainActivity from
	 * returning here.
	 */
	private void jump(){
		Intent intent = new Intent(SuccessGuide.this, MainActivity.class);
		intent.putExtra("deviceId", mSSID);
		intent.putExtra("input_password", mPassword);
		intent.putExtra("input_name", mName);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.success_guide, menu);
		return true;
	}
	
	private void showDialog(Context context) {
		// Stored so onKeyDown can tell a dialog was already built; No just closes it, and
		// setCancelable(false) stops back from dismissing it.
		builder = new AlertDialog.Builder(context);
		builder.setMessage("是否已关闭二维码界面,重启霾表?")
				.setCancelable(false)
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								jump();								
							}
						})
				.setNegativeButton("否", null);
		builder.show();
		builder.create();
	}

}
