/*
 * Second registration step. It takes the account fields chosen on the earlier screen from the
 * launching Intent's extras and collects real name, Alipay account, phone and invitation code,
 * then submits everything as one memberRegister request. findViewById reads the extras and refills
 * the inputs from a draft kept in shared preferences. setListener wires the title buttons and the
 * clear icons, and the Done button starts GetDataTask. That task builds the payload with
 * getJSONObject, encrypts it and posts it, or hands it to ExecSql when offline, then decodes the
 * reply in onPostExecute. Back saves the four inputs as a draft; success stores the member
 * profile, clears the draft and opens MainViewPager.
 */
package com.hm.baoma;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegeditActivity_2 extends BaseActivity {
	
	ImageButton title_left_btn;
	TextView title_textview;
	TextView title_right_btn;
	EditText et_realname;
	EditText et_ipay;
	EditText et_phone;
	EditText et_yaoqing;
	
	ImageView iv_delete_1;
	ImageView iv_delete_2;
	ImageView iv_delete_3;
	ImageView iv_delete_4;
	
	/**
	 * et_name through et_qq and city_id are copied from the Intent extras in findViewById and read
	 * back only when getJSONObject builds the request.
	 */
	String et_name;
	String et_pass;
	String et_wechat;
	String et_qq;
	String city_name;
	String city_id;
	String tv_city;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = RegeditActivity_2.this;
		// The draft is written back into the four inputs only when every one of the four stored
		// values is non-empty; if any is empty, the fields keep whatever findViewById put there.
		if(!"".equals(mSharedPreferences.getString("et_realname", "")) && mSharedPreferences.getString("et_realname", "")!= null && !"".equals(mSharedPreferences.getString("et_ipay", "")) && mSharedPreferences.getString("et_ipay", "")!= null
		&& !"".equals(mSharedPreferences.getString("et_phone", "")) && mSharedPreferences.getString("et_phone", "")!= null  && !"".equals(mSharedPreferences.getString("et_yaoqing", "")) && mSharedPreferences.getString("et_yaoqing", "")!= null)
		{
			et_realname.setText(mSharedPreferences.getString("et_realname", ""));
			et_ipay.setText(mSharedPreferences.getString("et_ipay", ""));
			et_phone.setText(mSharedPreferences.getString("et_phone", ""));
			et_yaoqing.setText(mSharedPreferences.getString("et_yaoqing", ""));
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_regedit_activity_2);
	}

	@Override
	public void findViewById() {
		// getExtras() is used without a check, so this screen must be launched with a Bundle; the
		// city id is read under the key "tv_cityid", not "city_id".
		bundle = this.getIntent().getExtras();
		et_name = bundle.getString("et_name");
		et_pass = bundle.getString("et_pass");
		et_wechat = bundle.getString("et_wechat");
		et_qq = bundle.getString("et_qq");
		city_name = bundle.getString("city_name");
		city_id = bundle.getString("tv_cityid");
		tv_city = bundle.getString("tv_city");
		
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_textview = (TextView)findViewById(R.id.title_textview);
		title_textview.setText("注册");
		title_right_btn = (TextView) findViewById(R.id.title_right_btn);
		title_right_btn.setText("完成");
		
		et_realname = (EditText)findViewById(R.id.et_realname);
		et_ipay = (EditText)findViewById(R.id.et_ipay);
		et_phone = (EditText)findViewById(R.id.et_phone);
		et_yaoqing = (EditText)findViewById(R.id.et_yaoqing);
		
		// Restores any draft that the back button saved on an earlier visit.
		et_realname.setText(mSharedPreferences.getString("et_realname", ""));
		et_ipay.setText(mSharedPreferences.getString("et_ipay", ""));
		et_phone.setText(mSharedPreferences.getString("et_phone", ""));
		et_yaoqing.setText(mSharedPreferences.getString("et_yaoqing", ""));
		
		iv_delete_1 = (ImageView)findViewById(R.id.iv_delete_1);
		iv_delete_2 = (ImageView)findViewById(R.id.iv_delete_2);
		iv_delete_3 = (ImageView)findViewById(R.id.iv_delete_3);
		iv_delete_4 = (ImageView)findViewById(R.id.iv_delete_4);

    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	
	@Override
	public void setListener() {
		title_left_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each field is committed as a draft before the screen closes so reopening it
				// restores the input; a successful registration in onPostExecute clears these same
				// keys.
				shared_editor.putString("et_realname", et_realname.getText().toString()).commit();
				shared_editor.putString("et_ipay", et_ipay.getText().toString()).commit();
				shared_editor.putString("et_phone", et_phone.getText().toString()).commit();
				shared_editor.putString("et_yaoqing", et_yaoqing.getText().toString()).commit();
				RegeditActivity_2.this.finish();				
			}
		});
		
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog stays up until onPostExecute dismisses it, which happens on success,
				// on a server error and after an exception.
				progress_Dialog.show();
				new GetDataTask().execute(ONLINE);
			}
		});
		
		/** 实名认证	 */
		et_realname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is visible, enabled and clickable only while its field holds
				// text, and disappears as soon as the field becomes empty.
				if(s.length() > 0)
				{
					iv_delete_1.setClickable(true);
					iv_delete_1.setEnabled(true);
					iv_delete_1.setVisibility(View.VISIBLE);
				}else{
					iv_delete_1.setClickable(false);
					iv_delete_1.setEnabled(false);
					iv_delete_1.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		/** 支付宝账号	 */
		et_ipay.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0)
				{
					iv_delete_2.setClickable(true);
					iv_delete_2.setEnabled(true);
					iv_delete_2.setVisibility(View.VISIBLE);
				}else{
					iv_delete_2.setClickable(false);
					iv_delete_2.setEnabled(false);
					iv_delete_2.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		/** 手机号码	 */
		et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0)
				{
					iv_delete_3.setClickable(true);
					iv_delete_3.setEnabled(true);
					iv_delete_3.setVisibility(View.VISIBLE);
				}else{
					iv_delete_3.setClickable(false);
					iv_delete_3.setEnabled(false);
					iv_delete_3.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});		
		
		/** 邀请码	 */
		et_yaoqing.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0)
				{
					iv_delete_4.setClickable(true);
					iv_delete_4.setEnabled(true);
					iv_delete_4.setVisibility(View.VISIBLE);
				}else{
					iv_delete_4.setClickable(false);
					iv_delete_4.setEnabled(false);
					iv_delete_4.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});	
		
		
	
		iv_delete_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Emptying the field fires its TextWatcher, which then hides this icon.
				et_realname.setText("");			
			}
		});
	
		iv_delete_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_ipay.setText("");
				
			}
		});
		
		iv_delete_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_phone.setText("");	
			}
		});
		
		iv_delete_4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_yaoqing.setText("");			
			}
		});		

	}

	@Override
	public String getJSONObject() throws JSONException {
		// Text values are URL-encoded before being placed in the JSON; a null extra makes
		// URLEncoder.encode throw, which doInBackground catches, leaving the response at its
		// starting value.
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "memberRegister");
		msgObject.put("member_name", URLEncoder.encode(et_name));
		msgObject.put("member_pw", URLEncoder.encode(et_pass));
		// Carries the telephony device id, or the Wi-Fi MAC when no device id is available.
		msgObject.put("member_mac", getIMEI());
		msgObject.put("member_wechat", URLEncoder.encode(et_wechat));
		msgObject.put("member_qq", URLEncoder.encode(et_qq));	
		// Sent exactly as received from the extras, without URL encoding.
		msgObject.put("city_id", city_id);	
		msgObject.put("member_real_name", URLEncoder.encode(et_realname.getText().toString()));	
		msgObject.put("member_alipay", URLEncoder.encode(et_ipay.getText().toString()));	
		msgObject.put("member_phone", URLEncoder.encode(et_phone.getText().toString()));	
		msgObject.put("parent_invitation_code", URLEncoder.encode(et_yaoqing.getText().toString()));	
		return msgObject.toString();
	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
		// Extras are attached only when a bundle is given; onPostExecute passes on the bundle that
		// this screen received.
		Intent intent = new Intent(mContext,cla);
		if(bundle != null)
		{
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	
	/** 获取mac地址 */
	public String getMacAddress(){
		 // Reads the MAC from the current Wi-Fi connection info; used only as the fallback in
		 // getIMEI.
		 WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
		 WifiInfo info = wifi.getConnectionInfo();
		 return info.getMacAddress();
    }
	 
	/** 获取设备ＩＭＥＩ 或 mac  */
	public String getIMEI(){
		TelephonyManager TelephonyMgr = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE); 
        // Falls back to the Wi-Fi MAC when the device id is null or empty; "".equals accepts null,
        // so testing it before the null check throws nothing.
        String szImei = TelephonyMgr.getDeviceId();
        if("".equals(szImei) || szImei == null || szImei.length() == 0)
        	 szImei = getMacAddress();
        return szImei;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   // Build.VERSION.SDK holds the API level as a string, hence the parse; below level 5 the
	   // back key finishes the activity directly, and the key still goes to the superclass
	   // afterwards.
	   int currentapiVersion=Integer.parseInt(Build.VERSION.SDK);
	      if (currentapiVersion<5){
	        if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
	        	finish();
	        }
	      }
		 return super.onKeyDown(keyCode, event);
	}
		

	/** 发送请求异步线程 */
	class GetDataTask extends AsyncTask<String, String, String> {

		/**
		 * Plain JSON request before encryption, assigned on the worker thread in doInBackground.
		 */
		String request;
			
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

		@Override
		protected String doInBackground(String... params) {
			String response ="";
			// Only the ONLINE marker triggers a request; any other argument is returned unchanged
			// and treated by onPostExecute as if it were the server reply.
			if(ONLINE.equals(params[0]))
			{
				// 调用服务器------------begin------------------//
				try {
					request = getJSONObject();
					// The request is AES-encrypted with the shared key and IV and sent as the form
					// field named para.
					String para = "para="+ AES.encrypt(Constants.key, Constants.iv, request);
					// With a connection the encrypted form is posted over HTTP; without one, the
					// plain request goes to ExecSql.selectData instead. Network errors are caught
					// and leave the response at its starting value.
					if(isInternetPresent)
					{
						try {
							response = Network_connection.postUrlData(Constants.new_url, para);
						
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					else
					{
						response = ExecSql.selectData(request);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}		
				// 调用服务器------------end--------------******//
			}
			else{
				response = params[0];
			}

			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// The reply must be encrypted with the same key and IV; any decryption failure,
				// invalid JSON or missing key lands in the catch, which shows the generic
				// connection-failure toast.
				String decrypted = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(decrypted);	
				String s_result = json.getString("result");
				// "0" means success; any other code shows the server's msg text and leaves the
				// user on this screen to correct the input.
				if("0".equals(s_result))
				{
					JSONObject data = new JSONObject(json.getString("data"));
					// Both flags set to 1 let StartPageActivity skip registration and login on the
					// next launch.
					shared_editor.putInt("isRegedit", 1).commit();
		            shared_editor.putString("member_id", data.getString("member_id")).commit();
		            shared_editor.putString("member_img", data.getString("member_img")).commit();
		            shared_editor.putString("member_name", data.getString("member_name")).commit();
		            // These optional fields use optString, so a missing key stores an empty
		            // string; they are only staged here and get written by the next commit() on
		            // the same editor.
		            for (String key : new String[] { "member_qq", "member_city", "member_alipay", "member_phone" }) shared_editor.putString(key, data.optString(key));
		            shared_editor.putString("member_real_name", data.getString("member_real_name")).commit();
		            shared_editor.putInt("isLogin", 1).commit();
		            // Clears the draft so a later registration starts from blank fields.
		            shared_editor.putString("et_realname", "").commit();
		            shared_editor.putString("et_ipay", "").commit();
		            shared_editor.putString("et_phone", "").commit();
		            shared_editor.putString("et_yaoqing", "").commit();
					Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
					// Closes the first registration screen through its static instance before
					// opening the main screen, so back does not lead into the registration flow
					// again.
					RegeditActivity_1.instance.finish();
					Jump_intent(MainViewPager.class, bundle);
					RegeditActivity_2.this.finish();

				}else{
					Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			// Runs after both branches and after the catch, so the dialog opened by the Done
			// button always closes.
			progress_Dialog.dismiss();
			super.onPostExecute(result);
		}
	}
	


}
