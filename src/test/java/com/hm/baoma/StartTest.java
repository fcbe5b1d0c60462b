/*
 * Covers the app's entry path under Robolectric: splash routing, two-step registration with its
 * city picker, sign-in, the customer-service list, activation of a frozen account and the main
 * pager. Tests set state in backend.Store and the "data" preferences, launch activities and then
 * read toasts, the next started intent, views and preferences. Where one screen starts another for
 * a result, the test launches the target from the captured intent and hands its result back with
 * receiveResult, since Robolectric records started activities without running them. stepOne fills
 * registration step one, picks 北京 and returns the intent of step two for three tests.
 */
package com.hm.baoma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.Store;

import com.hm.baoma.info.Constants;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The app's start: splash, registration, city picker, sign-in, customer service, frozen account, main screen. */
public class StartTest extends AppTestBase {

    /**
     * Registration and sign-in keep flags such as isRegedit and isLogin and the member's fields in
     * the private "data" preferences.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * Advances the main looper clock by two seconds so work the splash schedules within that time
     * has run before the test checks what it started.
     */
    private StartPageActivity splash() {
        StartPageActivity activity = launch(StartPageActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private void assertStarts(Class<?> type, Activity from) {
        assertEquals(type.getName(), waitForStart(from).getComponent().getClassName());
    }

    /**
     * Idles the main looper after the change so work posted in reaction to it, such as the city
     * filter or a clear icon's visibility, is done before the next check.
     */
    private void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks and checks the toast the click shows at once. */
    private void clickToast(Activity activity, int id, String toast) {
        ShadowToast.reset();
        click(activity, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashOpensRegistrationThenSignInThenMain() {
        // With nothing stored the splash goes to registration, with isRegedit set to sign-in, and
        // with a signed-in member to the main screen.
        assertStarts(RegeditActivity_1.class, splash());
        prefs().edit().putInt("isRegedit", 1).commit();
        assertStarts(LoginActivity.class, splash());
        signIn(member("zhang01", "secret1"));
        assertStarts(MainViewPager.class, splash());
        // When the login-log request fails the splash shows the network toast and falls back to
        // sign-in.
        Store.get().failing.add("memberLoginsLog");
        StartPageActivity failed = splash();
        waitForToast("网络连接失败，请稍后重试");
        assertStarts(LoginActivity.class, failed);
    }

    @Test
    public void splashShowsOldVersionMessageAndSendsFrozenMemberToRecharge() {
        Store.Member member = member("zhang01", "secret1");
        signIn(member);
        // A newer published version makes the splash show the download message and stay open.
        Store.get().data.addProperty("apk_version", "2.0");
        StartPageActivity activity = splash();
        waitForToast("当前版本过低，请下载最新版本 2.0");
        assertFalse(activity.isFinishing());

        Store.get().data.addProperty("apk_version", "1.0");
        member.frozen = true;
        activity = splash();
        waitForToast("您的账号已被冻结，请充值激活");
        assertStarts(RechargeFreezeActivity.class, activity);
    }

    /**
     * Each filled field moves validation to the next: empty name, name of 4 characters (under 6),
     * empty password, short password, nickname, WeChat number, QQ, city.
     */
    @Test
    public void stepOneChecksFieldsInOrderAndClearIconsClear() {
        RegeditActivity_1 activity = launch(RegeditActivity_1.class, null);
        clickToast(activity, R.id.title_right_btn, "用户名不能为空");
        type(activity, R.id.et_name, "zhan");
        clickToast(activity, R.id.title_right_btn, "用户名6-15位");
        type(activity, R.id.et_name, "zhang01");
        clickToast(activity, R.id.title_right_btn, "密码不能为空");
        type(activity, R.id.et_pass, "1234");
        clickToast(activity, R.id.title_right_btn, "密码6-15位");
        type(activity, R.id.et_pass, "secret1");
        clickToast(activity, R.id.title_right_btn, "微信昵称不能为空");
        type(activity, R.id.et_wechat_ni, "小张");
        clickToast(activity, R.id.title_right_btn, "微信号不能为空");
        type(activity, R.id.et_wechat, "zhang_wx");
        clickToast(activity, R.id.title_right_btn, "QQ号不能为空");
        type(activity, R.id.et_qq, "12345");
        clickToast(activity, R.id.title_right_btn, "城市不能为空");
        click(activity, R.id.rl_4); // backing out of the picker leaves no city
        Intent pick = shadowOf(activity).getNextStartedActivity();
        CityChoose_RegeditActivity picker = launch(CityChoose_RegeditActivity.class, pick);
        click(picker, R.id.title_left_btn);
        // Backing out returns with no data, so the city stays empty.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), null);
        clickToast(activity, R.id.title_right_btn, "城市不能为空");

        // Each pair is a field and its clear icon; every field holds text at this point, so each
        // icon must be visible, and clicking it empties the field and hides the icon.
        int[][] clears = { { R.id.et_name, R.id.iv_delete_1 }, { R.id.et_pass, R.id.iv_delete_1_0 },
                { R.id.et_wechat_ni, R.id.iv_delete_2_0 }, { R.id.et_wechat, R.id.iv_delete_2 },
                { R.id.et_qq, R.id.iv_delete_3 } };
        for (int[] pair : clears) {
            assertEquals(View.VISIBLE, activity.findViewById(pair[1]).getVisibility());
            click(activity, pair[1]);
            assertEquals("", text(activity, pair[0]));
            assertEquals(View.GONE, activity.findViewById(pair[1]).getVisibility());
        }
    }

    @Test
    public void stepOneStopsLocationUpdatesWhenClosed() {
        ShadowLocationManager location = shadowOf(context.getSystemService(LocationManager.class));
        // With the network provider off the screen cannot get a location, and the check is only on
        // how many listeners it registers.
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<RegeditActivity_1> controller = Robolectric.buildActivity(RegeditActivity_1.class).setup();
        // Setup must register exactly one location listener, and destroying the activity must
        // remove it.
        assertEquals(1, location.getLocationUpdateListeners().size());
        controller.destroy();
        assertTrue(location.getLocationUpdateListeners().isEmpty());
    }

    /** Fills step one, picks 北京 in the city picker and returns the intent of step two. */
    private Intent stepOne(String name) {
        RegeditActivity_1 activity = launch(RegeditActivity_1.class, null);
        type(activity, R.id.et_name, name);
        type(activity, R.id.et_pass, "secret1");
        type(activity, R.id.et_wechat_ni, "小张");
        type(activity, R.id.et_wechat, "zhang_wx");
        type(activity, R.id.et_qq, "12345");
        click(activity, R.id.rl_4);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        CityChoose_RegeditActivity picker = launch(CityChoose_RegeditActivity.class, pick);
        // No location is available under Robolectric, so the picker shows its failure text.
        assertEquals("定位失败,请选择所在城市", text(picker, R.id.city));
        ListView list = picker.findViewById(R.id.country_lvcountry);
        // Position 0 is 安庆 under A and position 1 is 北京 under B.
        shadowOf(list).performItemClick(1); // 安庆, 北京, ...
        assertTrue(picker.isFinishing());
        // The picker's result intent is passed on so step one can show the chosen city.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("北京", text(activity, R.id.tv_city));
        // With every field valid, the next button starts step two.
        click(activity, R.id.title_right_btn);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void cityRowOpensPickerAndChosenCityGoesToStepTwo() {
        Intent next = stepOne("zhang01");
        assertEquals(RegeditActivity_2.class.getName(), next.getComponent().getClassName());
        // The nickname and WeChat number travel to step two combined as nickname(number), and 北京's
        // city id is "1".
        assertEquals("小张(zhang_wx)", next.getStringExtra("et_wechat"));
        assertEquals("1", next.getStringExtra("tv_cityid"));
    }

    @Test
    public void cityPickerGroupsJumpsFiltersAndReturns() {
        CityChoose_RegeditActivity activity = launch(CityChoose_RegeditActivity.class, null);
        ListView list = activity.findViewById(R.id.country_lvcountry);
        // The picker lists 42 cities.
        assertEquals(42, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("安庆", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("A", ((TextView) first.findViewById(R.id.catalog)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("B", ((TextView) second.findViewById(R.id.catalog)).getText().toString());
        // Only the first city of each letter shows its letter header; position 2 is in the same
        // group as 北京 and hides it.
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.catalog).getVisibility());

        View sideBar = activity.findViewById(R.id.sidrbar);
        // The sidebar is divided into 27 equal slots, and slot 18 counting from 0 is S, so y is
        // the middle of that slot.
        float y = sideBar.getHeight() * (18 + 0.5f) / 27; // S
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Touching a letter shows it in the overlay and scrolls the list to the first city under
        // that letter.
        assertEquals("S", text(activity, R.id.dialog));
        assertEquals("S", ((com.hm.baoma.model.CitySortModel) list.getAdapter()
                .getItem(list.getFirstVisiblePosition())).getSortLetters());

        // Filtering matches Chinese characters (10 names contain 州) and pinyin ("bei" leaves only
        // 北京).
        type(activity, R.id.filter_edit, "州");
        assertEquals(10, list.getAdapter().getCount());
        type(activity, R.id.filter_edit, "bei");
        assertEquals(1, list.getAdapter().getCount());
        // Choosing a city stores it under the temporary name and id keys and closes the picker.
        shadowOf(list).performItemClick(0);
        assertEquals("北京", prefs().getString("city_name_temp", ""));
        assertEquals("1", prefs().getString("city_id_temp", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stepTwoRegistersWithInvitationAndSignsIn() {
        Store.Member inviter = member("inviter", "secret1");
        RegeditActivity_2 activity = launch(RegeditActivity_2.class, stepOne("zhang01"));
        type(activity, R.id.et_realname, "张三");
        type(activity, R.id.et_ipay, "zhang@alipay.com");
        type(activity, R.id.et_phone, "13800000000");
        // The inviter's code links the new member to the inviter through parent_member_id.
        type(activity, R.id.et_yaoqing, inviter.member_invitation_code);
        click(activity, R.id.title_right_btn);
        assertStarts(MainViewPager.class, activity);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        Store.Member member = Store.get().memberByName("zhang01");
        assertEquals(inviter.member_id, member.parent_member_id);
        // Registration signs the member in, storing the id, isLogin 1 and the step-one and
        // step-two fields.
        assertEquals(member.member_id, prefs().getString("member_id", ""));
        assertEquals(1, prefs().getInt("isLogin", 0));
        assertEquals("北京", prefs().getString("member_city", ""));
        assertEquals("13800000000", prefs().getString("member_phone", ""));
    }

    @Test
    public void stepTwoShowsTakenName() {
        // A member already holds the name, so registration must be refused.
        member("zhang01", "other1");
        RegeditActivity_2 activity = launch(RegeditActivity_2.class, stepOne("zhang01"));
        click(activity, R.id.title_right_btn);
        waitForToast("用户名已被注册");
        // A refused registration leaves the app signed out.
        assertEquals(0, prefs().getInt("isLogin", 0));
    }

    @Test
    public void signInChecksFieldsRefusesWrongPasswordAndStoresMember() {
        Store.Member member = member("lisi01", "secret1");
        member.member_qq = "777";
        LoginActivity activity = launch(LoginActivity.class, null);
        // Checks run in order: name, empty password, then password shorter than 6 characters.
        clickToast(activity, R.id.login, "用户名不能为空");
        type(activity, R.id.et_name, "lisi01");
        clickToast(activity, R.id.login, "密码不能为空");
        type(activity, R.id.et_pass, "1234");
        clickToast(activity, R.id.login, "密码6-15位");
        type(activity, R.id.et_pass, "wrong12");
        // A well-formed wrong password is refused by the server.
        click(activity, R.id.login);
        waitForToast("用户名或密码错误");
        type(activity, R.id.et_pass, "secret1");
        click(activity, R.id.login);
        assertStarts(MainViewPager.class, activity);
        assertEquals(member.member_id, prefs().getString("member_id", ""));
        // Sign-in stores the member's fields, QQ included, in the preferences.
        assertEquals("777", prefs().getString("member_qq", ""));
    }

    @Test
    public void customerServiceListsNumbersFromLoginRegistrationAndFrozenScreens() {
        signIn(member("lisi01", "secret1"));
        for (Activity from : new Activity[] { launch(LoginActivity.class, null),
                launch(RegeditActivity_1.class, null), launch(RechargeFreezeActivity.class, null) }) {
            // Registration step one opens customer service from tv_getcount, the other two screens
            // from tv_kf.
            click(from, from instanceof RegeditActivity_1 ? R.id.tv_getcount : R.id.tv_kf);
            assertStarts(CustomerServiceActivity.class, from);
        }

        CustomerServiceActivity activity = launch(CustomerServiceActivity.class, null);
        ListView list = activity.findViewById(R.id.customer_phone_list);
        waitFor(() -> list.getAdapter() != null);
        // The store serves three service numbers, and the first row shows its name and phone.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("客服小宝", ((TextView) row.findViewById(R.id.service_name)).getText().toString());
        assertEquals("400-800-1234", ((TextView) row.findViewById(R.id.service_phone)).getText().toString());
    }

    @Test
    public void frozenAccountShowsTipAndRechargeRefusesUnknownSerial() {
        Store.Member member = member("wang01", "secret1");
        member.frozen = true;
        signIn(member);
        RechargeFreezeActivity frozen = launch(RechargeFreezeActivity.class, null);
        // The frozen screen shows the member's stored real name and a tip loaded from the store's
        // recharge_detail.
        assertEquals("wang01真名", text(frozen, R.id.et_realname));
        waitFor(() -> !text(frozen, R.id.tv_tip).isEmpty());
        assertEquals(Store.get().data.get("recharge_detail").getAsString(), text(frozen, R.id.tv_tip));
        click(frozen, R.id.tv_chongzhi);

        RechargeActivatedActivity activity = launch(RechargeActivatedActivity.class, waitForStart(frozen));
        type(activity, R.id.recharge_edit_txt, "SN-0001");
        click(activity, R.id.recharge_btn);
        waitForToast("充值卡号无效");
        // An unknown serial must leave the account frozen.
        assertTrue(member.frozen);

        Store.get().cards.add("SN-0001");
        // Once the serial exists the recharge activates the account and goes to the main screen.
        click(activity, R.id.recharge_btn);
        assertStarts(MainViewPager.class, activity);
        assertEquals("充值成功，账号已激活", ShadowToast.getTextOfLatestToast());
        assertFalse(member.frozen);
    }

    @Test
    public void mainOpensOnHomeWithThreeTabsAndPersonalCenterShowsMember() {
        signIn(member("zhao01", "secret1"));
        MainViewPager activity = launch(MainViewPager.class, null);
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        // The pager opens on its first page, the home tab.
        assertEquals(0, pager.getCurrentItem());
        // The bottom tab bar is taken as the pager's sibling, since looking it up by id could
        // return another tab group.
        RadioGroup tabs = (RadioGroup) ((ViewGroup) pager.getParent()).getChildAt(1); // my task's tabs share the id
        assertEquals(3, tabs.getChildCount());
        assertEquals("个人中心", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals("zhao01", text(activity, R.id.tv_member_name));
        assertEquals("zhao01真名", text(activity, R.id.tv_member_real_name));

        // Changing the stored real name and sending the refresh broadcast must update the personal
        // center's text.
        prefs().edit().putString("member_real_name", "赵六").commit();
        activity.sendBroadcast(new Intent(Constants.FLUSH_USER_MSG_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("赵六", text(activity, R.id.tv_member_real_name));

        // The personal center also opens customer service.
        click(activity, R.id.entry_customer_service);
        assertStarts(CustomerServiceActivity.class, activity);
    }
}
