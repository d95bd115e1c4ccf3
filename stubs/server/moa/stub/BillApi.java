/*
 * Part of the backend stand-in (see StubServer): the business (WFC) bills and the CRM notices.
 * The five bill kinds (redemption, change, performance pay, special quota, pre-sign) are listed for
 * the logged-in user by state, search text and page, shown in detail and decided: a decision fills
 * the bill's waiting approval step, changes its state and closes its row in the home approvals list.
 * Also the bill types, the document list of redemption and pay bills, the products a pre-sign bill
 * picks from (its customer's cards are CommissionApi's income_cards), my exclusive discount quotas and
 * the CRM transfer and protection-extension notices.
 */
package moa.stub;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BillApi {

    private static final String REDEEM = "wfc_redeem_bills";
    private static final String CHANGE = "wfc_change_bills";
    private static final String SALARY = "wfc_salary_bills";
    private static final String LIMIT = "wfc_limit_bills";
    private static final String ASSET = "wfc_asset_bills";
    /** Where a bill's people stand: who applied, who decides now, who reviews a pay bill next. */
    private static final String[] PEOPLE = {"salesman_code", "approver_code", "reviewer_code"};
    private static final String[] SEARCHED = {"bill_title", "app_title", "bill_content", "cus_name", "team_title"};
    private static final String[] NOTICE_SEARCHED = {"notice_content", "operating_personnel_name",
            "operating_personnel_shortcode", "personnel_name", "personnel_shortcode"};
    /** The document list's codes for the list states: 002 waiting for me, 004 for another, 005 done, 006 stopped. */
    private static final Map<String, String> DOCUMENT_CODES = Map.of("3", "002", "2", "004", "4", "005", "5", "006");
    /** The document list's codes for a file transfer's states: 1 waiting (002, or 004 for its applicant), 2 passed, 3 refused, 4 withdrawn. */
    private static final Map<String, String> SHIFT_CODES = Map.of("1", "002", "2", "005", "3", "006", "4", "006");
    /** The home approvals list's business_type of each bill kind, by the bill's id key. */
    private static final Map<String, String> KINDS = Map.of("mwf_inve_redeem_id", "2", "mwf_inve_salary_pre_total_id", "4",
            "mwf_inve_change_id", "5", "app_id", "6", "mwf_inve_turn_asset_id", "7");
    private static final String[] AMOUNTS = {"base_salary", "performance_salary", "train_salary", "team_work_bonus",
            "team_perfect_bonus"};

    private final StubServer server;
    private final Db db;

    BillApi(StubServer server) {
        this.server = server;
        this.db = server.db;
        server.route("inve/phoneQueryType.do", this::types);
        server.route("wfc/inve/getRedeemApplyListMoa.do", req -> list(req, REDEEM, "mwf_inve_redeem_id", "redeem_date_str"));
        server.route("wfc/change/listMoa.do", req -> list(req, CHANGE, "mwf_inve_change_id", "apply_date_str"));
        server.route("wfc/inve/getSalaryBillListMoa.do", req -> list(req, SALARY, "mwf_inve_salary_pre_total_id",
                "statics_date_str", "base_rule_type"));
        server.route("wfc/inve/getSalemanLimitListMoa.do", req -> list(req, LIMIT, "app_id", "limit_date", "app_title",
                "app_reason"));
        server.route("wfc/inve/getTurnAssetTransaApplyListMoa.do", req -> list(req, ASSET, "mwf_inve_turn_asset_id",
                "apply_date_str"));
        server.route("inve/phoneGetRedeemByQueryInfoMoa.do", this::documents);

        server.route("inve/getRedeemApplyInfoByPk.do", req -> detail(bill(REDEEM, "mwf_inve_redeem_id", req.param("wms_inve_redeem_id")), req));
        server.route("inve/updateWmsInveRedeemDetail.do", req -> decide(req, bill(REDEEM, "mwf_inve_redeem_id",
                req.param("wms_inve_redeem_id")), "0".equals(req.param("pass"))));

        server.route("wfc/change/detailMoa.do", this::change);
        server.route("wfc/change/approveMoa.do", req -> decide(req, bill(CHANGE, "mwf_inve_change_id",
                req.param("mwf_inve_change_id")), "1".equals(req.param("pass"))));
        server.route("wfc/change/cancelMoa.do", this::withdrawChange);

        server.route("inve/getPerformanceSalaryApproveInfo.do", this::teams);
        server.route("inve/approvePerformanceSalaryPre.do", this::reviewTeam);
        server.route("wfc/inve/getPerformanceSalaryDetailInfo.do", this::salaryDetail);
        server.route("wfc/inve/submitPerformanceSalary.do", this::submitSalary);

        server.route("wfc/inve/getSalemanLimitDetatilMoa.do", req -> detail(bill(LIMIT, "app_id", req.param("app_id")), req));
        server.route("wfc/inve/commitSalemanLimitApproveMoa.do", req -> decide(req, bill(LIMIT, "app_id", req.param("app_id")),
                "1".equals(req.param("pass"))));

        server.route("wfc/inve/getTurnAssetInfoByIdMoa.do", req -> bill(ASSET, "mwf_inve_turn_asset_id",
                req.param("mwf_inve_turn_asset_id")));
        server.route("wfc/product/getCategoryListMoa.do", req -> db.table("wfc_products"));
        server.route("wfc/inve/saveTurnAssetMoa.do", this::saveAsset);
        server.route("wfc/inve/approveTurnAssetTransaMoa.do", this::approveAsset);
        server.route("wfc/inve/submitTurnAssteApplyMoa.do", this::submitAsset);

        server.route("wfc/inve/getOwnLimitListMoa.do", this::ownLimits);
        server.route("wfc/inve/saveOwnLimitAppMoa.do", this::applyOwnLimit);
        server.route("wfc/inve/cancelOwnLimitAppMoa.do", this::cancelOwnLimit);

        server.route("crm/getSysNoticeInfoList.do", this::notices);
        server.route("crm/getTransferNoticeInfo.do", req -> notice(req, "5"));
        server.route("crm/getProtectionTimeNoticeInfo.do", req -> notice(req, "6"));
        server.route("crm/examinationNotice.do", this::examineNotice);
    }

    private static String str(Map<String, Object> row, String key) {
        Object value = row.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static String me(StubServer.Request req) {
        return str(req.user(), "user_code");
    }

    private static int number(StubServer.Request req, String name, int otherwise) {
        return req.params.containsKey(name) ? Integer.parseInt(req.param(name)) : otherwise;
    }

    private static boolean involves(Map<String, Object> row, String me) {
        for (String key : PEOPLE) {
            if (me.equals(str(row, key))) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(Map<String, Object> row, String text, String... keys) {
        if (text.isEmpty()) {
            return true;
        }
        for (String key : keys) {
            if (str(row, key).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A pre-sign bill waits for approval in data_status 1; the other kinds while status is 1. */
    private static boolean waitsFor(Map<String, Object> row, String me) {
        String state = row.containsKey("data_status") ? str(row, "data_status") : str(row, "status");
        return "1".equals(state) && me.equals(str(row, "approver_code"));
    }

    /**
     * The bill's state as the user's list shows it: 3 waiting for me, 2 waiting for another, 4 done,
     * 5 stopped; a pre-sign bill being drafted is 6, or 7 when sent back, and 8 when approved and yet
     * to be submitted.
     */
    private static String code(Map<String, Object> row, String me) {
        String state = row.containsKey("data_status") ? str(row, "data_status") : str(row, "status");
        if ("1".equals(state)) {
            return waitsFor(row, me) ? "3" : "2";
        }
        if (row.containsKey("data_status")) {
            return "2".equals(state) ? (str(row, "approver_advice").isEmpty() ? "6" : "7") : "3".equals(state) ? "8" : "4";
        }
        return state;
    }

    private Map<String, Object> bill(String table, String key, String id) {
        Map<String, Object> row = db.find(table, key, id);
        if (row == null) {
            throw new StubServer.ApiError("404", "单据不存在");
        }
        return row;
    }

    private Object types(StubServer.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : db.table("wfc_bill_types")) {
            if (Arrays.asList(str(row, "call_path").split(",")).contains(req.param("call_path"))) {
                Map<String, Object> out = new LinkedHashMap<>(row);
                out.remove("call_path");
                rows.add(out);
            }
        }
        return rows;
    }

    /** One kind's bills that involve the user, of the asked state (0: all), newest first, a page at a time. */
    private Object list(StubServer.Request req, String table, String id, String date, String... keys) {
        String me = me(req);
        String type = req.param("query_type");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : db.table(table)) {
            String code = code(row, me);
            if (!involves(row, me) || !contains(row, req.param("searchInfo"), SEARCHED)
                    || !(type.isEmpty() || "0".equals(type) || type.equals(code))) {
                continue;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            for (String key : new String[]{id, date, "bill_title", "bill_content", "system_name", "approve_type"}) {
                out.put(key, str(row, key));
            }
            for (String key : keys) {
                out.put(key, str(row, key));
            }
            out.put("bill_type_code", code);
            if (SALARY.equals(table)) {
                // 1 只读，2 团队审核，3 薪资设置
                out.put("operation_type", !waitsFor(row, me) ? "1" : "review".equals(str(row, "stage")) ? "2" : "3");
            }
            rows.add(out);
        }
        rows.sort((a, b) -> str(b, date).compareTo(str(a, date)));
        return Db.page(rows, number(req, "page", 1), number(req, "page_size", 10));
    }

    /** The redemption (bill_type 1) and pay (2) bills and the file transfers (4) of the user, with the document list's state codes. */
    private Object documents(StubServer.Request req) {
        String me = me(req);
        String type = req.param("query_type");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String table : new String[]{REDEEM, SALARY}) {
            boolean redeem = REDEEM.equals(table);
            for (Map<String, Object> row : db.table(table)) {
                String code = DOCUMENT_CODES.get(code(row, me));
                if (!involves(row, me) || !contains(row, req.param("searchInfo"), SEARCHED)
                        || !(type.isEmpty() || "001".equals(type) || type.equals(code))) {
                    continue;
                }
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("bill_title", str(row, "bill_title"));
                out.put("bill_content", str(row, "bill_content"));
                out.put("redeem_date_str", str(row, redeem ? "redeem_date_str" : "statics_date_str"));
                out.put("system_name", str(row, "system_name"));
                out.put("bill_type", redeem ? "1" : "2");
                out.put("bill_type_code", code);
                out.put("wms_inve_redeem_id", str(row, redeem ? "mwf_inve_redeem_id" : "mwf_inve_salary_pre_total_id"));
                out.put("base_rule_type", str(row, "base_rule_type"));
                out.put("is_take_off_damages", str(row, "is_take_off_damages"));
                rows.add(out);
            }
        }
        for (Map<String, Object> shift : db.table("cp_shift_applies")) {
            boolean deciding = me.equals(str(shift, "approve_user_code"));
            String code = SHIFT_CODES.get(str(shift, "state"));
            if ("002".equals(code) && !deciding) {
                code = "004";
            }
            if (!(deciding || me.equals(str(shift, "apply_user_code"))) || !contains(shift, req.param("searchInfo"), SEARCHED)
                    || !(type.isEmpty() || "001".equals(type) || type.equals(code))) {
                continue;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("bill_title", "调档申请");
            out.put("bill_content", str(shift, "cus_name") + " " + str(shift, "financial_bill_code"));
            out.put("redeem_date_str", str(shift, "order_date"));
            out.put("system_name", "wms");
            out.put("bill_type", "4");
            out.put("bill_type_code", code);
            out.put("wms_inve_redeem_id", str(shift, "wms_inve_credit_req_id"));
            out.put("base_rule_type", "");
            out.put("is_take_off_damages", "");
            rows.add(out);
        }
        rows.sort((a, b) -> str(b, "redeem_date_str").compareTo(str(a, "redeem_date_str")));
        return Db.page(rows, number(req, "page", 1), number(req, "page_size", 10));
    }

    /** A bill as it is stored, and whether the user may decide it now. */
    private static Map<String, Object> detail(Map<String, Object> row, StubServer.Request req) {
        Map<String, Object> out = new LinkedHashMap<>(row);
        out.put("is_approval_info", waitsFor(row, me(req)) ? "1" : "0");
        return out;
    }

    private Object change(StubServer.Request req) {
        Map<String, Object> row = bill(CHANGE, "mwf_inve_change_id", req.param("mwf_inve_change_id"));
        Map<String, Object> out = detail(row, req);
        out.put("is_withdraw", "1".equals(str(row, "status")) && me(req).equals(str(row, "salesman_code")) ? "1" : "0");
        return out;
    }

    /**
     * Fills the bill's waiting step (or adds one) with the user's decision: approve_status 1 agreed,
     * 2 refused; the user's row in the home approvals list is closed.
     */
    @SuppressWarnings("unchecked")
    private void step(Map<String, Object> row, StubServer.Request req, boolean agree, String advice, String task) {
        List<Map<String, Object>> steps = (List<Map<String, Object>>) row.computeIfAbsent("Rows", k -> new ArrayList<>());
        Map<String, Object> step = null;
        for (Map<String, Object> s : steps) {
            if ("0".equals(str(s, "approve_status"))) {
                step = s;
                break;
            }
        }
        if (step == null) {
            step = new LinkedHashMap<>();
            steps.add(step);
        }
        if (task != null || !step.containsKey("taskName")) {
            step.put("taskName", task == null ? "审批" : task);
        }
        fill(step, req.user());
        step.put("approveTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        step.put("approveAdvice", advice);
        step.put("approve_status", agree ? "1" : "2");
        for (Map.Entry<String, String> kind : KINDS.entrySet()) {
            if (row.containsKey(kind.getKey())) {
                close("WFC", kind.getValue(), str(row, kind.getKey()));
            }
        }
    }

    /** The bill's or notice's rows of its kind (business_type) in the home approvals list are done with. */
    private void close(String system, String kind, String id) {
        for (Map<String, Object> approval : db.table("approvals")) {
            if (system.equals(str(approval, "sys_name")) && kind.equals(str(approval, "business_type"))
                    && id.equals(str(approval, "order_id"))) {
                approval.put("done", "1");
            }
        }
    }

    private static String str(Map<String, Object> row, String key, String otherwise) {
        return row.containsKey(key) ? str(row, key) : otherwise;
    }

    private static void fill(Map<String, Object> step, Map<String, Object> user) {
        step.put("approvers", str(user, "personnel_name"));
        step.put("personnel_postName", str(user, "personnel_postname"));
        step.put("personnel_deptName", str(user, "personnel_deptname"));
        step.put("approveTime", "");
        step.put("approveTimeInterval", "");
        step.put("approveAdvice", "");
        step.put("approve_status", "0");
    }

    /** Approves (status 4) or refuses (status 5, advice needed) a bill waiting for the user. */
    private Object decide(StubServer.Request req, Map<String, Object> row, boolean agree) {
        if (!waitsFor(row, me(req))) {
            throw new StubServer.ApiError("002", "该单据不在您的待审批中");
        }
        if (!agree && req.param("advice").trim().isEmpty()) {
            throw new StubServer.ApiError("002", "请填写审批意见");
        }
        step(row, req, agree, req.param("advice"), null);
        row.put("status", agree ? "4" : "5");
        return null;
    }

    /** The applicant takes back a change still waiting for approval. */
    private Object withdrawChange(StubServer.Request req) {
        Map<String, Object> row = bill(CHANGE, "mwf_inve_change_id", req.param("mwf_inve_change_id"));
        if (!"1".equals(str(row, "status")) || !me(req).equals(str(row, "salesman_code"))) {
            throw new StubServer.ApiError("002", "只有申请人可以撤销审批中的变更");
        }
        step(row, req, false, req.param("advice"), "撤销申请");
        row.put("status", "5");
        return null;
    }

    /** Each asked pay bill as one team: its people (pay status in words), head count paid and total. */
    @SuppressWarnings("unchecked")
    private Object teams(StubServer.Request req) {
        List<Map<String, Object>> teams = new ArrayList<>();
        for (String id : req.param("wms_inve_salary_pre_total_ids").split(",")) {
            Map<String, Object> row = bill(SALARY, "mwf_inve_salary_pre_total_id", id.trim());
            List<Map<String, Object>> people = new ArrayList<>();
            int paid = 0;
            BigDecimal total = BigDecimal.ZERO;
            for (Map<String, Object> item : (List<Map<String, Object>>) row.get("salaryDetailList")) {
                Map<String, Object> person = new LinkedHashMap<>(item);
                boolean pay = "1".equals(str(item, "pay_status"));
                person.put("pay_status", pay ? "当月开资" : "不开资");
                people.add(person);
                if (pay) {
                    paid++;
                    for (String key : AMOUNTS) {
                        total = str(item, key).matches("[0-9.]+") ? total.add(new BigDecimal(str(item, key))) : total;
                    }
                }
            }
            Map<String, Object> team = new LinkedHashMap<>();
            team.put("team_title", str(row, "team_title"));
            team.put("pay_num", paid + "人");
            team.put("total_num", total.setScale(2) + "元");
            team.put("dept_id", str(row, "dept_id"));
            team.put("approve_type", str(row, "approve_type"));
            team.put("Rows", row.get("Rows"));
            team.put("team_pay_detailInfo", people);
            teams.add(team);
        }
        return teams;
    }

    /** Pass (0) or reject (1, advice needed) the team (dept_ids) whose pay bill waits for the user's review. */
    private Object reviewTeam(StubServer.Request req) {
        for (Map<String, Object> row : db.table(SALARY)) {
            if (str(row, "dept_id").equals(req.param("dept_ids")) && "review".equals(str(row, "stage"))
                    && waitsFor(row, me(req))) {
                if (!"0".equals(req.param("pass")) && !"1".equals(req.param("pass"))) {
                    throw new StubServer.ApiError("002", "请选择审批结果");
                }
                return decide(req, row, "0".equals(req.param("pass")));
            }
        }
        throw new StubServer.ApiError("002", "该团队不在您的待审核中");
    }

    private Object salaryDetail(StubServer.Request req) {
        Map<String, Object> row = bill(SALARY, "mwf_inve_salary_pre_total_id", req.param("mwf_inve_salary_pre_total_id"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("team_title", str(row, "team_title"));
        out.put("salaryDetailList", row.get("salaryDetailList"));
        out.put("Rows", row.get("Rows"));
        return out;
    }

    /** Stores the pay set for each person, and hands the bill on to its reviewer. */
    @SuppressWarnings("unchecked")
    private Object submitSalary(StubServer.Request req) {
        Map<String, Object> row = bill(SALARY, "mwf_inve_salary_pre_total_id", req.param("mwf_inve_salary_pre_total_id"));
        if (!waitsFor(row, me(req)) || !"setting".equals(str(row, "stage"))) {
            throw new StubServer.ApiError("002", "该开资单不在您的待设置中");
        }
        List<Map<String, Object>> sent = StubServer.GSON.fromJson(req.param("salaryDetailList"),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        for (Map<String, Object> change : sent) {
            for (Map<String, Object> item : (List<Map<String, Object>>) row.get("salaryDetailList")) {
                if (str(item, "mwf_inve_salary_pre_item_id").equals(str(change, "mwf_inve_salary_pre_item_id"))) {
                    item.put("pay_status", str(change, "is_pay"));
                    for (String key : AMOUNTS) {
                        if (change.containsKey(key)) {
                            item.put(key, str(change, key));
                        }
                    }
                }
            }
        }
        step(row, req, true, "", null);
        Map<String, Object> reviewer = db.find("users", "user_code", str(row, "reviewer_code"));
        Map<String, Object> next = new LinkedHashMap<>();
        next.put("taskName", "团队审核");
        fill(next, reviewer);
        ((List<Map<String, Object>>) row.get("Rows")).add(next);
        row.put("stage", "review");
        row.put("approver_code", str(row, "reviewer_code"));
        return null;
    }

    /** The applicant's draft: every row names a product and one of the customer's cards; it then waits for approval. */
    private Object saveAsset(StubServer.Request req) {
        Map<String, Object> row = bill(ASSET, "mwf_inve_turn_asset_id", req.param("turn_asset_id"));
        if (!"2".equals(str(row, "data_status")) || !me(req).equals(str(row, "salesman_code"))) {
            throw new StubServer.ApiError("002", "该预签申请不能修改");
        }
        List<Map<String, Object>> rows = StubServer.GSON.fromJson(req.param("transa_list"),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        for (Map<String, Object> transa : rows) {
            Map<String, Object> card = db.find("income_cards", "mwf_inve_customer_card_id", str(transa, "card_id"));
            if (db.find("wfc_products", "mwf_inve_product_id", str(transa, "product_id")) == null || card == null
                    || !str(card, "id_card").equals(str(row, "id_card"))) {
                throw new StubServer.ApiError("002", "请选择资产管理服务和收益卡");
            }
        }
        row.put("transa_list", rows);
        row.put("data_status", "1");
        row.put("approver_advice", "");
        return null;
    }

    /** Agreed (pass 1): the applicant may submit it; refused: back to the applicant with the advice. */
    private Object approveAsset(StubServer.Request req) {
        Map<String, Object> row = bill(ASSET, "mwf_inve_turn_asset_id", req.param("mwf_inve_turn_asset_id"));
        boolean agree = "1".equals(req.param("pass"));
        if (!waitsFor(row, me(req))) {
            throw new StubServer.ApiError("002", "该单据不在您的待审批中");
        }
        step(row, req, agree, req.param("advice"), null);
        row.put("data_status", agree ? "3" : "2");
        row.put("approver_advice", agree ? "" : req.param("advice"));
        return null;
    }

    /** The approved pre-sign bill joins the queue: the reply tells how many customers wait before it. */
    private Object submitAsset(StubServer.Request req) {
        Map<String, Object> row = bill(ASSET, "mwf_inve_turn_asset_id", req.param("mwf_inve_turn_asset_id"));
        if (!"3".equals(str(row, "data_status")) || !me(req).equals(str(row, "salesman_code"))) {
            throw new StubServer.ApiError("002", "该预签申请不能提交");
        }
        row.put("data_status", "4");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("line_up_number", String.valueOf(db.where("queue", "queue_state", "0").size()));
        return out;
    }

    private List<Map<String, Object>> myOwnLimits(StubServer.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : db.where("wfc_own_limits", "salesman_code", me(req))) {
            if ("1".equals(str(row, "state"))) {
                rows.add(0, row);
            }
        }
        return rows;
    }

    private Map<String, Object> quota(StubServer.Request req) {
        Map<String, Object> quota = db.find("wfc_own_limit_quota", "salesman_code", me(req));
        return quota == null ? new LinkedHashMap<>() : quota;
    }

    private Object ownLimits(StubServer.Request req) {
        List<Map<String, Object>> rows = myOwnLimits(req);
        int total = Integer.parseInt(str(quota(req), "total_count", "0"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("total_count", String.valueOf(total));
        out.put("applied_count", String.valueOf(rows.size()));
        out.put("is_can_apply", rows.size() < total ? "1" : "0");
        out.put("apply_list", rows);
        return out;
    }

    /** A new quota of the user's amount, valid for 30 days, while applications are left. */
    private Object applyOwnLimit(StubServer.Request req) {
        if (myOwnLimits(req).size() >= Integer.parseInt(str(quota(req), "total_count", "0"))) {
            throw new StubServer.ApiError("002", "特权申请次数已用完");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("mwf_inve_transa_sale_limit_salesman_id", String.valueOf(db.nextId("wfc_own_limits",
                "mwf_inve_transa_sale_limit_salesman_id")));
        row.put("salesman_code", me(req));
        row.put("data_title", "专享优惠额度");
        for (String key : new String[]{"cus_name", "product_name", "product_account"}) {
            row.put(key, "");
        }
        row.put("limit_product_account", str(quota(req), "limit_product_account"));
        row.put("limit_date", LocalDate.now().plusDays(30).toString());
        row.put("state", "1");
        db.add("wfc_own_limits", row);
        return null;
    }

    /** Only the user's own quota that no customer has signed with yet can be cancelled. */
    private Object cancelOwnLimit(StubServer.Request req) {
        Map<String, Object> row = db.find("wfc_own_limits", "mwf_inve_transa_sale_limit_salesman_id",
                req.param("mwf_inve_transa_sale_limit_salesman_id"));
        if (row == null || !me(req).equals(str(row, "salesman_code")) || !"1".equals(str(row, "state"))
                || !str(row, "product_name").isEmpty()) {
            throw new StubServer.ApiError("002", "该特权不能撤销");
        }
        row.put("state", "0");
        return null;
    }

    /** The CRM notices waiting for the user, of one type (drop 5 or 6, "" all) and search text, a page at a time. */
    private Object notices(StubServer.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : db.where("crm_notices", "approver_code", me(req))) {
            if ("0".equals(str(row, "notice_state")) && contains(row, req.param("search"), NOTICE_SEARCHED)
                    && (req.param("drop").isEmpty() || req.param("drop").equals(str(row, "notice_type")))) {
                Map<String, Object> out = new LinkedHashMap<>();
                for (String key : new String[]{"notice_id", "notice_type", "notice_name", "notice_content", "notice_date"}) {
                    out.put(key, str(row, key));
                }
                rows.add(out);
            }
        }
        rows.sort((a, b) -> str(b, "notice_date").compareTo(str(a, "notice_date")));
        return Db.page(rows, number(req, "page", 1), number(req, "size", 10));
    }

    private Map<String, Object> notice(StubServer.Request req, String type) {
        Map<String, Object> row = db.find("crm_notices", "notice_id", req.param("notice_id"));
        if (row == null || !type.equals(str(row, "notice_type"))) {
            throw new StubServer.ApiError("404", "申请不存在");
        }
        return row;
    }

    /** Agree (approve_state 1) or reject (2) a notice waiting for the user, with the written result. */
    private Object examineNotice(StubServer.Request req) {
        Map<String, Object> row = db.find("crm_notices", "notice_id", req.param("notice_id"));
        if (row == null || !me(req).equals(str(row, "approver_code")) || !"0".equals(str(row, "notice_state"))) {
            throw new StubServer.ApiError("002", "该申请不在您的待审批中");
        }
        row.put("notice_state", req.param("approve_state"));
        row.put("notice_result", req.param("notice_result"));
        close("CRM", "", str(row, "notice_id"));
        return null;
    }
}
