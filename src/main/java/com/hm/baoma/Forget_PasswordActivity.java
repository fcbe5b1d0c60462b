/*
 * Screen for changing a signed-in member's password: it checks three fields, sends the old and new
 * password to the server, and on success clears the login flag and opens LoginActivity.
 * setListener wires a clear icon for each field and the submit button; a valid submit shows
 * progress_Dialog and runs GetDataTask with ONLINE. GetDataTask builds the request through
 * getJSONObject, AES-encrypts it and posts it, or looks it up through ExecSql when there is no
 * connection. It then decrypts and reads the reply in onPostExecute. The device identifier sent
 * with the request comes from getIMEI, which falls back to the Wi-Fi MAC address.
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
import android.widget.Button;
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

public class Forget_PasswordActivity extends BaseActivity {

	ImageButton title_left_btn;
	TextView title_textview;
	TextView title_right_btn;
	
	/**
	 * et_name holds the current password: it is validated as the original password and sent as
	 * member_pw. et_pass and et_pass_re hold the new password and its repeat.
	 */
	EditText et_name;
	EditText et_pass;
	EditText et_pass_re;
	
	/**
	 * Clear icons, one per field in the same order as the fields above; each is visible and
	 * clickable only while its field has text.
	 */
	ImageView iv_delete_1;
	ImageView iv_delete_1_0;
	ImageView iv_delete_1_1;
	
	Button login;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is read by every toast and intent in this class.
		mContext=this;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_forget__password);
	}

	@Override
	public void findViewById() {
		title_left_btn=(ImageButton) findViewById(R.id.title_left_btn);
		title_textview=(TextView) findViewById(R.id.title_textview);
		// The shared title bar is reused here with this screen's own caption, and the right button
		// is hidden.
		title_textview.setText("修改密码");
		title_right_btn=(TextView) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		
		et_name=(EditText) findViewById(R.id.et_name);
		et_pass=(EditText) findViewById(R.id.et_pass);
		et_pass_re=(EditText) findViewById(R.id.et_pass_re);
		
		iv_delete_1=(ImageView) findViewById(R.id.iv_delete_1);
		iv_delete_1_0=(ImageView) findViewById(R.id.iv_delete_1_0);
		iv_delete_1_1=(ImageView) findViewById(R.id.iv_delete_1_1);
		
		login=(Button) findViewById(R.id.login);
	}

	@Override
	public void setListener() {
		title_left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	// Each of the three watchers sets its icon from the field length after every change: length 0
	// hides and disables the icon, any longer text shows it.
	et_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0)
				{
					iv_delete_1.setClickable(true);
					iv_delete_1.setEnabled(true);
					iv_delete_1.setVisibility(View.VISIBLE);
				}
				else
				{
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
		
		et_pass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0)
				{
					iv_delete_1_0.setClickable(true);
					iv_delete_1_0.setEnabled(true);
					iv_delete_1_0.setVisibility(View.VISIBLE);
				}
				else
				{
					iv_delete_1_0.setClickable(false);
					iv_delete_1_0.setEnabled(false);
					iv_delete_1_0.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		et_pass_re.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0)
				{
					iv_delete_1_1.setClickable(true);
					iv_delete_1_1.setEnabled(true);
					iv_delete_1_1.setVisibility(View.VISIBLE);
				}
				else
				{
					iv_delete_1_1.setClickable(false);
					iv_delete_1_1.setEnabled(false);
					iv_delete_1_1.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Setting an empty text fires the field's watcher, which then hides the icon that was just
		// tapped.
		iv_delete_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_name.setText("");
			}
		});

		iv_delete_1_0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_pass.setText("");
			}
		});

		iv_delete_1_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_pass_re.setText("");
			}
		});
		
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, so at most one toast is
				// shown: old password, new password, repeat, then equality. Each field must be
				// non-empty and between 5 and 16 characters inclusive; for example, 4 or 17
				// characters are rejected, while 5 or 16 pass.
				if("".equals(et_name.getText())||et_name.getText()==null||et_name.getText().toString().length()==0)
				{
					Toast.makeText(mContext,"原始密码不能为空",Toast.LENGTH_SHORT).show();
				}
				else if(et_name.getText().toString().length()<5||et_name.getText().toString().length()>16)
				{
					Toast.makeText(mContext,"原始密码6-15位",Toast.LENGTH_SHORT).show();
				}
				else if("".equals(et_pass.getText())||et_pass.getText()==null||et_pass.getText().toString().length()==0)
				{
					Toast.makeText(mContext,"新密码不能为空",Toast.LENGTH_SHORT).show();
				}
				else if(et_pass.getText().toString().length()<5||et_pass.getText().toString().length()>16)
				{
					Toast.makeText(mContext,"新密码6-15位",Toast.LENGTH_SHORT).show();
				}
				else if("".equals(et_pass_re.getText())||et_pass_re.getText()==null||et_pass_re.getText().toString().length()==0)
				{
					Toast.makeText(mContext,"新密码不能为空",Toast.LENGTH_SHORT).show();
				}
				else if(et_pass_re.getText().toString().length()<5||et_pass_re.getText().toString().length()>16)
				{
					Toast.makeText(mContext,"新密码6-15位",Toast.LENGTH_SHORT).show();
				}
				else if(!et_pass.getText().toString().equals(et_pass_re.getText().toString()))
				{
					Toast.makeText(mContext,"新密码两次输入不一致，请重新输入",Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The dialog is dismissed at the end of GetDataTask.onPostExecute on every
					// outcome.
					progress_Dialog.show();
					new GetDataTask().execute(ONLINE);
				}
				
			}
    	});
	}

	/*
	 * 获得整合JSON
	 */
	@Override
	public String getJSONObject() throws JSONException {
		// Passwords are URL-encoded with the platform default charset before going into the JSON,
		// so "&" becomes %26 and "+" becomes %2B. GetDataTask then AES-encrypts the whole JSON
		// string.
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "memberEditPw");
		// Falls back to an empty string when no member_id is stored.
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		msgObject.put("member_pw", URLEncoder.encode(et_name.getText().toString()));
		msgObject.put("member_pw_new", URLEncoder.encode(et_pass.getText().toString()));
		msgObject.put("member_mac", getIMEI());
		return msgObject.toString();
	}
	
	/*
	 * 页面跳转
	 */
	public void Jump_intent(Class<?> cla, Bundle bundle)
	{
		Intent intent = new Intent(mContext, cla);
		// Extras are copied only when a bundle is given; a null bundle starts the target with a
		// bare intent.
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen directly and returns false instead of passing the event
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class GetDataTask extends AsyncTask<String, String, String> {
		
		String request;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String str = "";
			// Only the ONLINE marker builds a request. Any other argument is returned unchanged
			// and handled as the encrypted reply in onPostExecute.
			if (ONLINE.equals(params[0])) {
				try {
					request = getJSONObject();
					//加密request
					String para = "para=" + AES.encrypt(Constants.key, Constants.iv, request);
					// With a connection, the encrypted para= body is posted to Constants.new_url;
					// without one, the plain JSON request is passed to ExecSql.selectData. A
					// failure on either path leaves str as the empty string.
					if (isInternetPresent == true) {
						try {
							str = Network_connection.postUrlData(Constants.new_url, para);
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

		protected void onPostExecute(String result) {
			try {
				// The string from either source goes through AES.decrypt. Any failure, including
				// an empty result, lands in the catch and shows the generic network-failure toast.
				// A result of "0" means success; any other value shows the server's msg.
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				// 成功
				if ("0".equals(s_result)) {
					Toast.makeText(mContext, json.getString("data"), Toast.LENGTH_SHORT).show();
					
					//更新是否登陆状态
					shared_editor.putInt("isLogin", 0).commit();

			    	Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
					finish();
					
				} else {// 失败
					Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			// Runs after both branches and after the catch, so the dialog is dismissed whatever
			// the outcome.
			progress_Dialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
	// 获取手机wifi mac地址
	public String getMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		System.out.println("getMacAddress:" + info);
		// Reads the MAC from the current Wi-Fi connection info; here it is used only as the
		// fallback in getIMEI.
		return info.getMacAddress();
	}

	// 获取手机IMEI,机器唯一标识
	public String getIMEI() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();
		System.out.println("getIMEI:" + szImei);
		// 获取手机IMEI失败返回mac地址
		if ("".equals(szImei) || szImei == null || szImei.length() == 0) {
			szImei = getMacAddress();
		}

		return szImei;
	}
	
}
