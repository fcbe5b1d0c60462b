/*
 * Shows the mall's goods as a paged list that can be pulled down to reload or pulled up to load
 * more. Each load runs a goodListTask: getJSONObject builds the request for the current page, the
 * request is AES-encrypted and posted, or looked up locally when there is no connection. The reply
 * is decrypted and parsed on the UI thread. Page 1 replaces the list and adapter, later pages are
 * appended, and a failed load steps the page number back.
 */
package com.hm.baoma;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hm.baoma.adapter.AllCommodityAdapter;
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

/**
 * 宝码商城全部商品页面数据加载
 * 
 */
public class AllCommodityFragment extends BaseFragment {
	private LinearLayout linearLayout;
	private PullToRefreshListView all_commodity_list;
	private ListView lv;
	private AllCommodityAdapter allCommodityAdapter;
	private Type type;
	private FinalBitmap fb;
	/**
	 * Sent as "n" in the request; raised before a pull-up load and lowered again if that load
	 * fails.
	 */
	private int page = 1;// 页码
	private List<GoodModel> goodModels = new ArrayList<GoodModel>();
	/**
	 * Backing list of the adapter; after a page-1 load it is the very list object parsed into
	 * goodModels.
	 */
	private List<GoodModel> shownGoods = new ArrayList<GoodModel>();
	/**
	 * Hides the server's error toast for the initial load only; cleared after any reply that
	 * parses.
	 */
	private boolean isFirst = true;

	public AllCommodityFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		linearLayout = (LinearLayout) inflater.inflate(R.layout.commodity,
				null);
		type = new TypeToken<List<GoodModel>>() {
		}.getType();
		fb = FinalBitmap.create(getActivity());
		all_commodity_list = (PullToRefreshListView) linearLayout
				.findViewById(R.id.all_commodity_list);
		// BOTH enables pull-down and pull-up gestures, routed to the two callbacks below.
		all_commodity_list.setMode(Mode.BOTH);
		lv = all_commodity_list.getRefreshableView();
		all_commodity_list
				.setOnRefreshListener(new OnRefreshListener2<ListView>() { // 刷新

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {// 下拉
						// Back to page 1 so onPostExecute builds a fresh adapter instead of
						// appending.
						page = 1;
						new goodListTask().execute(ONLINE);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {// 上拉
						// Raised before the task starts, because getJSONObject reads page when the
						// background work runs.
						page++;
						new goodListTask().execute(ONLINE);
					}
				});

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						CommodityDetailActivity.class);
				// The good id comes from the clicked row view's tag, not from the list position.
				intent.putExtra("good_id", view.getTag().toString().trim());
				getActivity().startActivity(intent);
			}
		});

		// Dismissed in onPostExecute.
		progress_Dialog.show();
		new goodListTask().execute(ONLINE);

		return linearLayout;
	}

	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "goodList");
		msgObject.put("list_type", 2);
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		msgObject.put("n", page);

		return msgObject.toString();
	}

	class goodListTask extends AsyncTask<String, String, String> {

		String request;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// Only the ONLINE argument fetches data; any other argument is treated as a ready
			// reply.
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
						// Offline, the unencrypted request text is handed to the local database
						// lookup.
						result = ExecSql.selectData(request);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				result = params[0];
			}
			// Stays "" if building or sending failed, so decryption or parsing in onPostExecute
			// throws into its catch.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				// "0" marks success; any other code carries a message in "msg".
				if ("0".equals(s_result)) {
					goodModels = gson.fromJson(json.getString("data"), type);

					// Appending uses the adapter created by an earlier page-1 load.
					if (page != 1) {
						for (int i = 0; i < goodModels.size(); i++) {
							shownGoods.add(goodModels.get(i));
						}
						allCommodityAdapter.notifyDataSetChanged();
					} else {
						shownGoods = goodModels;
						allCommodityAdapter = new AllCommodityAdapter(
								getActivity(), fb, shownGoods);
						lv.setAdapter(allCommodityAdapter);
					}

				} else {
					if (!isFirst) {
						Toast.makeText(mContext, json.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
					// Undo the pull-up increment, e.g. 2 became 3 and failed, so it returns to 2
					// and the next pull-up asks for 3 again.
					if (page != 1) {
						page--;
					}
				}
				isFirst = false;
			} catch (Exception e) {
				e.printStackTrace();
				if (page != 1) {
					page--;
				}
			}
			// Reached after success, server error or exception alike, so the spinner and refresh
			// header always close.
			progress_Dialog.dismiss();
			all_commodity_list.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
