/*
 * Shows a member's points history as a paged list with pull-down refresh and pull-up loading. The
 * page counter is shared by the refresh listener, by getJSONObject (which sends it as n) and by
 * getMemberIntegralListTask. That task fetches one page, decrypts the reply, and either replaces
 * the list for page 1 or appends to it for later pages. When a later page fails, the counter is
 * stepped back so the next pull asks for the same page. A failed first page swaps the list for a
 * placeholder that reloads page 1 when tapped.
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
import com.hm.baoma.adapter.IntegralDetailListAdapter;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.model.IntegralModel;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralDetailActivity extends BaseActivity {

	private ImageButton leftBtn;
	private TextView rightBtn;
	private TextView title;
	//没有积分明细时显示的页面
	private RelativeLayout noIntegralDetailLay;
	//积分明细列表
	private PullToRefreshListView integralDetailList;
	private IntegralDetailListAdapter integralDetailListAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Page to request, counted from 1: a pull down sets it to 1, a pull up adds 1 before the task
	 * runs, and failures above page 1 undo that step.
	 */
	private int page=1;
	private List<IntegralModel> integralList = new ArrayList<IntegralModel>();
	private ListView lv;
	public static Gson gson;
	/**
	 * Captures List<IntegralModel> as a generic Type so Gson can build a typed list from the data
	 * string.
	 */
	private Type type;
	
	
	@Override
	public void setContentView() {
		setContentView(R.layout.integral_detail);
	}

	@Override
	public void findViewById() {
		leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		rightBtn = (TextView) findViewById(R.id.title_right_btn);
		title = (TextView) findViewById(R.id.title_textview);
		noIntegralDetailLay = (RelativeLayout) findViewById(R.id.no_integral_detail_lay);
		integralDetailList = (PullToRefreshListView) findViewById(R.id.integral_detail_list);
		title.setText(getResources().getString(R.string.integral_detail_title));
		rightBtn.setVisibility(View.GONE);
		
		lv = integralDetailList.getRefreshableView();
		// BOTH enables pulling down and pulling up, which trigger onPullDownToRefresh and
		// onPullUpToRefresh below.
		integralDetailList.setMode(PullToRefreshBase.Mode.BOTH);
		type = new TypeToken<List<IntegralModel>>(){}.getType(); 
		gson = new Gson();
		// The first page is fetched as soon as the views are bound, behind a dialog that
		// onPostExecute dismisses.
		progressDialog = ProgressDialog.show(this, "数据加载中...","");
		progressDialog.show();
		new getMemberIntegralListTask().execute(ONLINE);

	}

	@Override
	public void setListener() {
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		integralDetailList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				new getMemberIntegralListTask().execute(ONLINE);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The counter advances before the request, so a pull up from page 2 asks for n=3.
				page++;
				new getMemberIntegralListTask().execute(ONLINE);
			}
		});
		
		noIntegralDetailLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping the placeholder reloads from page 1 and shows the dialog again.
				progressDialog.show();
				page = 1;
				new getMemberIntegralListTask().execute(ONLINE);
			}
		});

	}

	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "getMemberIntegralList");
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		// Sent as a string; for example, page 3 gives "3".
		msgObject.put("n", page+"");
		return msgObject.toString();
	}
	
	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
		
	}
	
	class getMemberIntegralListTask extends AsyncTask<String, String, String> {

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
					//加密request
					String para = "para=" + AES.encrypt(Constants.key, Constants.iv, request);
					// Online, the AES-encrypted para= body is posted. Offline, stored data is read
					// using the plain request.
					if (isInternetPresent == true) {
						try {
							str = Network_connection.postUrlData(Constants.new_url, para);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					} else {
						// 没有网络读取预先存入的数据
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

		protected void onPostExecute(String result) {
			try {
				// 解密返回值
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				
				if ("0".equals(s_result)) {
					//有积分消息时显示的页面
					noIntegralDetailLay.setVisibility(View.GONE);
					integralDetailList.setVisibility(View.VISIBLE);
					// Later pages are appended to the current list and the adapter is notified.
					// Page 1 replaces the list with a newly parsed one and a new adapter, and
					// later appends reuse that adapter.
					if(page!=1){		
						@SuppressWarnings("unchecked")
						List<IntegralModel> nextList = gson.fromJson(json.getString("data"),type);
						for (int i = 0; i < nextList.size(); i++) {
							integralList.add(nextList.get(i));						
						}
						integralDetailListAdapter.notifyDataSetChanged();
					}else {
						integralList.clear();
						integralList = gson.fromJson(json.getString("data"),type);
						integralDetailListAdapter = new IntegralDetailListAdapter(IntegralDetailActivity.this, integralList);
						lv.setAdapter(integralDetailListAdapter);
					}	
						
				} else {
					//失败时显示没有积分返回页面
					if(page==1){
						noIntegralDetailLay.setVisibility(View.VISIBLE);
						integralDetailList.setVisibility(View.GONE);
					}else {
						page --;
						Toast.makeText(IntegralDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}		
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A decrypt or parse error beyond page 1 also steps the counter back; on page 1
				// the views are left as they were.
				if(page!=1){
					page --;
				}
			}
			// Called on every outcome so the pull indicator stops and the dialog closes.
			integralDetailList.onRefreshComplete();
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}

}
