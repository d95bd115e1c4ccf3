/*
 * Part of the backend stand-in (see StubServer): today's signing quotas, customers with expiring
 * creditor rights and contracts due, the queue at the reception regions (regions; PackageApi serves
 * their list) and the enrolment batches.
 * - Signing monitor: sign_limits (the group's rule and limits), sign_estate_limits, sign_bills (day_offset 0 = today).
 * - Creditor rights (credit_protocols, credit_state 0 = expiring, 1 = change applied; due_days from today) and
 *   contracts due (due_protocols, due on due_day of this month + due_month) of the user's due_customers.
 *   Applying for a change or a print adds a waiting row to queue and answers how many wait before it.
 * - The queue board: the user's waiting rows of queue, each with the number waiting before it in its region;
 *   queue_settings gives the sort and the credit pool, less what the waiting purchases take.
 * - Enrolment: transa_configs (batches, day_offset from today), their transa_details, the users' transa_orders;
 *   transa_salesmen marks who belongs to a batch's region.
 */
package moa.stub;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

class QueueApi {

    private final Db db;

    QueueApi(StubServer server) {
        this.db = server.db;
        server.route("wfc/inve/getSigningOnTheDayMoa.do", req -> signing());
        server.route("wfc/credit/expireCreditCustomerListMoa.do", this::creditCustomers);
        server.route("wfc/credit/expireCreditProtocolListMoa.do", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : db.where("credit_protocols", "costomer_id", customer(req, "costomer_id").get("costomer_id"))) {
                if ("0".equals(s(p, "credit_state"))) {
                    rows.add(creditProtocol(p));
                }
            }
            return rows;
        });
        server.route("wfc/credit/changeCreditMoa.do", this::changeCredit);
        server.route("wfc/inve/getProtocolDueDateMoa.do", req -> {
            Map<String, Object> range = new LinkedHashMap<>();
            range.put("search_start_date", LocalDate.now().withDayOfMonth(1).toString());
            range.put("search_end_date", LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth()).toString());
            return range;
        });
        server.route("wfc/inve/getCostomerDuelistMoa.do", this::dueCustomers);
        server.route("wfc/inve/getProtocolDuelistMoa.do", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : db.where("due_protocols", "costomer_id", customer(req, "customer_id").get("costomer_id"))) {
                if (inRange(req, dueDate(p))) {
                    rows.add(dueProtocol(p));
                }
            }
            rows.sort(Comparator.comparing(p -> s(p, "end_of_date")));
            return rows;
        });
        server.route("inve/submitProtocolPrintApply.do", this::printApply);
        server.route("inve/phoneGetClerkData.do", this::clerkData);
        server.route("wfc/inve/getTransaOrderConfigListMoa.do", this::configList);
        server.route("wfc/inve/getTransaOrderConfigInfoMoa.do", this::configInfo);
        server.route("wfc/inve/submitTransaOrderInfoMoa.do", this::enrol);
        server.route("wfc/inve/getTransaOrderHistoryRecordInfoMoa.do", this::history);
    }

    // ---------------------------------------------------------------- signing monitor

    /** Today's quotas: the limits less today's new signings (万元 in rule mode 1, else 笔). */
    private Object signing() {
        Map<String, Object> limits = new LinkedHashMap<>(db.table("sign_limits").get(0));
        BigDecimal newAmount = BigDecimal.ZERO;
        BigDecimal redeemAmount = BigDecimal.ZERO;
        int newCount = 0;
        List<Map<String, Object>> estateBills = new ArrayList<>();
        for (Map<String, Object> bill : db.table("sign_bills")) {
            if (Double.parseDouble(s(bill, "day_offset")) != 0) {
                continue;
            }
            if ("1".equals(s(bill, "sign_type"))) {
                newAmount = newAmount.add(new BigDecimal(s(bill, "product_account")));
                newCount++;
                if ("1".equals(s(bill, "is_estate"))) {
                    estateBills.add(bill);
                }
            } else {
                redeemAmount = redeemAmount.add(new BigDecimal(s(bill, "product_account")));
            }
        }
        BigDecimal limit = new BigDecimal(s(limits, "all_group_limit"));
        limits.put("last_quota", plain("1".equals(s(limits, "limit_rule_mode")) ? limit.subtract(newAmount)
                : limit.subtract(BigDecimal.valueOf(newCount))));
        limits.put("estate_last_quota", String.valueOf(Integer.parseInt(s(limits, "estate_limit")) - estateBills.size()));
        limits.put("new_payment_account", plain(newAmount));
        limits.put("redeem_sign_account", plain(redeemAmount));
        List<Map<String, Object>> estates = new ArrayList<>();
        for (Map<String, Object> estate : db.table("sign_estate_limits")) {
            int used = 0;
            for (Map<String, Object> bill : estateBills) {
                used += new BigDecimal(s(bill, "product_account")).compareTo(new BigDecimal(s(estate, "product_account"))) == 0 ? 1 : 0;
            }
            Map<String, Object> out = new LinkedHashMap<>(estate);
            out.put("limit_num", String.valueOf(Integer.parseInt(s(estate, "limit_num")) - used));
            estates.add(out);
        }
        limits.put("estateList", estates);
        return limits;
    }

    // ---------------------------------------------------------------- creditor rights and contracts due

    /** The user's customers with expiring creditor rights, by name or the id card's last digits. */
    private Object creditCustomers(StubServer.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : customers(req)) {
            boolean expiring = false;
            for (Map<String, Object> p : db.where("credit_protocols", "costomer_id", c.get("costomer_id"))) {
                expiring |= "0".equals(s(p, "credit_state"));
            }
            if (expiring) {
                Map<String, Object> out = customerRow(c, "costomer_id");
                out.put("is_un_split", s(c, "remain_info").isEmpty() ? "0" : "1");
                out.put("remain_info", s(c, "remain_info"));
                rows.add(out);
            }
        }
        return page(req, rows);
    }

    /** The chosen expiring rights of one customer are handed over at a region: they join its queue. */
    private Object changeCredit(StubServer.Request req) {
        Map<String, Object> customer = customer(req, "costomer_id");
        Map<String, Object> region = region(req);
        List<Map<String, Object>> chosen = StubServer.GSON.fromJson(req.param("protList").isEmpty() ? "[]" : req.param("protList"),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        if (chosen.isEmpty()) {
            throw new StubServer.ApiError("001", "请至少选择一个合同");
        }
        List<Map<String, Object>> rights = new ArrayList<>();
        for (Map<String, Object> one : chosen) {
            Map<String, Object> right = db.find("credit_protocols", "credit_id", s(one, "credit_id"));
            if (right == null || !s(right, "prot_id").equals(s(one, "prot_id")) || !s(right, "costomer_id").equals(s(customer, "costomer_id"))
                    || !"0".equals(s(right, "credit_state"))) {
                throw new StubServer.ApiError("001", "合同不存在或已申请");
            }
            rights.add(right);
        }
        for (Map<String, Object> right : rights) {
            right.put("credit_state", "1");
        }
        return lineUp(req, customer, region, "3", "债权变更");
    }

    /** call_path 1: customers with contracts due in the range; 2: every customer with contracts (search_info narrows). */
    private Object dueCustomers(StubServer.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : customers(req)) {
            boolean due = false;
            for (Map<String, Object> p : db.where("due_protocols", "costomer_id", c.get("costomer_id"))) {
                due |= inRange(req, dueDate(p));
            }
            if (due) {
                rows.add(customerRow(c, "customer_id"));
            }
        }
        return page(req, rows);
    }

    private Object printApply(StubServer.Request req) {
        Map<String, Object> protocol = db.find("due_protocols", "mwf_inve_clerk_protocol_id", req.param("mwf_inve_clerk_protocol_id"));
        Map<String, Object> customer = protocol == null ? null : db.find("due_customers", "costomer_id", protocol.get("costomer_id"));
        if (customer == null || !me(req).equals(s(customer, "user_code"))) {
            throw new StubServer.ApiError("001", "协议不存在");
        }
        Map<String, Object> region = region(req);
        if ("1".equals(s(protocol, "print_apply"))) {
            throw new StubServer.ApiError("001", "该协议已申请打单，请勿重复申请");
        }
        protocol.put("print_apply", "1");
        return lineUp(req, customer, region, "4", "协议打单");
    }

    /** A new waiting row at the region; line_up_number is how many wait before it there. */
    private Object lineUp(StubServer.Request req, Map<String, Object> customer, Map<String, Object> region, String code, String type) {
        int before = waitingBefore(s(region, "region_number"), Long.MAX_VALUE);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("queue_id", String.valueOf(db.nextId("queue", "queue_id")));
        row.put("cus_name", customer.get("cus_name"));
        row.put("queue_state", "0");
        row.put("user_code", me(req));
        row.put("region_number", region.get("region_number"));
        row.put("data_type_code", code);
        row.put("data_type", type);
        row.put("product_name", "");
        row.put("product_account", "");
        row.put("is_order_type", "0");
        db.add("queue", row);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("line_up_number", String.valueOf(before));
        return out;
    }

    private List<Map<String, Object>> customers(StubServer.Request req) {
        String search = req.param("search_info").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : db.where("due_customers", "user_code", me(req))) {
            if (search.isEmpty() || s(c, "cus_name").contains(search) || s(c, "id_card").endsWith(search)) {
                rows.add(c);
            }
        }
        return rows;
    }

    /** One of the user's customers, named by the given parameter. */
    private Map<String, Object> customer(StubServer.Request req, String param) {
        Map<String, Object> c = db.find("due_customers", "costomer_id", req.param(param));
        if (c == null || !me(req).equals(s(c, "user_code"))) {
            throw new StubServer.ApiError("001", "客户不存在");
        }
        return c;
    }

    /** A customer as the lists show it: id card and phone by their last four digits. */
    private static Map<String, Object> customerRow(Map<String, Object> c, String idKey) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put(idKey, c.get("costomer_id"));
        out.put("cus_name", c.get("cus_name"));
        out.put("id_card", last4(s(c, "id_card")));
        out.put("mobile_phone", last4(s(c, "mobile_phone")));
        out.put("is_com_customer", c.get("is_com_customer"));
        return out;
    }

    private static Map<String, Object> creditProtocol(Map<String, Object> p) {
        Map<String, Object> out = new LinkedHashMap<>(p);
        int days = (int) Double.parseDouble(s(p, "due_days"));
        out.remove("due_days");
        out.put("date_of_payment", LocalDate.now().plusDays(days).toString());
        out.put("notifty_type_str", days < 0 ? "已到期" : "即将到期");
        return out;
    }

    private static LocalDate dueDate(Map<String, Object> p) {
        return LocalDate.now().withDayOfMonth(1).plusMonths((long) Double.parseDouble(s(p, "due_month")))
                .withDayOfMonth((int) Double.parseDouble(s(p, "due_day")));
    }

    private static Map<String, Object> dueProtocol(Map<String, Object> p) {
        Map<String, Object> out = new LinkedHashMap<>(p);
        out.remove("due_month");
        out.remove("due_day");
        out.put("end_of_date", dueDate(p).toString());
        out.put("is_due", dueDate(p).isAfter(LocalDate.now()) ? "0" : "1");
        return out;
    }

    /** Within search_start_date..search_end_date when both are given. */
    private static boolean inRange(StubServer.Request req, LocalDate date) {
        String from = req.param("search_start_date");
        String to = req.param("search_end_date");
        return from.isEmpty() || to.isEmpty() || !date.isBefore(LocalDate.parse(from)) && !date.isAfter(LocalDate.parse(to));
    }

    private Map<String, Object> region(StubServer.Request req) {
        Map<String, Object> region = db.find("regions", "region_number", req.param("region_number"));
        if (region == null) {
            throw new StubServer.ApiError("001", "请选择办理地区");
        }
        return region;
    }

    // ---------------------------------------------------------------- the queue board

    /** The user's customers waiting in the queue, in order, each with how many wait before it in its region. */
    private Object clerkData(StubServer.Request req) {
        Map<String, Object> settings = db.table("queue_settings").get(0);
        BigDecimal keep = new BigDecimal(s(settings, "credit_pool"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> q : waiting()) {
            if (Arrays.asList("1", "7").contains(s(q, "data_type_code")) && !s(q, "product_account").isEmpty()) {
                keep = keep.subtract(new BigDecimal(s(q, "product_account")));
            }
            if (me(req).equals(s(q, "user_code"))) {
                Map<String, Object> out = new LinkedHashMap<>(q);
                Map<String, Object> region = db.find("regions", "region_number", q.get("region_number"));
                out.put("region_code", s(region, "region_name"));
                out.put("wait_num", String.valueOf(waitingBefore(s(q, "region_number"), Long.parseLong(s(q, "queue_id")))));
                rows.add(out);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("keep_account", plain(keep));
        data.put("sort_type", settings.get("sort_type"));
        data.put("clerk_data", rows);
        return data;
    }

    private List<Map<String, Object>> waiting() {
        List<Map<String, Object>> rows = new ArrayList<>(db.where("queue", "queue_state", "0"));
        rows.sort(Comparator.comparingLong(q -> Long.parseLong(s(q, "queue_id"))));
        return rows;
    }

    private int waitingBefore(String region, long queueId) {
        int n = 0;
        for (Map<String, Object> q : waiting()) {
            n += region.equals(s(q, "region_number")) && Long.parseLong(s(q, "queue_id")) < queueId ? 1 : 0;
        }
        return n;
    }

    // ---------------------------------------------------------------- enrolment

    /** Batches by date, newest first: each with its items and the user's enrolment in them. */
    private Object configList(StubServer.Request req) {
        Map<String, Map<String, Object>> days = new LinkedHashMap<>();
        List<Map<String, Object>> configs = new ArrayList<>(db.table("transa_configs"));
        configs.sort(Comparator.comparing((Map<String, Object> c) -> orderDate(c)).reversed()
                .thenComparing(c -> Long.parseLong(s(c, "mwf_inve_transa_order_config_id"))));
        for (Map<String, Object> config : configs) {
            Map<String, Object> day = days.computeIfAbsent(orderDate(config), d -> {
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("order_date", d);
                out.put("configList", new ArrayList<Map<String, Object>>());
                return out;
            });
            Map<String, Object> out = config(req, config);
            boolean won = false;
            for (Map<String, Object> item : items(out)) {
                won |= "4".equals(s(item, "in_order_status"));
            }
            out.put("label_type", won ? "1" : "");
            ((List<Map<String, Object>>) day.get("configList")).add(out);
        }
        return new ArrayList<>(days.values());
    }

    /** The old sign-up screen's one batch: today's open one (else today's first), with its own status codes. */
    private Object configInfo(StubServer.Request req) {
        Map<String, Object> chosen = null;
        for (Map<String, Object> config : db.table("transa_configs")) {
            boolean today = orderDate(config).equals(LocalDate.now().toString());
            if (today && (chosen == null || !"1".equals(s(chosen, "order_status")) && "1".equals(s(config, "order_status")))) {
                chosen = config;
            }
        }
        if (chosen == null) {
            Map<String, Object> none = new LinkedHashMap<>();
            none.put("order_status", "4");
            return none;
        }
        Map<String, Object> out = config(req, chosen);
        // 旧界面：4 待选择、3 待抽签、2 未中签、1 已中签
        Map<String, String> codes = Map.of("1", "4", "2", "3", "3", "2", "4", "1");
        for (Map<String, Object> item : items(out)) {
            item.put("in_order_status", codes.getOrDefault(s(item, "in_order_status"), ""));
        }
        Map<String, Object> region = db.find("regions", "region_number", out.get("region_number"));
        out.put("personnel_regionNumber", s(region, "region_name"));
        out.put("cusOrderList", items(out));
        return out;
    }

    private Map<String, Object> config(StubServer.Request req, Map<String, Object> config) {
        Map<String, Object> out = new LinkedHashMap<>(config);
        out.remove("day_offset");
        out.put("order_date", orderDate(config));
        Map<String, Object> region = db.find("regions", "region_number", config.get("region_number"));
        out.put("can_use_region", s(region, "region_name"));
        boolean member = false;
        for (Map<String, Object> salesman : db.where("transa_salesmen", "user_code", me(req))) {
            member |= s(salesman, "region_number").equals(s(config, "region_number"));
        }
        out.put("is_bel_salesman_order", member ? "1" : "0");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> detail : db.where("transa_details", "mwf_inve_transa_order_config_id", config.get("mwf_inve_transa_order_config_id"))) {
            Map<String, Object> item = new LinkedHashMap<>(detail);
            Map<String, Object> mine = enrolment(req, detail);
            item.put("in_order_status", mine != null ? s(mine, "in_order_status") : "1".equals(s(config, "order_status")) ? "1" : "");
            for (String key : new String[]{"order_number", "financial_bill_code", "is_sign_arrive"}) {
                item.put(key, s(mine, key));
            }
            item.put("transa_content", s(mine, "financial_bill_code"));
            items.add(item);
        }
        out.put("orderList", items);
        return out;
    }

    /** Enrols the user in the chosen items (one id, or several joined by commas) of an open batch. */
    private Object enrol(StubServer.Request req) {
        Map<String, Object> config = db.find("transa_configs", "mwf_inve_transa_order_config_id", req.param("mwf_inve_transa_order_config_id"));
        if (config == null || !"1".equals(s(config, "order_status"))) {
            throw new StubServer.ApiError("001", "该批次不在报名时间内");
        }
        List<Map<String, Object>> details = new ArrayList<>();
        for (String id : req.param("mwf_inve_transa_order_config_detail_id").split(",")) {
            Map<String, Object> detail = db.find("transa_details", "mwf_inve_transa_order_config_detail_id", id.trim());
            if (detail == null || !s(detail, "mwf_inve_transa_order_config_id").equals(s(config, "mwf_inve_transa_order_config_id"))) {
                throw new StubServer.ApiError("001", "请至少选择一个报名项");
            }
            if (enrolment(req, detail) != null) {
                throw new StubServer.ApiError("001", "您已报名" + s(detail, "order_detail_name"));
            }
            details.add(detail);
        }
        for (Map<String, Object> detail : details) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_code", me(req));
            row.put("mwf_inve_transa_order_config_id", config.get("mwf_inve_transa_order_config_id"));
            row.put("mwf_inve_transa_order_config_detail_id", detail.get("mwf_inve_transa_order_config_detail_id"));
            row.put("in_order_status", "2");
            row.put("order_number", "");
            row.put("financial_bill_code", "");
            row.put("is_sign_arrive", "");
            db.add("transa_orders", row);
        }
        return null;
    }

    /** The user's enrolments by date, newest first, a batch each with its items' results; pages of dates. */
    private Object history(StubServer.Request req) {
        Map<String, Map<String, Object>> days = new LinkedHashMap<>();
        Map<String, Map<String, Object>> batches = new LinkedHashMap<>();
        List<Map<String, Object>> mine = new ArrayList<>(db.where("transa_orders", "user_code", me(req)));
        mine.sort(Comparator.comparing((Map<String, Object> o) -> orderDate(config(o))).reversed()
                .thenComparing(o -> Long.parseLong(s(o, "mwf_inve_transa_order_config_detail_id"))));
        List<String> names = Arrays.asList("", "中签", "未中签", "待抽签");
        for (Map<String, Object> order : mine) {
            Map<String, Object> config = config(order);
            Map<String, Object> day = days.computeIfAbsent(orderDate(config), d -> {
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("order_date", d);
                out.put("orderList", new ArrayList<Map<String, Object>>());
                return out;
            });
            Map<String, Object> batch = batches.computeIfAbsent(s(config, "mwf_inve_transa_order_config_id"), id -> {
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("order_name", config.get("batch_name"));
                out.put("order_status_num", "2");
                out.put("cusOrderList", new ArrayList<Map<String, Object>>());
                ((List<Map<String, Object>>) day.get("orderList")).add(out);
                return out;
            });
            // 4 已中签 → 1，3 未中签 → 2，2 待抽签 → 3；一批中有中签即为中签，否则有待抽签即为待抽签
            String num = "4".equals(s(order, "in_order_status")) ? "1" : "3".equals(s(order, "in_order_status")) ? "2" : "3";
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("order_status_num", num);
            item.put("order_number", order.get("order_number"));
            item.put("order_detail_name", s(db.find("transa_details", "mwf_inve_transa_order_config_detail_id",
                    order.get("mwf_inve_transa_order_config_detail_id")), "order_detail_name"));
            item.put("financial_bill_code", order.get("financial_bill_code"));
            item.put("is_sign_arrive", order.get("is_sign_arrive"));
            ((List<Map<String, Object>>) batch.get("cusOrderList")).add(item);
            if (num.equals("1") || num.equals("3") && !"1".equals(s(batch, "order_status_num"))) {
                batch.put("order_status_num", num);
            }
        }
        for (Map<String, Object> batch : batches.values()) {
            batch.put("order_status_name", names.get(Integer.parseInt(s(batch, "order_status_num"))));
        }
        return page(req, new ArrayList<>(days.values()));
    }

    private Map<String, Object> config(Map<String, Object> order) {
        return db.find("transa_configs", "mwf_inve_transa_order_config_id", order.get("mwf_inve_transa_order_config_id"));
    }

    private Map<String, Object> enrolment(StubServer.Request req, Map<String, Object> detail) {
        for (Map<String, Object> order : db.where("transa_orders", "user_code", me(req))) {
            if (s(order, "mwf_inve_transa_order_config_detail_id").equals(s(detail, "mwf_inve_transa_order_config_detail_id"))) {
                return order;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> config) {
        return (List<Map<String, Object>>) config.get("orderList");
    }

    private static String orderDate(Map<String, Object> config) {
        return LocalDate.now().plusDays((long) Double.parseDouble(s(config, "day_offset"))).toString();
    }

    // ---------------------------------------------------------------- helpers

    private static List<Map<String, Object>> page(StubServer.Request req, List<Map<String, Object>> rows) {
        int page = req.param("page").isEmpty() ? 1 : Integer.parseInt(req.param("page"));
        int size = req.param("page_size").isEmpty() ? 10 : Integer.parseInt(req.param("page_size"));
        return Db.page(rows, page, size);
    }

    private static String me(StubServer.Request req) {
        return s(req.user(), "user_code");
    }

    private static String s(Map<String, Object> row, String key) {
        Object value = row == null ? null : row.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static String last4(String text) {
        return text.length() <= 4 ? text : text.substring(text.length() - 4);
    }

    private static String plain(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }
}
