/*
 * Part of the backend stand-in (see BackendServer): members, registration and sign-in.
 */
package backend;

import backend.BackendServer.Refusal;
import backend.BackendServer.Request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static backend.BackendServer.ACTIONS;
import static backend.BackendServer.ok;

class MemberActions {

    static void register() {
        ACTIONS.put("memberRegister", MemberActions::memberRegister);
        ACTIONS.put("memberGoLogin", MemberActions::memberGoLogin);
        ACTIONS.put("memberLoginsLog", MemberActions::memberLoginsLog);
        ACTIONS.put("memberCity", MemberActions::memberCity);
        ACTIONS.put("getCustomerServiceList", r -> ok(Store.get().data.get("customer_service")));
        ACTIONS.put("getRechargeDetailInfo", r -> ok(Store.get().data.get("recharge_detail")));
        ACTIONS.put("memberRechargeFreeze", MemberActions::memberRechargeFreeze);
    }

    static JsonObject memberRegister(Request request) throws Refusal {
        Store store = Store.get();
        String name = request.str("member_name");
        if (name.isEmpty() || request.str("member_pw").isEmpty()) {
            throw new Refusal("1", "用户名和密码不能为空");
        }
        if (store.memberByName(name) != null) {
            throw new Refusal("1", "用户名已被注册");
        }
        Store.Member parent = null;
        String code = request.str("parent_invitation_code");
        if (!code.isEmpty()) {
            for (Store.Member member : store.members.values()) {
                if (code.equals(member.member_invitation_code)) {
                    parent = member;
                }
            }
            if (parent == null) {
                throw new Refusal("1", "邀请码不存在");
            }
        }
        Store.Member member = new Store.Member();
        member.member_id = store.newId();
        member.member_name = name;
        member.member_pw = request.str("member_pw");
        member.member_real_name = request.str("member_real_name");
        member.member_qq = request.str("member_qq");
        member.city_id = request.str("city_id");
        member.member_city = cityName(member.city_id);
        member.member_alipay = request.str("member_alipay");
        member.member_phone = request.str("member_phone");
        member.member_img = BackendServer.imageUrl("member" + member.member_id + ".png");
        member.member_invitation_code = "BM" + (100000 + Integer.parseInt(member.member_id));
        member.parent_member_id = parent == null ? "" : parent.member_id;
        store.members.put(member.member_id, member);
        return ok(member);
    }

    static JsonObject memberGoLogin(Request request) throws Refusal {
        Store.Member member = Store.get().memberByName(request.str("member_name"));
        if (member == null || !member.member_pw.equals(request.str("member_pw"))) {
            throw new Refusal("1", "用户名或密码错误");
        }
        return ok(member);
    }

    /** App start of a signed-in member: "2" when the app is older than the data file's apk_version. */
    static JsonObject memberLoginsLog(Request request) throws Refusal {
        request.member();
        String latest = Store.get().data.get("apk_version").getAsString();
        if (!latest.equals(request.str("apk_version"))) {
            throw new Refusal("2", "当前版本过低，请下载最新版本 " + latest);
        }
        return ok("");
    }

    static JsonObject memberCity(Request request) throws Refusal {
        Store.Member member = request.member();
        member.city_id = request.str("member_city_id");
        member.member_city = cityName(member.city_id);
        return ok(member);
    }

    /** Activates a frozen member with a recharge card; the stand-in holds none unless a test adds one. */
    static JsonObject memberRechargeFreeze(Request request) throws Refusal {
        Store.Member member = Store.get().members.get(request.str("member_id"));
        if (member == null) {
            throw new Refusal("5", "请重新登录");
        }
        if (!Store.get().cards.remove(request.str("recharge_serial_number"))) {
            throw new Refusal("1", "充值卡号无效");
        }
        member.frozen = false;
        return ok("充值成功，账号已激活");
    }

    /** The name of a city in the app's own list (src/main/assets/cities.txt, GB2312), by its id. */
    static String cityName(String cityId) {
        try {
            String text = new String(Files.readAllBytes(Paths.get("src/main/assets/cities.txt")), "GB2312");
            for (JsonElement city : JsonParser.parseString(text).getAsJsonArray()) {
                if (city.getAsJsonObject().get("cityID").getAsString().equals(cityId)) {
                    return city.getAsJsonObject().get("Name").getAsString();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("src/main/assets/cities.txt", e);
        }
        return "";
    }
}
