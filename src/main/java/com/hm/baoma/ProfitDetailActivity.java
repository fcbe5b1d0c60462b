/*
 * Lists invitation-earnings records for one source member, whose id arrives in the from_member_id
 * intent extra, in a pull-to-refresh list loaded one page at a time. findViewById binds the views,
 * reads that extra and starts the first getMyInvitationLogTask. setListener maps pull-down and a
 * tap on the empty-state layout to a page-1 reload, and pull-up to the next page. Each task builds
 * its request from page and from_member_id, encrypts and posts it, or reads a local result
 * offline, then decrypts and parses the reply. Page 1 makes profitModels2 the adapter's list,
 * later pages append to it, and a failed later page rolls page back.
 */
package com.hm.baoma;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hm.baoma.adapter.ProfitAdapter;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.model.ProfitModel;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收益详情页
 */
public class ProfitDetailActivity extends BaseActivity {

	private ImageButton leftBtn;
	private TextView rightBtn;
	private TextView title;
	private PullToRefreshListView profitList;
	private RelativeLayout noTaskLay;
	/**
	 * 1-based page number; it is raised before a pull-up request and lowered again when that page
	 * fails.
	 */
	private int page = 1; // 默认翻页
	private String from_member_id;// 来源用户id
	private Type type; // 数据类型
	/**
	 * Holds only the most recently parsed page.
	 */
	private List<ProfitModel> profitModels = new ArrayList<ProfitModel>();
	/**
	 * Accumulated rows shown by profitAdapter. It is set to the page-1 list, then grown in place
	 * by later pages.
	 */
	private List<ProfitModel> profitModels2 = new ArrayList<ProfitModel>();
	private ListView list;
	private ProfitAdapter profitAdapter;

	@Override
	public void setContentView() {
		setContentView(R.layout.profit_detail);
	}

	@SuppressWarnings("serial")
	@Override
	public void findViewById() {
		// TypeToken keeps the ProfitModel element type so Gson can parse the "data" array into
		// typed objects.
		type = new TypeToken<List<ProfitModel>>() {
		}.getType();
		leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		rightBtn = (TextView) findViewById(R.id.title_right_btn);
		title = (TextView) findViewById(R.id.title_textview);
		title.setText(getResources().getString(R.string.profit_detail));
		rightBtn.setVisibility(View.GONE);
		noTaskLay = (RelativeLayout) findViewById(R.id.no_task_lay);
		profitList = (PullToRefreshListView) findViewById(R.id.profit_list);
		list = profitList.getRefreshableView();
		profitList.setMode(PullToRefreshBase.Mode.BOTH);
		// The launching intent must carry extras; from_member_id is then sent with every request.
		from_member_id = getIntent().getExtras().getString("from_member_id");
		progress_Dialog.show();
		new getMyInvitationLogTask().execute(ONLINE);
	}

	@Override
	public void setListener() {
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		profitList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				new getMyInvitationLogTask().execute(ONLINE);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = page + 1;
				new getMyInvitationLogTask().execute(ONLINE);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		noTaskLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				progress_Dialog.show();
				page = 1;
				new getMyInvitationLogTask().execute(ONLINE);
			}
		});
	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle data) {
	}

	/**
	 * 构建请求包
	 */
	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "getMyInvitationLog");
		// n is put as a JSON number here, e.g. page 2 gives "n":2.
		msgObject.put("n", page);
		msgObject.put("from_member_id", from_member_id);
		msgObject.put("member_id",
				mSharedPreferences.getString("member_id", ""));
		return msgObject.toString();
	}

	/**
	 * 联网，获取邀请收益记录
	 */
	class getMyInvitationLogTask extends AsyncTask<String, String, String> {
		String request;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";

			// Any argument other than ONLINE is treated as the reply itself.
			if (ONLINE.equals(params[0])) {
				try {
					request = getJSONObject();

					String para = "para="
							+ AES.encrypt(Constants.key, Constants.iv, request);
					if (isInternetPresent) {
						try {
							result = Network_connection.postUrlData(
									Constants.new_url, para);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					} else {
						// Offline, the unencrypted request JSON goes to ExecSql.selectData.
						result = ExecSql.selectData(request);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				result = params[0];
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				if ("0".equals(s_result)) {
					noTaskLay.setVisibility(View.GONE);
					profitList.setVisibility(View.VISIBLE);
					// Parsed before the page check, so both branches work from the same freshly
					// parsed page.
					profitModels = gson.fromJson(json.getString("data"), type);
					if (page != 1) {
						for (int i = 0; i < profitModels.size(); i++) {
							profitModels2.add(profitModels.get(i));
						}
						profitAdapter.notifyDataSetChanged();
					} else {
						// Aliases the page-1 list. The next successful parse assigns profitModels
						// a new list, so later appends land only in this one.
						profitModels2 = profitModels;
						profitAdapter = new ProfitAdapter(
								ProfitDetailActivity.this, profitModels2);
						list.setAdapter(profitAdapter);
					}
				} else {
					// An empty or failed first page shows the tappable empty-state layout.
					if (page == 1) {
						noTaskLay.setVisibility(View.VISIBLE);
						profitList.setVisibility(View.GONE);
					}
					if (page != 1) {
						Toast.makeText(ProfitDetailActivity.this,
								json.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						// Undoes the pull-up increment, e.g. a failed page 4 leaves page at 3 for
						// the next try.
						page = page - 1;
					}
					profitList.onRefreshComplete();
					// Sets both gestures back on after a failed load.
					profitList.setMode(PullToRefreshBase.Mode.BOTH);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Rolls page back on decrypt or parse errors too, so a later pull-up retries the
				// same page.
				if (page != 1) {
					page = page - 1;
				}
			}

			// Dismissed on every path, covering both the first load and empty-state taps that
			// showed the dialog.
			progress_Dialog.dismiss();
			profitList.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
}
