/*
 * Shows the member's delivery addresses in a pull-to-refresh list that loads page by page.
 * onCreate fetches page 1. Pulling down reloads from page 1 and pulling up asks for the next page.
 * A FLUSH_ADDRESS_ACTION broadcast with tag 0, or result code 0 from a started activity, also
 * resets and reloads. Each fetch goes through GetDataTask: getJSONObject builds the request with
 * the current page, and onPostExecute either appends the parsed items to the adapter or builds a
 * new one when addressAdapter is null. page, addressList and addressAdapter are shared by the
 * listeners, the receiver and the task.
 */
package com.hm.baoma;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hm.baoma.adapter.AddressListAdapter;
import com.hm.baoma.adapter.AddressListAdapter.Holder;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.model.AddressModel;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManageActivity extends BaseActivity {
	private PullToRefreshListView mPullRefreshListView;
	private ListView lv;
	private List<AddressModel> addressList;
	private Type type; // List<AddressModel>泛型
	private AddressListAdapter addressAdapter;
	String task_id;
	/**
	 * Page number, starting at 1, sent as "n". It goes up on pull-up, back to 1 on any reload, and
	 * down again when the server answers "2".
	 */
	private int page;
	ImageButton title_left_btn;
	TextView title_textview;
	TextView title_right_btn;
	RelativeLayout rl_bottom_inner2;
	/**
	 * Only tag 0 acts. The tag defaults to 1, so a broadcast without one is ignored.
	 * AddressEditActivity sends tag 0 after a successful save.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int tag = intent.getIntExtra("tag", 1);
				if (tag == 0) {// 修改成功刷新页面
					if (addressAdapter != null) {
						// A null adapter makes onPostExecute build a new one over the fetched list
						// instead of appending to the old one. As on pull-down, the reload starts
						// again at page 1.
						addressAdapter = null;
					}
					page = 1;
					addressList.clear();
					// Pulling is turned off while the reload runs; a successful load turns it on again.
					mPullRefreshListView.setMode(Mode.DISABLED);
					progress_Dialog.show();
					new GetDataTask().execute(ONLINE);
				}
			}
		}
	};
	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and removed in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.FLUSH_ADDRESS_ACTION);
		registerReceiver(receiver, filter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code 0 reloads, whatever the request code. That includes RESULT_CANCELED,
		// which is 0, so backing out of a started activity also reloads. The reset steps match the
		// receiver's.
		switch (resultCode) {
		case 0:
			if (addressAdapter != null) {
				addressAdapter = null;
			}
			page = 1;
			addressList.clear();
			mPullRefreshListView.setMode(Mode.DISABLED);
			progress_Dialog.show();
			new GetDataTask().execute(ONLINE);
			break;
		}
	}
	/** 覆写onCreate方法，在之中做一些必要的初始化设定 **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The first load asks for page 1 with the dialog showing.
		progress_Dialog.show();
		page = 1;
		new GetDataTask().execute(ONLINE);
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_address_manage);
	}
	@Override
	public void findViewById() {
		// Gson needs this TypeToken to parse the "data" array into List<AddressModel>. type, gson
		// and addressList are set here before the task reads them.
		type = new TypeToken<List<AddressModel>>() {
		}.getType();
		gson = new Gson();
		addressList = new ArrayList<>();
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("收货地址");
		title_right_btn = (TextView) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.news_list);
		lv = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setMode(Mode.BOTH);
		rl_bottom_inner2 = (RelativeLayout) findViewById(R.id.rl_bottom_inner2);
	}
	@Override
	public void setListener() {
		title_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 0 tells the caller to treat this as done.
				Intent intent = new Intent();
				setResult(0, intent);
				finish();
			}
		});
		rl_bottom_inner2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When AddressAddActivity returns, onActivityResult runs and reloads on result
				// code 0.
				Jump_intent_for_result(AddressAddActivity.class, 0);
			}
		});
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No dialog here; the pull header shows progress. Setting BOTH again undoes the
				// PULL_FROM_START that a "2" reply leaves behind.
				page = 1;
				if (addressAdapter != null) {
					addressAdapter = null;
				}
				addressList.clear();
				mPullRefreshListView.setMode(Mode.BOTH);
				new GetDataTask().execute(ONLINE);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page goes up before the fetch. Example: from page 2 this asks for 3; a "2" reply
				// puts page back to 2, so the next pull-up asks for 3 again.
				page = page + 1;
				new GetDataTask().execute(ONLINE);
			}
		});
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unused")
				Holder holder = (Holder) view.getTag();
			}
		});
	}
	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "getDeliveryRessList");
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		msgObject.put("member_mac", getIMEI());
		// page goes in as a number, not a string.
		msgObject.put("n", page);
		return msgObject.toString();
	}

	@Override
	public void Jump_intent(Class<?> cls, Bundle bundle_) {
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
		return info.getMacAddress();
	}

	// 设备ID，取不到时改用MAC地址
	public String getIMEI() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();
		if (("" .equals(szImei))||(szImei == null) || szImei.length() == 0) {
			szImei = getMacAddress();
		}
		return szImei;
	}
	/**
	 * Builds, encrypts and sends the request off the main thread the same way as in
	 * AddressEditActivity, then handles the reply on the main thread.
	 */
	class GetDataTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		String request;
		@Override
		protected String doInBackground(String... params) {
			String str="";
			if (ONLINE.equals(params[0])) {
				try {
						request = getJSONObject();
						String para = "para=" + AES.encrypt(Constants.key,
						Constants.iv, request);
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
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			try {
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				if ("0".equals(s_result)) {
					// addressList is replaced by the new page each time. An existing adapter
					// gets these items appended; otherwise a new adapter is built on this list.
					addressList = gson.fromJson(json.getString("data"), type);
					if (addressAdapter != null) {
						if (addressList != null && addressList.size() > 0) {
							for (AddressModel t : addressList) {
								addressAdapter.addNewItem(t);
							}
							addressAdapter.notifyDataSetChanged();
						}
					} else {
						// The new adapter also gets the dialog, device id, member id and
						// preferences editor.
						addressAdapter = new AddressListAdapter(mContext, addressList, progress_Dialog, getIMEI(),mSharedPreferences.getString("member_id", "") , shared_editor);
						lv.setAdapter(addressAdapter);
					}
					// A successful load turns both pull directions back on.
					mPullRefreshListView.setMode(Mode.BOTH);
				} else if ("2".equals(s_result)) {
					Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
					// On "2", page steps back unless it is 1, and only pull-down stays possible.
					if (page != 1) {
						page = page - 1;
					}
					mPullRefreshListView.onRefreshComplete();
					mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				} else if ("3".equals(s_result)) {
					Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
					mPullRefreshListView.setMode(Mode.DISABLED);
					// On "3", opens RechargeFreezeActivity with the activity's bundle and closes
					// this screen.
					Jump_intent(RechargeFreezeActivity.class, bundle);
					finish();
				} else if ("5".equals(s_result)) {
					shared_editor.putInt("isLogin", 0).commit();
					Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
					mPullRefreshListView.setMode(Mode.DISABLED);
					Jump_intent(LoginActivity.class, bundle);
					finish();
				}
				// A result code with no branch here only closes the dialog.
				progress_Dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				progress_Dialog.dismiss();
			}
			// Runs on every path, including the catch, so the pull header always closes.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
