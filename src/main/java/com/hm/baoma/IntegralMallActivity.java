/*
 * Builds a points-mall screen with two pagers: a banner carousel at the top, filled from a server
 * response, and a lower pager of three commodity fragments kept in step with a three-button radio
 * group. onCreate sets the layout, wires the views and starts GetTopDataTask. That task's
 * onPostExecute decrypts the reply, parses the banner list with gson and attaches MyPagerAdapter.
 * AutoPlayHandler advances the banner every 3000 ms, and MyPageChangeListener pushes that timer
 * back on every touch or scroll. A broadcast receiver registered in onStart moves the lower pager
 * to its third page, and onDestroy clears pending handler messages and unregisters the receiver.
 */
package com.hm.baoma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.hm.baoma.adapter.MyFragmentPagerAdapter;
import com.hm.baoma.custom.GalleryNavigator;
import com.hm.baoma.custom.MyGalleryViewPager;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.model.GoodModel;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;
import com.hm.baoma.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralMallActivity extends BaseFragmentActivity{
	private MyGalleryViewPager gallery;
	private GalleryNavigator galleryNavigator;
	private RelativeLayout.LayoutParams param;
	private float posterHeight;
	private DisplayMetrics displayMetrics;
	/**
	 * Banner height as a fraction of screen width; on a 1080-pixel-wide display the banner becomes
	 * 1080 x 540.
	 */
	private float aspectRatio = 0.5f;
	private float posterWidth;
	private FinalBitmap fb;
	private MyPagerAdapter bannerAdapter;
	private ImageButton leftBtn;
	private TextView title, rightBtn; 
	//自动播放
	private AutoPlayHandler autoPlayHandler = new AutoPlayHandler();
	/**
	 * Set true while the banner is being dragged, and false for any other scroll state.
	 */
	private boolean isScrolling = false;
	//详情对象
	private List<GoodModel> bannerList_data = new ArrayList<GoodModel>();
	/**
	 * Gson target type for the banner list, built once in setContentView through an anonymous
	 * TypeToken so the GoodModel element type survives erasure.
	 */
	private Type type;
	private ViewPager commodity_pager;		// 中间部分Fragment滑动加载
	private MyFragmentPagerAdapter myFragmentPagerAdapter;		// 滑动自定义适配器
	private List<Fragment> fragmentList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mContext is assigned before super.onCreate, so it is already set if the base class's
		// onCreate reads it.
		mContext = this;
		super.onCreate(savedInstanceState);
		// The layout must be in place before findViewById below, because every view lookup there
		// depends on it.
		setContentView();
		findViewById();
	}
	
	/**
	 * Besides inflating the layout, prepares the gson list type and the FinalBitmap loader that
	 * onPostExecute and MyPagerAdapter use later.
	 */
	public void setContentView(){
		this.setContentView(R.layout.integral_mall);
		type = new TypeToken<List<GoodModel>>(){}.getType();
		fb = FinalBitmap.create(this);
	}
	
	/**
	 * Sizes the banner, binds the title bar, starts the banner request and builds the three-tab
	 * commodity pager, whose RadioGroup and ViewPager listeners keep each other in sync.
	 */
	public void findViewById(){
		displayMetrics = getResources().getDisplayMetrics();
        posterWidth = displayMetrics.widthPixels;
		posterHeight = this.posterWidth * this.aspectRatio;
		
        /** 轮播图 */
		param = new RelativeLayout.LayoutParams((int) posterWidth, (int) this.posterHeight);
		gallery = (MyGalleryViewPager) findViewById(R.id.news_gallery);
		// The same LayoutParams object is reused for every banner ImageView in instantiateItem, so
		// the images match the gallery size.
		gallery.setLayoutParams(param);
		galleryNavigator = (GalleryNavigator) this.findViewById(R.id.galleryNavigator1);
		
		leftBtn = (ImageButton)findViewById(R.id.title_left_btn);
		rightBtn = (TextView)findViewById(R.id.title_right_btn);
		title = (TextView)findViewById(R.id.title_textview);
		
		title.setText(this.getResources().getString(R.string.integral_mall));
		rightBtn.setVisibility(View.GONE);
		
		// The dialog stays up until GetTopDataTask.onPostExecute dismisses it, whether parsing
		// succeeded or not.
		progress_Dialog.show();
		// 执行异步加载任务
		new GetTopDataTask().execute(ONLINE);
		
		commodity_pager = (ViewPager) findViewById(R.id.commodity_pager); 
		
		fragmentList = new ArrayList<Fragment>();
		Fragment allCommodityFragment = new AllCommodityFragment();
		Fragment convertibleCommodityFragment = new ConvertibleCommodityFragment();
		Fragment convertedCommodityFragment = new ConvertedCommodityFragment();
		// Insertion order fixes page indexes 0, 1 and 2, which the listeners map to radio0, radio1
		// and radio2, and which the broadcast receiver targets as page 2.
		fragmentList.add(allCommodityFragment);
		fragmentList.add(convertibleCommodityFragment);
		fragmentList.add(convertedCommodityFragment);	
		
		// 给ViewPager设置适配器 
		myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		commodity_pager.setAdapter(myFragmentPagerAdapter);
		commodity_pager.setCurrentItem(0);// 设置当前显示标签页为第一页
		// A limit of 3 keeps the other two pages alive whichever page is shown, so swiping between
		// tabs does not recreate fragments.
		commodity_pager.setOffscreenPageLimit(3);// 设置缓存页面数
		
		final RadioGroup mTabRg = (RadioGroup) findViewById(R.id.commodity_radioGroup);
		final RadioButton radio0 = (RadioButton) mTabRg.getChildAt(0);
		// This runs before the listener below is attached, so it neither recolors the text nor
		// moves the pager.
		radio0.setChecked(true);
		final RadioButton radio1 = (RadioButton) mTabRg.getChildAt(1);
		final RadioButton radio2 = (RadioButton) mTabRg.getChildAt(2);
		
		// 给RadioGroup设置事件监听，实现当点击RadioButton与滑动ViewPager时候顶部Tab项能正常切换
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				final RadioButton rb_2 = (RadioButton) group.getChildAt(1);
				final RadioButton rb_1 = (RadioButton) group.getChildAt(0);
				final RadioButton rb_3 = (RadioButton) group.getChildAt(2);
				// 先将RadioButton的文字设为默认颜色
				rb_1.setTextColor(Color.parseColor("#888888"));
				rb_2.setTextColor(Color.parseColor("#888888"));
				rb_3.setTextColor(Color.parseColor("#888888"));
				switch (checkedId) {
				case R.id.radio0:
					rb_1.setTextColor(getResources().getColor(R.color.title_red));
					commodity_pager.setCurrentItem(0);// 设置当前显示标签页为第一页
					break;
				case R.id.radio1:
					rb_2.setTextColor(getResources().getColor(R.color.title_red));
					commodity_pager.setCurrentItem(1);// 设置当前显示标签页为第二页
					break;
				case R.id.radio2:
					rb_3.setTextColor(getResources().getColor(R.color.title_red));
					commodity_pager.setCurrentItem(2);// 设置当前显示标签页为第三页
					break;
				default:
					break;
				}
			}
		});
		
		// 给ViewPager设置事件监听，主要完成当滑动ViewPager时，ViewPager对应的RadioButton能够被选中。
		commodity_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					// setChecked also fires the RadioGroup listener, which sets the same page
					// again; the pager is already on that page, so the calls do not loop.
					radio0.setChecked(true);
					radio1.setChecked(false);
					radio2.setChecked(false);
					radio0.setTextColor(getResources().getColor(R.color.title_red));
					radio1.setTextColor(Color.parseColor("#888888"));
					radio2.setTextColor(Color.parseColor("#888888"));
					break;
				case 1:
					radio0.setChecked(false);
					radio1.setChecked(true);
					radio2.setChecked(false);
					radio1.setTextColor(getResources().getColor(R.color.title_red));
					radio0.setTextColor(Color.parseColor("#888888"));
					radio2.setTextColor(Color.parseColor("#888888"));;
					break;
				case 2:
					radio0.setChecked(false);
					radio1.setChecked(false);
					radio2.setChecked(true);
					radio1.setTextColor(Color.parseColor("#888888"));
					radio0.setTextColor(Color.parseColor("#888888"));
					radio2.setTextColor(getResources().getColor(R.color.title_red));
					break;
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * JSONObject到String转换
	 * @return
	 * @throws JSONException
	 */
	public String getTopJSONObject() throws JSONException{
		// Request body asking for the banner list; no member data is included.
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "integralShopBanner");  // 积分商城头部BANNER
		return msgObject.toString();
	}
	
	@Override
	public String getJSONObject() throws JSONException {
		// Returns null; this screen builds its request through getTopJSONObject instead.
		return null;
	}
	
	/**
	 * 自动播放设置
	 */
	private void autoPlay(){
		// Starts the auto-play loop: the first advance comes 3000 ms later, and each
		// WILL_AUTO_PLAY then reschedules itself.
		Message message =autoPlayHandler.obtainMessage(AutoPlayHandler.WILL_AUTO_PLAY);
		autoPlayHandler.sendMessageDelayed(message, 3000);
	}
	
	/**
	 * Fetches the banner list off the main thread. With the ONLINE argument it AES-encrypts the
	 * request and posts it as the para form field when isInternetPresent is true, or passes the
	 * plain request to ExecSql otherwise. Any other argument is returned as the raw response.
	 */
	class GetTopDataTask extends AsyncTask<String, String, String>{
		String request;  // 请求加密前的参数
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String str = "";
			if(ONLINE.equals(params[0])){
				try {
					request = getTopJSONObject();  //初始化参数
					//发送请求
					String para = "para="+ AES.encrypt(Constants.key, Constants.iv, request);
					if (isInternetPresent) {
						try {
							str = Network_connection.postUrlData(Constants.new_url, para);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					else{
						str = ExecSql.selectData(request);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				str = params[0];
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The reply is decrypted with the same key and iv as the request; result "0" means
				// success, and data then holds the banner JSON array.
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				if("0".equals(s_result)){
					bannerList_data = gson.fromJson(json.getString("data"), type);
					// The adapter, listeners, navigator and auto-play are set up only on the first
					// successful response, so a repeated call does not start a second timer loop.
					if(bannerAdapter == null){
						bannerAdapter = new MyPagerAdapter(bannerList_data);
						gallery.setAdapter(bannerAdapter);
						gallery.setOnPageChangeListener(new MyPageChangeListener());
						galleryNavigator.setSize(bannerList_data.size());
						galleryNavigator.setPaints(Color.WHITE, Color.GRAY);
						autoPlay();
					}
				}
				else{
					Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Dismissed on both success and failure.
			progress_Dialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 轮播适配器
	 * **/
	private class MyPagerAdapter extends PagerAdapter {
		private List<GoodModel> list;

		public MyPagerAdapter(List<GoodModel> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View convertView = LayoutInflater.from(IntegralMallActivity.this).inflate(R.layout.integral_mall_poster_item, null);
			final ImageView iv = (ImageView)convertView.findViewById(R.id.posterimageView1);
			iv.setLayoutParams(param);
			final GoodModel vo = list.get(position);
			// An empty image URL clears the ImageView instead of calling FinalBitmap, but tapping
			// the page still opens the detail screen.
			if(StringUtils.isEmpty(vo.getGood_img())){
				iv.setImageBitmap(null);
			}
			else{
				fb.display(iv, vo.getGood_img());
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IntegralMallActivity.this, CommodityDetailActivity.class);
					intent.putExtra("good_id", vo.getGood_id());
					startActivity(intent);
				}
			});
			((ViewPager) container).addView(convertView);
			return convertView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) { }

		@Override
		public Parcelable saveState() {
			// Returning null means the banner position is not saved when the activity is
			// recreated.
			return null;
		}

		@Override
		public void startUpdate(View arg0) { }

		@Override
		public void finishUpdate(View arg0) { }
	}
	
	/**
	 * Each scroll event, state change or selection sends WILL_AWAKE, which restarts the 3000 ms
	 * countdown, so auto-play does not advance while the user is swiping.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		private int oldPosition = 0;
		
		@Override
		public void onPageScrollStateChanged(int state) {
			if(state == ViewPager.SCROLL_STATE_DRAGGING){
				isScrolling = true;
			}else{
				isScrolling = false;
			}
			autoPlayHandler.sendEmptyMessage(AutoPlayHandler.WILL_AWAKE);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) { 
			autoPlayHandler.sendEmptyMessage(AutoPlayHandler.WILL_AWAKE);
		}

		@Override
		public void onPageSelected(int position) {
			oldPosition = position;
			// The modulo keeps the dot index within the list size; with 4 banners, position 5
			// would map to dot 1.
			galleryNavigator.setPosition(position % bannerList_data.size());
			galleryNavigator.invalidate();
			autoPlayHandler.sendEmptyMessage(AutoPlayHandler.WILL_AWAKE);
		}
	}
	
	/**
	 * Drives the carousel timer on the main thread with three message kinds. WILL_AUTO_PLAY
	 * advances one page and reschedules itself, WILL_AWAKE drops the pending advance and schedules
	 * a fresh one 3000 ms out, and WILL_PAUSE removes both.
	 */
	class AutoPlayHandler extends Handler {
	    private static final int WILL_AUTO_PLAY=1;
	    private static final int WILL_AWAKE=2;
	    private static final int WILL_PAUSE=3;
	    
	    @Override
		public void handleMessage(Message msg) {
	    	switch(msg.what){
	    	case WILL_AUTO_PLAY:
	    		// A pending WILL_AWAKE is dropped so it cannot push back the advance queued below.
	    		this.removeMessages(WILL_AWAKE);			//取消静止
	    		if(bannerList_data.size() != 0){
		    		// Wraps to the first page after the last: with 3 banners, from item 2 the next
		    		// is (2 + 1) % 3 = 0.
		    		gallery.setCurrentItem((gallery.getCurrentItem() + 1) % bannerList_data.size());
		    		galleryNavigator.setPosition(gallery.getCurrentItem() % bannerList_data.size());
		    		galleryNavigator.invalidate();
	    		}
	    		// Rescheduled even when the list is empty, so the loop keeps running until its
	    		// messages are removed.
	    		this.sendEmptyMessageDelayed(WILL_AUTO_PLAY, 3000);
	    		break;
	    	case WILL_AWAKE:
	    		// Removing first leaves only one pending advance, so repeated scroll events keep
	    		// postponing it instead of stacking copies.
	    		this.removeMessages(WILL_AUTO_PLAY);		
	    		this.sendEmptyMessageDelayed(WILL_AUTO_PLAY, 3000);
	    		break;
	    	case WILL_PAUSE:
	    		if (this.hasMessages(WILL_AWAKE)) {
					this.removeMessages(WILL_AWAKE);
				}
				if (this.hasMessages(WILL_AUTO_PLAY)) {
					this.removeMessages(WILL_AUTO_PLAY);
				}
	    		break;
	    	}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns null; this activity takes its views from the layout set in setContentView.
		return null;
	}

	/** 兑换广播接收 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (Constants.FLUSH_CONVERTED_COMMODITY_ACTION.equals(action)) {
					commodity_pager.setCurrentItem(2);
				}
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.FLUSH_CONVERTED_COMMODITY_ACTION);
		// The receiver uses commodity_pager, which is assigned during onCreate before onStart
		// runs.
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing all messages stops the self-rescheduling auto-play loop, which would otherwise
		// keep touching views after the activity is destroyed.
		autoPlayHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(receiver);
	}

}
