/*
 * Hosts three fragments in a FragmentTabHost bottom bar and restyles each tab's icon and text
 * colour to match the selected tab. onCreate loads the label strings, then initView builds one tab
 * per entry of fragmentArray, using the label at the same index as both the tab id and the
 * indicator text, with an indicator view from getTabItemView. The fragment classes, labels and
 * both icon arrays are all read by tab index, so they must stay the same length. A back key
 * release with no repeat finishes the activity.
 */
package com.hm.baoma;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONException;

/**
 * @description 自定义的tab，继承相应的activity
 */
@SuppressLint("ResourceAsColor")
public class MainTabFragment extends BaseFragmentActivity implements
        View.OnClickListener {
    private LayoutInflater layoutInflater;
    private FragmentTabHost mTabHost;
    //三个tab的fragment
    private Class fragmentArray[] = {MainActivity.class, MyTaskActivity.class,
            PersonalCenterActivity.class};

    //标签文本
    private String mTextviewArray[];
    /**
     * Icons for tabs that are not selected; nImageViewArray holds the selected icons, and both are
     * indexed by tab position.
     */
    private int mImageViewArray[] = {R.drawable.tab_home_btn, R.drawable.tab_center_btn,
            R.drawable.tab_person_btn};
    private int nImageViewArray[] = {R.drawable.ico_center_pre, R.drawable.ico_task_pre,
            R.drawable.ico_user_pre};

    int currentTabIndex = 0;

    /**
     * Any message, whatever its what value, sets currentTabIndex to 1; initView reads that field
     * only once, so a later message does not move the tab bar.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            currentTabIndex = 1;
        }
    };

    /**
     * With an empty body no superclass saving runs, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        System.out.println("aaaaaaaaaaaaaaaaaa=" + mSharedPreferences.getString("member_id",""));
        setContentView(R.layout.activity_tab_main);
        // The labels must be loaded before initView, which uses them both as tab ids and as
        // indicator text.
        mTextviewArray = new String[] {
                getResources().getString(R.string.txt_task_center),
                getResources().getString(R.string.txt_task_my),
                getResources().getString(R.string.txt_person_center) };
        initView();

    }

    /**
     * @description 初始化组件
     */
    private void initView() {
        // 实例化布局对象
        layoutInflater = LayoutInflater.from(this);

        // 实例化TabHost对象，得到TabHost
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // This runs before any tab is added, so TabHost ignores it; TabHost instead makes the
        // first added tab current.
        mTabHost.setCurrentTab(currentTabIndex);

        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            // 为每一个Tab按钮设置图标、文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
                    .setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // 设置Tab按钮的背景
            mTabHost.getTabWidget().getChildAt(i)
                    .setBackgroundResource(R.drawable.tabbar_bg_gray);

        }
        // On every change all indicators are restyled: the current index gets its nImageViewArray
        // icon and task_tv2_color text, every other tab its mImageViewArray icon and
        // gray_top_header text.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < mTabHost.getTabWidget()
                        .getChildCount(); i++) {
                    ImageView imageview = (ImageView) mTabHost.getTabWidget()
                            .getChildAt(i).findViewById(R.id.imageview);
                    TextView textView = (TextView) mTabHost.getTabWidget()
                            .getChildAt(i).findViewById(R.id.textview);
                    if (mTabHost.getCurrentTab() == i) {
                        // 选中
                        imageview.setImageResource(nImageViewArray[i]);
                        textView.setTextColor(getResources().getColor(
                                R.color.task_tv2_color));
                    } else {
                        // 不选
                        imageview.setImageResource(mImageViewArray[i]);
                        textView.setTextColor(getResources().getColor(
                                R.color.gray_top_header));
                    }
                }

            }
        });

    }

    /**
     * @description 组建标签的view对象
     */
    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);

        TextView textView = (TextView) view.findViewById(R.id.textview);

        // For tab 0 this runs before any tab is added, when getCurrentTab() is still -1, so tab 0
        // gets the selected style; for tabs 1 and 2 the first tab is already current at 0, so they
        // get the unselected style.
        if (mTabHost.getCurrentTab() != 0) {
            imageView.setImageResource(nImageViewArray[index]);
            textView.setText(mTextviewArray[index]);
            textView.setTextColor(getResources().getColor(
                    R.color.task_tv2_color));
        } else {
            //不选中
            imageView.setImageResource(mImageViewArray[index]);
            textView.setText(mTextviewArray[index]);
            textView.setTextColor(getResources().getColor(
                    R.color.gray_top_header));
        }
        return view;
    }

    // 点击事件处理
    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return null;
    }

    @Override
    public String getJSONObject() throws JSONException {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only a back release with repeat count 0 finishes the activity, and it returns false;
        // every other key, including a repeating back key, goes to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }
}
