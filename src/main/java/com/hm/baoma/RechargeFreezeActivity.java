/*
 * Shown while an account is frozen: it displays the member's stored real name and, after a
 * getRechargeDetailInfo request, a tip text from the server. Its links open customer service or
 * RechargeActivatedActivity. findViewById starts the request behind the inherited progress_Dialog,
 * and onPostExecute dismisses it after filling tv_tip or showing an error. The Back key is
 * intercepted so the screen cannot simply be closed.
 */
package com.hm.baoma;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *冻结帐号
 */
public class RechargeFreezeActivity extends BaseActivity {
	ImageButton title_left_btn;
	TextView title_textview;
	TextView et_realname;
	TextView tv_chongzhi;
	TextView tv_tip;
	TextView title_right_btn;
	TextView tv_kf; 
	private ProgressDialog progressDialog ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets mContext to this activity; Jump_intent uses it to build intents.
		mContext = this;
		 
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_recharge_freeze);
	}

	@Override
	public void findViewById()
	{
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("登录");
		title_right_btn = (TextView) findViewById(R.id.title_right_btn);
		title_right_btn.setText("激活");
		title_right_btn.setVisibility(View.GONE);
		// INVISIBLE hides the back button but keeps its space, so the title layout stays the same.
		title_left_btn.setVisibility(View.INVISIBLE);

		et_realname = (TextView) findViewById(R.id.et_realname);
		// Falls back to an empty name when member_real_name is not stored.
		et_realname.setText(mSharedPreferences.getString("member_real_name", ""));
		tv_kf = (TextView) findViewById(R.id.tv_kf);
		tv_chongzhi = (TextView) findViewById(R.id.tv_chongzhi);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		// Uses the inherited progress_Dialog, which onPostExecute dismisses after the request.
		progress_Dialog.show();
		new getRechargeDetailInfoTask().execute(ONLINE);
	}

	@Override
	public void setListener()
	{
		tv_kf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				//跳转至客服中心
				Intent intent = new Intent(RechargeFreezeActivity.this, CustomerServiceActivity.class);
				startActivity(intent);
			}
		});
		
		tv_chongzhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				//跳转至充值激活Activity，用于账号冻结状态
				Intent intent = new Intent(RechargeFreezeActivity.this, RechargeActivatedActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		// The request carries only the action, with no member id.
		msgObject.put("action", "getRechargeDetailInfo");
         
		return msgObject.toString();
	}

	@Override
	public void Jump_intent(Class<?> cla,
			Bundle bundle) {
		Intent intent = new Intent(mContext, cla);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning without calling super for BACK skips the default back handling, so the
			// user must leave through one of the links.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 充值详情
	 */
	class getRechargeDetailInfoTask extends AsyncTask<String, String, String> {
		String request;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 
		}

		@Override
		protected String doInBackground(String... params) {
			String str = "";
			if (ONLINE.equals(params[0])) {
				try {
					request = getJSONObject();
					String para = "para="
							+ AES.encrypt(Constants.key, Constants.iv, request);
					if (isInternetPresent) {
						// Call Post WebService
						try {
							str = Network_connection.postUrlData(
									Constants.new_url, para);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					} else {
						str = ExecSql.selectData(request);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				str = params[0];
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				String str =AES.decrypt(Constants.key, Constants.iv, result);
					
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");

				// On success the server's data string becomes the tip text.
				if ("0".equals(s_result)) {
				    tv_tip.setText(json.getString("data"));
					
				} else {
					Toast.makeText(RechargeFreezeActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any error, including a reply that cannot be decrypted or parsed, shows a generic
				// network failure message.
				Toast.makeText(RechargeFreezeActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			// Dismissed in every outcome, after the success, error or exception branch.
			progress_Dialog.dismiss();
			super.onPostExecute(result);
		}
	}

}
