/*
 * Shows the member's running tasks in a pull-to-refresh list that pages through server results.
 * onCreateView inflates the layout, then init sets up shared state, shows a progress dialog and
 * starts the first load, and setListener wires pull-down (reset to page 1), pull-up (next page),
 * row taps and empty-view taps. Every load is a getMyRunningTaskListTask. It builds the request
 * for the current page, AES-encrypts and posts it when online or queries the local database
 * otherwise, then decrypts the reply on the UI thread and appends the rows. The listeners, the
 * broadcast receiver and the task all share and change page and taskList.
 */
package com.hm.baoma;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hm.baoma.adapter.TaskRunningListAdapter;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.model.TaskModel;
import com.hm.baoma.net.ConnectionDetector;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskRunningFragment extends Fragment {
	private LinearLayout linear_layout ;
	/**
	 * Assigned in init; getJSONObject reads member_id from it for each request.
	 */
	public static SharedPreferences mSharedPreferences;
	private ListView lv;
	private Type type ;
	public static Gson gson;
	private FinalBitmap fb;
	private RelativeLayout noTaskLay;
	private PullToRefreshListView mPullRefreshListView;
	public static String ONLINE = "online";
	private TaskRunningListAdapter taskAdapter ;
	public ConnectionDetector cd;
	public Boolean isInternetPresent = false;
	private List<TaskModel> taskList ;
	/**
	 * A 1-based page number sent as "n". Pull-up raises it before the request, and a failed later
	 * page lowers it again, so 2 -> pull up -> 3 -> non-"0" reply -> back to 2, and the next
	 * pull-up asks for page 3 again.
	 */
	private int page = 1;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflation must come before init, because init looks up its views inside linear_layout.
		linear_layout = (LinearLayout) inflater.inflate(R.layout.task_running, container, false);
		init();
		setListener();
		return linear_layout;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.FLUSH_RUNNING_TASK_ACTION);
		getActivity().registerReceiver(receiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
	
	public void init() {
		mSharedPreferences = getActivity().getSharedPreferences("data",
				Context.MODE_PRIVATE);
		cd = new ConnectionDetector(getActivity());
		// Connectivity is checked once here. Every later load reuses this value to choose between
		// the network and the local database.
		isInternetPresent = cd.isConnectingToInternet();
		fb = FinalBitmap.create(getActivity());
		
		// The TypeToken keeps the generic List<TaskModel> type so Gson can build a typed list from
		// the "data" string.
		type = new TypeToken<List<TaskModel>>() {
		}.getType();
		gson = new Gson();
		taskList = new ArrayList<TaskModel>();
		
		mPullRefreshListView = (PullToRefreshListView) linear_layout.findViewById(R.id.news_list);
		noTaskLay = (RelativeLayout) linear_layout.findViewById(R.id.no_task_lay);
		lv = mPullRefreshListView.getRefreshableView();
		
		// Shown before the first load; onPostExecute dismisses it whatever the outcome.
		progressDialog = ProgressDialog.show(getActivity(),"数据加载中...","")  ;
		progressDialog.show();
		
		new getMyRunningTaskListTask().execute(ONLINE);
		
	}
	
	public void setListener(){
		mPullRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				if (null != taskAdapter) {
					taskAdapter = null;
				}
				page = 1;
				// Cleared before the request because onPostExecute appends with addAll; without
				// this, page 1 would be added again below the old rows.
				taskList.clear();
				new getMyRunningTaskListTask().execute(ONLINE);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page++;
				new getMyRunningTaskListTask().execute(ONLINE);
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.tv_2);
				if (null != tv) {
					Intent intent = new Intent(getActivity(),
							RunningTaskDetailActivity.class);
					intent.putExtra("member_task_id", (String)tv.getTag());
					getActivity().startActivity(intent);
				}
			} 
		});
		
		noTaskLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				progressDialog.show();
				page = 1;
				new getMyRunningTaskListTask().execute(ONLINE);
			}
		});
	}
	
	/**
	 * Builds the plain request. The same string is encrypted for the network or passed unencrypted
	 * to ExecSql for the offline lookup.
	 */
	public String getJSONObject() throws JSONException{
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "getMyRunningTaskList");
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		msgObject.put("n", page);
		return msgObject.toString();
	}
	
	
	class getMyRunningTaskListTask extends AsyncTask<String , String , String>{
		String request ;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String str = "" ;
			// Any argument other than ONLINE is returned as it is, so onPostExecute decrypts it
			// just like a server reply.
			if (ONLINE.equals(params[0])) {
				try {
					request = getJSONObject();
					String para = "para="
							+ AES.encrypt(Constants.key, Constants.iv,
									request);
					
					// If posting throws, str stays "" and the decrypt or JSON parse in
					// onPostExecute fails into its catch block.
					if (isInternetPresent) {
						try {
							str = Network_connection.postUrlData(Constants.new_url, para);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}else{
						
						
						str = ExecSql.selectData(request);
					}
					
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				str = params[0];
			}
		
			
			return str ;
		}

		@Override
		protected void onPostExecute(String result) {
			
			try {
				String str = AES.decrypt(Constants.key,
						Constants.iv, result);
				
				JSONObject json = new JSONObject(str);
				
				String s_result = json.getString("result");
				
				// "0" means rows were returned. "3" opens RechargeFreezeActivity and finishes the
				// host activity. Any other code is treated as no (more) data.
				if (("0").equals(s_result)) {
	
					noTaskLay.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					// Rows are appended, so pages add up: 10 rows from page 1 plus 10 from page 2
					// gives a 20-row list under one new adapter.
					taskList.addAll(gson.<List<TaskModel>>fromJson(json.getString("data"), type));
					
					taskAdapter = new TaskRunningListAdapter(getActivity(), fb,
							taskList);
					lv.setAdapter(taskAdapter);
					// BOTH turns pull-up back on after a successful page. The failure branch
					// limits the list to PULL_FROM_START, which stops pull-up after an empty page.
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					
				}else if(("3").equals(s_result)){
					Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(), RechargeFreezeActivity.class);
					getActivity().startActivity(intent);
					getActivity().finish();
				}else {
					// A failed first page swaps the list for the empty layout, and tapping it
					// reloads. A failed later page keeps the list, shows the server's msg and
					// steps page back.
					if (page == 1) {

						noTaskLay.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					}
					if (page != 1) {
						Toast.makeText(getActivity(), json.getString("msg"),
								Toast.LENGTH_SHORT).show();
						page--;
					}
					mPullRefreshListView.onRefreshComplete();
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// On a decrypt or parse error only page is rolled back; taskList keeps what it
				// already holds.
				if (page != 1) {
					page--;
				}
			}
			
			// These run after every branch, so the dialog and the pull header always stop.
			progressDialog.dismiss();
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);

		}

	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast that passes the filter resets to page 1, clears the rows and reloads
			// with the dialog shown.
			if (null!=intent) {
				taskList.clear();
				page = 1;
				progressDialog.show();
				new getMyRunningTaskListTask().execute(ONLINE);
			}
		}
	};
}
