/*
 * Renames the device held in DevManageActivity.tarDev. Submitting validates the text, shows a
 * progress dialog and starts a worker thread that posts the device id, user id and new nickname to
 * the cloud. The reply reaches renameHandler on the main thread. On code "0", the handler copies
 * any id stored under the old name in the "keystore" preferences to the new name, updates the
 * local database, and returns to a new DevManageActivity. The fields result and preName carry the
 * new and old names across the click, the thread and the handler.
 */
package com.gardanex.haze;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.application.AppManage;
import com.gardanex.splash.SplashActivity;
import com.gardanex.util.HttpClientHelper;
import com.gardanex.util.StringUtil;

import org.json.JSONObject;

public class DevRenameActivity extends Activity implements View.OnClickListener{
	
	private String TAG = "DevRenameActivity";
	private RelativeLayout topBackBtn;
	private EditText devName;
	private TextView submitBtn;
	private ProgressDialog pd;
	/**
	 * Set by onClick before the thread starts and read by both renameThread and renameHandler.
	 */
	private String result;
	/**
	 * Captured in onCreate before any edit, since it is the preference key that must still hold
	 * the old name when the rename succeeds.
	 */
	private String preName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManage.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dev_rename);
		
		topBackBtn = (RelativeLayout) findViewById(R.id.devrename_bcak);
		devName = (EditText) findViewById(R.id.devrename_text);
		submitBtn = (TextView) findViewById(R.id.devrename_submit);
		
		devName.setText(DevManageActivity.tarDev.getDevName());
		topBackBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		
		preName = DevManageActivity.tarDev.getDevName();
	}
	
    private Runnable renameThread = new Runnable() {
    	public void run() {
            try {
                String url = "https://cloud.example/ws-cloud/rt/ap/v1/mb/mobile/nickname";

                JSONObject jsonParams = new JSONObject();
                jsonParams.put("devid", DevManageActivity.tarDev.getDevId());
                jsonParams.put("userid", DevManageActivity.tarDev.getUserId());
                jsonParams.put("nickname", result);
                String responce = HttpClientHelper.postData(url, jsonParams.toString());
                
                Bundle mBundle = new Bundle();
                mBundle.putString("responce", responce);
                Message msg = new Message();
                msg.setData(mBundle);
                renameHandler.sendMessage(msg);
                
            }catch(Exception e) {
            	pd.dismiss();
            	e.printStackTrace();
            }
         }
    };
   
    /**
     * Built with the activity on the main thread, so handleMessage can safely touch views and
     * dismiss pd.
     */
    Handler renameHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		try {
    			// Dismissed before parsing so the dialog closes even when the reply cannot be
    			// parsed.
    			pd.dismiss();
                String responce = msg.getData().getString("responce");
                JSONObject json = new JSONObject(responce);
                if(json.get("code").equals("0")){
                	Log.i(TAG, "设备名称修改成功--" + result);
                	// 将旧名称下保存的 id 转存到新名称下
                	SharedPreferences mPreference = getSharedPreferences("keystore", 0);
                	// An empty string means no id is stored under the old name, so nothing is
                	// copied. For example, with "Room" mapped to "42" and result "Office", the key
                	// "Office" gets "42" and "Room" is kept.
                	String id = mPreference.getString(preName, "");
                	Log.i("sharedPreference", "DevRename--------------------------");
                	Log.i("sharedPreference", "preName: id " + preName + " - " +id);
                	if(!id.equals("")){
                		SharedPreferences.Editor edit = mPreference.edit();
                		edit.putString(result, id);
                		Log.i("sharedPreference", "reName: id " + result + " - " +id);
                		edit.commit();
                	}
                	Toast.makeText(DevRenameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                	// The local row changes only after the server accepts, so the database keeps
                	// the cloud's name.
                	SplashActivity.dbManager.dev_update(DevManageActivity.tarDev.getDevId(), result);
                    finish();
                    // The new DevManageActivity re-reads the database in onResume, so the list
                    // shows the new name.
                    startActivity(new Intent(DevRenameActivity.this.getApplication(),DevManageActivity.class));
                }else{
                	Log.i(TAG, "设备名称修改失败");
                	Toast.makeText(DevRenameActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }
    		} catch(Exception e){
    			Toast.makeText(DevRenameActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
    			e.printStackTrace();
    		}
        }
    };
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.devrename_bcak:
			finish();
			break;
		case R.id.devrename_submit:
			result = devName.getText().toString();
			// Empty input and an unchanged name are rejected locally, so no request is sent for
			// them.
			if(StringUtil.isEmpty(result)){
				Toast.makeText(DevRenameActivity.this, "请输入内容后提交", Toast.LENGTH_SHORT).show();
			}else if(result.equals(DevManageActivity.tarDev.getDevName())){
				Toast.makeText(DevRenameActivity.this, "未做任何修改", Toast.LENGTH_SHORT).show();
			}else{
				pd = ProgressDialog.show(this, "", "正在提交......");
		        new Thread(renameThread).start();	
			}
			break;
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// pd stays null until the first submit, hence the check; dismissing it here keeps the
		// dialog from outliving the activity's window.
		if(pd != null){
			pd.dismiss();
		}
	}
}
