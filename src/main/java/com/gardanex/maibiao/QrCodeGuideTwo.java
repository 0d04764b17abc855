/*
 * Shows a full-screen guide page with no title bar. Its start button opens InputActivity and
 * finishes this page, so Back from the input screen does not return here.
 */
package com.gardanex.maibiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.gardanex.haze.R;

public class QrCodeGuideTwo extends Activity {
	private Button startInput;
	private ImageView back,finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to precede the
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.l_qr_code_guide_two);
				
		startInput = (Button) findViewById(R.id.startInput);
		
		startInput.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(QrCodeGuideTwo.this, InputActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
