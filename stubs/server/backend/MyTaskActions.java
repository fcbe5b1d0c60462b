/*
 * Part of the backend stand-in (see BackendServer): the member's own tasks (TaskActions.MemberTask),
 * running and finished, giving WeChat accounts back, and the screenshot upload (/upload) that
 * submits a running task.
 */
package backend;

import backend.BackendServer.Refusal;
import backend.BackendServer.Request;
import backend.TaskActions.MemberTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.BackendServer.ACTIONS;
import static backend.BackendServer.imageUrl;
import static backend.BackendServer.ok;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class MyTaskActions {

    static void register() {
        ACTIONS.put("getMyRunningTaskList", r -> list(r, false));
        ACTIONS.put("getMyFinishTaskList", r -> list(r, true));
        ACTIONS.put("getMyRunningTaskDetail",
                r -> ok(TaskActions.memberTaskJson(memberTask(r.str("member_task_id"), null, false))));
        ACTIONS.put("backMemberTaskWechat", MyTaskActions::backMemberTaskWechat);
        ACTIONS.put("getMyFinishTaskDetail", MyTaskActions::getMyFinishTaskDetail);
    }

    /** The running or finished member task by its id (and its member, when given). */
    static MemberTask memberTask(String id, String memberId, boolean finished) throws Refusal {
        for (MemberTask memberTask : Store.get().memberTasks) {
            if (memberTask.member_task_id.equals(id) && memberTask.finished == finished
                    && (memberId == null || memberId.equals(memberTask.member_id))) {
                return memberTask;
            }
        }
        throw new Refusal("2", finished ? "任务不存在" : "该任务已提交或已退单");
    }

    /** Page n of the member's running or finished tasks, newest first, as TaskModel rows. */
    static JsonObject list(Request request, boolean finished) throws Refusal {
        String memberId = request.member().member_id;
        List<MemberTask> rows = new ArrayList<>();
        for (MemberTask memberTask : Store.get().memberTasks) {
            if (memberTask.member_id.equals(memberId) && memberTask.finished == finished) {
                rows.add(0, memberTask);
            }
        }
        int from = (request.num("n", 1) - 1) * TaskActions.PAGE_SIZE;
        if (from < 0 || from >= rows.size()) {
            throw new Refusal("1", from == 0 ? "暂无任务" : "没有更多任务了");
        }
        JsonArray data = new JsonArray();
        for (MemberTask memberTask : rows.subList(from, Math.min(from + TaskActions.PAGE_SIZE, rows.size()))) {
            JsonObject row = TaskActions.taskJson(memberTask.task());
            row.addProperty("member_task_id", memberTask.member_task_id);
            if (finished) {
                row.addProperty("status", "已完成");
            }
            data.add(row);
        }
        return ok(data);
    }

    /** Gives back the chosen accounts and their places; all_back "1" when none is left. */
    static JsonObject backMemberTaskWechat(Request request) throws Refusal {
        MemberTask memberTask = memberTask(request.str("member_task_id"), request.member().member_id, false);
        int before = memberTask.wechats.size();
        if (!memberTask.wechats.removeAll(Arrays.asList(request.str("wechat_str").split(",")))) {
            throw new Refusal("2", "请先选择微信号");
        }
        memberTask.task().left_vote_num += before - memberTask.wechats.size();
        boolean all = memberTask.wechats.isEmpty();
        if (all) {
            Store.get().memberTasks.remove(memberTask);
        }
        JsonObject answer = ok("退单成功");
        answer.addProperty("all_back", all ? "1" : "0");
        return answer;
    }

    /** The finished task with its result and the uploaded screenshots. */
    static JsonObject getMyFinishTaskDetail(Request request) throws Refusal {
        MemberTask memberTask = memberTask(request.str("member_task_id"), null, true);
        JsonObject json = TaskActions.memberTaskJson(memberTask);
        json.addProperty("task_status", "已完成");
        json.addProperty("success_num", String.valueOf(memberTask.wechats.size()));
        json.addProperty("fail_num", "0");
        json.addProperty("success_integral", String.valueOf(memberTask.success_integral));
        JsonArray images = new JsonArray();
        for (String name : memberTask.upload_img) {
            images.add(imageUrl(name));
        }
        json.add("upload_img", images);
        return ok(json);
    }

    /** POST /upload: form fields and screenshots (multipart); the answer is plain JSON, not AES. */
    static void upload(HttpExchange exchange) {
        JsonObject answer;
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = new String(BackendServer.readAll(exchange.getRequestBody()), ISO_8859_1);
            JsonObject fields = new JsonObject();
            List<byte[]> files = new ArrayList<>();
            Pattern name = Pattern.compile(" name=\"([^\"]*)\"");
            for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) {
                    continue;
                }
                String head = part.substring(0, end);
                String content = part.substring(end + 4, part.length() - 2);
                Matcher matcher = name.matcher(head);
                if (head.contains("filename=")) {
                    files.add(content.getBytes(ISO_8859_1));
                } else if (matcher.find()) {
                    fields.addProperty(matcher.group(1), new String(content.getBytes(ISO_8859_1), UTF_8));
                }
            }
            synchronized (Store.get()) {
                answer = submit(new Request(fields), files);
            }
            answer.addProperty("result", "0");
        } catch (Refusal refusal) {
            answer = new JsonObject();
            answer.addProperty("result", refusal.code);
            answer.addProperty("msg", refusal.getMessage());
        } catch (Exception e) {
            answer = new JsonObject();
            answer.addProperty("result", "1");
            answer.addProperty("msg", "请求错误: " + e);
        }
        try {
            BackendServer.send(exchange, "text/plain; charset=utf-8", answer.toString().getBytes(UTF_8));
        } catch (Exception e) {
            exchange.close();
        }
    }

    /** Keeps the screenshots and submits the task: its accounts' integral goes to the member. */
    static JsonObject submit(Request request, List<byte[]> files) throws Refusal {
        Store.Member member = request.member();
        MemberTask memberTask = memberTask(request.str("member_task_id"), member.member_id, false);
        TaskActions.Task task = memberTask.task();
        int need = memberTask.wechats.size() * task.picsPerVote();
        if (files.size() < need) {
            throw new Refusal("2", "请上传" + need + "张截图");
        }
        for (byte[] file : files) {
            String image = "upload" + Store.get().newId() + ".jpg";
            BackendServer.addImage(image, file);
            memberTask.upload_img.add(image);
        }
        LocalDate vip = PersonalActions.records().vipUntil.get(member.member_id);
        boolean isVip = vip != null && !vip.isBefore(LocalDate.now());
        memberTask.success_integral = memberTask.wechats.size()
                * Integer.parseInt(isVip ? task.task_vip_price : task.task_normal_price);
        MallActions.integral(member, "完成任务" + task.task_title, memberTask.success_integral);
        PersonalActions.rebate(member, memberTask.success_integral, "完成任务" + task.task_title);
        memberTask.finished = true;
        return ok("任务已提交，获得" + memberTask.success_integral + "积分");
    }
}
