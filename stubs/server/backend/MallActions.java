/*
 * Part of the backend stand-in (see BackendServer): the integral mall (goods and banners from
 * data.json), the goods members exchange, integral exchanged to a member's Alipay, the member's
 * integral log and delivery addresses (regions from the app's src/main/assets/regions.txt).
 */
package backend;

import backend.BackendServer.Refusal;
import backend.BackendServer.Request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static backend.BackendServer.ACTIONS;
import static backend.BackendServer.imageUrl;
import static backend.BackendServer.ok;

public class MallActions {

    /** Rows of the mall's lists per page (n). */
    static final int PAGE_SIZE = 10;

    /** This area's records, kept with the store they belong to; each row holds its member_id. */
    static class Records {
        /** Integral earned and spent, newest first (content, integral, add_time). */
        final List<JsonObject> log = new ArrayList<>();
        /** Goods exchanged, newest first: the good's fields plus addtime and delivery_id. */
        final List<JsonObject> orders = new ArrayList<>();
        /** Integral exchanged to Alipay, newest first. */
        final List<JsonObject> presents = new ArrayList<>();
        /** Delivery addresses, in the order they were added. */
        final List<JsonObject> addresses = new ArrayList<>();
    }

    private static final Map<Store, Records> RECORDS = new WeakHashMap<>();

    static Records records() {
        return RECORDS.computeIfAbsent(Store.get(), store -> new Records());
    }

    static void register() {
        ACTIONS.put("integralShopBanner", MallActions::integralShopBanner);
        ACTIONS.put("goodList", MallActions::goodList);
        ACTIONS.put("myExchangeGood", r -> ok(page(r, mine(records().orders, r.member()), "暂无兑换记录")));
        ACTIONS.put("getGoodDetail", MallActions::getGoodDetail);
        ACTIONS.put("confirmExchangeGood", MallActions::confirmExchangeGood);
        ACTIONS.put("addMemberOrder", MallActions::addMemberOrder);
        ACTIONS.put("memberAvailableIntegral", r -> ok(String.valueOf(r.member().integral)));
        ACTIONS.put("memberExchangeIntegral", MallActions::memberExchangeIntegral);
        ACTIONS.put("getMemberExchangeList", MallActions::getMemberExchangeList);
        ACTIONS.put("getMemberIntegralList", r -> ok(page(r, mine(records().log, r.member()), "暂无积分明细")));
        ACTIONS.put("getDeliveryRessList", MallActions::getDeliveryRessList);
        ACTIONS.put("addDeliveryRessInfo", MallActions::addDeliveryRessInfo);
        ACTIONS.put("editDeliveryRessInfo", MallActions::editDeliveryRessInfo);
    }

    /**
     * Changes the member's integral by change (negative spends) and logs it with what it was for:
     * the integral details list these. Other areas call this when a member earns integral.
     */
    public static void integral(Store.Member member, String content, int change) {
        member.integral += change;
        JsonObject row = row(member);
        row.addProperty("content", content);
        row.addProperty("integral", (change > 0 ? "+" : "") + change);
        row.addProperty("add_time", now());
        records().log.add(0, row);
    }

    static JsonObject integralShopBanner(Request request) throws Refusal {
        List<JsonObject> banners = new ArrayList<>();
        for (JsonElement id : Store.get().data.getAsJsonArray("mall_banners")) {
            banners.add(good(id.getAsString()));
        }
        return ok(banners);
    }

    /** list_type 2: all goods; 1: those the member's integral affords. */
    static JsonObject goodList(Request request) throws Refusal {
        int integral = request.num("list_type", 2) == 1 ? request.member().integral : Integer.MAX_VALUE;
        List<JsonObject> goods = new ArrayList<>();
        for (JsonElement element : Store.get().data.getAsJsonArray("goods")) {
            JsonObject good = good(element.getAsJsonObject().get("good_id").getAsString());
            if (good.get("good_price").getAsInt() <= integral) {
                goods.add(good);
            }
        }
        return ok(page(request, goods, "暂无可兑换的商品"));
    }

    static JsonObject getGoodDetail(Request request) throws Refusal {
        JsonObject good = good(request.str("good_id"));
        good.addProperty("good_article_cotent", Store.get().data.get("exchange_rules").getAsString());
        Store.Member member = Store.get().members.get(request.str("member_id"));
        good.addProperty("is_have_address", member != null && !mine(records().addresses, member).isEmpty() ? "1" : "0");
        return ok(good);
    }

    /** The good, the member's integral before and after, and the member's first delivery address. */
    static JsonObject confirmExchangeGood(Request request) throws Refusal {
        Store.Member member = request.member();
        JsonObject good = good(request.str("good_id"));
        good.addProperty("available_integral", String.valueOf(member.integral));
        good.addProperty("left_available_integral", String.valueOf(member.integral - good.get("good_price").getAsInt()));
        List<JsonObject> addresses = mine(records().addresses, member);
        JsonObject address = addresses.isEmpty() ? new JsonObject() : addresses.get(0);
        good.addProperty("is_have_address", addresses.isEmpty() ? "0" : "1");
        for (String name : new String[] { "delivery_id", "contact_name", "contact_phone" }) {
            good.addProperty(name, address.has(name) ? address.get(name).getAsString() : "");
        }
        good.addProperty("address_str", addresses.isEmpty() ? "" : address.get("province_name").getAsString()
                + address.get("city_name").getAsString() + address.get("district_name").getAsString()
                + address.get("detailed_address").getAsString());
        return ok(good);
    }

    static JsonObject addMemberOrder(Request request) throws Refusal {
        Store.Member member = request.member();
        JsonObject good = good(request.str("good_id"));
        address(member, request.str("delivery_id"));
        int price = good.get("good_price").getAsInt();
        if (member.integral < price) {
            throw new Refusal("1", "积分不足，兑换该商品需要" + price + "积分，您有" + member.integral + "积分");
        }
        integral(member, "兑换商品：" + good.get("good_name").getAsString(), -price);
        good.addProperty("member_id", member.member_id);
        good.addProperty("delivery_id", request.str("delivery_id"));
        good.addProperty("addtime", now());
        good.addProperty("left_available_integral", String.valueOf(member.integral));
        records().orders.add(0, good);
        return ok(good);
    }

    /** Exchanges exchange_num integral to the member's Alipay, at the data file's integral_per_yuan. */
    static JsonObject memberExchangeIntegral(Request request) throws Refusal {
        Store.Member member = request.member();
        int num = request.num("exchange_num", 0);
        if (num < 1 || num > member.integral) {
            throw new Refusal("1", "可提现积分不足，您有" + member.integral + "积分");
        }
        integral(member, "积分提现到支付宝", -num);
        JsonObject row = row(member);
        row.addProperty("exchange_num", String.valueOf(num));
        row.addProperty("exchange_money", money(num));
        row.addProperty("member_alipay", member.member_alipay);
        row.addProperty("add_time", now());
        records().presents.add(0, row);
        return ok("提现成功，" + money(num) + "元将转入支付宝" + member.member_alipay);
    }

    /** The member's exchanges to Alipay; data1 is the money of all of them. */
    static JsonObject getMemberExchangeList(Request request) throws Refusal {
        List<JsonObject> presents = mine(records().presents, request.member());
        int total = 0;
        for (JsonObject present : presents) {
            total += present.get("exchange_num").getAsInt();
        }
        return ok(page(request, presents, "暂无兑奖记录"), money(total));
    }

    /** Page 1 may be empty (the screen then offers to add one); past the last page "2". */
    static JsonObject getDeliveryRessList(Request request) throws Refusal {
        List<JsonObject> addresses = mine(records().addresses, request.member());
        return ok(request.num("n", 1) == 1 && addresses.isEmpty() ? addresses : page(request, addresses, ""));
    }

    static JsonObject addDeliveryRessInfo(Request request) throws Refusal {
        JsonObject address = row(request.member());
        address.addProperty("delivery_id", Store.get().newId());
        fill(address, request);
        records().addresses.add(address);
        return ok("收货地址添加成功");
    }

    static JsonObject editDeliveryRessInfo(Request request) throws Refusal {
        fill(address(request.member(), request.str("delivery_id")), request);
        return ok("收货地址修改成功");
    }

    private static JsonObject address(Store.Member member, String deliveryId) throws Refusal {
        for (JsonObject address : mine(records().addresses, member)) {
            if (address.get("delivery_id").getAsString().equals(deliveryId)) {
                return address;
            }
        }
        throw new Refusal("1", "请选择收货地址");
    }

    private static void fill(JsonObject address, Request request) {
        for (String name : new String[] { "contact_name", "contact_phone", "contact_code", "detailed_address" }) {
            address.addProperty(name, request.str(name));
        }
        for (String name : new String[] { "province", "city", "district" }) {
            address.addProperty(name, request.str(name));
            address.addProperty(name + "_name", region(request.str(name)));
        }
    }

    /** A region's name by its code in the app's own region list. */
    static String region(String code) {
        try {
            for (String line : Files.readAllLines(Paths.get("src/main/assets/regions.txt"), StandardCharsets.UTF_8)) {
                if (line.startsWith(code + " ")) {
                    return line.substring(code.length() + 1);
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("src/main/assets/regions.txt", e);
        }
        return "";
    }

    /** A copy of a good of the data file, its images as this server hands them out. */
    static JsonObject good(String id) throws Refusal {
        for (JsonElement element : Store.get().data.getAsJsonArray("goods")) {
            JsonObject good = element.getAsJsonObject().deepCopy();
            if (good.get("good_id").getAsString().equals(id)) {
                good.addProperty("good_img", imageUrl(good.get("good_img").getAsString()));
                good.addProperty("good_small_img", imageUrl(good.get("good_small_img").getAsString()));
                return good;
            }
        }
        throw new Refusal("1", "商品不存在");
    }

    private static JsonObject row(Store.Member member) {
        JsonObject row = new JsonObject();
        row.addProperty("member_id", member.member_id);
        return row;
    }

    private static List<JsonObject> mine(List<JsonObject> rows, Store.Member member) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject row : rows) {
            if (row.get("member_id").getAsString().equals(member.member_id)) {
                mine.add(row);
            }
        }
        return mine;
    }

    /** Page n of the rows; an empty page is "2" with a message, as the lists expect. */
    private static List<JsonObject> page(Request request, List<JsonObject> rows, String none) throws Refusal {
        int from = (request.num("n", 1) - 1) * PAGE_SIZE;
        if (from < 0 || from >= rows.size()) {
            throw new Refusal("2", from == 0 ? none : "没有更多数据了");
        }
        return rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()));
    }

    private static String money(int integral) {
        return String.format("%.2f", integral / Store.get().data.get("integral_per_yuan").getAsDouble());
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }
}
