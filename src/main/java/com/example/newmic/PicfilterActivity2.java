/*
 * Implements an image picker: one page lists the device's image folders, and a second page shows
 * one folder's images in a grid. A strip of selected thumbnails and a "count/limit" counter track
 * the current selection. onCreate reads the caller's preselection and a SelectImageInfo from the
 * Intent and builds the views. It then starts a thread that queries MediaStore and groups image
 * paths by folder into static collections, and posts message 1 so the UI thread can attach the
 * two-page adapter. The static fields let the static fragment class reach this instance's views
 * and lists. Send returns the selected paths with result code 1.
 */
package com.example.newmic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.newmic.adapter.GridViewAdapter;
import com.example.newmic.util.ImageManager;
import com.example.newmic.util.MyViewPager;
import com.example.newmic.util.SelectImageInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按相册选择图片的界面
 */
public class PicfilterActivity2 extends FragmentActivity {
	/**
	 * Of these columns, only DATA is read, by getColumnData.
	 */
	String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME};
	/**
	 * Maps a folder path, ending in "/", to its image paths in cursor order. It is filled on the
	 * loading thread and read by the folder list and by folder clicks.
	 */
	static HashMap<String , ArrayList<String>> pathsByFolder;
	private RelativeLayout image_header_relative;
	/**缩略图解码的目标宽度和高度*/
	public static final float DISPLAY_WIDTH = 200;
	public static final float DISPLAY_HEIGHT =  200;
	static LinearLayout sendBtn;
	static Button leftBtn;
	private Button rightBtn;
	public static Context mContext;
	/**
	 * Holds folder keys in the order each folder first appears in the cursor; a row position on
	 * the list page indexes into it.
	 */
	static ArrayList<String>  stringList;
	static TextView send_text;
	private TextView title_tv;
	private TextView send_name_text;
	private Intent intent;
	/**照片位置*/
	private static ArrayList<String>  dataList  = new ArrayList<String>();
	/**選中的圖片位置的集合*/
	static ArrayList<String> selectedDataList = new ArrayList<String>();
	/**选择照片标题栏可自定义*/	
	private SelectImageInfo selectImageInfo;
	/**图片网格适配器*/
	static GridViewAdapter gridImageAdapter;
	/**
	 * Points to the most recently created picker. Fragments call through it, and the loading code
	 * compares it with "this" to tell whether this picker has been replaced.
	 */
	public static PicfilterActivity2 picfilterActivity;
	public static String[] projection1 = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
	public static String[] projection2 = { MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA };
	static Animation shake;   //震动
	/**
	 * The selection limit defaults to 9 and is replaced only when SelectImageInfo.getNum() is
	 * nonzero. Because it is static, a later picker opened with num 0 keeps the previous limit.
	 */
	static int imageSize = 9;
	/**
	 * The Handler is created during construction on the main thread, so handleMessage runs on the
	 * UI thread.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// A picker that was replaced meanwhile (recreated or opened again) leaves the pager to it.
				if (picfilterActivity != PicfilterActivity2.this)
				{
					break;
				}
				//数据加载完毕,设置ViewPager的适配器
				mAdapter = new MyAdapter(getSupportFragmentManager());
				mPager.setAdapter(mAdapter);
				mPager.setCurrentItem(0);
				break;
			default:
				break;
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		picfilterActivity = this;
		setContentView();
		findViewById();
		setListener();
		// The MediaStore query runs off the main thread; init reports back through the handler.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				init();
			}
		}).start();
	}

	/**设置内容View*/
	public void setContentView()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picfilter);
		selectImageInfo = new SelectImageInfo();
		intent = getIntent();
		// This replaces the static list with the caller's selection, or with an empty one when the
		// extra is absent.
		selectedDataList = intent.getStringArrayListExtra("dataList");
		if (selectedDataList == null)
		{
			selectedDataList = new ArrayList<String>();
		}
		// The caller must pass a "select_image_info" extra, because getNum is called on it without
		// a null check.
		selectImageInfo = (SelectImageInfo) intent.getSerializableExtra("select_image_info");
		if (selectImageInfo.getNum() != 0)
		{
			imageSize = selectImageInfo.getNum();
		}
	}
	
	/**初始化View*/
	public void findViewById()
	{
		// Fresh collections replace the static ones here. This happens before onCreate starts the
		// scan thread, so the scan fills this picker's map and list.
		pathsByFolder = new HashMap<String, ArrayList<String>>();
		stringList = new ArrayList<String>();
		selectedImageLayout = (LinearLayout)findViewById(R.id.selected_image_layout);
		sendBtn = (LinearLayout)findViewById(R.id.send_button);
		send_text = (TextView)findViewById(R.id.send_num_text);
		send_name_text = (TextView)findViewById(R.id.send_name_text);
		mPager = (MyViewPager)findViewById(R.id.filterPager);
		leftBtn = (Button)findViewById(R.id.img_title_left_btn);
		rightBtn = (Button)findViewById(R.id.img_title_right_btn);
		title_relative = (RelativeLayout)findViewById(R.id.title_relative);
		image_header_relative = (RelativeLayout)findViewById(R.id.image_header_relative);
		title_tv = (TextView)findViewById(R.id.img_title_textview);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		// This must run after selectedImageLayout and send_text are looked up above, because it
		// adds views to the first and writes to the second.
		initSelectImage();
		
		
		myListAdapter = new MyListPisAdapter();
		scrollview = (HorizontalScrollView)findViewById(R.id.scrollview);
		if (selectImageInfo.getTitle_name() != null && !selectImageInfo.getTitle_name().equalsIgnoreCase(""))
		{
			title_tv.setText(selectImageInfo.getTitle_name());
		} else
		{
			title_tv.setText("相册");
		}
		if (selectImageInfo.getTitle_bg() != 0)
		{
			title_relative.setBackgroundResource(selectImageInfo.getTitle_bg());
		} else
		{
			title_relative.setBackgroundResource(R.color.select_image_bg);
		}
		if (selectImageInfo.getTitle_img_bg() != 0)
		{
			image_header_relative.setBackgroundResource(selectImageInfo.getTitle_img_bg());
		} else
		{
			image_header_relative.setBackgroundResource(R.drawable.img_header_bg);
		}
		// Since && binds tighter than ||, the button shows when a background is set or when a
		// non-empty name is set.
		if (selectImageInfo.getTitle_left_bg() != 0 || selectImageInfo.getTitle_left_name() != null && !selectImageInfo.getTitle_left_name().equalsIgnoreCase(""))
		{
			leftBtn.setVisibility(View.VISIBLE);
			if (selectImageInfo.getTitle_left_bg() != 0)
			{
				leftBtn.setBackgroundResource(selectImageInfo.getTitle_left_bg());
			} else
			{
				leftBtn.setBackgroundResource(R.drawable.btn_common);
			}
			if (selectImageInfo.getTitle_left_name() !=null && !selectImageInfo.getTitle_left_name().equalsIgnoreCase(""))
			{
				leftBtn.setText(selectImageInfo.getTitle_left_name());
			}
		} else
		{
			leftBtn.setVisibility(View.GONE);
		}
		if (selectImageInfo.getTitle_right_bg() != 0 || selectImageInfo.getTitle_right_name() != null && !selectImageInfo.getTitle_right_name().equalsIgnoreCase(""))
		{
			rightBtn.setVisibility(View.VISIBLE);
			if (selectImageInfo.getTitle_right_bg() != 0)
			{
				rightBtn.setBackgroundResource(selectImageInfo.getTitle_right_bg());
			} else
			{
				rightBtn.setBackgroundResource(R.drawable.btn_common);
			}
			if (selectImageInfo.getTitle_right_name() !=null &&!selectImageInfo.getTitle_right_name().equalsIgnoreCase(""))
			{
				rightBtn.setText(selectImageInfo.getTitle_right_name());
			}
		} else
		{
			rightBtn.setVisibility(View.GONE);
		}
		if (selectImageInfo.getSend_but_bg() != 0)
		{
			sendBtn.setBackgroundResource(selectImageInfo.getSend_but_bg());
		} else
		{
			sendBtn.setBackgroundResource(R.drawable.btn_common);
		}
		if (selectImageInfo.getSend_text_color() != 0)
		{
			// The value is used as a color resource id, not as a color value.
			send_name_text.setTextColor(getResources().getColor(selectImageInfo.getSend_text_color()));
			send_text.setTextColor(getResources().getColor(selectImageInfo.getSend_text_color()));
		} else 
		{
			send_name_text.setTextColor(getResources().getColor(R.color.select_but_bg));
			send_text.setTextColor(getResources().getColor(R.color.select_but_bg));
		}
	}
		
	/***設置已經選擇的的圖片*/
	private void initSelectImage() 
	{
		if (selectedDataList != null)
		{
			// Each preselected path gets a strip thumbnail and a hashMap entry, so removePath can
			// later find and remove it.
			for (final String path : selectedDataList) 
			{
				ImageView imageView = (ImageView)LayoutInflater.from(mContext).inflate(R.layout.horizonta_list_item, selectedImageLayout, false);
				selectedImageLayout.addView(imageView);
				hashMap.put(path, imageView);
				imageView.setImageBitmap(decodeBitmap(path));
				imageView.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						removePath(path);
						// The grid page may not be built yet while the media scan runs.
						if (gridImageAdapter != null)
						{
							gridImageAdapter.notifyDataSetChanged();
						}
					}
				});
			}
			// For example, 3 preselected paths with a limit of 9 show "3/9".
			send_text.setText(selectedDataList.size() + "/" +imageSize);
			}
	}
	/**imageLayout*/
	LinearLayout selectedImageLayout;
	HorizontalScrollView scrollview;
	/**
	 * Maps each selected path to its thumbnail in the strip. A key being present is what marks a
	 * path as selected for removePath and the grid listener.
	 */
	HashMap<String , ImageView> hashMap  = new HashMap<String , ImageView>();  
	/**
	 * Removes the strip view, the map entry and the list entry, then refreshes the counter. It
	 * returns false when the path was not selected, which the grid listener uses to decide whether
	 * to shake the send button.
	 */
	public boolean removePath(String path) 
	{
		if (hashMap.containsKey(path)) 
		{
			selectedImageLayout.removeView(hashMap.get(path));
			hashMap.remove(path);
			removeOneData(selectedDataList, path);
			send_text.setText(selectedDataList.size() + "/" +imageSize);
			return true;
		}
		return false;
	}
	/**移除某一数据*/
	private void removeOneData(ArrayList<String> list , String path)
	{
		// Only the first entry equal to path is removed.
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).equals(path))
			{
				list.remove(i);
				break;
			}
		}
	}

	public void setListener()
	{
		// Closing here sets no result.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// From the grid page this returns to the folder list; from the list page it
				// finishes the picker.
				if (mPager.getCurrentItem() == 0)
				{
					finish();
				}
				mPager.setCurrentItem(0);
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends only when the count is within the limit, putting the selected paths under
				// "dataList" with result code 1.
				if (selectedDataList.size() <= imageSize)
				{
					Intent intent = new Intent();
					intent.putStringArrayListExtra("dataList", selectedDataList);
					setResult(1, intent);
					finish();
				}
			}
		});
	}
	private void init() 
	{
		// A null selection queries all external images, in the provider's default order.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		getColumnData(cursor);
		// The message is sent even when the cursor was null or empty, so the pager is still built,
		// with an empty folder list.
		handler.sendEmptyMessage(1);
	}
	/**
	 * 按所在文件夹对图片路径分组
	 */
	private void getColumnData(Cursor cur)
	{
		// A null or empty cursor leaves the collections empty; a non-null cursor is still closed.
		if (cur == null || !cur.moveToFirst())
		{
			if (cur != null)
			{
				cur.close();
			}
			return;
		} 
		do 
		{
			// If the loading thread is interrupted, scanning stops and keeps only the folders
			// grouped so far. A replaced picker (recreated or opened again) stops too: the static
			// lists are then the new picker's, which its own scan fills.
			if (Thread.interrupted() || picfilterActivity != this) 
			{
				break;
			}
			// 获取图片的路径
			String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			// The key is everything up to and including the last "/". For example,
			// "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera/".
			String folderFile = path.substring(0, path.lastIndexOf("/") + 1);
			// The first image of a folder creates its list and appends the key, which keeps
			// stringList in first-seen order.
			if (pathsByFolder.get( folderFile) != null)
			{
				pathsByFolder.get(folderFile).add(path);
			} else 
			{
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(path);
				pathsByFolder.put(folderFile, paths);
				stringList.add(folderFile);
			}
		} while (cur.moveToNext());
		if (cur != null) 
		{
			cur.close();
		}
	}
	/**
	 * Provides NUM_ITEMS pages and creates a MyFragment for each position.
	 */
	public static class MyAdapter extends FragmentPagerAdapter
	{
		public MyAdapter(FragmentManager fm) 
		{
			super(fm);
		}
		@Override
		public int getCount() 
		{
			return NUM_ITEMS;
		}
		@Override
		public Fragment getItem(int position) 
		{
			return MyFragment.newInstance(position);
		}
	}
	/**
	 * Page 0 shows the folder list and page 1 the image grid. Being static, the class reaches the
	 * picker only through static fields and picfilterActivity.
	 */
	public static class MyFragment extends Fragment
	{
		/**当前fragment实例ID*/
		int mNum;
		/**
		 * 创建MyFragment实例
		 * @param num  页面序号
		 */
		static MyFragment newInstance(int num)
		{
			MyFragment f = new MyFragment();
			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);
			
			return f;
		}
		/**
		 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			// Without arguments, the fragment falls back to page 1, the grid.
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		}
		/**
		 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) 
		{
			
			View v = null;
			if (mNum == 0)
			{
				v = inflater.inflate(R.layout.pic_filter_list, container, false);
				ListView lv = (ListView) v.findViewById(R.id.pic_filter_listView);
				lv.setAdapter(myListAdapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
					{
						// This assumes page 1's view has already been built, because
						// gridImageAdapter is set only by the grid page's onCreateView.
						mPager.setCurrentItem(1);
						leftBtn.setVisibility(View.VISIBLE);
						gridImageAdapter.setDataList(pathsByFolder.get(stringList.get(position)));
					}
				});
				// The grid adapter reference is dropped whenever the list page's view is built;
				// the grid page sets a new one when its own view is created.
				if (gridImageAdapter != null)
				{
					gridImageAdapter = null;
				}
			}
			if (mNum == 1)
			{
				v = inflater.inflate(R.layout.pic_filter_gridview, container, false);
				GridView grid = (GridView)v.findViewById(R.id.gridView);
				// The grid shares selectedDataList, so selections made here and those removed
				// through the strip act on the same list.
				gridImageAdapter = new GridViewAdapter(PicfilterActivity2.mContext, dataList, selectedDataList, ImageManager.from(mContext));
				grid.setAdapter(gridImageAdapter);
				gridImageAdapter.setOnItemListener(new GridViewAdapter.OnItemListener() {
					@Override
					public void onItem(final ToggleButton toggleButton, int position, final String path, boolean isChecked) 
					{
						// At the limit, every toggle is undone. For example, with a limit of 9 and
						// 9 selected, tapping a selected image removes it and shows "8/9". Tapping
						// an unselected one finds no entry, so removePath returns false and the
						// send button shakes.
						if (selectedDataList.size() >= imageSize)
						{
							toggleButton.setChecked(false);
							if(!picfilterActivity.removePath(path))
							{
								sendBtn.startAnimation(shake);	
							}
						} else if (isChecked)
						{
							// The hashMap check keeps a path from being added twice to the strip
							// or the list.
							if (!picfilterActivity.hashMap.containsKey(path))
							{
								ImageView imageview = (ImageView)LayoutInflater.from(PicfilterActivity2.mContext).inflate(R.layout.horizonta_list_item, picfilterActivity.selectedImageLayout, false);
								picfilterActivity.selectedImageLayout.addView(imageview);
								// The 100 ms delay lets the new view be laid out before its width
								// is measured. For example, 1200 px of content in a 1080 px strip
								// gives offset 120, which scrolls the strip to its end.
								imageview.postDelayed(new Runnable() {
									@Override
									public void run() {
										int offset = picfilterActivity.selectedImageLayout.getMeasuredWidth() - picfilterActivity.scrollview.getWidth();
										if (offset > 0)
										{
											picfilterActivity.scrollview.smoothScrollTo(offset, 0);
										}
									}
								}, 100);
								picfilterActivity.hashMap.put(path, imageview);
								selectedDataList.add(path);
								imageview.setImageBitmap(picfilterActivity.decodeBitmap(path));
								imageview.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Tapping a strip thumbnail unchecks the toggle that
										// selected it and then deselects the path.
										toggleButton.setChecked(false);
										picfilterActivity.removePath(path);
									}
								});
								send_text.setText(selectedDataList.size() + "/" + imageSize);
							}
						} else 
						{
							// Unchecking an image below the limit deselects it.
							picfilterActivity.removePath(path);
						}
					}
				});
			}
			return v;
		}
		/**
		 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) 
		{
			super.onActivityCreated(savedInstanceState);
			// These lines only log which page was attached.
			if (mNum == 0)
			{
				System.out.println("000000000000000000");
			}
			if (mNum == 1)
			{
				System.out.println("111111111111111111");
			}
		}
		/**
		 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
		 */
		@Override
		public void onAttach(Activity activity) 
		{
			super.onAttach(activity);
		}
	}
	
	/**标题那一栏*/
	private RelativeLayout title_relative;
	/**页面数量*/
	static final int NUM_ITEMS = 2;
	/**ViewPager*/
	static MyViewPager mPager;
	private MyAdapter mAdapter;
	private static MyListPisAdapter myListAdapter;
	class MyListPisAdapter extends BaseAdapter	
	{
		@Override
		public int getCount() 
		{
			// The row count follows stringList, which is complete by the time the handler attaches
			// the pager.
			return stringList.size();
		}
		@Override
		public Object getItem(int position) 
		{
			return null;
		}
		@Override
		public long getItemId(int position) 
		{
			return 0;
		}
		/**
		 * The holder is reassigned on every getView call and is meaningful only within that call.
		 */
		private ViewHoledr holedr = null;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null)
			{
				convertView = View.inflate(PicfilterActivity2.this, R.layout.pic_filter_list_item, null);
				holedr = new ViewHoledr();
				holedr.imageView = (ImageView)convertView.findViewById(R.id.pic_filter_item_imageView);
				holedr.titleView = (TextView) convertView.findViewById(R.id.pic_filter_item_textView);
				convertView.setTag(holedr);
			} else 
			{
				holedr = (ViewHoledr) convertView.getTag();
			}
			// Each folder's first image is its 100x100 cover, with default_avatar as the
			// placeholder.
			ImageManager.from(mContext).displayImage(holedr.imageView, pathsByFolder.get(stringList.get(position)).get(0), R.drawable.default_avatar, 100, 100);
			// The trailing "/" is dropped and the last segment kept. For example,
			// "/sdcard/DCIM/Camera/" becomes "Camera", shown as "Camera(12)" for 12 images.
			folderName = stringList.get(position);
			folderName = folderName.substring(0,stringList.get(position).length() - 1);
			folderName = folderName.substring(folderName.lastIndexOf("/")+1);
			holedr.titleView.setText(folderName+"("+pathsByFolder.get(stringList.get(position)).size() +")");
			return convertView;
		}
		public String folderName = "";
	}
	/**
	 * Holds one folder row's views for reuse through the row's tag.
	 */
	static class ViewHoledr
	{
		ImageView imageView;
		TextView titleView;
		Bitmap newBit;
		Bitmap bitmap;
	}
	static class ViewHoledr1
	{
		CheckBox checkBox;
		ImageView thumbnailView;
		ImageView selectedView;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is taken over only when the left button is visible and the key is not a repeat;
		// otherwise the default handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && leftBtn.getVisibility() == View.VISIBLE)
		{
			if (mPager.getCurrentItem() == 0)
			{
				finish();	
			}else {
				mPager.setCurrentItem(0);	
			}
			
			return true;	
		} 
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 按目标尺寸缩小采样解码图片
	 *   
	 * @param path
	 *            图片路径
	 * @return 解码后的bitmap
	 */
	final Bitmap decodeBitmap(String path)
	{
		// The first pass reads only the image bounds. Each ratio is the dimension divided by 200,
		// rounded up.
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		int wRatio = (int) Math.ceil(op.outWidth / DISPLAY_WIDTH);
		int hRatio = (int) Math.ceil(op.outHeight / DISPLAY_HEIGHT);
		// Subsampling applies only when both ratios exceed 1, and then uses the larger one. For
		// example, 4000x3000 gives 20 and 15, so inSampleSize is 20, which the decoder may round
		// down to a power of two. A 1000x150 image has a height ratio of 1 and is decoded at full
		// size.
		if (wRatio > 1 && hRatio > 1) {
			if (wRatio > hRatio) {
				op.inSampleSize = wRatio;
			} else {
				op.inSampleSize = hRatio;
			}
		}
		op.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, op);
	}
}
