/*
 * Part of the backend stand-in (see BackendServer): everything the members do, kept in memory,
 * and the display data read from data.json.
 */
package backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class Store {

    /** A member's record; member_* names are those the app reads. */
    public static class Member {
        public String member_id;
        public String member_name;
        public transient String member_pw;
        public String member_real_name;
        public String member_img;
        public String member_qq;
        public String member_city;
        public String city_id;
        public String member_alipay;
        public String member_phone;
        public String member_invitation_code;
        public String parent_member_id;
        public int integral;
        public transient boolean frozen;
        /** The member's WeChat accounts, in the member's order (see TaskActions). */
        public transient List<WeChat> wechats = new ArrayList<>();
    }

    /** One of a member's WeChat accounts; the names are those of the app's WeChatModel. */
    public static class WeChat {
        public String wechat_id;
        public String wechat_num;
    }

    private static Store store = new Store();

    public static Store get() {
        return store;
    }

    /** Forgets every member and what they did (each test starts from here). */
    public static synchronized void reset() {
        store = new Store();
    }

    public final JsonObject data = BackendServer.readData();
    public final Map<String, Member> members = new LinkedHashMap<>();
    public final Map<String, byte[]> images = new HashMap<>();
    /** Recharge card serials: the stand-in holds none; only a test's own call adds one. */
    public final Set<String> cards = new HashSet<>();
    /** Actions a test makes fail as a broken connection does: HTTP 500 with no body. */
    public final Set<String> failing = new HashSet<>();
    /** The task catalogue from data.json, with the places left, and the tasks members took. */
    public final Map<String, TaskActions.Task> tasks = TaskActions.readTasks(data);
    public final List<TaskActions.MemberTask> memberTasks = new ArrayList<>();
    private int nextId = 1;

    /** A new id, unique among everything the store holds. */
    public String newId() {
        return String.valueOf(nextId++);
    }

    public Member memberByName(String name) {
        for (Member member : members.values()) {
            if (member.member_name.equals(name)) {
                return member;
            }
        }
        return null;
    }

    /** A plain one-colour image for a name the data file hands out. */
    byte[] placeholder(String name) throws Exception {
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 90; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
