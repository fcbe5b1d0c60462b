/*
 * Shows a paged, pull-to-refresh list of rebate records for the member whose id is stored in
 * shared preferences. findViewById sets up the list, prepares the Gson list type and starts the
 * first fetch behind a progress dialog. Pull-down, pull-up and a tap on the empty layout each
 * start a new getMyInvitationLogTask. The task builds its request from getJSONObject, which reads
 * the shared page counter, so page must be set before execute. onPostExecute decrypts the reply,
 * then either replaces or extends integralList, and steps page back when a later page fails.
 */
package com.hm.baoma;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hm.baoma.adapter.RebateDetailListAdapter;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.model.RebateDetailsModel;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RebateDetailsActivity extends BaseActivity {
	private ImageButton leftBtn;// 头部左边按钮
	private TextView rightBtn;// 头部右边按钮
	private TextView title;// 头部名称

	private PullToRefreshListView integralDetailList;// 查看列表
	private ListView lv;
	private RebateDetailListAdapter integralDetailListAdapter;
	private RelativeLayout noIntegralDetailLay;
	/**
	 * One-based page counter: page 1 replaces the list, any higher page appends to it, and a
	 * failed later page is decremented so the next pull-up asks for the same page again.
	 */
	private int page = 1;// 翻页
	private TextView rebateDetailst;
	private ProgressDialog progressDialog;
	/**
	 * Holds every record shown; for page 1 it is replaced by the list Gson returns and a new
	 * adapter is built around it, while for later pages records are appended so the existing
	 * adapter sees them.
	 */
	private List<RebateDetailsModel> integralList = new ArrayList<RebateDetailsModel>();
	/**
	 * Gson needs this reflective TypeToken type to build a List<RebateDetailsModel> rather than a
	 * list of generic maps.
	 */
	private Type type  ;
	public static Gson gson;

	@Override
	public void setContentView() {
		setContentView(R.layout.rebate_details);
	}

	@Override
	public void findViewById() {
		leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		rightBtn = (TextView) findViewById(R.id.title_right_btn);
		title = (TextView) findViewById(R.id.title_textview);

		noIntegralDetailLay = (RelativeLayout) findViewById(R.id.no_integral_detail_lay);
		integralDetailList = (PullToRefreshListView) findViewById(R.id.integral_detail_list);
		rebateDetailst = (TextView) findViewById(R.id.rebate_detailst);
		title.setText(getResources().getString(R.string.rebate_details));
		rightBtn.setVisibility(View.GONE);
		lv = integralDetailList.getRefreshableView();
		// BOTH enables the pull-down (reload page 1) and pull-up (next page) callbacks of
		// OnRefreshListener2.
		integralDetailList.setMode(PullToRefreshBase.Mode.BOTH);
		type =new TypeToken<List<RebateDetailsModel>>() {
		}.getType();
		gson = new Gson();
		// ProgressDialog.show already displays the dialog; it is dismissed at the end of every
		// onPostExecute, on success or failure.
		progressDialog = ProgressDialog.show(this, "数据加载中...", "");
		progressDialog.show();
		new getMyInvitationLogTask().execute(ONLINE);// 获取对账列表
	}

	@Override
	public void setListener() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		integralDetailList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reset before execute because getJSONObject reads page when the task's
						// background step runs.
						page = 1;
						new getMyInvitationLogTask().execute(ONLINE);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: with page 2 shown, pull-up sets page to 3 and requests n=3; if
						// that reply's result is not "0", page drops back to 2.
						page++;
						new getMyInvitationLogTask().execute(ONLINE);
					}
				});
		noIntegralDetailLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				progressDialog.show();
				page = 1;
				new getMyInvitationLogTask().execute(ONLINE);
			}
		});
	}

	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "getMyInvitationLog");
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		// The page number is sent as a string under key n.
		msgObject.put("n", page+"");
		return msgObject.toString();

	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {

	}

	/**
	 * Runs one request: doInBackground posts the encrypted JSON, or reads ExecSql without a
	 * connection, and onPostExecute applies the decrypted reply on the UI thread.
	 */
	class getMyInvitationLogTask extends AsyncTask<String, String, String> {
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
					request = getJSONObject();
					String para = "para="
							+ AES.encrypt(Constants.key, Constants.iv, request);
					// Online, the request is encrypted and posted; offline, the unencrypted
					// request JSON is passed to ExecSql.selectData instead.
					if (isInternetPresent) {
						// Call Post WebService
						try {
							str = Network_connection.postUrlData(
									Constants.new_url, para);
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
				// Any argument other than ONLINE is returned as is and handled as an already
				// received reply.
				str = params[0];
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Every reply, the ExecSql result included, is decrypted with the same key and iv
				// that encrypt the request.
				String str =AES.decrypt(Constants.key, Constants.iv, result);
					
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");

				// Result "0" means success; data1 fills the summary text and data holds the JSON
				// array of records.
				if ("0".equals(s_result)) {
					noIntegralDetailLay.setVisibility(View.GONE);
					integralDetailList.setVisibility(View.VISIBLE);
					
					 rebateDetailst.setText(json.getString("data1"));
					if (page != 1) {
						List<RebateDetailsModel> list =  gson.fromJson(json.getString("data"), type);
						for (int i = 0; i < list.size(); i++) {
							integralList.add(list.get(i));
						}
						integralDetailListAdapter.notifyDataSetChanged();
					} else {
						integralList.clear();
						integralList = gson.fromJson(json.getString("data"), type);
						integralDetailListAdapter = new RebateDetailListAdapter(
								RebateDetailsActivity.this, integralList);
						lv.setAdapter(integralDetailListAdapter);
					}
				} else {
					// A failure on page 1 swaps the list for the empty layout, which can be tapped
					// to retry; a failure on a later page keeps the list and shows the server's
					// msg.
					if (page == 1) {
						noIntegralDetailLay.setVisibility(View.VISIBLE);
						integralDetailList.setVisibility(View.GONE);
					} else {
						page--;
						Toast.makeText(RebateDetailsActivity.this,
								json.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Exceptions also undo a pull-up increment, so page keeps matching the last page
				// that loaded.
				if (page != 1) {
					page--;
				}
			}
			// Called in every outcome so the pull-to-refresh header or footer stops its animation.
			integralDetailList.onRefreshComplete();
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
