/*
 * Stand-in for the app's backend (the MOA server), for tests and the start command only.
 * A small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 and a free port that answers the
 * app's endpoints with the {ret_code, ret_msg, ret_data} envelope, from rows seeded out of
 * stubs/server/seed/*.json. Each area's endpoints live in a class of their own (see register()).
 */
package moa.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class StubServer {

    /** An endpoint: returns ret_data (or a {@link Raw} body); throws {@link ApiError} for another ret_code. */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    /** A reply that is not the JSON envelope (files, pages). */
    public static class Raw {
        final byte[] bytes;
        final String contentType;

        public Raw(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** A reply with a ret_code other than "000". */
    public static class ApiError extends RuntimeException {
        final String code;

        public ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: the path (folded, without the /MOA/ prefix), its parameters, uploads and session. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public Session session;

        Request(String path) {
            this.path = path;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** The logged-in user's row. */
        public Map<String, Object> user() {
            return session.user;
        }
    }

    /** A login session, named by the JSESSIONID cookie. */
    public static class Session {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public final Map<String, Object> user;

        Session(Map<String, Object> user) {
            this.user = user;
        }
    }

    private static class Route {
        final boolean needsSession;
        final Handler handler;

        Route(boolean needsSession, Handler handler) {
            this.needsSession = needsSession;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public final Db db;
    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Every request's path, in order, for tests to check what the app asked for. */
    public final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Paths whose requests wait unanswered, as on a slow network, until their latch is counted down. */
    private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();

    public StubServer(File seedDir) throws IOException {
        db = new Db(seedDir);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        register();
    }

    /** The endpoints of each area. */
    private void register() {
        new CoreApi(this);
        new FinanceApi(this);
        new ContactApi(this);
        new ProjectApi(this);
        new BillApi(this);
        new ApprovalApi(this);
        new MortgagePackApi(this);
        new TaskApi(this);
        new CommissionApi(this);
        new PackageApi(this);
        new QueueApi(this);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base address the app puts before every path (BaseConfig.SERVER_NAME). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/MOA/";
    }

    public void route(String path, Handler handler) {
        routes.put(path, new Route(true, handler));
    }

    public void openRoute(String path, Handler handler) {
        routes.put(path, new Route(false, handler));
    }

    /** Holds every request to the path unanswered (for at most 30 s) until the returned step runs. */
    public Runnable hold(String path) {
        CountDownLatch latch = new CountDownLatch(1);
        held.put(path, latch);
        return () -> {
            held.remove(path, latch);
            latch.countDown();
        };
    }

    /** Opens a session for the user and returns it; the reply sets its cookie. */
    public Session login(Request req, Map<String, Object> user) {
        Session session = new Session(user);
        sessions.put(session.id, session);
        req.session = session;
        return session;
    }

    public void logout(Request req) {
        if (req.session != null) {
            sessions.remove(req.session.id);
        }
    }

    /** Ends every session, as when the server restarts or sessions time out. */
    public void expireSessions() {
        sessions.clear();
    }

    /** Back to the seeded rows, with no sessions and an empty request log. */
    public void reset() throws IOException {
        db.reset();
        sessions.clear();
        log.clear();
        held.values().forEach(CountDownLatch::countDown);
        held.clear();
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json;charset=UTF-8";
        Request req = null;
        String cookie = null;
        try {
            String raw = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            String path = raw.startsWith("/MOA/") ? raw.substring(5) : raw.substring(1);
            req = new Request(path);
            readParams(ex, req);
            Session before = session(ex);
            req.session = before;
            log.add(path);
            CountDownLatch latch = held.get(path);
            if (latch != null) {
                latch.await(30, TimeUnit.SECONDS);
            }
            Route route = routes.get(path);
            if (route == null) {
                throw new ApiError("404", "接口不存在：" + path);
            }
            if (route.needsSession && req.session == null) {
                throw new ApiError("999", "登录超时，请重新登录");
            }
            Object data = route.handler.handle(req);
            if (req.session != null && req.session != before) {
                cookie = "JSESSIONID=" + req.session.id + "; Path=/";
            }
            if (data instanceof Raw) {
                body = ((Raw) data).bytes;
                type = ((Raw) data).contentType;
            } else {
                body = envelope("000", "成功", data);
            }
        } catch (ApiError e) {
            body = envelope(e.code, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            body = envelope("500", "服务器异常：" + e, null);
        }
        ex.getResponseHeaders().add("Content-Type", type);
        if (cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", cookie);
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] envelope(String code, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ret_code", code);
        reply.put("ret_msg", message);
        reply.put("ret_data", data);
        return GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
    }

    private Session session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String header : cookies) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) {
                    return sessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    /** Query (values as sent: only %XX is decoded), form, JSON and multipart bodies. */
    private static void readParams(HttpExchange ex, Request req) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                String[] kv = pair.split("=", 2);
                req.params.put(percentDecode(kv[0]), kv.length > 1 ? percentDecode(kv[1]) : "");
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) {
            return;
        }
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/")) {
            readMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), req);
        } else if (contentType.contains("json")) {
            Map<String, Object> json = GSON.fromJson(new String(body, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
            for (Map.Entry<String, Object> e : json.entrySet()) {
                Object v = e.getValue();
                req.params.put(e.getKey(), v instanceof String ? (String) v : GSON.toJson(v));
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                String[] kv = pair.split("=", 2);
                req.params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
    }

    private static void readMultipart(byte[] body, String boundary, Request req) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i + delimiter.length <= body.length; i++) {
            if (matches(body, i, delimiter)) {
                starts.add(i);
                i += delimiter.length - 1;
            }
        }
        for (int k = 0; k + 1 < starts.size(); k++) {
            int from = starts.get(k) + delimiter.length + 2;
            int to = starts.get(k + 1) - 2;
            int headerEnd = from;
            while (headerEnd + 3 < to && !(body[headerEnd] == '\r' && body[headerEnd + 1] == '\n'
                    && body[headerEnd + 2] == '\r' && body[headerEnd + 3] == '\n')) {
                headerEnd++;
            }
            String headers = new String(body, from, headerEnd - from, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, to));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                req.files.put(name, content);
                req.fileNames.put(name, fileName);
            } else if (name != null) {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        // HttpUtil.uploadFile sends the file name unquoted: filename=a.jpg
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(headers);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static boolean matches(byte[] body, int at, byte[] what) {
        for (int j = 0; j < what.length; j++) {
            if (body[at + j] != what[j]) {
                return false;
            }
        }
        return true;
    }

    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in on its own until stopped: java ... moa.stub.StubServer [seedDir] */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File(args.length > 0 ? args[0] : "stubs/server/seed")).start();
        System.out.println("stand-in server at " + server.url());
        Thread.currentThread().join();
    }
}
