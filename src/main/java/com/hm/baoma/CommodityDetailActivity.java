/*
 * Shows one exchangeable goods item looked up by good_id, and on the exchange button asks the
 * server to confirm the exchange, then sends the user on according to the result code.
 * findViewById sizes the image, reads good_id from the launching intent and starts
 * getGoodDetailTask, which fills in the image, rules, description and price. setListener wires the
 * back and exchange buttons. Both tasks encrypt a JSON request, post it, then decrypt and parse
 * the reply on the UI thread. They share the progress dialog, which is shown before each task and
 * dismissed at the end of its onPostExecute.
 */
package com.hm.baoma;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommodityDetailActivity extends BaseActivity{
	
	private ImageButton leftBtn;
	private TextView rightBtn;
	private TextView title;
	private DisplayMetrics displayMetrics ;
	private ImageView goog_img;
	private Button exchange_btn;
	private float imageWidth ;
	private float imageHeight ;
	/**
	 * Image height as a fraction of the width: a 1080 px wide screen gives a 1080x540 image.
	 */
	private float aspectRatio = 0.5F;
	private LinearLayout.LayoutParams param;
	private TextView commodity_integral;
	private TextView exchange_rules;
	private TextView commodity_detail_msg;
	private FinalBitmap fb;
	private String good_id = "";
	/**
	 * Filled in by the detail reply, though the confirm step sends on the is_have_address from its
	 * own reply.
	 */
	private String is_have_address = "0";

	@Override
	public void setContentView() {
		setContentView(R.layout.commodity_detail);
		fb = FinalBitmap.create(this);
	}
	
	@Override
	public void findViewById() {
		displayMetrics = getResources().getDisplayMetrics();
		// The image spans the full screen width in pixels.
		imageWidth = displayMetrics.widthPixels;
		imageHeight = imageWidth * aspectRatio;
		param = new LinearLayout.LayoutParams( (int) imageWidth, (int) imageHeight);
		leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		rightBtn = (TextView) findViewById(R.id.title_right_btn);
		title = (TextView) findViewById(R.id.title_textview);
		title.setText(getResources().getString(R.string.commodity_detail));
		rightBtn.setVisibility(View.GONE);
		goog_img = (ImageView) findViewById(R.id.goog_img); 
		goog_img.setLayoutParams(param);
		exchange_btn = (Button) findViewById(R.id.exchange_btn);
		commodity_integral = (TextView) findViewById(R.id.commodity_integral);
		exchange_rules = (TextView) findViewById(R.id.exchange_rules);
		commodity_detail_msg = (TextView) findViewById(R.id.commodity_detail_msg);
		// The launching intent must carry extras with good_id; the detail request is sent with
		// whatever value is read here.
		good_id = getIntent().getExtras().getString("good_id");
		// getGoodDetailTask.onPostExecute dismisses this dialog on every path, including failures.
		progress_Dialog.show();
		new getGoodDetailTask().execute(ONLINE);
	}
	
	@Override
	public void setListener() {
		// leftBtn is assigned in findViewById, so that hook must run before this one.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		exchange_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The dialog stays up until confirmExchangeGoodTask has handled the reply.
				progress_Dialog.show();
				new confirmExchangeGoodTask().execute(ONLINE);
			}
		});
	}
	
	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
	}
	
	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "getGoodDetail");
		msgObject.put("good_id", good_id);
		return msgObject.toString();
	}
	
	/**
	 * The confirm request carries the good, the member id from preferences, and the device
	 * identifier from getIMEI under member_mac.
	 */
	public String getConfirmExchangeJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "confirmExchangeGood");
		msgObject.put("good_id", good_id);
		msgObject.put("member_id",mSharedPreferences.getString("member_id", ""));
		msgObject.put("member_mac",getIMEI());
		return msgObject.toString();
	}
	
    public String getMacAddress(){
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}
	
	/**
	 * Falls back to the Wi-Fi MAC value when the telephony device id is empty or null.
	 */
	public String getIMEI(){
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
		String szImei = TelephonyMgr.getDeviceId(); 
		
		if("".equals(szImei) || szImei == null || szImei.length() == 0){
			szImei = getMacAddress();
		}
		return szImei;
	}
	
	class getGoodDetailTask extends AsyncTask<String, String, String> {
		String request;
		@Override
		protected void onPreExecute() { 
			super.onPreExecute(); 
		} 
		@Override
		protected String doInBackground(String... params) {
		    String str = ""; 
		    // ONLINE posts the encrypted request, or passes the plain request to
		    // ExecSql.selectData when offline. Any other argument is used as the response itself.
		    if (ONLINE.equals(params[0])) {
		    	try {
		    		request = getJSONObject();
		    		String para = "para=" + AES.encrypt(Constants.key,Constants.iv,request);
			    	if (isInternetPresent) {
		    			try {
							str = Network_connection.postUrlData(Constants.new_url, para);
						} catch (Throwable e) {
							e.printStackTrace();
						}
			    	} else {
			    		str= ExecSql.selectData(request);
		    		} 
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }else{
		    	str = params[0];
		    }
		    return str;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				// All detail fields live under data, and good_article_cotent and good_des are
				// rendered as HTML. A non-"0" result toasts msg, and any exception, such as an
				// empty reply failing to decrypt, toasts a network-failure message.
				String str = AES.decrypt(Constants.key,Constants.iv,result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				if("0".equals(s_result)){	
					fb.display(goog_img , json.getJSONObject("data").getString("good_img"));
					exchange_rules.setText(Html.fromHtml(json.getJSONObject("data").getString("good_article_cotent")));
					commodity_detail_msg.setText(Html.fromHtml(json.getJSONObject("data").getString("good_des")));
					commodity_integral.setText(json.getJSONObject("data").getString("good_price"));
					is_have_address = json.getJSONObject("data").getString("is_have_address");
				}else{
					Toast.makeText(CommodityDetailActivity.this.mContext,
							json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CommodityDetailActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			progress_Dialog.dismiss();
			super.onPostExecute(result);
		}
	} 
	
	
	class confirmExchangeGoodTask extends AsyncTask<String, String, String> {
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
		    		// Same request flow as the detail task, but with the confirm payload.
		    		request = getConfirmExchangeJSONObject();
		    		String para = "para=" + AES.encrypt(Constants.key,Constants.iv,request);
			    	if (isInternetPresent) {
		    			try {
							str = Network_connection.postUrlData(Constants.new_url, para);
						} catch (Throwable e) {
							e.printStackTrace();
						}
			    	} else {
			    		str= ExecSql.selectData(request);
		    		} 
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }else{
		    	str = params[0];
		    }
		    return str;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				String str = AES.decrypt(Constants.key,Constants.iv,result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				// Result 0 opens order confirmation and finishes this screen, 5 opens login, 3
				// opens RechargeActivatedActivity, and 2 or any other code only toasts msg.
				if("0".equals(s_result)){	
					Intent intent = new Intent(CommodityDetailActivity.this,ConfirmationOrderActivity.class);
					intent.putExtra("good_id", good_id);
					intent.putExtra("good_small_img", json.getJSONObject("data").getString("good_small_img"));
					intent.putExtra("available_integral", json.getJSONObject("data").getString("available_integral"));
					intent.putExtra("left_available_integral", json.getJSONObject("data").getString("left_available_integral"));
					intent.putExtra("good_price", json.getJSONObject("data").getString("good_price"));
					intent.putExtra("good_name", json.getJSONObject("data").getString("good_name"));
					intent.putExtra("contact_name", json.getJSONObject("data").getString("contact_name"));
					intent.putExtra("contact_phone", json.getJSONObject("data").getString("contact_phone"));
					intent.putExtra("address_str", json.getJSONObject("data").getString("address_str"));
					intent.putExtra("delivery_id", json.getJSONObject("data").getString("delivery_id"));
					// The exchange amount is taken from the price text shown by the detail task,
					// not from this reply.
					intent.putExtra("exchange_integral", commodity_integral.getText().toString().trim());
					intent.putExtra("is_have_address", json.getJSONObject("data").getString("is_have_address"));
					startActivity(intent);
					finish();
				}else if("5".equals(s_result)){
					Toast.makeText(CommodityDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(CommodityDetailActivity.this,LoginActivity.class);
					startActivity(intent);
				}else if("2".equals(s_result)){
					Toast.makeText(CommodityDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}else if("3".equals(s_result)){
					Toast.makeText(CommodityDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(CommodityDetailActivity.this,RechargeActivatedActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(CommodityDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CommodityDetailActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			progress_Dialog.dismiss();
			super.onPostExecute(result);
		}
	} 
}
