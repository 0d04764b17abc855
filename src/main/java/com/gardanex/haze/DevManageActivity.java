/*
 * Lists every device in the local database and shares the chosen one with other screens through
 * the static fields locDevList, tarDev and theTarIndex. The list is rebuilt in onResume, so coming
 * back from the rename, unbind or add screens shows the current rows. Tapping an entry records
 * that device and opens DevItemActivity, and the add button opens MipcaActivityCapture.
 */
package com.gardanex.haze;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gardanex.application.AppManage;
import com.gardanex.bean.Device;
import com.gardanex.bean.User;
import com.gardanex.maibiao.MipcaActivityCapture;
import com.gardanex.splash.SplashActivity;
import com.gardanex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DevManageActivity extends BaseActivity{
	
	private RelativeLayout topBackBtn;
	private RelativeLayout addView;
	private ListView listView;
	
	private User user;
	private List<String> devNameList = new ArrayList<String>();
	
	/**
	 * Replaced on every resume; list positions index directly into it, so it must keep the same
	 * order as devNameList.
	 */
	public static List<Device> locDevList = new ArrayList<Device>();        
	public static Device tarDev;
    public static Integer theTarIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManage.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dev_manage);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		topBackBtn = (RelativeLayout) findViewById(R.id.devmanage_bcak);
		addView = (RelativeLayout) findViewById(R.id.devmanage_add);
		listView = (ListView) findViewById(R.id.devmanage_list);
		
		addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DevManageActivity.this.getApplication(), MipcaActivityCapture.class));
			}
		});
		
		topBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DevManageActivity.this.finish();
			}
		});
		
		locDevList=SplashActivity.dbManager.dev_queryAll();
		// Cleared first because this field outlives each resume; without the clear, entries would
		// repeat every time the screen returns.
		devNameList.clear();
		if(locDevList.size() != 0){
			for(int i = 0; i < locDevList.size(); i++){
				if(StringUtil.isEmpty(locDevList.get(i).getDevName())){
					devNameList.add(locDevList.get(i).getDevId());
				}else{
					// Named devices show the third dash-separated part of the id as a serial
					// number. For example, id "A-B-C" named "Room" is shown as "Room    (SN:C)",
					// while an unnamed device shows just its id.
					String serialNumber = locDevList.get(i).getDevId().split("-")[2];
					devNameList.add(locDevList.get(i).getDevName()+"    (SN:"+serialNumber+")");
				}
			}
		}
		
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, devNameList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight onto locDevList because devNameList was built from it
				// in the same order, one entry per device.
				theTarIndex = position;
				tarDev = locDevList.get(position);
				startActivity(new Intent(DevManageActivity
						.this.getApplication(), DevItemActivity.class));		
			}
		});
	}
}
