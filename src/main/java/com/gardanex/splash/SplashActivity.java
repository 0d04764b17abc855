/*
 * Startup screen. It creates the shared DBManager exposed as the static dbManager and reads the
 * last user. When that user has an id, it starts BindUnSynDevice for them. It then opens
 * MainActivity and finishes, whether or not a user was found.
 */
package com.gardanex.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.gardanex.bean.User;
import com.gardanex.db.DBManager;
import com.gardanex.haze.BaseActivity;
import com.gardanex.haze.MainActivity;
import com.gardanex.haze.R;

/**
 * 启动界面：打开本地数据库，同步当前用户的设备后进入主界面
 */
public class SplashActivity extends BaseActivity {

	public static DBManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		dbManager = new DBManager(getApplicationContext());
		User user = dbManager.user_lastUser();
		if (user.getUserId() != null) {
			// 绑定未同步的设备，再同步设备列表
			new BindUnSynDevice(user.getUserId()).bindUnSynDevice();
		}
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
