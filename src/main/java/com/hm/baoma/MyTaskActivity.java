/*
 * Hosts two task lists in a swipeable ViewPager kept in step with a two-button RadioGroup, and
 * lets other components switch and refresh those lists by broadcast. The inflated layout is cached
 * in linear_layout, so the pager, adapter and page fragments are built once and reused whenever
 * the view is recreated. Tapping a radio button moves the pager, and swiping the pager checks the
 * matching button, with colours updated on both paths. A receiver registered in onStart reads an
 * int "tag" from FLUSH_TASK_ACTION, selects page 0 or 1, and sends the refresh action for that
 * page.
 */
package com.hm.baoma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hm.baoma.adapter.MyFragmentPagerAdapter;
import com.hm.baoma.info.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyTaskActivity extends BaseFragment {
	
	private ImageButton leftBtn;
	private TextView rightBtn;
	private TextView title;
	private ViewPager taskSort;
	private MyFragmentPagerAdapter myFragmentPagerAdapter;
	private List<Fragment> fragmentList;
	private RadioGroup mTabRg;
	private RadioButton radio0;
	private RadioButton radio1;
	private LinearLayout linear_layout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call inflates and builds the pager, so the page fragments and adapter
		// survive later view recreations.
		if(linear_layout == null){
			linear_layout = (LinearLayout)inflater.inflate(R.layout.my_task, null);
			initViews();
			setListener();
		}
		// A cached view may still be attached to the previous container, and Android refuses to
		// attach a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup)linear_layout.getParent(); 
		if(parent != null){
			parent.removeView(linear_layout);
		}
		// On first creation the listeners are set twice. Each setter replaces the previous
		// listener, so the repeat does no harm.
		setListener();
		return linear_layout;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.FLUSH_TASK_ACTION);
		getActivity().registerReceiver(receiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	public void initViews() {
		leftBtn = (ImageButton) linear_layout.findViewById(R.id.title_left_btn);
		rightBtn = (TextView)linear_layout.findViewById(R.id.title_right_btn);
		title = (TextView)linear_layout.findViewById(R.id.title_textview);
		taskSort = (ViewPager)linear_layout.findViewById(R.id.task_sort);
		leftBtn.setVisibility(View.INVISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		title.setText(getResources().getString(R.string.my_task));
		mTabRg = (RadioGroup) linear_layout.findViewById(R.id.task_radioGroup);
		// Buttons are taken by child index, so the first two children of the group must be the
		// buttons for page 0 and page 1 in that order.
		radio0 = (RadioButton)mTabRg.getChildAt(0);
		// The check happens before setListener attaches the listener, so the colour change in
		// onCheckedChanged does not run for this initial selection.
		radio0.setChecked(true);
		radio1 = (RadioButton)mTabRg.getChildAt(1);
		// List order fixes the page indices, with index 0 running and 1 finished. Both radio
		// handlers and the broadcast "tag" depend on this order.
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new TaskRunningFragment());
		fragmentList.add(new TaskFinishedFragment());
		myFragmentPagerAdapter = new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragmentList);
		taskSort.setAdapter(myFragmentPagerAdapter);
		taskSort.setCurrentItem(0);
	}

	public void setListener() {
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both buttons are reset to the unselected colour first, so only the checked one
				// ends up highlighted.
				RadioButton rb_2 = (RadioButton) group.getChildAt(1);
				RadioButton rb_1 = (RadioButton) group.getChildAt(0);

				rb_1.setTextColor(MyTaskActivity.this.getResources().getColor(R.color.task_unselected));
				rb_2.setTextColor(MyTaskActivity.this.getResources().getColor(R.color.task_unselected));
				switch (checkedId) {
				// checkedId is the checked button's view id, so the layout ids must be radio0 and
				// radio1 for either case to match.
				case R.id.radio0:
					rb_1.setTextColor(MyTaskActivity.this.getResources().getColor(R.color.task_selected));
					taskSort.setCurrentItem(0);
					break;
				case R.id.radio1:
					rb_2.setTextColor(MyTaskActivity.this.getResources().getColor(R.color.task_selected));
					taskSort.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
		
		taskSort.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Checking a radio below triggers onCheckedChanged, which calls setCurrentItem
				// with this same index. ViewPager ignores a request for the page already shown, so
				// the two listeners do not loop.
				taskSort.setCurrentItem(position);
				switch (position) {
				case 0:
					radio0.setChecked(true);
					radio1.setChecked(false);
					radio0.setTextColor(MyTaskActivity.this.getResources().getColor(R.color.task_selected));
					radio1.setTextColor(MyTaskActivity.this.getResources().getColor(R.color.task_unselected));
					break;
				case 1:
					radio0.setChecked(false);
					radio1.setChecked(true);
					radio1.setTextColor(MyTaskActivity.this.getResources().getColor(R.color.task_selected));
					radio0.setTextColor(MyTaskActivity.this.getResources().getColor(R.color.task_unselected));
					break;
				default:
					break;
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}

	@Override
	public String getJSONObject() throws JSONException {
		// Returns null because this fragment builds no request JSON of its own.
		return null;
	}
			
	private BroadcastReceiver receiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				// A missing extra defaults to 1. For example, a FLUSH_TASK_ACTION with no "tag"
				// opens page 1. Values other than 0 or 1 are ignored.
				int tag = intent.getIntExtra("tag", 1);
				if(tag == 0){
					taskSort.setCurrentItem(0);
					// After switching pages, a narrower broadcast is sent so that the list on that
					// page can reload.
					Intent broadcast = new Intent(Constants.FLUSH_RUNNING_TASK_ACTION);
					getActivity().sendBroadcast(broadcast);
				}else if(tag == 1){
					taskSort.setCurrentItem(1);
					Intent broadcast = new Intent(Constants.FLUSH_FINISHED_TASK_ACTION);
					getActivity().sendBroadcast(broadcast);
				}
			}			
		}
	};
}
