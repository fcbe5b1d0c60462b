/*
 * Offers a VIP upgrade paid per month. findViewById sets up the web view and a bottom dialog for
 * the month count, then starts getVipMarkTask, which loads the monthly price (vip_num) and an HTML
 * description into the web view. The dialog's minus and plus buttons change monthNum and recompute
 * the total as monthNum times vip_num. The confirm button runs memberUpgradeVipTask with
 * getJSONObject2. On success it broadcasts FLUSH_USER_MSG_ACTION and opens
 * UpgradeVIPSuccessActivity with the spent points and end time. Both tasks use the same path as
 * the other screens: encrypt and post when online or query ExecSql otherwise, then decrypt and
 * branch on "result". mSharedPreferences, shared_editor, isInternetPresent and ONLINE are
 * inherited fields.
 */
package com.hm.baoma;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.baoma.custom.ProgressWebView;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeVIPActivity extends BaseActivity {
	private ImageButton leftBtn;
	private TextView rightBtn ;
	private TextView title ;
	private ProgressWebView upgradeVipWeb ;
	
	private ProgressDialog progressDialog;

	private String article_url = "http://www.2345.com/?23024-0022";
	private LinearLayout upgradeVipBtn;

	/**
	 * The price per month as a string. It stays "" until getVipMarkTask succeeds, and the minus
	 * and plus handlers skip the total while it is empty. A non-numeric value makes
	 * Integer.parseInt throw.
	 */
	private String vip_num = "";

	Dialog dialog = null;

	private TextView month_num;

	/**
	 * Starts at 1; the minus button never takes it below 1.
	 */
	private int monthNum = 1;

	private TextView totle_money;

	private TextView vip_num_one_month;

	private RelativeLayout upgradeVipNow;

	private TextView phone_num;

	private Button reduceBtn;

	private Button addBtn;
	@Override
	public void setContentView() {
		setContentView(R.layout.upgrade_vip);
	}

	@Override
	public void findViewById() {
		leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		rightBtn = (TextView) findViewById(R.id.title_right_btn);
		title = (TextView) findViewById(R.id.title_textview);
		upgradeVipWeb = (ProgressWebView) findViewById(R.id.upgrade_vip_web);
		upgradeVipBtn = (LinearLayout) findViewById(R.id.upgrade_vip_btn);
		
		title.setText(getResources().getString(R.string.upgrade_vip_title));
		rightBtn.setVisibility(View.GONE);
		
		WebSettings webSettings = upgradeVipWeb.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		upgradeVipWeb.requestFocus();
		
		upgradeVipWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Returning false lets this WebView follow links itself instead of handing them to
				// another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The isShowing check makes this a no-op when getVipMarkTask has already dismissed
				// the dialog.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});

		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.vip_month_num_dialog);
		Window dialogWindow = dialog.getWindow();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Stretches the dialog to the full screen width; its height is left as the layout gives
		// it.
		params.width = display.getWidth(); // 宽度设置为屏幕宽度
		dialogWindow.setAttributes(params);
		dialogWindow.setWindowAnimations(R.style.dialog_animstyle);
		reduceBtn = (Button) dialog.findViewById(R.id.reduce);
		addBtn = (Button) dialog.findViewById(R.id.add);
		month_num = (TextView)dialog.findViewById(R.id.month_num);
		totle_money = (TextView) dialog.findViewById(R.id.totle_money);
		phone_num = (TextView) dialog.findViewById(R.id.phone_num);
		upgradeVipNow = (RelativeLayout) dialog.findViewById(R.id.upgrade_vip_now);
		vip_num_one_month = (TextView) dialog.findViewById(R.id.vip_num_one_month);
		
		month_num.setText(monthNum+"");
		phone_num.setText(mSharedPreferences.getString("member_name", ""));
		
		// Created here and reused later by the confirm button for the upgrade request.
		progressDialog = ProgressDialog.show(this, "数据加载中...", "");
		progressDialog.show();

		new getVipMarkTask().execute(ONLINE);
	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
	}

	@Override
	public void setListener() {
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		reduceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Example: with vip_num "30", tapping minus at monthNum 3 gives 2 and a total of
				// 60; tapping it at 1 only shows the toast.
				if (monthNum > 1) {
					monthNum--;
					month_num.setText(monthNum+"");
					if (!"".equals(vip_num)) {
						totle_money.setText(monthNum*Integer.parseInt(vip_num)+"");
					}
				}else {
					Toast.makeText(UpgradeVIPActivity.this,"充值月数最少为1个月" ,Toast.LENGTH_LONG).show();
				}
			}
		});
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				monthNum++;
				month_num.setText(monthNum+"");
				if (!"".equals(vip_num)) {
					totle_money.setText(monthNum*Integer.parseInt(vip_num)+"");
				}
			}
		});
		
		upgradeVipNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				progressDialog.show();				
				new memberUpgradeVipTask().execute(ONLINE);
			}
		});

		upgradeVipBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.show();
			}
		});
	}

	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "getVipMark");
		return msgObject.toString();
	}
	
	/**
	 * Called on memberUpgradeVipTask's background thread, so it sends monthNum as it stands when
	 * the task runs. The device id comes from getIMEI.
	 */
	public String getJSONObject2() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "memberUpgradeVip");
		msgObject.put("member_mac", getIMEI());
		msgObject.put("month_num", monthNum);
		msgObject.put("member_id",mSharedPreferences.getString("member_id", ""));
		return msgObject.toString();
	}
	
	class getVipMarkTask extends AsyncTask<String, String, String> {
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

				if (("0").equals(s_result)) {

					JSONObject data = json.getJSONObject("data");

					vip_num = data.getString("vip_num");
					// Once the price arrives, the total is filled in for the current count, e.g.
					// vip_num "20" with monthNum 1 shows "20".
					totle_money.setText(monthNum*Integer.parseInt(vip_num)+"");
					vip_num_one_month.setText("("+vip_num+"积分/月) :");
					
					// Renders the server's HTML with no base URL, so relative links in it do not
					// resolve against a site.
					upgradeVipWeb.loadDataWithBaseURL(null, json.getJSONObject("data").getString("vip_mark"), "text/html", "utf-8", null);
				} else if (("3").equals(s_result)) {
					Toast.makeText(UpgradeVIPActivity.this, json.getString("msg"), Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(UpgradeVIPActivity.this,
							RechargeFreezeActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(UpgradeVIPActivity.this, json.getString("msg"), Toast.LENGTH_SHORT)
							.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			progressDialog.dismiss();
			super.onPostExecute(result);

		}

	}
	
	public String getMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return(info.getMacAddress());
	}
	
	public String getIMEI() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();
		// Falls back to the Wi-Fi MAC address when the telephony device id is null or empty.
		if ("".equals(szImei) || null == szImei|| szImei.length() == 0) {
			szImei = getMacAddress();
		}
		return szImei;
	}

	class memberUpgradeVipTask extends AsyncTask<String, String, String> {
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
					request = getJSONObject2();
					String para = "para="
							+ AES.encrypt(Constants.key, Constants.iv, request);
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

				if (("0").equals(s_result)) {
					Toast.makeText(UpgradeVIPActivity.this, "一键升级VIP成功", Toast.LENGTH_SHORT)
					.show();
					// Notifies any receiver registered for FLUSH_USER_MSG_ACTION that member data
					// changed.
					Intent broadcast = new Intent(Constants.FLUSH_USER_MSG_ACTION);
					sendBroadcast(broadcast);
					Intent intent = new Intent(UpgradeVIPActivity.this,UpgradeVIPSuccessActivity.class);
					JSONObject data = json.getJSONObject("data");
					// UpgradeVIPSuccessActivity reads these two extras by the same keys.
					intent.putExtra("consumption_integral", data.getString("consumption_integral"));
					intent.putExtra("vip_end_time", data.getString("vip_end_time"));
					startActivity(intent);
					finish();
				} else if (("3").equals(s_result)) {
					Toast.makeText(UpgradeVIPActivity.this, json.getString("msg"), Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(UpgradeVIPActivity.this,
							RechargeFreezeActivity.class);
					startActivity(intent);
					finish();
				} else if (("5").equals(s_result)) {

					// Code "5" clears the isLogin flag before sending the user to LoginActivity.
					shared_editor.putInt("isLogin", 0).commit();
					Toast.makeText(UpgradeVIPActivity.this,
							json.getString("msg"),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(UpgradeVIPActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(UpgradeVIPActivity.this, json.getString("msg"), Toast.LENGTH_SHORT)
					.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs after every branch, including a parse failure, so the dialog always closes.
			progressDialog.dismiss();
			super.onPostExecute(result);

		}

	}

}
