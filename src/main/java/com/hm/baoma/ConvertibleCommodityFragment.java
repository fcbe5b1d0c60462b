/*
 * Loads a paged list of redeemable goods from the server and shows it in a pull-to-refresh list;
 * tapping a row opens the item's detail screen. Each load runs in goodListTask: the request JSON
 * from getJSONObject is encrypted and posted, or looked up locally when offline, and the encrypted
 * reply is decrypted and parsed in onPostExecute. The page field is shared state between the
 * refresh gestures, the request body and the result handler, which either replaces the list for
 * page 1 or appends for later pages.
 */
package com.hm.baoma;

import android.content.Intent;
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
import com.hm.baoma.adapter.ConvertibleCommodityAdapter;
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
 * 兑换商品界面
 *
 */
public class ConvertibleCommodityFragment extends BaseFragment {

	private LinearLayout linearLayout;

	private PullToRefreshListView commodity_list;
	private FinalBitmap fb;
	private ListView lv;

	/**
	 * One-based page number sent as "n"; pull-down resets it to 1, pull-up adds one, and a failed
	 * later page steps it back.
	 */
	private int page = 1;

	private Type type;
	/**
	 * goodModels holds only the latest response, while shownGoods is the list the adapter
	 * displays.
	 */
	private List<GoodModel> goodModels = new ArrayList<>();
	private List<GoodModel> shownGoods = new ArrayList<>();

	private ConvertibleCommodityAdapter convertibleCommodityAdapter;

	/**
	 * Stays true until the first reply is parsed, so a non-zero result on the first load shows no
	 * toast.
	 */
	private boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		linearLayout = (LinearLayout) inflater.inflate(R.layout.commodity, null);

		type = new TypeToken<List<GoodModel>>() {}.getType();
		fb = FinalBitmap.create(getActivity());
		commodity_list = (PullToRefreshListView) linearLayout
				.findViewById(R.id.all_commodity_list);

		// BOTH lets the list take both the pull-down and pull-up gestures.
		commodity_list.setMode(PullToRefreshBase.Mode.BOTH);
		lv = commodity_list.getRefreshableView();
		commodity_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 1;
						new goodListTask().execute(ONLINE);
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: after pages 1 and 2, a pull-up asks for page 3; if it fails,
						// onPostExecute sets page back to 2 so the next pull-up retries 3.
						page = page + 1;
						new goodListTask().execute(ONLINE);
					}
				});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),CommodityDetailActivity.class);
				// The goods id is read from the row view's tag and passed to the detail screen as
				// "good_id".
				intent.putExtra("good_id", view.getTag().toString().trim());
				getActivity().startActivity(intent);
			}
		});
		progress_Dialog.show();
		new goodListTask().execute(ONLINE);
		return linearLayout;
	}

	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "goodList");
		msgObject.put("list_type", 1);
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		// The page is read when the background thread builds the request, so it must be set before
		// execute is called.
		msgObject.put("n",page);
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

			String str = "";

			if (ONLINE.equals(params[0])) {
				try {
					request = getJSONObject();
					String para = "para="
							+ AES.encrypt(Constants.key, Constants.iv, request);
					if (isInternetPresent) {
						try {
							str = Network_connection.postUrlData(
									Constants.new_url, para);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					} else {
						// Offline, the unencrypted request JSON is used to look up a stored reply
						// instead.
						str = ExecSql.selectData(request);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Any argument other than ONLINE is passed through as the reply itself.
				str = params[0];
			}

			return str;
		}

		protected void onPostExecute(String result) {
				try {
					String str = AES.decrypt(Constants.key, Constants.iv, result);
					JSONObject json = new JSONObject(str);
					String s_result = json.getString("result");
					if ("0".equals(s_result)) {
						goodModels = gson.fromJson(json.getString("data"), type);
						// Later pages append to shownGoods and refresh the adapter built by the
						// last page-1 load.
						if (page != 1) {
							for (int i = 0; i < goodModels.size(); i++) {
								shownGoods.add(goodModels.get(i));
							}
							convertibleCommodityAdapter.notifyDataSetChanged();
						} else {
							// Page 1 replaces the shown list and builds a new adapter, dropping
							// whatever was shown before.
							shownGoods = goodModels;
							convertibleCommodityAdapter = new ConvertibleCommodityAdapter(getActivity(), fb, shownGoods);
							lv.setAdapter(convertibleCommodityAdapter);
						}
					} else if(!isFirst){
						Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					isFirst = false;
				} catch (Exception e) {
					e.printStackTrace();
					// A page-1 failure keeps page at 1; later pages are rolled back so the same
					// page is requested again.
					if (page != 1) {
						page--;
					}
				}
				// The dialog and the refresh indicator are cleared on success and on failure
				// alike.
				progress_Dialog.dismiss();
				commodity_list.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
}
