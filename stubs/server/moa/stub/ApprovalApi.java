/*
 * Part of the backend stand-in (see StubServer): office (IOA) approvals and documents, and the
 * attendance applications. An order is a row of the orders table (applicant, approvers and the current
 * level, copied users, flow history, attachments); the step waiting for an approver is an approvals row
 * (the home page and the wait-approval list read them). apply_types holds the attendance types and their
 * limits (holi_day hours, holi_count times; "-1" unlimited), apply_staff each user's entry date,
 * approvers, copied users and check-in rule. Uploaded images are kept as files.
 */
package moa.stub;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ApprovalApi {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** The shift every working day: 09:00-18:00 with a lunch break 12:00-13:00. */
    private static final LocalTime START = LocalTime.of(9, 0), END = LocalTime.of(18, 0);
    /** Overtime types count the whole span; the trip counts days; the others count working hours. */
    private static final List<String> OVERTIME = Arrays.asList("28", "64");
    private static final String TRIP = "52", FILL_CHECK = "27", RESIGN = "60";

    private final Db db;

    ApprovalApi(StubServer server) {
        this.db = server.db;
        server.route("ioa/getApproveList.do", this::approveList);
        server.route("ioa/getOrderList.do", this::orderList);
        server.route("ioa/getOrderInfo.do", req -> orderInfo(req, false));
        server.route("ioa/getLeaveOrderInfo.do", req -> orderInfo(req, true));
        server.route("ioa/approveOrder.do", req -> approve(req, false));
        server.route("ioa/approveLeaveOrder.do", req -> approve(req, true));
        server.route("ioa/revokeOrder.do", this::revoke);
        server.route("ioa/getAttendanceApplyMenu.do", req -> {
            List<Map<String, Object>> menu = new ArrayList<>();
            for (Map<String, Object> type : db.table("apply_types")) {
                if (str(type, "menu").equals(str(type, "apply_type_id"))) {
                    menu.add(pick(type, "apply_type_id", "apply_type_name"));
                }
            }
            return menu;
        });
        server.route("ioa/getApplyMenu.do", this::applyMenu);
        server.route("ioa/getCountTime.do", this::countTime);
        server.route("ioa/getShiftInfoByFillCheckTime.do", this::shift);
        server.route("ioa/uploadImage.do", req -> {
            byte[] bytes = req.files.get("imgFile");
            if (bytes == null) {
                throw new StubServer.ApiError("001", "没有上传的图片");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("attachment_address", db.putFile(req.fileNames.get("imgFile"), bytes));
            data.put("attachment_old_name", req.fileNames.get("imgFile"));
            return data;
        });
        server.route("ioa/saveAttendanceApplyInfo.do", this::save);
    }

    /** The IOA steps waiting for the user: drop = the order's category, search = applicant name or number. */
    private Object approveList(StubServer.Request req) {
        String me = str(req.user(), "user_code");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : db.table("approvals")) {
            Map<String, Object> order = db.find("orders", "order_id", row.get("order_id"));
            if (order != null && me.equals(str(row, "approve_user_code")) && "1".equals(str(row, "operable")) && !"1".equals(str(row, "done"))
                    && (req.param("drop").isEmpty() || req.param("drop").equals(str(order, "drop_type")))
                    && found(req.param("search"), row, "original_apply_personnel_name", "original_apply_personnel_no")) {
                rows.add(row);
            }
        }
        return page(req, rows);
    }

    /**
     * The user's documents. drop: "" mine and copied to me, 0 copied to me (通知), 2 those I approve
     * (与我相关), else mine in that state; search = type name, applicant name or number.
     */
    private Object orderList(StubServer.Request req) {
        String me = str(req.user(), "user_code");
        String drop = req.param("drop");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> order : db.table("orders")) {
            String relation = relation(order, me);
            boolean shown = relation != null && (drop.isEmpty() ? !"2".equals(relation)
                    : "0".equals(drop) ? "1".equals(relation)
                    : "2".equals(drop) ? "2".equals(relation)
                    : "0".equals(relation) && drop.equals(str(order, "order_state")));
            Map<String, Object> row = listRow(order, relation);
            if (shown && found(req.param("search"), row, "apply_type_name", "original_apply_personnel_name",
                    "original_apply_personnel_no")) {
                rows.add(row);
            }
        }
        return page(req, rows);
    }

    /** 0 I applied, 1 copied to me, 2 I approve (now or before), null none of these. */
    private static String relation(Map<String, Object> order, String me) {
        if (me.equals(str(order, "apply_user_code"))) {
            return "0";
        }
        if (list(order, "receivers").contains(me)) {
            return "1";
        }
        List<Object> approvers = list(order, "approvers");
        int reached = Math.min(num(order, "level"), approvers.size() - 1);
        return approvers.subList(0, reached + 1).contains(me) ? "2" : null;
    }

    private Map<String, Object> listRow(Map<String, Object> order, String relation) {
        Map<String, Object> row = pick(order, "order_id", "apply_type_id", "apply_type_name");
        row.put("original_apply_personnel_name", str(user(str(order, "apply_user_code")), "personnel_name"));
        row.put("original_apply_personnel_no", str(order, "apply_user_code"));
        row.putAll(pick(order, "content", "create_timestamp", "order_state"));
        row.put("sys_name", "IOA");
        row.put("order_relationship", relation);
        return row;
    }

    /** An order's details and its flow; a resignation adds who leaves and when, 离职 (1) or 兼职 (0). */
    private Object orderInfo(StubServer.Request req, boolean resignation) {
        Map<String, Object> order = order(req.param("order_id"));
        String me = str(req.user(), "user_code");
        if (relation(order, me) == null && !me.equals(str(order, "leave_user_code"))) {
            throw new StubServer.ApiError("001", "无权查看该单据");
        }
        String applicant = str(order, "apply_user_code");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("original_apply_personnel_name", str(user(applicant), "personnel_name"));
        data.put("original_apply_personnel_no", applicant);
        data.putAll(pick(order, "order_no", "attendance_info", "content", "signList"));
        data.put("revoke_type", me.equals(applicant) && open(order) ? "1" : "2");
        data.put("img_path", StubServer.GSON.toJson(order.get("img_path")));
        Map<String, Object> submitter = person("apply_", applicant);
        submitter.put("apply_timestamp", order.get("create_timestamp"));
        submitter.put("approve_content", "提交申请");
        data.put("submitter_list", new ArrayList<>(Arrays.asList(submitter)));
        List<Map<String, Object>> history = new ArrayList<>();
        for (Map<String, Object> step : steps(order)) {
            Map<String, Object> shown = person("approve_", str(step, "user_code"));
            shown.putAll(pick(step, "approve_timestamp", "approve_content", "approve_state"));
            history.add(shown);
        }
        data.put("history", history);
        List<Map<String, Object>> check = new ArrayList<>();
        List<Object> approvers = list(order, "approvers");
        for (int i = num(order, "level"); open(order) && i < approvers.size(); i++) {
            Map<String, Object> level = new LinkedHashMap<>();
            level.put("approve_personnel", str(user(String.valueOf(approvers.get(i))), "personnel_name"));
            level.put("level_flag", "1");
            check.add(level);
        }
        data.put("check_list", check);
        List<Map<String, Object>> receive = new ArrayList<>();
        for (Object code : list(order, "receivers")) {
            Map<String, Object> receiver = person("approve_", String.valueOf(code));
            receiver.put("approve_timestamp", "");
            receive.add(receiver);
        }
        data.put("receive_list", receive);
        if (resignation) {
            String leaving = str(order, "leave_user_code");
            data.put("apply_personnel_name", str(user(leaving), "personnel_name"));
            data.put("apply_personnel_no", leaving);
            data.putAll(pick(order, "quit_preAppTime", "quit_agreeTime", "quitOrPart", "personnel_type"));
        }
        return data;
    }

    /** approve_state 1 passes the order to the next approver (or ends it), 2 rejects it. */
    private Object approve(StubServer.Request req, boolean resignation) {
        String me = str(req.user(), "user_code");
        Map<String, Object> row = db.find("approvals", "order_relation_id", req.param("order_relation_id"));
        if (row == null || !me.equals(str(row, "approve_user_code"))) {
            throw new StubServer.ApiError("001", "无权审批该单据");
        }
        if (!"1".equals(str(row, "operable")) || "1".equals(str(row, "done"))) {
            throw new StubServer.ApiError("402", "该单据已处理，无需再次审批");
        }
        boolean agree = "1".equals(req.param("approve_state"));
        if (!agree && req.param("content").trim().isEmpty()) {
            throw new StubServer.ApiError("001", "驳回时请填写审批意见");
        }
        Map<String, Object> order = order(str(row, "order_id"));
        row.put("done", "1");
        Map<String, Object> step = new LinkedHashMap<>();
        step.put("user_code", me);
        step.put("approve_timestamp", LocalDateTime.now().format(STAMP));
        step.put("approve_content", req.param("content"));
        step.put("approve_state", agree ? 1 : -1);
        steps(order).add(step);
        if (resignation) {
            order.put("quit_agreeTime", req.param("quit_agreeTime"));
            order.put("quitOrPart", Integer.parseInt(req.param("quitOrPart")));
        }
        int next = num(order, "level") + 1;
        if (!agree) {
            order.put("order_state", "3");
        } else if (next < list(order, "approvers").size()) {
            order.put("level", next);
            order.put("order_state", "6");
            waitFor(order);
        } else {
            order.put("level", next);
            order.put("order_state", list(order, "receivers").isEmpty() ? "4" : "5");
        }
        return null;
    }

    /** The applicant withdraws an order still being approved. */
    private Object revoke(StubServer.Request req) {
        Map<String, Object> order = order(req.param("order_id"));
        if (!str(req.user(), "user_code").equals(str(order, "apply_user_code"))) {
            throw new StubServer.ApiError("001", "只能撤销自己的申请");
        }
        if (!open(order)) {
            throw new StubServer.ApiError("001", "单据已审批结束，不能撤销");
        }
        order.put("order_state", "7");
        for (Map<String, Object> row : db.where("approvals", "order_id", order.get("order_id"))) {
            if ("IOA".equals(str(row, "sys_name"))) {
                row.put("done", "1");
            }
        }
        return null;
    }

    /** The applicant, the default times of today and the types of one attendance menu with what is left. */
    private Object applyMenu(StubServer.Request req) {
        String menu = req.param("apply_type_id");
        Map<String, Object> user = req.user();
        Map<String, Object> staff = db.find("apply_staff", "user_code", user.get("user_code"));
        Map<String, Object> data = pick(user, "personnel_name", "personnel_shortcode", "personnel_deptname", "personnel_postname");
        data.putAll(pick(staff, "personnel_trialStartTime", "fillCheck_flag"));
        LocalDate today = LocalDate.now();
        boolean overtime = OVERTIME.contains(menu);
        LocalDateTime from = today.atTime(overtime ? END : START);
        LocalDateTime to = overtime ? from.plusHours(2) : today.atTime(END);
        data.put("start_time", from.format(MINUTE));
        data.put("end_time", to.format(MINUTE));
        data.put("count_time", amount(hours(menu, from, to)));
        List<Map<String, Object>> types = new ArrayList<>();
        for (Map<String, Object> type : db.where("apply_types", "menu", menu)) {
            if (!str(type, "apply_type_id").equals(menu) || db.where("apply_types", "menu", menu).size() == 1) {
                Map<String, Object> shown = pick(type, "apply_type_id", "apply_type_name");
                shown.putAll(left(type, str(user, "user_code")));
                types.add(shown);
            }
        }
        if (types.isEmpty()) {
            throw new StubServer.ApiError("001", "申请类型不存在");
        }
        data.put("apply_type_list", types);
        return data;
    }

    private Object countTime(StubServer.Request req) {
        Map<String, Object> type = type(req.param("apply_type_id"));
        LocalDateTime from = time(req.param("start_time")), to = time(req.param("end_time"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count_time", amount(span(str(type, "apply_type_id"), from, to)));
        data.putAll(left(type, str(req.user(), "user_code")));
        return data;
    }

    /** The shift of a day for a missed check-in: none on weekends. */
    private Object shift(StubServer.Request req) {
        LocalDate day = time(req.param("fillcheck_time")).toLocalDate();
        Map<String, Object> data = new LinkedHashMap<>();
        if (day.getDayOfWeek().getValue() > 5) {
            data.put("banci", "0");
            return reply("该日无排班，不能补签", data);
        }
        data.put("banci", "1");
        data.put("start_time", START.toString());
        data.put("end_time", END.toString());
        data.put("holi_count", left(type(FILL_CHECK), str(req.user(), "user_code")).get("holi_count"));
        return data;
    }

    /** A new attendance application: checked against what is left, then waiting for the first approver. */
    private Object save(StubServer.Request req) {
        String me = str(req.user(), "user_code");
        Map<String, Object> type = type(req.param("apply_type_id"));
        String id = str(type, "apply_type_id");
        if (req.param("content").trim().isEmpty()) {
            throw new StubServer.ApiError("001", "申请详情不能为空");
        }
        Map<String, Object> order = new LinkedHashMap<>();
        double hours = 0;
        StringBuilder info = new StringBuilder();
        if (id.equals(FILL_CHECK)) {
            LocalDateTime at = time(req.param("start_time"));
            if (at.getDayOfWeek().getValue() > 5) {
                throw new StubServer.ApiError("001", "该日无排班，不能补签");
            }
            info.append("补签时间：").append(at.format(MINUTE));
        } else if (id.equals("64")) {
            List<Map<String, Object>> rows = StubServer.GSON.fromJson(req.param("ret_data"),
                    new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
            for (Map<String, Object> row : rows == null ? new ArrayList<Map<String, Object>>() : rows) {
                if (str(row, "payoff_personnel_name").isEmpty()) {
                    throw new StubServer.ApiError("001", "请选择参与人");
                }
                double h = span(id, time(str(row, "start_time")), time(str(row, "end_time")));
                hours += h;
                info.append(info.length() > 0 ? "；" : "").append(str(row, "start_time")).append(" 至 ")
                        .append(str(row, "end_time")).append("，").append(amount(h)).append("小时（")
                        .append(str(row, "payoff_personnel_name")).append("）");
            }
            if (hours == 0) {
                throw new StubServer.ApiError("001", "请填写项目酬勤时间");
            }
            order.put("rows", rows);
        } else {
            hours = span(id, time(req.param("start_time")), time(req.param("end_time")));
            String unit = id.equals(TRIP) ? "天" : "小时";
            info.append("30".equals(str(type, "menu")) ? str(type, "apply_type_name") + "：" : "")
                    .append(req.param("start_time")).append(" 至 ").append(req.param("end_time"))
                    .append("，共").append(amount(hours)).append(unit);
        }
        Map<String, Object> left = left(type, me);
        if (!id.equals(TRIP) && limited(left.get("holi_day")) && hours > Double.parseDouble(str(left, "holi_day"))) {
            throw new StubServer.ApiError("001", "可用时长不足，剩余" + left.get("holi_day") + "小时");
        }
        if (limited(left.get("holi_count")) && Integer.parseInt(str(left, "holi_count")) <= 0) {
            throw new StubServer.ApiError("001", type.get("apply_type_name") + "次数已用完");
        }
        Map<String, Object> staff = db.find("apply_staff", "user_code", me);
        List<Object> approvers = new ArrayList<>(list(staff, "approvers"));
        approvers.remove(me);
        if (approvers.isEmpty()) {
            throw new StubServer.ApiError("001", "未设置审批人");
        }
        long orderId = db.nextId("orders", "order_id");
        order.put("order_id", String.valueOf(orderId));
        order.put("order_no", "KQ" + LocalDate.now().toString().replace("-", "") + orderId);
        order.put("apply_type_id", id);
        order.put("apply_type_name", str(db.find("apply_types", "apply_type_id", type.get("menu")), "apply_type_name") + "申请");
        order.put("drop_type", "5");
        order.put("apply_user_code", me);
        order.put("content", req.param("content"));
        order.put("attendance_info", info.toString());
        order.put("create_timestamp", LocalDateTime.now().format(STAMP));
        order.put("order_state", "1");
        order.put("approvers", approvers);
        order.put("level", 0);
        order.put("receivers", list(staff, "receivers"));
        order.put("history", new ArrayList<>());
        order.put("img_path", attachments(req.param("img_List")));
        order.put("signList", new ArrayList<>());
        order.put("start_time", req.param("start_time"));
        order.put("end_time", req.param("end_time"));
        order.put("count_time", amount(hours));
        db.add("orders", order);
        waitFor(order);
        return reply("提交成功，请等待" + str(user(String.valueOf(approvers.get(0))), "personnel_name") + "审批", order.get("order_id"));
    }

    /** The uploaded images sent as [{attachment_address, attachment_old_name}], as the detail shows them. */
    private static List<Map<String, Object>> attachments(String json) {
        List<Map<String, Object>> sent = StubServer.GSON.fromJson(json.isEmpty() ? "[]" : json,
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        for (Map<String, Object> file : sent) {
            String address = str(file, "attachment_address"), name = str(file, "attachment_old_name");
            file.put("attachment_type", name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            String stored = address.substring(address.lastIndexOf('/') + 1);
            file.put("attachment_new_name", stored.contains(".") ? stored.substring(0, stored.lastIndexOf('.')) : stored);
        }
        return sent;
    }

    /** An approvals row for the order's current approver. */
    private void waitFor(Map<String, Object> order) {
        String applicant = str(order, "apply_user_code");
        Map<String, Object> row = new LinkedHashMap<>();
        row.putAll(pick(order, "order_id", "apply_type_id", "apply_type_name", "content", "create_timestamp"));
        row.put("sys_name", "IOA");
        row.put("original_apply_personnel_name", str(user(applicant), "personnel_name"));
        row.put("original_apply_personnel_no", applicant);
        for (String empty : new String[]{"app_reason", "business_type", "business_type_name", "base_rule_type", "order_other_id"}) {
            row.put(empty, "");
        }
        row.put("operable", "1");
        row.put("approve_type", "1");
        row.put("order_relation_id", String.valueOf(db.nextId("approvals", "order_relation_id")));
        row.put("approve_user_code", String.valueOf(list(order, "approvers").get(num(order, "level"))));
        db.add("approvals", row);
    }

    /** holi_day (hours) and holi_count (times) left of a type for the user, "-1" (or "") when unlimited. */
    private Map<String, Object> left(Map<String, Object> type, String me) {
        double hours = 0;
        int times = 0;
        for (Map<String, Object> order : db.where("orders", "apply_type_id", type.get("apply_type_id"))) {
            if (me.equals(str(order, "apply_user_code")) && !Arrays.asList("3", "7").contains(str(order, "order_state"))) {
                hours += str(order, "count_time").isEmpty() ? 0 : Double.parseDouble(str(order, "count_time"));
                times++;
            }
        }
        Map<String, Object> left = new LinkedHashMap<>();
        left.put("holi_day", limited(type.get("holi_day")) ? amount(Double.parseDouble(str(type, "holi_day")) - hours) : str(type, "holi_day"));
        left.put("holi_count", limited(type.get("holi_count")) ? String.valueOf(Integer.parseInt(str(type, "holi_count")) - times) : str(type, "holi_count"));
        return left;
    }

    private static boolean limited(Object limit) {
        String value = String.valueOf(limit);
        return !value.isEmpty() && !"-1".equals(value) && !"null".equals(value);
    }

    /** The counted amount between two times, which must be in order. */
    private static double span(String type, LocalDateTime from, LocalDateTime to) {
        if (type.equals(TRIP) ? to.isBefore(from) : !to.isAfter(from)) {
            throw new StubServer.ApiError("001", "结束时间须晚于开始时间");
        }
        return hours(type, from, to);
    }

    /** Days of a trip, the whole span of overtime, else the working hours (weekdays, shift less lunch). */
    private static double hours(String type, LocalDateTime from, LocalDateTime to) {
        if (type.equals(TRIP)) {
            return ChronoUnit.DAYS.between(from.toLocalDate(), to.toLocalDate()) + 1;
        }
        if (OVERTIME.contains(type)) {
            return Duration.between(from, to).toMinutes() / 60.0;
        }
        long minutes = 0;
        for (LocalDate d = from.toLocalDate(); !d.isAfter(to.toLocalDate()); d = d.plusDays(1)) {
            if (d.getDayOfWeek().getValue() <= 5) {
                minutes += overlap(from, to, d.atTime(START), d.atTime(END)) - overlap(from, to, d.atTime(12, 0), d.atTime(13, 0));
            }
        }
        return minutes / 60.0;
    }

    private static long overlap(LocalDateTime a, LocalDateTime b, LocalDateTime c, LocalDateTime d) {
        LocalDateTime from = a.isAfter(c) ? a : c, to = b.isBefore(d) ? b : d;
        return Math.max(0, Duration.between(from, to).toMinutes());
    }

    /** "yyyy-MM-dd HH:mm" or a date alone (its start). */
    private static LocalDateTime time(String text) {
        try {
            return text.length() <= 10 ? LocalDate.parse(text).atStartOfDay() : LocalDateTime.parse(text, MINUTE);
        } catch (RuntimeException e) {
            throw new StubServer.ApiError("001", "时间格式不正确：" + text);
        }
    }

    /** Hours or days to one decimal, without a trailing ".0". */
    private static String amount(double value) {
        double rounded = Math.round(value * 10) / 10.0;
        return rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
    }

    private Map<String, Object> type(String id) {
        Map<String, Object> type = db.find("apply_types", "apply_type_id", id);
        if (type == null || (str(type, "menu").equals(id) && db.where("apply_types", "menu", id).size() > 1)) {
            throw new StubServer.ApiError("001", "申请类型不存在");
        }
        return type;
    }

    private Map<String, Object> order(String id) {
        Map<String, Object> order = db.find("orders", "order_id", id);
        if (order == null) {
            throw new StubServer.ApiError("001", "单据不存在");
        }
        return order;
    }

    /** Still being approved (待审批 or 审批中). */
    private static boolean open(Map<String, Object> order) {
        return Arrays.asList("1", "6").contains(str(order, "order_state"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> steps(Map<String, Object> order) {
        return (List<Map<String, Object>>) order.get("history");
    }

    /** name, number, post and department of a user, under the given key prefix. */
    private Map<String, Object> person(String prefix, String code) {
        Map<String, Object> user = user(code);
        Map<String, Object> person = new LinkedHashMap<>();
        person.put(prefix + "personnel_name", str(user, "personnel_name"));
        person.put(prefix + "personnel_no", code);
        person.put(prefix + "personnel_post_name", str(user, "personnel_postname"));
        person.put(prefix + "personnel_dept_name", str(user, "personnel_deptname"));
        return person;
    }

    private Map<String, Object> user(String code) {
        return db.find("users", "user_code", code);
    }

    /** Newest first, the page asked for (page from 1, size rows). */
    private static List<Map<String, Object>> page(StubServer.Request req, List<Map<String, Object>> rows) {
        rows.sort((a, b) -> str(b, "create_timestamp").compareTo(str(a, "create_timestamp")));
        int page = req.param("page").isEmpty() ? 1 : Integer.parseInt(req.param("page"));
        int size = req.param("size").isEmpty() ? 10 : Integer.parseInt(req.param("size"));
        return Db.page(rows, page, size);
    }

    private static boolean found(String search, Map<String, Object> row, String... keys) {
        for (String key : keys) {
            if (str(row, key).contains(search)) {
                return true;
            }
        }
        return false;
    }

    /** A reply with its own message (the app shows ret_msg). */
    private static StubServer.Raw reply(String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ret_code", "000");
        reply.put("ret_msg", message);
        reply.put("ret_data", data);
        return new StubServer.Raw(StubServer.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            out.put(key, row == null ? "" : row.get(key));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> row, String key) {
        Object value = row == null ? null : row.get(key);
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    private static int num(Map<String, Object> row, String key) {
        return (int) Double.parseDouble(str(row, key));
    }

    private static String str(Map<String, Object> row, String key) {
        Object value = row == null ? null : row.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
