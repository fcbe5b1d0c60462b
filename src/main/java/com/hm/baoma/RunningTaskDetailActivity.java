/*
 * Shows one task the member is running, lets the member attach up to pic_num photos, and uploads
 * them to finish the task. findViewById starts getMyRunningTaskDetailTask, which sends an
 * AES-encrypted request, or queries the local ExecSql store when offline. Its decrypted reply
 * fills the task fields, the WeChat grids and pic_num. The bottom bar acts on style: in 0 it opens
 * the picture picker, and in 1 it starts SendTask. onActivityResult fills horPath_list from the
 * picker (request 1) or the camera (request 2) and switches style to 1. It also reloads or closes
 * the screen when the back-order screen returns (request 0), and the handler disables the bar
 * during an upload and enables it again afterwards.
 */
package com.hm.baoma;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.newmic.PicfilterActivity;
import com.example.newmic.util.ImageManager;
import com.example.newmic.util.SelectImageInfo;
import com.hm.baoma.adapter.Gv_WeChatListAdapter;
import com.hm.baoma.custom.MyGridView;
import com.hm.baoma.custom.WholeGridView;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.model.WeChatModel;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;
import com.hm.baoma.utils.FormFile;
import com.hm.baoma.utils.StaticFactory;
import com.loveplusplus.demo.image.ImagePagerActivity2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunningTaskDetailActivity extends BaseActivity{
	
	RelativeLayout rlLayout;
	RelativeLayout rl_bottom;
	ImageButton title_left_btn;
    TextView title_textview;
    TextView title_right_btn;
    TextView tv_webchat_all;
    TextView tv_photo_upload;
    TextView tv_WeChat_info;
    TextView tv;
    TextView tv_task_des;
    TextView tv_title;
    TextView tv_vip_price;
    TextView tv_nomorl_price;
    TextView tv_1_1;
    TextView tv_2_1;
    TextView tv_3_1;
    TextView tv_4_1;
    TextView tv_5_1;
    TextView tv_6_1;
    ImageView imageViewAvatar;
    ImageView imageViewAvatars;
    WholeGridView gv_webchat;
    WholeGridView gv_webchat_pop;
    MyGridView gridView1;
    
    /**
     * Created in findViewById; loads the task_img and task_imgs URLs from the detail reply into
     * the two avatar views.
     */
    private FinalBitmap fb;
    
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
    String task_img;
    /**
     * Taken from the reply key "wechat_str". The back-order button passes this value in the
     * bundle, which overrides the "wechat_json" text the detail task stored under the same key.
     */
    String wechat_str;
    /**
     * Refreshed from shared preferences when the back-order screen returns without closing the
     * whole task; here it is only printed.
     */
    String wechat_str_other = "";
    String member_task_id;
    /**
     * Maximum number of images as a decimal string. The picker, the camera button and the "(0/n)"
     * label all use it, so a reply with a non-numeric value makes those parseInt calls throw.
     */
    String pic_num = "0";
    String is_img;
    String task_des;
    
    
    /**
     * Cell size in pixels, 80dp times the screen density. It is set only when a picker result
     * arrives, and the adapter and param rely on it afterwards.
     */
    int itemWidth1;
    
    int style = 0; //默认 0 ：选照片     1 ：传照片
	
	/**
	 * Every WeChat account in the last reply; the popup's grid shows this list.
	 */
	private List<WeChatModel> wechatList;
	/**
	 * At most the first four accounts, shown in the inline grid.
	 */
	private List<WeChatModel> gridWechatList;
	
	Gv_WeChatPopupWindow weChatPopup;
	
	private MyGridViewAdapter myGridViewAdapter;
	/**
	 * One square itemWidth1 × itemWidth1 layout shared by every image view the adapter creates. It
	 * is rebuilt whenever a picker result changes the cell size.
	 */
	private RelativeLayout.LayoutParams param;
	private ImageManager imageManager;
	String id; 
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base class may build the views during this call, so mContext and imageManager are
		// assigned after it but before the retained list check below.
		super.onCreate(savedInstanceState);
		mContext = this;
		imageManager = ImageManager.from(this);
		// A non-empty list is kept. Only an empty one is replaced by the object retained from a
		// previous instance of the activity, which is cast to the path list.
		if (horPath_list.size() == 0) {
			Object data = getLastNonConfigurationInstance();
			if (data != null) {
				horPath_list = (ArrayList<String>) data;
			}
		}
	}

	@Override
	public void setContentView() {
		this.setContentView(R.layout.activity_add_member_task);
	}
	

	@Override
	public void findViewById() {
		// Reads member_task_id from the launching intent, because the first detail request needs
		// it. The reply replaces it later.
		mContext=this;
		fb = FinalBitmap.create(mContext);
		bundle = this.getIntent().getExtras();
		member_task_id = bundle.getString("member_task_id");
		rlLayout = (RelativeLayout) findViewById(R.id.main);
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("任务详情");
        title_right_btn = (TextView) findViewById(R.id.title_right_btn);
        title_right_btn.setText("退单");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_vip_price = (TextView) findViewById(R.id.tv_vip_price);
        tv_nomorl_price = (TextView) findViewById(R.id.tv_nomorl_price);
        tv_1_1 = (TextView) findViewById(R.id.tv_1_1);
        tv_2_1 = (TextView) findViewById(R.id.tv_2_1);
        tv_3_1 = (TextView) findViewById(R.id.tv_3_1);
        tv_4_1 = (TextView) findViewById(R.id.tv_4_1);
        tv_5_1 = (TextView) findViewById(R.id.tv_5_1);
        tv_6_1 = (TextView) findViewById(R.id.tv_6_1);
        tv_WeChat_info = (TextView) findViewById(R.id.tv_WeChat_info);
        gv_webchat =(WholeGridView) findViewById(R.id.gv_webchat);
        tv_webchat_all = (TextView) findViewById(R.id.tv_webchat_all);
        tv_photo_upload = (TextView) findViewById(R.id.tv_photo_upload);
        tv = (TextView) findViewById(R.id.tv);
        imageViewAvatar = (ImageView) findViewById(R.id.imageViewAvatar);
        imageViewAvatars = (ImageView) findViewById(R.id.imageViewAvatars);
        tv_task_des = (TextView) findViewById(R.id.tv_task_des);
        gridView1 = (MyGridView)findViewById(R.id.grid1);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        // The dialog stays up until the detail task's onPostExecute dismisses it, on both its
        // success and its error path.
        progress_Dialog.show();
		new getMyRunningTaskDetailTask().execute(ONLINE);
		// Runs after the task has been started, but the task reads horPath_list only through later
		// UI actions, so the first pick always starts from an empty list.
		horPath_list = new ArrayList<String>();
	}

	@Override
	public void setListener() {
		title_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RunningTaskDetailActivity.this.finish();//返回

			}
		});
		
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the current reply values into the shared bundle just before the jump, so
				// the back-order screen sees the latest wechat_str even after a reload.
				bundle.putString("wechat_str", wechat_str);
				bundle.putString("member_task_id", member_task_id);
				Jump_intent_for_result(BackMemberTaskWechatActivity.class, bundle,0);//跳转

			}
		});
		
		tv_webchat_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The popup shows itself inside its constructor. Its touch handler dismisses
					// it through weChatPopup.
					weChatPopup = new Gv_WeChatPopupWindow(mContext,rlLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		 
		tv_photo_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Despite its label, this control clears the selection. It swaps in a new empty
				// list, which the adapter sees because getCount reads the field, restores the
				// "(0/n)" label and returns the bar to picking mode.
				if(horPath_list.size() > 0) {
					horPath_list = new ArrayList<String>();
					myGridViewAdapter.notifyDataSetChanged();
					tv.setText("上传图片(0/"+pic_num+")");
					style = 0;
					tv_photo_upload.setVisibility(View.GONE);
				} else {
					Toast.makeText(mContext,"请先选择图片",Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		rl_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In style 0 the bar opens the picker only while fewer than pic_num images are
				// selected. In style 1 it uploads them.
				switch (style) {
				case 0:
					if(getSD()){
						// pic_num is set by a successful detail load and must be an integer string;
						// it is "0" until then. It caps how many images the picker may return.
						if(horPath_list.size() < Integer.parseInt(pic_num)){
							Intent intent = new Intent(mContext,PicfilterActivity.class);
							intent.putStringArrayListExtra("dataList", horPath_list);
							//传过去标题量
							SelectImageInfo selectImageInfo = new SelectImageInfo();
							selectImageInfo.setNum(Integer.parseInt(pic_num));
							selectImageInfo.setTitle_name("选择照片");
							selectImageInfo.setTitle_left_name("");
							selectImageInfo.setTitle_right_name("");
							selectImageInfo.setTitle_bg(R.color.black);
							selectImageInfo.setTitle_img_bg(R.drawable.header_bg);
							selectImageInfo.setTitle_left_bg(R.drawable.ico_back_selector);
							selectImageInfo.setTitle_right_bg(0);
							selectImageInfo.setSend_text_color(R.color.black);
							selectImageInfo.setSend_but_bg(R.drawable.btn_green_selector);
							intent.putExtra("select_image_info", selectImageInfo);
							startActivityForResult(intent,1); 
						}else{
							Toast.makeText(mContext, "最多可选"+pic_num+"张图片", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(mContext, "sd卡不可用", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					// Message 1 greys out the bar before the upload starts, so a second tap cannot
					// start another SendTask while one is in flight.
					progress_Dialog.show();
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					new SendTask().execute();
					break;
				default:
					break;
				}
				
			}
		});
		
		findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拍照：相机把照片存到 photoUri（相册中新建的一条），onActivityResult 再由它查出路径
				if(horPath_list.size() < Integer.parseInt(pic_num)){
					// Inserts an empty image row to get a content URI the camera writes into.
					// getData later looks the file path up through this same URI.
					photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(intent, 2);
				}else{
					Toast.makeText(mContext, "最多可选"+pic_num+"张图片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Opens the full-screen pager on the tapped image, passing the whole selection and
				// the index.
				Intent i = new Intent(mContext, ImagePagerActivity2.class);
				i.putStringArrayListExtra("images",horPath_list);
				i.putExtra("position", position);
				mContext.startActivity(i);

			}
		});
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 1 disables the bottom bar while an upload runs; message 2, sent after its
			// result, enables it again so that a refused or failed upload can be retried.
			switch (msg.what) {
			case 1:
				rl_bottom.setBackgroundResource(R.color.background_gray);
				rl_bottom.setClickable(false);
				rl_bottom.setFocusable(false);
				rl_bottom.setFocusableInTouchMode(false);
				break;
			case 2:
				rl_bottom.setBackgroundResource(R.color.task_bottom_color);
				rl_bottom.setClickable(true);
				rl_bottom.setFocusable(false);
				rl_bottom.setFocusableInTouchMode(false);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Set only by the camera button; getData falls back to it when the camera result has no data
	 * URI.
	 */
	private Uri photoUri;
	/**
	 * Local file paths of the selected images, in display order. The picker, the grid adapter, the
	 * pager and SendTask all read this one list, and request 1 replaces it wholesale with the
	 * picker's list.
	 */
	private ArrayList<String> horPath_list;
	
	
	/**
	 * Returns true only when the external storage state is exactly MEDIA_MOUNTED, so a read-only
	 * mount also counts as unavailable and blocks the picker.
	 */
	private boolean getSD() {
		String status = Environment.getExternalStorageState();
		boolean mounted = true;
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Log.v("TestFile", "SD card is not avaiable/writeable right now.");
			mounted = false;
		}
		return mounted;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the back-order screen; a cancelled photo picker (request 1) does not come here.
		switch (requestCode) {//返回
		case 0:
			// The back-order screen signals through shared preferences, not through resultCode.
			// "1" means every account was withdrawn, so the list screen is told to refresh with
			// tag 3 and this screen closes.
			if("1".equals(mSharedPreferences.getString("all_back", ""))) {
				Intent broadcast = new Intent(Constants.FLUSH_ACTION);
				broadcast.putExtra("tag", 3);
				mContext.sendBroadcast(broadcast);
				finish();
			} else {
				progress_Dialog.show();
				// Otherwise the screen reloads: the lists and adapter are dropped and the detail
				// task runs again, repopulating the grids, the labels and pic_num.
				bundle = this.getIntent().getExtras();
				wechat_str_other = mSharedPreferences.getString("wechat_str_other", "");
				System.out.println("wechat_str_other+++++++++++"+wechat_str_other);
				wechatList = null;
				gridWechatList = null;
				weChatGridAdapter = null;
				new getMyRunningTaskDetailTask().execute(ONLINE);
			}
			
			break;
		default:
			break;
		}
		
		// Handles the picker result and the camera path, which calls back in here with request 1.
		// A null data skips this block, so the previous selection stays as it was.
		if (requestCode == 1 && null != data) {
			horPath_list = data.getStringArrayListExtra("dataList");
			int size = horPath_list.size();
			int length = 80;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;
			// Width leaves 84dp per picked image, which is the 80dp cell plus room for spacing,
			// plus 10px for each gap between images. For 3 images at density 2 that is 3*84*2 +
			// 2*10 = 524px; for 1 image it is 168px. One column per image keeps all of them in a
			// single horizontal row.
			int gridviewWidth = (int) ((size * (84) * density) + (size-1) * 10);
			// 80dp in pixels, for example 160px at density 2. It is both the column width and the
			// square cell size.
			itemWidth1 = (int) (length * density);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					gridviewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			gridView1.setLayoutParams(params);
			gridView1.setColumnWidth(itemWidth1);
			gridView1.setHorizontalSpacing(10);
			gridView1.setStretchMode(GridView.NO_STRETCH);
			// One column per image, so the grid never wraps; it grows sideways instead.
			gridView1.setNumColumns(size);

			// Rebuilt before the new adapter is created, so its views pick up the current cell
			// size.
			param = new RelativeLayout.LayoutParams(
					itemWidth1, itemWidth1);
			myGridViewAdapter = new MyGridViewAdapter();
			gridView1.setAdapter(myGridViewAdapter);
			myGridViewAdapter.notifyDataSetChanged();
			// From here the bar uploads rather than picks, and the clear control becomes visible.
			tv.setText("完成任务");
			style = 1;
			tv_photo_upload.setVisibility(View.VISIBLE);
		}
		
		if (requestCode == 2 && resultCode == RESULT_OK) {
			try {
				/* 取得相片 */
				getData(data);// 获取相机返回的数据，并转换为Bitmap图片格式
				// 拍到的照片与相册选出的一样显示在网格中，并转为上传
				onActivityResult(1, RESULT_OK, new Intent().putStringArrayListExtra("dataList", horPath_list));
				Toast.makeText(mContext, data.toString(), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "照片获取失败", Toast.LENGTH_SHORT).show();
			}

		}
	}
	/**
	 * Builds one square thumbnail cell per path in horPath_list. getItem and getItemId are not
	 * used by this screen, so they return fixed values.
	 */
	class MyGridViewAdapter extends BaseAdapter {
		private ViewHoledr holedr = null;
		@Override
		public int getCount() {
			// Reads the activity's current list on each call, so replacing the list and calling
			// notifyDataSetChanged is enough to refresh the grid.
			return horPath_list.size();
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
		public View getView(int position, View view, ViewGroup viewgroup) {
			// Only a fresh cell gets its layout and holder. Recycled cells keep both and only get
			// new image content below.
			if (view == null) {
				view = View.inflate(mContext, R.layout.pic_filter_grid_item, null);
				holedr = new ViewHoledr();
				holedr.iv1 = (ImageView) view
						.findViewById(R.id.pic_filter_grid_item_imageView);
				// Both the image and its RelativeLayout container are forced to itemWidth1
				// squares, so every cell matches the column width set on the grid.
				holedr.iv1.setLayoutParams(param);
				RelativeLayout itemlayout=(RelativeLayout) view.findViewById(R.id.itemlayout);
				itemlayout.setLayoutParams(new AbsListView.LayoutParams(itemWidth1,itemWidth1));
				view.setTag(holedr);
			} else {
				holedr = (ViewHoledr) view.getTag();
			}
			// Guards against a stale position after the list was swapped for a shorter one.
			if (position < horPath_list.size()) {
				Log.e("horPath_list.get(position)===", horPath_list.get(position));
				imageManager.displayImage(holedr.iv1, horPath_list.get(position),R.drawable.gv_default, 80, 80);
				holedr.iv1.setTag(horPath_list.get(position));
			}
			return view;
		}
	}
	
	static class ViewHoledr {
		ImageView iv1;
	}

	/**
	 * Resolves the photo the camera saved to a file path through MediaStore, caches a downscaled
	 * bitmap of it and appends the path to horPath_list. Any failure shows a toast and leaves the
	 * list unchanged.
	 */
	public void getData(Intent data) {
		String path = "";
		//判断相机是否有返回数值
		Uri uri = null;
		// The URI the camera returns, when present, takes priority. Otherwise photoUri, the row
		// inserted before capture, is used.
		if (data != null && data.getData() != null) {
			uri = data.getData();
		}
		if (uri != null) {
			if (data != null && data.getData() != null) {
				uri = data.getData();
			}else{
				uri = photoUri;
			}
		} else {
			uri = photoUri;
		}
		// The path comes from the DATA column of the first row. If the query returns no cursor,
		// nothing is added.
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				String orientation = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
				System.out.println("orientation="+orientation);
				try {
					ExifInterface exifInterface = new ExifInterface(path);
					exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "照片获取失败", Toast.LENGTH_SHORT).show();
				}

			}
			// An empty path means the row was missing, so nothing is cached or added.
			if (!path.equals("")) {
				Bitmap bt = getSmallBitmap(path);
				// The cache key is the path followed by "100100", because the string concatenation
				// runs left to right; for example "/a.jpg" becomes "/a.jpg100100".
				imageManager.mMemoryCache.put(String.valueOf(path)+100+100, bt);
				horPath_list.add(path);
			 }
			 cursor.close();
		} else {
			Toast.makeText(mContext, "照片获取失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Decodes in two passes. The first reads only the dimensions, which are used to pick a
	 * power-free sample size for roughly 800 by 600. The second decodes the pixels at that reduced
	 * size.
	 */
	public static Bitmap getSmallBitmap(String filePath) {    
        final BitmapFactory.Options options = new BitmapFactory.Options();    
        options.inJustDecodeBounds = true;    
        BitmapFactory.decodeFile(filePath, options);    
            
        options.inSampleSize = calculateInSampleSize(options, 800, 600);    
            
        options.inJustDecodeBounds = false;    
       return BitmapFactory.decodeFile(filePath, options);    
    }
	
	/**
	 * Divides each dimension by its target, rounds each ratio, and keeps the smaller one, so
	 * neither side drops much below its target. Example: a 3264-wide, 2448-high image gives
	 * round(4.08)=4 both ways, which decodes to 816×612. A 2448-wide, 3264-high image gives width
	 * 3 and height 5, picks 3, and decodes to 816×1088. Images within 800×600 keep 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {    
        // Raw height and width of image    
        final int height = options.outHeight;    
        final int width = options.outWidth;    
        int inSampleSize = 1;    
        if (height > reqHeight || width > reqWidth) {    
            final int heightRatio = Math.round((float)height / (float)reqHeight);    
            final int widthRatio = Math.round((float)width / (float)reqWidth);    
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;    
        }    
       return inSampleSize;    
    }
	
	/**
	 * Does no background work. Its onPostExecute runs on the main thread once the popup
	 * constructor has assigned gv_webchat_pop, and attaches the full WeChat list to the popup's
	 * grid.
	 */
	class GetDataTask extends AsyncTask<String, String, String> {
		String request;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result="";
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				weChatGridAdapter = null;
				// Reuses the weChatGridAdapter field, so after the popup opens the field refers to
				// the popup's adapter rather than the inline grid's.
				weChatGridAdapter = new Gv_WeChatListAdapter(mContext,wechatList);
				gv_webchat_pop.setAdapter(weChatGridAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Shared between the inline grid and the popup grid; the detail task and GetDataTask each
	 * replace it.
	 */
	private Gv_WeChatListAdapter weChatGridAdapter;
	public class Gv_WeChatPopupWindow extends PopupWindow {
		
		/**
		 * Inflates the popup, starts its fade and slide-in animations, shows it full screen over
		 * parent, and then fills its grid through GetDataTask.
		 */
		public Gv_WeChatPopupWindow(Context mContext,View parent) throws Exception {
			View view = View.inflate(mContext, R.layout.popwindow_gv_wechat, null);  
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));  
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);  
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_1));  
			gv_webchat_pop =(WholeGridView) view.findViewById(R.id.gv_webchat_pop);
			
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);  
			// A non-null background together with the focusable and outside-touchable flags lets
			// the popup take touches and the back key.
			setBackgroundDrawable(new BitmapDrawable());  
			setFocusable(true);  
			setOutsideTouchable(true);  
			setContentView(view);  
			showAtLocation(parent, Gravity.CENTER, 0, 0);  
			// The grid is filled after showAtLocation, and only once gv_webchat_pop has been
			// assigned above.
			new RunningTaskDetailActivity.GetDataTask().execute(ONLINE);
			
			view.setOnTouchListener(new View.OnTouchListener() {  
			public boolean onTouch(View v, MotionEvent event) {  
					// Any touch on the popup's root dismisses it. weChatPopup is assigned once this
					// constructor returns, which is before any touch can be handled.
					weChatPopup.dismiss();
					return false;
				} 
			});
		}
	}
	
	
	/**
	 * Loads the task detail and fills every field, bundle entry and view on this screen. Its reply
	 * also sets pic_num, which gates picking and the camera.
	 */
	class getMyRunningTaskDetailTask extends AsyncTask<String, String, String> {
		String request;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result="";
			// With ONLINE the request is built and encrypted. Any other argument is passed through
			// as an already fetched reply.
			if (ONLINE.equals(params[0])) {
				try {
					request = getMyRunningTaskDetailJSONObject();
					String para = "para=" + AES.encrypt(Constants.key,
							Constants.iv, request);
					// With no connection the unencrypted request is passed to the local store.
					// onPostExecute still decrypts the result, so that store's reply must be in
					// the same encrypted form.
					if(isInternetPresent) {
						try {
							result = Network_connection.postUrlData(Constants.new_url, para);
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
		protected void onPostExecute(String result) {
			try {
				// Decryption or parsing failures, including the empty result left by a failed
				// post, fall to the catch block, which only dismisses the dialog.
				String str = AES.decrypt(Constants.key, Constants.iv, result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				if ("0".equals(s_result)) {
					JSONObject jso = new JSONObject(json.getString("data"));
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
	                // Field wechat_str comes from "wechat_str", while the bundle's "wechat_str"
	                // entry below holds the text of "wechat_json".
	                wechat_str = jso.getString("wechat_str");
	                pic_num = jso.getString("pic_num");
	                is_img = jso.getString("is_img");
	                pic_num = jso.getString("pic_num");
	                task_des = jso.getString("task_des");
	                
	                bundle.putString("member_task_id", jso.getString("member_task_id"));
	                bundle.putString("task_id", jso.getString("task_id"));
	                bundle.putString("task_title", jso.getString("task_title"));
	                bundle.putString("task_vip_price", jso.getString("task_vip_price"));
	                bundle.putString("task_normal_price", jso.getString("task_normal_price"));
	                bundle.putString("status", jso.getString("status"));
	                bundle.putString("left_vote_num", jso.getString("left_vote_num"));
	                bundle.putString("task_vote_type", jso.getString("task_vote_type"));
	                bundle.putString("task_photo_type", jso.getString("task_photo_type"));
	                bundle.putString("member_vote_num", jso.getString("member_vote_num"));
	                bundle.putString("task_vote_num", jso.getString("task_vote_num"));
	                bundle.putString("wechat_str", jso.getString("wechat_json"));
	                bundle.putString("pic_num", jso.getString("pic_num"));
	                bundle.putString("is_img", jso.getString("is_img"));
	                bundle.putString("task_img", jso.getString("task_img"));
	                bundle.putString("task_des", jso.getString("task_des"));
	                
					// Fresh lists are built on each reload, so a repeated load does not append to
					// the old entries.
					wechatList = new ArrayList<WeChatModel>();
					gridWechatList = new ArrayList<WeChatModel>();
					wechat_str.split(",");
					JSONArray array = jso.getJSONArray("wechat_json");
					for(int i = 0; i < array.length(); i++) {
						WeChatModel wc = new WeChatModel();
						wc.setWechat_num(array.getString(i));
						wechatList.add(wc);
					}
					
					// Example: 6 accounts give a 4-item inline grid, a 6-item popup list and the
					// label "(6)". With 1 to 4 accounts, all are shown and the "all" link is
					// hidden. With 0 accounts, neither branch runs and the link keeps its current
					// visibility.
					if(array.length()>4){
						for(int i = 0; i < 4; i++) {
							WeChatModel wc = new WeChatModel();
							wc.setWechat_num(array.getString(i));
							gridWechatList.add(wc);
						}
					} else if(array.length() <= 4 && array.length()>0){
						for(int i = 0; i < array.length(); i++) {
							WeChatModel wc = new WeChatModel();
							wc.setWechat_num(array.getString(i));
							gridWechatList.add(wc);
						}
						tv_webchat_all.setVisibility(View.GONE);
					}
					
					weChatGridAdapter = new Gv_WeChatListAdapter(mContext,gridWechatList);
					gv_webchat.setAdapter(weChatGridAdapter);
					
					tv_title.setText(jso.getString("task_title"));
					tv_vip_price.setText("VIP用户 : "+jso.getString("task_vip_price")+"积分/票");
					tv_nomorl_price.setText("普通用户 : "+jso.getString("task_normal_price")+"积分/票");
					tv_1_1.setText(jso.getString("status"));
					tv_2_1.setText(jso.getString("left_vote_num")+"票");
					// Only the codes "0" and "1" set these labels. Any other code leaves the
					// previous text.
					if("0".equals(jso.getString("task_vote_type"))) {
						tv_3_1.setText("终身一票");
					}
					if("1".equals(jso.getString("task_vote_type"))) {
						tv_3_1.setText("每日一票");
					}
					if("0".equals(jso.getString("task_photo_type"))) {
						tv_4_1.setText("一图一票");
					}
					if("1".equals(jso.getString("task_photo_type"))) {
						tv_4_1.setText("两张一票");
					}
					if("0".equals(jso.getString("member_vote_num"))) {
						tv_5_1.setText("不限");
					} else {
						tv_5_1.setText(jso.getString("member_vote_num")+"次");
					}
					if("0".equals(jso.getString("task_vote_num"))) {
						tv_6_1.setText("不限");
					} else {
						tv_6_1.setText(jso.getString("task_vote_num")+"个");
					}
					
					if("0".equals(jso.getString("is_img"))) {
						imageViewAvatar.setVisibility(ImageView.INVISIBLE);
					} else {
						imageViewAvatar.setVisibility(ImageView.VISIBLE);
						fb.display(imageViewAvatar,jso.getString("task_img"));
					}
					
					// getString throws when "is_imgs" or "task_imgs" is missing. The remaining
					// view updates are then skipped, but the fields and bundle above have already
					// been set.
					if("0".equals(jso.getString("is_imgs"))) {
						imageViewAvatars.setVisibility(ImageView.INVISIBLE);
					} else {
						imageViewAvatars.setVisibility(ImageView.VISIBLE);
						fb.display(imageViewAvatars,jso.getString("task_imgs"));
					}
					
					tv_task_des.setText(Html.fromHtml(jso.getString("task_des")));
					tv.setText("上传图片(0/"+jso.getString("pic_num")+")");
					tv_WeChat_info.setText("已选择微信("+array.length()+")");
				} else if ("2".equals(s_result)) {
					Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
				} else if("3".equals(s_result)) {
					Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
					Jump_intent(RechargeFreezeActivity.class, bundle);
					finish();
				}
				// The dialog is dismissed for every result code, including unknown ones.
				progress_Dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				progress_Dialog.dismiss();
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Builds the plain JSON request from the current member_task_id. The caller encrypts it, and
	 * the offline path uses it unencrypted.
	 */
	public String getMyRunningTaskDetailJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "getMyRunningTaskDetail");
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
	
	/**
	 * Uploads the selected images with the task identifiers as one multipart post, and then
	 * reports the outcome back on the main thread.
	 */
	class SendTask extends AsyncTask<Intent, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Intent... params) {
			String result = "";
			try {
				Map<String, String> map_params = new HashMap<String, String>();
				// member_id comes from shared preferences, and the ids come from the last detail
				// reply. member_mac is the device id, or the Wi-Fi MAC as a fallback.
				map_params.put("member_id", mSharedPreferences.getString("member_id", ""));
				map_params.put("task_id", task_id);
				map_params.put("member_task_id", member_task_id);
				map_params.put("member_mac", getIMEI());
				
				List<String> pic_path = horPath_list;
				List<FormFile> files = new ArrayList<FormFile>();

				// Each image is downscaled, written to a new JPEG at quality 50, and attached
				// under its own file name. Any exception abandons the whole upload with an empty
				// result.
				for(int i = 0; i < pic_path.size(); i++) { 
					File file = new File(getFileName(getSmallBitmap(pic_path.get(i))));//压缩图片
					System.out.println("flieName="+file.getName());
					FormFile newFile = new FormFile(file.getName(),file,file.getName(),"application/octet-stream");
					files.add(newFile);
				}
				// The reply is returned as plain text. Only the log line URL-decodes it.
				result = Network_connection.post(Constants.requestUrl, map_params, files);
				System.out.println("aaaaaaaaaaaaaaaaaa="+URLDecoder.decode(result));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Unlike the detail reply, this result is parsed without decryption. A failed post
				// leaves "", which throws JSONException, enables the bar again and dismisses the
				// dialog.
				JSONObject json = new JSONObject(result);
				String s_result = json.getString("result");
				// On success the list screen gets a refresh broadcast with tag 0 and this screen
				// closes.
				if ("0".equals(s_result)) {
					Toast.makeText(mContext,json.getString("data"), Toast.LENGTH_SHORT).show();
					Intent broadcast = new Intent(Constants.FLUSH_ACTION);
					broadcast.putExtra("tag", 0);
					mContext.sendBroadcast(broadcast);
					finish(); 
				} else if("2".equals(s_result)) {
					Toast.makeText(mContext,json.getString("msg"), Toast.LENGTH_SHORT).show();
				} else if("3".equals(s_result)){
					Toast.makeText(mContext,json.getString("msg"), Toast.LENGTH_SHORT).show();
					Jump_intent(RechargeFreezeActivity.class, bundle);
				}
				// Sent for every parsed result code, so the bar is enabled again whenever this
				// screen stays open.
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
				progress_Dialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
				progress_Dialog.dismiss();
			}
		}
	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
		Intent intent = new Intent(mContext, cla);
		if (null != bundle)
			intent.putExtras(bundle);
		startActivity(intent);
		this.finish();
	}
	
	/**
	 * Does not finish this screen, so the target's return reaches onActivityResult with the given
	 * request code.
	 */
	private void Jump_intent_for_result(Class<?> cla, Bundle bundle,int requestCode) {
		Intent intent = new Intent(this, cla);
		if (null != bundle)
			intent.putExtras(bundle);
		startActivityForResult(intent,requestCode);
	}

	
	//生成文件名并压缩
	public static String getFileName(Bitmap bitmap) {
		// Creates the image folder on external storage if needed, so opening the stream below does
		// not fail for a missing directory.
		File file = new File(Environment.getExternalStorageDirectory()
				+ StaticFactory.IMAGE_PATH);
		file.mkdirs();
		String fileName = Environment.getExternalStorageDirectory()
				+ StaticFactory.IMAGE_PATH + getPhotoFileName();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			// JPEG at quality 50. If the stream could not be opened, nothing is written and the
			// path below is still returned.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileName;
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String getPhotoFileName() {
		// Math.random()*100000 + 1 lies in [1, 100001), so the cast yields 1 to 100000.
		int randNum = (int) (Math.random()*100000 + 1);
		return String.valueOf(System.currentTimeMillis() + randNum) + ".jpg";
	}

	/**
	 * Reads the MAC address of the current Wi-Fi connection; it is used only as the device-id
	 * fallback.
	 */
	public String getMacAddress(){
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	public String getIMEI() {
		TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();
        System.out.println("getIMEI:"+szImei);
        // The empty-string check comes first and cannot throw on null, so both a null and an empty
        // device id switch to the Wi-Fi MAC.
        if ("".equals(szImei)||szImei==null||szImei.length()==0){
        	szImei=getMacAddress();
        }
        return szImei;
	}
	
}
