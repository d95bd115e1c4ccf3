/*
 * Part of the backend stand-in (see StubServer): login and session, the user's profile and files,
 * the gesture password, the menus, the home page lists, the version check (the newest version is the
 * app_version row: the app's own, so no update is prompted) and my attendance.
 */
package moa.stub;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CoreApi {

    private final StubServer server;
    private final Db db;

    CoreApi(StubServer server) {
        this.server = server;
        this.db = server.db;
        server.openRoute("login.do", this::login);
        server.openRoute("autoLogin.do", this::autoLogin);
        server.route("logout.do", req -> {
            server.logout(req);
            return null;
        });
        server.route("getUser.do", this::getUser);
        server.route("ioa/getFile.do", this::getFile);
        server.route("ioa/handWord.do", this::handWord);
        server.route("ioa/taskListIsOnly.do", this::taskListIsOnly);
        server.route("ioa/getAppVersion.do", req -> {
            Map<String, Object> version = new LinkedHashMap<>(db.table("app_version").get(0));
            version.put("download_url", server.url() + "ioa/getFile.do?url=" + version.get("download_url"));
            return version;
        });
        server.route("moa/getMenu.do", req -> menus("is_show", req.param("menu_code")));
        server.route("inve/phoneGetSpecialMenuInfos.do", req -> menus("menu_is_show", "0" + req.param("one_menu_code")));
        server.route("ioa/getNoticeList.do", this::notices);
        server.route("ioa/getApproveIndexList.do", this::approvals);
        server.route("ioa/taskIndexListSearch.do", this::waitingTasks);
        server.route("ioa/getMyAttendancelList.do", this::attendance);
        server.openRoute("resources/html/zx_moa_private.html", req -> page("隐私政策", "本应用仅为办公所需收集必要的账号与设备信息。"));
        server.openRoute("resources/html/zx-service.html", req -> page("服务协议", "使用本应用即表示同意遵守公司的信息安全管理规定。"));
        server.openRoute("resources/html/monitor.html", req -> page("债权实时监控", ""));
        server.openRoute("resources/notice.html", req -> {
            Map<String, Object> notice = db.find("notices", "notice_id", req.param("notice_id"));
            if (notice == null) {
                throw new StubServer.ApiError("404", "公告不存在");
            }
            return page(String.valueOf(notice.get("notice_title")), String.valueOf(notice.get("notice_content")));
        });
    }

    private Object login(StubServer.Request req) {
        Map<String, Object> user = db.find("users", "user_code", req.param("username"));
        if (user == null || !String.valueOf(user.get("password")).equals(req.param("password"))) {
            throw new StubServer.ApiError("001", "用户名或密码错误");
        }
        server.login(req, user);
        return profile(user);
    }

    /** Logs in again with the saved login row (no password): the session cookie is renewed. */
    private Object autoLogin(StubServer.Request req) {
        String code = req.params.containsKey("username") ? req.param("username") : req.param("user_code");
        Map<String, Object> user = db.find("users", "user_code", code);
        if (user == null) {
            throw new StubServer.ApiError("998", "登录信息已失效，请重新登录");
        }
        server.login(req, user);
        return profile(user);
    }

    /** The user's row as the app reads it: everything but the password. */
    private static Map<String, Object> profile(Map<String, Object> user) {
        Map<String, Object> data = new LinkedHashMap<>(user);
        data.remove("password");
        return data;
    }

    private Object getUser(StubServer.Request req) {
        return profile(req.user());
    }

    private Object getFile(StubServer.Request req) {
        byte[] bytes = db.file(req.param("url"));
        if (bytes == null) {
            throw new StubServer.ApiError("404", "文件不存在");
        }
        String name = req.param("url").toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        return new StubServer.Raw(bytes, type);
    }

    private Object handWord(StubServer.Request req) {
        req.user().put("enable_flag", req.param("enable_flag"));
        if (req.params.containsKey("hand_word")) {
            req.user().put("hand_word", req.param("hand_word"));
        }
        return null;
    }

    /** Whether the user has exactly one task to feed back on / exactly one published task. */
    private Object taskListIsOnly(StubServer.Request req) {
        String me = String.valueOf(req.user().get("user_code"));
        List<Map<String, Object>> feedback = db.where("tasks", "feedback_user_code", me);
        List<Map<String, Object>> published = db.where("tasks", "publish_user_code", me);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_only_feedback", feedback.size() == 1);
        data.put("is_only_publish", published.size() == 1);
        data.put("feedback_task_id", feedback.size() == 1 ? Integer.parseInt(String.valueOf(feedback.get(0).get("task_id"))) : 0);
        data.put("publish_task_id", published.size() == 1 ? Integer.parseInt(String.valueOf(published.get(0).get("task_id"))) : 0);
        return data;
    }

    /** The menu rows under a first-level code ("02" office, "03" business), ordered by code. */
    private Object menus(String showKey, String firstLevel) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : db.table("menus")) {
            String code = String.valueOf(row.get("menu_code"));
            if (code.startsWith(firstLevel) && code.length() > firstLevel.length()) {
                Map<String, Object> out = new LinkedHashMap<>(row);
                out.put(showKey, row.get("show"));
                out.remove("show");
                rows.add(out);
            }
        }
        rows.sort((a, b) -> String.valueOf(a.get("menu_code")).compareTo(String.valueOf(b.get("menu_code"))));
        return rows;
    }

    private Object notices(StubServer.Request req) {
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Map<String, Object> row : db.table("notices")) {
            if ("1".equals(String.valueOf(row.get("is_show")))) {
                Map<String, Object> out = new LinkedHashMap<>(row);
                out.put("view_url", server.url() + "resources/notice.html?notice_id=" + row.get("notice_id"));
                shown.add(out);
            }
        }
        data.put("noticeList", shown);
        return data;
    }

    /**
     * The user's open rows of the approvals list (not yet marked done): operable "1" waits for their
     * decision, "2" and "3" are shown to them read-only (such as their own file transfers while open);
     * the badge counts the waiting ones. Also the number of customers waiting in the queue.
     */
    private Object approvals(StubServer.Request req) {
        String me = String.valueOf(req.user().get("user_code"));
        List<Map<String, Object>> mine = new ArrayList<>();
        int deciding = 0;
        for (Map<String, Object> row : db.table("approvals")) {
            if (me.equals(String.valueOf(row.get("approve_user_code"))) && !"1".equals(String.valueOf(row.get("done")))) {
                mine.add(row);
                if ("1".equals(String.valueOf(row.get("operable")))) {
                    deciding++;
                }
            }
        }
        int waiting = 0;
        for (Map<String, Object> row : db.table("queue")) {
            if ("0".equals(String.valueOf(row.get("queue_state")))) {
                waiting++;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_total_number", String.valueOf(deciding));
        data.put("custom_total_number", String.valueOf(waiting));
        data.put("applyList", mine);
        return data;
    }

    /** The user's unfinished tasks (to feed back on or published), newest first, a page at a time. */
    private Object waitingTasks(StubServer.Request req) {
        String me = String.valueOf(req.user().get("user_code"));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> row : db.table("tasks")) {
            boolean involved = me.equals(String.valueOf(row.get("feedback_user_code")))
                    || me.equals(String.valueOf(row.get("publish_user_code")));
            if (involved && !"3".equals(String.valueOf(row.get("task_status")))) {
                mine.add(row);
            }
        }
        mine.sort((a, b) -> String.valueOf(b.get("create_datetime")).compareTo(String.valueOf(a.get("create_datetime"))));
        int page = req.params.containsKey("page") ? Integer.parseInt(req.param("page")) : 1;
        int size = req.params.containsKey("size") ? Integer.parseInt(req.param("size")) : 10;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("task_total_number", String.valueOf(mine.size()));
        data.put("applyList", Db.page(mine, page, size));
        return data;
    }

    /**
     * The user's attendance of this month (month_add 0) or last month (-1). Seed rows give the month
     * as an offset from now and the day of month, so they stay in "this month" and "last month".
     */
    private Object attendance(StubServer.Request req) {
        String me = String.valueOf(req.user().get("user_code"));
        int monthAdd = req.params.containsKey("month_add") ? Integer.parseInt(req.param("month_add")) : 0;
        LocalDate month = LocalDate.now().withDayOfMonth(1).plusMonths(monthAdd);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : db.where("attendance", "user_code", me)) {
            if (Integer.parseInt(String.valueOf(row.get("month_offset"))) != monthAdd) {
                continue;
            }
            LocalDate day = month.withDayOfMonth(Integer.parseInt(String.valueOf(row.get("day"))));
            Map<String, Object> out = new LinkedHashMap<>(row);
            out.remove("month_offset");
            out.remove("day");
            out.remove("user_code");
            out.put("attendance_date", day.toString());
            out.put("attendance_week", "星期" + "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1));
            rows.add(out);
        }
        rows.sort((a, b) -> String.valueOf(b.get("attendance_date")).compareTo(String.valueOf(a.get("attendance_date"))));
        return rows;
    }

    private static StubServer.Raw page(String title, String text) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
        return new StubServer.Raw(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
    }
}
