/*
 * Shows the member's invitation code. findViewById binds the title bar, opens a progress dialog
 * and starts memberSeeInvitationCodeTask. That task sends the memberSeeInvitationCode request with
 * the stored member_id and writes the returned code into myInvitationCode. The right title button
 * opens the invited-friends list.
 */
package com.hm.baoma;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationActivity extends BaseActivity{
	private ImageButton leftBtn;
	private TextView title, rightBtn;
	private TextView myInvitationCode;		//邀请码
	private ProgressDialog progressDialog;

	@Override
	public void setContentView() {
		this.setContentView(R.layout.my_invitation);
	}
	
	@Override
	public void findViewById() {
		leftBtn = (ImageButton)findViewById(R.id.title_left_btn);
		rightBtn = (TextView)findViewById(R.id.title_right_btn);
		title = (TextView)findViewById(R.id.title_textview);
		myInvitationCode = (TextView)findViewById(R.id.my_invitation_code);
		title.setText(this.getResources().getString(R.string.my_invitation));
		rightBtn.setText("明细");
		
		// ProgressDialog.show already displays the dialog, and it stays until onPostExecute
		// dismisses it on every outcome.
		progressDialog = ProgressDialog.show(this, "数据加载中...", "");
		progressDialog.show();
		new memberSeeInvitationCodeTask().execute(ONLINE);
	}
	
	@Override
	public void setListener() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(InvitationActivity.this, InvitedFriendsActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * JSONObject到String转换
	 * @return
	 * @throws JSONException
	 */
	@Override
	public String getJSONObject() throws JSONException{
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "memberSeeInvitationCode");  // 获取邀请码
		// A member_id that was never saved is sent as an empty string rather than causing a
		// failure here.
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		return msgObject.toString();
	}
	
	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
	}
	
	/**
	 * With the ONLINE argument it encrypts the getJSONObject output and posts it when online, or
	 * passes the plain request to ExecSql otherwise; any other argument is returned as the
	 * response.
	 */
	class memberSeeInvitationCodeTask extends AsyncTask<String, String, String>{
		
		String request;  // Solicitation parameters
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
					//Send the message
					String para = "para="+ AES.encrypt(Constants.key, Constants.iv, request);
					if(isInternetPresent){
						try {
							str = Network_connection.postUrlData(Constants.new_url, para);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					else{
						str = ExecSql.selectData(request);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				str = params[0];
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// Decryption or parse failures show a toast and leave the code text unchanged. The
			// dialog is still dismissed below.
			try {
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String _result = json.getString("result");
				// Result "0" means success; if data lacks member_invitation_code, the exception
				// path below shows the network-failure toast instead.
				if("0".equals(_result)){
					JSONObject object = json.getJSONObject("data");
					myInvitationCode.setText(object.getString("member_invitation_code"));	// 设置我邀请的码
				}
				else{
					Toast.makeText(InvitationActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(InvitationActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
}
