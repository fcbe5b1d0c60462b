/*
 * Shows an order confirmation screen for exchanging one good with integral, and submits the order.
 * findViewById fills the screen from intent extras. is_have_address decides whether the address
 * block or the add-address prompt is shown, and whether the bottom confirm bar can be used.
 * Tapping the address row opens an address screen for a result; a result code of 0 reloads the
 * same fields from the server through confirmExchangeGoodTask. The confirm bar asks for
 * confirmation and then runs addMemberOrderTask, which on success opens the purchase success
 * screen and finishes this one.
 */
package com.hm.baoma;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationOrderActivity extends BaseActivity {

	private ImageButton leftBtn;
	private TextView rightBtn;
	private TextView title;
	private ImageView order_commodity_img;
	private TextView order_commodity_integral;
	private TextView available_integral;
	private TextView exchange_integral;
	private TextView left_available_integral;
	private TextView order_commodity_name;
	private TextView contact_name;
	private TextView contact_phone;
	private TextView address_str;
	
	private RelativeLayout rl_bottom;
	private RelativeLayout name_address_lay;
	private RelativeLayout address_lay;
	private RelativeLayout add_address_lay;
	private ImageView right_img;
	/**
	 * Sent as good_id in both requests; it is read from the extras once and never changed
	 * afterwards.
	 */
	private String good_id = "";
	/**
	 * "0" means no delivery address and "1" means one exists; any other value leaves the layout as
	 * inflated and makes the address row do nothing. confirmExchangeGoodTask rewrites it so the
	 * next tap on the row opens the matching screen.
	 */
	private String is_have_address;
	/**
	 * Sent with addMemberOrder; it starts from the extras and is replaced by each successful
	 * reload.
	 */
	private String delivery_id;
	/**
	 * Exchange cost as a decimal string; the extra overrides this default. It is compared with
	 * Integer.parseInt, so it must be numeric whenever an address exists.
	 */
	private String integral = "0";
	private FinalBitmap fb;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.confirmation_order);
		// fb must exist before findViewById runs, because findViewById uses it to display the good
		// image.
		fb = FinalBitmap.create(this);
	}

	@Override
	public void findViewById() {
		leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		rightBtn = (TextView) findViewById(R.id.title_right_btn);
		title = (TextView) findViewById(R.id.title_textview);
		title.setText(getResources().getString(R.string.confirmation_order));
		rightBtn.setVisibility(View.GONE);
		
		// getExtras() must return a bundle, so this screen has to be started with extras.
		good_id = getIntent().getExtras().getString("good_id");
		
		
		order_commodity_img = (ImageView) findViewById(R.id.order_commodity_img);
		order_commodity_integral = (TextView) findViewById(R.id.order_commodity_integral);
		available_integral = (TextView) findViewById(R.id.available_integral);
		exchange_integral = (TextView) findViewById(R.id.exchange_integral);
		left_available_integral = (TextView) findViewById(R.id.left_available_integral);
		
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		name_address_lay = (RelativeLayout) findViewById(R.id.name_address_lay);
		address_lay = (RelativeLayout) findViewById(R.id.address_lay);
		add_address_lay = (RelativeLayout) findViewById(R.id.add_address_lay);
		right_img = (ImageView) findViewById(R.id.right_img);
		
		integral = getIntent().getExtras().getString("exchange_integral");
		// A cost of "0" is shown as is; any other value gets a minus sign, e.g. "120" shows
		// "-120".
		if("0".equals(integral)){
			exchange_integral.setText(integral);
		}else{
			exchange_integral.setText("-" + integral);
		}
		order_commodity_name = (TextView) findViewById(R.id.order_commodity_name);
		contact_name = (TextView) findViewById(R.id.contact_name);
		contact_phone = (TextView) findViewById(R.id.contact_phone);
		address_str = (TextView) findViewById(R.id.address_str);
		
		
		
		// Every field here comes straight from extras prepared by the caller; no request is sent
		// until an address screen returns.
		fb.display(order_commodity_img, getIntent().getExtras().getString("good_small_img"));
		available_integral.setText(getIntent().getExtras().getString("available_integral"));
		left_available_integral.setText(getIntent().getExtras().getString("left_available_integral"));
		order_commodity_integral.setText(getIntent().getExtras().getString("good_price"));
		order_commodity_name.setText(getIntent().getExtras().getString("good_name"));
		is_have_address = getIntent().getExtras().getString("is_have_address");
		delivery_id = getIntent().getExtras().getString("delivery_id");
		
		// No address: the confirm bar is disabled and greyed, and the add-address prompt replaces
		// the address block, so an order can't be placed without a delivery target.
		if("0".equals(is_have_address)){
			name_address_lay.setEnabled(true);
			name_address_lay.setClickable(true);
			rl_bottom.setEnabled(false);
			rl_bottom.setClickable(false);
			rl_bottom.setBackgroundColor(getResources().getColor(R.color.line_gray));
			add_address_lay.setVisibility(View.VISIBLE);
			address_lay.setVisibility(View.GONE);
			right_img.setVisibility(View.VISIBLE);
		}else if("1".equals(is_have_address)){
			// With an address, the contact details also come from the extras.
			contact_name.setText(getIntent().getExtras().getString("contact_name"));
			contact_phone.setText(getIntent().getExtras().getString("contact_phone"));
			address_str.setText(getIntent().getExtras().getString("address_str"));
			
			name_address_lay.setEnabled(true);
			name_address_lay.setClickable(true);
			address_lay.setVisibility(View.VISIBLE);
			add_address_lay.setVisibility(View.GONE);
			
			// Confirm is enabled only when available integral covers the cost. A non-numeric value
			// throws NumberFormatException here.
			if(Integer.parseInt(getIntent().getExtras().getString("available_integral")) >= Integer.parseInt(integral)){
				rl_bottom.setEnabled(true);
				rl_bottom.setClickable(true);
				rl_bottom.setBackgroundColor(getResources().getColor(R.color.task_bottom_color));
			}else{
				rl_bottom.setEnabled(false);
				rl_bottom.setClickable(false);
				rl_bottom.setBackgroundColor(getResources().getColor(R.color.line_gray));
			}
		}
		
	}

	@Override
	public void setListener() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		// The confirm bar only opens a dialog; the order is sent only from its positive button,
		// and the negative button just closes it.
		rl_bottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmationOrderActivity.this);
				
				builder.setTitle("确认订单?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						progress_Dialog.show();
						// The bar is disabled before the task starts so a second tap can't send a
						// duplicate order; addMemberOrderTask enables it again when its response
						// arrives.
						rl_bottom.setEnabled(false);
						rl_bottom.setClickable(false);
						// ONLINE makes doInBackground build and send the request; any other
						// argument would be handed back unchanged as the response text.
						new addMemberOrderTask()
						.execute(ONLINE);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
		
		name_address_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both screens use request code 0. onActivityResult ignores the request code, so
				// either screen can trigger the reload.
				if("0".equals(is_have_address)){
					Intent intent = new Intent(ConfirmationOrderActivity.this, AddressAddActivity.class);
					startActivityForResult(intent, 0);
				}else if("1".equals(is_have_address)){
					Intent intent = new Intent(ConfirmationOrderActivity.this, AddressManageActivity.class);
					startActivityForResult(intent, 0);
				}
				
				
			}
		});
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. A result of 0 reloads the good, integral and address
		// through confirmExchangeGoodTask, which also updates is_have_address and delivery_id for
		// later taps and orders.
		switch (resultCode) {
		case 0:
			progress_Dialog.show();
			new confirmExchangeGoodTask()
			.execute(ONLINE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Fetches the current order details with action confirmExchangeGood and redraws the screen,
	 * using the same address and integral rules as findViewById.
	 */
	class confirmExchangeGoodTask extends AsyncTask<String, String, String> {
		String request;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// Stays empty when building, encrypting or posting the request fails; onPostExecute
			// then ends in its catch.
			String str = "";
			if (ONLINE.equals(params[0])) {
				try {
					request = getConfirmExchangeJSONObject();
					String para = "para=" + AES.encrypt(Constants.key, Constants.iv, request);
					// When online, the encrypted para form body is POSTed to Constants.new_url.
					// Otherwise the plain request JSON is passed to ExecSql.selectData.
					if (isInternetPresent) {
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

		@Override
		protected void onPostExecute(String result) {
			try {
				// The response is AES-encrypted JSON. An empty or undecryptable result throws into
				// the catch below, which shows a toast; the dialog is dismissed after it.
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				// "0" means success and carries a data object. "5" opens login, and "3" opens
				// RechargeActivatedActivity. Every other code, including "2", only shows msg.
				if ("0".equals(s_result)) {
					
					fb.display(order_commodity_img, json.getJSONObject("data").getString("good_small_img"));
					available_integral.setText(json.getJSONObject("data").getString("available_integral"));
					left_available_integral.setText(json.getJSONObject("data").getString("left_available_integral"));
					order_commodity_integral.setText(json.getJSONObject("data").getString("good_price"));
					order_commodity_name.setText(json.getJSONObject("data").getString("good_name"));
					// This delivery_id is the one getJSONObject sends when the order is later
					// confirmed.
					delivery_id = json.getJSONObject("data").getString("delivery_id");
					
					is_have_address = json.getJSONObject("data").getString("is_have_address");
					
					if("0".equals(is_have_address)){
						name_address_lay.setEnabled(true);
						name_address_lay.setClickable(true);
						rl_bottom.setEnabled(false);
						rl_bottom.setClickable(false);
						rl_bottom.setBackgroundColor(getResources().getColor(R.color.line_gray));
						add_address_lay.setVisibility(View.VISIBLE);
						address_lay.setVisibility(View.GONE);
						right_img.setVisibility(View.VISIBLE);
					}else if("1".equals(is_have_address)){
						contact_name.setText(json.getJSONObject("data").getString("contact_name"));
						contact_phone.setText(json.getJSONObject("data").getString("contact_phone"));
						address_str.setText(json.getJSONObject("data").getString("address_str"));
						name_address_lay.setEnabled(true);
						name_address_lay.setClickable(true);
						address_lay.setVisibility(View.VISIBLE);
						add_address_lay.setVisibility(View.GONE);
						
						// The new available integral is compared with the cost taken from the
						// original extras, because the cost is not read from this response.
						if(Integer.parseInt(json.getJSONObject("data").getString("available_integral")) >= Integer.parseInt(integral)){
							rl_bottom.setEnabled(true);
							rl_bottom.setClickable(true);
							rl_bottom.setBackgroundColor(getResources().getColor(R.color.task_bottom_color));
						}else{
							rl_bottom.setEnabled(false);
							rl_bottom.setClickable(false);
							rl_bottom.setBackgroundColor(getResources().getColor(R.color.line_gray));
						}
					}
					
				}else if("5".equals(s_result)){
					Toast.makeText(ConfirmationOrderActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ConfirmationOrderActivity.this, LoginActivity.class);
					startActivity(intent);
				}else if("2".equals(s_result)){
					Toast.makeText(ConfirmationOrderActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}else if("3".equals(s_result)){
					Toast.makeText(ConfirmationOrderActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ConfirmationOrderActivity.this, RechargeActivatedActivity.class);
					startActivity(intent);
				}else {
					Toast.makeText(ConfirmationOrderActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ConfirmationOrderActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}

			// Runs after the try and catch, so the dialog is dismissed after success, after error
			// codes and after a parse failure.
			progress_Dialog.dismiss();
			super.onPostExecute(result);
		}

	}
	/**
	 * Submits the order with action addMemberOrder and the current delivery_id. The background
	 * step works the same way as in confirmExchangeGoodTask.
	 */
	class addMemberOrderTask extends AsyncTask<String, String, String> {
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
					if (isInternetPresent) {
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

		@Override
		protected void onPostExecute(String result) {
			try {
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				// The bar is re-enabled for any parseable response, before the result check, so a
				// rejected order can be retried; the catch below re-enables it when parsing fails.
				rl_bottom.setEnabled(true);
				rl_bottom.setClickable(true);
				// On success the purchase details in data are passed to PurchaseSuccessActivity,
				// and this screen finishes so Back doesn't return to a completed order.
				if ("0".equals(s_result)) {
					Intent intent = new Intent(ConfirmationOrderActivity.this, PurchaseSuccessActivity.class);
					intent.putExtra("good_price", json.getJSONObject("data").getString("good_price"));
					intent.putExtra("good_name", json.getJSONObject("data").getString("good_name"));
					intent.putExtra("left_available_integral", json.getJSONObject("data").getString("left_available_integral"));
					intent.putExtra("addtime", json.getJSONObject("data").getString("addtime"));
					intent.putExtra("good_small_img", json.getJSONObject("data").getString("good_small_img"));
					startActivity(intent);
					finish();
				}else if("5".equals(s_result)){
					Toast.makeText(ConfirmationOrderActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ConfirmationOrderActivity.this, LoginActivity.class);
					startActivity(intent);
				}else {
					Toast.makeText(ConfirmationOrderActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				rl_bottom.setEnabled(true);
				rl_bottom.setClickable(true);
			}

			progress_Dialog.dismiss();
			super.onPostExecute(result);
		}

	}

	/**
	 * Builds the reload request from the good id, the member id from shared preferences (empty if
	 * unset) and the device identifier from getIMEI.
	 */
	public String getConfirmExchangeJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "confirmExchangeGood");
		msgObject.put("good_id", good_id);
		msgObject.put("member_id",mSharedPreferences.getString("member_id", ""));
		msgObject.put("member_mac", getIMEI());
		return msgObject.toString();
	}
	
	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "addMemberOrder");
		msgObject.put("good_id", good_id);
		msgObject.put("member_id",mSharedPreferences.getString("member_id", ""));
		msgObject.put("member_mac", getIMEI());
		msgObject.put("delivery_id", delivery_id);
		return msgObject.toString();
	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {

	}
	
	/**
	 * Fallback identifier: the MAC address from the current Wi-Fi connection info.
	 */
	public String getMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Returns the telephony device id, or the Wi-Fi MAC when that id is null or empty; the result
	 * is sent as member_mac. The "".equals check is harmless on null because equals(null) is
	 * false.
	 */
	public String getIMEI() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();
		if ("".equals(szImei) || szImei == null || szImei.length() == 0) {
			szImei = getMacAddress();
		}
		return szImei;
	}
}
