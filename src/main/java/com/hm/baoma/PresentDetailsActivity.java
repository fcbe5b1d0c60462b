/*
 * Shows a member's prize-redemption records in a pull-to-refresh list that loads one page at a
 * time. findViewById binds the views and starts the first load. setListener wires three actions to
 * new getMemberExchangeListTask runs: pull-down reloads page 1, pull-up asks for the next page,
 * and a tap on the empty-state layout reloads page 1. Each task builds its request from the shared
 * page field through getJSONObject, AES-encrypts it and posts it, or reads a local result when
 * isInternetPresent is false. onPostExecute then decrypts and parses the reply. Page 1 replaces
 * the list and its adapter, later pages append to it, and a failed later page steps page back so
 * the next pull-up asks for the same page again.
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
import com.hm.baoma.adapter.PresentDetailListAdapter;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.model.PresentDetailsModel;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *兑奖详情页面
 *
 */
public class PresentDetailsActivity extends BaseActivity {

	private ImageButton leftBtn;// 标题，返回按钮
	private TextView rightBtn;// 标题，功能按钮
	private TextView title;// 标题，title文字
	private TextView presentDetailst;// 总积分
	private RelativeLayout noIntegralDetailLay;// 没有数据加载时图标的显示
	private PullToRefreshListView integralDetailList;// 列表
	/**
	 * 1-based page number sent as "n". Pull-up raises it before the request and onPostExecute
	 * lowers it again on failure, so after each reply it names the last page that loaded.
	 */
	private int page = 1;// 默认翻页
	private PresentDetailListAdapter integralDetailListAdapter;// 我的页面积分详情适配器
	/**
	 * Backs the adapter. Page 1 replaces this reference with the freshly parsed list and builds a
	 * new adapter on it. Later pages add to that same list in place, so notifyDataSetChanged shows
	 * the appended rows.
	 */
	private List<PresentDetailsModel> integralList = new ArrayList<PresentDetailsModel>();// 兑奖详情数据
	private ListView lv;// 带有弹性滑动的listview
	private View line;// 线
	/**
	 * Generic list type captured through TypeToken so Gson parses the "data" array into
	 * PresentDetailsModel elements rather than untyped maps.
	 */
	private Type type;// 积分详情的数据类型
	public static Gson gson;// 积分详情解析的对象
	private ProgressDialog progressDialog;// 数据加载框

	@Override
	public void setContentView() {
		setContentView(R.layout.present_details);
	}

	@Override
	public void findViewById() {
		leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		rightBtn = (TextView) findViewById(R.id.title_right_btn);
		title = (TextView) findViewById(R.id.title_textview);
		presentDetailst = (TextView) findViewById(R.id.present_detailst);
		noIntegralDetailLay = (RelativeLayout) findViewById(R.id.no_integral_detail_lay);
		integralDetailList = (PullToRefreshListView) findViewById(R.id.integral_detail_list);

		title.setText(getResources().getString(R.string.present_details));
		rightBtn.setVisibility(View.GONE);
		line = findViewById(R.id.line);
		lv = integralDetailList.getRefreshableView();

		// BOTH enables the pull-down and pull-up gestures, which setListener maps to a page-1
		// reload and to the next page.
		integralDetailList.setMode(PullToRefreshBase.Mode.BOTH);
		type = new TypeToken<List<PresentDetailsModel>>() {
		}.getType();
		gson = new Gson();
		// The dialog stays up until onPostExecute dismisses it after the first reply, whether that
		// reply succeeded or failed.
		progressDialog = ProgressDialog.show(this, "数据加载中...", "");
		progressDialog.show();
		// 联网，积分详情
		new getMemberExchangeListTask().execute(ONLINE);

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
						// Resetting to 1 makes onPostExecute rebuild the list and adapter instead
						// of appending.
						page = 1;
						new getMemberExchangeListTask().execute(ONLINE);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Raised before the request so getJSONObject sends the next page; for
						// example page 2 becomes 3, and if page 3 fails onPostExecute sets it back
						// to 2.
						page += 1;
						new getMemberExchangeListTask().execute(ONLINE);

					}
				});

		noIntegralDetailLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				progressDialog.show();
				page = 1;
				new getMemberExchangeListTask().execute(ONLINE);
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
		// member_id falls back to "" when none is stored. n is sent as a string, so page 3 gives
		// "n":"3".
		msgObject.put("action", "getMemberExchangeList");
		msgObject.put("member_id",
				mSharedPreferences.getString("member_id", ""));
		msgObject.put("n", page + "");
		return msgObject.toString();
	}

	/**
	 * 兑奖任务
	 *
	 */
	class getMemberExchangeListTask extends AsyncTask<String, String, String> {

		String request;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays "" if building, encrypting or posting throws; decrypting "" then fails inside
			// onPostExecute's catch.
			String result = "";
			// Any argument other than ONLINE is returned unchanged as if it were the reply.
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
						// Offline, the plain, unencrypted request JSON is handed to
						// ExecSql.selectData in place of the network call.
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
				// Both the network and local results are decrypted here. A decrypt or JSON failure
				// lands in the catch, which steps a later page back as a failed result does.
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				// "0" marks success; any other value counts as a failure.
				if ("0".equals(s_result)) {
					noIntegralDetailLay.setVisibility(View.GONE);
					integralDetailList.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);

					// 取出保存在data1中的总积分
					presentDetailst.setText("￥" + json.getString("data1"));

					// Later pages append to the existing list, which relies on the adapter built
					// by an earlier page-1 load.
					if (page != 1) {
						List<PresentDetailsModel> list = gson.fromJson(json.getString("data"), type);

						for (int i = 0; i < list.size(); i++) {
							integralList.add(list.get(i));
						}

						integralDetailListAdapter.notifyDataSetChanged();
					} else {

						// Clears the old rows before the reference is replaced by the newly parsed
						// page.
						integralList.clear();
						integralList = gson.fromJson(json.getString("data"),
								type);

						integralDetailListAdapter = new PresentDetailListAdapter(
								PresentDetailsActivity.this, integralList);
						lv.setAdapter(integralDetailListAdapter);
					}
				} else {

					// A failed first page shows the tappable empty-state layout. A failed later
					// page keeps the rows already loaded and shows the server's msg instead.
					if (page == 1) {

						noIntegralDetailLay.setVisibility(View.VISIBLE);
						integralDetailList.setVisibility(View.GONE);
						line.setVisibility(View.GONE);

					} else {
						// Undoes the pull-up increment, e.g. a failed page 3 leaves page at 2.
						page -= 1;

						Toast.makeText(PresentDetailsActivity.this,
								json.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				// Same rollback on a parse or decrypt error; page 1 has nothing to roll back to.
				if (page != 1) {
					page--;
				}
			}
			// Runs on every path so the pull header or footer stops spinning even after an error.
			integralDetailList.onRefreshComplete();
			progressDialog.dismiss();

			super.onPostExecute(result);
		}
	}

}
