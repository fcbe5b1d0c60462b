/*
 * Login screen that checks the entered name and password, sends them with a device identifier to
 * the server and, on success, stores the member's profile in shared preferences before opening
 * MainViewPager. The login button runs GetDataTask, whose background step takes the request from
 * getJSONObject, AES-encrypts it and posts it. Its onPostExecute decrypts the reply and branches
 * on the "result" field. getIMEI supplies the device identifier, falling back to getMacAddress
 * when the phone reports none, and text watchers keep each clear icon shown only while its field
 * has text.
 */
package com.hm.baoma;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.baoma.info.Constants;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
*登录
*/
public class LoginActivity extends BaseActivity{
	
	ImageButton title_left_btn;//返回按钮
	TextView title_right_btn;
	TextView title_textview, tv_kf;//	标题
	EditText et_name, et_pass;//	用户名	//	密码
	ImageView iv_delete_1,iv_delete_1_0;//	用户名删除	//	密码删除
	Button login;//	登录
	Button regedit;//	注册
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is used by the validation toasts and by Jump_intent.
		mContext = LoginActivity.this;
	};
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void findViewById() {
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("登录");
		title_right_btn = (TextView) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		// INVISIBLE hides the back button while keeping its space in the title bar.
		title_left_btn.setVisibility(View.INVISIBLE);
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_pass = (EditText) findViewById(R.id.et_pass);
		tv_kf = (TextView) findViewById(R.id.tv_kf);
		iv_delete_1 = (ImageView) findViewById(R.id.iv_delete_1);
		iv_delete_1_0 = (ImageView) findViewById(R.id.iv_delete_1_0);
		
		login = (Button) findViewById(R.id.login);
		regedit = (Button) findViewById(R.id.regedit);
	}

	@Override
	public void setListener() {
		
		// 在线客服
		tv_kf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, CustomerServiceActivity.class);
				startActivity(intent);
			}
		
		});
		//用户名框
		et_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// The clear icon is shown and clickable only while the field holds text; emptying
				// the field hides and disables it again.
				if (s.length() > 0) {
				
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {		
			}
		});
		
		//密码框
		et_pass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				if (s.length() > 0) {
					iv_delete_1_0.setClickable(true);
			        iv_delete_1_0.setEnabled(true);
			        iv_delete_1_0.setVisibility(View.VISIBLE);
				}else{
					iv_delete_1_0.setClickable(false);
			        iv_delete_1_0.setEnabled(false);
			        iv_delete_1_0.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		//用户名删除
		iv_delete_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher above, which hides this icon.
				et_name.setText("");
			}
		});
		
		//密码删除
		iv_delete_1_0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_pass.setText("");
			}
		});
		
		//登录
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//用户名为空
				if ("".equals(et_name.getText()) || et_name.getText() == null || et_name.getText().toString().length() == 0) {
					Toast.makeText(mContext, "用户名不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//密码为空
				if ("".equals(et_pass.getText())||et_pass.getText() == null || et_pass.getText().toString().length() == 0) {
					Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//密码长度5-16
				if (et_pass.getText().toString().length() < 5 || et_pass.getText().toString().length() > 16) {
					Toast.makeText(mContext, "密码6-15位", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//立即登录
				progress_Dialog.show();
				new GetDataTask().execute(ONLINE);
			}
		});
		
		
		
		//马上注册
		regedit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this,RegeditActivity_1.class);
				startActivity(intent);
				// Finishing means this login screen is not left underneath the registration
				// screen.
				finish();
			}
		});
	}

	
	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "memberGoLogin");
		// Only the name is URL-encoded; the password is put as the field's Editable, and the
		// device identifier comes from getIMEI.
		msgObject.put("member_name", URLEncoder.encode(et_name.getText().toString()));
		msgObject.put("member_pw", et_pass.getText());
		msgObject.put("member_mac", getIMEI());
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

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back closes the screen and reports the key as not consumed; other keys go to the default
		// handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	//设备信息的Mac
	public String getMacAddress() {
		// Reads the address from the current Wi-Fi connection info.
		WifiManager wifi = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		System.out.println("getMacAddress:"+info);
		return info.getMacAddress();
	}
	
	//设备信息的IMEI
	public String getIMEI(){
		TelephonyManager TelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		String	szImei=	TelephonyMgr.getDeviceId(); 
		System.out.println("getIMEI:"+szImei);
		// When the telephony manager gives no id (null or empty), the Wi-Fi MAC address is used
		// instead.
		if("".equals(szImei) || szImei == null || szImei.length() == 0){
			szImei =  getMacAddress();
		}
		return szImei;
	}
	
	class GetDataTask extends AsyncTask<String, String, String>{
		String request;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			// Left empty if encrypting or posting fails; onPostExecute then fails to decrypt or
			// parse it and shows the network error toast.
			String str = "";
			// Login always posts to the server; no local database lookup is tried.
			if (ONLINE.equals(params[0])) {
				try {
					request = getJSONObject();
					String para = "para="+AES.encrypt(Constants.key, Constants.iv, request);
					try {
						str = Network_connection.postUrlData(Constants.new_url, para);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// A non-ONLINE argument is used directly as the response text.
				str = params[0];
			}
			return str;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				// "0" signals success; any other result shows the server's "msg" text.
				if ("0".equals(s_result)) {
					JSONObject data = new JSONObject(json.getString("data"));
					// Each commit writes at once, so if a later getString finds a key missing and
					// throws, the values committed before it stay stored and the catch shows the
					// network error toast.
					shared_editor.putInt("isLogin", 1).commit();//登录
					shared_editor.putInt("isRegedit", 1).commit();//注册过
					shared_editor.putString("member_id", data.getString("member_id")).commit();
					shared_editor.putString("member_name", data.getString("member_name")).commit();
					// These four keys are optional: optString stores an empty string when one is
					// absent, and they are written by the commit on the next line because the same
					// editor is used.
					for (String key : new String[] { "member_qq", "member_city", "member_alipay", "member_phone" }) shared_editor.putString(key, data.optString(key));
					shared_editor.putString("member_img", data.getString("member_img")).commit();
					shared_editor.putString("member_real_name", data.getString("member_real_name")).commit();
					Intent intent = new Intent(LoginActivity.this, MainViewPager.class);
					startActivity(intent);
					// Closing login means back from the main screen does not return here.
					finish();
				}else{
					Toast.makeText(LoginActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Decrypt, JSON and missing-key failures all show this same network error message.
				Toast.makeText(LoginActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			// Dismissed on every outcome, including after a successful login.
			progress_Dialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
}
