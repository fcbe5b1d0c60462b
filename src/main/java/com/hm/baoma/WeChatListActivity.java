/*
 * Shows the WeChat accounts the server returns for one task and lets the user tick up to a
 * server-given number of them, then sends the ticked account numbers to join that task. Each
 * server call runs in an AsyncTask that builds a JSON request, AES-encrypts it and posts it, or
 * passes it to ExecSql.selectData when offline. On the main thread the reply is decrypted and
 * branched on its "result" code. The adapter's mList, checkNum, choose_num and ischeck together
 * hold the selection state that the item, select-all and confirm handlers read and rewrite.
 */
package com.hm.baoma;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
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
import com.hm.baoma.adapter.WeChatListAdapter;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.model.WeChatModel;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class WeChatListActivity extends BaseActivity {
	private WeChatListAdapter wechatAdapter;
	private ListView lv;

	private List<WeChatModel> wechatList; // 数据集合
	private PullToRefreshListView mPullRefreshListView; // 更新控件
	
	TextView title_textview,title_right_btn;
	ImageButton title_left_btn;
	
	String task_id;
	
	CheckBox cb;
	TextView tv_sure;
	RelativeLayout rl_bottom_inner1,rl_bottom_inner2; 
	/**
	 * Select-all toggle state: 0 means the next tap on rl_bottom_inner1 selects, 1 means it
	 * clears; reset to 0 on every successful load.
	 */
	int ischeck = 0;
	/**
	 * Tag of the long-pressed row's R.id.tv view, sent by getDeleteJSONObject.
	 */
	String wechat_id;
	/**
	 * List position of the long-pressed row, kept so GetDeleteTask can remove position - 1 from
	 * mList once the server confirms.
	 */
	int position;
	/**
	 * Gson target type for the "data" array, built once in findViewById.
	 */
	private Type type;
	
	/**
	 * Upper bound on ticked accounts, read from "data1.choose_num" on load or from "data" when the
	 * add request returns code "4".
	 */
	int choose_num;
	/**
	 * Number of rows currently ticked; shown as "确定(checkNum/choose_num)".
	 */
	private int checkNum;
	/**
	 * Comma-joined wechat_num values of the ticked rows, rebuilt on each confirm tap and
	 * URL-encoded into the add request.
	 */
	String wechat_str = "";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Activity.RESULT_CANCELED is 0, so the list also reloads when the add screen is closed
		// without setting a result.
		switch (resultCode)
		{
		case 0:
			if (null != wechatAdapter)
			{
				wechatAdapter = null;
			}
			// Dropping the adapter and clearing the list makes GetDataTask build a fresh adapter
			// rather than append to the old rows.
			wechatList.clear();
			mPullRefreshListView.setMode(Mode.DISABLED);
			progress_Dialog.show();
			new GetDataTask().execute(ONLINE);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		// mContext is set before the task starts because its callbacks use it for toasts and
		// dialogs.
		progress_Dialog.show();
		new GetDataTask().execute(ONLINE);
	}

	@Override
	public void setContentView()
	{
		setContentView(R.layout.activity_we_chat_list);
	}

	@Override
	public void findViewById()
	{
		bundle = this.getIntent().getExtras();
		// Throws NullPointerException if the starting Intent carried no extras; the same bundle is
		// later filled and forwarded to other screens.
		task_id = bundle.getString("id");
		
		type = new TypeToken<List<WeChatModel>>()
		{
		}.getType(); // 解析Json前准备
		gson = new Gson();
		
		wechatList = new ArrayList<WeChatModel>();
		
		title_left_btn = (ImageButton) this.findViewById(R.id.title_left_btn);
		title_textview = (TextView) this.findViewById(R.id.title_textview);
		title_textview.setText("选择微信号");
		title_right_btn = (TextView) this.findViewById(R.id.title_right_btn);
		title_right_btn.setText("添加");
		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.news_list);
		lv = mPullRefreshListView.getRefreshableView();
		
		View footerView = getLayoutInflater().inflate(R.layout.wechat_footer,
				null);
		
		// The footer row lies after all data rows, so data positions are unaffected by it.
		lv.addFooterView(footerView);
		// Pull-to-refresh stays disabled here and after every reload, so onPullDownToRefresh only
		// runs if a mode is enabled elsewhere.
		mPullRefreshListView.setMode(Mode.DISABLED);
		
		rl_bottom_inner1 = (RelativeLayout) this.findViewById(R.id.rl_bottom_inner1);
		cb = (CheckBox) this.findViewById(R.id.cb);
		tv_sure = (TextView) this.findViewById(R.id.tv_sure);
		rl_bottom_inner2 = (RelativeLayout) this.findViewById(R.id.rl_bottom_inner2);
	}

	@Override
	public void setListener()
	{
		title_left_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		title_right_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Request code 0; onActivityResult reacts to the result code, not to this request
				// code.
				Jump_intent_for_result(WeChat_AddActivity.class, 0);
			}
		});
		//   下拉刷新
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>()
				{
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView)
					{
						if (null != wechatAdapter)
						{
							wechatAdapter = null;
						}
						wechatList.clear();
						mPullRefreshListView.setMode(Mode.DISABLED);
						new GetDataTask().execute(ONLINE);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView)
					{
						

					}
				});
		//   条目点击事件
		lv.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row without a Holder tag, such as one not built by the adapter, is ignored.
				WeChatListAdapter.Holder holder = (WeChatListAdapter.Holder) view.getTag();
				if (holder != null) {
					holder.cb.toggle();// 反转CheckBox的选中状态
					// position - 1 maps the list position to the mList index, since the
					// refreshable list puts one row ahead of the data; for example position 1 is
					// mList[0].
					wechatAdapter.mList .get(position - 1).setIs_check(holder.cb.isChecked());
					if (holder.cb.isChecked()) {
						++checkNum;
						tv_sure.setText("确定" + "(" + checkNum + "/"
								+ choose_num + ")");
					} else {
						--checkNum;
						tv_sure.setText("确定" + "(" + checkNum + "/"
								+ choose_num + ")");
					}
					// Going over the limit greys out and disables confirm; for example with
					// choose_num 2, a third tick shows 3/2 and disables it, and unticking one
					// re-enables it.
					if (checkNum > choose_num) {
						rl_bottom_inner2.setEnabled(false);
						rl_bottom_inner2.setBackground(getResources().getDrawable(R.color.line_gray));
					}else{
						rl_bottom_inner2.setEnabled(true);
						rl_bottom_inner2.setBackground(getResources().getDrawable(R.color.task_bottom_color));
					}
				}
			}
		});
		//   长按删除事件
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int itemPosition, long id) {
				View tv = view.findViewById(R.id.tv);
				// Returning false leaves the long press unhandled, so no delete dialog opens.
				if (tv == null) return false; // the footer row holds no account
				wechat_id = tv.getTag().toString().trim();
				position = itemPosition;
				dialog();
				return true;
			}
		});
		
		
		//   全选 区域
		rl_bottom_inner1.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// The adapter is created only on a successful load, so before that mList does not
				// exist.
				if (wechatAdapter == null) return; // the list did not load
				int k;
				switch (ischeck) {
				case 0:
					cb.setChecked(true);
					// Every row is unticked first so checkNum can be recounted from zero below.
					if(wechatAdapter.mList.size() > 0){
						for (k = 0; k < wechatAdapter.mList.size(); k++) {
							wechatAdapter.mList.get(k).setIs_check(false);
						}
						wechatAdapter.notifyDataSetChanged();
						
						checkNum = 0;
						// If fewer accounts exist than allowed, all are ticked; for example 2
						// accounts with choose_num 3 gives 2/3.
						if(wechatAdapter.mList.size() < choose_num){//小于选择人数
							for (k = 0; k < wechatAdapter.mList.size(); k++) {
								wechatAdapter.mList.get(k).setIs_check(true);
								++checkNum;
							}
							wechatAdapter.notifyDataSetChanged();
						}else{//不小于选择人数
							// Otherwise only the first choose_num rows are ticked; for example 5
							// accounts with choose_num 3 ticks rows 0 to 2 and shows 3/3.
							for (k = 0; k < wechatAdapter.mList.size(); k++) {
								if(k < choose_num){
									wechatAdapter.mList.get(k).setIs_check(true);
									++checkNum;
								}else{
									wechatAdapter.mList.get(k).setIs_check(false);
								}
							}
							wechatAdapter.notifyDataSetChanged();
						}
						rl_bottom_inner2.setEnabled(true);
						rl_bottom_inner2.setBackground(getResources().getDrawable(R.color.task_bottom_color));
						tv_sure.setText("确定" + "(" + checkNum + "/"
								+ choose_num + ")");
					}else{
						Toast.makeText(mContext,
								"请先添加微信号", Toast.LENGTH_SHORT).show();
						// ischeck still becomes 1 below, so the next tap runs the clear branch.
						rl_bottom_inner2.setEnabled(false);
						tv_sure.setText("确定" + "(" + 0 + "/"
								+ choose_num + ")");
					}
					
					ischeck = 1;
					break;
				// Clears every tick and disables confirm, so the user must tick again before
				// submitting.
				case 1:
					cb.setChecked(false);
					
					for (int i = 0; i < wechatAdapter.mList.size(); i++) {
						wechatAdapter.mList.get(i).setIs_check(false);
					}
					wechatAdapter.notifyDataSetChanged();
					rl_bottom_inner2.setEnabled(false);
					
					checkNum = 0;
					tv_sure.setText("确定" + "(" + 0 + "/"
							+ choose_num + ")");
					ischeck = 0;
					break;
				}
			}
		});
		
		//   确定 区域
		rl_bottom_inner2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// getcheck guarantees at least one ticked row, so wechat_str ends with a comma
				// that the trim below removes; ticked "A" and "B" give "A,B," then "A,B".
				if (getcheck()) {
					wechat_str = "";
					for (int i = 0; i < wechatAdapter.mList.size(); i++) {
						if(wechatAdapter.mList.get(i).getIs_check()){
							wechat_str = wechat_str + wechatAdapter.mList.get(i).getWechat_num() +",";
						}
					}
					// 去掉末尾的逗号
					wechat_str = wechat_str.substring(0, wechat_str.length() - 1);
					progress_Dialog.show();
					new GetAddMemberTask().execute(ONLINE);
				} else {
					Toast.makeText(mContext, "请先选择微信号", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	/**
	 * True as soon as any mList row is ticked; false with no adapter or no ticked row.
	 */
	boolean getcheck(){
		if (wechatAdapter == null) return false;
		// 遍历所有的条目
		for (int i = 0; i < wechatAdapter.mList.size(); i++) {
			if(wechatAdapter.mList.get(i).getIs_check())
				return true;
		}
		return false;
	}
	
	/**
	 * Only the confirm button acts; it uses wechat_id and position saved by the long-press
	 * handler.
	 */
	protected void dialog()
	{
		AlertDialog.Builder builder = new Builder(mContext);
		builder.setMessage("确定删除吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progress_Dialog.show();
				new GetDeleteTask().execute(ONLINE);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Builds the plain JSON for joining the task; GetAddMemberTask encrypts it before posting.
	 */
	public String AddMemberTaskJSONObject() throws JSONException
	{
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "addMemberTask");
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		msgObject.put("member_mac", getIMEI());
		msgObject.put("task_id", task_id);
		// Uses the one-argument URLEncoder.encode, which applies the platform default charset.
		msgObject.put("wechat_str", URLEncoder.encode(wechat_str));
		
		return msgObject.toString();
	}
	
	/**
	 * Request for the account list of task_id, used by GetDataTask.
	 */
	@Override
	public String getJSONObject() throws JSONException
	{
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "getGrabWeChatList");
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		msgObject.put("member_mac", getIMEI());
		msgObject.put("task_id", task_id);

		return msgObject.toString();
	}

	/**
	 * Delete request carries only member_id and wechat_id, with no device id or task_id.
	 */
	public String getDeleteJSONObject() throws JSONException
	{
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "delWechatInfo");
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		msgObject.put("wechat_id", wechat_id);

		return msgObject.toString();
	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle)
	{
		Intent intent = new Intent(mContext, cla);
		if (bundle != null)
		{
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * Starts the screen without extras; the reply arrives in onActivityResult.
	 */
	private void Jump_intent_for_result(Class<?> cla, int requestCode)
	{
		Intent intent = new Intent(this, cla);
		startActivityForResult(intent, requestCode);
	}
	
	public String getMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Uses the telephony device id, falling back to the Wi-Fi MAC address when the id is null or
	 * empty.
	 */
	public String getIMEI() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();
		if ("".equals(szImei) || szImei == null || szImei.length() == 0)
			szImei = getMacAddress();
		return szImei;
	}
	
	/**
	 * Posts the ticked accounts and, on success, forwards the returned task details to
	 * RunningTaskDetailActivity.
	 */
	class GetAddMemberTask extends AsyncTask<String, String, String>
	{
		String request;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String str = "";
			// Any argument other than ONLINE is returned as the raw reply, skipping the request.
			if (ONLINE.equals(params[0]))
			{
				try
				{
					request = AddMemberTaskJSONObject();

					String para = "para="
							+ AES.encrypt(Constants.key, Constants.iv, request);
					// Online, the encrypted "para=" form is posted; offline, the unencrypted JSON
					// goes to ExecSql.selectData. Either way a failure leaves str empty.
					if (isInternetPresent)
					{
						try
						{
							str = Network_connection.postUrlData(
									Constants.new_url, para);
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						str = ExecSql.selectData(request);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				str = params[0];
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				// Decrypting or parsing an empty or bad reply throws, and the catch below only
				// logs it and dismisses the progress dialog.
				String str = AES.decrypt(Constants.key, Constants.iv,
						result);
				final JSONObject json = new JSONObject(str);

				String s_result = json.getString("result");
				// Only codes 0, 2, 3, 4 and 5 have branches; any other code just dismisses the
				// progress dialog.
				if ("0".equals(s_result))
				{
					// "data" is itself a JSON string holding the task details, so it is parsed a
					// second time.
					JSONObject jso = new JSONObject(json.getString("data"));
					
					bundle.putString("member_task_id", jso.getString("member_task_id"));
					bundle.putString("task_id", jso.getString("task_id"));
					bundle.putString("task_title", jso.getString("task_title"));
					bundle.putString("task_vip_price", jso.getString("task_vip_price"));
					bundle.putString("task_normal_price", jso.getString("task_normal_price"));
					bundle.putString("status", jso.getString("status"));
					bundle.putString("left_vote_num", jso.getString("left_vote_num"));
					bundle.putString("task_vote_type", jso.getString("task_vote_type"));
					bundle.putString("task_photo_type", jso.getString("task_photo_type"));
					bundle.putString("member_vote_num", jso.getString("member_vote_num"));
					bundle.putString("task_vote_num", jso.getString("task_vote_num"));
					bundle.putString("wechat_str", jso.getString("wechat_str"));
					bundle.putString("pic_num", jso.getString("pic_num"));
					bundle.putString("is_img", jso.getString("is_img"));
					bundle.putString("task_img", jso.getString("task_img"));
					bundle.putString("is_imgs", jso.getString("is_imgs"));
					bundle.putString("task_imgs", jso.getString("task_imgs"));
					bundle.putString("task_des", jso.getString("task_des"));
					
					// The bundle still holds the extras this screen was started with, plus the
					// fields added above.
					Jump_intent(RunningTaskDetailActivity.class, bundle);
					finish();
				}
				else if("2".equals(s_result)){
					Toast.makeText(mContext,
							json.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}else if("3".equals(s_result)){
					Toast.makeText(mContext,
							json.getString("msg"),
							Toast.LENGTH_SHORT).show();
					// Code 3 shows the server message, then opens RechargeFreezeActivity with the
					// same bundle and closes this screen.
					Jump_intent(RechargeFreezeActivity.class, bundle);
					finish();
				}else if("4".equals(s_result)){
					Toast.makeText(mContext,
							json.getString("msg"),
							Toast.LENGTH_SHORT).show();
					// Code 4 replaces the limit with the server's "data" value and clears every
					// tick, so the user must choose again within the new limit.
					choose_num = json.getInt("data");
					cb.setChecked(false);
					for (int i = 0; i < wechatAdapter.mList.size(); i++) {
						wechatAdapter.mList.get(i).setIs_check(false);
					}
					wechatAdapter.notifyDataSetChanged();
					rl_bottom_inner2.setEnabled(false);
					checkNum = 0;
					tv_sure.setText("确定" + "(" + 0 + "/"
							+ choose_num + ")");
					ischeck = 0;
					
				}else if("5".equals(s_result)){
					//	登录
					shared_editor.putInt("isLogin", 0).commit();
					// Code 5 has just set isLogin to 0; the message is shown and the login screen
					// replaces this one.
					Toast.makeText(mContext,
							json.getString("msg"),
							Toast.LENGTH_SHORT).show();
					
					Jump_intent(LoginActivity.class, bundle);
					finish();
				}
				
				progress_Dialog.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				progress_Dialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Loads the account list and the choose_num limit for task_id and binds them to the list view.
	 */
	class GetDataTask extends AsyncTask<String, String, String>
	{
		String request;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String str = "";
			if (ONLINE.equals(params[0]))
			{
				try
				{
					request = getJSONObject();

					String para = "para="
							+ AES.encrypt(Constants.key, Constants.iv, request);
					if (isInternetPresent)
					{
						try
						{
							str = Network_connection.postUrlData(
									Constants.new_url, para);
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						str = ExecSql.selectData(request);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				str = params[0];
			}
			return str;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result)
		{
			try {
				// A reply that fails to decrypt or parse skips every branch; the progress dialog
				// is dismissed and the refresh completed.
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				final JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				if ("0".equals(s_result)) {
					// Replaces the wechatList reference; after a reload the cleared old list is no
					// longer used.
					wechatList = gson.fromJson(json.getString("data"),
							type);
					
					// "data1" is a separate JSON string holding choose_num.
					JSONObject jso = new JSONObject(json.getString("data1"));
					choose_num = jso.getInt("choose_num");
					checkNum = 0;
					ischeck = 0;
					cb.setChecked(false);
					tv_sure.setText("确定" + "(" + 0 + "/"
							+ choose_num + ")");
					// The append branch runs only while an adapter is kept; both reload paths null
					// it first, so they always build a new adapter.
					if (null != wechatAdapter) {
						if (null != wechatList && wechatList.size() > 0) {
							for (WeChatModel model : wechatList) {
								wechatAdapter.addNewItem(model);
							}
							wechatAdapter.notifyDataSetChanged();
						}
					} else {
						
						wechatAdapter = new WeChatListAdapter(mContext, wechatList);
						lv.setAdapter(wechatAdapter);
					}
					// Sends the loaded account count as "wechat_count" in a FLUSH_WECHAT_ACTION
					// broadcast for any registered receiver.
					Intent broadcast = new Intent(Constants.FLUSH_WECHAT_ACTION);
					broadcast.putExtra("wechat_count", wechatList.size());
					sendBroadcast(broadcast);
				} else if ("2".equals(s_result)) {
					Toast.makeText(mContext, json.getString("msg"),
							Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
					mPullRefreshListView.setMode(Mode.DISABLED);
					// Code 2 disables both bottom areas, so neither select-all nor confirm reacts.
					rl_bottom_inner1.setEnabled(false);
					rl_bottom_inner1.setFocusableInTouchMode(false);
					rl_bottom_inner2.setEnabled(false);
				}else if("3".equals(s_result)){
					Toast.makeText(mContext,
							json.getString("msg"),
							Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
					mPullRefreshListView.setMode(Mode.DISABLED);
					Jump_intent(RechargeFreezeActivity.class, bundle);
					finish();
				}else if("5".equals(s_result)){
					//	登录
					shared_editor.putInt("isLogin", 0).commit();
					Toast.makeText(mContext,
							json.getString("msg"),
							Toast.LENGTH_SHORT).show();
					
					mPullRefreshListView.onRefreshComplete();
					mPullRefreshListView.setMode(Mode.DISABLED);
					Jump_intent(LoginActivity.class, bundle);
					finish();
				}
				
				progress_Dialog.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				progress_Dialog.dismiss();
			}
			// Runs on every outcome, including the exception path, so the pull indicator never
			// stays in its refreshing state.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Deletes the long-pressed account on the server and removes its row locally on success.
	 */
	class GetDeleteTask extends AsyncTask<String, String, String>
	{
		String request;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String str = "";
			if (ONLINE.equals(params[0]))
			{
				try
				{
					request = getDeleteJSONObject();

					String para = "para="
							+ AES.encrypt(Constants.key, Constants.iv, request);
					if (isInternetPresent)
					{
						try
						{
							str = Network_connection.postUrlData(
									Constants.new_url, para);
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						str = ExecSql.selectData(request);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				str = params[0];
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				final JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				if ("0".equals(s_result)) {
					Toast.makeText(mContext, json.getString("data"),
							Toast.LENGTH_SHORT).show();

					// position - 1 uses the same offset as the item click handler: list position 1
					// is mList[0].
					wechatAdapter.mList.remove(position - 1);
					wechatAdapter.notifyDataSetChanged();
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
}
