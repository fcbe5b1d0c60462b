/*
 * Shows the member's available points and lets them exchange an entered amount of at least 1000.
 * Both background tasks build a JSON request and AES-encrypt it with Constants.key and iv. They
 * post it as "para" to Constants.new_url when isInternetPresent is true, and otherwise pass the
 * plain JSON to ExecSql.selectData. Each reply is decrypted and handled by its "result" code. One
 * progress dialog is shared: it is shown before each request and dismissed when each task
 * finishes.
 */
package com.hm.baoma;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import org.json.JSONException;
import org.json.JSONObject;

//我的积分
public class MyIntegralActivity extends BaseActivity {
	private ImageButton leftBtn;
	private TextView rightBtn,title,myIntegral,myIntegralTip;//明细
	private EditText editIntegral;
	//提现积分,
	private LinearLayout myIntegralExchangeBtn;
	private ProgressDialog progressDialog;

	@Override
	public void setContentView() {
		setContentView(R.layout.my_integral);
	}

	@Override
	public void findViewById() {
		leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		rightBtn = (TextView) findViewById(R.id.title_right_btn);
		title = (TextView) findViewById(R.id.title_textview);
		myIntegral = (TextView) findViewById(R.id.my_integral);
		myIntegralTip = (TextView) findViewById(R.id.my_integral_tip);
		editIntegral = (EditText) findViewById(R.id.edit_integral);
		myIntegralExchangeBtn = (LinearLayout) findViewById(R.id.my_integral_exchange_btn);
		title.setText(getResources().getString(R.string.my_integral_title));
		rightBtn.setText("明细");
		progressDialog = ProgressDialog.show(MyIntegralActivity.this, "数据加载中...", "");
		progressDialog.show();
		// The balance request starts as soon as the views are bound; its reply fills myIntegral
		// and myIntegralTip.
		new memberAvailableIntegralTask().execute(ONLINE);
	}

	@Override
	public void setListener() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyIntegralActivity.this.onBackPressed();
			}
		});
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyIntegralActivity.this, PresentDetailsActivity.class);
				startActivity(intent);
			}
		});
		
		myIntegralExchangeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 空或非数字输入按0处理
				int exchangeNum;
				try {
					exchangeNum = Integer.parseInt(editIntegral.getText().toString().trim());
				} catch (NumberFormatException e) {
					exchangeNum = 0;
				}
				// For example, "999" or "abc" (parsed as 0) only shows the minimum toast, while
				// "1000" starts the exchange. Only the parsed number is checked here.
				if(exchangeNum < 1000){
					Toast.makeText(MyIntegralActivity.this, "最低提现积分数不得少于1000", Toast.LENGTH_SHORT).show();
				}else{
					progressDialog.show();
					new memberExchangeIntegralTask().execute(ONLINE);
				}
			}
		});
	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
		
	}
	
	class memberAvailableIntegralTask extends AsyncTask<String, String, String>{
		/**
		 * Holds the plain JSON request, which is also what the offline ExecSql lookup receives.
		 */
		String request;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// Only the ONLINE argument sends a request; any other argument is passed through
			// unchanged as the response, which onPostExecute then tries to decrypt.
			if(ONLINE.equals(params[0]))
			{
				try {
					request = getJSONObject();
					String para = "para="+AES.encrypt(Constants.key, Constants.iv, request);
					if (isInternetPresent) //判断网络是否可用
					{
						try {
							result = Network_connection.postUrlData(
									Constants.new_url, para);
						} catch (Throwable e) {
							// On any failure result stays "", so decryption or parsing in
							// onPostExecute throws and the network-failure toast appears.
							e.printStackTrace();
						}
					}
					else
					{
						result = ExecSql.selectData(request);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				result = params[0];
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String response) {
			try {
				String str = AES.decrypt(Constants.key, Constants.iv, response);
				JSONObject json = new JSONObject(str);
				String result = json.getString("result");
				// Code "0" carries the balance in "data". Code "3" opens RechargeFreezeActivity
				// and closes this screen. Any other code shows the server's "msg".
				if("0".equals(result)){
					myIntegral.setText(json.getString("data"));
					// The tip wraps the stored member_alipay value, or an empty string if none is
					// stored, between two string resources.
					myIntegralTip.setText(getResources().getString(R.string.my_integral_tip1)+mSharedPreferences.getString("member_alipay", "")+getResources().getString(R.string.my_integral_tip2));
				}
				else if("3".equals(result)){
					Toast.makeText(MyIntegralActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MyIntegralActivity.this, RechargeFreezeActivity.class);
					startActivity(intent);
					MyIntegralActivity.this.finish();
				}
				else{
					Toast.makeText(MyIntegralActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MyIntegralActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			// Placed after the try/catch, so the dialog closes on success and on failure alike.
			progressDialog.dismiss();
			super.onPostExecute(response);
		}
	}
	
	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "memberAvailableIntegral");
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		return msgObject.toString();
	}
	
	class memberExchangeIntegralTask extends AsyncTask<String, String, String>{
		String request;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			if(ONLINE.equals(params[0]))
			{
				try {
					request = getExchangeIntegralJSONObject();
					String para = "para="+AES.encrypt(Constants.key, Constants.iv, request);
					if (isInternetPresent) //判断网络是否可用
					{
						try {
							result = Network_connection.postUrlData(
									Constants.new_url, para);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					else
					{
						result = ExecSql.selectData(request);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				result = params[0];
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String response) {
			try {
				String str = AES.decrypt(Constants.key, Constants.iv, response);
				JSONObject json = new JSONObject(str);
				String result = json.getString("result");
				// The codes match the balance reply, plus "5": it sets isLogin to 0 and opens
				// LoginActivity. A failure here only prints the stack trace and shows no toast.
				if("0".equals(result)){
					Toast.makeText(MyIntegralActivity.this, json.getString("data"), Toast.LENGTH_SHORT).show();
					// For example, a shown balance of 5000 and an entry of 1200 display 3800. The
					// 1200 is then returned as exchange_integral with result code 1 before the
					// screen finishes.
					int integral = Integer.parseInt(myIntegral.getText().toString().trim())-Integer.parseInt(editIntegral.getText().toString().trim());
					myIntegral.setText(""+integral);
					Intent intent = new Intent();
			        intent.putExtra("exchange_integral", Integer.parseInt(editIntegral.getText().toString().trim()));
			        MyIntegralActivity.this.setResult(1, intent);
			        MyIntegralActivity.this.finish(); 
				}else if("3".equals(result)){
					Toast.makeText(MyIntegralActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MyIntegralActivity.this, RechargeFreezeActivity.class);
					startActivity(intent);
					MyIntegralActivity.this.finish();
				}
				else if("5".equals(result)){
					shared_editor.putInt("isLogin",0).commit();
					Toast.makeText(MyIntegralActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MyIntegralActivity.this, LoginActivity.class);
					startActivity(intent);
					MyIntegralActivity.this.finish();
				}
				else{
					Toast.makeText(MyIntegralActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			progressDialog.dismiss();
			super.onPostExecute(response);
		}
	}
	
	public String getExchangeIntegralJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "memberExchangeIntegral");
		// Carries getIMEI()'s value, which is the device id or, when that is null or empty, the
		// Wi-Fi MAC address.
		msgObject.put("member_mac",getIMEI());
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		// Sends the raw trimmed text, not the number parsed in the click check.
		msgObject.put("exchange_num", editIntegral.getText().toString().trim());
		return msgObject.toString();
	}
	
	public String getMacAddress(){
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
 		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	public String getIMEI(){
		TelephonyManager TelephonyMgr = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();
		// The null check comes after "".equals, which is false for null, so a null id still
		// reaches the MAC fallback.
		if("".equals(szImei) || szImei == null || szImei.length()==0){
			szImei = getMacAddress();
		}
		return szImei;
	}
}
