/*
 * Shows the member's WeChat numbers in a draggable list and lets the user add, delete and reorder
 * them. Each of the three AsyncTasks builds a JSON request, AES-encrypts it with Constants.key and
 * iv, and posts it as "para=" to Constants.new_url when isInternetPresent is set. When it is not
 * set, the plain request goes to ExecSql.selectData instead. onPostExecute decrypts the reply and
 * reads "result": "0" means success, and "5" in the delete and sort tasks clears the login flag
 * and opens LoginActivity. State is shared through fields: a long press fills delItem and
 * delWechatId for the delete task, and leaving the screen fills weChatSortIds for the sort task.
 */
package com.hm.baoma;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hm.baoma.adapter.DragListAdapter;
import com.hm.baoma.custom.DragListView;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.model.WeChatModel;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWXNumActivity extends BaseActivity{
	
	/**
	 * Replaced wholesale by each successful load. The delete task removes from whichever list the
	 * current adapter was built on.
	 */
	private List<WeChatModel> wechatList = new ArrayList<WeChatModel>();
	private DragListAdapter adapter = new DragListAdapter(this, wechatList); // empty until the list loads
	private DragListView dragListView;
	private ImageButton leftBtn;
	private TextView rightBtn;
	private TextView title;
	
	/**
	 * Gson target type for the "data" array, assigned in findViewById before any load task starts.
	 */
	private Type type;
	public static Gson gson;
	private ProgressDialog progressDialog;
	
	/**
	 * WeChat id of the row picked by the last long press. It is read later by
	 * getDelWechatInfoJSONObject on the background thread.
	 */
	private String delWechatId = "";
	/**
	 * Comma-joined ids in on-screen order. For example, ids 3, 7 and 5 give "3,7,5".
	 */
	private String weChatSortIds = "";
	/**
	 * List position of the pending delete. A second long press before the reply arrives overwrites
	 * it and delWechatId.
	 */
	int delItem;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.my_wx_num);
	}

	@Override
	public void findViewById() {
		// mContext is used later by Jump_intent and by the toasts in the "5" branches.
		mContext = this;
		leftBtn = (ImageButton) this.findViewById(R.id.title_left_btn);
		rightBtn = (TextView) this.findViewById(R.id.title_right_btn);
		title = (TextView) this.findViewById(R.id.title_textview);		
		title.setText(getResources().getString(R.string.my_wx_num_title));
		rightBtn.setText(getResources().getString(R.string.my_wx_num_add));
		dragListView = (DragListView) this.findViewById(R.id.my_wx_num_list);
		type = new TypeToken<List<WeChatModel>>(){}.getType();
		gson = new Gson();
		progressDialog = ProgressDialog.show(MyWXNumActivity.this, "数据加载中...","");
		progressDialog.show();
		// Loading starts as soon as the views exist. onPostExecute dismisses the dialog on every
		// outcome.
		new getWeChatListTask().execute(ONLINE);	
	}

	@Override
	public void setListener() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Order is whatever the adapter reports after dragging. An empty list, whether
				// nothing has loaded yet or every number was deleted, leaves without prompting.
				List<WeChatModel> list = adapter.getCopyList();
				if(list.size() != 0){
					weChatSortIds = "";
					// A comma goes after every id except the last. Two ids 4 and 9 give "4,9".
					for (int i = 0; i < list.size(); i++) {
						if(i == list.size() - 1){
							weChatSortIds += list.get(i).getWechat_id();
						}else{
							weChatSortIds += list.get(i).getWechat_id() + ",";
						}
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(MyWXNumActivity.this);
					builder.setTitle("是否改变微信号顺序?");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The sort task calls onBackPressed once its reply is handled, so the
							// screen closes after the server answers, whatever the result.
							progress_Dialog.show();
							new wechatSortByMemberTask().execute(ONLINE);								
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling leaves the screen without sending the new order.
							MyWXNumActivity.this.onBackPressed();
						}
					});					
					builder.create().show();
				}else{
					MyWXNumActivity.this.onBackPressed();
				}
			}
		});
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyWXNumActivity.this, WeChat_AddActivity.class);
				// onActivityResult does not check this request code and reloads the list whenever
				// the result code is 0.
				startActivityForResult(intent, 0);
			}
		});
		dragListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position and id are captured before the dialog, because the delete task
                // reads these fields only after confirmation.
                delItem = position;
                // The row view's tag is taken as the WeChat id, so toString() requires the adapter
                // to have set a non-null tag.
                delWechatId = view.getTag().toString().trim();
                AlertDialog.Builder builder = new AlertDialog.Builder(MyWXNumActivity.this);
                builder.setTitle("确定删除微信号?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.show();
                        new delWechatInfoTask().execute(ONLINE);
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.create().show();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same save-order prompt as the title's left button. The method
		// returns false for every key and never calls super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			List<WeChatModel> list = adapter.getCopyList();
			if(list.size() != 0){
				weChatSortIds = "";
				for (int i = 0; i < list.size(); i++) {
					if(i == list.size() - 1){
						weChatSortIds += list.get(i).getWechat_id();
					}else{
						weChatSortIds += list.get(i).getWechat_id() + ",";
					}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(MyWXNumActivity.this);
				builder.setTitle("是否改变微信号顺序?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progress_Dialog.show();
						new wechatSortByMemberTask().execute(ONLINE);		
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyWXNumActivity.this.onBackPressed();
					}
				});					
				builder.create().show();
			}else{
				MyWXNumActivity.this.onBackPressed();
			}			
		}
		return false;
	}
	
	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
		// Starts the target from mContext and attaches the bundle's extras only when one is given.
		Intent intent = new Intent(mContext, cla);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "getWeChatList");
		// member_id falls back to an empty string when no value is stored.
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		return msgObject.toString();
	}
	public String getDelWechatInfoJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "delWechatInfo");
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		// member_mac carries getIMEI, which is the telephony device id or, failing that, the Wi-Fi
		// MAC.
		msgObject.put("member_mac", getIMEI());
		msgObject.put("wechat_id", delWechatId);
		return msgObject.toString();
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// A result code of 0 from the add screen reloads the whole list from the server.
		if(resultCode == 0){
			progressDialog.show();
			new getWeChatListTask().execute(ONLINE);
		}
        super.onActivityResult(requestCode, resultCode, data);  
    } 
	
	class getWeChatListTask extends AsyncTask<String, String, String> {
		String request;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String str = "";
			// Any argument other than ONLINE is returned as-is as the raw reply, which
			// onPostExecute still decrypts.
			if (ONLINE.equals(params[0])) {
				try {
					request = getJSONObject();
					String para = "para="+AES.encrypt(Constants.key, Constants.iv,request);
					if (isInternetPresent) {
						try {
							str = Network_connection.postUrlData(Constants.new_url, para);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					} else {
						// The offline branch passes the unencrypted request to ExecSql.selectData,
						// yet onPostExecute decrypts its result like a server reply.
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
				String str = AES.decrypt(Constants.key, Constants.iv,result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				if ("0".equals(s_result)) {
					// A new adapter is built on the fresh list so that dragging, getCopyList and
					// deletes all act on it. The count broadcast carries its size, so three
					// numbers send wechat_count 3.
					wechatList = gson.fromJson(json.getString("data"), type);
					adapter = new DragListAdapter(MyWXNumActivity.this, wechatList);
					dragListView.setAdapter(adapter);
					Intent broadcast = new Intent(Constants.FLUSH_WECHAT_ACTION);
					broadcast.putExtra("wechat_count", wechatList.size());
					sendBroadcast(broadcast);
				} else {
					Toast.makeText(MyWXNumActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while decrypting or parsing, including an empty reply, ends up in
				// this network-failure toast.
				Toast.makeText(MyWXNumActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
	class delWechatInfoTask extends AsyncTask<String, String, String> {
		String request;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String str = "";
			if (ONLINE.equals(params[0])) {
				try {
					request = getDelWechatInfoJSONObject();
					String para = "para="+AES.encrypt(Constants.key, Constants.iv,request);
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
				String str = AES.decrypt(Constants.key, Constants.iv,result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				if ("0".equals(s_result)) {
					// Removes by index, not by object, using the long-pressed position, then
					// refreshes the current adapter.
					wechatList.remove(delItem);
					adapter.notifyDataSetChanged();
					Toast.makeText(MyWXNumActivity.this, json.getString("data"), Toast.LENGTH_SHORT).show();
				}else if("5".equals(s_result)){
					// Result "5" resets isLogin to 0, opens LoginActivity with the inherited
					// bundle, and closes this screen.
					shared_editor.putInt("isLogin", 0).commit();
					Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
					Jump_intent(LoginActivity.class, bundle);
					finish();
				} else {
					Toast.makeText(MyWXNumActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Parse failures here are only logged, with no toast, unlike the load task.
				e.printStackTrace();
			}
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
	class wechatSortByMemberTask extends AsyncTask<String, String, String> {
		String request;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String str = "";
			if (ONLINE.equals(params[0])) {
				try {
					request = getWechatSortByMemberJSONObject();
					String para = "para="+AES.encrypt(Constants.key, Constants.iv,request);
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
				String str = AES.decrypt(Constants.key, Constants.iv,result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				if ("0".equals(s_result)) {
					Toast.makeText(MyWXNumActivity.this, json.getString("data"), Toast.LENGTH_SHORT).show();
				}else if("5".equals(s_result)){
					shared_editor.putInt("isLogin", 0).commit();
					Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
					Jump_intent(LoginActivity.class, bundle);
					finish();
				} else {
					Toast.makeText(MyWXNumActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			progressDialog.dismiss();
			// Runs after every reply, whether it succeeded, failed or could not be parsed, so the
			// screen always closes after a sort attempt.
			MyWXNumActivity.this.onBackPressed();
			super.onPostExecute(result);
		}
	}
	
	public String getWechatSortByMemberJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "wechatSortByMember");
		// Although the key is named wechat_json, the value is the plain comma-joined id string,
		// for example "3,7,5".
		msgObject.put("wechat_json", weChatSortIds);
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		msgObject.put("member_mac", getIMEI());
		return msgObject.toString();
	}
	/**
	 * 获取mac地址
	 */
	public String getMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	/**
	 * 获取手机IMEI
	 */
	public String getIMEI() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();
		// A null or empty device id falls back to the Wi-Fi MAC address.
		if (szImei == null || szImei.equals("") || szImei.length() == 0) {
			szImei = getMacAddress();
		}
		return szImei;
	}
	
}
