/*
 * Part of the backend stand-in (see StubServer): finance bills (folm/*). Loan, expense and travel bills
 * are rows of fol_bills, made and changed by the save endpoints; submitting starts the approval flow of
 * fol_roles (approver rows by level, level_flag 1 = one of them, 2 = all), each step a row of fol_flow;
 * the last approval leaves the bill waiting for the cashier's pay or receipt confirmation (or done when no
 * money moves), and an expense write-off lowers the balances of the loans it offsets. Dictionaries come from
 * fol_dict, goods applications from fol_goods_bills, saved bank cards from fol_cards; people and
 * departments are read from users and departments.
 */
package moa.stub;

import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

class FinanceApi {

    private static final Type ROWS = new TypeToken<List<Map<String, Object>>>() {
    }.getType();
    private static final List<String> CARD = Arrays.asList("receivables_name", "receivables_bank",
            "receivables_bank_branch", "receivables_bank_number", "receivables_bank_pro", "receivables_bank_city",
            "receivables_bank_pro_name", "receivables_bank_city_name", "bank_num");
    private static final List<String> LINE = Arrays.asList("reasons_cost", "number_sheets", "fill_amount", "dept_ids",
            "dept_name_alls");
    private static final List<String> LEG = Arrays.asList("business_trip_date", "business_trip_days", "start_address",
            "end_address", "longDistance_cost", "city_cost", "hotel_cost", "meals_cost", "other_cost", "total_cost");
    private static final List<String> OFFSET = Arrays.asList("fol_fina_bill_id", "fol_fina_bill_subsidiary_id_loan",
            "apply_bill_code", "apply_bill_cause", "apply_total_amount", "off_order", "off_diff_amount_details",
            "charge_off_diff_amount_details", "loan_charge_off_state", "loan_charge_off_details");

    private final Db db;

    FinanceApi(StubServer server) {
        this.db = server.db;
        server.route("folm/getSysDataInfoList.do", this::dictionaries);
        server.route("folm/saveFileInfo.do", req -> {
            if (!req.files.containsKey("imgFile")) {
                throw new StubServer.ApiError("001", "没有上传文件");
            }
            return db.putFile(req.fileNames.get("imgFile"), req.files.get("imgFile"));
        });
        server.route("folm/getImgInfo.do", req -> {
            byte[] bytes = db.file(req.param("url"));
            if (bytes == null) {
                throw new StubServer.ApiError("404", "文件不存在");
            }
            String name = req.param("url").toLowerCase();
            return new StubServer.Raw(bytes, name.endsWith(".png") ? "image/png"
                    : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream");
        });
        server.route("folm/getRelatedBillList.do", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : db.where("fol_goods_bills", "apply_user_code", me(req))) {
                if (inRange(req, s(row, "apply_date"), "apply_date_begin", "apply_date_end")) {
                    rows.add(row);
                }
            }
            return page(req, newestFirst(rows));
        });
        server.route("folm/getLoanRelatedList.do", this::loansToOffset);
        server.route("folm/getDeptListInfo.do", req -> departments());
        server.route("folm/getPersonnelList.do", this::personnel);
        server.route("folm/initLoanInfo.do", req -> init(req, "1"));
        server.route("folm/initReimburseInfo.do", req -> init(req, "2"));
        server.route("folm/initTripInfo.do", req -> init(req, "3"));
        server.route("folm/saveLoanInfo.do", req -> save(req, "1"));
        server.route("folm/saveReimburseInfo.do", req -> save(req, "2"));
        server.route("folm/saveTripInfo.do", req -> save(req, "3"));
        server.route("folm/getApplyList.do", req -> list(req, "0"));
        server.route("folm/getPayConfirmList.do", req -> list(req, "1"));
        server.route("folm/getBillList.do", req -> list(req, "2"));
        server.route("folm/saveBillRevoke.do", req -> {
            Map<String, Object> bill = own(req, "2", "只有审批中的单据可以撤回");
            db.table("fol_flow").removeIf(step -> pending(step, bill));
            bill.put("bill_state", "1");
            closeApprovals(bill);
            return null;
        });
        server.route("folm/saveBillVoid.do", req -> {
            own(req, "10", "只有暂存或驳回的单据可以作废").put("bill_state", "5");
            return null;
        });
        server.route("folm/getFlowList.do", this::flow);
        server.route("folm/saveApplyInfo.do", this::approve);
        server.route("folm/savePayConfirm.do", this::confirm);
    }

    private static String s(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static String me(StubServer.Request req) {
        return s(req.user(), "user_code");
    }

    private static String money(String amount) {
        try {
            return String.format("%.2f", Double.parseDouble(amount));
        } catch (NumberFormatException e) {
            return "0.00";
        }
    }

    private static double num(Object amount) {
        try {
            return Double.parseDouble(String.valueOf(amount));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean inRange(StubServer.Request req, String date, String from, String to) {
        return (req.param(from).isEmpty() || date.compareTo(req.param(from)) >= 0)
                && (req.param(to).isEmpty() || date.compareTo(req.param(to)) <= 0);
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        rows.sort((a, b) -> (s(b, "apply_date") + s(b, "fol_fina_bill_id")).compareTo(s(a, "apply_date") + s(a, "fol_fina_bill_id")));
        return rows;
    }

    private static List<Map<String, Object>> page(StubServer.Request req, List<Map<String, Object>> rows) {
        int page = req.param("page").isEmpty() ? 1 : Integer.parseInt(req.param("page"));
        int size = req.param("pagesize").isEmpty() ? 10 : Integer.parseInt(req.param("pagesize"));
        return Db.page(rows, page, size);
    }

    /** The rows the app posts as JSON text, keeping only the given columns. */
    private static List<Map<String, Object>> rows(String json, List<String> columns) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> in = json.isEmpty() || "null".equals(json) ? null : StubServer.GSON.fromJson(json, ROWS);
        for (Map<String, Object> row : in == null ? new ArrayList<Map<String, Object>>() : in) {
            Map<String, Object> kept = new LinkedHashMap<>();
            for (String column : columns) {
                if (row.containsKey(column)) {
                    kept.put(column, row.get(column) instanceof Number ? money(String.valueOf(row.get(column)))
                            .replaceAll("\\.00$", "") : row.get(column));
                }
            }
            out.add(kept);
        }
        return out;
    }

    private String meaning(String code, String value) {
        for (Map<String, Object> row : db.where("fol_dict", "data_code", code)) {
            if (s(row, "value_code").equals(value)) {
                return s(row, "value_meaning");
            }
        }
        return "";
    }

    /** {code: [{value_code, value_meaning, check}]} for each code asked; cities of one province for 102. */
    private Object dictionaries(StubServer.Request req) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String code : req.param("data_code").split(",")) {
            List<Map<String, Object>> values = new ArrayList<>();
            for (Map<String, Object> row : db.where("fol_dict", "data_code", code)) {
                if (!"102".equals(code) || s(row, "parent_code").equals(req.param("data_code_detailed"))) {
                    Map<String, Object> value = new LinkedHashMap<>();
                    value.put("value_code", s(row, "value_code"));
                    value.put("value_meaning", s(row, "value_meaning"));
                    value.put("check", "0");
                    values.add(value);
                }
            }
            data.put(code, values);
        }
        return data;
    }

    private Map<String, Object> role(String userCode) {
        return db.find("fol_roles", "user_code", userCode);
    }

    private Map<String, Object> bill(StubServer.Request req) {
        Map<String, Object> bill = db.find("fol_bills", "fol_fina_bill_id", req.param("fol_fina_bill_id"));
        if (bill == null) {
            throw new StubServer.ApiError("001", "单据不存在");
        }
        return bill;
    }

    /** The user's own bill, in one of the states given (each state one character). */
    private Map<String, Object> own(StubServer.Request req, String states, String refusal) {
        Map<String, Object> bill = bill(req);
        if (!me(req).equals(s(bill, "apply_user_code")) || !states.contains(s(bill, "bill_state"))) {
            throw new StubServer.ApiError("001", refusal);
        }
        return bill;
    }

    /** What a bill's form shows: its fields, the applicant's header and the bank cards. */
    private Object init(StubServer.Request req, String type) {
        Map<String, Object> bill = "1".equals(req.param("Initial_sort_id")) ? null : bill(req);
        Map<String, Object> data = new LinkedHashMap<>();
        if (bill != null) {
            for (Map.Entry<String, Object> e : bill.entrySet()) {
                data.put(e.getKey(), e.getValue());
            }
        }
        Map<String, Object> owner = bill == null ? req.user() : db.find("users", "user_code", s(bill, "apply_user_code"));
        data.put("apply_date", bill == null ? LocalDate.now().toString() : s(bill, "apply_date"));
        data.put("apply_user_name", s(owner, "personnel_name"));
        data.put("apply_user_postname", s(owner, "personnel_postname"));
        data.put("apply_user_pdeptname", s(owner, "parent_deptname"));
        data.put("apply_user_deptname", s(owner, "personnel_deptname"));
        data.put("is_sign", role(me(req)) == null ? "0" : s(role(me(req)), "is_sign"));
        List<Map<String, Object>> cards = new ArrayList<>();
        Map<String, Object> saved = db.find("fol_cards", "user_code", s(owner, "user_code"));
        if (saved != null) {
            cards.add(saved);
        }
        if (bill != null && "2".equals(s(bill, "card_default"))) {
            cards.add((Map<String, Object>) bill.get("card"));
        }
        data.put("card_default", bill != null ? s(bill, "card_default") : saved != null ? "1" : "2");
        data.put("collection_information_list", cards);
        data.remove("card");
        if (bill == null) {
            data.put("reimburse_type", "1");
            return data;
        }
        if ("1".equals(type)) {
            data.put("bill_type", s(bill, "loan_type"));
            data.put("bill_type_name", meaning("8", s(bill, "loan_type")));
        } else if ("2".equals(type)) {
            List<Map<String, Object>> offsets = new ArrayList<>();
            for (Map<String, Object> stored : (List<Map<String, Object>>) bill.get("loanRelationList")) {
                Map<String, Object> offset = new LinkedHashMap<>(stored);
                Map<String, Object> loan = db.find("fol_bills", "fol_fina_bill_id", s(offset, "fol_fina_bill_id"));
                offset.put("apply_balance_amount", s(loan, "loan_balance"));
                offset.put("loan_balance_amount", s(loan, "loan_balance"));
                offsets.add(offset);
            }
            data.put("loanRelationList", offsets);
        } else {
            List<Map<String, Object>> travellers = new ArrayList<>();
            for (String id : s(bill, "business_trip_users").split(",")) {
                Map<String, Object> user = db.find("users", "personnel_id", id);
                if (user != null) {
                    Map<String, Object> t = new LinkedHashMap<>();
                    t.put("personnel_id", id);
                    t.put("personnel_name", s(user, "personnel_name"));
                    t.put("personnel_shortcode", s(user, "personnel_shortcode"));
                    travellers.add(t);
                }
            }
            data.put("business_trip_users_list", travellers);
        }
        if ("3".equals(s(bill, "bill_state"))) {
            data.put("confirm_amount", payable(bill));
        }
        return data;
    }

    /** Saves a new bill or the user's draft or rejected one; 1 and 3 submit it, 2 keeps it as a draft. */
    private Object save(StubServer.Request req, String type) {
        Map<String, Object> bill;
        if (req.param("fol_fina_bill_id").isEmpty()) {
            long id = db.nextId("fol_bills", "fol_fina_bill_id");
            bill = new LinkedHashMap<>();
            bill.put("fol_fina_bill_id", String.valueOf(id));
            bill.put("fol_fina_bill_subsidiary_id", String.valueOf(db.nextId("fol_bills", "fol_fina_bill_subsidiary_id")));
            bill.put("fol_apply_bill_relation_id", String.valueOf(db.nextId("fol_bills", "fol_apply_bill_relation_id")));
            bill.put("bill_type", type);
            bill.put("bill_code", new String[]{"JK", "FY", "CL"}[Integer.parseInt(type) - 1]
                    + LocalDate.now().toString().replace("-", "") + id);
            bill.put("apply_user_code", me(req));
            bill.put("apply_date", LocalDate.now().toString());
        } else {
            bill = own(req, "10", "单据已提交，不能再修改");
        }
        boolean submit = !"2".equals(req.param("Initial_sort_id"));
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("bill_cause", req.param("bill_cause"));
        values.put("img_List", rows(req.param("img_List"), Arrays.asList("attachment_old_name", "attachment_address", "attachment_type")));
        values.put("card_default", req.param("card_default"));
        Map<String, Object> card = new LinkedHashMap<>();
        for (String key : CARD) {
            card.put(key, req.param(key));
        }
        values.put("card", card);
        String missing;
        if ("1".equals(type)) {
            values.put("loan_type", req.param("loan_type"));
            values.put("loan_amount", money(req.param("loan_amount")));
            values.put("loan_balance", money(req.param("loan_amount")));
            values.put("total_amount", money(req.param("loan_amount")));
            for (String key : Arrays.asList("related_bill_id", "related_bill_code", "related_bill_type", "goods_price",
                    "related_bill_detail", "img_path")) {
                values.put(key, req.param(key));
            }
            missing = req.param("loan_type").isEmpty() || req.param("bill_cause").isEmpty()
                    || req.param("loan_amount").isEmpty() ? "借款方式、事由和金额" : null;
        } else if ("2".equals(type)) {
            List<Map<String, Object>> lines = rows(req.param("reimburse_list"), LINE);
            List<String> reasons = new ArrayList<>();
            for (Map<String, Object> line : lines) {
                reasons.add(s(line, "reasons_cost"));
                List<String> names = new ArrayList<>();
                for (String id : s(line, "dept_ids").split(",")) {
                    names.add(s(db.find("departments", "dept_id", id), "dept_name"));
                }
                line.put("dept_names", String.join(",", names));
            }
            values.put("bill_cause", String.join("、", reasons));
            boolean offset = "2".equals(req.param("reimburse_type"));
            values.put("reimburse_type", offset ? "2" : "1");
            values.put("reimburse_detailList", lines);
            values.put("loanRelationList", offset ? rows(req.param("loanRelationList"), OFFSET) : new ArrayList<>());
            values.put("charge_off_type", offset ? req.param("charge_off_type") : "");
            values.put("charge_off_diff_amount", offset ? money(req.param("charge_off_diff_amount")) : "");
            values.put("total_amount", money(req.param("total_amount")));
            missing = lines.isEmpty() ? "费用明细" : offset && ((List<?>) values.get("loanRelationList")).isEmpty()
                    ? "关联借款单" : null;
        } else {
            for (String key : Arrays.asList("business_trip_startdate", "business_trip_enddate", "business_trip_days_total",
                    "business_trip_bill")) {
                values.put(key, req.param(key));
            }
            List<Map<String, Object>> legs = rows(req.param("trip_detailList"), LEG);
            values.put("trip_detailList", legs);
            values.put("business_trip_users", "null".equals(req.param("business_trip_users")) ? "" : req.param("business_trip_users"));
            values.put("total_amount", money(req.param("total_amount")));
            missing = req.param("bill_cause").isEmpty() || req.param("business_trip_startdate").isEmpty() ? "出差事由和起止日"
                    : legs.isEmpty() ? "费用明细" : null;
        }
        if (submit && missing != null) {
            throw new StubServer.ApiError("001", "请填写" + missing);
        }
        bill.putAll(values);
        bill.put("bill_state", submit ? "2" : "1");
        if (!db.table("fol_bills").contains(bill)) {
            db.add("fol_bills", bill);
        }
        if (submit) {
            bill.put("round", String.valueOf((int) num(bill.get("round")) + 1));
            startLevel(bill, 1);
        }
        Map<String, Object> saved = new LinkedHashMap<>();
        saved.put("fol_fina_bill_id", s(bill, "fol_fina_bill_id"));
        saved.put("bill_code", s(bill, "bill_code"));
        return saved;
    }

    /** Adds a pending step for each approver of the level; false when the flow has no such level. */
    private boolean startLevel(Map<String, Object> bill, int level) {
        boolean any = false;
        for (Map<String, Object> approver : db.where("fol_roles", "level", level)) {
            Map<String, Object> step = new LinkedHashMap<>();
            step.put("fol_fina_bill_id", s(bill, "fol_fina_bill_id"));
            step.put("round", s(bill, "round"));
            step.put("level", String.valueOf(level));
            step.put("level_flag", s(approver, "level_flag"));
            step.put("user_code", s(approver, "user_code"));
            step.put("approval_state", "0");
            step.put("approval_advice", "");
            step.put("approval_timestamp", null);
            db.add("fol_flow", step);
            waitFor(bill, s(approver, "user_code"));
            any = true;
        }
        return any;
    }

    /** The bill's row in the approver's home approvals list (sys_name FOL, apply_type_id the bill type). */
    private void waitFor(Map<String, Object> bill, String approver) {
        Map<String, Object> applicant = db.find("users", "user_code", s(bill, "apply_user_code"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("order_id", s(bill, "fol_fina_bill_id"));
        row.put("sys_name", "FOL");
        row.put("apply_type_id", s(bill, "bill_type"));
        row.put("apply_type_name", new String[]{"借款单", "费用报销单", "差旅报销单"}[Integer.parseInt(s(bill, "bill_type")) - 1]);
        row.put("content", s(bill, "bill_cause"));
        row.put("create_timestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        row.put("original_apply_personnel_name", s(applicant, "personnel_name"));
        row.put("original_apply_personnel_no", s(bill, "apply_user_code"));
        for (String empty : new String[]{"app_reason", "business_type", "business_type_name", "base_rule_type"}) {
            row.put(empty, "");
        }
        row.put("operable", "1");
        row.put("approve_type", "1");
        row.put("order_relation_id", s(bill, "fol_apply_bill_relation_id"));
        row.put("order_other_id", s(bill, "fol_fina_bill_subsidiary_id"));
        row.put("approve_user_code", approver);
        db.add("approvals", row);
    }

    /** The bill's home approvals rows of approvers who no longer have a pending step are done with. */
    private void closeApprovals(Map<String, Object> bill) {
        for (Map<String, Object> row : db.where("approvals", "order_id", s(bill, "fol_fina_bill_id"))) {
            boolean waiting = false;
            for (Map<String, Object> step : db.table("fol_flow")) {
                waiting |= pending(step, bill) && s(step, "user_code").equals(s(row, "approve_user_code"));
            }
            if ("FOL".equals(s(row, "sys_name")) && !waiting) {
                row.put("done", "1");
            }
        }
    }

    private static boolean pending(Map<String, Object> step, Map<String, Object> bill) {
        return s(step, "fol_fina_bill_id").equals(s(bill, "fol_fina_bill_id")) && "0".equals(s(step, "approval_state"));
    }

    /** Agrees (1) or rejects (2) as the user's pending step; the last approval ends the flow. */
    private Object approve(StubServer.Request req) {
        Map<String, Object> bill = bill(req);
        Map<String, Object> mine = null;
        for (Map<String, Object> step : db.table("fol_flow")) {
            if (pending(step, bill) && me(req).equals(s(step, "user_code"))) {
                mine = step;
            }
        }
        if (mine == null || !"2".equals(s(bill, "bill_state"))) {
            throw new StubServer.ApiError("001", "该单据已处理或无需您审批");
        }
        boolean agree = "1".equals(req.param("approval_result"));
        mine.put("approval_state", agree ? "1" : "2");
        mine.put("approval_advice", req.param("approval_advice"));
        mine.put("approval_timestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        String level = s(mine, "level");
        boolean levelDone = true;
        for (Map<String, Object> step : db.table("fol_flow")) {
            if (pending(step, bill) && (!agree || "1".equals(s(step, "level_flag")) && level.equals(s(step, "level")))) {
                db.table("fol_flow").remove(step);
            } else if (pending(step, bill)) {
                levelDone = false;
            }
        }
        closeApprovals(bill);
        if (!agree) {
            bill.put("bill_state", "0");
        } else if (levelDone && !startLevel(bill, Integer.parseInt(level) + 1)) {
            bill.put("bill_state", num(payable(bill)) > 0 ? "3" : "4");
            for (Map<String, Object> offset : (List<Map<String, Object>>) bill.getOrDefault("loanRelationList", new ArrayList<>())) {
                Map<String, Object> loan = db.find("fol_bills", "fol_fina_bill_id", s(offset, "fol_fina_bill_id"));
                loan.put("loan_balance", money(String.valueOf(num(loan.get("loan_balance")) - num(offset.get("off_diff_amount_details")))));
            }
        }
        return null;
    }

    /** What the cashier pays (confirm_type 1) or receives (2) for an approved bill. */
    private static String payable(Map<String, Object> bill) {
        if ("2".equals(s(bill, "reimburse_type"))) {
            return "1".equals(s(bill, "charge_off_type")) || "2".equals(s(bill, "charge_off_type"))
                    ? money(s(bill, "charge_off_diff_amount")) : "0.00";
        }
        return money(s(bill, "total_amount"));
    }

    private static String confirmType(Map<String, Object> bill) {
        return "2".equals(s(bill, "reimburse_type")) && "2".equals(s(bill, "charge_off_type")) ? "2" : "1";
    }

    /** The cashier confirms the date of an approved bill's payment or receipt, with photos. */
    private Object confirm(StubServer.Request req) {
        Map<String, Object> bill = bill(req);
        if (role(me(req)) == null || !"cashier".equals(s(role(me(req)), "role")) || !"3".equals(s(bill, "bill_state"))) {
            throw new StubServer.ApiError("001", "该单据不在待确认状态");
        }
        if (req.param("confirm_date").isEmpty()) {
            throw new StubServer.ApiError("001", "请选择日期");
        }
        bill.put("confirm_date", req.param("confirm_date"));
        bill.put("confirm_amount", payable(bill));
        bill.put("pictureList", rows(req.param("pictureList"), Arrays.asList("pic_address", "is_cover")));
        bill.put("bill_state", "4");
        if ("2".equals(confirmType(bill))) {
            for (Map<String, Object> offset : (List<Map<String, Object>>) bill.get("loanRelationList")) {
                db.find("fol_bills", "fol_fina_bill_id", s(offset, "fol_fina_bill_id")).put("loan_balance", "0.00");
            }
        }
        return null;
    }

    /**
     * 0: the bills waiting for the user's approval; 1: approved bills waiting for the cashier; 2: the
     * user's own bills, with the actions their state allows (1 withdraw, 2 modify, 3 edit, 4 void, 5 flow).
     */
    private Object list(StubServer.Request req, String in) {
        boolean cashier = role(me(req)) != null && "cashier".equals(s(role(me(req)), "role"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> bill : db.table("fol_bills")) {
            String state = s(bill, "bill_state");
            boolean waitsForMe = false;
            for (Map<String, Object> step : db.table("fol_flow")) {
                waitsForMe |= pending(step, bill) && me(req).equals(s(step, "user_code"));
            }
            boolean shown = "0".equals(in) ? "2".equals(state) && waitsForMe
                    : "1".equals(in) ? cashier && "3".equals(state) : me(req).equals(s(bill, "apply_user_code"));
            Map<String, Object> user = db.find("users", "user_code", s(bill, "apply_user_code"));
            String applicant = s(user, "personnel_name") + "," + s(user, "user_code");
            if (!shown || !inRange(req, s(bill, "apply_date"), "apply_date_start", "apply_date_end")
                    || !applicant.contains(req.param("apply_user_name"))
                    || !req.param("bill_type").isEmpty() && !("," + req.param("bill_type") + ",").contains("," + s(bill, "bill_type") + ",")
                    || !req.param("bill_state").isEmpty() && !("," + req.param("bill_state") + ",").contains("," + state + ",")
                    || !req.param("reimburse_type").isEmpty() && !req.param("reimburse_type").equals(s(bill, "reimburse_type"))
                    || !req.param("charge_off_type").isEmpty() && !req.param("charge_off_type").equals(s(bill, "charge_off_type"))) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : Arrays.asList("fol_fina_bill_id", "fol_fina_bill_subsidiary_id", "fol_apply_bill_relation_id",
                    "bill_type", "apply_date", "total_amount", "bill_cause")) {
                row.put(key, s(bill, key));
            }
            row.put("bill_type_name", meaning("5", s(bill, "bill_type")));
            row.put("charge_off_type", "2".equals(s(bill, "reimburse_type")) ? s(bill, "charge_off_type") : "");
            row.put("charge_off_type_name", meaning("3", s(row, "charge_off_type")));
            row.put("apply_user_name", s(user, "personnel_name"));
            row.put("confirm_type", confirmType(bill));
            row.put("bill_state", state);
            row.put("bill_state_name", meaning("1", state));
            row.put("oper_flag", "2".equals(state) ? "1,5" : "1".equals(state) ? "3,4"
                    : "0".equals(state) ? ("1".equals(s(bill, "bill_type")) ? "2,4,5" : "3,4,5") : "5".equals(state) ? "" : "5");
            rows.add(row);
        }
        return page(req, newestFirst(rows));
    }

    /** The approval steps of a bill by submission and level, in order. */
    private Object flow(StubServer.Request req) {
        Map<String, Object> bill = bill(req);
        Map<String, Map<String, Object>> levels = new LinkedHashMap<>();
        for (Map<String, Object> step : db.where("fol_flow", "fol_fina_bill_id", s(bill, "fol_fina_bill_id"))) {
            Map<String, Object> level = levels.computeIfAbsent(s(step, "level") + "/" + s(step, "round"), k -> {
                Map<String, Object> l = new LinkedHashMap<>();
                l.put("level_flag", s(step, "level_flag"));
                l.put("level_list", new ArrayList<Map<String, Object>>());
                return l;
            });
            Map<String, Object> user = db.find("users", "user_code", s(step, "user_code"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("approval_user_name", s(user, "personnel_name"));
            row.put("approval_user_postname", s(user, "personnel_postname"));
            row.put("approval_user_deptName", s(user, "personnel_deptname"));
            row.put("approval_timestamp", step.get("approval_timestamp"));
            row.put("approval_advice", s(step, "approval_advice"));
            row.put("approval_state", s(step, "approval_state"));
            ((List<Map<String, Object>>) level.get("level_list")).add(row);
        }
        return new ArrayList<>(levels.values());
    }

    /** The user's paid loans with a balance left, to offset against an expense bill. */
    private Object loansToOffset(StubServer.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> loan : db.where("fol_bills", "apply_user_code", me(req))) {
            if ("1".equals(s(loan, "bill_type")) && "4".equals(s(loan, "bill_state")) && num(loan.get("loan_balance")) > 0
                    && s(loan, "bill_code").contains(req.param("bill_code"))
                    && inRange(req, s(loan, "apply_date"), "apply_date_begin", "apply_date_end")) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("fol_fina_bill_id", s(loan, "fol_fina_bill_id"));
                row.put("fol_fina_bill_subsidiary_id_loan", s(loan, "fol_fina_bill_subsidiary_id"));
                row.put("apply_bill_code", s(loan, "bill_code"));
                row.put("apply_bill_cause", s(loan, "bill_cause"));
                row.put("apply_total_amount", s(loan, "loan_amount"));
                row.put("apply_balance_amount", s(loan, "loan_balance"));
                row.put("loan_balance_amount", s(loan, "loan_balance"));
                row.put("apply_date", s(loan, "apply_date"));
                row.put("charge_off_type_name", s(loan, "loan_amount").equals(s(loan, "loan_balance")) ? "未冲账" : "部分冲账");
                rows.add(row);
            }
        }
        return req.params.containsKey("page") ? page(req, newestFirst(rows)) : newestFirst(rows);
    }

    /** Every department with its level (the top one is 1), parent and full name. */
    private Object departments() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> dept : db.table("departments")) {
            int level = 1;
            String all = s(dept, "dept_name");
            for (Map<String, Object> up = db.find("departments", "dept_id", dept.get("parent_id")); up != null;
                    up = db.find("departments", "dept_id", up.get("parent_id"))) {
                level++;
                all = s(up, "dept_name") + "-" + all;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("dept_id", s(dept, "dept_id"));
            row.put("dept_pid", s(dept, "parent_id"));
            row.put("dept_level", String.valueOf(level));
            row.put("dept_name", s(dept, "dept_name"));
            row.put("dept_name_all", all);
            rows.add(row);
        }
        return rows;
    }

    /** Colleagues other than the user, found by name or staff number. */
    private Object personnel(StubServer.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> user : db.table("users")) {
            if (!me(req).equals(s(user, "user_code")) && (s(user, "personnel_name") + "," + s(user, "personnel_shortcode"))
                    .contains(req.param("search_info"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : Arrays.asList("personnel_id", "personnel_name", "personnel_shortcode", "personnel_postname",
                        "personnel_deptname", "parent_deptname", "personnel_sex")) {
                    row.put(key, s(user, key));
                }
                row.put("personnel_dept", s(user, "personnel_deptname"));
                rows.add(row);
            }
        }
        return page(req, rows);
    }
}
