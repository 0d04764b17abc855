/*
 * Settings screen. Two checkboxes mirror the PM2.5 and formaldehyde alert switches held in
 * MainActivity's static preferences pm25sp and chosp, and each change is written back at once. The
 * single list row opens DevManageActivity. This screen reads those static fields directly, so they
 * need to be initialized before its onCreate runs.
 */
package com.gardanex.haze;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gardanex.application.AppManage;

/**
 * 设置：PM2.5、甲醛超标提醒开关，设备管理入口
 */
public class SetupActivity extends BaseActivity {

	private RelativeLayout topBackBtn;
	private CheckBox pm25Box;
	private CheckBox choBox;
	private ListView listView;
	private String[] strList = new String[] { "设备管理" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManage.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup);
		topBackBtn = (RelativeLayout) findViewById(R.id.setup_bcak);
		pm25Box = (CheckBox) findViewById(R.id.pm25_checkBox);
		choBox = (CheckBox) findViewById(R.id.cho_checkBox);
		listView = (ListView) findViewById(R.id.setup_list);

		// 默认值与 MainActivity.changeCategoryColor 的读取相同
		pm25Box.setChecked(MainActivity.pm25sp.getBoolean(MainActivity.PM25BOX, true));
		choBox.setChecked(MainActivity.chosp.getBoolean(MainActivity.CHOBOX, false));
		pm25Box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes the value before it returns, so MainActivity reads the new setting
				// as soon as this screen closes.
				MainActivity.pm25sp.edit().putBoolean(MainActivity.PM25BOX, isChecked).commit();
			}
		});
		choBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MainActivity.chosp.edit().putBoolean(MainActivity.CHOBOX, isChecked).commit();
			}
		});

		topBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetupActivity.this.finish();
			}
		});

		// The click handler ignores position, so every entry in strList would open device
		// management.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(SetupActivity.this.getApplication(), DevManageActivity.class));
			}
		});
	}
}
