/*
 * Detail screen for the device held in DevManageActivity.tarDev, which must be set before this
 * activity starts because every step reads it. It shows the device name, falling back to its id,
 * above a three-entry list. Positions 0, 1 and 2 lead to unbinding, to renaming through
 * DevRenameActivity, and to Wi-Fi reconfiguration through SearchingMaibiaoWifi. Unbinding runs on
 * a worker thread that posts the user and device ids to the cloud and passes the reply to
 * unbindDeviceHandler on the main thread. That handler removes the local record and navigates back
 * to DevManageActivity.
 */
package com.gardanex.haze;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.application.AppManage;
import com.gardanex.bean.Device;
import com.gardanex.maibiao.SearchingMaibiaoWifi;
import com.gardanex.splash.SplashActivity;
import com.gardanex.util.HttpClientHelper;
import com.gardanex.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

public class DevItemActivity extends BaseActivity {
	
	private RelativeLayout topBackBtn;
	private TextView devName;
	private ListView listView;
	private ProgressDialog pd;

	private String[] strList = new String[] { "解除绑定", "修改名称", "修改霾表WIFI连接" };
	/**
	 * Public and static so other screens can see that an unbind succeeded; this class only ever
	 * sets it to true.
	 */
	public static boolean unBindStatus = false;
	
	/**
	 * Runs off the main thread because postData makes a network request; it sends tarDev's ids and
	 * forwards the raw reply to unbindDeviceHandler in a Bundle under the key "responce".
	 */
	Runnable unbindDeviceThread = new Runnable() {
		public void run() {
			try {
				String url = "https://cloud.example/ws-cloud/rt/ap/v1/mb/mobile/unbinddevice";
				JSONObject json = new JSONObject();
				json.put("userid", DevManageActivity.tarDev.getUserId());
				json.put("devid", DevManageActivity.tarDev.getDevId());
				String responce = HttpClientHelper.postData(url, json.toString());
				System.out.println(responce);
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("responce", responce);
				message.setData(bundle);
				unbindDeviceHandler.sendMessage(message);
			} catch (Exception e) {
				// When the request throws, no message is sent, so the handler never runs and the
				// screen shows nothing.
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Built with the activity on the main thread, so handleMessage runs on the UI thread and may
	 * show toasts and start activities.
	 */
	Handler unbindDeviceHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String responce = msg.getData().getString("responce");
				JSONObject json = new JSONObject(responce);
				// Only the string "0" under "code" counts as success. Any other value shows the
				// failure toast, and a missing key or unparsable body throws and shows the
				// network-error toast instead.
				if (json.get("code").equals("0")) {
					unBindStatus = true;
					Toast.makeText(getApplication(), "解绑成功", Toast.LENGTH_SHORT).show();
					// The local row is deleted only after the cloud confirms; the user's remaining
					// devices are then counted to choose how to navigate back.
					SplashActivity.dbManager.dev_delete(DevManageActivity.tarDev.getDevId());
					List<Device> list = SplashActivity.dbManager.dev_queryByUser(DevManageActivity.tarDev.getUserId());
					if (list.size() == 0) {
						// 已无设备：关闭之前的页面后回到设备管理
						AppManage.getInstance().finishPreActivities();
						startActivity(new Intent(getApplication(), DevManageActivity.class));
					} else {
						// Other devices remain, so only this screen is closed before a new
						// DevManageActivity starts; its onResume reloads the list without the
						// removed device.
						finish();
						startActivity(new Intent(getApplication(), DevManageActivity.class));
					}
				} else {
					Toast.makeText(getApplication(), "解绑失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplication(), "网络连接异常", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
	
	Runnable shutdownThread = new Runnable() {
		public void run() {
			try {
				String url = "https://cloud.example/ws-cloud/rt/ap/v1/mb/mobile/sendcommand";
				JSONObject json = new JSONObject();
				json.put("devid", DevManageActivity.tarDev.getDevId());
				json.put("cmdId", "");
				json.put("cmd", "");
				json.put("cmdData", "");
				String responce = HttpClientHelper.postData(url, json.toString());
				System.out.println(responce);
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("responce", responce);
				message.setData(bundle);
				shutdownHandler.sendMessage(message);
			} catch (Exception e) {
				pd.dismiss();
				e.printStackTrace();
			}
		}
	};
	
	Handler shutdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			try {
				String responce = msg.getData().getString("responce");
				JSONObject json = new JSONObject(responce);
				if (json.get("code").equals("0")) {
					Toast.makeText(getApplication(), "指令发送成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplication(), "指令发送失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplication(), "网络连接异常", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with AppManage, whose finishPreActivities is called when the last device is
		// unbound.
		AppManage.getInstance().addActivity(this); 
		// Must come before setContentView; Android rejects window features requested after content
		// is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dev_item);
		topBackBtn = (RelativeLayout) findViewById(R.id.devitem_bcak);
		devName = (TextView) findViewById(R.id.devitem_name);
		listView = (ListView) findViewById(R.id.devitem_list);
		
		String tmpName = DevManageActivity.tarDev.getDevName();
		if(StringUtil.isEmpty(tmpName)) {
			tmpName = DevManageActivity.tarDev.getDevId();
		}
		devName.setText(tmpName);
		
		topBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DevItemActivity.this.finish();
			}
		});
		
		// The order of strList must stay in step with the case numbers in the click listener
		// below.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strList));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch(position){
				// Confirm asks the cloud to unbind; unbindDeviceHandler removes the local row once
				// the cloud accepts.
				case 0:
					AlertDialog.Builder builder = new AlertDialog.Builder(DevItemActivity.this);
					builder.setTitle("");
					builder.setMessage("解绑后您将看不到此设备信息");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new Thread(unbindDeviceThread).start();
						}	
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}});
					AlertDialog dialog = builder.create();
					dialog.show();
					break;
				// DevRenameActivity reads tarDev itself, so no extras are passed.
				case 1:
					startActivity(new Intent(DevItemActivity.this.getApplication(), DevRenameActivity.class));
					break;
				case 2:
					AlertDialog.Builder mbBuilder = new AlertDialog.Builder(DevItemActivity.this);
					mbBuilder.setTitle("");
					mbBuilder.setMessage("确定重新配置霾表？");
					mbBuilder.setPositiveButton("确定", new DialogInterface.
							OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Passes the device id under "resetSSID", plus the stored password and
							// name, to SearchingMaibiaoWifi once the user confirms.
							Intent intent = new Intent();
							intent.putExtra("resetSSID", DevManageActivity.
									tarDev.getDevId());
							intent.putExtra("resetPassword", DevManageActivity.
									tarDev.getPwd());
							intent.putExtra("resetName", DevManageActivity.
									tarDev.getDevName());
							intent.setClass(DevItemActivity.this.
									getApplication(), SearchingMaibiaoWifi.
									class);
							startActivity(intent);
						}	
					});
					mbBuilder.setNegativeButton("取消", new DialogInterface.
							OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}});
					AlertDialog mbDialog = mbBuilder.create();
					mbDialog.show();
					break;
				default:
					break;
				}		
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
