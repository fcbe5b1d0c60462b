/*
 * Loads the delivery address passed in by the caller into an edit form and saves the changes to
 * the server. findViewById fills the fields from the AddressModel in the launching Intent and
 * seeds the province, city and district names and ids. Tapping rl_4 opens CitiesActivity, and
 * onActivityResult takes the new region from shared preferences. Tapping rl_bottom checks every
 * field, then GetDataTask sends the JSON from getJSONObject, AES-encrypted, to the server, or
 * looks it up with ExecSql when offline. It then decrypts the reply and acts on its result code.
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
import com.hm.baoma.model.AddressModel;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three name/id pairs below hold the current region. The names are only displayed; the ids are
 * what getJSONObject sends.
 */
public class AddressEditActivity extends BaseActivity {
	AddressModel addressModel;
	RelativeLayout rl_bottom;
	RelativeLayout rl_4;
	ImageButton title_left_btn;
	TextView title_textview;
	EditText et_name;
	EditText et_phone;
	EditText et_youbian;
	EditText et_address;
	TextView et_shengshiqu;
	private String mCurrentAreaName = "";// 地区
	private String mCurrentAreaId = "";// 地区
	private String mCurrentProviceName;
	private String mCurrentCityName;
	private String mCurrentProviceId;
	private String mCurrentCityId;
	TextView title_right_btn;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch tests resultCode, not requestCode. Result 0 is also what the platform returns
		// when the picker is left with Back, but then without the Intent the picker sets once a
		// district is chosen, so the seeded region stays.
		switch (resultCode) {
		case 0:
			if (data == null) {
				break;
			}
			// The picker hands back its choice through shared preferences under these keys, not
			// through the Intent. A key that is missing reads as "", so the save check stops with
			// a toast; for example, an empty mCurrentAreaId gives "请选择区".
			mCurrentProviceName = mSharedPreferences.getString("mCurrentProviceName", "");
			mCurrentProviceId = mSharedPreferences.getString("mCurrentProviceId", "");
			mCurrentCityName = mSharedPreferences.getString("mCurrentCityName", "");
			mCurrentCityId = mSharedPreferences.getString("mCurrentCityId", "");
			mCurrentAreaName = mSharedPreferences.getString("mCurrentAreaName", "");
			mCurrentAreaId = mSharedPreferences.getString("mCurrentAreaId", "");
			// Here the parts are joined with "、", while findViewById joins them with spaces.
			et_shengshiqu.setText(mCurrentProviceName + "、" + mCurrentCityName + "、" + mCurrentAreaName);
			break;
		}
	}
	/** 覆写onCreate方法，在之中做一些必要的初始化设定 **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_address_add);
	}
	@Override
	public void findViewById() {
		// The launching Intent must carry a serializable AddressModel under the key
		// "AddressModel". The bundle is kept and passed on to LoginActivity when the server
		// answers "5".
		bundle=getIntent().getExtras();
		addressModel=(AddressModel) bundle.getSerializable("AddressModel");
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("编辑收货地址");
		title_right_btn = (TextView) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		title_left_btn.setVisibility(View.VISIBLE);
		et_name=(EditText) findViewById(R.id.et_name);
		et_name.setText(addressModel.getContact_name());
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_phone.setText(addressModel.getContact_phone());
		et_youbian=(EditText) findViewById(R.id.et_youbian);
		et_youbian.setText(addressModel.getContact_code());
		et_address=(EditText) findViewById(R.id.et_address);
		et_address.setText(addressModel.getDetailed_address());
		et_shengshiqu=(TextView) findViewById(R.id.et_shengshiqu);
		et_shengshiqu.setText(addressModel.getProvince_name()+" "+addressModel.getCity_name()+" "+addressModel.getDistrict_name());
		rl_4=(RelativeLayout) findViewById(R.id.rl_4);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		// Seeding the region from the model lets an address be saved unchanged without opening the
		// picker, since the region checks then pass.
		mCurrentProviceName = addressModel.getProvince_name();
		mCurrentCityName =addressModel.getCity_name();
		mCurrentAreaName = addressModel.getDistrict_name();
		mCurrentProviceId = addressModel.getProvince();
		mCurrentCityId =addressModel.getCity();
		mCurrentAreaId=addressModel.getDistrict();
	}
	@Override
	public void setListener() {
		title_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request code is 0, but onActivityResult looks only at the result code.
				Jump_intent_for_result(CitiesActivity.class, 0);
			}
		});
		rl_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For an Editable, the length()==0 test is what catches an empty field. The checks
				// run in form order and return at the first failure, so only one toast appears.
				if ("".equals(et_name.getText()) || et_name.getText() == null || et_name.getText().length() == 0) {
					Toast.makeText(mContext, "收货人姓名不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if ("".equals(et_phone.getText()) || et_phone.getText() == null || et_phone.getText().length() == 0) {
					Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if ("".equals(et_youbian.getText()) || et_youbian.getText() == null || et_youbian.getText().length() == 0) {
					Toast.makeText(mContext, "邮政编码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if ("".equals(et_address.getText()) || et_address.getText() == null || et_address.getText().length() == 0) {
					Toast.makeText(mContext, "详细地址不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Each region level needs both its name and its id to be non-empty.
				if ("".equals(mCurrentProviceName) || mCurrentProviceName == null || mCurrentProviceName.length() == 0||
						"".equals(mCurrentProviceId) || mCurrentProviceId == null || mCurrentProviceId.length() == 0) {
					Toast.makeText(mContext, "请选择省", Toast.LENGTH_SHORT).show();
					return;
				}
				if ("".equals(mCurrentCityName) || mCurrentCityName == null || mCurrentCityName.length() == 0||
						"".equals(mCurrentCityId) || mCurrentCityId == null || mCurrentCityId.length() == 0) {
					Toast.makeText(mContext, "请选择市", Toast.LENGTH_SHORT).show();
					return;
				}
				if ("".equals(mCurrentAreaName) || mCurrentAreaName == null || mCurrentAreaName.length() == 0||
						"".equals(mCurrentAreaId) || mCurrentAreaId == null || mCurrentAreaId.length() == 0) {
					Toast.makeText(mContext, "请选择区", Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog shown here is dismissed in onPostExecute, on the success path and in
				// the catch alike.
				progress_Dialog.show();
				new GetDataTask().execute(ONLINE);
			}
		});
	}
	@Override
	public String getJSONObject()  throws JSONException {
		// Builds the plain request. delivery_id names the address being replaced. The region ids
		// go in as they are, while the four text fields are URL-encoded first.
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "editDeliveryRessInfo");
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		msgObject.put("delivery_id", addressModel.getDelivery_id());
		msgObject.put("province", mCurrentProviceId);
		msgObject.put("city", mCurrentCityId);
		msgObject.put("district", mCurrentAreaId);
		msgObject.put("detailed_address", URLEncoder.encode(et_address.getText().toString()));
		msgObject.put("contact_phone", URLEncoder.encode(et_phone.getText().toString()));
		msgObject.put("contact_name", URLEncoder.encode(et_name.getText().toString()));
		msgObject.put("contact_code", URLEncoder.encode(et_youbian.getText().toString()));
		// member_mac gets the telephony device id, or the Wi-Fi MAC when there is no device id.
		msgObject.put("member_mac", getIMEI());
		return msgObject.toString();
	}
	@Override
	public void Jump_intent(Class<?> cls, Bundle bundle_) {
		// Starts cls with bundle_ as extras when given. Used here only to open LoginActivity.
		Intent intent = new Intent(mContext, cls);
		if (bundle_ != null) {
			intent.putExtras(bundle_);
		}
		startActivity(intent);
	}
	private void Jump_intent_for_result(Class<?> cls, int requestCode) {
		Intent intent = new Intent(this, cls);
		startActivityForResult(intent, requestCode);
	}
	public String getMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Reads the MAC address from the current Wi-Fi connection info.
		return info.getMacAddress();
	}
	// 设备ID，取不到时改用MAC地址
	public String getIMEI() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();
		// A null or empty device id falls back to the MAC address.
		if (("" .equals(szImei))||(szImei == null) || szImei.length() == 0) {
			szImei = getMacAddress();
		}
		return szImei;
	}
	/**
	 * Does the save request off the main thread and handles the reply on the main thread.
	 */
	class GetDataTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		String request;
		@Override
		protected String doInBackground(String... params) {
			// str stays "" if building, encrypting or posting throws, and that empty string goes
			// on to onPostExecute.
			String str="";
			if (ONLINE.equals(params[0])) {
				try {
						request = getJSONObject();
						// The body is form-style: "para=" followed by the AES ciphertext of the
						// JSON, made with Constants.key and Constants.iv.
						String para = "para=" + AES.encrypt(Constants.key,
						Constants.iv, request);
						// With a connection the request is posted to Constants.new_url; without
						// one, ExecSql.selectData gets the unencrypted JSON.
						if (isInternetPresent){
							try {
								str=Network_connection.postUrlData(Constants.new_url, para);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}else{
							str=ExecSql.selectData(request);
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				str=params[0];
			return str;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				// A failure to decrypt or parse shows a toast and dismisses the dialog.
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				// On "0", show data, tell the address list to reload (FLUSH_ADDRESS_ACTION with
				// tag 0) and return result 0. On "5", log out and open
				// login. Any other code shows msg and keeps the form open.
				if ("0".equals(s_result)) {
					Toast.makeText(mContext, json.getString("data"), Toast.LENGTH_SHORT).show();
					sendBroadcast(new Intent(Constants.FLUSH_ADDRESS_ACTION).putExtra("tag", 0));
					Intent intent = new Intent();
					// Returns result code 0 with an empty Intent to the caller.
					setResult(0, intent);
					finish();
				} else if ("5".equals(s_result)) {
					// Clears the login flag before going to LoginActivity.
					shared_editor.putInt("isLogin", 0).commit();
					Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
					Jump_intent(LoginActivity.class, bundle);
					finish();
				}else {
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
