package com.hm.baoma;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
 * @description 首页界面Fragment
 */
public class MainActivity_1 extends BaseFragment {
    private PullToRefreshListView mPullRefreshListView;
    private ListView lv;
    /**
     * Paged task rows; replaced by each successful response, then either appended into the
     * existing adapter or wrapped by a new one.
     */
    private List<TaskModel> taskList;
    private List<BannerModel> BannerList_data;
    private LinearLayout linear_layout;

    //Banner头
    private MyViewPager gallery;
    private float screenWidth, bannerHeight;
    /**
     * Banner height is screen width times this ratio, so 1 gives a square banner.
     */
    int heightRatio = 1;// 控件高度/屏幕宽度
    private DisplayMetrics displayMetrics;
    private RelativeLayout.LayoutParams param;

    private MyPagerAdapter bannerAdapter;
    private TaskListAdapter taskAdapter;

    private FinalBitmap bitmapLoader;
    int startIndex = 0;
    int endIndex = 0;
    private int page;
    String list_type = "0";

    private Type bannerListType;
    private Type type;
    View headerView;
    // 标题布局
    ImageButton title_left_btn;
    TextView tv_ll_inner_2, title_textview, title_right_btn;
    private RelativeLayout noReleaseTaskLay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        System.out.println("aaaaaaaaaaaaaaaaaa=" + mSharedPreferences.getString("member_id", ""));
        // The root view is inflated and wired only once and then reused, so listeners and the list
        // header are never added twice when the fragment's view is recreated.
        if (null == linear_layout) {
            linear_layout = (LinearLayout) inflater.inflate(
                    R.layout.activity_main, container, false);
            findViewById();
            setListener();
        }

        // A view can have only one parent, so the cached root is detached from its old container
        // before it is returned again.
        ViewGroup parent = (ViewGroup) linear_layout.getParent();
        if (parent != null) {
            parent.removeView(linear_layout);
        }

        return linear_layout;
    }

    private void findViewById() {
        bannerListType = new TypeToken<List<BannerModel>>() {
        }.getType();
        bitmapLoader = FinalBitmap.create(mContext);
        type = new TypeToken<List<TaskModel>>() {
        }.getType();
        gson = new Gson();
        taskList = new ArrayList<TaskModel>();

        // find id
        title_left_btn = (ImageButton) linear_layout.findViewById(R.id.title_left_btn);
        title_left_btn.setVisibility(View.INVISIBLE);
        title_textview = (TextView) linear_layout.findViewById(R.id.title_textview);
        title_textview.setText("任务中心");
        title_right_btn = (TextView) linear_layout.findViewById(R.id.title_right_btn);
        title_right_btn.setVisibility(View.GONE);

        mPullRefreshListView = (PullToRefreshListView) linear_layout
                .findViewById(R.id.news_list);
        noReleaseTaskLay = (RelativeLayout) linear_layout.findViewById(R.id.no_release_task_lay);
        lv = mPullRefreshListView.getRefreshableView();
        // ------------------------头-----------------------------
        headerView = getActivity().getLayoutInflater().inflate(
                R.layout.task_header_1, null);


        displayMetrics = getActivity().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        // For example, a 1080 px wide screen gives a banner of 1080 × 1080 px.
        bannerHeight = screenWidth * heightRatio;
        BannerList_data = new ArrayList<BannerModel>();
        param = new RelativeLayout.LayoutParams((int) screenWidth,
                (int) bannerHeight);
        gallery = (MyViewPager) headerView.findViewById(R.id.news_gallery);
        // The banner header becomes the first row of the list.
        lv.addHeaderView(headerView);
        tv_ll_inner_2 = (TextView) headerView
                .findViewById(R.id.tv_ll_inner_2);
        // ------------------------头-----------------------------
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

    }

    private void setListener() {
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down restarts at page 1 and drops the adapter, so the next
                        // successful response builds a fresh adapter instead of appending to the
                        // old rows.
                        page = 1;
                        if (taskAdapter != null) {
                            taskAdapter = null;
                        }
                        taskList.clear();
                        // BOTH re-enables pull-up, which a failed load switches off.
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        new GetDataTask().execute(ONLINE);
                        new GetDataTopTask().execute(ONLINE);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-up asks for the next page; if that request fails, the page number
                        // is stepped back again in GetDataTask.onPostExecute.
                        page = page + 1;

                        new GetDataTask().execute(ONLINE);
                    }
                });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only rows with a tv_1 view open details, and the task id is taken from that
                // view's tag.
                TextView tv = (TextView) view.findViewById(R.id.tv_1);
                if (tv != null) {
                    bundle.putString("id", (String) tv.getTag());
                    Jump_intent(TaskDetailActivity.class, bundle);
                }
            }
        });
        noReleaseTaskLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                progress_Dialog.show();
                // Retrying from the empty-state layout always reloads page 1, with pull-up on.
                page = 1;
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                new GetDataTask().execute(ONLINE);
            }
        });

    }

    private void init() {
        progress_Dialog.show();
        page = 1;

        try {
            // The cached response for this exact request JSON is shown first, and the network's
            // page 1 then replaces it. A null or empty cache goes to the network alone.
            String strResult = ExecSql.selectData(getJSONObject());
            if (!"".equals(strResult) && strResult != null) {
                new GetDataTask().execute(strResult);
                new GetDataTask().execute(ONLINE);
            } else {
                new GetDataTask().execute(ONLINE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Banners are always requested through the ONLINE path; offline, that path reads the
        // cache.
        new GetDataTopTask().execute(ONLINE);

    }

    /**
     * @description 拿到一个封装好的json字符串
     */
    public String getTopJSONObject() throws JSONException {
        JSONObject msgObject = new JSONObject();

        msgObject.put("action", "getIndexNotice");

        return msgObject.toString();
    }

    /**
     * @description 拿到一个封装好的json字符串
     */
    @Override
    public String getJSONObject() throws JSONException {
        JSONObject msgObject = new JSONObject();

        msgObject.put("action", "getTaskList");
        msgObject.put("list_type", list_type);
        msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        // Page number, starting at 1.
        msgObject.put("n", page);

        return msgObject.toString();
    }

    private void Jump_intent(Class<?> cla, Bundle bundle) {

        Intent intent = new Intent(mContext, cla);
        if (null != bundle) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    // 3秒后开始自动轮播
    private void autoPlay() {
        // Message 1 advances the banner; the first advance is 3000 ms after the banners load.
        Message message = autoPlayHandler.obtainMessage(1);
        autoPlayHandler.sendMessageDelayed(message, 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Message 3 stops auto-play, which would otherwise run on after the fragment is gone.
        autoPlayHandler.sendEmptyMessage(3);
    }

    /**
     * @description 这个网络请求用来判断是否有已经发布的任务
     */
    class GetDataTask extends AsyncTask<String, String, String> {
        String request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String content = "";
            // 请求网络处理
            if (ONLINE.equals(params[0])) {
                try {
                    request = getJSONObject();
                    // The request goes out AES-encrypted as a form field named para.
                    String para = "para=" + AES.encrypt(Constants.key,
                            Constants.iv, request);

                    if (MainActivity_1.this.isInternetPresent) {
                        try {
                            content = Network_connection
                                    .postUrlData(Constants.new_url, para);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Offline, the cache is keyed by the plain request JSON, the same key
                        // insertData uses.
                        content = ExecSql.selectData(request);
                    }
                } catch (Exception e) {
                    // On any failure the result stays "", which fails to parse in onPostExecute
                    // and ends in its catch block, which steps the page number back.
                    e.printStackTrace();
                }
            } else {
                content = params[0];
            }

            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Network and cached responses are both still encrypted at this point.
                String decodeResult = AES.decrypt(Constants.key, Constants.iv,
                        result);
                JSONObject json = new JSONObject(decodeResult);
                String s_result = json.getString("result");
                if ("0".equals(s_result)) {
                    noReleaseTaskLay.setVisibility(View.GONE);
                    mPullRefreshListView.setVisibility(View.VISIBLE);

                    // Only page 1 is cached, and it is stored in its encrypted form; a page read from
                    // the cache has no request and is not stored again.
                    if (page == 1 && request != null) {
                        ExecSql.insertData(request, result);
                    }

                    tv_ll_inner_2.setText(json.getString("data1"));
                    taskList = gson.fromJson(json.getString("data"),
                            type);

                    if (taskAdapter != null && page != 1) {

                        // With an adapter already present, rows of a later page are appended. An
                        // empty page adds nothing.
                        if (taskList != null
                                && taskList.size() > 0) {
                            for (TaskModel task : taskList) {
                                taskAdapter.addNewItem(task);
                            }
                            taskAdapter.notifyDataSetChanged();
                        }

                    } else {
                        taskAdapter = new TaskListAdapter(mContext,
                                bitmapLoader, taskList);
                        lv.setAdapter(taskAdapter);
                    }
                } else {
                    // On pages after the first, only a toast is shown and the current rows stay.
                    if (page != 1) {
                        Toast.makeText(mContext, json.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }

                    // A failed first page replaces the list with the empty-state layout.
                    if (page == 1) {
                        noReleaseTaskLay.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.GONE);

                        Toast.makeText(mContext, json.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }

                    // Steps the page number back, so the next attempt asks for the same page
                    // again; for example, a failed page 3 leaves 2, and the next pull-up requests
                    // 3.
                    page = page - 1;
                    mPullRefreshListView.onRefreshComplete();
                    // Pull-up stays disabled until a pull-down or the empty-state retry sets the
                    // mode back to BOTH.
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                }
                progress_Dialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
                // A failed request steps the page number back too, as above.
                page = page - 1;
                progress_Dialog.dismiss();
            }

            // Always ends the refresh animation, even after an exception.
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    class GetDataTopTask extends AsyncTask<String, String, String> {
        String request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String content = "";
            // 请求网络处理
            if (ONLINE.equals(params[0])) {
                try {
                    request = getTopJSONObject();
                    String para = "para=" + AES.encrypt(Constants.key,
                            Constants.iv, request);
                    if (MainActivity_1.this.isInternetPresent) {
                        try {
                            content = Network_connection.postUrlData(
                                    Constants.new_url, para);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        content = ExecSql.selectData(request);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                content = params[0];
            }

            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                String decodeResult = AES.decrypt(Constants.key, Constants.iv,
                        result);
                JSONObject json = new JSONObject(decodeResult);
                String s_result = json.getString("result");
                if ("0".equals(s_result)) {
                    ExecSql.insertData(request, result);
                    BannerList_data = gson.fromJson(json.getString("data"),
                            bannerListType);
                    // The page listener and auto-play are set up only on the first successful
                    // response. Later responses replace BannerList_data, which the auto-play
                    // handler uses for its page count, and get a new adapter for it.
                    if (bannerAdapter == null) {
                        bannerAdapter = new MyPagerAdapter(BannerList_data);
                        // 给viewPager设置适配器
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

            super.onPostExecute(result);
        }
    }

    // //////////////////////////////轮播图代码////////////////////////////////
    /**
     * 自动轮播消息处理handler类
     */
    private AutoPlayHandler autoPlayHandler = new AutoPlayHandler();

    /**
     * True only while the user is dragging, that is scroll state 1.
     */
    private boolean isScrolling = false;

    /**
     * ViewPager的监听器
     * 当ViewPager中页面的状态发生改变时调用
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        /**
         *  This method will be invoked when a new page becomes selected. 表示新的页面被选中时调用
         */
        @Override
        public void onPageSelected(int position) {
            oldPosition = position;

            // Every page event sends message 2, which pushes the next automatic advance 3 s later.
            autoPlayHandler.sendEmptyMessage(2);
        }

        /**
         * This method will be invoked when the current page is scrolled, either as part
         * of a programmatically initiated smooth scroll or a user initiated touch scroll.
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            autoPlayHandler.sendEmptyMessage(2);
        }

        /**
         * Indicates that the scroll state has changed.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            // State 1 is ViewPager's dragging state.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                isScrolling = true;
            } else {
                isScrolling = false;
            }

            autoPlayHandler.sendEmptyMessage(2);
        }

    }

    class AutoPlayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // Advances one page and wraps around; with 3 banners, page 2 goes to (2 + 1) %
                    // 3 = 0. The size check avoids a modulo by zero.
                    removeMessages(2);
                    if (BannerList_data.size() != 0) {
                        gallery.setCurrentItem((gallery.getCurrentItem() + 1)
                                % BannerList_data.size());
                    }

                    // Reschedules itself, so the banner keeps cycling every 3 s.
                    sendEmptyMessageDelayed(1, 3000);
                    break;
                case 2:
                    // Restarts the 3 s countdown, so that after user interaction the banner waits
                    // a full interval before moving.
                    removeMessages(1);
                    sendEmptyMessageDelayed(1, 3000);
                    break;
                // Message 3 stops auto-play by clearing both pending message types.
                case 3:
                    if (hasMessages(2)) {
                        removeMessages(2);
                    }
                    if (hasMessages(1)) {
                        removeMessages(1);
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * 类:MyPagerAdapter 此类主要是实现ViewPager的数据填充
     *
     */
    private class MyPagerAdapter extends PagerAdapter {

        private List<BannerModel> list;

        public MyPagerAdapter(List<BannerModel> list) {
            this.list = list;
        }

        /**
         * 获取当前窗体界面数 This method should return the number of views available.
         */
        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * 判断是否由对象生成界面，这是必须实现的方法
         * Determines whether a page View is associated with a specific key object
         * as returned by instantiateItem.
         *
         * @param view   Page View to check for association with <code>object</code>
         * @param object Object to check for association with <code>view</code>
         * @return true if <code>view</code> is associated with the key object
         * <code>object</code>
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the correct
            // match.
            return view == object;

        }

        /**
         * Called when a change in the shown pages has been completed.
         * 当显示的页面将被改变完成结束这个点时调用
         *
         * @param container The containing View which is displaying this adapter's
         *                  page views.
         */
        @Override
        public void finishUpdate(View container) {

        }

        /**
         * 在容器view以position中创建页面 Create the page for the given position.
         *
         * @param container The containing View in which the page will be shown.
         * @param position  The page position to be instantiated.
         * @return Returns an Object representing the new page.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            View convertView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.poster_item, null);
            // Tapping a banner title opens its wap page, putting id and url into the shared
            // bundle.
            final BannerModel vo = list.get(position);
            TextView tv_top = (TextView) convertView
                    .findViewById(R.id.tv_top);
            tv_top.setText(vo.getArticle_title());
            tv_top.setOnClickListener(new View.OnClickListener() {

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

        /**
         * 销毁标签位置 Remove a page for the given position.
         *
         * @param container The containing View from which the page will be removed.
         * @param position  The page position to be removed.
         * @param object    The page object that was returned by instantiateItem.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);

        }

        /**
         * 恢复保存的状态 Restore any instance state information provided by the
         * adapter's saveState method.
         */
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Save the internal state of this PagerAdapter.
         * PagerAdapter实例中保存当前状态
         */
        @Override
        public Parcelable saveState() {
            // Nothing is saved, so restoreState has nothing to restore.
            return null;
        }

        /**
         * 开始更新视图组容器 Called when a change in the shown pages is going to start
         * being made. 在改变页面视图时调用
         */
        @Override
        public void startUpdate(View container) {

        }
    }
}
