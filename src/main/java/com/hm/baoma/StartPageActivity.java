/*
 * Splash screen that fades its full-screen layout in over one second, then routes the user by
 * stored flags: unregistered devices go to RegeditActivity_1, and registered but logged-out ones
 * go to LoginActivity. For a logged-in member it runs GetDataTask, which posts an encrypted
 * memberLoginsLog record built by getJSONObject and moves on according to the server's result
 * code. The record holds app version, device model, system version, Wi-Fi IP and MAC.
 * setContentView must run before Start_screen, because the animation targets the view it inflates.
 */
package com.hm.baoma;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.hm.baoma.info.Constants;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class StartPageActivity extends BaseActivity {
	
	/**
	 * Root view inflated in setContentView and animated by Start_screen.
	 */
	View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Start_screen();	
	}
	
	/*** 启动页动画 */
	private void Start_screen() {
		// Opacity rises from 0.3 to fully opaque over 1000 ms, and all routing waits for
		// onAnimationEnd.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
		alphaAnimation.setDuration(1000L);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				// RegeditActivity_2 sets isRegedit and isLogin to 1 after a successful
				// registration; a missing key reads as 0.
				if(mSharedPreferences.getInt("isRegedit", 0) == 0)
				{	
					Intent intent = new Intent(mContext,RegeditActivity_1.class);
					startActivity(intent);
					StartPageActivity.this.finish();
				}
				else if(mSharedPreferences.getInt("isLogin", 0) == 0)
				{
					Intent intent = new Intent(mContext,LoginActivity.class);
					startActivity(intent);
					StartPageActivity.this.finish();
				}
				else{
					// Logged in: this screen stays open until GetDataTask decides where to go.
					new GetDataTask().execute(ONLINE);

				}

			}
		});
		view.startAnimation(alphaAnimation);
	}

	@Override
	public void setContentView() {
		// The full-screen flag is set before the content view is attached.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		        WindowManager.LayoutParams.FLAG_FULLSCREEN ); 
		view = View.inflate(this, R.layout.activity_start_page, null);
		setContentView(view);
	}

	@Override
	public void findViewById() {

		
		
	}

	@Override
	public void setListener() {
		
		
	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
		
		
	}

	@Override
	public String getJSONObject() throws JSONException {
		  // 获取packagemanager的实例
		  PackageManager packageManager = this.getPackageManager();
		  String version = "";
		  // 读取当前应用的版本名
		  PackageInfo packInfo;
		try {
			// If the package lookup fails, version stays empty and is still sent.
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	     
	     /**获取网络信息*/
  		 WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
		 WifiInfo info = wifi.getConnectionInfo();
					         
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "memberLoginsLog");
		// member_id defaults to null, and org.json's put removes a key whose value is null, so the
		// field is then left out.
		msgObject.put("member_id", mSharedPreferences.getString("member_id", null));
		msgObject.put("apk_version", ""+version);
		msgObject.put("phone_type", "0");
		msgObject.put("phone_model", android.os.Build.MODEL);
		msgObject.put("phone_system_version", android.os.Build.VERSION.RELEASE);
		// The login IP is taken only from the Wi-Fi interface, through getLocalIpAddress2.
		msgObject.put("login_ip", getLocalIpAddress2());
		msgObject.put("mac_ip", URLEncoder.encode(info.getMacAddress()));
		msgObject.put("is_login", "0");
		return msgObject.toString();
	}	
	

	/**
     * 通过wifi连接获取ip地址
     */
    public String getLocalIpAddress2() {
        // Turns Wi-Fi on if it is off before reading the connection info; with no Wi-Fi connection
        // getIpAddress returns 0, which intToIp renders as 0.0.0.0.
        WifiManager wifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = intToIp(ipAddress);
        return ip;
    }
    
    private String intToIp(int i) {
        // The address is stored low byte first, so bytes are read from the least significant
        // upward: 0x0100A8C0 gives 192, 168, 0, 1, that is 192.168.0.1.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }
    
    
	/** 发送请求异步线程 */
	class GetDataTask extends AsyncTask<String, String, String> {

		String request;
			
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

		@Override
		protected String doInBackground(String... params) {
			String response ="";
			// This task has no offline branch: it attempts the post whatever the connection state,
			// and failures leave the response at its starting value.
			if(ONLINE.equals(params[0]))
			{
				// 调用服务器------------begin------------------//
				try {
					request = getJSONObject();
					String para = "para="+AES.encrypt(Constants.key, Constants.iv, request);						
					try {
							response = Network_connection.postUrlData(Constants.new_url, para);
						} catch (Throwable e) {
							e.printStackTrace();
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
				String decrypted = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(decrypted);	
				String s_result = json.getString("result");
				// Result 0 opens the main screen; 2 only shows the server message and keeps this
				// screen open; 3 shows it and opens RechargeFreezeActivity.
				if("0".equals(s_result))
				{
					Intent intent = new Intent(mContext,MainViewPager.class);
					startActivity(intent);
					StartPageActivity.this.finish();
				}else if("2".equals(s_result))
				{
					Toast.makeText(mContext,json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				else if("3".equals(s_result)){
					Toast.makeText(mContext,json.getString("msg"), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext,RechargeFreezeActivity.class);
					startActivity(intent);
					StartPageActivity.this.finish();
				}
			} catch (Exception e) {
				// Any decryption, parsing or missing-key failure shows the connection-failure
				// toast and sends the user to LoginActivity.
				e.printStackTrace();
				Toast.makeText(mContext, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mContext,LoginActivity.class);
				startActivity(intent);
				StartPageActivity.this.finish();
			}
			super.onPostExecute(result);
		}
	}
	
}
