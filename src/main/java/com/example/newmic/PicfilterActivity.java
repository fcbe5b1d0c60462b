/*
 * Lets the user pick a fixed number of photos from the device's image store and returns the chosen
 * file paths to the caller. onCreate reads the caller's preselected paths and display settings
 * from the intent and styles the title bar. It then scans MediaStore on a worker thread, grouping
 * paths by folder into static collections. When the scan ends, a handler message installs a
 * two-page pager: page 0 lists folders and page 1 shows a grid of the tapped folder. Each
 * selection lives in both the static selectedDataList and hashMap (path to its thumbnail in a
 * horizontal strip), and removePath keeps the two and the counter in step.
 */
package com.example.newmic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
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
import android.widget.Toast;

import com.example.newmic.adapter.GridViewAdapter;
import com.example.newmic.util.ImageManager;
import com.example.newmic.util.MyViewPager;
import com.example.newmic.util.SelectImageInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most fields are static so the static MyFragment and MyAdapter classes can reach them, which also
 * means they carry over from one picker instance to the next; picfilterActivity marks the instance
 * that currently owns them.
 */
public class PicfilterActivity extends FragmentActivity {
	// 缩略图显示的宽和高
	public static final float DISPLAY_WIDTH = 200;
	/**
	 * These are floats, so decodeBitmap divides in floating point before rounding up: a 450-pixel
	 * side gives 2.25 and so a ratio of 3.
	 */
	public static final float DISPLAY_HEIGHT = 200;	
	private RelativeLayout image_header_relative;
	private RelativeLayout title_relative;
	private TextView title_tv;
	private Button rightBtn;
	static Button leftBtn;
	private MyAdapter mAdapter;
	private TextView send_name_text; 
	// 装载上面要素的容器
	static LinearLayout sendBtn;
	// ----viewPager对象----
	// 屏幕加载几个ViewPager
	static final int NUM_ITEMS = 2;
	static MyViewPager mPager;		
	
	private static MyListPisAdapter myListAdapter;
	/**
	 * Shows "selected/limit", for example "3/9", and is rewritten after every add and remove.
	 */
	static TextView send_text;
	// 保存文件夹路径和该文件夹下所有照片路径集合的HashMap集合
	static HashMap<String, ArrayList<String>> pathsByFolder;
	/**
	 * Created whenever page 1 builds its view and set to null when page 0 builds its view; folder
	 * taps and strip thumbnail taps call it.
	 */
	static GridViewAdapter gridImageAdapter;
	/**
	 * Folder paths, each ending in "/", in the order the scan first met them; folder list row
	 * positions index into this list.
	 */
	static ArrayList<String> stringList;
	
	// 保存已选照片路经的集合
	static ArrayList<String> selectedDataList = new ArrayList<String>();
	// 需要选择的图片数量
	static int imageSize =9;
	/**
	 * Set in onCreate to the newest instance; the fragments reach the activity through it, and the
	 * scan and the handler compare themselves against it.
	 */
	public static PicfilterActivity picfilterActivity;
	/**
	 * Caller settings: photo count, title texts and resource ids for backgrounds and colors, where
	 * 0, null or empty means use the default.
	 */
	private SelectImageInfo selectImageInfo;
	private Intent intent;
	LinearLayout selectedImageLayout;
	/**
	 * Of these columns, getColumnData reads only DATA.
	 */
	String[] columns = new String[] { MediaStore.Images.Media.DATA,
			MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
			MediaStore.MediaColumns.DISPLAY_NAME };
	HorizontalScrollView scrollview;
	static Animation shake;
	public static String[] projection1 = { MediaStore.Images.Thumbnails.IMAGE_ID,MediaStore.Images.Thumbnails.DATA };
	public static String[] projection2 = { BaseColumns._ID,MediaStore.Images.Media.DATA };
	// 查询所有照片的路径的集合
	private static ArrayList<String> dataList = new ArrayList<String>();
	// 已选照片路径对应的ImageView的HashMap
	HashMap<String, ImageView> hashMap = new HashMap<String, ImageView>();
	/**
	 * The application context, used by the static fragment code for inflation, image loading and
	 * toasts.
	 */
	public static Context mContext;
	/**
	 * The call order matters: setContentView loads the intent settings that findViewById reads,
	 * and findViewById creates the empty folder map and list before the scan thread starts filling
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		mContext = getApplicationContext();	
		picfilterActivity = this;
		setContentView();
		findViewById();
		setListener();
		// 找寻SD卡中的图片，因为是耗时操作，所以要在子线程中完成
		new Thread(new Runnable() {
			public void run() {
				init();
			}
		}).start();
	}
	/**
	 * Overloads the framework name: it requests a title-less window, which must happen before
	 * setContentView(int), loads the layout, and reads the caller's extras.
	 */
	public void setContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picfilter);
		selectImageInfo = new SelectImageInfo();
		intent = this.getIntent();
		// Replaces the static list with the caller's list; this is null when the extra is absent,
		// which initSelectImage checks for.
		selectedDataList = intent.getStringArrayListExtra("dataList");
		selectImageInfo = (SelectImageInfo) intent.getSerializableExtra("select_image_info");
		// 获得传递图片显示数量;
		if(selectImageInfo.getNum()!=0){
			// Only a nonzero count replaces the limit; with 0 the static field keeps its value,
			// which is 9 unless an earlier picker set another.
			imageSize=selectImageInfo.getNum();
		}		
	}
	/**
	 * Also overloads a framework name: it makes a fresh folder map and list so each picker's scan
	 * starts empty, binds the views, and styles the title bar, buttons and send area from
	 * selectImageInfo.
	 */
	public void findViewById() {
		// 第一集合：用来保存同一个文件夹下的所有路径，然后把所获得的集合放到第一个
	    // HashMap集合中,每个key保存文件夹的路径,value保存文件路径的集合		
		pathsByFolder = new HashMap<String, ArrayList<String>>();
		// 保存文件夹路径的集合
		stringList = new ArrayList<String>();
		selectedImageLayout = (LinearLayout) this.findViewById(R.id.selected_image_layout);
		sendBtn = (LinearLayout) this.findViewById(R.id.send_button);
		send_text = (TextView) this.findViewById(R.id.send_num_text);
		send_name_text = (TextView) this.findViewById(R.id.send_name_text);
		mPager = (MyViewPager)this.findViewById(R.id.filterPager);		
		leftBtn =  (Button) this.findViewById(R.id.img_title_left_btn);
		rightBtn =  (Button) this.findViewById(R.id.img_title_right_btn);		
		title_relative = (RelativeLayout) this.findViewById(R.id.title_relative);
		image_header_relative = (RelativeLayout) this.findViewById(R.id.image_header_relative);
		title_tv = (TextView) this.findViewById(R.id.img_title_textview);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		// 初始化选中图片的父布局
		initSelectImage();
		myListAdapter = new MyListPisAdapter();
		scrollview = (HorizontalScrollView) this.findViewById(R.id.scrollview);
		if (selectImageInfo.getTitle_name() != null&& !selectImageInfo.getTitle_name().equalsIgnoreCase("")) {
			title_tv.setText(selectImageInfo.getTitle_name());
		} else {
			title_tv.setText("相册");
		}
		if (selectImageInfo.getTitle_bg() != 0) {
			title_relative.setBackgroundResource(selectImageInfo.getTitle_bg());
		} else {
			title_relative.setBackgroundResource(R.color.select_image_bg);
		}
		if (selectImageInfo.getTitle_img_bg() != 0) {
			image_header_relative.setBackgroundResource(selectImageInfo.getTitle_img_bg());
		} else {
			image_header_relative.setBackgroundResource(R.drawable.img_header_bg);
		}
		// The left button is hidden only when it has neither a background nor a name; otherwise it
		// shows with btn_common as its fallback background, and keeps its layout text when no name
		// is given.
		if (selectImageInfo.getTitle_left_bg() == 0&& (selectImageInfo.getTitle_left_name() == null|| selectImageInfo.getTitle_left_name().equalsIgnoreCase(""))) {
			leftBtn.setVisibility(View.GONE);
		} else {
			leftBtn.setVisibility(View.VISIBLE);
			if (selectImageInfo.getTitle_left_bg() != 0) {
				leftBtn.setBackgroundResource(selectImageInfo.getTitle_left_bg());
			} else {
				leftBtn.setBackgroundResource(R.drawable.btn_common);
			}
			if (selectImageInfo.getTitle_left_name() != null&& !selectImageInfo.getTitle_left_name().equalsIgnoreCase("")) {
				leftBtn.setText(selectImageInfo.getTitle_left_name());
			}
		}
		// The right button follows the same rule as the left one.
		if (selectImageInfo.getTitle_right_bg() == 0&& (selectImageInfo.getTitle_right_name() == null|| selectImageInfo.getTitle_right_name().equalsIgnoreCase(""))) {
			rightBtn.setVisibility(View.GONE);
		} else {
			rightBtn.setVisibility(View.VISIBLE);
			if (selectImageInfo.getTitle_right_bg() != 0) {
				rightBtn.setBackgroundResource(selectImageInfo.getTitle_right_bg());
			} else {
				rightBtn.setBackgroundResource(R.drawable.btn_common);
			}
			if (selectImageInfo.getTitle_right_name() != null&& !selectImageInfo.getTitle_right_name().equalsIgnoreCase("")) {
				rightBtn.setText(selectImageInfo.getTitle_right_name());
			}

		}
		
		if (selectImageInfo.getSend_but_bg() != 0) {
			sendBtn.setBackgroundResource(selectImageInfo.getSend_but_bg());
		} else {
			sendBtn.setBackgroundResource(R.drawable.btn_common);
		}
		// The setting is a color resource id resolved through getColor, and the same color goes to
		// both the label and the counter.
		if (selectImageInfo.getSend_text_color() != 0) {
			send_name_text.setTextColor(getResources().getColor(selectImageInfo.getSend_text_color()));
			send_text.setTextColor(getResources().getColor(selectImageInfo.getSend_text_color()));
		} else {
			send_name_text.setTextColor(getResources().getColor(R.color.select_but_bg));
			send_text.setTextColor(getResources().getColor(R.color.select_but_bg));
		}
	}

	/**
	 * Builds the strip from the caller's preselected paths: one thumbnail per path, registered in
	 * hashMap so removePath can later find it; the counter is set only when a list was passed.
	 */
	private void initSelectImage() {
			if (selectedDataList != null) {
				for (final String path : selectedDataList) {
					// 初始化每一个界面中包含图片的ImageView
					final ImageView imageView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.horizonta_list_item, selectedImageLayout, false);
					// 把生成的ImageView添加到选中的布局中
					selectedImageLayout.addView(imageView);
					this.hashMap.put(path, imageView);
					// 显示图片
					imageView.setImageBitmap(decodeBitmap(path));
					// Tapping a strip thumbnail deselects its path and redraws the grid with the
					// shortened selection.
					imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// 从选中照片的HashMap集合中把图片剔除
							removePath(path);
							gridImageAdapter.notifyDataSetChanged();

						}
					});
				}
				send_text.setText(selectedDataList.size() + "/" + imageSize);
			}	
	}

	/**
	 * For a selected path this removes its strip view, its hashMap entry and its list entry, then
	 * updates the counter and returns true; for any other path nothing changes and it returns
	 * false, which callers use to tell the two cases apart.
	 */
	public boolean removePath(String path) {
		if (this.hashMap.containsKey(path)) {
			this.selectedImageLayout.removeView(this.hashMap.get(path));
			this.hashMap.remove(path);
			removeOneData(selectedDataList, path);
			send_text.setText(this.selectedDataList.size() + "/" + imageSize);
			return true;
		}
		return false;
	}

	/**
	 * Removes only the first matching entry and then stops; nothing happens if the path is not in
	 * the list.
	 */
	private void removeOneData(ArrayList<String> list, String path) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(path)) {
				list.remove(i);
				break;
			}
		}
	}

	@SuppressWarnings("static-access")
	public void setListener() {
		// Closes the picker without setting a result.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// On the folder page the activity finishes; on the grid page it returns to the folder
		// list.
		leftBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(mPager.getCurrentItem()==0){
					finish();
				}
				mPager.setCurrentItem(0);
			}
		});
		// Only an exact count returns: result code 1 with the list under "dataList", the same key
		// setContentView reads. With fewer photos, a toast names the required number.
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选够数量后回传已选数据
				if(selectedDataList.size()==imageSize){
					Intent intent = new Intent();
					intent.putStringArrayListExtra("dataList", selectedDataList);
					setResult(1, intent);
					finish();
				}else{
					Toast.makeText(mContext, "请选够"+imageSize+"张图片", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 相册列表项中的控件
	static class ViewHoledr {
		/**
		 * Caches a folder row's views and is stored as the row's tag, so recycled rows skip
		 * findViewById.
		 */
		ImageView thumbnail;
		TextView caption;
		Bitmap newBit;
		Bitmap bitmap;
	}

	static class ViewHoledr1 {
		ImageView leftImage;
		ImageView rightImage;
		CheckBox checkBox;
	}

	/**
	 * Created with the default constructor during field setup on the main thread, so messages run
	 * there; the scan thread sends 1 once the folders are collected.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A picker that was replaced meanwhile (recreated or opened again) leaves the pager to it.
				if (picfilterActivity != PicfilterActivity.this) {
					break;
				}
						// The pager gets its adapter only now, after pathsByFolder and stringList
						// are filled, so the folder page is built from the finished scan.
						mAdapter = new MyAdapter(getSupportFragmentManager());
						mPager.setAdapter(mAdapter);
						mPager.setCurrentItem(0);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Always two pages: position 0 becomes the folder list and position 1 the photo grid, through
	 * MyFragment.newInstance.
	 */
	public static class MyAdapter extends  FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			return NUM_ITEMS;
		}
		@Override
		public Fragment getItem(int position) {		
			return MyFragment.newInstance(position);
		}		
	}
	

	
	/**
	 * Runs on the worker thread: it queries every external image with no filter or sort order, so
	 * folders appear in the provider's row order, and then signals the handler.
	 */
	private void init(){	
		ContentResolver cr = getContentResolver();	
		// 获得所有照片的cursor
		Cursor allDataCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null,null);
		getColumnData(allDataCursor);
		handler.sendEmptyMessage(1);
	}
	/**
	 * A null or empty cursor adds nothing; any non-null cursor is closed after the loop, also when
	 * the loop stops early.
	 */
	private void getColumnData(Cursor cur) {
		if (cur != null && cur.moveToFirst()) {
			do {
				/*
				 * 检查thread是否已被中断。若已被中断，将异常离开 quit the thread if it has been
				 * interrupted, or if this picker was replaced (recreated or opened again): the
				 * static lists are then the new picker's, which its own scan fills
				 */
				if (Thread.interrupted() || picfilterActivity != this) {
					break;
				}
				// 获取_data的值，也就是照片的绝对路径
				String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				// 获取照片所在文件夹的路径，也就是除去照片名字后的路径
				String bucketPath = path.substring(0, path.lastIndexOf("/") + 1);
				// Example: "/sdcard/DCIM/Camera/a.jpg" gives the key "/sdcard/DCIM/Camera/". A
				// folder's first photo creates its list and records the folder in stringList, and
				// later photos append, so stringList never holds a folder twice.
				if (pathsByFolder.get(bucketPath) != null) {
					pathsByFolder.get(bucketPath).add(path);
				} else {
					ArrayList<String> newPathList = new ArrayList<String>();
					newPathList.add(path);
					pathsByFolder.put(bucketPath, newPathList);
					stringList.add(bucketPath);
					}
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
	}

	/**
	 * Folder list for page 0; getItem and getItemId return placeholders because the click listener
	 * works from the position alone.
	 */
	class MyListPisAdapter extends BaseAdapter {
		private ViewHoledr holedr = null;
		public String folderName = "";

		@Override
		public int getCount() {
			return stringList.size();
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
				convertView = View.inflate(PicfilterActivity.this, R.layout.pic_filter_list_item, null);
				holedr = new ViewHoledr();
				holedr.thumbnail = (ImageView)convertView.findViewById(R.id.pic_filter_item_imageView);
				holedr.caption = (TextView) convertView.findViewById(R.id.pic_filter_item_textView);
				convertView.setTag(holedr);
			} else {
				holedr = (ViewHoledr) convertView.getTag();
			}	
					
			// Each row's thumbnail is the folder's first scanned photo, requested at 100 by 100
			// with default_avatar as the placeholder.
			ImageManager.from(mContext).displayImage(holedr.thumbnail,  pathsByFolder.get(stringList.get(position)).get(0), 
					R.drawable.default_avatar, 100, 100);
			
			// 取文件夹路径的最后一级作为相册名
			folderName = stringList.get(position);
			// Example: "/sdcard/DCIM/Camera/" loses its trailing slash, then everything up to the
			// last slash, giving "Camera"; with 12 photos the caption reads "Camera(12)".
			folderName = folderName.substring(0,stringList.get(position).length()-1);
			folderName = folderName.substring(folderName.lastIndexOf("/")+1);
			holedr.caption.setText(folderName + "("+ pathsByFolder.get(stringList.get(position)).size() + ")");
			return convertView;
	
		}
	}
	
	public static class MyFragment extends Fragment {
		// 当前Fragment的编号
		int mNum=0;

		/**
		 * Passes the page number through the arguments Bundle, which the framework keeps when it
		 * recreates the fragment.
		 */
		static MyFragment newInstance(int num) {
			MyFragment f = new MyFragment();
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);
			return f;
		}

		/**
		 * When creating, retrieve this instance's number from its arguments.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Each page keeps its own mNum, which picks its layout in onCreateView. It defaults to
			// the grid page (1) when there are no arguments.
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = null;
			if (mNum == 0) {			
			v = inflater.inflate(R.layout.pic_filter_list, container, false);
			ListView lv = (ListView)v.findViewById(R.id.pic_filter_listView);
			lv.setAdapter(myListAdapter);
			// A folder tap switches to the grid, shows the left button so that onKeyDown
			// intercepts back, and hands the grid that folder's path list.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mPager.setCurrentItem(1);
					leftBtn.setVisibility(View.VISIBLE);
					gridImageAdapter.setDataList(pathsByFolder.get(stringList
							.get(position)));
				}
			});
			if(gridImageAdapter != null){
				gridImageAdapter = null;
			}

		}
			if (mNum == 1) {
				v = inflater.inflate(R.layout.pic_filter_gridview, container, false);
				GridView gridView = (GridView) v.findViewById(R.id.gridView);
				// The grid starts on dataList and is switched to a folder's list by setDataList;
				// it is given the same selectedDataList the activity changes.
				gridImageAdapter = new GridViewAdapter(mContext,
						dataList, selectedDataList, ImageManager.from(mContext));
				gridView.setAdapter(gridImageAdapter);
				gridImageAdapter.setOnItemListener(new GridViewAdapter.OnItemListener() {
					@Override
					public void onItem(final ToggleButton toggleButton,
							final int position, final String path, boolean isChecked) {
						//当前选中图片的数量大于等于总共选够的数量
						if (selectedDataList.size() >= imageSize) {
							//关闭手动点击选中图片的情况
							toggleButton.setChecked(false);
							// At the limit every tap unchecks the toggle: removePath returns true
							// for a path already selected, so that tap deselects it, and false for
							// a new one, so the send button shakes and nothing is added.
							if (!picfilterActivity.removePath(path)) {
								sendBtn.startAnimation(shake);
							}

						} else {// 设置点击按钮选中图片
							if (isChecked) {
								// The hashMap check stops a path that is already in the strip from
								// being added twice.
								if (!picfilterActivity.hashMap.containsKey(path)) {
									final ImageView imageView = (ImageView) LayoutInflater.from(mContext).inflate(
											R.layout.horizonta_list_item,
											picfilterActivity.selectedImageLayout, false);
									picfilterActivity.selectedImageLayout.addView(imageView);
									// 延时线程--100毫秒后执行
									imageView.postDelayed(new Runnable() {
										@Override
										public void run() {
											// 选中照片的布局中长度减去图片显示控件的总长度
											int offset = picfilterActivity.selectedImageLayout.getMeasuredWidth()
													- picfilterActivity.scrollview.getWidth();
											// This runs 100 ms later so the new thumbnail has been
											// measured; for example, a strip 900 wide in a
											// 720-wide view scrolls to 180, bringing the newest
											// thumbnail to the right edge, and a strip that fits
											// does not scroll.
											if (offset > 0) {
												// 水平滑动视图控件
												picfilterActivity.scrollview.smoothScrollTo(offset, 0);
											}
										}
									}, 100);
									// 把图片路径和对应的ImageView存入集合中
									picfilterActivity.hashMap.put(path, imageView);
									// 把图片路径存入集合中
									selectedDataList.add(path);
									imageView.setImageBitmap(picfilterActivity.decodeBitmap(path));
									imageView.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											// Unchecking the grid toggle keeps it in step with the
											// removal that follows.
											toggleButton.setChecked(false);
											// 删除图片
											picfilterActivity.removePath(path);
										}
									});
									send_text.setText(selectedDataList.size() + "/" + imageSize);
								}
							} else {// 设置点击按钮取消选中状态
								// removePath returns false and changes nothing if the path was
								// never added.
								picfilterActivity.removePath(path);
							}
						}
					}
				});
			}
			return v;
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if(mNum==0){
				System.out.println("000000000000000000");
			}
			if(mNum==1){
				System.out.println("111111111111111111");
			}
		}	
		
	
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}	
	}
	/**
	 * Back is taken over only when the left button is visible and the key is not auto-repeating:
	 * the grid page returns to the folder list, and the folder page finishes; otherwise default
	 * handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && leftBtn.getVisibility()==View.VISIBLE) {
			if(mPager.getCurrentItem()==0){
				finish();
			}else{
				mPager.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The first decode reads only the bounds. Example: 1000 by 600 gives ratios 5 and 3, so the
	 * sample size is 5. If either side is 200 or less, the image decodes at full size; for
	 * example, 1000 by 150 gives a height ratio of 1.
	 */
	final Bitmap decodeBitmap(String path) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// inJustDecodeBounds如果设置为true,仅仅返回图片实际的宽和高,宽和高是赋值给opts.outWidth,opts.outHeight;
		op.inJustDecodeBounds = true;
		// 计算缩放比
		BitmapFactory.decodeFile(path, op);
		int wRatio = (int) Math.ceil(op.outWidth / DISPLAY_WIDTH);
		int hRatio = (int) Math.ceil(op.outHeight / DISPLAY_HEIGHT);
		// 如果超出指定大小，则缩小相应的比例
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
