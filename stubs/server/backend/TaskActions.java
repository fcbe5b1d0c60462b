/*
 * Part of the backend stand-in (see BackendServer): the task catalogue, the members' WeChat
 * accounts, and the tasks members take with some of those accounts (home, task detail, taking a
 * task). The member-task records are also read and changed by MyTaskActions.
 */
package backend;

import backend.BackendServer.Refusal;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.ACTIONS;
import static backend.BackendServer.GSON;
import static backend.BackendServer.imageUrl;
import static backend.BackendServer.ok;

public class TaskActions {

    /** Rows of the home task list per page (n). */
    static final int PAGE_SIZE = 5;

    /** A task of the catalogue (data.json "tasks"); left_vote_num goes down as members take it. */
    public static class Task {
        public String task_id;
        public String task_title;
        public String task_vip_price;
        public String task_normal_price;
        /** "0" one vote for life per WeChat account, "1" one vote a day. */
        public String task_vote_type;
        /** "0" one screenshot per vote, "1" two. */
        public String task_photo_type;
        /** How often a member may take the task ("0" no limit). */
        public String member_vote_num;
        /** How many WeChat accounts one taking may use ("0" no limit). */
        public String task_vote_num;
        public String task_des;
        /** Image names ("" none), handed out as BackendServer.imageUrl. */
        public String task_img;
        public String task_imgs;
        public int left_vote_num;

        public String status() {
            return left_vote_num > 0 ? "进行中" : "已结束";
        }

        /** How many accounts a member may choose now. */
        public int chooseNum() {
            int limit = Integer.parseInt(task_vote_num);
            return limit == 0 ? left_vote_num : Math.min(limit, left_vote_num);
        }

        /** Screenshots one WeChat account's vote needs. */
        public int picsPerVote() {
            return "1".equals(task_photo_type) ? 2 : 1;
        }
    }

    /** A task a member took with some of the member's WeChat accounts. */
    public static class MemberTask {
        public String member_task_id;
        public String member_id;
        public String task_id;
        /** The WeChat numbers the task was taken with. */
        public List<String> wechats = new ArrayList<>();
        public LocalDate day = LocalDate.now();
        public boolean finished;
        /** Names of the uploaded screenshots (imageUrl names). */
        public List<String> upload_img = new ArrayList<>();
        /** Integral the finished task brought the member (MyTaskActions). */
        public int success_integral;

        public Task task() {
            return Store.get().tasks.get(task_id);
        }
    }

    static void register() {
        ACTIONS.put("getIndexNotice", TaskActions::getIndexNotice);
        ACTIONS.put("getTaskList", TaskActions::getTaskList);
        ACTIONS.put("getRunTaskDetial", TaskActions::getRunTaskDetial);
        ACTIONS.put("checkGrabTaskStatus", TaskActions::checkGrabTaskStatus);
        ACTIONS.put("getGrabWeChatList", TaskActions::getGrabWeChatList);
        ACTIONS.put("addMemberTask", TaskActions::addMemberTask);
        ACTIONS.put("delWechatInfo", TaskActions::delWechatInfo);
        ACTIONS.put("addWechatInfo", TaskActions::addWechatInfo);
    }

    static Map<String, Task> readTasks(JsonObject data) {
        Map<String, Task> tasks = new LinkedHashMap<>();
        for (JsonElement element : data.getAsJsonArray("tasks")) {
            Task task = GSON.fromJson(element, Task.class);
            tasks.put(task.task_id, task);
        }
        return tasks;
    }

    /** The home page's notices: data = [{article_id, article_title, wap_url}]. */
    static JsonObject getIndexNotice(Request request) {
        JsonArray notices = new JsonArray();
        for (JsonElement element : Store.get().data.getAsJsonArray("notices")) {
            JsonObject notice = element.getAsJsonObject().deepCopy();
            notice.addProperty("wap_url", imageUrl(notice.get("wap_url").getAsString()));
            notices.add(notice);
        }
        return ok(notices);
    }

    /** A page (n) of the tasks in the order list_type asks; data1 is the notice line above it. */
    static JsonObject getTaskList(Request request) throws Refusal {
        List<Task> tasks = new ArrayList<>(Store.get().tasks.values());
        Comparator<Task> price = Comparator.comparingDouble(t -> Double.parseDouble(t.task_normal_price));
        Comparator<Task> left = Comparator.comparingInt(t -> t.left_vote_num);
        switch (request.str("list_type")) {
        case "1": tasks.sort(price.reversed()); break;
        case "2": tasks.sort(price); break;
        case "3": tasks.sort(left.reversed()); break;
        case "4": tasks.sort(left); break;
        default: break;
        }
        int from = (request.num("n", 1) - 1) * PAGE_SIZE;
        if (from < 0 || from >= tasks.size()) {
            throw new Refusal("1", "没有更多任务了");
        }
        JsonArray rows = new JsonArray();
        for (Task task : tasks.subList(from, Math.min(from + PAGE_SIZE, tasks.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("task_id", task.task_id);
            row.addProperty("task_title", task.task_title);
            row.addProperty("task_img", task.task_img.isEmpty() ? "" : imageUrl(task.task_img));
            row.addProperty("task_vip_price", task.task_vip_price);
            row.addProperty("task_normal_price", task.task_normal_price);
            row.addProperty("left_vote_num", String.valueOf(task.left_vote_num));
            row.addProperty("status", task.status());
            rows.add(row);
        }
        return ok(rows, Store.get().data.get("notice").getAsString());
    }

    /** The task as its detail screens show it. */
    public static JsonObject taskJson(Task task) {
        JsonObject json = new JsonObject();
        json.addProperty("task_id", task.task_id);
        json.addProperty("task_title", task.task_title);
        json.addProperty("task_vip_price", task.task_vip_price);
        json.addProperty("task_normal_price", task.task_normal_price);
        json.addProperty("status", task.status());
        json.addProperty("left_vote_num", String.valueOf(task.left_vote_num));
        json.addProperty("task_vote_type", task.task_vote_type);
        json.addProperty("task_photo_type", task.task_photo_type);
        json.addProperty("member_vote_num", task.member_vote_num);
        json.addProperty("task_vote_num", task.task_vote_num);
        json.addProperty("is_img", task.task_img.isEmpty() ? "0" : "1");
        json.addProperty("task_img", task.task_img.isEmpty() ? "" : imageUrl(task.task_img));
        json.addProperty("is_imgs", task.task_imgs.isEmpty() ? "0" : "1");
        json.addProperty("task_imgs", task.task_imgs.isEmpty() ? "" : imageUrl(task.task_imgs));
        json.addProperty("task_des", task.task_des);
        return json;
    }

    /** A taken task as RunningTaskDetailActivity reads it (the task plus what the member took). */
    public static JsonObject memberTaskJson(MemberTask memberTask) {
        JsonObject json = taskJson(memberTask.task());
        json.addProperty("member_task_id", memberTask.member_task_id);
        json.addProperty("wechat_str", String.join(",", memberTask.wechats));
        json.add("wechat_json", GSON.toJsonTree(memberTask.wechats));
        json.addProperty("pic_num", String.valueOf(memberTask.wechats.size() * memberTask.task().picsPerVote()));
        return json;
    }

    static Task task(Request request) throws Refusal {
        Task task = Store.get().tasks.get(request.str("task_id"));
        if (task == null) {
            throw new Refusal("1", "任务不存在");
        }
        return task;
    }

    static JsonObject getRunTaskDetial(Request request) throws Refusal {
        return ok(taskJson(task(request)));
    }

    /** Refuses ("2") when this member may not take the task now. */
    static void checkGrab(Store.Member member, Task task) throws Refusal {
        if (task.left_vote_num <= 0) {
            throw new Refusal("2", "该任务的票数已被抢完");
        }
        int taken = 0;
        for (MemberTask memberTask : Store.get().memberTasks) {
            if (memberTask.member_id.equals(member.member_id) && memberTask.task_id.equals(task.task_id)) {
                if (!memberTask.finished) {
                    throw new Refusal("2", "您已领取该任务，请先完成");
                }
                if ("0".equals(task.task_vote_type) || memberTask.day.equals(LocalDate.now())) {
                    taken++;
                }
            }
        }
        int limit = Integer.parseInt(task.member_vote_num);
        if (limit > 0 && taken >= limit) {
            throw new Refusal("2", "您领取该任务的次数已用完");
        }
    }

    static JsonObject checkGrabTaskStatus(Request request) throws Refusal {
        Store.Member member = request.member();
        checkGrab(member, task(request));
        return ok("可以抢单，请选择微信号");
    }

    /** The member's accounts that may still vote on the task (once for life, or once a day). */
    static List<Store.WeChat> usable(Store.Member member, Task task) {
        List<Store.WeChat> usable = new ArrayList<>(member.wechats);
        for (MemberTask memberTask : Store.get().memberTasks) {
            if (memberTask.member_id.equals(member.member_id) && memberTask.task_id.equals(task.task_id)
                    && ("0".equals(task.task_vote_type) || memberTask.day.equals(LocalDate.now()))) {
                usable.removeIf(wechat -> memberTask.wechats.contains(wechat.wechat_num));
            }
        }
        return usable;
    }

    static JsonObject getGrabWeChatList(Request request) throws Refusal {
        Store.Member member = request.member();
        Task task = task(request);
        checkGrab(member, task);
        JsonObject data1 = new JsonObject();
        data1.addProperty("choose_num", task.chooseNum());
        return ok(usable(member, task), data1);
    }

    /** Takes the task with the chosen accounts, at most as many as the task allows. */
    static JsonObject addMemberTask(Request request) throws Refusal {
        Store.Member member = request.member();
        Task task = task(request);
        checkGrab(member, task);
        List<String> chosen = new ArrayList<>(Arrays.asList(request.str("wechat_str").split(",")));
        chosen.removeIf(String::isEmpty);
        if (chosen.isEmpty()) {
            throw new Refusal("2", "请先选择微信号");
        }
        List<String> usable = new ArrayList<>();
        for (Store.WeChat wechat : usable(member, task)) {
            usable.add(wechat.wechat_num);
        }
        for (String num : chosen) {
            if (!usable.contains(num)) {
                throw new Refusal("2", "微信号" + num + "不能参与该任务");
            }
        }
        if (chosen.size() > task.chooseNum()) {
            throw new Refusal("4", "该任务最多还能选" + task.chooseNum() + "个微信号", task.chooseNum());
        }
        MemberTask memberTask = new MemberTask();
        memberTask.member_task_id = Store.get().newId();
        memberTask.member_id = member.member_id;
        memberTask.task_id = task.task_id;
        memberTask.wechats.addAll(chosen);
        Store.get().memberTasks.add(memberTask);
        task.left_vote_num -= chosen.size();
        return ok(memberTaskJson(memberTask));
    }

    static JsonObject delWechatInfo(Request request) throws Refusal {
        Store.Member member = request.member();
        if (!member.wechats.removeIf(wechat -> wechat.wechat_id.equals(request.str("wechat_id")))) {
            throw new Refusal("1", "微信号不存在");
        }
        return ok("删除成功");
    }

    static JsonObject addWechatInfo(Request request) throws Refusal {
        Store.Member member = request.member();
        String num = request.str("wechat_num").trim();
        if (num.isEmpty()) {
            throw new Refusal("1", "请输入微信号");
        }
        for (Store.WeChat wechat : member.wechats) {
            if (wechat.wechat_num.equals(num)) {
                throw new Refusal("1", "该微信号已添加");
            }
        }
        Store.WeChat wechat = new Store.WeChat();
        wechat.wechat_id = Store.get().newId();
        wechat.wechat_num = num;
        member.wechats.add(wechat);
        return ok("添加成功");
    }
}
