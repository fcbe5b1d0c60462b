/*
 * Hosts three fragment pages in a swipeable pager, with a three-button radio group acting as its
 * tab bar, and keeps the checked button, its text colour and the current page in step whichever
 * side changes first. Tapping a button moves the pager, and swiping the pager re-checks the
 * buttons. A FLUSH_ACTION broadcast received after onStart moves both to page 0 or page 1. The
 * back key is intercepted so that the application exits only on a second press within about two
 * seconds.
 */
package com.hm.baoma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.hm.baoma.adapter.MyFragmentPagerAdapter;
import com.hm.baoma.custom.MyViewPager;
import com.hm.baoma.info.Constants;
import com.hm.baoma.utils.ApplicationClass;

import java.util.ArrayList;
import java.util.List;

public class MainViewPager extends FragmentActivity {
	private MyViewPager viewPager;
	private List<Fragment> fragmentList;
	private MyFragmentPagerAdapter myFragmentPagerAdapter;
	private RadioGroup mTabRg;
	private RadioButton radio0,radio1,radio2;
	/**
	 * Set by the first back press and cleared by a background thread two seconds later; a back
	 * press while it is true exits the application.
	 */
	boolean isExit = false;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题栏
        setContentView(R.layout.main_view_pager);

        viewPager = (MyViewPager) findViewById(R.id.main_view_pager);
        mTabRg = (RadioGroup) findViewById(R.id.task_radioGroup);
        radio0 = (RadioButton) mTabRg.getChildAt(0);
        radio0.setChecked(true);

        radio1 = (RadioButton) mTabRg.getChildAt(1);

        radio2 = (RadioButton) mTabRg.getChildAt(2);
        
        // The order of adds fixes the page indices: pages 0, 1 and 2 pair with radio0, radio1 and
        // radio2 and with the switch cases below.
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new MainActivity_1());
        fragmentList.add(new MyTaskActivity());
        fragmentList.add(new PersonalCenterActivity());

        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);

        viewPager.setAdapter(myFragmentPagerAdapter);
        viewPager.setCurrentItem(0);
        
        // With only three pages, a limit of 3 keeps every page within reach of the current one, so
        // no fragment is dropped when tabs change.
        viewPager.setOffscreenPageLimit(3);
        
        
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	// The buttons are taken by child position, so the group's children 0, 1 and 2 must
            	// be the three RadioButtons. All three are reset to the unselected colour first,
            	// so only the checked one ends up highlighted.
            	RadioButton rb_2 = (RadioButton)group.getChildAt(1);
            	RadioButton rb_1 = (RadioButton)group.getChildAt(0);
                RadioButton rb_3 = (RadioButton)group.getChildAt(2);
                rb_1.setTextColor(getResources().getColor(R.color.task_unselected));
                rb_2.setTextColor(getResources().getColor(R.color.task_unselected));
                rb_3.setTextColor(getResources().getColor(R.color.task_unselected));
            	switch (checkedId) {
                	case R.id.radio0:
                		rb_1.setTextColor(getResources().getColor(R.color.task_selected));
                		viewPager.setCurrentItem(0);
                    	break;
                	case R.id.radio1:
                		rb_2.setTextColor(getResources().getColor(R.color.task_selected));
                		viewPager.setCurrentItem(1);
                    	break;
                	case R.id.radio2:
                		rb_3.setTextColor(getResources().getColor(R.color.task_selected));
                		viewPager.setCurrentItem(2);
                		break;
                	default:break;
            	}
            }
        });

        
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Calling setChecked below also fires the RadioGroup listener above, which sets
				// this same page again and reapplies the colours.
				viewPager.setCurrentItem(position);
				
				switch (position) {
	        	case 0:
	        		radio0.setChecked(true);
	            	radio1.setChecked(false);
	            	radio2.setChecked(false);
	            	radio0.setTextColor(getResources().getColor(R.color.task_selected));
	        		radio1.setTextColor(getResources().getColor(R.color.task_unselected));
	            	radio2.setTextColor(getResources().getColor(R.color.task_unselected));
	            	break;
	        	case 1:
	        		radio0.setChecked(false);
	            	radio2.setChecked(false);
	            	radio1.setChecked(true);
	            	radio1.setTextColor(getResources().getColor(R.color.task_selected));
	        		radio0.setTextColor(getResources().getColor(R.color.task_unselected));
	            	radio2.setTextColor(getResources().getColor(R.color.task_unselected));
	            	break;
	        	case 2:
	        		// A tab tap moves the pager, which lands here as well, so this broadcast goes
	        		// out each time page 2 becomes current, whether by swipe or by tap.
	        		Intent broadcast=new Intent(Constants.FLUSH_PERSON_INFO_ACTION);
	        		sendBroadcast(broadcast);
	        		radio0.setChecked(false);
	            	radio1.setChecked(false);
	            	radio2.setChecked(true);
	        		radio2.setTextColor(getResources().getColor(R.color.task_selected));
	        		radio0.setTextColor(getResources().getColor(R.color.task_unselected));
	            	radio1.setTextColor(getResources().getColor(R.color.task_unselected));
	            	break;
	        	default:
	        		break;
	        	}
			}
		});

    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is registered on every onStart and removed only in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.FLUSH_ACTION);
		registerReceiver(receiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	 	unregisterReceiver(receiver);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				// A missing "tag" extra counts as 1. Only 3 returns to page 0; any other value
				// selects page 1 and forwards the tag, so tag 2 shows page 1 and sends
				// FLUSH_TASK_ACTION with tag=2.
				int tag = intent.getIntExtra("tag", 1);
				if(tag == 3){
					radio0.setChecked(true);
					radio2.setChecked(false);
					radio1.setChecked(false);
					radio1.setTextColor(getResources().getColor(R.color.task_unselected));
            		radio0.setTextColor(getResources().getColor(R.color.task_selected));
            		radio2.setTextColor(getResources().getColor(R.color.task_unselected));
					viewPager.setCurrentItem(0);
				}else{
					radio0.setChecked(false);
					radio2.setChecked(false);
					radio1.setChecked(true);
					radio1.setTextColor(getResources().getColor(R.color.task_selected));
            		radio0.setTextColor(getResources().getColor(R.color.task_unselected));
            		radio2.setTextColor(getResources().getColor(R.color.task_unselected));
				    Intent broadcast=new Intent(Constants.FLUSH_TASK_ACTION);
				    broadcast.putExtra("tag", tag);
				    sendBroadcast(broadcast);
				}
			}

		}
	};
	
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(1);
		};
	};
	
	/**
	 * Every back press goes to exit(). The method returns false for all keys and never calls the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){ //监控/拦截/屏蔽返回键
			exit();
        }
		return false;
	}
	
	/**
	 * The first press shows the toast and posts message 8, which arms the two-second window. A
	 * press while isExit is still true calls the application's exit().
	 */
	public void exit(){
		if (!isExit) {
			isExit = true;
			Toast.makeText(MainViewPager.this, "再按一次退出", Toast.LENGTH_LONG).show();
			Message message = new Message();
			message.what = 8;
			handler.sendMessage(message);
		} else {
			ApplicationClass applicationClass = (ApplicationClass) getApplication();
			applicationClass.exit();
		}
	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				// The sleep runs on its own thread, so the main thread keeps handling input during
				// the two-second window.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							isExit = false;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
		
}
