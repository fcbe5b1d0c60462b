/*
 * Submits a recharge serial number for the logged-in member. Tapping the recharge layout shows a
 * progress dialog and runs memberRechargeTask, which encrypts the memberRecharge JSON from
 * getJSONObject and posts it, or reads ExecSql when offline. On result "0" it shows the returned
 * data, broadcasts FLUSH_PERSON_INFO_ACTION and finishes; any other result shows the server
 * message. The device is identified through getIMEI, with getMacAddress as fallback.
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

/**
 * 充值
 */
public class RechargeActivity extends  BaseActivity 
{
	private ImageButton leftBtn;// 头部左边按钮
	private TextView rightBtn;// 头部右边按钮
	private TextView title;// 头部名
	private LinearLayout rechargeBtn ;//充值
	private ProgressDialog progressDialog ;
	private EditText rechargeEditTxt;

	
	
	@Override
	public void  setContentView(){
		setContentView(R.layout.recharge);
	}
	
	@Override
	public void  findViewById(){
		leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		rightBtn = (TextView) findViewById(R.id.title_right_btn);
		title = (TextView) findViewById(R.id.title_textview);
		rechargeBtn = (LinearLayout) findViewById(R.id.recharge_btn);
		rechargeEditTxt = (EditText) findViewById(R.id.recharge_edit_txt);
		title.setText(getResources().getString(R.string.recharge_title));	
		rightBtn.setVisibility(View.GONE);
 	}
	
	@Override
	public void  setListener(){
		leftBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		rechargeBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// A new dialog is created on each tap and stored in the field so onPostExecute
				// dismisses the latest one.
				progressDialog = ProgressDialog.show(RechargeActivity.this, "数据加载中...", "");
				progressDialog.show();
				new memberRechargeTask().execute(ONLINE);// 充值
			}
		});
	}

	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject  = new JSONObject();
		msgObject.put("action", "memberRecharge");		
		// Trimmed user input; an empty field is sent as an empty serial number.
		msgObject.put("recharge_serial_number", rechargeEditTxt.getText().toString().trim());
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		// member_mac holds the device id, or the Wi-Fi MAC address when no id is available.
		msgObject.put("member_mac", getIMEI());
		
		
		return msgObject.toString();
	}
 
	/**
	 * Left empty; this screen leaves only by finishing or going back.
	 */
	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
		
	}

	class memberRechargeTask extends AsyncTask<String, String, String> {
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
					String para = "para=" + AES.encrypt(Constants.key, Constants.iv, request);
					// Online, the encrypted para is posted; offline, the unencrypted request goes
					// to ExecSql.selectData.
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
			// A failed request returns the empty string, which onPostExecute treats like any other
			// reply.
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Decrypted with the same key and iv used for the request.
				String str =AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				if ("0".equals(s_result)) {
					Toast.makeText(RechargeActivity.this,
							json.getString("data"), Toast.LENGTH_SHORT).show();
					
					// The broadcast lets any registered receiver reload member information after a
					// successful recharge, before this screen closes.
					Intent broadcast = new Intent(Constants.FLUSH_PERSON_INFO_ACTION);
					sendBroadcast(broadcast);
					finish();
				} else {
					Toast.makeText(RechargeActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after every outcome, including exceptions, so the dialog never stays open.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
 
	public String getIMEI(){
		TelephonyManager TelephonyMgr = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE); 
		String szImei = TelephonyMgr.getDeviceId(); 
		// Prints the device id to standard output before the empty check.
		System.out.println("getIMEI:"+szImei);
		// Falls back to the MAC address when getDeviceId returns null or an empty string.
		if("".equals(szImei)||null==szImei || szImei.length()==0){
			szImei = getMacAddress();
		}
		return szImei;
	}
	
 
	public String getMacAddress()   
	{   
		String macAddress= null;  
		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);   
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
		// Logs the whole Wi-Fi connection info object to standard output.
		System.out.println("getMacAddress:"+wifiInfo);
		macAddress  = wifiInfo.getMacAddress();

		return macAddress;  

	} 

}
