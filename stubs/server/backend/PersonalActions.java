/*
 * Part of the backend stand-in (see BackendServer): the member's own account in the personal
 * center: password, WeChat account order, invitations and their rebates, recharge cards and VIP.
 */
package backend;

import backend.BackendServer.Refusal;
import backend.BackendServer.Request;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static backend.BackendServer.ACTIONS;
import static backend.BackendServer.ok;

public class PersonalActions {

    /** Rows of the invitation lists per page (n). */
    static final int PAGE_SIZE = 10;

    /** One rebate an invited friend brought to the member who invited them. */
    static class Rebate {
        transient String member_id;
        String from_member_id;
        String content;
        String integral;
        String add_time;
    }

    /** This area's records, kept with the store they belong to (a new store starts them anew). */
    static class Records {
        final List<Rebate> rebates = new ArrayList<>();
        /** Until when a member's account is paid (recharge cards) and a member is VIP. */
        final Map<String, LocalDate> paidUntil = new HashMap<>();
        final Map<String, LocalDate> vipUntil = new HashMap<>();
    }

    private static final Map<Store, Records> RECORDS = new WeakHashMap<>();

    static Records records() {
        return RECORDS.computeIfAbsent(Store.get(), store -> new Records());
    }

    static void register() {
        ACTIONS.put("memberEditPw", PersonalActions::memberEditPw);
        ACTIONS.put("getWeChatList", r -> ok(r.member().wechats));
        ACTIONS.put("wechatSortByMember", PersonalActions::wechatSortByMember);
        ACTIONS.put("memberSeeInvitationCode", PersonalActions::memberSeeInvitationCode);
        ACTIONS.put("getMyInvitationList", PersonalActions::getMyInvitationList);
        ACTIONS.put("getMyInvitationLog", PersonalActions::getMyInvitationLog);
        ACTIONS.put("memberRecharge", PersonalActions::memberRecharge);
        ACTIONS.put("getVipMark", r -> ok(Store.get().data.get("vip")));
        ACTIONS.put("memberUpgradeVip", PersonalActions::memberUpgradeVip);
    }

    static JsonObject memberEditPw(Request request) throws Refusal {
        Store.Member member = request.member();
        if (!member.member_pw.equals(request.str("member_pw"))) {
            throw new Refusal("1", "原始密码错误");
        }
        member.member_pw = request.str("member_pw_new");
        return ok("密码修改成功，请重新登录");
    }

    /** wechat_json: the member's wechat_ids in the new order, comma separated. */
    static JsonObject wechatSortByMember(Request request) throws Refusal {
        Store.Member member = request.member();
        List<Store.WeChat> sorted = new ArrayList<>();
        for (String id : request.str("wechat_json").split(",")) {
            for (Store.WeChat wechat : member.wechats) {
                if (wechat.wechat_id.equals(id)) {
                    sorted.add(wechat);
                }
            }
        }
        if (sorted.size() != member.wechats.size()) {
            throw new Refusal("1", "微信号已改变，请刷新后重试");
        }
        member.wechats = sorted;
        return ok("微信号顺序已保存");
    }

    static JsonObject memberSeeInvitationCode(Request request) throws Refusal {
        JsonObject data = new JsonObject();
        data.addProperty("member_invitation_code", request.member().member_invitation_code);
        return ok(data);
    }

    /** The members who registered with this member's invitation code. */
    static JsonObject getMyInvitationList(Request request) throws Refusal {
        String id = request.member().member_id;
        List<JsonObject> friends = new ArrayList<>();
        for (Store.Member friend : Store.get().members.values()) {
            if (id.equals(friend.parent_member_id)) {
                JsonObject row = new JsonObject();
                row.addProperty("member_id", friend.member_id);
                row.addProperty("member_name", friend.member_name);
                row.addProperty("member_img", friend.member_img);
                friends.add(row);
            }
        }
        return ok(page(request, friends));
    }

    /** The member's rebates (only those one friend brought, with from_member_id); data1 is their total. */
    static JsonObject getMyInvitationLog(Request request) throws Refusal {
        String id = request.member().member_id;
        String from = request.str("from_member_id");
        List<Rebate> rebates = new ArrayList<>();
        int total = 0;
        for (Rebate rebate : records().rebates) {
            if (rebate.member_id.equals(id) && (from.isEmpty() || from.equals(rebate.from_member_id))) {
                rebates.add(0, rebate);
                total += Integer.parseInt(rebate.integral);
            }
        }
        return ok(page(request, rebates), String.valueOf(total));
    }

    /** Gives the member who invited this friend their share of integral the friend spent or earned. */
    static void rebate(Store.Member friend, int integral, String content) {
        Store.Member parent = Store.get().members.get(friend.parent_member_id);
        int percent = Store.get().data.getAsJsonObject("vip").get("rebate_percent").getAsInt();
        if (parent == null || integral * percent / 100 == 0) {
            return;
        }
        Rebate rebate = new Rebate();
        rebate.member_id = parent.member_id;
        rebate.from_member_id = friend.member_id;
        rebate.content = "好友" + friend.member_name + content;
        rebate.integral = String.valueOf(integral * percent / 100);
        rebate.add_time = MallActions.now();
        MallActions.integral(parent, rebate.content, integral * percent / 100);
        records().rebates.add(rebate);
    }

    /** A recharge card pays the account for another month; the stand-in holds none unless a test adds one. */
    static JsonObject memberRecharge(Request request) throws Refusal {
        Store.Member member = request.member();
        if (!Store.get().cards.remove(request.str("recharge_serial_number"))) {
            throw new Refusal("1", "充值卡号无效");
        }
        LocalDate until = later(records().paidUntil.get(member.member_id)).plusMonths(1);
        records().paidUntil.put(member.member_id, until);
        return ok("充值成功，账号有效期至" + until);
    }

    /** Pays month_num months of VIP with integral, at the data file's vip_num a month. */
    static JsonObject memberUpgradeVip(Request request) throws Refusal {
        Store.Member member = request.member();
        int months = request.num("month_num", 0);
        int cost = months * Store.get().data.getAsJsonObject("vip").get("vip_num").getAsInt();
        if (months < 1) {
            throw new Refusal("1", "充值月数最少为1个月");
        }
        if (member.integral < cost) {
            throw new Refusal("1", "积分不足，升级" + months + "个月VIP需要" + cost + "积分，您有" + member.integral + "积分");
        }
        MallActions.integral(member, "升级VIP " + months + "个月", -cost);
        LocalDate until = later(records().vipUntil.get(member.member_id)).plusMonths(months);
        records().vipUntil.put(member.member_id, until);
        rebate(member, cost, "升级VIP " + months + "个月");
        JsonObject data = new JsonObject();
        data.addProperty("consumption_integral", String.valueOf(cost));
        data.addProperty("vip_end_time", until.toString());
        return ok(data);
    }

    /** Today, or a later end date still running. */
    private static LocalDate later(LocalDate until) {
        return until == null || until.isBefore(LocalDate.now()) ? LocalDate.now() : until;
    }

    /** Page n of the rows; past the last one "1" with a message, as the lists expect. */
    private static List<?> page(Request request, List<?> rows) throws Refusal {
        int from = (request.num("n", 1) - 1) * PAGE_SIZE;
        if (from < 0 || from >= rows.size()) {
            throw new Refusal("1", from == 0 ? "暂无数据" : "没有更多数据了");
        }
        return rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()));
    }
}
