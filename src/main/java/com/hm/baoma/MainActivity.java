/*
 * Shows a paged task list under a rotating banner header, fetching both from one endpoint with
 * AES-encrypted JSON requests and responses. init starts the first loads when the fragment is
 * created: a cached first page if there is one, then the network page, then the banners. The
 * header tabs set list_type and restart from page 1, pull-down reloads both the list and the
 * banners, and pull-up appends the next page. GetDataTask and GetDataTopTask build a request, post
 * it (or read the local cache when offline), and then decrypt and apply the result on the UI
 * thread. AutoPlayHandler advances the banner every 3000 ms, and any page movement restarts that
 * countdown.
 */
package com.hm.baoma;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hm.baoma.adapter.TaskListAdapter;
import com.hm.baoma.custom.MyViewPager;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.model.BannerModel;
import com.hm.baoma.model.TaskModel;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务中心界面
 * 
 */

public class MainActivity extends BaseFragment {
	/**
	 * Image loader handed to every TaskListAdapter this fragment builds.
	 */
	private FinalBitmap bitmapLoader;
	/**
	 * Gson target type for the "data" array of a task-list response.
	 */
	private Type type;
	private Type bannerListType;
	private LinearLayout linear_layout;
	private DisplayMetrics displayMetrics;
	/**
	 * bannerHeight is screenWidth times bannerRatio, so with a ratio of 1 a 1080-pixel-wide screen
	 * gives a 1080 by 1080 banner size.
	 */
	private float screenWidth, bannerHeight;
	private PullToRefreshListView mPullRefreshListView;
	private RelativeLayout noReleaseTaskLay;
	private ListView lv;
	private TaskListAdapter taskAdapter;
	private RelativeLayout.LayoutParams param;
	/**
	 * Holds the last page parsed from the server, not the whole list, because every successful
	 * response replaces it.
	 */
	private List<TaskModel> taskList;
	private List<BannerModel> BannerList_data;
	/**
	 * One-based page number sent as "n". Pull-up raises it and a failed or empty response lowers
	 * it again, so the next pull-up asks for the same page.
	 */
	private int page;
	TextView title_right_btn;
	View headerView;
	RelativeLayout rl1, rl2, rl3;
	TextView tv_1, tv_2, tv_3;
	ImageView iv2_inner, iv3_inner;
	int bannerRatio = 1;
	/**
	 * Toggle for the second tab. At 0 the next click requests list_type "1", and at 1 it requests
	 * "2".
	 */
	int secondSortState = 0;
	int thirdSortState = 0;
	/**
	 * Sort code "0" to "4" chosen by the tabs. It is sent with each list request, so it is also
	 * part of the cache key.
	 */
	String list_type = "0";
	private MyViewPager gallery;
	private MyPagerAdapter bannerAdapter;
	ImageButton title_left_btn;
	TextView title_textview;
	private AutoPlayHandler autoPlayHandler = new AutoPlayHandler();
	private boolean isScrolling = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Called each time the fragment needs a view, but the layout is inflated and wired only the
	 * first time.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("aaaaaaaaaaaaaaaaaa="
				+ mSharedPreferences.getString("member_id", ""));
		if (linear_layout == null) {
			linear_layout = (LinearLayout) inflater.inflate(
					R.layout.activity_main, container, false);
			findViewById();
			setListener();
		}
		// A view can have only one parent, so the kept layout is detached from its old container
		// before it is returned for reuse.
		ViewGroup parent = (ViewGroup) linear_layout.getParent();
		if (parent != null) {
			parent.removeView(linear_layout);
		}
		return linear_layout;
	}

	private void findViewById() {
		// Type tokens, Gson and the list are created here, inside the one-time inflate path.
		bannerListType = new TypeToken<List<BannerModel>>() {
		}.getType();
		bitmapLoader = FinalBitmap.create(mContext);
		type = new TypeToken<List<TaskModel>>() {
		}.getType();
		gson = new Gson();
		taskList = new ArrayList<TaskModel>();
		title_left_btn = (ImageButton) linear_layout
				.findViewById(R.id.title_left_btn);
		title_left_btn.setVisibility(View.INVISIBLE);
		title_textview = (TextView) linear_layout
				.findViewById(R.id.title_textview);
		title_textview.setText("任务中心");
		title_right_btn = (TextView) linear_layout
				.findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		mPullRefreshListView = (PullToRefreshListView) linear_layout
				.findViewById(R.id.news_list);
		noReleaseTaskLay = (RelativeLayout) linear_layout
				.findViewById(R.id.no_release_task_lay);
		// The real ListView inside the pull-to-refresh wrapper. The banner header is added to it
		// before any adapter is set.
		lv = mPullRefreshListView.getRefreshableView();
		headerView = getActivity().getLayoutInflater().inflate(
				R.layout.task_header, null);
		displayMetrics = getActivity().getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		bannerHeight = screenWidth * bannerRatio;
		BannerList_data = new ArrayList<BannerModel>();
		param = new RelativeLayout.LayoutParams((int) screenWidth,
				(int) bannerHeight);

		gallery = (MyViewPager) headerView.findViewById(R.id.news_gallery);
		lv.addHeaderView(headerView);
		rl1 = (RelativeLayout) headerView.findViewById(R.id.rl1);
		rl2 = (RelativeLayout) headerView.findViewById(R.id.rl2);
		rl3 = (RelativeLayout) headerView.findViewById(R.id.rl3);
		tv_1 = (TextView) headerView.findViewById(R.id.tv_1);
		tv_2 = (TextView) headerView.findViewById(R.id.tv_2);
		tv_3 = (TextView) headerView.findViewById(R.id.tv_3);
		iv2_inner = (ImageView) headerView.findViewById(R.id.iv2_inner);
		iv3_inner = (ImageView) headerView.findViewById(R.id.iv3_inner);
		// BOTH enables pull-down refresh and pull-up paging. Other code narrows this to
		// PULL_FROM_START when paging runs out.
		mPullRefreshListView.setMode(Mode.BOTH);
	}

	private void setListener() {
		// The first tab goes back to the default order "0" and clears both toggles, so each of the
		// other two tabs starts again from its first state.
		rl1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_1.setTextColor(getResources()
						.getColor(R.color.task_tv2_color));
				tv_2.setTextColor(getResources().getColor(
						R.color.gray_top_header));
				tv_3.setTextColor(getResources().getColor(
						R.color.gray_top_header));
				iv2_inner
						.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_gray));
				iv3_inner
						.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_gray));
				secondSortState = 0;
				thirdSortState = 0;
				list_type = "0";
				progress_Dialog.show();
				page = 1;
				// Dropping the adapter makes the next response build a fresh adapter instead of
				// appending to the old rows.
				if (null != taskAdapter) {
					taskAdapter = null;
				}
				taskList.clear();
				// Restores pull-up paging if an earlier empty page had limited the list to
				// PULL_FROM_START.
				mPullRefreshListView.setMode(Mode.BOTH);
				new GetDataTask().execute(ONLINE);
			}
		});
		// Each click flips between two orders. State 0 sends "1" with a red down arrow, and state
		// 1 sends "2" with a red up arrow. Three clicks send "1", "2", "1". Clearing
		// thirdSortState makes the third tab restart at "3".
		rl2.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				switch (secondSortState) {
				case 0:
					tv_1.setTextColor(getResources().getColor(
							R.color.gray_top_header));
					tv_2.setTextColor(getResources().getColor(
							R.color.task_tv2_color));
					tv_3.setTextColor(getResources().getColor(
							R.color.gray_top_header));
					iv2_inner
							.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_red));
					iv3_inner
							.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_gray));
					secondSortState = 1;
					thirdSortState = 0;
					progress_Dialog.show();
					list_type = "1";
					page = 1;
					if (null != taskAdapter) {
						taskAdapter = null;
					}
					taskList.clear();
					mPullRefreshListView.setMode(Mode.BOTH);
					new GetDataTask().execute(ONLINE);
					break;
				case 1:
					tv_1.setTextColor(getResources().getColor(
							R.color.gray_top_header));
					tv_2.setTextColor(getResources().getColor(
							R.color.task_tv2_color));
					tv_3.setTextColor(getResources().getColor(
							R.color.gray_top_header));
					iv2_inner
							.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_red));
					iv3_inner
							.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_gray));
					secondSortState = 0;
					thirdSortState = 0;
					list_type = "2";
					progress_Dialog.show();
					page = 1;
					if (null != taskAdapter) {
						taskAdapter = null;
					}
					taskList.clear();
					mPullRefreshListView.setMode(Mode.BOTH);
					new GetDataTask().execute(ONLINE);
					break;
				}
			}
		});
		// Works the same way as the second tab, but with codes "3" and "4". Clearing
		// secondSortState makes the second tab restart at "1".
		rl3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (thirdSortState) {
				case 0:
					tv_1.setTextColor(getResources().getColor(
							R.color.gray_top_header));
					tv_2.setTextColor(getResources().getColor(
							R.color.gray_top_header));
					tv_3.setTextColor(getResources().getColor(
							R.color.task_tv2_color));
					iv2_inner
							.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_gray));
					iv3_inner
							.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_red));
					secondSortState = 0;
					thirdSortState = 1;
					list_type = "3";
					progress_Dialog.show();
					page = 1;
					if (null != taskAdapter) {
						taskAdapter = null;
					}
					taskList.clear();
					mPullRefreshListView.setMode(Mode.BOTH);
					new GetDataTask().execute(ONLINE);
					break;
				case 1:
					tv_1.setTextColor(getResources().getColor(
							R.color.gray_top_header));
					tv_2.setTextColor(getResources().getColor(
							R.color.gray_top_header));
					tv_3.setTextColor(getResources().getColor(
							R.color.task_tv2_color));
					iv2_inner
							.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_gray));
					iv3_inner
							.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_red));
					secondSortState = 0;
					thirdSortState = 0;
					list_type = "4";
					progress_Dialog.show();
					page = 1;
					if (null != taskAdapter) {
						taskAdapter = null;
					}
					taskList.clear();
					mPullRefreshListView.setMode(Mode.BOTH);
					new GetDataTask().execute(ONLINE);
					break;
				}
			}
		});
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down repeats a tab's reset but keeps the current list_type.
						page = 1;
						if (null != taskAdapter) {
							taskAdapter = null;
						}
						taskList.clear();
						mPullRefreshListView.setMode(Mode.BOTH);
						new GetDataTask().execute(ONLINE);
						// Pull-down also refetches the banners, which GetDataTopTask puts in a new
						// pager adapter.
						new GetDataTopTask().execute(ONLINE);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Raise the page number before the fetch; onPostExecute lowers it again if
						// the server returns no more rows or the request fails.
						page++;
						new GetDataTask().execute(ONLINE);
					}
				});

		// The task id is read from the tag of the clicked row's tv_1 view. Rows without that view
		// open nothing.
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.tv_1);
				if (tv != null) {
					// bundle is a shared field, so each tap overwrites the previous id before the
					// launch.
					bundle.putString("id", (String) tv.getTag());
					Jump_intent(TaskDetailActivity.class, bundle);
				}
			}
		});
		// The empty-state view acts as a retry for page 1 with the current sort order. A page-1
		// response builds a new adapter anyway, so the old rows are not kept.
		noReleaseTaskLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 加载对话框
				progress_Dialog.show();
				page = 1;
				mPullRefreshListView.setMode(Mode.BOTH);
				new GetDataTask().execute(ONLINE);
			}
		});
	}

	/**
	 * Runs from onCreate, so these requests start as the fragment is created.
	 */
	private void init() {
		progress_Dialog.show();
		page = 1;
		String previousData;
		try {
			// The cache key is built from list_type and page 1 as they are now, so a cached first
			// page is shown before the network call, whose page 1 then replaces it.
			previousData = ExecSql.selectData(getJSONObject());
			// A cached value is used only when it is neither null nor empty. Otherwise only the
			// network page is requested.
			if (!"".equals(previousData) && null != previousData) {
				new GetDataTask().execute(previousData);
				new GetDataTask().execute(ONLINE);
			} else {
				new GetDataTask().execute(ONLINE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Banners are always requested in online mode. When there is no connection, that mode
		// falls back to the cache.
		new GetDataTopTask().execute(ONLINE);
	}

	/**
	 * The banner request carries only the action name, so its cache key never changes.
	 */
	public String getTopJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "getIndexNotice");
		return msgObject.toString();
	}

	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "getTaskList");
		msgObject.put("list_type", list_type);
		msgObject.put("member_id",
				mSharedPreferences.getString("member_id", ""));
		msgObject.put("n", page);
		return msgObject.toString();
	}

	/**
	 * Extras are attached only when a bundle is given.
	 */
	private void Jump_intent(Class<?> cla, Bundle bundle) {
		Intent intent = new Intent(mContext, cla);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * Schedules the first AUTO_PLAY 3000 ms ahead. After that, the handler re-posts the message
	 * itself.
	 */
	private void autoPlay() {
		Message msg = autoPlayHandler.obtainMessage(AutoPlayHandler.AUTO_PLAY);
		autoPlayHandler.sendMessageDelayed(msg, 3000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Auto-play would otherwise run on after the fragment is gone.
		autoPlayHandler.sendEmptyMessage(AutoPlayHandler.STOP_PLAY);
	}

	/**
	 * Runs the banner rotation as a chain of delayed messages on this handler. There is at most
	 * one pending AUTO_PLAY while no MANUAL_PLAY is in flight.
	 */
	class AutoPlayHandler extends Handler {

		static final int AUTO_PLAY = 0x0001;
		static final int MANUAL_PLAY = 0x0002;
		static final int STOP_PLAY = 0x0003;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Advances one page and wraps at the end. With 3 banners, item 2 goes to 0. An empty
			// list leaves the pager alone but keeps the cycle going.
			case AUTO_PLAY: {
				removeMessages(AutoPlayHandler.MANUAL_PLAY);
				if (BannerList_data.size() != 0) {
					gallery.setCurrentItem((gallery.getCurrentItem() + 1)
							% BannerList_data.size());
				}
				sendEmptyMessageDelayed(AutoPlayHandler.AUTO_PLAY, 3000);
				break;
			}
			// Cancels the pending advance and schedules a new one 3000 ms later. Because
			// onPageScrolled fires many times during a swipe, rotation resumes 3 seconds after the
			// last movement.
			case MANUAL_PLAY: {
				removeMessages(AutoPlayHandler.AUTO_PLAY);
				sendEmptyMessageDelayed(AutoPlayHandler.AUTO_PLAY, 3000);
				break;
			}
			// Removes both message kinds, which ends the cycle until autoPlay is called again.
			case STOP_PLAY: {
				if (hasMessages(AutoPlayHandler.MANUAL_PLAY)) {
					removeMessages(AutoPlayHandler.MANUAL_PLAY);
				}
				if (hasMessages(AutoPlayHandler.AUTO_PLAY)) {
					removeMessages(AutoPlayHandler.AUTO_PLAY);
				}
				break;
			}
			}
		}
	}

	/**
	 * Loads one page of tasks. The request field is set only in online mode, so it stays null when
	 * the argument is a cached response.
	 */
	class GetDataTask extends AsyncTask<String, String, String> {
		String request;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// ONLINE is a sentinel; any other argument is an encrypted response already read from
			// the cache and is passed through unchanged. If the request fails, result stays "" and
			// decryption in onPostExecute fails, which ends in the catch that steps the page back
			// and dismisses the dialog.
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
						// Offline, the plain request JSON is the lookup key, which matches the key
						// used by insertData in onPostExecute.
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
		protected void onPostExecute(String lastResult) {
			try {
				String str = AES.decrypt(Constants.key, Constants.iv,
						lastResult);
				JSONObject json = new JSONObject(str);
				// A result of "0" means success. Any other code comes with a "msg" text.
				String s_result = json.getString("result");
				if ("0".equals(s_result)) {
					noReleaseTaskLay.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					// Only page 1 is cached, keyed by the exact request JSON and storing the
					// still-encrypted response; a page read from the cache has no request and is not
					// stored again.
					if (page == 1 && request != null) {
						ExecSql.insertData(request, lastResult);
					}
					taskList = gson.fromJson(json.getString("data"),
							type);
					// A null adapter means the list was just reset, and page 1 starts the list, so a
					// new adapter is built from this page; otherwise the page is appended to the
					// existing rows.
					if (null != taskAdapter && page != 1) {
						if (taskList != null
								&& taskList.size() > 0) {
							for (TaskModel vo : taskList) {
								taskAdapter.addNewItem(vo);
							}
							taskAdapter.notifyDataSetChanged();
						}
					} else {
						taskAdapter = new TaskListAdapter(mContext,
								bitmapLoader, taskList);
						lv.setAdapter(taskAdapter);
					}
				} else {
					// When a later page fails, the server message is shown as a toast. When page 1
					// fails, the empty-state view replaces the list. In both cases the page number
					// is stepped back and pull-up is turned off until a reset restores BOTH. For
					// example, pulling up from page 3 sends n 4, and a non-zero result sets page
					// back to 3.
					if (page != 1) {
						Toast.makeText(mContext, json.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
					if (page == 1) {
						noReleaseTaskLay.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					}
					page--;
					mPullRefreshListView.onRefreshComplete();
					mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				}
				progress_Dialog.dismiss();

			} catch (Exception e) {
				e.printStackTrace();
				// A failed request asks for the same page again next time, as above.
				page--;
				progress_Dialog.dismiss();
			}
			// Runs on every path, so the pull indicator is hidden whether the load succeeded or
			// failed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(lastResult);
		}
	}

	/**
	 * Loads the banner list through the same request path as GetDataTask, using getTopJSONObject.
	 * This class reads the cache when offline but never writes to it.
	 */
	class GetDataTopTask extends AsyncTask<String, String, String> {
		String request;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			if (ONLINE.equals(params[0])) {
				try {
					request = getTopJSONObject();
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
		protected void onPostExecute(String lastResult) {
			try {
				String str = AES.decrypt(Constants.key, Constants.iv,
						lastResult);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				if ("0".equals(s_result)) {
					// Only a "0" result replaces the banners. Failures are logged and the current
					// banners stay on screen.
					BannerList_data = gson.fromJson(json.getString("data"),
							bannerListType);
					// The page listener and auto-play are set up only on the first successful
					// banner response, so autoPlay is started once; a later response gets a new
					// adapter for its list.
					if (bannerAdapter == null) {
						bannerAdapter = new MyPagerAdapter(BannerList_data);
						gallery.setAdapter(bannerAdapter);
						gallery.setOnPageChangeListener(new MyPageChangeListener());
						autoPlay();
					} else {
						bannerAdapter = new MyPagerAdapter(BannerList_data);
						gallery.setAdapter(bannerAdapter);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(lastResult);
		}
	}

	/**
	 * Every callback posts MANUAL_PLAY, so touching or moving the pager delays the next automatic
	 * advance.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;// 记录上一次点的位置

		@Override
		public void onPageSelected(int position) {
			oldPosition = position;
			autoPlayHandler.sendEmptyMessage(AutoPlayHandler.MANUAL_PLAY);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// isScrolling is true only while the user is dragging.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isScrolling = true;
			} else {
				isScrolling = false;
			}
			autoPlayHandler.sendEmptyMessage(AutoPlayHandler.MANUAL_PLAY);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			autoPlayHandler.sendEmptyMessage(AutoPlayHandler.MANUAL_PLAY);
		}
	}

	/**
	 * Shows one page per banner, with no wrap-around pages. It keeps the list it was given, so
	 * getCount is that list's size.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private List<BannerModel> list;

		public MyPagerAdapter(List<BannerModel> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(final View container, final int position) {
			// Each page inflates poster_item and shows the article title. Tapping the title opens
			// ArticleDetailWapActivity with the banner's article id and url.
			View convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.poster_item, null);
			final BannerModel vo = list.get(position);
			TextView tv_top = (TextView) convertView.findViewById(R.id.tv_top);
			tv_top.setText(vo.getArticle_title());
			tv_top.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					bundle.putString("id", vo.getArticle_id());
					bundle.putString("url", vo.getWap_url());
					Jump_intent(ArticleDetailWapActivity.class, bundle);
				}
			});
			((ViewPager) container).addView(convertView);
			return convertView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so a page matches its key by identity.
			return view == object;
		}

		/**
		 * Counterpart of instantiateItem: it takes the page view out of the pager.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returns null, so the pager has no adapter state to restore.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
