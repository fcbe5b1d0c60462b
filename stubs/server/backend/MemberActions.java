/*
 * Part of the backend stand-in (see BackendServer): members, registration and sign-in.
 */
package backend;

import backend.BackendServer.Refusal;
import backend.BackendServer.Request;

import static backend.BackendServer.ACTIONS;
import static backend.BackendServer.ok;

class MemberActions {

    static void register() {
        ACTIONS.put("memberRegister", MemberActions::memberRegister);
        ACTIONS.put("memberGoLogin", MemberActions::memberGoLogin);
    }

    static com.google.gson.JsonObject memberRegister(Request request) throws Refusal {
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
        member.member_mac = request.str("member_mac");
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

    static com.google.gson.JsonObject memberGoLogin(Request request) throws Refusal {
        Store.Member member = Store.get().memberByName(request.str("member_name"));
        if (member == null || !member.member_pw.equals(request.str("member_pw"))) {
            throw new Refusal("1", "用户名或密码错误");
        }
        member.member_mac = request.str("member_mac");
        return ok(member);
    }

    /** The name of a city in the data file's list, by its id. */
    static String cityName(String cityId) {
        for (com.google.gson.JsonElement city : Store.get().data.getAsJsonArray("cities")) {
            if (city.getAsJsonObject().get("cityID").getAsString().equals(cityId)) {
                return city.getAsJsonObject().get("Name").getAsString();
            }
        }
        return "";
    }
}
