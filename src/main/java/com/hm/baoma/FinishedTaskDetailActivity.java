/*
 * Shows the details of one member task. findViewById reads member_task_id from the launch extras,
 * shows the progress dialog and starts getMyFinishTaskDetailTask. That task posts an AES-encrypted
 * request, or queries the local database when there is no connection, then decrypts the reply and
 * fills the text views, the WeChat grid and the uploaded-image strip. The inline WeChat grid holds
 * at most four entries. The full list opens in Gv_WeChatPopupWindow, where GetDataTask binds
 * wechatList to the popup grid. Tapping an uploaded image opens ImagePagerActivity at that
 * position, and a result code 0 from BackMemberTaskWechatActivity reloads the whole page.
 */
package com.hm.baoma;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.newmic.util.ImageManager;
import com.hm.baoma.adapter.Gv_WeChatListAdapter;
import com.hm.baoma.custom.MyGridView;
import com.hm.baoma.custom.WholeGridView;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.model.WeChatModel;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;
import com.loveplusplus.demo.image.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishedTaskDetailActivity extends BaseActivity{
	RelativeLayout rlLayout;
	ImageButton title_left_btn;
	TextView   title_textview, title_right_btn;
	TextView   tv_title, tv_vip_price,tv_nomorl_price,tv_1_1,tv_2_1,tv_3_1,tv_4_1,tv_5_1,tv_6_1,tv_WeChat_info;
	TextView   order_status_finished,order_status_failed,success_integral,order_status_running;
	WholeGridView   gv_webchat,gv_webchat_pop;
	TextView   tv_webchat_all,tv_photo_upload,tv;
	ImageView imageViewAvatar,imageViewAvatars;
	TextView tv_task_des;
	
	String task_id;
	String task_title;
	String task_vip_price;
	String task_normal_price;
	String status;
	String left_vote_num;
	String task_vote_type;
	String task_photo_type;
	String member_vote_num;
	String task_vote_num;
	String wechat_str;
	String is_img;
	String task_img;
	String member_task_id;
	Gv_WeChatPopupWindow weChatPopup;
	/**
	 * Holds every WeChat number parsed from wechat_str; the popup grid binds to it.
	 */
	private List<WeChatModel> wechatList; // 列表数据源
	/**
	 * Holds at most the first four entries of wechatList, for the inline gv_webchat grid.
	 */
	private List<WeChatModel> gridWechatList; 
	private Gv_WeChatListAdapter weChatGridAdapter;
	String task_des;
	private FinalBitmap fb;
	String id;
	/**
	 * Starts as an empty string and is only refreshed in onActivityResult.
	 */
	String wechat_str_other="";
	/**
	 * Image URLs from the reply's upload_img array. It starts empty, so MyGridViewAdapter.getCount
	 * returns 0 before the first load. It is always an ArrayList, which lets the item-click
	 * listener cast it when passing it as an intent extra.
	 */
	private List<String> list = new ArrayList<String>();
	private MyGridView grid;
	
	private MyGridViewAdapter myGridViewAdapter;
	/**
	 * Result code 0 equals Activity.RESULT_CANCELED, so this branch also runs when the user backs
	 * out of the child screen. wechat_str_other is re-read from this activity's own launch extras,
	 * not from the returned data. The cleared lists and adapter are rebuilt by the reload that
	 * follows.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 0:
			progress_Dialog.show();
			bundle = this.getIntent().getExtras();
			wechat_str_other = bundle.getString("wechat_str_other");
			wechatList=null;
			gridWechatList = null;
			weChatGridAdapter = null;
			new getMyFinishTaskDetailTask().execute(ONLINE);
			break;
		}
	};
	private ImageManager imageManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		imageManager = ImageManager.from(this);
	}
	
	@Override
	public void setContentView() {
		setContentView(R.layout.finished_task);
	}
	/**
	 * Item size for the uploaded-image grid. param and itemWidth1 are set by
	 * getMyFinishTaskDetailTask before MyGridViewAdapter is created, and getView uses both.
	 */
	private RelativeLayout.LayoutParams param;
	int itemWidth1;
	@Override
	public void findViewById() {
		mContext = this;
		fb = FinalBitmap.create(mContext);
		// member_task_id must be read here, before the task starts, because
		// getMyFinishTaskDetailJSONObject puts this field into the request.
		bundle = this.getIntent().getExtras();
		member_task_id = bundle.getString("member_task_id");
		rlLayout =  (RelativeLayout) findViewById(R.id.main);
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("任务详情");
		
		title_right_btn = (TextView) findViewById(R.id.title_right_btn);
		title_right_btn.setText("退单");
		// The button is hidden, but its listener is still wired in setListener.
		title_right_btn.setVisibility(View.GONE);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_vip_price = (TextView)findViewById(R.id.tv_vip_price);
		tv_nomorl_price = (TextView)findViewById(R.id.tv_nomorl_price);
		tv_1_1 = (TextView)findViewById(R.id.tv_1_1);
		tv_2_1 = (TextView)findViewById(R.id.tv_2_1);
		tv_3_1 = (TextView)findViewById(R.id.tv_3_1);
		tv_4_1 = (TextView)findViewById(R.id.tv_4_1);
		tv_5_1 = (TextView)findViewById(R.id.tv_5_1);
		tv_6_1 = (TextView)findViewById(R.id.tv_6_1);
		tv_WeChat_info = (TextView)findViewById(R.id.tv_WeChat_info);
		
		order_status_finished = (TextView)findViewById(R.id.order_status_finished);
		order_status_failed = (TextView)findViewById(R.id.order_status_failed);
		success_integral = (TextView)findViewById(R.id.success_integral);
		order_status_running = (TextView)findViewById(R.id.order_status_running);
		
		grid = (MyGridView) findViewById(R.id.grid1);
		
		gv_webchat = (WholeGridView)findViewById(R.id.gv_webchat);
		tv_webchat_all = (TextView)findViewById(R.id.tv_webchat_all);
		tv_photo_upload = (TextView)findViewById(R.id.tv_photo_upload);
		tv = (TextView)findViewById(R.id.tv);
		imageViewAvatar = (ImageView) findViewById(R.id.imageViewAvatar);
		imageViewAvatars = (ImageView) findViewById(R.id.imageViewAvatars);
		tv_task_des =   (TextView)findViewById(R.id.tv_task_des);
		// The dialog is dismissed in every path of getMyFinishTaskDetailTask.onPostExecute,
		// including the exception path.
		progress_Dialog.show();
		new getMyFinishTaskDetailTask().execute(ONLINE);
		
		
	}
	@Override
	public void setListener() {
		title_left_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FinishedTaskDetailActivity.this.finish();
			}
		});
		
		title_right_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reuses the bundle field filled from the launch extras, adding the latest
				// wechat_str and member_task_id. Request code 0 is passed to
				// startActivityForResult.
				bundle.putString("wechat_str", wechat_str);
				bundle.putString("member_task_id", member_task_id);
				Jump_intent_for_result(BackMemberTaskWechatActivity.class,bundle,0);
			}
		});
		
		tv_webchat_all.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// The popup shows itself inside its constructor. The field is assigned only
					// after the constructor returns, and the popup's touch listener reads it at
					// touch time to dismiss it.
					weChatPopup = new Gv_WeChatPopupWindow(mContext,rlLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});

		tv_photo_upload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});
		
		this.grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The whole URL list and the tapped position go to the pager, so it can open at
				// the chosen image and swipe to the others.
				Intent i = new Intent(mContext, ImagePagerActivity.class);
				i.putStringArrayListExtra("images", (ArrayList<String>) list);
				i.putExtra("position", position);
				mContext.startActivity(i);

			}
		});
	}
	 /**
	  * Builds the plain JSON request for the detail call; doInBackground encrypts it before
	  * sending, or uses it as is for the offline lookup.
	  */
	 public String getMyFinishTaskDetailJSONObject() throws JSONException {
	        JSONObject msgObject = new JSONObject();
	        msgObject.put("action", "getMyFinishTaskDetail");
	        msgObject.put("member_task_id", member_task_id);
	        return msgObject.toString();
	    }
	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "");
		msgObject.put("task_id", id);
		return msgObject.toString();
	}
	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
		Intent intent = new Intent(mContext, cla);
		if (null != bundle)
			intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Unlike Jump_intent, this keeps this activity open so that onActivityResult can reload the
	 * page when the child returns.
	 */
	private void Jump_intent_for_result(Class<?> cla, Bundle bundle,int requestCode) {
		Intent intent = new Intent(FinishedTaskDetailActivity.this, cla);
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}
	
	// 获取微信号
		class GetDataTask extends AsyncTask<String, String, String> {
			String request;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... params) {
				return "";
			}
			@Override
			protected void onPostExecute(String result) {
				try {
					
					weChatGridAdapter = null;
					// Gets the full list, unlike the inline grid, which gets only the first four
					// entries.
					weChatGridAdapter = new Gv_WeChatListAdapter(mContext,wechatList);
					gv_webchat_pop.setAdapter(weChatGridAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}

				super.onPostExecute(result);
			}

		}
		
		@SuppressWarnings("deprecation")
		public class Gv_WeChatPopupWindow extends PopupWindow {

			/**
			 * Inflates the popup layout, plays the fade and slide-in animations, and fills the
			 * screen. The empty BitmapDrawable background together with outside-touchable lets
			 * touches outside the content dismiss the window. gv_webchat_pop is set before
			 * GetDataTask runs, because that task's onPostExecute binds the adapter to it.
			 */
			public Gv_WeChatPopupWindow(Context mContext, View parent) throws Exception {
				View view = View.inflate(mContext, R.layout.popwindow_gv_wechat,null);
				view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_in));
				LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
				ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_1));

				gv_webchat_pop = (WholeGridView)view.findViewById(R.id.gv_webchat_pop);
				setWidth(ViewGroup.LayoutParams.FILL_PARENT);
				setHeight(ViewGroup.LayoutParams.FILL_PARENT);

				setBackgroundDrawable(new BitmapDrawable());
				setFocusable(true);
				setOutsideTouchable(true);
				setContentView(view);
				showAtLocation(parent, Gravity.CENTER, 0, 0);

				new GetDataTask().execute(ONLINE);
				
				view.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves the touch unconsumed after the dismiss.
						weChatPopup.dismiss();
						return false;
					}
				});

			}

		}
		class MyGridViewAdapter extends BaseAdapter {
			/**
			 * One holder field is shared by all calls; it only holds the holder of the view being
			 * bound in the current getView call.
			 */
			private ViewHoledr holedr = null;
			
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// New cells get the square size from itemWidth1 and param, which are computed
					// from the screen density before the adapter exists.
					convertView = View.inflate(FinishedTaskDetailActivity.this.mContext, R.layout.pic_filter_grid_item, null);
					holedr = new ViewHoledr();
					holedr.iv1 = (ImageView) convertView.findViewById(R.id.pic_filter_grid_item_imageView);
					holedr.iv1.setLayoutParams(param);
					RelativeLayout itemlayout = (RelativeLayout) convertView.findViewById(R.id.itemlayout);
					itemlayout.setLayoutParams(new AbsListView.LayoutParams(itemWidth1,itemWidth1));
					convertView.setTag(holedr);
				} else {
					holedr = (ViewHoledr) convertView.getTag();
				}
				// Guards against a position beyond the current list. The tag records which URL the
				// ImageView was asked to load.
				if (position < list.size()) {
					Log.e("horPath_list.get(position)===", list.get(position));
					// Loads the URL asynchronously through ImageManager, showing gv_default until
					// the image arrives. It is requested at 80 by 80, matching the 80dp cell
					// length used in the layout sums.
					imageManager.displayImage(holedr.iv1, list.get(position), R.drawable.gv_default, 80,80);
					holedr.iv1.setTag(list.get(position));
				}
				return convertView;
			}
		}
		
		static class ViewHoledr {
			ImageView iv1;
		}

		/**
		 * Only the ONLINE argument triggers a fetch; any other argument is passed straight through
		 * as the result string. Either way onPostExecute decrypts the result before parsing it.
		 */
		class getMyFinishTaskDetailTask  extends AsyncTask<String, String, String> {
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
						request = getMyFinishTaskDetailJSONObject();
						// The request is sent as a single form field named para, holding the
						// AES-encrypted JSON built with the shared key and IV.
						String para = "para=" + AES.encrypt(Constants.key,Constants.iv, request);
						if (isInternetPresent) {
							try {
								// Network errors are only logged, so str stays empty; that empty
								// string then reaches onPostExecute and ends in the failure toast.
								str = Network_connection.postUrlData(Constants.new_url, para);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						} else {
							// Offline, the plain request text is the lookup key into the local
							// store.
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
					// Any exception from decryption, parsing or a missing key reaches the catch at
					// the end. org.json's getString throws when a key is absent, so all later UI
					// updates are skipped. Result codes other than 0, 2 and 3 only dismiss the
					// dialog.
					String str=AES.decrypt(Constants.key, Constants.iv, result);
					JSONObject json = new JSONObject(str) ;
					String s_result = json.getString("result");
					if("0".equals(s_result))
					{

						JSONObject jso = new JSONObject(json.getString("data")) ;
						member_task_id = jso.getString("member_task_id");
						task_id = jso.getString("task_id");
						task_title = jso.getString("task_title");
						task_vip_price = jso.getString("task_vip_price");
						task_normal_price = jso.getString("task_normal_price");
						status = jso.getString("status");
						left_vote_num = jso.getString("left_vote_num");
						task_vote_type = jso.getString("task_vote_type");
						task_photo_type = jso.getString("task_photo_type");
						member_vote_num = jso.getString("member_vote_num");
						task_vote_num = jso.getString("task_vote_num");
						wechat_str = jso.getString("wechat_str");
						is_img = jso.getString("is_img");
						task_des = jso.getString("task_des");
						
						wechatList = new ArrayList<WeChatModel>();
						gridWechatList = new ArrayList<WeChatModel>();
						String[] wechatNums;
						int wechatCount =0;
						if(!"".equals(wechat_str)){
							
							// Example: "a,b,c,d,e" gives five entries in wechatList and the first
							// four in gridWechatList, and "show all" stays visible; "a,b" gives
							// two in each and hides "show all". String.split drops trailing empty
							// items, so "a,b," still counts two.
							wechatNums = wechat_str.split(",");  
							wechatCount = wechatNums.length;
							for(int i=0;i<wechatNums.length;i++){
								WeChatModel wc = new WeChatModel();
								wc.setWechat_num(wechatNums[i]);
								wechatList.add(wc);
							}
							
							if(wechatNums.length > 4){
								for(int i=0;i<4;i++){
									WeChatModel wc = new WeChatModel();
									wc.setWechat_num(wechatNums[i]);
									gridWechatList.add(wc);
								}
							}
							else if(!(wechatNums.length > 4) && wechatNums.length >0 ){
								for(int i=0;i<wechatNums.length;i++){
									WeChatModel wc = new WeChatModel();
									wc.setWechat_num(wechatNums[i]);
									gridWechatList.add(wc);
								}
								tv_webchat_all.setVisibility(View.GONE);
							}
							
						}
						// When wechat_str is empty, both lists stay empty and wechatCount stays 0.
						weChatGridAdapter = new Gv_WeChatListAdapter(mContext,gridWechatList);
						gv_webchat.setAdapter(weChatGridAdapter);
						
						tv_title.setText(jso.getString("task_title"));
						tv_vip_price.setText("VIP用户 : "+jso.getString("task_vip_price")+"积分/票");
						tv_nomorl_price.setText("普通用户 : "+jso.getString("task_normal_price")+"积分/票");
						tv_1_1.setText(jso.getString("status"));
						tv_2_1.setText(jso.getString("left_vote_num")+"票");
						// Only the codes 0 and 1 are mapped to labels; any other value leaves the
						// view's previous text. The photo-type mapping below follows the same
						// rule.
						if("0".equals(jso.getString("task_vote_type"))){
							tv_3_1.setText("终身一票");
						}
						if("1".equals(jso.getString("task_vote_type"))){
							tv_3_1.setText("每日一票");
						}
						if("0".equals(jso.getString("task_photo_type"))){
							tv_4_1.setText("一图一票");
						}
						if("1".equals(jso.getString("task_photo_type"))){
							tv_4_1.setText("两张一票");
						}
						// A limit of 0 is shown with the "unlimited" label; any other value is
						// shown with its count.
						if("0".equals(jso.getString("member_vote_num"))){
							tv_5_1.setText("不限");
						}
						else
							tv_5_1.setText(jso.getString("member_vote_num")+"次");
						if("0".equals(jso.getString("task_vote_num"))){
							tv_6_1.setText("不限");
						}
						else
							tv_6_1.setText(jso.getString("task_vote_num")+"个");
						
						if("0".equals(jso.getString("is_img"))){
							imageViewAvatar.setVisibility(View.INVISIBLE);

						}
						else {
							imageViewAvatar.setVisibility(View.VISIBLE);
							fb.display(imageViewAvatar, jso.getString("task_img"));
						}
						// The second image uses is_imgs and task_imgs, which are not stored in
						// fields; if either key is absent, the rest of this block is skipped.
						if("0".equals(jso.getString("is_imgs"))){
							imageViewAvatars.setVisibility(View.INVISIBLE);
						}
						else {
							imageViewAvatars.setVisibility(View.VISIBLE);
							fb.display(imageViewAvatars, jso.getString("task_imgs"));
						}
						tv_task_des.setText(Html.fromHtml(jso.getString("task_des")));
						// Only the two status strings checked here reveal status views; any other
						// task_status leaves all three hidden as laid out.
						if("进行中".equals(jso.getString("task_status"))){
							order_status_running.setVisibility(View.VISIBLE);
						}
						else if("已完成".equals(jso.getString("task_status"))){
							order_status_finished.setVisibility(View.VISIBLE);
							order_status_finished.setText("已完成("+jso.getString("success_num")+")");
							order_status_failed.setVisibility(View.VISIBLE);
							order_status_failed.setText("失败("+jso.getString("fail_num")+")");
						}
						if(!"".equals(jso.getString("success_integral")))
							success_integral.setText(""+jso.getString("success_integral"));
						// The list is replaced rather than cleared. The adapter, created below,
						// reads the field on every call, so it always sees this new list.
						list = new ArrayList<String>();
						for (int i = 0; i < json.getJSONObject("data").getJSONArray("upload_img").length(); i++) {
							list.add(json.getJSONObject("data")
									.getJSONArray("upload_img").getString(i));
						}
						
						tv_WeChat_info.setText("已选择微信("+wechatCount+")");
						
						int size = list.size();
						int length = 80;
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						float density = dm.density;
						// Example with 3 images at density 2.0: 3 × 84 × 2 = 504, plus (3 − 2) ×
						// 10 = 10, gives a width of 514 px, and itemWidth1 = 160 px. One column
						// per image keeps the grid in a single horizontal row.
						int gridviewWidth = (int) (size * (length + 4) * density) + (size - 2) * 10;
						itemWidth1 = (int) (length * density);

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
						grid.setLayoutParams(params);
						grid.setColumnWidth(itemWidth1);
						grid.setHorizontalSpacing(10);
						grid.setStretchMode(GridView.NO_STRETCH);
						grid.setNumColumns(size);

						// param and itemWidth1 must be set before the adapter is attached, because
						// getView reads both when it inflates cells.
						param = new RelativeLayout.LayoutParams(itemWidth1,itemWidth1);
						myGridViewAdapter = new MyGridViewAdapter();
						grid.setAdapter(myGridViewAdapter);
						myGridViewAdapter.notifyDataSetChanged();
					}
					else if("2".equals(s_result))
					{
						Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					else if("3".equals(s_result))
					{
						Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
						// Jump_intent already finishes this activity after starting the recharge
						// screen.
						Jump_intent(RechargeFreezeActivity.class,bundle);
						finish();
					}
				progress_Dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					// The same "network failed, try again later" message covers both network
					// errors and malformed or incomplete replies.
					Toast.makeText(mContext, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
					progress_Dialog.dismiss();
				}

				super.onPostExecute(result);
			}

		}
}
