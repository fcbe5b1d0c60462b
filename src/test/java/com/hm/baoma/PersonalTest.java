/*
 * Drives the personal-center screens under Robolectric against the in-process backend.Store. Each
 * test seeds members, WeChat accounts, recharge cards or failing actions in the store, signs in,
 * launches an activity and types and clicks through its views. It then checks toasts, started
 * intents, list rows and the store's own objects. When a test needs data another member would
 * create, send posts an encrypted request the same way the app does. Adding an action name to
 * Store.get().failing makes the next request for that action end in the network-failure toast,
 * which the password, paging and VIP tests use.
 */
package com.hm.baoma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hm.baoma.custom.DragListView;
import com.hm.baoma.info.Constants;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal center and the member's account: profile, password, WeChat accounts, invitations, recharge, VIP. */
public class PersonalTest extends AppTestBase {

    /**
     * The app keeps session fields such as isLogin and member_real_name in the private "data"
     * preferences, so tests read them here to check a screen's effect or write them to change what
     * a screen will show.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * Compares the class name of the component in the next intent started from the activity, so
     * the check fails if a different screen was opened.
     */
    private void assertStarts(Class<?> type, Activity from) {
        assertEquals(type.getName(), waitForStart(from).getComponent().getClassName());
    }

    /**
     * Sets the text directly with no key events; unlike StartTest's version it does not idle the
     * main looper afterwards.
     */
    private void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Works on any view tree, so it reads list rows built by an adapter and dialog windows as well
     * as activities.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Sends a request straight to the stand-in, as another member's app would. */
    private String send(JSONObject request) throws Exception {
        // The JSON is encrypted with Constants.key and Constants.iv and posted as the para form
        // field to Constants.new_url; the reply is decrypted the same way and only its result
        // field is returned, which every caller here expects to be "0".
        return new JSONObject(AES.decrypt(Constants.key, Constants.iv, Network_connection.postUrlData(
                Constants.new_url, "para=" + AES.encrypt(Constants.key, Constants.iv, request.toString()))))
                .getString("result");
    }

    /** An invited friend of the member, who pays months of VIP (the inviter's rebate). */
    private Store.Member friendWithVip(Store.Member parent, String name, int months) throws Exception {
        // The friend gets exactly 100 integral per month, the price the VIP dialog shows, so the
        // upgrade can be paid; the parent link is set before the upgrade so the rebate is credited
        // to the inviter (10 per month in the checks below).
        Store.Member friend = member(name, "secret1");
        friend.parent_member_id = parent.member_id;
        friend.integral = 100 * months;
        assertEquals("0", send(new JSONObject().put("action", "memberUpgradeVip")
                .put("member_id", friend.member_id).put("month_num", months)));
        return friend;
    }

    /**
     * The pull-to-refresh widget wraps the real ListView, whose adapter counts a header and a
     * footer besides the data rows.
     */
    private ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /**
     * Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
     * outside the visible area can be read; position 1 is the first data row because position 0 is
     * the header.
     */
    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Single-pointer event whose down time and event time are both the current uptime, with no
     * meta keys.
     */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Presses the positive button of the most recently shown AlertDialog, used for the delete and
     * save-order prompts.
     */
    private void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void personalCenterOpensEachScreen() {
        signIn(member("zhao01", "secret1"));
        MainViewPager activity = launch(MainViewPager.class, null);
        // The entry ids and screen classes are matched by index, so both arrays must keep the same
        // length and order.
        int[] entries = { R.id.entry_profile, R.id.entry_password, R.id.entry_wechat, R.id.entry_invitation,
                R.id.entry_rebate, R.id.entry_recharge, R.id.entry_vip };
        Class<?>[] screens = { PersonnelFileActivity.class, Forget_PasswordActivity.class, MyWXNumActivity.class,
                InvitationActivity.class, RebateDetailsActivity.class, RechargeActivity.class, UpgradeVIPActivity.class };
        for (int i = 0; i < entries.length; i++) {
            click(activity, entries[i]);
            assertStarts(screens[i], activity);
        }
    }

    @Test
    public void profileShowsTheMemberSignInStored() {
        // These fields are set on the stored member before signing in so the login response
        // carries them to the profile screen.
        Store.Member member = member("qian01", "secret1");
        member.member_qq = "10001";
        member.member_city = "杭州";
        member.member_alipay = "qian@alipay.com";
        member.member_phone = "13900000000";
        // Signs in through the real login screen rather than signIn so the profile shows exactly
        // what login stored.
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.et_name, "qian01");
        type(login, R.id.et_pass, "secret1");
        click(login, R.id.login);
        assertStarts(MainViewPager.class, login);

        PersonnelFileActivity activity = launch(PersonnelFileActivity.class, null);
        int[] ids = { R.id.tv_name, R.id.tv_realname, R.id.tv_qq, R.id.tv_city, R.id.tv_alipay, R.id.tv_phone };
        String[] shown = { "qian01", "qian01真名", "10001", "杭州", "qian@alipay.com", "13900000000" };
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(activity, ids[i]));
        }
    }

    /**
     * The password screen reuses the et_name, et_pass and login ids for the old password, new
     * password and submit button.
     */
    private void changePassword(Activity activity, String old, String pass, String again, String toast) {
        type(activity, R.id.et_name, old);
        type(activity, R.id.et_pass, pass);
        type(activity, R.id.et_pass_re, again);
        click(activity, R.id.login);
        waitForToast(toast);
    }

    @Test
    public void passwordChecksEachFieldAndRefusesWrongOldPassword() {
        signIn(member("sun01", "secret1"));
        Forget_PasswordActivity activity = launch(Forget_PasswordActivity.class, null);
        // Each call fills one more field correctly, so the next validation message appears: empty
        // old, old of 4 characters (under 6), empty new, short new, empty repeat (which shows the
        // same empty-new message), short repeat, then a mismatch.
        changePassword(activity, "", "", "", "原始密码不能为空");
        changePassword(activity, "1234", "", "", "原始密码6-15位");
        changePassword(activity, "secret1", "", "", "新密码不能为空");
        changePassword(activity, "secret1", "1234", "", "新密码6-15位");
        changePassword(activity, "secret1", "newpass1", "", "新密码不能为空");
        changePassword(activity, "secret1", "newpass1", "1234", "新密码6-15位");
        changePassword(activity, "secret1", "newpass1", "newpass2", "新密码两次输入不一致，请重新输入");
        // Valid input with the wrong old password is refused by the server.
        changePassword(activity, "wrong12", "newpass1", "newpass1", "原始密码错误");
        Store.get().failing.add("memberEditPw");
        changePassword(activity, "secret1", "newpass1", "newpass1", "网络连接失败，请稍后重试");
        // None of the refused or failed attempts may change the stored password.
        assertEquals("secret1", Store.get().memberByName("sun01").member_pw);
    }

    @Test
    public void passwordChangeSendsToSignInWhichTakesOnlyTheNewOne() {
        signIn(member("sun01", "secret1"));
        Forget_PasswordActivity activity = launch(Forget_PasswordActivity.class, null);
        changePassword(activity, "secret1", "newpass1", "newpass1", "密码修改成功，请重新登录");
        assertStarts(LoginActivity.class, activity);
        // The default of 1 makes the check fail if the screen removed isLogin instead of writing
        // 0.
        assertEquals(0, prefs().getInt("isLogin", 1));

        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.et_name, "sun01");
        type(login, R.id.et_pass, "secret1");
        click(login, R.id.login);
        // The old password must now be refused and the new one accepted.
        waitForToast("用户名或密码错误");
        type(login, R.id.et_pass, "newpass1");
        click(login, R.id.login);
        assertStarts(MainViewPager.class, login);
    }

    @Test
    public void wechatAccountsAreAddedDeletedAndReorderedByDragging() {
        Store.Member member = member("li01", "secret1");
        // Three accounts seeded in order wx_a, wx_b, wx_c, each with a fresh id from the store.
        for (String num : new String[] { "wx_a", "wx_b", "wx_c" }) {
            Store.WeChat wechat = new Store.WeChat();
            wechat.wechat_id = Store.get().newId();
            wechat.wechat_num = num;
            member.wechats.add(wechat);
        }
        signIn(member);
        MyWXNumActivity activity = launch(MyWXNumActivity.class, null);
        DragListView list = activity.findViewById(R.id.my_wx_num_list);
        waitFor(() -> list.getChildCount() == 3);

        click(activity, R.id.title_right_btn);
        // Robolectric records the add screen's start without running it, so the test launches it
        // from the captured intent and hands its result code back with no data.
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        WeChat_AddActivity adding = launch(WeChat_AddActivity.class, add);
        type(adding, R.id.et_wechat_num, "wx_d");
        click(adding, R.id.title_right_btn);
        waitFor(adding::isFinishing);
        shadowOf(activity).receiveResult(add, shadowOf(adding).getResultCode(), null);
        waitFor(() -> list.getChildCount() == 4);
        // The new account is appended as the fourth row, index 3.
        assertEquals("wx_d", text(list.getChildAt(3), R.id.drag_list_item_text));

        // Long-pressing row 1 (wx_b) and confirming deletes it, leaving wx_a, wx_c, wx_d.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        confirm();
        waitForToast("删除成功");
        assertEquals(3, list.getAdapter().getCount());

        // wx_a's handle dragged down onto the last row: wx_c, wx_d, wx_a
        float x = list.getWidth() - 5;
        // Each y is five pixels above a row's bottom so the point lies inside that row; the drag
        // passes row 1 and drops on row 2.
        touch(list, MotionEvent.ACTION_DOWN, x, list.getChildAt(0).getBottom() - 5);
        touch(list, MotionEvent.ACTION_MOVE, x, list.getChildAt(1).getBottom() - 5);
        touch(list, MotionEvent.ACTION_MOVE, x, list.getChildAt(2).getBottom() - 5);
        touch(list, MotionEvent.ACTION_UP, x, list.getChildAt(2).getBottom() - 5);
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving the screen asks whether to save the new order; confirming sends it, and the
        // store's list must then follow it.
        click(activity, R.id.title_left_btn);
        confirm();
        waitForToast("微信号顺序已保存");
        StringBuilder order = new StringBuilder();
        for (Store.WeChat wechat : member.wechats) {
            order.append(wechat.wechat_num).append(' ');
        }
        // The trailing space comes from appending a space after every number.
        assertEquals("wx_c wx_d wx_a ", order.toString());
    }

    @Test
    public void invitationCodeRegistersAnInvitedFriend() throws Exception {
        Store.Member member = member("zhou01", "secret1");
        signIn(member);
        InvitationActivity activity = launch(InvitationActivity.class, null);
        // The code arrives from the server, so the test waits until the field is filled.
        waitFor(() -> !text(activity, R.id.my_invitation_code).isEmpty());
        assertEquals(member.member_invitation_code, text(activity, R.id.my_invitation_code));
        click(activity, R.id.title_right_btn);
        InvitedFriendsActivity friends = launch(InvitedFriendsActivity.class, waitForStart(activity));
        View empty = friends.findViewById(R.id.no_task_lay);
        // With no invited friends the list is replaced by the empty layout.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // Registers a new member under the code shown, as that friend's app would.
        assertEquals("0", send(new JSONObject().put("action", "memberRegister").put("member_name", "wu01")
                .put("member_pw", "secret1").put("parent_invitation_code", text(activity, R.id.my_invitation_code))));
        // Tapping the empty layout reloads the list, which must now show the new friend in row 1.
        click(friends, R.id.no_task_lay);
        ListView list = list(friends, R.id.invited_friends_list);
        waitFor(() -> list.getAdapter() != null);
        assertTrue(list.isShown());
        assertEquals("wu01", text(row(list, 1), R.id.invited_friend_name));
    }

    /** Pulls the list up at its end and waits for the page to load. */
    private void pullUp(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // Selecting count minus 2, the last data row just above the footer, puts the list at its
        // end so an upward pull loads the next page.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
        touch(pull, MotionEvent.ACTION_DOWN, x, y);
        touch(pull, MotionEvent.ACTION_MOVE, x, y - 50);
        touch(pull, MotionEvent.ACTION_MOVE, x, y - 60);
        // The finger moves up in steps to 400 pixels above the centre; the refresh must have
        // started on release, and the helper returns only after it ends.
        touch(pull, MotionEvent.ACTION_MOVE, x, y - 400);
        touch(pull, MotionEvent.ACTION_UP, x, y - 400);
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());
    }

    /** A pull-up whose request breaks off; the next pull-up must ask for the same page again. */
    private void pullUpFailing(PullToRefreshListView pull, String action) {
        Store.get().failing.add(action);
        pullUp(pull);
        // Removed again so later pull-ups reach the server.
        Store.get().failing.remove(action);
    }

    @Test
    public void invitedFriendsArePagedAndOneOpensItsProfit() throws Exception {
        Store.Member member = member("zheng01", "secret1");
        // Eleven invited friends in all: friend00 with two months of VIP and friend1 to friend10
        // without.
        friendWithVip(member, "friend00", 2);
        for (int i = 1; i <= 10; i++) {
            member("friend" + i, "secret1").parent_member_id = member.member_id;
        }
        signIn(member);
        InvitedFriendsActivity activity = launch(InvitedFriendsActivity.class, null);
        PullToRefreshListView pull = activity.findViewById(R.id.invited_friends_list);
        ListView list = pull.getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        // The first page holds 10 of the 11 friends.
        assertEquals(12, list.getAdapter().getCount()); // 10 rows, header and footer
        pullUpFailing(pull, "getMyInvitationList");
        // Page 2 adds the eleventh friend (11 rows plus header and footer make 13), and page 3
        // returns nothing, which shows the no-more-data toast; the count is 13 only if the failed
        // pull did not skip page 2.
        for (int page = 2; page <= 3; page++) {
            pullUp(pull);
        }
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        // Scrolling to row 1 and idling lays it out, and its child index is the position minus the
        // first visible position.
        list.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 0);
        ProfitDetailActivity profit = launch(ProfitDetailActivity.class, waitForStart(activity));
        ListView rows = list(profit, R.id.profit_list);
        waitFor(() -> rows.getAdapter() != null);
        View row = row(rows, 1);
        // Two months at a rebate of 10 per month give +20, which is also the inviter's whole
        // integral.
        assertEquals("好友friend00升级VIP 2个月", text(row, R.id.log_content));
        assertEquals("+20", text(row, R.id.log_integral));
        assertEquals(20, member.integral);
    }

    @Test
    public void rebatesListEachFriendsShareWithTheTotal() throws Exception {
        Store.Member member = member("feng01", "secret1");
        signIn(member);
        RebateDetailsActivity empty = launch(RebateDetailsActivity.class, null);
        // A member with no rebates sees the empty layout instead of a list.
        waitFor(() -> empty.findViewById(R.id.no_integral_detail_lay).getVisibility() == View.VISIBLE);

        friendWithVip(member, "friend1", 1);
        friendWithVip(member, "friend2", 3);
        RebateDetailsActivity activity = launch(RebateDetailsActivity.class, null);
        ListView list = list(activity, R.id.integral_detail_list);
        waitFor(() -> list.getAdapter() != null);
        // The total is 10 for friend1's one month plus 30 for friend2's three months.
        assertEquals("40", text(activity, R.id.rebate_detailst));
        // Two rows plus header and footer; the newest rebate, friend2's, comes first and friend1's
        // +10 is second.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("好友friend2升级VIP 3个月", text(row(list, 1), R.id.log_content));
        assertEquals("+10", text(row(list, 2), R.id.log_integral));

        // Nine more friends bring the total to 11, one more than the first page.
        for (int i = 3; i <= 11; i++) {
            friendWithVip(member, "friend" + i, 1);
        }
        RebateDetailsActivity paged = launch(RebateDetailsActivity.class, null);
        PullToRefreshListView pull = paged.findViewById(R.id.integral_detail_list);
        waitFor(() -> pull.getRefreshableView().getAdapter() != null);
        pullUpFailing(pull, "getMyInvitationLog");
        pullUp(pull);
        // Only the pull after the failed one may load the eleventh row.
        assertEquals(13, pull.getRefreshableView().getAdapter().getCount()); // 11 rows, header and footer
    }

    @Test
    public void rechargeRefusesUnknownCardThenAddedCardGoesThroughAndCenterRefreshes() {
        signIn(member("chen01", "secret1"));
        // The center is launched first so its refresh after the recharge can be checked.
        MainViewPager center = launch(MainViewPager.class, null);
        RechargeActivity activity = launch(RechargeActivity.class, null);
        type(activity, R.id.recharge_edit_txt, "SN-0001");
        click(activity, R.id.recharge_btn);
        waitForToast("充值卡号无效");

        // Adding the serial to the store makes the same card valid.
        Store.get().cards.add("SN-0001");
        // A new real name is written before the recharge so the center shows it only if the
        // recharge makes it reload.
        prefs().edit().putString("member_real_name", "陈七").commit();
        click(activity, R.id.recharge_btn);
        waitFor(activity::isFinishing);
        // The expiry is one month from today, printed in ISO form.
        assertEquals("充值成功，账号有效期至" + LocalDate.now().plusMonths(1), ShadowToast.getTextOfLatestToast());
        assertEquals("陈七", text(center, R.id.tv_member_real_name));
        // A used card is removed from the store.
        assertTrue(Store.get().cards.isEmpty());
    }

    @Test
    public void vipShowsMarkChoosesMonthsAndPaysWithIntegral() {
        Store.Member member = member("han01", "secret1");
        // 250 integral is enough for two months at 100 but not for three.
        member.integral = 250;
        signIn(member);
        UpgradeVIPActivity activity = launch(UpgradeVIPActivity.class, null);
        WebView web = activity.findViewById(R.id.upgrade_vip_web);
        // The privilege page arrives as HTML loaded into the WebView after the request returns.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("VIP会员特权"));

        click(activity, R.id.upgrade_vip_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("han01", text(dialog.getWindow().getDecorView(), R.id.phone_num));
        assertEquals("(100积分/月) :", text(dialog.getWindow().getDecorView(), R.id.vip_num_one_month));
        // The count starts at 1, so reducing is refused with the minimum-one-month toast.
        dialog.findViewById(R.id.reduce).performClick();
        assertEquals("充值月数最少为1个月", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.add).performClick();
        dialog.findViewById(R.id.add).performClick();
        // Two adds make 3 months, and 3 × 100 = 300.
        assertEquals("300", text(dialog.getWindow().getDecorView(), R.id.totle_money));
        dialog.findViewById(R.id.upgrade_vip_now).performClick();
        // 300 needed against 250 held, so the upgrade is refused.
        waitForToast("积分不足，升级3个月VIP需要300积分，您有250积分");

        // Back to 2 months, 200 integral, which leaves 250 − 200 = 50.
        dialog.findViewById(R.id.reduce).performClick();
        dialog.findViewById(R.id.upgrade_vip_now).performClick();
        Intent success = waitForStart(activity);
        assertEquals(50, member.integral);
        UpgradeVIPSuccessActivity done = launch(UpgradeVIPSuccessActivity.class, success);
        assertEquals("200", text(done, R.id.consumption_integral));
        // The success screen shows the 200 spent and an expiry two months from today.
        assertEquals(LocalDate.now().plusMonths(2).toString(), text(done, R.id.expiration_time));
        // The upgrade must broadcast the refresh action so the personal center reloads the member.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> Constants.FLUSH_USER_MSG_ACTION.equals(intent.getAction())));
    }

    @Test
    public void frozenMemberGoesToRechargeAndUnknownMemberToSignIn() {
        Store.Member member = member("yang01", "secret1");
        member.integral = 500;
        member.frozen = true;
        signIn(member);
        // With getVipMark failing the monthly price never arrives, yet the month stepper must
        // still work.
        Store.get().failing.add("getVipMark");
        UpgradeVIPActivity vip = launch(UpgradeVIPActivity.class, null);
        click(vip, R.id.upgrade_vip_btn);
        Dialog months = ShadowDialog.getLatestDialog();
        // A frozen member is refused and sent to the recharge screen for frozen accounts.
        months.findViewById(R.id.upgrade_vip_now).performClick();
        waitForToast("您的账号已被冻结，请充值激活");
        assertStarts(RechargeFreezeActivity.class, vip);
        months.findViewById(R.id.add).performClick(); // the price never came
        assertEquals("2", text(months.getWindow().getDecorView(), R.id.month_num));

        member.frozen = false;
        Store.WeChat wechat = new Store.WeChat();
        // Id and number are both wx_a so the one row can be deleted by id.
        wechat.wechat_id = wechat.wechat_num = "wx_a";
        member.wechats.add(wechat);
        MyWXNumActivity activity = launch(MyWXNumActivity.class, null);
        ListView list = activity.findViewById(R.id.my_wx_num_list);
        waitFor(() -> list.getChildCount() == 1);
        // Emptying the store's members makes the delete request find no member, which must send
        // the app to sign-in.
        Store.get().members.clear();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        confirm();
        waitForToast("请重新登录");
        assertStarts(LoginActivity.class, activity);
    }
}
