/*
 * Collects a new delivery address and submits it to the server. Tapping the region row starts
 * CitiesActivity for a result, and onActivityResult then copies the chosen province, city and area
 * names and ids out of shared preferences into fields; onDestroy blanks those six keys again. The
 * submit row checks each input in a fixed order and, once all are present, shows the progress
 * dialog and runs GetDataTask. GetDataTask builds the JSON request with getJSONObject and sends it
 * AES-encrypted. It handles the decrypted reply on the UI thread by finishing, redirecting to
 * login, or showing the server's message.
 */
package com.hm.baoma;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAddActivity extends BaseActivity {
	ImageButton title_left_btn;//返回
	TextView title_textview;//中间标题
	TextView title_right_btn;//保存
	EditText et_name;//收货人姓名
	EditText et_phone;//收货人手机
	EditText et_youbian;//收货人邮政编码
	TextView et_shengshiqu;//省、市、区
	EditText et_address;//收货人地址
	/**
	 * Region names and ids copied from shared preferences in onActivityResult; submit requires all
	 * six to be non-empty. The area fields start as empty strings and the others as null, and the
	 * checks treat both as missing.
	 */
	private String mCurrentProviceName;
	private String mCurrentProviceId;
	private String mCurrentCityName;
	private String mCurrentCityId;
	private String mCurrentAreaName = "";
	private String mCurrentAreaId = "";
	RelativeLayout rl_4;
	RelativeLayout rl_bottom;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Switches on resultCode, not requestCode, so only a result code of 0 with non-null
			// data refreshes the region; any other outcome leaves the fields as they were.
			switch (resultCode) {
				case 0:
					if (data == null) {// 返回键离开选择页：保留已选地区
						break;
					}
					// Missing keys read back as empty strings, so if the picker stored nothing the
					// label below falls back to the placeholder text.
					mCurrentProviceName = mSharedPreferences.getString("mCurrentProviceName", "");
					mCurrentProviceId = mSharedPreferences.getString("mCurrentProviceId", "");
					mCurrentCityName = mSharedPreferences.getString("mCurrentCityName", "");
					mCurrentCityId = mSharedPreferences.getString("mCurrentCityId", "");
					mCurrentAreaName = mSharedPreferences.getString("mCurrentAreaName", "");
					mCurrentAreaId = mSharedPreferences.getString("mCurrentAreaId", "");
					if(!"".equals(mCurrentProviceName)&&null!=mCurrentProviceName&&
							!"".equals(mCurrentCityName)&&null!=mCurrentCityName&&
							!"".equals(mCurrentAreaName)&&null!=mCurrentAreaName){
						// For example, province A, city B and area C display as "A、B、C"; the label
						// shows names, while the request sends the ids.
						et_shengshiqu.setText(mCurrentProviceName+"、"+mCurrentCityName+"、"+mCurrentAreaName);
					}else{
						et_shengshiqu.setText("省、市、区");
					}
				break;
				default:
					break;
		}
   }	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Blanks all six region keys when the activity is destroyed, so a later address form does
		// not pick up a stale region from preferences in onActivityResult.
		shared_editor.putString("mCurrentProviceName","").commit();
		shared_editor.putString("mCurrentCityName","").commit();
		shared_editor.putString("mCurrentAreaName","").commit();
		shared_editor.putString("mCurrentProviceId","").commit();
		shared_editor.putString("mCurrentCityId","").commit();
		shared_editor.putString("mCurrentAreaId","").commit();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_address_add);
	}

	@Override
	public void findViewById() {
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("新建收货地址");
		title_right_btn = (TextView) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		title_left_btn.setVisibility(View.VISIBLE);
		et_name= (EditText) findViewById(R.id.et_name);
		et_phone= (EditText) findViewById(R.id.et_phone);
		et_youbian= (EditText) findViewById(R.id.et_youbian);
		et_address= (EditText) findViewById(R.id.et_address);
		et_shengshiqu= (TextView) findViewById(R.id.et_shengshiqu);
		rl_4= (RelativeLayout) findViewById(R.id.rl_4);
		rl_bottom= (RelativeLayout) findViewById(R.id.rl_bottom);
	}

	@Override
	public void setListener() {
		title_left_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Opens CitiesActivity with request code 0; the chosen region comes back through
		// onActivityResult.
		rl_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Jump_intent_for_result(CitiesActivity.class,0);
			}
		});
		rl_bottom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each nested check rejects an empty value with its own toast, so the user sees
				// only the first missing item, in the order name, phone, postcode, address,
				// province, city, area.
				if(!"".equals(et_name.getText())&&null!=et_name.getText()&&et_name.getText().length()!=0){
					if(!"".equals(et_phone.getText())&&null!=et_phone.getText()&&et_phone.getText().length()!=0){
						if(!"".equals(et_youbian.getText())&&null!=et_youbian.getText()&&et_youbian.getText().length()!=0){
							if(!"".equals(et_address.getText())&&null!=et_address.getText()&&et_address.getText().length()!=0){
								if(!"".equals(mCurrentProviceName)&&null!=mCurrentProviceName&&mCurrentProviceName.length()!=0 
										&& !"".equals(mCurrentProviceId)&&null!=mCurrentProviceId&&mCurrentProviceId.length()!=0){
									if(!"".equals(mCurrentCityName)&&null!=mCurrentCityName&&mCurrentCityName.length()!=0 
											&& !"".equals(mCurrentCityId)&&null!=mCurrentCityId&&mCurrentCityId.length()!=0){
										if(!"".equals(mCurrentAreaName)&&null!=mCurrentAreaName&&mCurrentAreaName.length()!=0 
												&& !"".equals(mCurrentAreaId)&&null!=mCurrentAreaId&&mCurrentAreaId.length()!=0){
											// The dialog stays up until onPostExecute dismisses
											// it, which happens on every outcome, including a
											// failed decrypt or parse.
											progress_Dialog.show();
											new GetDataTask().execute(ONLINE);
										}else{
											Toast.makeText(mContext, "请选择区",
													Toast.LENGTH_SHORT).show();
										}
									}else{
										Toast.makeText(mContext, "请选择市",
												Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(mContext, "请选择省",
											Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(mContext, "详细地址不能为空",
										Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(mContext, "邮政编码不能为空",
									Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(mContext, "手机号码不能为空",
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(mContext, "收货人姓名不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		// Sends the region ids rather than the names. The free-text fields are URL-encoded with
		// the one-argument URLEncoder.encode, which uses the platform default charset, and
		// member_id comes from preferences, empty if absent.
		msgObject.put("action", "addDeliveryRessInfo");
		msgObject.put("member_id", mSharedPreferences.getString("member_id",""));
		msgObject.put("province", mCurrentProviceId);
		msgObject.put("city", mCurrentCityId);
		msgObject.put("district", mCurrentAreaId);
		msgObject.put("detailed_address", URLEncoder.encode(et_address.getText().toString()));
		msgObject.put("contact_phone", URLEncoder.encode(et_phone.getText().toString()));
		msgObject.put("contact_name", URLEncoder.encode(et_name.getText().toString()));
		msgObject.put("contact_code", URLEncoder.encode(et_youbian.getText().toString()));
		// member_mac carries the value from getIMEI, which may be the Wi-Fi MAC address rather
		// than a telephony id.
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
	/**
	 * 页面跳转
	 * 
	 * @param cla
	 * @param requestCode
	 */
	private void Jump_intent_for_result(Class<?> cla, int requestCode) {
		Intent intent = new Intent(this, cla);
		startActivityForResult(intent, requestCode);
	}
	
	public String getMacAddress(){
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
		WifiInfo info = wifi.getConnectionInfo(); 
		return info.getMacAddress();
   }

	/**
	 * Returns the telephony device id, falling back to the Wi-Fi MAC address when the id is null
	 * or empty.
	 */
	public String getIMEI() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();
		if("".equals(szImei) || null==szImei || szImei.length()==0){
			szImei = getMacAddress();
		}
		return szImei;
	}
	
	/**
	 * Runs the request off the UI thread. Given ONLINE, doInBackground builds and sends the
	 * request; any other argument is passed through unchanged as the reply for onPostExecute to
	 * decrypt.
	 */
	class GetDataTask extends AsyncTask<String, String, String> {
		String request;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String str = "";
			if(ONLINE.equals(params[0])){
				try {
					request = getJSONObject();
					// The JSON is encrypted with Constants.key and Constants.iv, the same pair
					// onPostExecute uses to decrypt, and is sent as the form parameter para.
					String para = "para=" + AES.encrypt(Constants.key,
							Constants.iv, request);
					// Without a connection, the unencrypted JSON request goes to
					// ExecSql.selectData instead of the network. A Throwable from the post is only
					// printed, and str stays empty.
					if (isInternetPresent) {// 联网操作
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
			}else{
				str = params[0];
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Every reply is decrypted before parsing; any exception from decryption, parsing
				// or a missing key lands in the catch and shows the network-failure toast.
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
					// With result "0", the activity shows data, returns result code 0 to the
					// caller and closes. With "5", it clears isLogin and opens LoginActivity; any
					// other code shows msg and keeps the form open for another try.
					if("0".equals(s_result)){
						Toast.makeText(mContext, json.getString("data"), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						setResult(0, intent);
						finish();
					}else if("5".equals(s_result)){
						shared_editor.putInt("isLogin",0).commit();
						Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
						Jump_intent(LoginActivity.class,bundle);
						finish();
					}else{
						Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					progress_Dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
				progress_Dialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}
