/*
 * Drives the integral mall, order confirmation, integral withdrawal and history, and delivery
 * address screens against the backend's store. The member field, set by signedInWith, is shared:
 * send attaches its id to each direct request, and tests read its integral back after the app
 * spends it. Setup often goes through send instead of the screens, to seed addresses or orders.
 * page finds each mall tab's list through the tag its pager adapter gives the fragment. The row
 * helpers here assume exactly one header row.
 */
package com.hm.baoma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.MallActions;
import backend.Store;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hm.baoma.info.Constants;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The integral mall, exchanges, the member's integral and delivery addresses. */
public class MallTest extends AppTestBase {

    private Store.Member member;

    private void signedInWith(int integral) {
        member = member("mall01", "secret1");
        member.integral = integral;
        member.member_alipay = "mall01@alipay.com";
        signIn(member);
        // signIn writes no Alipay account, so member_alipay is stored here as well; the withdrawal
        // test expects it in its tip and toast.
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("member_alipay", member.member_alipay).commit();
    }

    /** Sends a request straight to the stand-in, as the member's app did before. */
    private void send(JSONObject request) throws Exception {
        JSONObject answer = new JSONObject(AES.decrypt(Constants.key, Constants.iv, Network_connection.postUrlData(
                Constants.new_url, "para=" + AES.encrypt(Constants.key, Constants.iv,
                        request.put("member_id", member.member_id).toString()))));
        // The whole answer is the assertion message, so a refused request shows its msg in the
        // failure.
        assertEquals(answer.toString(), "0", answer.getString("result"));
    }

    private void addAddress() throws Exception {
        // Each call adds another identical address; the list tests count them.
        send(new JSONObject().put("action", "addDeliveryRessInfo").put("province", "330000").put("city", "330100")
                .put("district", "330106").put("detailed_address", "文三路1号").put("contact_name", "张三")
                .put("contact_phone", "13800000000").put("contact_code", "310000"));
    }

    private void order(String goodId) throws Exception {
        send(new JSONObject().put("action", "addMemberOrder").put("good_id", goodId).put("delivery_id", "2"));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Rows a pull-to-refresh list shows (its adapter adds a header and a footer). */
    private int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
    }

    private View row(ListView list, int position) {
        // Position 0 is the header, so data row n is asked for at n + 1.
        return list.getAdapter().getView(position + 1, null, list);
    }

    /** Ends a pull-up gesture on the list: the library then calls the screen's listener. */
    @SuppressWarnings("unchecked")
    private void pullUp(PullToRefreshListView pull) throws Exception {
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) field.get(pull)).onPullUpToRefresh(pull);
    }

    private PullToRefreshListView page(IntegralMallActivity mall, int position) {
        // FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
        // id>:<position>, so positions 0, 1 and 2 reach the all, affordable and exchanged tabs.
        return (PullToRefreshListView) mall.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.commodity_pager + ":" + position).getView()
                .findViewById(R.id.all_commodity_list);
    }

    private void confirmDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Taps each personal-centre entry in turn, and each must start its screen. waitForStart
     * consumes each intent, so the next check sees the next start.
     */
    @Test
    public void personalCenterOpensMallIntegralAndDetails() {
        signedInWith(0);
        MainViewPager activity = launch(MainViewPager.class, null);
        int[] entries = { R.id.entry_mall, R.id.entry_my_integral, R.id.entry_integral_detail };
        Class<?>[] screens = { IntegralMallActivity.class, MyIntegralActivity.class, IntegralDetailActivity.class };
        for (int i = 0; i < entries.length; i++) {
            click(activity, entries[i]);
            assertEquals(screens[i].getName(), waitForStart(activity).getComponent().getClassName());
        }
    }

    /**
     * Eleven orders of good 8 at 300 each leave 1700 of 5000 integral and eleven exchange records.
     * The first pages show 10 goods, 5 affordable and 10 exchanged, and pull-ups bring these to 12
     * and 11. A tap on a row opens good 3. The banners advance once in three seconds and stop
     * after destroy.
     */
    @Test
    public void mallShowsBannersAllAffordableAndExchangedGoodsPaged() throws Exception {
        signedInWith(5000);
        addAddress();
        for (int i = 0; i < 11; i++) {
            order("8");
        }
        ActivityController<IntegralMallActivity> screen = Robolectric.buildActivity(IntegralMallActivity.class).setup();
        IntegralMallActivity mall = screen.get();
        ViewPager gallery = mall.findViewById(R.id.news_gallery);
        waitFor(() -> gallery.getAdapter() != null);
        assertEquals(3, gallery.getAdapter().getCount());

        ListView all = page(mall, 0).getRefreshableView();
        ListView affordable = page(mall, 1).getRefreshableView();
        ListView exchanged = page(mall, 2).getRefreshableView();
        waitFor(() -> rows(all) == 10 && rows(affordable) == 5 && rows(exchanged) == 10);
        pullUp(page(mall, 0));
        waitFor(() -> rows(all) == 12);
        assertEquals("智能手环", text(row(all, 11), R.id.commodity_item_name));
        assertEquals("USB小风扇", text(row(exchanged, 0), R.id.commodity_item_name));
        pullUp(page(mall, 2));
        waitFor(() -> rows(exchanged) == 11);
        context.sendBroadcast(new Intent(Constants.FLUSH_CONVERTED_COMMODITY_ACTION)); // as after an exchange
        settle();
        // The flush broadcast must reload the exchanged tab from page one; a reload of page 2
        // would leave 11 rows.
        assertEquals(10, rows(exchanged)); // the first page again, not page 2 once more

        // row(all, 2) is data row 2, whose list position is 3 because of the header.
        all.performItemClick(row(all, 2), 3, 0);
        assertEquals("3", waitForStart(mall).getStringExtra("good_id"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, gallery.getCurrentItem()); // the banners play on their own
        // destroy runs the full teardown, after which the banner timer must no longer turn the
        // pager.
        screen.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, gallery.getCurrentItem()); // and stop with the screen
    }

    /**
     * With 2000 integral and good 2 at 800, the confirm screen receives 1200 left. is_have_address
     * is 0 because no address was added.
     */
    @Test
    public void goodDetailLeadsToConfirmingItsExchange() {
        signedInWith(2000);
        CommodityDetailActivity detail = launch(CommodityDetailActivity.class,
                new Intent(context, CommodityDetailActivity.class).putExtra("good_id", "2"));
        waitFor(() -> text(detail, R.id.commodity_integral).equals("800"));
        assertTrue(text(detail, R.id.commodity_detail_msg).contains("保温12小时"));

        click(detail, R.id.exchange_btn);
        Intent confirm = waitForStart(detail);
        assertEquals(ConfirmationOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("不锈钢保温杯", confirm.getStringExtra("good_name"));
        assertEquals("1200", confirm.getStringExtra("left_available_integral"));
        assertEquals("0", confirm.getStringExtra("is_have_address"));
    }

    private ConfirmationOrderActivity confirmation(String goodId) {
        CommodityDetailActivity detail = launch(CommodityDetailActivity.class,
                new Intent(context, CommodityDetailActivity.class).putExtra("good_id", goodId));
        // The exchange button is pressed only once the price has loaded, and the confirm screen is
        // launched from the intent the detail screen started.
        waitFor(() -> text(detail, R.id.commodity_integral).length() > 0);
        click(detail, R.id.exchange_btn);
        return launch(ConfirmationOrderActivity.class, waitForStart(detail));
    }

    /**
     * The mall is launched first, so it is alive to refresh when the order completes. Spending
     * exactly 800 leaves 0 in the store and on the success screen. That screen's title button
     * brings the mall to the exchanged tab, which shows the one new record.
     */
    @Test
    public void orderSpendsIntegralAndSuccessRefreshesExchangedList() throws Exception {
        signedInWith(800); // exactly the cost
        addAddress();
        IntegralMallActivity mall = launch(IntegralMallActivity.class, null);
        ConfirmationOrderActivity order = confirmation("2");
        assertEquals("张三", text(order, R.id.contact_name));
        // The shown address joins the names of the seeded region codes with the street, without
        // separators.
        assertEquals("浙江省杭州市西湖区文三路1号", text(order, R.id.address_str));
        assertEquals("-800", text(order, R.id.exchange_integral));
        assertTrue(order.findViewById(R.id.rl_bottom).isEnabled());

        click(order, R.id.rl_bottom);
        confirmDialog();
        Intent success = waitForStart(order);
        assertEquals(0, member.integral);
        PurchaseSuccessActivity done = launch(PurchaseSuccessActivity.class, success);
        assertEquals("0", text(done, R.id.left_available_integral));
        click(done, R.id.title_right_btn);
        ListView exchanged = page(mall, 2).getRefreshableView();
        waitFor(() -> rows(exchanged) == 1);
        assertEquals(2, ((ViewPager) mall.findViewById(R.id.commodity_pager)).getCurrentItem());
    }

    /**
     * With no address, the add-address area shows and the confirm bar is off. The address is then
     * added through send and the add screen's result is delivered, so the confirm screen reloads
     * and enables its bar. Lowering the store's integral to 500 afterwards makes the exchange fail
     * with a toast naming both amounts, and the 500 stays untouched.
     */
    @Test
    public void orderWithoutAddressAsksForOneAndTooLittleIntegralIsRefused() throws Exception {
        signedInWith(800); // exactly the cost
        ConfirmationOrderActivity order = confirmation("2");
        assertEquals(View.VISIBLE, order.findViewById(R.id.add_address_lay).getVisibility());
        assertFalse(order.findViewById(R.id.rl_bottom).isEnabled());
        click(order, R.id.name_address_lay);
        Intent add = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals(AddressAddActivity.class.getName(), add.getComponent().getClassName());

        addAddress();
        shadowOf(order).receiveResult(add, 0, null);
        waitFor(() -> text(order, R.id.contact_name).equals("张三"));
        assertTrue(order.findViewById(R.id.rl_bottom).isEnabled());
        member.integral = 500; // spent meanwhile
        click(order, R.id.rl_bottom);
        confirmDialog();
        waitForToast("积分不足，兑换该商品需要800积分，您有500积分");
        assertEquals(500, member.integral);
    }

    /**
     * The records intent from the title button is kept for the end. 999 is below the 1000 minimum
     * and is checked right after the click without waiting. 5000 exceeds the 3000 balance and is
     * refused. 1000 succeeds as 10.00 yuan, a rate of 100 integral per yuan, and leaves 2000,
     * which the one-row history then shows.
     */
    @Test
    public void myIntegralExchangesToAlipayWithChecksAndListsRecords() {
        signedInWith(3000);
        MyIntegralActivity activity = launch(MyIntegralActivity.class, null);
        waitFor(() -> text(activity, R.id.my_integral).equals("3000"));
        assertTrue(text(activity, R.id.my_integral_tip).contains("mall01@alipay.com"));
        click(activity, R.id.title_right_btn);
        Intent records = waitForStart(activity);

        type(activity, R.id.edit_integral, "999");
        click(activity, R.id.my_integral_exchange_btn);
        assertEquals("最低提现积分数不得少于1000", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edit_integral, "5000");
        click(activity, R.id.my_integral_exchange_btn);
        waitForToast("可提现积分不足，您有3000积分");
        type(activity, R.id.edit_integral, "1000");
        click(activity, R.id.my_integral_exchange_btn);
        waitForToast("提现成功，10.00元将转入支付宝mall01@alipay.com");
        assertTrue(activity.isFinishing());
        assertEquals(2000, member.integral);

        PresentDetailsActivity present = launch(PresentDetailsActivity.class, records);
        ListView list = ((PullToRefreshListView) present.findViewById(R.id.integral_detail_list)).getRefreshableView();
        waitFor(() -> rows(list) == 1);
        assertEquals("￥10.00", text(present, R.id.present_detailst));
        assertEquals("-1000", text(row(list, 0), R.id.log_integral));
    }

    /**
     * An empty history first shows its empty view. Ten earnings of 100 and one exchange costing
     * 300 make 11 records. The first page of 10 starts with the exchange. After a failed pull-up,
     * the retry still fetches the next page, whose single row is a +100.
     */
    @Test
    public void integralDetailsListEarningsAndSpendingPaged() throws Exception {
        signedInWith(0);
        IntegralDetailActivity empty = launch(IntegralDetailActivity.class, null);
        waitFor(() -> empty.findViewById(R.id.no_integral_detail_lay).getVisibility() == View.VISIBLE);

        for (int i = 1; i <= 10; i++) {
            MallActions.integral(member, "完成任务" + i, 100);
        }
        addAddress();
        order("8");
        IntegralDetailActivity activity = launch(IntegralDetailActivity.class, null);
        PullToRefreshListView pull = activity.findViewById(R.id.integral_detail_list);
        ListView list = pull.getRefreshableView();
        waitFor(() -> rows(list) == 10);
        assertEquals("兑换商品：USB小风扇", text(row(list, 0), R.id.log_content));
        assertEquals("-300", text(row(list, 0), R.id.log_integral));
        Store.get().failing.add("getMemberIntegralList");
        pullUp(pull); // fails: the next pull-up asks for the same page again
        settle();
        Store.get().failing.remove("getMemberIntegralList");
        pullUp(pull);
        waitFor(() -> rows(list) == 11);
        assertEquals("+100", text(row(list, 10), R.id.log_integral));
    }

    /**
     * Every form here saves from rl_bottom, and each outcome, refusal or success, is a toast.
     */
    private void save(Activity activity, String toast) {
        click(activity, R.id.rl_bottom);
        waitForToast(toast);
    }

    /** Opens the region picker from the address form, taps these regions and leaves it with Back if still open. */
    private void pick(Activity form, String... names) {
        // Each name is looked up among the picker's current items and tapped; a name that is not
        // listed is skipped without error.
        click(form, R.id.rl_4);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        CitiesActivity cities = launch(CitiesActivity.class, pick);
        ListView regions = cities.findViewById(R.id.cities_list);
        for (String name : names) {
            for (int i = 0; i < regions.getAdapter().getCount(); i++) {
                if (name.equals(regions.getAdapter().getItem(i))) {
                    shadowOf(regions).performItemClick(i);
                    break;
                }
            }
        }
        // Back leaves the picker the way a user would. The picker's result code and intent,
        // whatever they are then, are handed to the form as its activity result.
        if (!cities.isFinishing()) {
            cities.onBackPressed();
        }
        shadowOf(form).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
    }

    /**
     * The add form checks the name first, and the province only once the text fields are filled.
     * Picking three levels sets the region, and a later pick left with Back keeps it. The add
     * form, the list and the edit form each format the region differently, as asserted. A saved
     * edit updates the list in place, a pull-up finds no second page, and the add button still
     * starts the add screen.
     */
    @Test
    public void addressesAreAddedWithRegionListedAndEdited() throws Exception {
        signedInWith(0);
        AddressManageActivity manage = launch(AddressManageActivity.class, null);
        click(manage, R.id.rl_bottom_inner2);
        Intent addIntent = shadowOf(manage).getNextStartedActivityForResult().intent;
        AddressAddActivity add = launch(AddressAddActivity.class, addIntent);
        save(add, "收货人姓名不能为空");
        type(add, R.id.et_name, "李四");
        type(add, R.id.et_phone, "13900000000");
        type(add, R.id.et_youbian, "510000");
        type(add, R.id.et_address, "天河路2号");
        save(add, "请选择省");

        pick(add, "广东省", "广州市", "天河区");
        pick(add, "浙江省"); // left with Back: the region chosen before stays
        assertEquals("广东省、广州市、天河区", text(add, R.id.et_shengshiqu));
        save(add, "收货地址添加成功");
        shadowOf(manage).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        ListView list = ((PullToRefreshListView) manage.findViewById(R.id.news_list)).getRefreshableView();
        waitFor(() -> rows(list) == 1);
        assertEquals("广东省广州市天河区天河路2号", text(row(list, 0), R.id.address_item_address));

        row(list, 0).performClick();
        AddressEditActivity edit = launch(AddressEditActivity.class, waitForStart(manage));
        assertEquals("李四", text(edit, R.id.et_name));
        pick(edit); // left with Back: the stored region stays
        assertEquals("广东省 广州市 天河区", text(edit, R.id.et_shengshiqu));
        type(edit, R.id.et_phone, "");
        save(edit, "手机号码不能为空");
        type(edit, R.id.et_phone, "13911111111");
        type(edit, R.id.et_name, "李四四");
        save(edit, "收货地址修改成功");
        waitFor(() -> rows(list) == 1 && text(row(list, 0), R.id.address_item_name).equals("李四四"));
        assertEquals("13911111111", text(row(list, 0), R.id.address_item_phone));
        assertEquals("广东省广州市天河区天河路2号", text(row(list, 0), R.id.address_item_address));

        pullUp((PullToRefreshListView) manage.findViewById(R.id.news_list));
        waitForToast("没有更多数据了");
        shadowOf((View) manage.findViewById(R.id.rl_bottom_inner2)).checkedPerformClick(); // a tap, as a user's
        assertEquals(AddressAddActivity.class.getName(),
                shadowOf(manage).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Eleven addresses make a full first page of 10 and a second page of 1. Both the flush
     * broadcast and the add screen's result must reload from page one, back to 10 rows. Both must
     * keep mode BOTH, so pulling up still works after the list was paged out.
     */
    @Test
    public void addressListReloadsFromItsFirstPageWithPullingOn() throws Exception {
        signedInWith(0);
        for (int i = 0; i < 11; i++) {
            addAddress();
        }
        AddressManageActivity manage = launch(AddressManageActivity.class, null);
        PullToRefreshListView pull = manage.findViewById(R.id.news_list);
        ListView list = pull.getRefreshableView();
        waitFor(() -> rows(list) == 10);
        pullUp(pull);
        waitFor(() -> rows(list) == 11);
        context.sendBroadcast(new Intent(Constants.FLUSH_ADDRESS_ACTION).putExtra("tag", 0)); // as an edit does
        settle();
        assertEquals(10, rows(list));
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

        pullUp(pull);
        waitFor(() -> rows(list) == 11);
        click(manage, R.id.rl_bottom_inner2);
        shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent, 0, null);
        settle();
        assertEquals(10, rows(list));
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
    }
}
