/*
 * Stand-in for the app's backend server, which can't be had here. It is not the real server:
 * a small HTTP server on the JDK's own com.sun.net.httpserver, listening on loopback at the
 * address in the app's backend.properties. It keeps members and everything they do in memory,
 * reads what the app only displays from data.json beside it, and speaks the app's protocol:
 * POST para=<AES of a JSON request with "action">, answered with the AES of
 * {"result": "0" | code, "msg", "data", "data1"}. Each area of the app registers its actions
 * from its own class (MemberActions, ...).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hm.baoma.info.Constants;
import com.hm.baoma.utils.AES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

    /** One action of the protocol: the request in, the answer's fields out. */
    public interface Action {
        JsonObject answer(Request request) throws Refusal;
    }

    /** An answer with a result code other than "0" and its message. */
    public static class Refusal extends Exception {
        final String code;
        final Object data;

        public Refusal(String code, String msg) {
            this(code, msg, null);
        }

        /** A refusal that also hands back data, as "4" does with the number still allowed. */
        public Refusal(String code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** A decrypted request, with its values URL-decoded as the app encodes them. */
    public static class Request {
        public final JsonObject json;

        Request(JsonObject json) {
            this.json = json;
        }

        public String str(String name) {
            JsonElement value = json.get(name);
            if (value == null || value.isJsonNull()) {
                return "";
            }
            try {
                return URLDecoder.decode(value.getAsString(), "UTF-8");
            } catch (Exception e) {
                return value.getAsString();
            }
        }

        public int num(String name, int fallback) {
            try {
                return Integer.parseInt(str(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The signed-in member named by member_id; "5" asks the app to sign in again. */
        public Store.Member member() throws Refusal {
            Store.Member member = Store.get().members.get(str("member_id"));
            if (member == null) {
                throw new Refusal("5", "请重新登录");
            }
            if (member.frozen) {
                throw new Refusal("3", "您的账号已被冻结，请充值激活");
            }
            return member;
        }
    }

    static final Gson GSON = new Gson();
    static final Map<String, Action> ACTIONS = new HashMap<>();
    static {
        MemberActions.register();
        TaskActions.register();
        PersonalActions.register();
        MallActions.register();
        MyTaskActions.register();
    }

    private static HttpServer server;

    /** Starts the server once on the app's backend address; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        URI uri = URI.create(Constants.new_url);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext("/api", BackendServer::api);
        server.createContext("/img/", BackendServer::image);
        server.createContext("/upload", MyTaskActions::upload);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in listening at " + Constants.new_url);
    }

    /** A successful answer. */
    public static JsonObject ok(Object data) {
        JsonObject answer = new JsonObject();
        answer.add("data", GSON.toJsonTree(data));
        return answer;
    }

    /** A successful answer with data1 beside data. */
    public static JsonObject ok(Object data, Object data1) {
        JsonObject answer = ok(data);
        answer.add("data1", GSON.toJsonTree(data1));
        return answer;
    }

    /** The address under which this server hands out an image. */
    public static String imageUrl(String name) {
        return Constants.new_url.replace("/api", "/img/") + name;
    }

    static void addImage(String name, byte[] bytes) {
        Store.get().images.put(name, bytes);
    }

    private static void api(HttpExchange exchange) {
        JsonObject answer;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String para = body.startsWith("para=") ? body.substring(5) : body;
            JsonObject json = JsonParser.parseString(AES.decrypt(Constants.key, Constants.iv, para))
                    .getAsJsonObject();
            Request request = new Request(json);
            if (Store.get().failing.contains(request.str("action"))) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            Action action = ACTIONS.get(request.str("action"));
            if (action == null) {
                throw new Refusal("1", "未知的请求: " + request.str("action"));
            }
            synchronized (Store.get()) {
                answer = action.answer(request);
            }
            answer.addProperty("result", "0");
        } catch (Refusal refusal) {
            answer = new JsonObject();
            answer.addProperty("result", refusal.code);
            answer.addProperty("msg", refusal.getMessage());
            if (refusal.data != null) {
                answer.add("data", GSON.toJsonTree(refusal.data));
            }
        } catch (Exception e) {
            answer = new JsonObject();
            answer.addProperty("result", "1");
            answer.addProperty("msg", "请求错误: " + e);
        }
        try {
            send(exchange, "text/plain; charset=utf-8",
                    AES.encrypt(Constants.key, Constants.iv, answer.toString()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static void image(HttpExchange exchange) {
        try {
            String name = exchange.getRequestURI().getPath().substring("/img/".length());
            byte[] bytes = Store.get().images.get(name);
            if (bytes == null) {
                bytes = Store.get().placeholder(name);
            }
            send(exchange, "image/png", bytes);
        } catch (Exception e) {
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, String type, byte[] bytes) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }

    static JsonObject readData() {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/backend/data.json", e);
        }
    }
}
