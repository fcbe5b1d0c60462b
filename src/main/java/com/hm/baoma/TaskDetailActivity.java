/*
 * Loads one task's details by the id passed in the launching intent and offers a button to grab
 * that task. GetDataTask sends the detail request through AES.encrypt as a posted para field, or
 * hands the plain JSON to ExecSql.selectData when offline. It then decrypts the reply and fills
 * the text and image views. A tap on the bottom bar runs GetGrabStatusTask, which sends the member
 * id, a device identifier and the task id. Its result code picks the next screen or a toast. Both
 * request builders read id, so findViewById must have run before either task starts.
 */
package com.hm.baoma;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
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
import com.loveplusplus.demo.image.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title TaskDetailActivity.java
 * @Package com.hm.baoma
 * @Description 任务详情
 */
@SuppressLint("NewApi")
public class TaskDetailActivity extends BaseActivity {

	ImageButton title_left_btn;
	TextView title_textview, title_right_btn;
	ImageView imageViewAvatar, imageViewAvatars;
	TextView tv_title, tv_vip_price, tv_nomorl_price, tv_1_1, tv_2_1, tv_3_1,
			tv_4_1, tv_5_1, tv_6_1, tv_task_des;
	/**
	 * Task id from the intent extras; both request builders send it as task_id.
	 */
	String id;
	RelativeLayout rl_bottom;
	private FinalBitmap fb;
	/**
	 * URL lists handed to ImagePagerActivity by the two image click handlers; each successful
	 * detail load appends one URL to each.
	 */
	private List<String> list = new ArrayList<String>();
	private List<String> lists = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();

	}

	private void init() {

		// GetDataTask.onPostExecute dismisses this dialog on every branch, including the exception
		// path.
		progress_Dialog.show();
		new GetDataTask().execute(ONLINE);
	}

	@Override
	public void setContentView() {

		setContentView(R.layout.activity_task_detail);
	}

	@Override
	public void findViewById() {

		mContext = this;
		fb = FinalBitmap.create(mContext);
		// Expects the launching intent to carry extras with an id entry; the same bundle is reused
		// later when switching screens.
		bundle = this.getIntent().getExtras();
		id = bundle.getString("id");
		
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("任务详情");
		title_right_btn = (TextView) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		

		tv_vip_price = (TextView) findViewById(R.id.tv_vip_price);
		tv_nomorl_price = (TextView) findViewById(R.id.tv_nomorl_price);

		tv_1_1 = (TextView) findViewById(R.id.tv_1_1);
		tv_2_1 = (TextView) findViewById(R.id.tv_2_1);
		tv_3_1 = (TextView) findViewById(R.id.tv_3_1);
		tv_4_1 = (TextView) findViewById(R.id.tv_4_1);
		tv_5_1 = (TextView) findViewById(R.id.tv_5_1);
		tv_6_1 = (TextView) findViewById(R.id.tv_6_1);

		tv_task_des = (TextView) findViewById(R.id.tv_task_des);

		imageViewAvatar = (ImageView) findViewById(R.id.imageViewAvatar);
		imageViewAvatars = (ImageView) findViewById(R.id.imageViewAvatars);

		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
	}

	@Override
	public void setListener() {
		
		title_left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				TaskDetailActivity.this.finish();
			}
		});
	}

	//我要抢单
	public String checkGrabTaskStatusJSONObject() throws JSONException {

		// Grab-check request: the stored member_id (empty string if none is saved), the identifier
		// from getIMEI and the current task id, serialized for GetGrabStatusTask.
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "checkGrabTaskStatus");
		msgObject.put("member_id",
				mSharedPreferences.getString("member_id", ""));
		msgObject.put("member_mac", getIMEI());
		msgObject.put("task_id", id);

		return msgObject.toString();
	}

		@Override
		public String getJSONObject() throws JSONException {
	
			// The detail request needs only the action and task_id; GetDataTask encrypts this
			// string before posting it, or uses it as-is for the offline lookup.
			JSONObject msgObject = new JSONObject();
			msgObject.put("action", "getRunTaskDetial");
			msgObject.put("task_id", id);
	
			return msgObject.toString();
		}
	
		// 界面跳转
		@Override
		public void Jump_intent(Class<?> cla, Bundle bundle) {
	
			// Extras are copied only when a bundle is given, and this activity then finishes, so
			// going back from the target screen skips this one.
			Intent intent = new Intent(mContext, cla);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			startActivity(intent);
			this.finish();
		}

		public String getMacAddress() {
		    // Reads the MAC from the current Wi-Fi connection info; getIMEI uses it as a fallback
		    // identifier.
		    WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		    WifiInfo info = wifi.getConnectionInfo();
		    return info.getMacAddress();
		} 
		
		public String getIMEI() {
			TelephonyManager TelephonyMgr = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			String szImei = TelephonyMgr.getDeviceId(); // Requires
														// READ_PHONE_STATE
			
			if("".equals(szImei) || szImei == null || szImei.length()==0){

				szImei = getMacAddress();
			}
		    			
			return szImei;
		
		}	
	/*
	 * 联网请求 获取任务详情
	 */
	class GetDataTask extends AsyncTask<String, String, String> {
		/**
		 * Plaintext request kept so the offline branch can pass the same JSON to
		 * ExecSql.selectData.
		 */
		String request;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String str = "";

			// Only the ONLINE marker triggers a request; any other argument is returned unchanged
			// and treated as the response.
			if (ONLINE.equals(params[0])) {

				try {

					request = getJSONObject();
					// The server receives one form field, para, holding the encrypted JSON.
					String para = "para=" + AES.encrypt(Constants.key, Constants.iv, request);
					if (isInternetPresent) {

						try {

							str = Network_connection.postUrlData(Constants.new_url, para);

						} catch (Throwable e) {

							e.printStackTrace();

						}

					} else {
						// Offline, the plaintext request is answered locally instead of being
						// posted.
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
				
				// Both the network reply and the ExecSql result go through AES.decrypt before
				// parsing.
				String str = AES.decrypt(Constants.key, Constants.iv, result);

				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");

				// A result of "0" means success; any other value shows the server's msg as a toast
				// and leaves the views unfilled.
				if ("0".equals(s_result)) {

					JSONObject json1 = new JSONObject(json.getString("data"));

					// 设置图片
					if ("0".equals(json1.getString("is_img"))) {

						imageViewAvatar.setVisibility(View.INVISIBLE);
					} else {
						fb.display(imageViewAvatar,
								json1.getString("task_img"));

					}

					// 设置图片s
					if ("0".equals(json1.getString("is_imgs"))) {

						imageViewAvatars.setVisibility(View.INVISIBLE);
					} else {
						fb.display(imageViewAvatars,
								json1.getString("task_imgs"));
					}

					// Both URLs are stored even when a flag hid its image; an INVISIBLE view gets
					// no clicks, so its list then goes unused.
					list.add(json1.getString("task_img"));
					lists.add(json1.getString("task_imgs"));
					
					tv_title.setText(json1.getString("task_title"));
					tv_vip_price.setText("VIP用户 : "
							+ json1.getString("task_vip_price") + "积分/票");
					tv_nomorl_price.setText("普通用户 : "
							+ json1.getString("task_normal_price") + "积分/票");

					tv_1_1.setText(json1.getString("status"));
					tv_2_1.setText(json1.getString("left_vote_num") + "票");

					// Only "0" and "1" are mapped; any other task_vote_type leaves tv_3_1 with its
					// layout text. The same applies to task_photo_type below.
					if ("0".equals(json1.getString("task_vote_type"))) {

						tv_3_1.setText("终身一票");
					}
					if ("1".equals(json1.getString("task_vote_type"))) {

						tv_3_1.setText("每日一票");
					}
					if ("0".equals(json1.getString("task_photo_type"))) {

						tv_4_1.setText("一图一票");
					}
					if ("1".equals(json1.getString("task_photo_type"))) {

						tv_4_1.setText("两张一票");
					}

					// A count of "0" shows the unlimited label; otherwise the number gets a
					// suffix, e.g. "3" becomes "3次".
					if("0".equals(json1.getString("member_vote_num"))){
						
						tv_5_1.setText("不限");
					}else{
						
						tv_5_1.setText(json1.getString("member_vote_num") + "次");
					}

					if("0".equals(json1.getString("task_vote_num"))){
						
						tv_6_1.setText("不限");
					}else{
						
						tv_6_1.setText(json1.getString("task_vote_num") + "个");
					}
					
					// task_des is rendered as HTML through Html.fromHtml rather than shown with
					// raw tags.
					tv_task_des.setText(Html.fromHtml(json1
							.getString("task_des")));

					// ImageView 图片放大
					imageViewAvatar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent i = new Intent(mContext,
									ImagePagerActivity.class);
							i.putStringArrayListExtra("images",
									(ArrayList<String>) list);
							// Position 0 opens the pager on the single URL the list holds after
							// one load.
							i.putExtra("position", 0);
							mContext.startActivity(i);
						}
					});

					// ImageView 图片放大
					imageViewAvatars.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent i = new Intent(mContext,
									ImagePagerActivity.class);
							i.putStringArrayListExtra("images",
									(ArrayList<String>) lists);
							i.putExtra("position", 0);
							mContext.startActivity(i);
						}
					});
					
					//点击事件
					rl_bottom.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Disabling and greying the bar blocks a second grab request while
							// this one runs; only a "0" result re-enables it.
							rl_bottom.setEnabled(false);
							rl_bottom.setBackground(getResources().getDrawable(R.color.line_gray));
							
							progress_Dialog.show();
							
							new GetGrabStatusTask().execute(ONLINE);
						}
					});
					
				} else {
					Toast.makeText(mContext, json.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}
				
				progress_Dialog.dismiss();

			} catch (Exception e) {

				e.printStackTrace();
				progress_Dialog.dismiss();
			}

			super.onPostExecute(result);
		}
	}
	
	/*
	 * 联网请求 获取抢单状态
	 */
	class GetGrabStatusTask extends AsyncTask<String, String, String> {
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

					// Same send path as GetDataTask.doInBackground, but built from
					// checkGrabTaskStatusJSONObject.
					request = checkGrabTaskStatusJSONObject();
					String para = "para=" + AES.encrypt(Constants.key, Constants.iv, request);
					
					if (isInternetPresent) {

						try {

							str = Network_connection.postUrlData(Constants.new_url,para);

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

				// Result codes: "0" grants the task and opens WeChatListActivity; "2" only shows
				// msg; "3" opens RechargeFreezeActivity; "5" clears the login flag and opens
				// LoginActivity. Any other code leaves the bar disabled.
				if ("0".equals(s_result)) {
					
					rl_bottom.setEnabled(true);
					rl_bottom.setBackground(getResources().getDrawable(R.color.task_bottom_color));
					Toast.makeText(mContext, json.getString("data"),
							Toast.LENGTH_SHORT).show();
					// Writes the id back into the launching extras so WeChatListActivity receives
					// the same task id.
					bundle.putString("id", id);
					Jump_intent(WeChatListActivity.class, bundle);
			
				} else if ("2".equals(s_result)) {
					
					Toast.makeText(mContext, json.getString("msg"),
							Toast.LENGTH_SHORT).show();
					
				} else if ("3".equals(s_result)) {
					
					Toast.makeText(mContext, json.getString("msg"),
							Toast.LENGTH_SHORT).show();
					Jump_intent(RechargeFreezeActivity.class, bundle);
					finish();
					
				} else if("5".equals(s_result)){

					// Setting isLogin to 0 uses commit, so the flag is stored synchronously before
					// LoginActivity starts.
					shared_editor.putInt("isLogin", 0).commit();
					Toast.makeText(mContext, json.getString("msg"),
							Toast.LENGTH_SHORT).show();
					Jump_intent(LoginActivity.class, bundle);
					
					finish();
				}
				
				progress_Dialog.dismiss();

			} catch (Exception e) {

				e.printStackTrace();
				progress_Dialog.dismiss();
			}

			super.onPostExecute(result);
		}
	}	
}
