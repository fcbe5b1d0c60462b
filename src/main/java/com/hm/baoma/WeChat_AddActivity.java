/*
 * Collects a WeChat number and sends a request to add it. Clicking save reads and checks the
 * field, shows the progress dialog and starts AddWechatTask. The task builds the JSON through
 * getJSONObject, encrypts it and posts it, or passes it to the local database when offline. It
 * then decrypts the reply and acts on its result code; success sets result 0 and closes the
 * screen.
 */
package com.hm.baoma;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 添加微信号（由微信号列表以 startActivityForResult 打开，返回结果码 0 后列表重新加载）
 */
public class WeChat_AddActivity extends BaseActivity {

	ImageButton title_left_btn;
	TextView title_textview, title_right_btn;
	EditText et_wechat_num;
	/**
	 * Set by the save click before the task starts; getJSONObject reads it on the worker thread.
	 */
	String wechat_num;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_we_chat_add);
	}

	@Override
	public void findViewById() {
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("添加微信号");
		title_right_btn = (TextView) findViewById(R.id.title_right_btn);
		title_right_btn.setText("保存");
		et_wechat_num = (EditText) findViewById(R.id.et_wechat_num);
	}

	@Override
	public void setListener() {
		title_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leading and trailing spaces are dropped, so a field holding only spaces counts
				// as empty and no request is sent.
				wechat_num = et_wechat_num.getText().toString().trim();
				if ("".equals(wechat_num)) {
					Toast.makeText(mContext, "请输入微信号", Toast.LENGTH_SHORT).show();
					return;
				}
				progress_Dialog.show();
				new AddWechatTask().execute(ONLINE);
			}
		});
	}

	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "addWechatInfo");
		// An empty member_id is sent when no member is stored.
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		// The number is URL-encoded inside the JSON; for example, a space becomes "+".
		msgObject.put("wechat_num", URLEncoder.encode(wechat_num));
		return msgObject.toString();
	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
		Intent intent = new Intent(mContext, cla);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	class AddWechatTask extends AsyncTask<String, String, String> {
		/**
		 * Holds the plain JSON built on the worker thread.
		 */
		String request;

		@Override
		protected String doInBackground(String... params) {
			String str = "";
			try {
				request = getJSONObject();
				// Only the online path sends this encrypted form; offline, the plain JSON goes to
				// ExecSql.
				String para = "para=" + AES.encrypt(Constants.key, Constants.iv, request);
				if (isInternetPresent) {
					str = Network_connection.postUrlData(Constants.new_url, para);
				} else {
					str = ExecSql.selectData(request);
				}
			} catch (Exception e) {
				// On any failure, the empty string is returned as the result.
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The reply from either path goes through the same decryption.
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				// "0" means success, with the message in "data"; "5" logs the user out; any other
				// code shows "msg".
				String s_result = json.getString("result");
				if ("0".equals(s_result)) {
					Toast.makeText(mContext, json.getString("data"), Toast.LENGTH_SHORT).show();
					setResult(0);
					finish();
				} else if ("5".equals(s_result)) {
					// 登录
					shared_editor.putInt("isLogin", 0).commit();
					Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
					Jump_intent(LoginActivity.class, bundle);
					finish();
				} else {
					Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Placed outside the try, so the dialog closes whatever the reply was.
			progress_Dialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
