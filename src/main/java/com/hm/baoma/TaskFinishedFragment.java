/*
 * Shows the member's finished tasks in a pull-to-refresh list, one page at a time.
 * getMyFinishTaskListTask builds a request from the stored member_id and page. It posts the
 * request encrypted, or queries ExecSql when offline, then decrypts the reply and appends the
 * parsed TaskModel items to taskList before rebuilding the adapter over the whole list. Pull-down
 * and the flush broadcast clear the list and reset page to 1; pull-up advances page, and a failed
 * later page steps it back. Tapping a row opens FinishedTaskDetailActivity with the id stored in
 * that row's tag.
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
import com.hm.baoma.adapter.FinishedTaskListAdapter;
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

/**
 * @Title TaskFinishedFragment.java
 * @Package com.hm.baoma
 * @Description 我的任务Fragment
 */
public class TaskFinishedFragment extends Fragment {

	private LinearLayout linear_layout;

	/**
	 * These fields are static, so all instances share them; onCreateView reassigns them whenever a
	 * view is built.
	 */
	public static SharedPreferences mSharedPreferences;
	public static Gson gson;
	public static String ONLINE = "online";

	// 网络检测类
	public ConnectionDetector cd;
	/**
	 * Connectivity is read once in onCreateView, and every later load uses that snapshot.
	 */
	public Boolean isInternetPresent = false;

	private RelativeLayout noTaskLay;

	private ProgressDialog progressDialog;
	private PullToRefreshListView mPullRefreshListView;

	private ListView lv;

	private FinalBitmap fb;

	private FinishedTaskListAdapter taskAdapter;

	private Type type;
	private List<TaskModel> taskList;
	/**
	 * Page number starting at 1, sent as n; raised by pull-up and lowered again when that page
	 * fails.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		mSharedPreferences = getActivity().getSharedPreferences("data",
				Context.MODE_PRIVATE);

		// 网络状态
		cd = new ConnectionDetector(getActivity());
		isInternetPresent = cd.isConnectingToInternet();

		linear_layout = (LinearLayout) inflater.inflate(
				R.layout.task_finished, container, false);
		fb = FinalBitmap.create(getActivity());

		// Gson needs this TypeToken to keep the List<TaskModel> element type at run time, because
		// generics are erased.
		type = new TypeToken<List<TaskModel>>() {
		}.getType();
		gson = new Gson();

		taskList = new ArrayList<TaskModel>();

		mPullRefreshListView = (PullToRefreshListView) linear_layout
				.findViewById(R.id.news_list);

		noTaskLay = (RelativeLayout) linear_layout
				.findViewById(R.id.no_task_lay);

		// BOTH enables pull-down refresh and pull-up load-more.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		lv = mPullRefreshListView.getRefreshableView();

		progressDialog = ProgressDialog.show(getActivity(), "数据加载中...", "");
		progressDialog.show();

		new getMyFinishTaskListTask().execute(ONLINE);

		setListener();

		return linear_layout;
	}

	// 注册刷新广播
	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.FLUSH_FINISHED_TASK_ACTION);
		// Any FLUSH_FINISHED_TASK_ACTION broadcast reloads the list from page 1.
		getActivity().registerReceiver(receiver, filter);
	}

	// 注销刷新广播
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {

				// Clearing first is needed because successful loads append to taskList rather than
				// replace it.
				taskList.clear();
				page = 1;

				progressDialog.show();
				new getMyFinishTaskListTask().execute(ONLINE);
			}
		}
	};

	public void setListener() {

		// 下拉刷新和加载更多
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 正在执行刷新

						if (taskAdapter != null) {
							taskAdapter = null;
						}
						page = 1;

						// Cleared before the request so page 1 replaces the old rows instead of
						// being appended to them.
						taskList.clear();
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						new getMyFinishTaskListTask().execute(ONLINE);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 正在执行加载更多
						page++;

						// page was advanced just before this call, e.g. 2 to 3; if page 3 returns
						// a non-"0" result, onPostExecute drops page back to 2.
						new getMyFinishTaskListTask().execute(ONLINE);
					}

				});

		// 点击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tv_2 tag holds the member_task_id; rows without that view are ignored.
				TextView tv = (TextView) view.findViewById(R.id.tv_2);
				if (tv != null) {

					Intent intent = new Intent(getActivity(),
							FinishedTaskDetailActivity.class);
					intent.putExtra("member_task_id", (String) tv.getTag());
					getActivity().startActivity(intent);
				}
			}
		});

		
		noTaskLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				progressDialog.show();

				// Resets page to 1 and retries; taskList is not cleared here.
				page = 1;
				new getMyFinishTaskListTask().execute(ONLINE);
			}
		});
		
	}

	// 获取已完成任务列表的请求参数
	public String getJSONObject() throws JSONException {

		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "getMyFinishTaskList");
		msgObject.put("member_id",
				mSharedPreferences.getString("member_id", ""));
		// n carries the current page, so callers adjust page before starting the task.
		msgObject.put("n", page);

		return msgObject.toString();
	}

	
	/*
	 * 联网请求 获取我已完成的任务列表
	 */
	class getMyFinishTaskListTask extends AsyncTask<String, String, String> {
		String request;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String str = "";

			// Same branching as the task detail screen: an encrypted POST when connected, an
			// ExecSql lookup otherwise, and the argument passed through unchanged for non-ONLINE
			// input.
			if (ONLINE.equals(params[0])) {

				try {

					request = getJSONObject();
					String para = "para=" + AES.encrypt(Constants.key, Constants.iv, request);
					if (isInternetPresent) {

						try {

							str = Network_connection.postUrlData(Constants.new_url,
									para);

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

				if ("0".equals(s_result)) {

					noTaskLay.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);

					// Pages accumulate in taskList, and a new adapter is built over the full list
					// on each success.
					taskList.addAll(gson.<List<TaskModel>>fromJson(json.getString("data"),
							type));

					taskAdapter = new FinishedTaskListAdapter(getActivity(),
							fb, taskList);

					lv.setAdapter(taskAdapter);

					
				}else if("3".equals(s_result)){

					// Result "3" shows msg, opens RechargeFreezeActivity and finishes the host
					// activity.
					Toast.makeText(getActivity(), json.getString("msg"),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(),
							RechargeFreezeActivity.class);
					getActivity().startActivity(intent);
					getActivity().finish();
					
				}else {

					// On page 1 an unsuccessful result shows the empty-state view. On later pages
					// the list stays, msg is toasted and page rolls back, e.g. 3 to 2, so the next
					// pull-up asks for page 3 again.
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
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

				}

			} catch (Exception e) {

				e.printStackTrace();
				// Parse or decrypt failures roll page back the same way, except on page 1.
				if (page != 1) {
					page--;
				}
			}

			// Runs after every branch, so both the dialog and the refresh indicator stop.
			progressDialog.dismiss();
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
