/*
 * Exercises the home list, the task detail and the WeChat account screens against the backend's
 * store. Each test seeds a signed-in member with given WeChat accounts, then either hosts a home
 * fragment in a bare FragmentActivity or launches an activity. It drives the screen through clicks
 * and reflective pull gestures, polling with waitFor until asynchronous requests land. The list
 * helpers use two position spaces: rows and rowText index the data adapter alone, while row and
 * clickRow add the header count, because the list's click listeners receive positions in the
 * wrapping adapter. Store fields are changed mid-test to shape what the next request returns.
 */
package com.hm.baoma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.BackendServer;
import backend.Store;
import backend.TaskActions;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loveplusplus.demo.image.ImagePagerActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** The home page, the task detail and taking a task with WeChat accounts. */
public class HomeTest extends AppTestBase {

    /**
     * Each account gets its own id from the store, and with no arguments the member has no
     * accounts.
     */
    private Store.Member signedInWith(String... wechats) {
        Store.Member member = member("zhang01", "secret1");
        for (String num : wechats) {
            Store.WeChat wechat = new Store.WeChat();
            wechat.wechat_id = Store.get().newId();
            wechat.wechat_num = num;
            member.wechats.add(wechat);
        }
        signIn(member);
        return member;
    }

    /** Hosts the fragment in a FragmentActivity, as MainViewPager does. */
    private FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // executePendingTransactions runs the add at once, so the fragment's views can be found on
        // return.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return host;
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Pull-to-refresh lists wrap their adapter to add header and footer views. Unwrapping
        // leaves only data rows, so a five-task page counts as 5.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static int count(ListView list) {
        // A list with no adapter yet counts as empty, which lets waitFor poll before the first
        // page arrives.
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    private static String rowText(ListView list, int row, int id) {
        // Builds a fresh view for the data row instead of reading a laid-out child, so rows that
        // are off screen can be read too.
        return ((TextView) rows(list).getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** A row of the list as the list shows it, for clicks. */
    private static View row(ListView list, int row) {
        return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
    }

    private static void clickRow(ListView list, int row) {
        // Only the view and the wrapped position are given, as the list would pass them; the id is
        // 0.
        list.performItemClick(row(list, row), row + list.getHeaderViewsCount(), 0);
    }

    /** Ends a pull gesture on the list: the library then calls the screen's listener. */
    private static void pull(PullToRefreshListView view, boolean up) throws Exception {
        // The listener is held in a private field of the library, so it is read by reflection and
        // called directly, skipping the touch gesture.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener =
                (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(view);
        if (up) {
            listener.onPullUpToRefresh(view);
        } else {
            listener.onPullDownToRefresh(view);
        }
    }

    /** A pull-up whose request breaks: the next pull-up asks for the same page again. */
    private void pullUpFailing(PullToRefreshListView ptr) throws Exception {
        Store.get().failing.add("getTaskList");
        pull(ptr, true);
        // settle waits for the failing request to come back before the failure is lifted;
        // otherwise the request could still succeed.
        settle();
        Store.get().failing.remove("getTaskList");
    }

    /** Hosts a home fragment while no task is out (its first page is refused), then taps its empty view once they are. */
    private FragmentActivity hostRetried(Fragment home) {
        // Copies the tasks before clearing them, so the same set can be put back in the same
        // insertion order.
        Map<String, TaskActions.Task> tasks = new LinkedHashMap<>(Store.get().tasks);
        Store.get().tasks.clear();
        FragmentActivity host = host(home);
        View empty = host.findViewById(R.id.no_release_task_lay);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        Store.get().tasks.putAll(tasks);
        // Toasts raised while the store was empty are cleared, so a later waitForToast cannot
        // match one of them.
        ShadowToast.reset();
        empty.performClick();
        return host;
    }

    /** Removes the home fragment and lets time pass: its banners stop turning. */
    private static void assertBannersStopWhenGone(FragmentActivity host, Fragment home) {
        ViewPager banners = (ViewPager) host.findViewById(R.id.news_gallery);
        host.getSupportFragmentManager().beginTransaction().remove(home).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // The current item is read after removal and compared after four seconds of looper time; a
        // banner timer still running would have moved it.
        int shown = banners.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(shown, banners.getCurrentItem());
    }

    /**
     * Hosts the newer home after one empty retry and walks its paging. The first page shows 5
     * rows. A failed pull-up is followed by a repeat that brings the count to 7, and a third
     * pull-up only toasts that nothing is left. A pull-down then reloads page one, shown by task
     * 101's changed vote count, before row and banner taps open the detail and web screens.
     */
    @Test
    public void homeShowsNoticeBannersAndPagesOfTasks() throws Exception {
        signedInWith();
        MainActivity_1 home = new MainActivity_1();
        FragmentActivity host = hostRetried(home);
        PullToRefreshListView ptr = (PullToRefreshListView) host.findViewById(R.id.news_list);
        ListView list = ptr.getRefreshableView();
        ViewPager banners = (ViewPager) host.findViewById(R.id.news_gallery);
        // The rows and the banner adapter both load asynchronously, so they are awaited together.
        waitFor(() -> count(list) == 5 && banners.getAdapter() != null);
        assertTrue(ptr.getMode().showFooterLoadingLayout());
        assertEquals(Store.get().data.get("notice").getAsString(),
                ((TextView) host.findViewById(R.id.tv_ll_inner_2)).getText().toString());
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals("为“最美乡村教师”评选投票", rowText(list, 0, R.id.tv_1));

        pullUpFailing(ptr);
        pull(ptr, true);
        // 7 rows means the retry asked for page two again instead of skipping past it.
        waitFor(() -> count(list) == 7);
        pull(ptr, true);
        waitForToast("没有更多任务了");
        assertEquals(7, count(list));

        Store.get().tasks.get("101").left_vote_num = 150;
        pull(ptr, false);
        // Back to 5 rows shows that the pull-down replaced the list instead of appending to it.
        waitFor(() -> count(list) == 5 && rowText(list, 0, R.id.tv_task_left).contains("150"));

        clickRow(list, 0);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("id"));

        // tv_top belongs to the banner page currently shown, hence the lookup through the pager.
        banners.findViewById(R.id.tv_top).performClick();
        Intent wap = shadowOf(host).getNextStartedActivity();
        assertEquals(ArticleDetailWapActivity.class.getName(), wap.getComponent().getClassName());
        assertEquals(BackendServer.imageUrl("notice1.png"), wap.getStringExtra("url"));
        ArticleDetailWapActivity page = launch(ArticleDetailWapActivity.class, wap);
        // The web screen must load exactly the url it was started with.
        assertEquals(wap.getStringExtra("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.wap_web)).getLastLoadedUrl());
        assertBannersStopWhenGone(host, home);
    }

    /**
     * Three fresh hosts in turn. The second sees 150, so a cached first page is still fetched
     * again while online. With the active network cleared, the third must show rows and three
     * banners from the cache, still 150 and not the store's new 1. A pull-down while offline swaps
     * in a new adapter, yet its first row still reads 150.
     */
    @Test
    public void homeShowsCachedFirstPageWithoutConnection() throws Exception {
        signedInWith();
        ListView online = ((PullToRefreshListView) host(new MainActivity_1()).findViewById(R.id.news_list)).getRefreshableView();
        waitFor(() -> count(online) == 5);
        Store.get().tasks.get("101").left_vote_num = 150; // the cached first page is fetched again
        ListView again = ((PullToRefreshListView) host(new MainActivity_1()).findViewById(R.id.news_list)).getRefreshableView();
        waitFor(() -> count(again) == 5 && rowText(again, 0, R.id.tv_task_left).contains("150"));

        Store.get().tasks.get("101").left_vote_num = 1;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the screens are made to see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FragmentActivity host = host(new MainActivity_1());
        PullToRefreshListView ptr = (PullToRefreshListView) host.findViewById(R.id.news_list);
        ListView list = ptr.getRefreshableView();
        ViewPager banners = (ViewPager) host.findViewById(R.id.news_gallery);
        waitFor(() -> count(list) == 5 && banners.getAdapter() != null);
        assertEquals(3, banners.getAdapter().getCount());
        ListAdapter cached = rows(list);
        pull(ptr, false);
        // Adapter identity shows that a reload happened, since the row count is 5 either way.
        waitFor(() -> rows(list) != cached && count(list) == 5);
        assertTrue(rowText(list, 0, R.id.tv_task_left).contains("150"));
    }

    /**
     * Runs the same retry, paging and banner-stop checks against the older MainActivity fragment.
     * A second host then checks that its cached first page is refreshed over the network.
     */
    @Test
    public void olderHomeRetriesAndPagesOnAfterFailuresAndRefreshesItsCache() throws Exception {
        signedInWith();
        MainActivity home = new MainActivity();
        FragmentActivity host = hostRetried(home);
        PullToRefreshListView ptr = (PullToRefreshListView) host.findViewById(R.id.news_list);
        ListView list = ptr.getRefreshableView();
        waitFor(() -> count(list) == 5);
        assertTrue(ptr.getMode().showFooterLoadingLayout());
        pullUpFailing(ptr);
        pull(ptr, true);
        waitFor(() -> count(list) == 7);
        waitFor(() -> ((ViewPager) host.findViewById(R.id.news_gallery)).getAdapter() != null);
        assertBannersStopWhenGone(host, home);

        Store.get().tasks.get("101").left_vote_num = 150; // the cached first page is fetched again
        ListView again = ((PullToRefreshListView) host(new MainActivity()).findViewById(R.id.news_list)).getRefreshableView();
        waitFor(() -> count(again) == 5 && rowText(again, 0, R.id.tv_task_left).contains("150"));
    }

    /** Robolectric's own TabHost and TabSpec shadows keep the tabs out of the TabWidget; this lets TabHost run as on a device. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * Paired with RealTabHost in the tab test's Config; having no methods, it leaves TabSpec
     * running its framework code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * The Config swaps in the two empty shadows above. The tab screen shows the older home first.
     * Tapping rl2 reloads the list with a different first task. Selecting tab 2 must attach the
     * personal centre fragment under its string tag and recolour that tab's label.
     */
    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void tabScreenShowsOlderHomeSortedAndItsThreeTabs() {
        signedInWith();
        MainTabFragment tabs = launch(MainTabFragment.class, null);
        FragmentTabHost host = (FragmentTabHost) tabs.findViewById(android.R.id.tabhost);
        assertEquals(3, host.getTabWidget().getChildCount());
        ListView list = ((PullToRefreshListView) tabs.findViewById(R.id.news_list)).getRefreshableView();
        waitFor(() -> count(list) == 5);

        click(tabs, R.id.rl2);
        waitFor(() -> count(list) == 5 && rowText(list, 0, R.id.tv_1).equals("少儿绘画大赛网络投票"));

        host.setCurrentTab(2);
        // Tab changes commit fragment transactions asynchronously; executing them lets
        // findFragmentByTag see the new fragment.
        tabs.getSupportFragmentManager().executePendingTransactions();
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.txt_person_center))
                instanceof PersonalCenterActivity);
        TextView label = (TextView) host.getTabWidget().getChildAt(2).findViewById(R.id.textview);
        assertEquals(tabs.getResources().getColor(R.color.task_tv2_color), label.getCurrentTextColor());
    }

    private TaskDetailActivity detail(String id) {
        TaskDetailActivity activity = launch(TaskDetailActivity.class,
                new Intent(context, TaskDetailActivity.class).putExtra("id", id));
        // The title is filled only after the detail request answers, so a non-empty title marks
        // the screen as loaded.
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_title)).length() > 0);
        return activity;
    }

    /**
     * Task 101 as the store seeds it shows 200 votes and a count of 3, matching the /3 cap on the
     * account list later. The avatar opens the image pager with the task's single image. After the
     * backend's check, the bottom bar opens the account list for the same task and shows a toast.
     */
    @Test
    public void taskDetailShowsTaskAndImagesAndLetsMemberTakeIt() {
        signedInWith("wx_zhang_a");
        TaskDetailActivity activity = detail("101");
        assertEquals("200票", ((TextView) activity.findViewById(R.id.tv_2_1)).getText().toString());
        assertEquals("一图一票", ((TextView) activity.findViewById(R.id.tv_4_1)).getText().toString());
        assertEquals("3个", ((TextView) activity.findViewById(R.id.tv_6_1)).getText().toString());

        click(activity, R.id.imageViewAvatar);
        Intent images = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(Arrays.asList(BackendServer.imageUrl("task101.png")), images.getStringArrayListExtra("images"));

        click(activity, R.id.rl_bottom);
        Intent next = waitForStart(activity);
        assertEquals(WeChatListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("id"));
        assertEquals("可以抢单，请选择微信号", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Task 107 has no votes left, so the tap toasts, disables the bar and starts nothing. A
     * running MemberTask for 101 is then put straight into the store, so taking 101 again is
     * refused with its own toast.
     */
    @Test
    public void taskDetailSaysWhyTaskCannotBeTaken() {
        Store.Member member = signedInWith("wx_zhang_a");
        TaskDetailActivity full = detail("107");
        click(full, R.id.rl_bottom);
        waitForToast("该任务的票数已被抢完");
        assertFalse(full.findViewById(R.id.rl_bottom).isEnabled());
        assertNull(shadowOf(full).getNextStartedActivity());

        TaskActions.MemberTask running = new TaskActions.MemberTask();
        running.member_task_id = Store.get().newId();
        running.member_id = member.member_id;
        running.task_id = "101";
        Store.get().memberTasks.add(running);
        TaskDetailActivity taken = detail("101");
        click(taken, R.id.rl_bottom);
        waitForToast("您已领取该任务，请先完成");
        assertNull(shadowOf(taken).getNextStartedActivity());
    }

    private WeChatListActivity wechatList(String taskId) {
        return launch(WeChatListActivity.class, new Intent(context, WeChatListActivity.class).putExtra("id", taskId));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * rl_bottom_inner1 selects as many accounts as the cap allows, here the first three of four,
     * and rl_bottom_inner2 takes the task. The store then holds one member task with those numbers
     * in list order. Task 101's votes fall from 200 to 197, one per account. The account list
     * opens the running-task screen with the new member_task_id and finishes.
     */
    @Test
    public void memberPicksAccountsAndTakesTask() {
        Store.Member member = signedInWith("wx_a", "wx_b", "wx_c", "wx_d");
        WeChatListActivity activity = wechatList("101");
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.news_list)).getRefreshableView();
        waitFor(() -> count(list) == 4);
        assertEquals("确定(0/3)", text(activity, R.id.tv_sure));

        click(activity, R.id.rl_bottom_inner1);
        assertEquals("确定(3/3)", text(activity, R.id.tv_sure));
        click(activity, R.id.rl_bottom_inner2);
        Intent next = waitForStart(activity);
        assertEquals(RunningTaskDetailActivity.class.getName(), next.getComponent().getClassName());
        TaskActions.MemberTask taken = Store.get().memberTasks.get(0);
        assertEquals(taken.member_task_id, next.getStringExtra("member_task_id"));
        assertEquals(member.member_id, taken.member_id);
        assertEquals(Arrays.asList("wx_a", "wx_b", "wx_c"), taken.wechats);
        assertEquals(197, Store.get().tasks.get("101").left_vote_num);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingNoneOrTooManyAccountsIsStopped() {
        signedInWith("wx_a", "wx_b", "wx_c", "wx_d");
        WeChatListActivity activity = wechatList("101");
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.news_list)).getRefreshableView();
        waitFor(() -> count(list) == 4);
        // Confirming with nothing selected only toasts, with no request to wait for.
        click(activity, R.id.rl_bottom_inner2);
        assertEquals("请先选择微信号", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 4; i++) {
            clickRow(list, i);
        }
        // Selecting all four rows by hand goes past the cap of 3 and disables the confirm button.
        assertEquals("确定(4/3)", text(activity, R.id.tv_sure));
        assertFalse(activity.findViewById(R.id.rl_bottom_inner2).isEnabled());

        WeChatListActivity full = wechatList("107");
        // For the exhausted task 107, the confirm button is disabled as soon as the list loads.
        waitForToast("该任务的票数已被抢完");
        assertFalse(full.findViewById(R.id.rl_bottom_inner2).isEnabled());
    }

    /**
     * Deleting the first of two accounts leaves wx_b. The add screen refuses an empty number and a
     * duplicate, then adds a new one and finishes with result code 0. Delivering that result
     * reloads the list.
     */
    @Test
    public void accountIsDeletedAndAddedThenListReloads() {
        Store.Member member = signedInWith("wx_a", "wx_b");
        WeChatListActivity activity = wechatList("101");
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.news_list)).getRefreshableView();
        waitFor(() -> count(list) == 2);
        // Position 2 lies past both account rows. The dialog confirmed next is the one raised by
        // row 0's long-click.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), list.getHeaderViewsCount() + 2, 0); // the hint below

        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), list.getHeaderViewsCount(), 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        assertEquals(1, count(list));
        assertEquals("wx_b", rowText(list, 0, R.id.tv));
        assertEquals(1, member.wechats.size());

        clickRow(list, 0);
        click(activity, R.id.title_right_btn);
        // The add screen is started for a result, so its reply is delivered below with
        // receiveResult.
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WeChat_AddActivity.class.getName(), add.getComponent().getClassName());
        WeChat_AddActivity adding = launch(WeChat_AddActivity.class, add);
        click(adding, R.id.title_right_btn);
        assertEquals("请输入微信号", ShadowToast.getTextOfLatestToast());
        ((TextView) adding.findViewById(R.id.et_wechat_num)).setText("wx_b");
        click(adding, R.id.title_right_btn);
        waitForToast("该微信号已添加");
        ((TextView) adding.findViewById(R.id.et_wechat_num)).setText("wx_new");
        click(adding, R.id.title_right_btn);
        waitForToast("添加成功");
        assertTrue(adding.isFinishing());
        assertEquals(0, shadowOf(adding).getResultCode());

        shadowOf(activity).receiveResult(add, 0, null);
        waitFor(() -> count(list) == 2);
        assertEquals("wx_new", rowText(list, 1, R.id.tv));
        clickRow(list, 1);
        // Clicking only the new row shows 1/3, so the reload dropped the selection made on row 0
        // beforehand.
        assertEquals("确定(1/3)", text(activity, R.id.tv_sure));
    }
}
