/*
 * Lists the goods the member has already exchanged, page by page, in a pull-to-refresh list. Each
 * load runs goodListTask, which sends action myExchangeGood with the current page number. Pulling
 * down resets to page 1 and replaces the list; pulling up increments the page and appends to it. A
 * broadcast carrying Constants.FLUSH_CONVERTED_COMMODITY_ACTION also reloads page 1 while the
 * receiver is registered. Tapping a row opens CommodityDetailActivity with that row view's tag as
 * good_id.
 */
package com.hm.baoma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hm.baoma.adapter.ConvertedCommodityAdapter;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.model.GoodModel;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertedCommodityFragment extends BaseFragment {
	
	private PullToRefreshListView commodity_list;
	private LinearLayout linearLayout;
	/**
	 * 1-based page number sent as n. It is incremented before a pull-up request and rolled back if
	 * that response can't be parsed.
	 */
	private int page = 1;
	/**
	 * Holds only the most recently parsed page.
	 */
	private List<GoodModel> goodModels = new ArrayList<GoodModel>();
	/**
	 * Backs the adapter. After a page 1 load it is the same list object that load parsed, and
	 * later pages are appended to it.
	 */
	private List<GoodModel> shownGoods = new ArrayList<GoodModel>();
	private ListView lv;
	private ConvertedCommodityAdapter convertedCommodityAdapter;
	
	private Type type;
	private FinalBitmap fb;
	/**
	 * Stays true until the first response parses, so a non-zero result on that first load shows no
	 * toast.
	 */
	private boolean isFirst = true;
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (Constants.FLUSH_CONVERTED_COMMODITY_ACTION
						.equals(action)) {
					// The broadcast resets to page 1, so the list is rebuilt with a new adapter
					// rather than appended to.
					page = 1;
					progress_Dialog.show();
					new goodListTask()
					.execute(ONLINE);
				}
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		linearLayout = (LinearLayout) inflater
				.inflate(R.layout.commodity, null);
		// Gson target type for parsing the data array into GoodModel items.
		type = new TypeToken<List<GoodModel>>() {
		}.getType();
		fb = FinalBitmap.create(getActivity());
		commodity_list = (PullToRefreshListView) linearLayout
				.findViewById(R.id.all_commodity_list);

		// BOTH enables pull-down to refresh and pull-up to load the next page.
		commodity_list.setMode(PullToRefreshBase.Mode.BOTH);
		lv = commodity_list.getRefreshableView();
		
		
		commodity_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 1;
						new goodListTask()
								.execute(ONLINE);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page++;
						new goodListTask()
								.execute(ONLINE);
					}
				});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(), CommodityDetailActivity.class);
				// The good id is the row view's tag as text, trimmed.
				intent.putExtra("good_id", view.getTag().toString().trim());
				getActivity().startActivity(intent);
			}
		});
		progress_Dialog.show();
		new goodListTask().execute(ONLINE);
		return linearLayout;
	}
	class goodListTask extends AsyncTask<String, String, String> {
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
					String para = "para=" + AES.encrypt(Constants.key, Constants.iv, request);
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
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				if ("0".equals(s_result)) {
					// Pages after the first are appended to shownGoods in the adapter created by
					// the page 1 load. Page 1 replaces the list and builds a new adapter.
					goodModels = gson.fromJson(json.getString("data"), type);
					if (page != 1) {
						for (int i = 0; i < goodModels.size(); i++) {
							shownGoods.add(goodModels.get(i));
						}
						// The adapter exists only after a page 1 load has succeeded; before that
						// this call throws, and the catch rolls the page back.
						convertedCommodityAdapter.notifyDataSetChanged();
					} else {
						shownGoods = goodModels;
						convertedCommodityAdapter = new ConvertedCommodityAdapter(getActivity(), fb, shownGoods);
						lv.setAdapter(convertedCommodityAdapter);
				}
				}else{
					if(!isFirst){
					Toast.makeText(mContext,json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				}
				
				isFirst = false;
			} catch (Exception e) {
				e.printStackTrace();
				// Undoes the pull-up increment. For example, a failed page 3 request leaves page
				// at 2, so the next pull-up asks for page 3 again. A parseable error response does
				// not roll the page back.
				if (page != 1) {
					page--;
				}
			}

			// Both the dialog and the pull-to-refresh indicator are reset whatever the outcome.
			progress_Dialog.dismiss();
			commodity_list.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "myExchangeGood");
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		msgObject.put("n", page);
		return msgObject.toString();
	}
	@Override
	public void onStart() {
		super.onStart();
		// The receiver is registered here and unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.FLUSH_CONVERTED_COMMODITY_ACTION);
		getActivity().registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
}
