/*
 * Sends feedback text to the cloud. Clicking submit reads the text into content, shows a progress
 * dialog and starts feedbackThread. That thread posts {"content": ...} and passes the reply to
 * feedbackHandler on the main thread. The handler closes the dialog: on code "0" it finishes the
 * screen, on any other code it shows a failure toast. An empty or unparsable reply, which postData
 * returns on any network error, leads to the connection-error toast.
 */
package com.gardanex.haze;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.application.AppManage;
import com.gardanex.util.HttpClientHelper;
import com.gardanex.util.StringUtil;

import org.json.JSONObject;

/**
 * 意见反馈：把输入的内容提交到云端
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout topBackBtn;
	private EditText feedbackText;
	private TextView submitBtn;
	private ProgressDialog pd;
	/**
	 * Set on the main thread in onClick before the worker starts, then read by feedbackThread;
	 * each submit overwrites it.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManage.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);

		topBackBtn = (RelativeLayout) findViewById(R.id.feedback_bcak);
		feedbackText = (EditText) findViewById(R.id.feekback_text);
		submitBtn = (TextView) findViewById(R.id.feekback_submit);
		topBackBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	/**
	 * 提交 onClick 中取得的 content
	 */
	private Runnable feedbackThread = new Runnable() {
		public void run() {
			try {
				String url = "https://cloud.example/ws-cloud/rt/ap/v1/mb/mobile/feedback";
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("content", content);
				String responce = HttpClientHelper.postData(url, jsonParams.toString());

				Bundle mBundle = new Bundle();
				mBundle.putString("responce", responce);
				Message msg = new Message();
				msg.setData(mBundle);
				feedbackHandler.sendMessage(msg);
			} catch (Exception e) {
				pd.dismiss();
				e.printStackTrace();
			}
		}
	};

	Handler feedbackHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				pd.dismiss();
				String responce = msg.getData().getString("responce");
				JSONObject json = new JSONObject(responce);
				if (json.get("code").equals("0")) {
					Toast.makeText(FeedbackActivity.this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(FeedbackActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_bcak:
			finish();
			break;
		case R.id.feekback_submit:
			content = feedbackText.getText().toString();
			if (StringUtil.isEmpty(content)) {
				Toast.makeText(FeedbackActivity.this, "请输入内容后提交", Toast.LENGTH_SHORT).show();
			} else {
				// The dialog is kept in pd so the handler and onDestroy can dismiss it; a second
				// submit replaces the reference with a new dialog.
				pd = ProgressDialog.show(this, "", "正在提交......");
				new Thread(feedbackThread).start();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// pd is only set after a non-empty submit, hence the check when the screen closes without
		// one.
		if (pd != null) {
			pd.dismiss();
		}
	}
}
