/*
 * Shows the accounts passed in the launching intent as a checkable list, lets the user pick which
 * ones to return, and submits that choice for one task. findViewById reads the task id and a
 * comma-separated account string from the extras, and GetDataTask turns that string into list rows
 * and sets the selection cap. The item and select-all listeners keep the is_check flags, checkNum
 * and the confirm bar's enabled state in step. The confirm bar splits rows into chosen and
 * remaining strings, and BackMemberTaskWechat sends the chosen ones, saves the remaining ones on
 * success and finishes.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.hm.baoma.adapter.WeChatListAdapter.Holder;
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

//退单确认
@SuppressLint("NewApi")
public class BackMemberTaskWechatActivity extends BaseActivity
{
	ImageButton title_left_btn;
	TextView title_textview, title_right_btn;
	private Type type;
	private PullToRefreshListView mPullRefreshListView;
	private ListView lv;
	private WeChatListAdapter wechatAdapter;
	private List<WeChatModel> wechatList;	
	RelativeLayout rl_bottom_inner1,rl_bottom_inner2;
	CheckBox cb;
	TextView tv_sure;
	/**
	 * Select-all toggle state: 0 means the next tap on rl_bottom_inner1 checks rows, 1 means it
	 * clears them.
	 */
	int ischeck=0;
	/**
	 * Count of checked rows, kept by the item and select-all listeners and reset to 0 whenever
	 * every flag is cleared.
	 */
	private int checkNum;
	/**
	 * Largest number of checked rows before the confirm bar is disabled; set to the number of
	 * accounts parsed from the extras.
	 */
	int choose_num;
	int position;
	String wechat_id;
	String member_task_id;
	/**
	 * Comma-joined numbers of the checked rows, rebuilt on each confirm and sent by getJSONObject.
	 */
	String wechat_str="";
	String wechat_str_bundle="";
	/**
	 * Comma-joined numbers of the unchecked rows, saved to preferences under wechat_str_other
	 * after a successful submit.
	 */
	String wechat_str_other="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Loading starts after super.onCreate returns, because GetDataTask's result is applied to
		// lv and mPullRefreshListView, which must already be looked up.
		progress_Dialog.show();
		new GetDataTask().execute(ONLINE);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_back_member_task_wechat);
	}

	@Override
	public void findViewById() {
		// Requires the launching intent to carry extras: member_task_id names the task sent to the
		// server and wechat_str is the comma-separated account list to show.
		bundle = getIntent().getExtras();
		member_task_id=bundle.getString("member_task_id");
		wechat_str_bundle=bundle.getString("wechat_str");		
		
		type = new TypeToken<List<WeChatModel>>() {}.getType();
		gson = new Gson();
		wechatList=new ArrayList<WeChatModel>();
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("退单确认");	
		title_right_btn=(TextView) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.news_list);
		lv = mPullRefreshListView.getRefreshableView();		
		
		// The footer is added here, before GetDataTask attaches the adapter; its row has no Holder
		// tag, which the item click handler checks for.
		View footerView = getLayoutInflater().inflate(R.layout.wechat2_footer, null);
		lv.addFooterView(footerView);
		
		// Pulling starts switched off; onPullDownToRefresh sets the same mode again before each
		// reload.
		mPullRefreshListView.setMode(Mode.DISABLED);
		rl_bottom_inner1=(RelativeLayout) findViewById(R.id.rl_bottom_inner1);
		cb=(CheckBox) findViewById(R.id.cb);
		tv_sure=(TextView) findViewById(R.id.tv_sure);
		rl_bottom_inner2=(RelativeLayout) findViewById(R.id.rl_bottom_inner2);
		
	}

	@Override
	public void setListener() 
	{
		title_left_btn.setOnClickListener(new OnClickListener()
						{
							public void onClick(View v) {
								finish();
								
							}
						});
		
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Dropping the adapter makes GetDataTask build and attach a fresh one instead of
				// appending rows to the old one.
				if (wechatAdapter != null)
				{
					wechatAdapter = null;
				}
				
				wechatList.clear();
				mPullRefreshListView.setMode(Mode.DISABLED);
				new GetDataTask().execute(ONLINE);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

		});

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {				
				Holder holder=(Holder) view.getTag();
				if (holder == null) return; // the footer row holds no account
				holder.cb.toggle();
				// Maps the clicked row to mList by subtracting one, which assumes exactly one row
				// sits above the first account in the ListView.
				wechatAdapter.mList.get(position - 1).setIs_check(holder.cb.isChecked());
				
				 if(holder.cb.isChecked())
				 {
					 checkNum++;
				 }
				 else
				 {
					 checkNum--;
				 }
				// Confirm is disabled only while more rows are checked than choose_num allows;
				// with choose_num 3, a fourth check greys it out and unchecking one enables it
				// again.
				if(checkNum>choose_num){
					rl_bottom_inner2.setEnabled(false);
					rl_bottom_inner2.setBackground(getResources().getDrawable(R.color.line_gray));
				}else{
					rl_bottom_inner2.setEnabled(true);
					rl_bottom_inner2.setBackground(getResources().getDrawable(R.color.task_bottom_color));
				}
			}
		});	
		
		rl_bottom_inner1.setOnClickListener(new OnClickListener() 
		{
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (wechatAdapter == null) return; // the accounts did not load
				// Alternates between checking up to choose_num rows and clearing every row, and cb
				// shows which state is active.
				switch(ischeck)
				{
				case 0:
					cb.setChecked(true);					
					if(wechatAdapter.mList.size()>0){
						for(int i=0;i<wechatAdapter.mList.size();i++){
							wechatAdapter.mList.get(i).setIs_check(false);
						}	
						
						wechatAdapter.notifyDataSetChanged();
						// Every flag is cleared and checkNum reset first, so the count below
						// starts from zero whatever was checked before.
						checkNum =0;
						
						//返回的个数与要求的退单个数的比较
						if(wechatAdapter.mList.size()<choose_num)
						{
							for(int i=0;i<wechatAdapter.mList.size();i++){							
								wechatAdapter.mList.get(i).setIs_check(true);
								checkNum++;
							}
							wechatAdapter.notifyDataSetChanged();
						}
						else
						{
							// Only the first choose_num rows are checked; with 5 rows and
							// choose_num 3, rows 0 to 2 become checked, rows 3 and 4 stay
							// unchecked, and checkNum ends at 3.
							for(int i=0;i<wechatAdapter.mList.size();i++){
								
								if(i<choose_num)
								{
									wechatAdapter.mList.get(i).setIs_check(true);
									checkNum++;
								}
								else
								{
									wechatAdapter.mList.get(i).setIs_check(false);
								}
							}
							wechatAdapter.notifyDataSetChanged();
						}
						
						rl_bottom_inner2.setEnabled(true);
						rl_bottom_inner2.setBackground(getResources().getDrawable(R.color.task_bottom_color));
					}else{
						// With no rows the user is asked to add an account and confirm stays
						// disabled, but ischeck still flips to 1, so the next tap runs the
						// clearing branch.
						Toast.makeText(mContext, "请先添加微信号", Toast.LENGTH_SHORT).show();
						rl_bottom_inner2.setEnabled(false);
					}
					
					
					ischeck = 1;
					break;
				case 1:
					cb.setChecked(false);
					
					for(int i=0;i<wechatAdapter.mList.size();i++){							
						wechatAdapter.mList.get(i).setIs_check(false);
					}	
					wechatAdapter.notifyDataSetChanged();
					// With every row cleared there is nothing to submit, so confirm is disabled
					// and checkNum reset.
					rl_bottom_inner2.setEnabled(false);
					checkNum =0;
					ischeck = 0;
					break;
				}
			}
		});
		
		rl_bottom_inner2.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// getcheck returns false when no adapter exists, so the loop below always has a
				// list to read.
				if(getcheck())
				{
					wechat_str="";
					wechat_str_other="";
					// Splits every row into the chosen and remaining strings; for A checked, B
					// unchecked and C checked, wechat_str becomes A,C and wechat_str_other becomes
					// B once the trailing commas are cut.
					for(int i=0; i<wechatAdapter.mList.size();i++)
					{
						if(wechatAdapter.mList.get(i).getIs_check())
						{
							wechat_str=wechat_str+wechatAdapter.mList.get(i).getWechat_num()+",";
						}
						else
						{
							wechat_str_other=wechat_str_other+wechatAdapter.mList.get(i).getWechat_num()+",";
						}
					}
					if(wechat_str.length()>0){wechat_str = wechat_str.substring(0, wechat_str.length()-1);	}
					if(wechat_str_other.length()>0){wechat_str_other = wechat_str_other.substring(0, wechat_str_other.length()-1);}
					System.out.println("wechat_str=========="+wechat_str);
					System.out.println("wechat_str_other=========="+wechat_str_other);		
					// The dialog shown here is dismissed in BackMemberTaskWechat.onPostExecute on
					// every path.
					progress_Dialog.show();
					new BackMemberTaskWechat().execute(ONLINE);
				}
				else
				{
					Toast.makeText(mContext, "请先选择微信号", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	//判断是否点击选择微信号
	boolean getcheck()
	{
		// Returns true as soon as any row's is_check flag is set, and false when there is no
		// adapter or the list is empty.
		if (wechatAdapter == null) return false;
		for(int i=0;i<wechatAdapter.mList.size();i++){
			if(wechatAdapter.mList.get(i).getIs_check()){
				return true;
			}
		}
		return false;
	}	
	
	/** 构建请求参数 */
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "backMemberTaskWechat");
		// member_id falls back to an empty string when preferences lack it; the one-argument
		// URLEncoder.encode uses the platform default charset.
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		msgObject.put("member_mac", getIMEI());
		msgObject.put("member_task_id", member_task_id);
		msgObject.put("wechat_str",URLEncoder.encode(wechat_str));	
		return msgObject.toString();

	}	
	
	/** 跳转到Activity */
	public void Jump_intent(Class<?> cla, Bundle bundle) {
		// Starts cla from this activity, copying bundle's extras only when bundle is non-null.
		Intent intent = new Intent(mContext, cla);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	   
	public String getMacAddress(){
	        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	        WifiInfo info = wifi.getConnectionInfo();
	        return info.getMacAddress();
	 }
	//获取设备ID
	public String getIMEI() 
	{
	        TelephonyManager TelephonyMgr= (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
	        String szImei = TelephonyMgr.getDeviceId(); 
	        // Falls back to the Wi-Fi MAC address when the telephony device id is null or empty;
	        // the result is sent as member_mac.
	        if("".equals(szImei) || szImei == null || szImei.length() == 0){
	            szImei=getMacAddress();
	        }
	    return szImei;
	}
	
	class BackMemberTaskWechat extends AsyncTask<String, String, String> {
		String request;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String para;
			String response = "";
			// Only the ONLINE argument triggers a request; any other argument is returned
			// unchanged as the response.
			if (ONLINE.equals(params[0])) {
				try {
					request = getJSONObject();
					// The server receives the AES-encrypted request as form field para, using the
					// key and iv from Constants.
					para = "para=" + AES.encrypt(Constants.key, Constants.iv, request);             
					if (isInternetPresent) {
						try {
							response = Network_connection.postUrlData(Constants.new_url, para);
						} catch(Throwable e) {
							e.printStackTrace();
						}

					} else {
						// Offline, the plain, unencrypted request goes to ExecSql.selectData
						// instead.
						response = ExecSql.selectData(request);
					}
				} catch (Exception e) {
					// Any failure leaves response as the empty string.
					e.printStackTrace();
				}
			} else {
				response = params[0];
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Result codes: 0 succeeds, 2 shows the server message, 3 clears isLogin and opens
				// RechargeFreezeActivity, 5 opens LoginActivity; any other code only closes the
				// dialog.
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				if ("0".equals(s_result)) {
					
					Toast.makeText(mContext, json.getString("data"), Toast.LENGTH_SHORT).show();
					Intent data=new Intent();
					// On success the unreturned accounts and the server's all_back value are saved
					// before the launching extras go back to the caller with result code 0.
					shared_editor.putString("wechat_str_other", wechat_str_other).commit();
					shared_editor.putString("all_back", json.getString("all_back")).commit();
					data.putExtras(bundle);
					setResult(0, data);					
					finish();
					
				} else if ("2".equals(s_result)) {
					Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
				} else if ("3".equals(s_result)) {
					shared_editor.putInt("isLogin", 0).commit();
					Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
					Jump_intent(RechargeFreezeActivity.class, bundle);
					finish();
				}else if ("5".equals(s_result)) {
					Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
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
	
	
	class GetDataTask extends AsyncTask<String, String, String> {
		String request;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			// No work is done off the main thread; the rows come from the wechat_str extra in
			// onPostExecute.
			String result = "";

			return result;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			try {
				wechatList=new ArrayList<WeChatModel>();
				// split drops trailing empty strings, so a,b, gives two rows, while an empty
				// string gives one row with an empty number; a null extra throws here and is
				// caught below.
				String[] wechatNums=wechat_str_bundle.split(",");
				for(int k=0;k<wechatNums.length;k++){
					WeChatModel wc=new WeChatModel();
					wc.setWechat_num(wechatNums[k]);
					wechatList.add(wc);
				}
				
				// The cap equals the number of accounts passed in, so select-all checks every row.
				choose_num=wechatList.size();
				
                // An existing adapter gets the rows appended; otherwise a new adapter wraps
                // wechatList.
                if (wechatAdapter != null)
                {
					if (wechatList != null) {
						if (wechatList.size() > 0) {
							for (WeChatModel order : wechatList) {
								wechatAdapter.addNewItem(order);
							}
							wechatAdapter.notifyDataSetChanged();
						}
					}
				} else {
					wechatAdapter= new WeChatListAdapter(mContext,wechatList);
					lv.setAdapter(wechatAdapter);
				}
			
				progress_Dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			
				progress_Dialog.dismiss();

			}

			// Runs after both the success and failure paths, so any pull-down indicator is closed
			// either way.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
    }
}
