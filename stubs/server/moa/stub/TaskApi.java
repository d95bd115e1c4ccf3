/*
 * Part of the backend stand-in (see StubServer): tasks and task groups. The task rows (tasks), their
 * chat messages (task_messages), the task dictionaries (task_dicts) and my groups (task_groups); the
 * people are the users rows. A task has one publisher and one feedback person (a task created for
 * several feedback people becomes one task each), plus collaborators; its chat buttons follow the
 * viewer's part in it and its state. Uploads are kept and served back by ioa/getFile.do.
 */
package moa.stub;

import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TaskApi {

    private final StubServer server;
    private final Db db;

    TaskApi(StubServer server) {
        this.server = server;
        this.db = server.db;
        server.route("ioa/getDictData.do", this::dict);
        server.route("ioa/taskListFirst.do", this::firstTab);
        server.route("ioa/taskListSearch.do", this::taskList);
        server.route("ioa/initTask.do", this::publisher);
        server.route("ioa/updateDefPublishUser.do", this::setPublisher);
        server.route("ioa/getTaskUserList.do", this::people);
        server.route("moa/uploadFile.do", this::upload);
        server.route("ioa/createTask.do", this::createTask);
        server.route("ioa/getTaskInfo.do", this::taskInfo);
        server.route("ioa/getTaskMessageInfo.do", this::chat);
        server.route("ioa/sendMessage.do", this::send);
        server.route("ioa/taskMessageRead.do", this::read);
        server.route("ioa/dealTask.do", this::deal);
        server.route("ioa/dealTaskFinishTime.do", this::finishTime);
        server.route("ioa/changeTaskFeedback.do", this::changeFeedback);
        server.route("ioa/selectGroupInfoList.do", this::groups);
        server.route("ioa/getPersonnelInfoByGroup.do", this::group);
        server.route("ioa/createGroupInfo.do", this::saveGroup);
        server.route("ioa/deleteGroupInfo.do", req -> {
            db.table("task_groups").remove(myGroup(req, req.param("group_id")));
            return null;
        });
    }

    private static String s(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static String me(StubServer.Request req) {
        return s(req.user().get("user_code"));
    }

    /** The value_meaning of a dictionary code, or "". */
    private String meaning(String dictCode, Object valueCode) {
        for (Map<String, Object> row : db.where("task_dicts", "dict_code", dictCode)) {
            if (s(row.get("value_code")).equals(s(valueCode))) {
                return s(row.get("value_meaning"));
            }
        }
        return "";
    }

    /** dict_code "A,B" → [{dict_code, datas:[{value_code, value_meaning}]}] in the order asked. */
    private Object dict(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String code : req.param("dict_code").split(",")) {
            List<Map<String, Object>> datas = new ArrayList<>();
            for (Map<String, Object> row : db.where("task_dicts", "dict_code", code.trim())) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("value_code", row.get("value_code"));
                data.put("value_meaning", row.get("value_meaning"));
                datas.add(data);
            }
            Map<String, Object> dict = new LinkedHashMap<>();
            dict.put("dict_code", code.trim());
            dict.put("datas", datas);
            out.add(dict);
        }
        return out;
    }

    // ---------------------------------------------------------------- people

    private Map<String, Object> user(String code) {
        return db.find("users", "user_code", code);
    }

    private Map<String, Object> userById(Object personnelId) {
        return db.find("users", "personnel_id", s(personnelId));
    }

    private static String idOf(Map<String, Object> user) {
        return user == null ? "" : s(user.get("personnel_id"));
    }

    /** A users row as the pickers read it (personnel_id a JSON integer: the app casts it). */
    private static Map<String, Object> person(Map<String, Object> user) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("personnel_id", Integer.parseInt(s(user.get("personnel_id"))));
        p.put("personnel_name", user.get("personnel_name"));
        p.put("personnel_shortcode", user.get("user_code"));
        p.put("personnel_sex", user.get("personnel_sex"));
        p.put("parent_deptname", user.get("parent_deptname"));
        p.put("personnel_deptname", user.get("personnel_deptname"));
        p.put("personnel_postname", user.get("personnel_postname"));
        p.put("personnel_dept", user.get("personnel_deptname"));
        return p;
    }

    /** My default publisher: the one I chose, else myself. */
    private Map<String, Object> publisher(StubServer.Request req) {
        Map<String, Object> chosen = db.find("task_def_publish", "user_code", me(req));
        return person(chosen == null ? req.user() : user(s(chosen.get("publisher_code"))));
    }

    private Object setPublisher(StubServer.Request req) {
        Map<String, Object> user = userById(req.param("personnel_id"));
        if (user == null) {
            throw new StubServer.ApiError("001", "人员不存在");
        }
        db.table("task_def_publish").remove(db.find("task_def_publish", "user_code", me(req)));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("user_code", me(req));
        row.put("publisher_code", user.get("user_code"));
        db.add("task_def_publish", row);
        return null;
    }

    /**
     * type 2 publisher, 3 feedback, 4 transfer, 5 collaborate: my recent contacts (the other party of
     * my tasks, newest first), my department (2, 4), my groups (3, 5), my default publisher (2). With
     * search: the people whose name or code holds it, a page at a time.
     */
    private Object people(StubServer.Request req) {
        Map<String, Object> data = new LinkedHashMap<>();
        if (req.params.containsKey("search")) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> u : db.table("users")) {
                if (s(u.get("personnel_name")).contains(req.param("search")) || s(u.get("user_code")).contains(req.param("search"))) {
                    found.add(person(u));
                }
            }
            data.put("search", Db.page(found, intParam(req, "page", 1), intParam(req, "size", 10)));
            return data;
        }
        String type = req.param("type");
        String me = me(req);
        List<String> often = new ArrayList<>();
        List<Map<String, Object>> mine = involved(me);
        mine.sort((a, b) -> s(b.get("create_datetime")).compareTo(s(a.get("create_datetime"))));
        for (Map<String, Object> task : mine) {
            for (String code : new String[] {s(task.get("publish_user_code")), s(task.get("feedback_user_code"))}) {
                if (!code.equals(me) && !often.contains(code) && user(code) != null) {
                    often.add(code);
                }
            }
        }
        List<Map<String, Object>> oftenList = new ArrayList<>();
        for (String code : often) {
            oftenList.add(person(user(code)));
        }
        data.put("often", oftenList);
        if ("2".equals(type) || "4".equals(type)) {
            List<Map<String, Object>> dept = new ArrayList<>();
            for (Map<String, Object> u : db.where("users", "dept_id", req.user().get("dept_id"))) {
                dept.add(person(u));
            }
            data.put("dept", dept);
        }
        if ("2".equals(type)) {
            data.put("def_publish", publisher(req));
        }
        if ("3".equals(type) || "5".equals(type)) {
            data.put("group_info", groupList(me));
        }
        return data;
    }

    private static int intParam(StubServer.Request req, String name, int otherwise) {
        return req.param(name).isEmpty() ? otherwise : Integer.parseInt(req.param(name));
    }

    // ---------------------------------------------------------------- uploads

    /** Keeps the imgFile part; ret_data is its path, starting with "/" as the editor expects. */
    private Object upload(StubServer.Request req) {
        byte[] bytes = req.files.get("imgFile");
        if (bytes == null || bytes.length == 0) {
            throw new StubServer.ApiError("001", "请选择上传的文件");
        }
        return "/" + db.putFile(req.fileNames.get("imgFile"), bytes);
    }

    /** The address the app downloads a stored path from (ioa/getFile.do). */
    private String fileUrl(String path) {
        return server.url() + "ioa/getFile.do?url=" + (path.startsWith("/") ? path.substring(1) : path);
    }

    // ---------------------------------------------------------------- tasks

    private Map<String, Object> task(String taskId) {
        Map<String, Object> task = db.find("tasks", "task_id", taskId);
        if (task == null) {
            throw new StubServer.ApiError("001", "任务不存在");
        }
        return task;
    }

    @SuppressWarnings("unchecked")
    private static List<String> collaborators(Map<String, Object> task) {
        Object list = task.get("collaborator_codes");
        return list == null ? new ArrayList<>() : (List<String>) list;
    }

    private static boolean feedsBack(Map<String, Object> task, String me) {
        return me.equals(s(task.get("feedback_user_code"))) || collaborators(task).contains(me);
    }

    private static boolean publishes(Map<String, Object> task, String me) {
        return me.equals(s(task.get("publish_user_code")));
    }

    private static boolean takesPart(Map<String, Object> task, String me) {
        return feedsBack(task, me) || publishes(task, me) || me.equals(s(task.get("create_user_code")));
    }

    private List<Map<String, Object>> involved(String me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> task : db.table("tasks")) {
            if (takesPart(task, me)) {
                out.add(task);
            }
        }
        return out;
    }

    /** The tab to open first: 1 while I have tasks to feed back on, else 2 while I publish, else 3. */
    private Object firstTab(StubServer.Request req) {
        String me = me(req);
        int tab = 3;
        for (Map<String, Object> task : db.table("tasks")) {
            boolean open = "1".equals(s(task.get("task_status"))) || "2".equals(s(task.get("task_status")));
            if (open && feedsBack(task, me)) {
                tab = 1;
            } else if (open && publishes(task, me) && tab == 3) {
                tab = 2;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("which_tab", tab);
        return data;
    }

    /**
     * which_tab 1 to feed back on, 2 published, 3 created, none: all mine; type "2" unfinished only
     * (进行中, 待验收); task_type_id; search in the title and names; task_id: its sub-tasks. Newest
     * first, a page at a time.
     */
    private Object taskList(StubServer.Request req) {
        String me = me(req);
        String tab = req.param("which_tab");
        String search = req.param("search");
        String parent = req.param("task_id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> task : db.table("tasks")) {
            boolean mine = "1".equals(tab) ? feedsBack(task, me) : "2".equals(tab) ? publishes(task, me)
                    : "3".equals(tab) ? me.equals(s(task.get("create_user_code"))) : takesPart(task, me);
            if (!parent.isEmpty() && !"0".equals(parent)) {
                mine = parent.equals(s(task.get("task_pid")));
            }
            String status = s(task.get("task_status"));
            if (!mine || "2".equals(req.param("type")) && !"1".equals(status) && !"2".equals(status)) {
                continue;
            }
            if (!req.param("task_type_id").isEmpty() && !req.param("task_type_id").equals(s(task.get("task_type_id")))) {
                continue;
            }
            String text = s(task.get("task_title")) + s(task.get("publish_user_name")) + s(task.get("create_user_name"))
                    + s(task.get("feedback_user_name"));
            if (!search.isEmpty() && !text.contains(search)) {
                continue;
            }
            rows.add(task);
        }
        rows.sort((a, b) -> s(b.get("create_datetime")).compareTo(s(a.get("create_datetime"))));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ret_data", Db.page(rows, intParam(req, "page", 1), intParam(req, "size", 10)));
        return data;
    }

    /**
     * One task for each feedback person, published by the chosen publisher and created by me. A
     * sub-task (task_pid) also tells its parent's chat, and the reply carries that message.
     */
    private Object createTask(StubServer.Request req) {
        List<Map<String, Object>> feedback = StubServer.GSON.fromJson(req.param("feedback").isEmpty() ? "[]" : req.param("feedback"),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        if (req.param("task_title").trim().isEmpty()) {
            throw new StubServer.ApiError("001", "请填写任务标题");
        }
        if (feedback.isEmpty()) {
            throw new StubServer.ApiError("001", "请选择反馈人");
        }
        if (user(req.param("publish_user_code")) == null) {
            throw new StubServer.ApiError("001", "发布人不存在");
        }
        String pid = req.param("task_pid").isEmpty() ? "0" : req.param("task_pid");
        Map<String, Object> parent = "0".equals(pid) ? null : task(pid);
        List<Map<String, Object>> info = StubServer.GSON.fromJson(req.param("info").isEmpty() ? "[]" : req.param("info"),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> person : feedback) {
            Map<String, Object> fb = user(s(person.get("feedback_user_code")));
            if (fb == null) {
                throw new StubServer.ApiError("001", "反馈人不存在");
            }
            Map<String, Object> task = new LinkedHashMap<>();
            task.put("task_id", db.nextId("tasks", "task_id"));
            task.put("task_title", req.param("task_title").trim());
            task.put("task_status", "1");
            task.put("task_type_name", req.param("task_type_name"));
            task.put("create_datetime", now("yyyy-MM-dd HH:mm:ss"));
            task.put("create_user_name", req.user().get("personnel_name"));
            task.put("create_user_code", me(req));
            task.put("publish_user_name", user(req.param("publish_user_code")).get("personnel_name"));
            task.put("publish_user_code", req.param("publish_user_code"));
            task.put("feedback_user_name", fb.get("personnel_name"));
            task.put("feedback_user_code", fb.get("user_code"));
            task.put("delay_time", "0");
            task.put("unread_num", 0);
            task.put("task_type_id", req.param("task_type_id"));
            task.put("finish_time", req.param("finish_time"));
            task.put("feedback_cycle", req.param("feedback_cycle"));
            task.put("remind_time", req.param("remind_time"));
            task.put("task_pid", pid);
            task.put("info", info);
            db.add("tasks", task);
            ids.add(task.get("task_id"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("task_ids", ids);
        if (parent != null) {
            List<Map<String, Object>> told = new ArrayList<>();
            told.add(message(addMessage(parent, req, "2", "1",
                    req.user().get("personnel_name") + " 指派了子任务：" + req.param("task_title").trim(), "")));
            data.put("message", StubServer.GSON.toJson(told));
        }
        return data;
    }

    /** The task body: text as it is, images and voice as a download address with their stored path. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> info(Map<String, Object> task) {
        List<Map<String, Object>> out = new ArrayList<>();
        Object list = task.get("info");
        for (Map<String, Object> part : list == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) list) {
            Map<String, Object> p = new LinkedHashMap<>();
            String type = s(part.get("info_type"));
            p.put("info_type", type);
            p.put("task_info", "1".equals(type) ? s(part.get("task_info")) : fileUrl(s(part.get("task_info"))));
            p.put("task_info_relative", s(part.get("task_info")));
            p.put("info_date", s(part.get("info_date")));
            out.add(p);
        }
        return out;
    }

    private String feedbackInfo(Map<String, Object> task) {
        StringBuilder who = new StringBuilder(task.get("feedback_user_name") + " " + task.get("feedback_user_code"));
        for (String code : collaborators(task)) {
            who.append("，").append(user(code).get("personnel_name")).append(" ").append(code);
        }
        return who.toString();
    }

    private Object taskInfo(StubServer.Request req) {
        Map<String, Object> task = task(req.param("task_id"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("task_title", task.get("task_title"));
        data.put("task_type_id", s(task.get("task_type_id")));
        data.put("task_type_name", task.get("task_type_name"));
        data.put("publish_user_id", Integer.parseInt(idOf(user(s(task.get("publish_user_code"))))));
        data.put("publish_user_name", task.get("publish_user_name"));
        data.put("publish_user_code", task.get("publish_user_code"));
        data.put("feedback_user_info", feedbackInfo(task));
        data.put("create_user_name", task.get("create_user_name"));
        data.put("create_user_code", task.get("create_user_code"));
        data.put("finish_time", task.get("finish_time"));
        data.put("feedback_cycle_value", meaning("DATA00025", task.get("feedback_cycle")));
        data.put("remind_time_value", meaning("DATA00026", task.get("remind_time")));
        data.put("info", info(task));
        return data;
    }

    // ---------------------------------------------------------------- chat

    /** A stored message as the chat reads it: ids as text, files as download addresses. */
    private Map<String, Object> message(Map<String, Object> row) {
        Map<String, Object> author = user(s(row.get("create_user_code")));
        String type = s(row.get("message_info_type"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("task_message_id", s(row.get("task_message_id")));
        m.put("task_id", s(row.get("task_id")));
        m.put("message_type", s(row.get("message_type")));
        m.put("message_info_type", type);
        m.put("message_info", "2".equals(type) || "3".equals(type) ? fileUrl(s(row.get("message_info"))) : s(row.get("message_info")));
        m.put("message_date", s(row.get("message_date")));
        m.put("create_datetime", s(row.get("create_datetime")));
        m.put("create_id", idOf(author));
        m.put("create_user_name", author == null ? "" : author.get("personnel_name"));
        m.put("is_read", s(row.get("is_read")));
        return m;
    }

    private Map<String, Object> addMessage(Map<String, Object> task, StubServer.Request req, String messageType,
                                           String infoType, String info, String date) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("task_message_id", db.nextId("task_messages", "task_message_id"));
        row.put("task_id", task.get("task_id"));
        row.put("message_type", messageType);
        row.put("message_info_type", infoType);
        row.put("message_info", info);
        row.put("message_date", date);
        row.put("create_datetime", now("yyyy-MM-dd HH:mm:ss"));
        row.put("create_user_code", me(req));
        row.put("is_read", "0");
        db.add("task_messages", row);
        task.put("unread_num", Long.parseLong(s(task.get("unread_num"))) + 1);
        return row;
    }

    /**
     * The viewer's buttons: 1 details and 5 sub-tasks always; feeding back on a running task: 8 assign
     * a sub-task, 11 done, 12 ask for a later deadline (none pending), and for the feedback person 9
     * transfer and 10 collaborate; publishing: running 4 change the deadline (none asked), 6 end, 7
     * revoke; waiting for acceptance 2 accept, 3 redo.
     */
    private List<Map<String, Object>> buttons(Map<String, Object> task, String me) {
        String status = s(task.get("task_status"));
        boolean pending = !s(task.get("pending_finish_time")).isEmpty();
        List<Map<String, Object>> out = new ArrayList<>();
        addButton(out, 1, "任务详情", true);
        addButton(out, 2, "验收", publishes(task, me) && "2".equals(status));
        addButton(out, 3, "重办", publishes(task, me) && "2".equals(status));
        addButton(out, 4, "修改截止时间", publishes(task, me) && "1".equals(status) && !pending);
        addButton(out, 5, "子任务", true);
        addButton(out, 6, "提前结束", publishes(task, me) && "1".equals(status));
        addButton(out, 7, "撤销", publishes(task, me) && "1".equals(status));
        boolean working = feedsBack(task, me) && "1".equals(status);
        addButton(out, 8, "指派子任务", working);
        addButton(out, 9, "转移", working && me.equals(s(task.get("feedback_user_code"))));
        addButton(out, 10, "协同", working && me.equals(s(task.get("feedback_user_code"))));
        addButton(out, 11, "完成", working);
        addButton(out, 12, "申请延期", working && !pending);
        return out;
    }

    private static void addButton(List<Map<String, Object>> out, int id, String name, boolean shown) {
        if (shown) {
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("button_id", String.valueOf(id));
            b.put("button_name", name);
            out.add(b);
        }
    }

    /** The chat page: the task's head, body, messages (oldest first) and the viewer's buttons. */
    private Object chat(StubServer.Request req) {
        Map<String, Object> task = task(req.param("task_id"));
        String me = me(req);
        Map<String, Object> publisher = user(s(task.get("publish_user_code")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("task_status", s(task.get("task_status")));
        data.put("task_title", task.get("task_title"));
        data.put("task_appoint", task.get("publish_user_name") + " 交办给 " + task.get("feedback_user_name"));
        data.put("finish_time", task.get("finish_time"));
        data.put("create_user_name", task.get("create_user_name"));
        data.put("create_datetime", task.get("create_datetime"));
        data.put("accept_feedback_id", idOf(publisher));
        data.put("accept_feedback_name", task.get("publish_user_name"));
        data.put("feedback_user_id", idOf(user(s(task.get("feedback_user_code")))));
        data.put("user_id", idOf(req.user()));
        data.put("personnel_name", req.user().get("personnel_name"));
        data.put("info", info(task));
        List<Map<String, Object>> messages = new ArrayList<>();
        for (Map<String, Object> row : db.where("task_messages", "task_id", task.get("task_id"))) {
            messages.add(message(row));
        }
        messages.sort((a, b) -> Long.compare(Long.parseLong(s(a.get("task_message_id"))), Long.parseLong(s(b.get("task_message_id")))));
        data.put("message", messages);
        data.put("buttons", buttons(task, me));
        return data;
    }

    /** A message from someone in the task while it runs or waits for acceptance. */
    private Object send(StubServer.Request req) {
        Map<String, Object> task = task(req.param("task_id"));
        if (!takesPart(task, me(req))) {
            throw new StubServer.ApiError("001", "您不是该任务的参与人");
        }
        String status = s(task.get("task_status"));
        if (!"1".equals(status) && !"2".equals(status)) {
            throw new StubServer.ApiError("001", "任务已结束，不能发送消息");
        }
        if (req.param("message_info").trim().isEmpty()) {
            throw new StubServer.ApiError("001", "消息内容不能为空");
        }
        String date = "null".equals(req.param("message_date")) ? "" : req.param("message_date");
        return message(addMessage(task, req, "1", req.param("message_info_type"), req.param("message_info"), date));
    }

    /** task_id: the task and its messages from others are read; task_message_id: that message. */
    private Object read(StubServer.Request req) {
        if (req.params.containsKey("task_message_id")) {
            Map<String, Object> row = db.find("task_messages", "task_message_id", req.param("task_message_id"));
            if (row != null) {
                row.put("is_read", "1");
            }
            return null;
        }
        Map<String, Object> task = task(req.param("task_id"));
        task.put("unread_num", 0);
        for (Map<String, Object> row : db.where("task_messages", "task_id", task.get("task_id"))) {
            if (!me(req).equals(s(row.get("create_user_code"))) && !"2".equals(s(row.get("message_info_type")))) {
                row.put("is_read", "1");
            }
        }
        return null;
    }

    /** A system message and the viewer's new buttons, as dealTask and the deadline changes answer. */
    private Map<String, Object> told(Map<String, Object> task, StubServer.Request req, String infoType, String info, String date) {
        Map<String, Object> data = message(addMessage(task, req, "2", infoType, info, date));
        data.put("buttons", buttons(task, me(req)));
        return data;
    }

    /** type 1 accept, 2 redo, 3 end early, 4 revoke (the publisher), 5 done (who feeds back). */
    private Object deal(StubServer.Request req) {
        Map<String, Object> task = task(req.param("task_id"));
        String me = me(req);
        String status = s(task.get("task_status"));
        String type = req.param("type");
        String[][] rules = {
                // type, who, from, to, what
                {"1", "p", "2", "3", "验收了任务"},
                {"2", "p", "2", "1", "要求重办任务"},
                {"3", "p", "1", "3", "提前结束了任务"},
                {"4", "p", "1", "4", "撤销了任务"},
                {"5", "f", "1", "2", "完成了任务，等待验收"},
        };
        for (String[] rule : rules) {
            if (rule[0].equals(type)) {
                boolean may = "p".equals(rule[1]) ? publishes(task, me) : feedsBack(task, me);
                if (!may || !rule[2].equals(status)) {
                    throw new StubServer.ApiError("001", "当前状态不能进行此操作");
                }
                task.put("task_status", rule[3]);
                return told(task, req, "1", req.user().get("personnel_name") + " " + rule[4], "");
            }
        }
        throw new StubServer.ApiError("001", "未知的操作");
    }

    /**
     * type 1: who feeds back asks the publisher for a later deadline (a message the publisher taps to
     * answer); 2: the publisher answers with the deadline; 3: the publisher sets the deadline. The
     * buttons go back as a JSON string.
     */
    private Object finishTime(StubServer.Request req) throws ParseException {
        Map<String, Object> task = task(req.param("task_id"));
        String me = me(req);
        String time = req.param("finish_time");
        new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
        String name = s(req.user().get("personnel_name"));
        Map<String, Object> data;
        if ("1".equals(req.param("type")) && feedsBack(task, me)) {
            task.put("pending_finish_time", time);
            data = told(task, req, "11", name + " 申请将截止时间延至 " + time, time);
        } else if (("2".equals(req.param("type")) || "3".equals(req.param("type"))) && publishes(task, me)) {
            task.put("finish_time", time);
            task.remove("pending_finish_time");
            for (Map<String, Object> row : db.where("task_messages", "task_id", task.get("task_id"))) {
                if ("11".equals(s(row.get("message_info_type")))) {
                    row.put("message_info_type", "1");
                }
            }
            data = told(task, req, "1", name + " 将截止时间改为 " + time, "");
        } else {
            throw new StubServer.ApiError("001", "您不能修改此任务的截止时间");
        }
        data.put("buttons", StubServer.GSON.toJson(data.get("buttons")));
        return data;
    }

    /** type 1: the feedback person hands the task to another; 2: adds collaborators. */
    private Object changeFeedback(StubServer.Request req) {
        Map<String, Object> task = task(req.param("task_id"));
        String me = me(req);
        if (!me.equals(s(task.get("feedback_user_code"))) || !"1".equals(s(task.get("task_status")))) {
            throw new StubServer.ApiError("001", "只有进行中任务的反馈人可以操作");
        }
        List<Map<String, Object>> people = StubServer.GSON.fromJson(req.param("feedback_usres").isEmpty() ? "[]" : req.param("feedback_usres"),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        List<String> names = new ArrayList<>();
        for (Map<String, Object> p : people) {
            Map<String, Object> u = user(s(p.get("feedback_user_code")));
            if (u == null) {
                throw new StubServer.ApiError("001", "人员不存在");
            }
            names.add(s(u.get("personnel_name")));
        }
        if (names.isEmpty()) {
            throw new StubServer.ApiError("001", "请选择人员");
        }
        String info;
        if ("1".equals(req.param("type"))) {
            Map<String, Object> to = user(s(people.get(0).get("feedback_user_code")));
            if (me.equals(s(to.get("user_code")))) {
                throw new StubServer.ApiError("001", "不能转移给自己");
            }
            task.put("feedback_user_code", to.get("user_code"));
            task.put("feedback_user_name", to.get("personnel_name"));
            collaborators(task).remove(s(to.get("user_code")));
            info = req.user().get("personnel_name") + " 将任务转移给 " + to.get("personnel_name");
        } else {
            List<String> codes = new ArrayList<>(collaborators(task));
            for (Map<String, Object> p : people) {
                String code = s(p.get("feedback_user_code"));
                if (!codes.contains(code) && !code.equals(me)) {
                    codes.add(code);
                }
            }
            task.put("collaborator_codes", codes);
            info = req.user().get("personnel_name") + " 邀请 " + String.join("、", names) + " 协同处理";
        }
        return message(addMessage(task, req, "2", "1", info, ""));
    }

    // ---------------------------------------------------------------- groups

    @SuppressWarnings("unchecked")
    private static List<Object> members(Map<String, Object> group) {
        return (List<Object>) group.get("member_codes");
    }

    private List<Map<String, Object>> groupList(String me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : db.where("task_groups", "owner_code", me)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("group_id", Integer.parseInt(s(g.get("group_id"))));
            row.put("group_name", g.get("group_name"));
            row.put("people_number", String.valueOf(members(g).size()));
            out.add(row);
        }
        return out;
    }

    private Map<String, Object> myGroup(StubServer.Request req, String groupId) {
        Map<String, Object> g = db.find("task_groups", "group_id", groupId);
        if (g == null || !me(req).equals(s(g.get("owner_code")))) {
            throw new StubServer.ApiError("001", "分组不存在");
        }
        return g;
    }

    private Object groups(StubServer.Request req) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("groupList", groupList(me(req)));
        return data;
    }

    private Object group(StubServer.Request req) {
        Map<String, Object> g = myGroup(req, req.param("group_id"));
        List<Map<String, Object>> people = new ArrayList<>();
        for (Object code : members(g)) {
            people.add(person(user(s(code))));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("group_name", g.get("group_name"));
        data.put("personnelList", people);
        return data;
    }

    /** group_id "" makes a new group; otherwise my group gets the name and members given. */
    private Object saveGroup(StubServer.Request req) {
        if (req.param("group_name").trim().isEmpty()) {
            throw new StubServer.ApiError("001", "请填写组名");
        }
        List<Map<String, Object>> people = StubServer.GSON.fromJson(req.param("personnelList").isEmpty() ? "[]" : req.param("personnelList"),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        List<Object> codes = new ArrayList<>();
        for (Map<String, Object> p : people) {
            Map<String, Object> u = userById(p.get("personnel_id"));
            if (u == null) {
                throw new StubServer.ApiError("001", "人员不存在");
            }
            codes.add(u.get("user_code"));
        }
        if (codes.isEmpty()) {
            throw new StubServer.ApiError("001", "请添加分组人员");
        }
        Map<String, Object> g;
        if (req.param("group_id").isEmpty()) {
            g = new LinkedHashMap<>();
            g.put("group_id", db.nextId("task_groups", "group_id"));
            g.put("owner_code", me(req));
            db.add("task_groups", g);
        } else {
            g = myGroup(req, req.param("group_id"));
        }
        g.put("group_name", req.param("group_name").trim());
        g.put("member_codes", codes);
        return null;
    }
}
