/*
 * Shows the signed-in member's invited friends as a paged list that loads more on pull-up and
 * reloads on pull-down. Each load runs getMyInvitationListTask, which sends the request built by
 * getJSONObject for the current page. In onPostExecute it either replaces the list (page 1) or
 * appends to it (later pages). The page field is shared by the refresh listeners, the retry layout
 * and the task: it is changed before a task starts and stepped back when a later page fails.
 */
package com.hm.baoma;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hm.baoma.adapter.InvitedFriendsAdapter;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.model.InvitedFriendModel;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	邀请好友列表
 */

public class InvitedFriendsActivity extends BaseActivity {

	private ImageButton leftBtn;
	
	private TextView rightBtn;
	private TextView title;
	private PullToRefreshListView invitedFriendsList;
	private RelativeLayout noTaskLay;
	private InvitedFriendsAdapter invitedFriendsAdapter;
	private FinalBitmap fb;
	/**
	 * Gson target type for the "data" array, built once in findViewById.
	 */
	private Type type;
	private ListView list;
	/**
	 * 1-based page number sent as "n"; page 1 means a full reload.
	 */
	private int page = 1;
	
	/**
	 * Holds only the rows parsed from the latest response.
	 */
	private List<InvitedFriendModel> invitedFriendModels = new ArrayList<InvitedFriendModel>();
	/**
	 * Rows shown in the list; on page 1 this becomes the same list object as invitedFriendModels,
	 * and later pages are appended to it.
	 */
	private List<InvitedFriendModel> invitedFriendModels2 = new ArrayList<InvitedFriendModel>();
	
	@Override
	public void setContentView() {
		setContentView(R.layout.invited_friends);
	}

	@Override
	public void findViewById() {
		type = new TypeToken<List<InvitedFriendModel>>(){}.getType();
		fb = FinalBitmap.create(InvitedFriendsActivity.this);
		leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		rightBtn = (TextView) findViewById(R.id.title_right_btn);
		title = (TextView) findViewById(R.id.title_textview);
		title.setText(getResources().getString(R.string.invited_friends));
		rightBtn.setVisibility(View.GONE);
		noTaskLay = (RelativeLayout) findViewById(R.id.no_task_lay);
		invitedFriendsList = (PullToRefreshListView) findViewById(R.id.invited_friends_list);
		list = invitedFriendsList.getRefreshableView();
		// BOTH lets the user pull down to reload and pull up to fetch the next page.
		invitedFriendsList.setMode(Mode.BOTH);
		// Dismissed in onPostExecute whatever the result.
		progress_Dialog.show();
		new getMyInvitationListTask().execute(ONLINE);
	}

	@Override
	public void setListener() {
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		invitedFriendsList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				new getMyInvitationListTask().execute(ONLINE);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request so getJSONObject sends the next page;
				// onPostExecute decrements it again if that page fails.
				page++;
				new getMyInvitationListTask().execute(ONLINE);
			}
		});
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's name view carries the friend's member id as its tag; rows without that
				// view are ignored.
				TextView tv = (TextView) view.findViewById(R.id.invited_friend_name);
				if (tv != null) {
					Intent intent = new Intent(InvitedFriendsActivity.this, ProfitDetailActivity.class);
					intent.putExtra("from_member_id", (String)tv.getTag());
					startActivity(intent);
				}
			}
		});
		// The empty-state layout acts as a retry button that reloads from page 1.
		noTaskLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				progress_Dialog.show();
				page = 1;
				new getMyInvitationListTask().execute(ONLINE);
			}
		});
	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
		
	}
	
	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "getMyInvitationList");
		msgObject.put("n", page);
		// Falls back to an empty id when no member_id has been stored.
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		return msgObject.toString();
	}
	
	class getMyInvitationListTask extends AsyncTask<String, String, String>{
		String request;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			// Stays empty when building, encrypting or sending fails, so decrypting or parsing in
			// onPostExecute fails and its exception branch runs.
			String str = "";
			if (ONLINE.equals(params[0])) {
				try {
					request = getJSONObject();
					String para = "para="+AES.encrypt(Constants.key, Constants.iv, request);
					// Without network, the same plain request string is looked up in the local
					// database instead, and that result is decrypted in onPostExecute like a
					// server reply.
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
			}else{
				// Any other argument is treated as an already received response and passed
				// straight to onPostExecute.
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
				// Result "0" means success, and "data" then holds the rows for the requested page.
				if ("0".equals(s_result)) {
					noTaskLay.setVisibility(View.GONE);
					invitedFriendsList.setVisibility(View.VISIBLE);
					invitedFriendModels = gson.fromJson(json.getString("data"), type);
					// Example: on page 2 the new rows are appended to those of page 1 and the
					// existing adapter is refreshed; on page 1 a new adapter replaces the old
					// list.
					if (page != 1) {
						for (int i = 0; i < invitedFriendModels.size(); i++) {
							invitedFriendModels2.add(invitedFriendModels.get(i));
						}
						invitedFriendsAdapter.notifyDataSetChanged();
					}else{
						invitedFriendModels2 = invitedFriendModels;
						invitedFriendsAdapter = new InvitedFriendsAdapter(InvitedFriendsActivity.this, fb, invitedFriendModels2);
						list.setAdapter(invitedFriendsAdapter);
					}
				}else{
					// An error on page 1 means there is nothing to show, so the retry layout takes
					// the list's place.
					if (page == 1) {
						noTaskLay.setVisibility(View.VISIBLE);
						invitedFriendsList.setVisibility(View.GONE);
					}
					
					if (page != 1) {
						Toast.makeText(InvitedFriendsActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
						// Rolls back so the next pull-up asks for the same page again: if page 3
						// fails it returns to 2, and the next pull-up requests 3.
						page--;
					}
					invitedFriendsList.onRefreshComplete();
					invitedFriendsList.setMode(Mode.BOTH);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Same rollback when the response cannot be decrypted or parsed.
				if (page != 1) {
					page--;
				}
			}
			progress_Dialog.dismiss();
			// Ends the pull animation on every outcome, including success, where the branch above
			// does not.
			invitedFriendsList.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
