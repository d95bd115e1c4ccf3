/*
 * Part of the backend stand-in (see StubServer): commissions (personal, management, team), the
 * special application for salesmen, customer maintenance with income cards, customer income,
 * performance statistics, business statistics and credit expiry. The sales organisation (depts,
 * teams, vice regions, salesmen with their superior) decides what the logged-in user sees; sums
 * and summaries are computed from the seeded rows of stubs/server/seed. Recognising a card photo
 * needs an OCR engine, which is not rebuilt: that answer is always "nothing recognised".
 * The depts are rows of departments. The department picker, today's date, the card list (also a
 * pre-sign bill's), uploads and pictures serve the other areas' screens too.
 */
package moa.stub;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class CommissionApi {

    private final Db db;

    CommissionApi(StubServer server) {
        this.db = server.db;
        // 公共：月份、团队、部门
        server.route("inve/phoneGetDateInfos.do", req -> copies(db.table("stat_months")));
        server.route("inve/phoneGetSpecialTeamInfos.do", this::teams);
        server.route("inve/phoneGetSpecialDeptInfos.do", this::depts);
        // 佣金
        server.route("wfc/inve/getPersonnelCommItemMonMoa.do", this::personalItems);
        server.route("wfc/inve/getPersonnelCommMonMoa.do", this::personalBills);
        server.route("wms/mobpt/personnelcomm_dept_sta_v197.do", this::teamMembersCommission);
        server.route("inve/getTeamCommMonByManager.do", this::managementByManager);
        server.route("inve/getTeamCommMonByDeptManager.do", this::managementByDeptManager);
        server.route("inve/getTeamCommMonBySaleman.do", this::managementBySaleman);
        server.route("inve/getTeamCommMonByItem.do", this::managementItems);
        server.route("inve/getTeamCommMonByData.do", this::managementBills);
        // 特批申请
        server.route("wfc/inve/getInitSalemanLimitMoa.do", this::limitInit);
        server.route("wfc/inve/getPersonnelListMoa.do", this::personnelList);
        server.route("wfc/inve/commitSalemanLimitMoa.do", this::limitCommit);
        // 债权到期
        server.route("mwf/getCommonSearchTimeRange.do", this::timeRanges);
        server.route("mwf/getExpireCreditCustomerList.do", this::expiringCredits);
        // 客户维护、收益卡
        server.route("crm/getCustomerList.do", this::customers);
        server.route("crm/getCustomerInfo.do", this::customerInfo);
        server.route("crm/getDictDatas.do", this::crmDicts);
        server.route("crm/dealCustomerInfo.do", this::saveCustomer);
        server.route("wfc/inve/getDictionaryDataMoa.do", this::wfcDicts);
        server.route("wfc/inve/getCustomerUrgentContactMoa.do", this::urgentContact);
        server.route("wfc/inve/saveCustomerUrgentContactMoa.do", this::saveUrgentContact);
        server.route("wfc/inve/getCustomerCardListMoa.do", this::cards);
        server.route("wfc/inve/delCustomerCardByIdMoa.do", this::deleteCard);
        server.route("wfc/inve/editCustomerCardInfoMoa.do", this::editCardPhoto);
        server.route("wfc/inve/getBankNameByIdCardAndCardNoMoa.do", this::bankOfCard);
        server.route("wfc/inve/getIncomeCardByCardPathMoa.do", req -> new ArrayList<>());
        server.route("wfc/inve/saveCustomerCardInfoMoa.do", this::saveCard);
        server.route("wfc/inve/getCustomerCardBankNumMoa.do", this::bankNumbers);
        server.route("inve/uploadFileToFolder.do", this::upload);
        server.route("wfc/inve/viewPictureMOA.do", this::picture);
        // 客户收益
        server.route("inve/getCusIncomeWithCustomerSummary.do", this::incomeByCustomer);
        server.route("inve/getCusIncomeWithTransaSummary.do", this::incomeByBill);
        server.route("inve/getCusIncomeWithSalesmanSummary.do", this::incomeBySalesman);
        // 业绩统计
        server.route("wms/mobpt/ach_inve_personnel_sta_v197.do", this::personnelAchievements);
        server.route("wms/mobpt/ach_inve_sta_v197.do", this::achievementBills);
        server.route("wms/mobpt/ach_personnel_sta_v197.do", this::myAchievementParts);
        server.route("wms/mobpt/ach_team_sta_v197.do", this::teamAchievements);
        server.route("wms/mobpt/ach_dept_sta_v197.do", this::deptAchievements);
        server.route("wms/mobpt/ach_vicegel_list_v197.do", this::viceTeams);
        server.route("wms/mobpt/ach_vice_sta_v197.do", this::viceAchievements);
        server.route("wms/mobpt/ach_center_sta_v197.do", this::centerAchievements);
        // 业务统计
        server.route("wfc/inve/getCurrentDateMoa.do", req -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("cur_date", LocalDate.now().toString());
            data.put("cur_start_date", LocalDate.now().withDayOfYear(1).toString());
            return data;
        });
        server.route("wfc/inve/transaRedeemStatMoa.do", this::tradeStatistics);
        server.route("wfc/inve/transaRedeemDetailMoa.do", this::tradeDetails);
        server.route("wfc/inve/posStatMoa.do", this::posTrades);
    }

    // ---------------------------------------------------------------- 组织

    private static String s(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static double num(Object value) {
        String text = s(value).replace(",", "").trim();
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static String fmt(double value) {
        return new DecimalFormat("#,##0.00").format(value);
    }

    private static List<String> csv(String value) {
        List<String> out = new ArrayList<>();
        for (String part : value.split(",")) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    private static List<Map<String, Object>> copies(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            out.add(new LinkedHashMap<>(row));
        }
        return out;
    }

    private static <T> List<T> page(StubServer.Request req, List<T> rows) {
        int page = req.params.containsKey("page") ? Integer.parseInt(req.param("page")) : 1;
        String size = req.params.containsKey("page_size") ? req.param("page_size") : req.param("size");
        return Db.page(rows, page, size.isEmpty() ? 10 : Integer.parseInt(size));
    }

    private static boolean contains(String text, String part) {
        return part.isEmpty() || text.contains(part);
    }

    private String me(StubServer.Request req) {
        return s(req.user().get("personnel_id"));
    }

    /** The personnel asked for, or the logged-in user when none is named. */
    private String personOrMe(StubServer.Request req, String param) {
        return req.param(param).isEmpty() ? me(req) : req.param(param);
    }

    private Map<String, Object> person(String id) {
        return db.find("salesmen", "personnel_id", id);
    }

    private Map<String, Object> team(Object id) {
        return db.find("sales_teams", "team_id", id);
    }

    private Map<String, Object> dept(Object id) {
        return db.find("departments", "dept_id", id);
    }

    /** A dept is mine when I manage it, its parent or its vice region. */
    private boolean myDept(Map<String, Object> dept, String me) {
        if (dept == null) {
            return false;
        }
        Map<String, Object> vice = db.find("vice_teams", "vice_team_id", dept.get("vice_team_id"));
        return me.equals(s(dept.get("manager_id"))) || (vice != null && me.equals(s(vice.get("vice_personnel_id"))))
                || (!s(dept.get("parent_id")).isEmpty() && myDept(dept(dept.get("parent_id")), me));
    }

    private boolean myTeam(Map<String, Object> team, String me) {
        return me.equals(s(team.get("leader_id"))) || myDept(dept(team.get("dept_id")), me);
    }

    private List<Map<String, Object>> members(List<String> teamIds) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : db.table("salesmen")) {
            if (teamIds.contains(s(p.get("team_id")))) {
                out.add(p);
            }
        }
        return out;
    }

    private List<Map<String, Object>> subordinates(String superior) {
        return db.where("salesmen", "superior_id", superior);
    }

    private static boolean matches(Map<String, Object> p, String info) {
        return contains(s(p.get("personnel_name")), info) || contains(s(p.get("personnel_shortcode")), info);
    }

    /** A personnel row as lists show it: name, number, team and dept. */
    private Map<String, Object> personnel(Map<String, Object> p) {
        Map<String, Object> team = team(p.get("team_id"));
        Map<String, Object> dept = dept(team.get("dept_id"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("personnel_id", p.get("personnel_id"));
        out.put("personnel_name", p.get("personnel_name"));
        out.put("personnel_shortcode", p.get("personnel_shortcode"));
        out.put("personnel_sex", p.get("personnel_sex"));
        out.put("personnel_postname", p.get("personnel_postname"));
        out.put("personnel_deptname", team.get("team_name"));
        out.put("parent_deptname", dept.get("dept_name"));
        out.put("team_name", team.get("team_name"));
        out.put("dept_id", team.get("team_id"));
        out.put("dept_name", dept.get("dept_name"));
        return out;
    }

    /** Teams I lead or whose dept I manage; with dept_id, the teams of that dept. */
    private Object teams(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> team : db.table("sales_teams")) {
            boolean shown = req.param("dept_id").isEmpty() ? myTeam(team, me(req)) : req.param("dept_id").equals(s(team.get("dept_id")));
            if (shown) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("team_id", team.get("team_id"));
                row.put("team_name", team.get("team_name"));
                row.put("team_is_init", out.isEmpty() ? "1" : "0");
                out.add(row);
            }
        }
        return out;
    }

    /**
     * Every dept below the top for a superuser, else my own and those I manage; the first I manage
     * (else my own) comes chosen.
     */
    private Object depts(StubServer.Request req) {
        String mine = s(req.user().get("dept_id"));
        boolean superuser = "1".equals(s(req.user().get("superuser")));
        String chosen = mine;
        for (Map<String, Object> dept : db.table("departments")) {
            if (myDept(dept, me(req))) {
                chosen = s(dept.get("dept_id"));
                break;
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> dept : db.table("departments")) {
            String id = s(dept.get("dept_id"));
            if (superuser && !"0".equals(s(dept.get("parent_id"))) || id.equals(mine) || myDept(dept, me(req))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("dept_id", id);
                row.put("dept_name", dept.get("dept_name"));
                row.put("dept_is_init", id.equals(chosen) ? "1" : "0");
                out.add(row);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- 个人佣金

    private List<Map<String, Object>> commissionRows(String table, String month, String personnel, List<String> items) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : db.table(table)) {
            if (month.equals(s(row.get("statics_month"))) && personnel.equals(s(row.get("personnel_id")))
                    && (items == null || items.contains(s(row.get("comm_item_id"))))) {
                out.add(row);
            }
        }
        return out;
    }

    private static double sum(List<Map<String, Object>> rows, String item, String key) {
        double total = 0;
        for (Map<String, Object> row : rows) {
            if (item == null || item.equals(s(row.get("comm_item_id")))) {
                total += num(row.get(key));
            }
        }
        return total;
    }

    /** 个人佣金各项：01 老产品个人佣金，02 新产品开单奖/新增奖，03 存量奖，04 丰收奖，05 税费，06 其他款项。 */
    private Object personalItems(StubServer.Request req) {
        String personnel = personOrMe(req, "personnel_ids");
        List<Map<String, Object>> rows = commissionRows("commissions", req.param("statics_month"), personnel, null);
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> p = person(personnel);
        if (rows.isEmpty() || p == null) {
            return out;
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("dept_name", team(p.get("team_id")).get("team_name"));
        row.put("base_rule_type", p.get("base_rule_type"));
        String[][] items = {{"oldpro_per_comm", "01"}, {"newpro_comm_add", "02"}, {"newpro_comm_stock", "03"}, {"add_batch_mon", "04"}};
        for (String[] item : items) {
            row.put(item[0] + "_fmt", fmt(sum(rows, item[1], "comm_mon")));
            row.put(item[0] + "_item", item[1]);
        }
        row.put("old_tax_mon_fmt", fmt(sum(rows, "01", "tax_mon")));
        row.put("newpro_tax_fmt", fmt(sum(rows, "02", "tax_mon")));
        row.put("newpro_comm_tax_fmt", fmt(sum(rows, "03", "tax_mon")));
        row.put("new_tax_mon_format", fmt(sum(rows, "05", "tax_mon")));
        row.put("new_tax_item", "05");
        row.put("other_mon_format", fmt(sum(rows, "06", "other_mon")));
        row.put("other_mon_item", "06");
        row.put("comm_sum_fmt", fmt(sum(rows, null, "comm_mon") + sum(rows, null, "tax_mon") + sum(rows, null, "other_mon")));
        out.add(row);
        return out;
    }

    /** The bill a commission row is paid on, with the row's own figures. */
    private Map<String, Object> withBill(Map<String, Object> row) {
        Map<String, Object> bill = db.find("invest_bills", "bill_code", row.get("bill_code"));
        Map<String, Object> out = new LinkedHashMap<>(row);
        out.put("cus_name", bill.get("cus_name"));
        out.put("product_name", bill.get("product_name"));
        out.put("product_deadline", bill.get("product_deadline"));
        out.put("product_account_fmt", fmt(num(bill.get("product_account"))));
        out.put("date_of_payment", bill.get("date_of_payment"));
        out.put("redeem_amount_fmt", fmt(num(bill.get("redeem_amount"))));
        out.put("redeem_date", bill.get("redeem_date"));
        out.put("is_overdate", bill.get("is_overdate"));
        return out;
    }

    private static boolean billMatches(Map<String, Object> row, String info) {
        return contains(s(row.get("cus_name")), info) || contains(s(row.get("bill_code")), info);
    }

    private Object personalBills(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> rows = commissionRows("commissions", req.param("statics_month"),
                personOrMe(req, "personnel_ids"), csv(req.param("comm_item_ids")));
        for (Map<String, Object> row : rows) {
            Map<String, Object> bill = withBill(row);
            if (billMatches(bill, req.param("personnel_info"))) {
                bill.put("comm_mon_fmt", fmt(num(row.get("comm_mon"))));
                bill.put("tax_mon_fmt", fmt(num(row.get("tax_mon"))));
                bill.put("other_mon", fmt(num(row.get("other_mon"))));
                out.add(bill);
            }
        }
        return page(req, out);
    }

    /** 团队佣金核算：所选团队成员当月个人佣金合计。 */
    private Object teamMembersCommission(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : members(csv(req.param("dept_ids")))) {
            if (matches(p, req.param("personnel_info"))) {
                List<Map<String, Object>> rows = commissionRows("commissions", req.param("statics_month"), s(p.get("personnel_id")), null);
                Map<String, Object> row = personnel(p);
                row.put("personnel_comm_fmt", fmt(sum(rows, null, "comm_mon") + sum(rows, null, "tax_mon") + sum(rows, null, "other_mon")));
                out.add(row);
            }
        }
        return page(req, out);
    }

    // ---------------------------------------------------------------- 管理佣金

    private double managementSum(String month, String personnel) {
        List<Map<String, Object>> rows = commissionRows("team_commissions", month, personnel, null);
        return sum(rows, null, "act_team_comm_mon") + sum(rows, null, "tax_mon");
    }

    private List<Map<String, Object>> managementRows(StubServer.Request req, List<Map<String, Object>> people) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : people) {
            if (matches(p, req.param("personnel_info"))) {
                Map<String, Object> row = personnel(p);
                row.put("team_comm_mon_fmt", fmt(managementSum(req.param("statics_month"), s(p.get("personnel_id")))));
                out.add(row);
            }
        }
        return out;
    }

    private Object managementByManager(StubServer.Request req) {
        List<Map<String, Object>> rows = managementRows(req, subordinates(me(req)));
        double total = 0;
        for (Map<String, Object> row : rows) {
            total += num(row.get("team_comm_mon_fmt"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("team_comm_mon_fmt", fmt(total));
        data.put("saleman_data", page(req, rows));
        return data;
    }

    /** Managers of the chosen teams: members whom someone reports to. */
    private Object managementByDeptManager(StubServer.Request req) {
        List<Map<String, Object>> managers = new ArrayList<>();
        for (Map<String, Object> p : members(csv(req.param("dept_ids")))) {
            if (!subordinates(s(p.get("personnel_id"))).isEmpty()) {
                managers.add(p);
            }
        }
        return page(req, managementRows(req, managers));
    }

    private Object managementBySaleman(StubServer.Request req) {
        return page(req, managementRows(req, subordinates(req.param("personnel_id"))));
    }

    /** 管理佣金各项：11 老产品管理佣金，12 新产品管理佣金。 */
    private Object managementItems(StubServer.Request req) {
        List<Map<String, Object>> rows = commissionRows("team_commissions", req.param("statics_month"), req.param("personnel_id"), null);
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> p = person(req.param("personnel_id"));
        if (rows.isEmpty() || p == null) {
            return out;
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("base_rule_type", p.get("base_rule_type"));
        row.put("old_team_comm_mon_fmt", fmt(sum(rows, "11", "act_team_comm_mon") + sum(rows, "11", "tax_mon")));
        row.put("old_team_comm_mon_item", "11");
        row.put("new_team_comm_mon_fmt", fmt(sum(rows, "12", "act_team_comm_mon") + sum(rows, "12", "tax_mon")));
        row.put("new_team_comm_mon_item", "12");
        row.put("team_comm_mon_fmt", fmt(managementSum(req.param("statics_month"), req.param("personnel_id"))));
        out.add(row);
        return out;
    }

    private Object managementBills(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : commissionRows("team_commissions", req.param("statics_month"), req.param("personnel_id"),
                csv(req.param("comm_item_ids")))) {
            Map<String, Object> bill = withBill(row);
            if (billMatches(bill, req.param("personnel_info"))) {
                bill.put("category_name", bill.get("product_name"));
                bill.put("category_deadline", bill.get("product_deadline"));
                bill.put("redeem_account_fmt", bill.get("redeem_amount_fmt"));
                bill.put("act_team_comm_mon_fmt", fmt(num(row.get("act_team_comm_mon"))));
                bill.put("tax_mon_fmt", fmt(num(row.get("tax_mon"))));
                bill.put("team_comm_mon_fmt", fmt(num(row.get("act_team_comm_mon")) + num(row.get("tax_mon"))));
                out.add(bill);
            }
        }
        return page(req, out);
    }

    // ---------------------------------------------------------------- 特批申请

    private Object limitInit(StubServer.Request req) {
        Map<String, Object> data = new LinkedHashMap<>(db.table("limit_config").get(0));
        data.put("app_reason_list", copies(db.table("limit_reasons")));
        List<Map<String, Object>> approvers = new ArrayList<>();
        for (Map<String, Object> user : db.where("users", "superuser", "1")) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("approver_user", user.get("personnel_name"));
            row.put("approver_id", user.get("personnel_id"));
            approvers.add(row);
        }
        data.put("approver_id_list", approvers);
        return data;
    }

    private Object personnelList(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : db.table("salesmen")) {
            if (matches(p, req.param("search_info"))) {
                out.add(personnel(p));
            }
        }
        return page(req, out);
    }

    /** Stores the application waiting for the chosen approver, with its first flow step. */
    private Object limitCommit(StubServer.Request req) {
        Map<String, Object> config = db.table("limit_config").get(0);
        if (!"1".equals(s(config.get("is_current_app"))) || !s(config.get("limit_date")).equals(req.param("limit_date"))) {
            throw new StubServer.ApiError("001", "当前不在特批申请期内");
        }
        List<String> salesmen = csv(req.param("salesman_ids"));
        for (String id : salesmen) {
            if (person(id) == null) {
                throw new StubServer.ApiError("001", "业务员不存在：" + id);
            }
        }
        if (salesmen.isEmpty() || db.find("limit_reasons", "app_reason_code", req.param("app_reason_code")) == null
                || db.find("users", "personnel_id", req.param("approver_id")) == null || req.param("app_reason_remark").trim().isEmpty()) {
            throw new StubServer.ApiError("001", "申请信息不完整");
        }
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("app_id", String.valueOf(db.nextId("saleman_limit_apps", "app_id")));
        for (String key : Arrays.asList("limit_date", "salesman_ids", "app_reason_code", "approver_id", "app_reason_remark")) {
            app.put(key, req.param(key));
        }
        app.put("apply_personnel_id", me(req));
        app.put("app_state", "0");
        List<Map<String, Object>> flow = new ArrayList<>();
        Map<String, Object> step = new LinkedHashMap<>();
        step.put("flow_name", "提交申请");
        step.put("personnel_name", req.user().get("personnel_name"));
        step.put("flow_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        flow.add(step);
        app.put("flow_list", flow);
        db.add("saleman_limit_apps", app);
        return null;
    }

    // ---------------------------------------------------------------- 债权到期

    private Object timeRanges(StubServer.Request req) {
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> out = new ArrayList<>();
        Object[][] ranges = {{"本月到期", today.withDayOfMonth(1), today.withDayOfMonth(today.lengthOfMonth())},
                {"下月到期", today.plusMonths(1).withDayOfMonth(1), today.plusMonths(1).withDayOfMonth(today.plusMonths(1).lengthOfMonth())},
                {"三个月内到期", today, today.plusMonths(3)}};
        for (Object[] range : ranges) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("search_time_name", range[0]);
            row.put("search_start_date", range[1].toString());
            row.put("search_end_date", range[2].toString());
            out.add(row);
        }
        return out;
    }

    /** My customers' credits ending in the range, by customer; debt_expires -1 = all, 1 reminded, 0 not. */
    private Object expiringCredits(StubServer.Request req) {
        Map<String, Map<String, Object>> byCustomer = new LinkedHashMap<>();
        for (Map<String, Object> row : db.where("credit_expires", "owner_id", me(req))) {
            String end = LocalDate.now().plusDays((long) num(row.get("end_offset_days"))).toString();
            boolean inRange = end.compareTo(req.param("search_start_date")) >= 0 && end.compareTo(req.param("search_end_date")) <= 0;
            boolean state = "-1".equals(req.param("debt_expires")) || req.param("debt_expires").equals(s(row.get("debt_expires")));
            String name = req.param("search_name");
            boolean found = contains(s(row.get("cus_name")), name) || contains(s(row.get("mobile_phone")), name) || contains(s(row.get("id_card")), name);
            if (!inRange || !state || !found) {
                continue;
            }
            Map<String, Object> customer = byCustomer.computeIfAbsent(s(row.get("id_card")), k -> {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("cus_name", row.get("cus_name"));
                c.put("mobile_phone", row.get("mobile_phone"));
                c.put("id_card", row.get("id_card"));
                c.put("transa_list", new ArrayList<Map<String, Object>>());
                return c;
            });
            Map<String, Object> credit = new LinkedHashMap<>();
            for (String key : Arrays.asList("protocol_code", "debt_expires", "category_name", "product_account", "date_of_payment")) {
                credit.put(key, row.get(key));
            }
            credit.put("credit_end_date", end);
            ((List<Map<String, Object>>) customer.get("transa_list")).add(credit);
        }
        return page(req, new ArrayList<>(byCustomer.values()));
    }

    // ---------------------------------------------------------------- 客户维护

    private Map<String, Object> myCustomer(StubServer.Request req, String id) {
        Map<String, Object> customer = db.find("crm_customers", "costomer_id", id);
        if (customer == null || !me(req).equals(s(customer.get("owner_id")))) {
            throw new StubServer.ApiError("001", "受让人不存在");
        }
        return customer;
    }

    /** My customers, newest first; drop 1 = 已受让 (signed), 2 = 存量受让人; search by name, phone or ID. */
    private Object customers(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        String search = req.param("search");
        for (Map<String, Object> c : db.where("crm_customers", "owner_id", me(req))) {
            boolean dropped = "1".equals(req.param("drop")) ? "1".equals(s(c.get("sign_check")))
                    : !"2".equals(req.param("drop")) || "1".equals(s(c.get("is_conduct_stock")));
            boolean found = contains(s(c.get("customer_name")), search) || contains(s(c.get("contact_number")), search)
                    || contains(s(c.get("id_card")), search);
            if (dropped && found) {
                out.add(new LinkedHashMap<>(c));
            }
        }
        out.sort((a, b) -> s(b.get("create_timestamp")).compareTo(s(a.get("create_timestamp"))));
        return page(req, out);
    }

    private String crmMeaning(String dictCode, Object id) {
        for (Map<String, Object> row : db.where("crm_dicts", "dict_code", dictCode)) {
            if (s(row.get("sys_dict_data_id")).equals(s(id))) {
                return s(row.get("value_meaning"));
            }
        }
        return "";
    }

    private String relationMeaning(Object code) {
        for (Map<String, Object> row : db.where("wfc_dicts", "mwf_sys_dict_id", "1011")) {
            if (s(row.get("value_code")).equals(s(code))) {
                return s(row.get("value_meaning"));
            }
        }
        return "";
    }

    private Object customerInfo(StubServer.Request req) {
        Map<String, Object> c = new LinkedHashMap<>(myCustomer(req, req.param("costomer_id")));
        c.put("customer_level_str", crmMeaning("DATA00035", c.get("customer_level")));
        c.put("customer_state_str", crmMeaning("DATA00032", c.get("customer_state")));
        c.put("customer_sources_str", crmMeaning("DATA00005", c.get("customer_sources")));
        c.put("certificate_type_str", crmMeaning("DATA00056", c.get("certificate_type")));
        c.put("id_card_number", c.get("id_card"));
        // 收益卡（ioa/document 的客户详情）
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Map<String, Object> card : db.where("income_cards", "id_card", c.get("id_card"))) {
            Map<String, Object> row = new LinkedHashMap<>(card);
            row.put("card_owner_name", card.get("cus_name"));
            cards.add(row);
        }
        c.put("bankcard_list", cards);
        return c;
    }

    private Object crmDicts(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String code : csv(req.param("dict_code"))) {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> row : db.where("crm_dicts", "dict_code", code)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("value_meaning", row.get("value_meaning"));
                item.put("sys_dict_data_id", row.get("sys_dict_data_id"));
                data.add(item);
            }
            Map<String, Object> dict = new LinkedHashMap<>();
            dict.put("dict_code", code);
            dict.put("sys_dict_data", data);
            out.add(dict);
        }
        return out;
    }

    private Object dictId(String dictCode, String value, String label) {
        for (Map<String, Object> row : db.where("crm_dicts", "dict_code", dictCode)) {
            if (s(row.get("sys_dict_data_id")).equals(value)) {
                return row.get("sys_dict_data_id");
            }
        }
        throw new StubServer.ApiError("001", "请选择" + label);
    }

    /** Adds a customer of mine (new id) or changes one; an ID number may be used by one customer only. */
    private Object saveCustomer(StubServer.Request req) {
        if (req.param("customer_name").trim().isEmpty()) {
            throw new StubServer.ApiError("001", "他项资产受让人不能为空");
        }
        // 新增时不送 costomer_id，或送 0（ioa/document 的客户编辑）
        boolean added = req.param("costomer_id").isEmpty() || "0".equals(req.param("costomer_id"));
        Map<String, Object> c = added ? new LinkedHashMap<>() : myCustomer(req, req.param("costomer_id"));
        String idCard = req.param("id_card_number");
        for (Map<String, Object> other : db.table("crm_customers")) {
            if (!idCard.isEmpty() && other != c && idCard.equals(s(other.get("id_card")))) {
                throw new StubServer.ApiError("001", "证件号码已被其他受让人使用");
            }
        }
        c.put("customer_name", req.param("customer_name").trim());
        String[][] dicts = {{"customer_level", "DATA00035", "受让人等级"}, {"customer_state", "DATA00032", "受让人状态"},
                {"customer_sources", "DATA00005", "受让人来源"}, {"certificate_type", "DATA00056", "证件类型"}};
        for (String[] dict : dicts) {
            // 修改时未给出的项保持原值；证件类型可不填
            if (!req.param(dict[0]).isEmpty() || (!c.containsKey(dict[0]) && !dict[0].equals("certificate_type"))) {
                c.put(dict[0], dictId(dict[1], req.param(dict[0]), dict[2]));
            }
        }
        c.put("id_card", idCard);
        c.put("domicile_place", req.param("domicile_place"));
        c.put("remark", req.param("remark"));
        if (!req.param("contact_number").isEmpty()) {
            c.put("contact_number", req.param("contact_number"));
        }
        if (added) {
            c.put("costomer_id", (int) db.nextId("crm_customers", "costomer_id"));
            c.put("owner_id", me(req));
            c.put("create_timestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            c.put("is_conduct_stock", "0");
            c.put("sign_check", "0");
            c.put("star_level", "1");
            c.put("can_be_urgent_contact", "1");
            db.add("crm_customers", c);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("costomer_id", c.get("costomer_id"));
        return data;
    }

    private Object wfcDicts(StubServer.Request req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : db.where("wfc_dicts", "mwf_sys_dict_id", req.param("mwf_sys_dict_id"))) {
            if (req.param("p_mwf_sys_dict_data_id").equals(s(row.get("parent_code")))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("value_meaning", row.get("value_meaning"));
                item.put("value_code", row.get("value_code"));
                list.add(item);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sys_dict_list", list);
        return data;
    }

    private Object urgentContact(StubServer.Request req) {
        Map<String, Object> c = myCustomer(req, req.param("costomer_id"));
        String phone = s(c.get("urgent_contact_phone"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("urgent_contact_name", c.get("urgent_contact_name"));
        data.put("urgent_contact_phone", phone);
        data.put("urgent_contact_relation_name", relationMeaning(c.get("urgent_contact_relation")));
        data.put("urgent_contact_relation_hidden", phone.length() < 8 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
        data.put("can_be_urgent_contact", c.get("can_be_urgent_contact"));
        data.put("star_level", c.get("star_level"));
        return data;
    }

    private Object saveUrgentContact(StubServer.Request req) {
        Map<String, Object> c = myCustomer(req, req.param("costomer_id"));
        if ("0".equals(s(c.get("can_be_urgent_contact")))) {
            throw new StubServer.ApiError("001", "该受让人不能修改紧急联系人");
        }
        if (relationMeaning(req.param("urgent_contact_relation")).isEmpty()) {
            throw new StubServer.ApiError("001", "请选择与受让人关系");
        }
        c.put("urgent_contact_name", req.param("urgent_contact_name"));
        c.put("urgent_contact_phone", req.param("urgent_contact_phone"));
        c.put("urgent_contact_relation", req.param("urgent_contact_relation"));
        return null;
    }

    // ---------------------------------------------------------------- 收益卡

    /** The card, when it belongs to one of my customers. */
    private Map<String, Object> myCard(StubServer.Request req, String id) {
        Map<String, Object> card = db.find("income_cards", "mwf_inve_customer_card_id", id);
        if (card == null || db.find("crm_customers", "id_card", card.get("id_card")) == null
                || !me(req).equals(s(db.find("crm_customers", "id_card", card.get("id_card")).get("owner_id")))) {
            throw new StubServer.ApiError("001", "收益卡不存在");
        }
        return card;
    }

    private Object cards(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> card : db.where("income_cards", "id_card", req.param("id_card"))) {
            if (req.param("cus_name").equals(s(card.get("cus_name")))) {
                Map<String, Object> row = new LinkedHashMap<>(card);
                String no = s(card.get("card_no"));
                row.put("customer_card", no.substring(0, 4) + " **** **** " + no.substring(no.length() - 4));
                out.add(row);
            }
        }
        return out;
    }

    /** is_del "1": the card may be deleted; one bound to an investment may not. */
    private Object deleteCard(StubServer.Request req) {
        Map<String, Object> card = myCard(req, req.param("mwf_inve_customer_card_id"));
        if (!"1".equals(s(card.get("is_del"))) || "1".equals(s(card.get("is_bind")))) {
            throw new StubServer.ApiError("001", "该收益卡已绑定投资，不能删除");
        }
        db.table("income_cards").remove(card);
        return null;
    }

    private Object editCardPhoto(StubServer.Request req) {
        Map<String, Object> card = myCard(req, req.param("mwf_inve_customer_card_id"));
        if (db.file(req.param("bank_card_file_path")) == null) {
            throw new StubServer.ApiError("001", "图片不存在");
        }
        card.put("bank_card_file_path", req.param("bank_card_file_path"));
        return null;
    }

    /** A card number seen before gives its whole bank; otherwise its prefix gives the bank. */
    private Object bankOfCard(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> known = db.find("income_cards", "card_no", req.param("card_no"));
        Map<String, Object> row = new LinkedHashMap<>();
        if (known != null) {
            for (String key : Arrays.asList("bank_of_deposit", "bank_num", "bank_branch", "bank_of_deposit_pro", "bank_of_deposit_pro_code",
                    "bank_of_deposit_city", "bank_of_deposit_city_code")) {
                row.put(key, known.get(key));
            }
        } else {
            for (Map<String, Object> bin : db.table("bank_bins")) {
                if (req.param("card_no").startsWith(s(bin.get("card_prefix")))) {
                    row.put("bank_of_deposit", bin.get("bank_of_deposit"));
                }
            }
        }
        if (!row.isEmpty()) {
            row.put("bank_of_deposit_code_select", row.get("bank_of_deposit"));
            out.add(row);
        }
        return out;
    }

    /** New card (number of 16 digits or more, 11-digit phone, for a customer of mine) or the phone of one. */
    private Object saveCard(StubServer.Request req) {
        if (!req.param("mwf_inve_customer_card_id").isEmpty()) {
            Map<String, Object> card = myCard(req, req.param("mwf_inve_customer_card_id"));
            if (!req.param("reserved_phone").matches("\\d{11}")) {
                throw new StubServer.ApiError("001", "请输入正确手机号");
            }
            card.put("reserved_phone", req.param("reserved_phone"));
            return null;
        }
        Map<String, Object> customer = db.find("crm_customers", "id_card", req.param("id_card"));
        if (customer == null || !me(req).equals(s(customer.get("owner_id"))) || !req.param("cus_name").equals(s(customer.get("customer_name")))) {
            throw new StubServer.ApiError("001", "受让人不存在");
        }
        if (!req.param("card_no").matches("\\d{16,19}") || !req.param("reserved_phone").matches("\\d{11}")) {
            throw new StubServer.ApiError("001", "银行卡号或预留手机号有误");
        }
        if (db.find("income_cards", "card_no", req.param("card_no")) != null) {
            throw new StubServer.ApiError("001", "该银行卡已添加");
        }
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("mwf_inve_customer_card_id", String.valueOf(db.nextId("income_cards", "mwf_inve_customer_card_id")));
        for (String key : Arrays.asList("id_card", "cus_name", "card_no", "bank_of_deposit", "bank_of_deposit_pro", "bank_of_deposit_pro_code",
                "bank_of_deposit_city", "bank_of_deposit_city_code", "bank_branch", "bank_num", "reserved_phone", "bank_card_file_path")) {
            card.put(key, req.param(key));
        }
        card.put("create_timestamp_str", LocalDate.now().toString());
        card.put("is_del", "1");
        card.put("is_bind", "0");
        db.add("income_cards", card);
        return null;
    }

    private Object bankNumbers(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : db.table("bank_numbers")) {
            String query = req.param("query_params");
            if (contains(s(row.get("bank_name")), query) || s(row.get("bank_num")).startsWith(query)) {
                out.add(new LinkedHashMap<>(row));
            }
        }
        return page(req, out);
    }

    private Object upload(StubServer.Request req) {
        byte[] bytes = req.files.get("imgFile");
        if (bytes == null || bytes.length == 0) {
            throw new StubServer.ApiError("001", "没有上传文件");
        }
        return db.putFile(req.fileNames.get("imgFile"), bytes);
    }

    private Object picture(StubServer.Request req) {
        byte[] bytes = db.file(req.param("url"));
        if (bytes == null) {
            throw new StubServer.ApiError("404", "文件不存在");
        }
        return new StubServer.Raw(bytes, req.param("url").endsWith(".png") ? "image/png" : "image/jpeg");
    }

    // ---------------------------------------------------------------- 客户收益

    private Map<String, Object> incomeHeader(String salesman) {
        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, Object> p = person(salesman);
        data.put("team_name", p == null ? "" : team(p.get("team_id")).get("team_name"));
        data.put("salesman_name", p == null ? "" : p.get("personnel_name"));
        data.put("salesman_short_code", p == null ? "" : p.get("personnel_shortcode"));
        return data;
    }

    private static void addIncome(Map<String, Object> to, Map<String, Object> row) {
        for (String key : Arrays.asList("basic_income", "reward_income", "public_income")) {
            to.put(key, fmt(num(to.get(key)) + num(row.get(key))));
        }
        to.put("total_income", fmt(num(to.get("basic_income")) + num(to.get("reward_income")) + num(to.get("public_income"))));
    }

    /** A later page with no rows answers income_list null: the lists read that as "no more". */
    private Object incomeList(StubServer.Request req, Map<String, Object> data, List<Map<String, Object>> rows) {
        List<Map<String, Object>> shown = page(req, rows);
        data.put("income_list", shown.isEmpty() && !"1".equals(req.param("page")) ? null : shown);
        return data;
    }

    private Object incomeByCustomer(StubServer.Request req) {
        String salesman = personOrMe(req, "salesman_id");
        Map<String, Map<String, Object>> byCustomer = new LinkedHashMap<>();
        for (Map<String, Object> row : db.where("customer_incomes", "salesman_id", salesman)) {
            Map<String, Object> bill = db.find("invest_bills", "bill_code", row.get("bill_code"));
            if (req.param("statics_month").equals(s(row.get("statics_month"))) && contains(s(bill.get("cus_name")), req.param("cus_name"))) {
                Map<String, Object> customer = byCustomer.computeIfAbsent(s(row.get("cus_id")), k -> {
                    Map<String, Object> c = new LinkedHashMap<>();
                    c.put("cus_id", row.get("cus_id"));
                    c.put("cus_name", bill.get("cus_name"));
                    c.put("salesman_id", salesman);
                    return c;
                });
                customer.put("stock_amount", fmt(num(customer.get("stock_amount")) + num(bill.get("product_account"))));
                addIncome(customer, row);
            }
        }
        return incomeList(req, incomeHeader(salesman), new ArrayList<>(byCustomer.values()));
    }

    /** One customer's bills in the month, from the incomes of my salesmen or mine. */
    private Object incomeByBill(StubServer.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String salesman = me(req);
        String name = "";
        for (Map<String, Object> row : db.where("customer_incomes", "cus_id", req.param("cus_id"))) {
            String owner = s(row.get("salesman_id"));
            boolean visible = owner.equals(me(req)) || me(req).equals(s(person(owner).get("superior_id")));
            if (visible && req.param("statics_month").equals(s(row.get("statics_month")))) {
                Map<String, Object> bill = db.find("invest_bills", "bill_code", row.get("bill_code"));
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("financial_bill_code", bill.get("bill_code"));
                out.put("category_name", bill.get("product_name"));
                out.put("category_deadline", bill.get("product_deadline"));
                out.put("category_return_rate", row.get("category_return_rate"));
                out.put("product_account", fmt(num(bill.get("product_account"))));
                out.put("date_of_payment", bill.get("date_of_payment"));
                addIncome(out, row);
                rows.add(out);
                salesman = owner;
                name = s(bill.get("cus_name"));
            }
        }
        Map<String, Object> data = incomeHeader(salesman);
        data.put("cus_name", name);
        return incomeList(req, data, rows);
    }

    private Object incomeBySalesman(StubServer.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : members(csv(req.param("team_id")))) {
            if (!matches(p, req.param("salesman_name"))) {
                continue;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("salesman_id", p.get("personnel_id"));
            out.put("salesman_name", p.get("personnel_name"));
            out.put("salesman_short_code", p.get("personnel_shortcode"));
            out.put("total_income", fmt(0));
            for (Map<String, Object> row : db.where("customer_incomes", "salesman_id", p.get("personnel_id"))) {
                if (req.param("statics_month").equals(s(row.get("statics_month")))) {
                    addIncome(out, row);
                }
            }
            rows.add(out);
        }
        return incomeList(req, new LinkedHashMap<>(), rows);
    }

    // ---------------------------------------------------------------- 业绩统计

    private static final String[] ACHIEVEMENTS = {"add_deal", "redeem", "reinve_mon", "stock_deal", "his_highest_stock_deal",
            "increase_deal", "sea_his_highest_stock_deal", "sea_increase_deal", "clear_add"};

    /** Figures in 万元 (_fmt; in 元 for the month view, call_path 2) and in 元 (_fmt_org). */
    private static void figure(Map<String, Object> row, String key, double yuan, boolean inYuan) {
        row.put(key + "_fmt", fmt(inYuan ? yuan : yuan / 10000));
        row.put(key + "_fmt_org", fmt(yuan));
    }

    private Map<String, Object> achievement(String month, Object personnel) {
        for (Map<String, Object> row : db.where("achievements", "personnel_id", personnel)) {
            if (month.equals(s(row.get("statics_month")))) {
                return row;
            }
        }
        return null;
    }

    private Map<String, Object> personnelAchievement(String month, Map<String, Object> p, boolean inYuan) {
        Map<String, Object> a = achievement(month, p.get("personnel_id"));
        Map<String, Object> row = personnel(p);
        row.put("base_rule_type", p.get("base_rule_type"));
        for (String key : ACHIEVEMENTS) {
            figure(row, key.equals("reinve_mon") ? "reinve_mon" : "per_" + key, a == null ? 0 : num(a.get(key)), inYuan);
        }
        row.put("per_stock_deal_lev", a == null ? "" : a.get("stock_deal_lev"));
        row.put("per_stock_deal_lev_org", row.get("per_stock_deal_lev"));
        return row;
    }

    /** Mine without team_ids; with them, the teams' members (personnel_info: name or number). */
    private Object personnelAchievements(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        String month = req.param("statics_month");
        if (req.param("team_ids").isEmpty()) {
            Map<String, Object> p = person(me(req));
            if (p != null && achievement(month, me(req)) != null) {
                out.add(personnelAchievement(month, p, false));
            }
            return out;
        }
        for (Map<String, Object> p : members(csv(req.param("team_ids")))) {
            if (matches(p, req.param("personnel_info"))) {
                out.add(personnelAchievement(month, p, "2".equals(req.param("call_path"))));
            }
        }
        return page(req, out);
    }

    /** The bills a salesman (or I) holds at the end of the month. */
    private Object achievementBills(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        String monthEnd = req.param("statics_month").replaceAll("(\\d{4})(\\d{2})", "$1-$2-31");
        for (Map<String, Object> bill : db.where("invest_bills", "personnel_id", personOrMe(req, "personnel_ids"))) {
            if (s(bill.get("date_of_payment")).compareTo(monthEnd) <= 0 && billMatches(bill, req.param("personnel_info"))) {
                out.add(withBill(bill));
            }
        }
        return page(req, out);
    }

    private Object myAchievementParts(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> a = achievement(req.param("statics_month"), me(req));
        if (a != null) {
            Map<String, Object> row = new LinkedHashMap<>();
            String[][] keys = {{"per_add_ach_deal_fmt", "add_ach_deal"}, {"per_add_deal_fmt", "add_deal"}, {"per_redeem_base_fmt", "redeem_base"},
                    {"changepro_mon_fmt", "changepro_mon"}, {"per_stock_all_deal_fmt", "stock_deal"}, {"per_stock_all_fmt", "stock_all"},
                    {"per_stock_new_deal_fmt", "stock_new_deal"}, {"per_stock_new_fmt", "stock_new"}, {"per_stock_old_fmt", "stock_old"}};
            for (String[] key : keys) {
                row.put(key[0], fmt(num(a.get(key[1]))));
            }
            out.add(row);
        }
        return out;
    }

    /** Sums of the people's figures as team_* (and reinve_mon), with per-head increase and clear add. */
    private Map<String, Object> unitAchievement(String month, List<Map<String, Object>> people, boolean inYuan) {
        Map<String, Object> row = new LinkedHashMap<>();
        double[] sums = new double[ACHIEVEMENTS.length];
        for (Map<String, Object> p : people) {
            Map<String, Object> a = achievement(month, p.get("personnel_id"));
            for (int i = 0; i < sums.length; i++) {
                sums[i] += a == null ? 0 : num(a.get(ACHIEVEMENTS[i]));
            }
        }
        for (int i = 0; i < sums.length; i++) {
            String key = ACHIEVEMENTS[i].equals("add_deal") ? "add" : ACHIEVEMENTS[i];
            figure(row, key.equals("reinve_mon") ? "reinve_mon" : "team_" + key, sums[i], inYuan);
        }
        int heads = Math.max(1, people.size());
        figure(row, "team_per_increase_deal", sums[5] / heads, inYuan);
        figure(row, "team_per_clear_add", sums[8] / heads, inYuan);
        double stock = 0;
        for (Map<String, Object> p : people) {
            Map<String, Object> a = achievement(month, p.get("personnel_id"));
            stock += a == null ? 0 : num(a.get("stock_all"));
        }
        figure(row, "team_stock", stock, inYuan);
        return row;
    }

    /** Team rows (dept_id/dept_name name the team); call_path 2 keeps the teams of dept_ids. */
    private Object teamAchievements(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : csv(req.param("team_ids"))) {
            Map<String, Object> team = team(id);
            if (team == null || ("2".equals(req.param("call_path")) && !csv(req.param("dept_ids")).contains(s(team.get("dept_id"))))) {
                continue;
            }
            Map<String, Object> row = unitAchievement(req.param("statics_month"), members(Arrays.asList(id)), "2".equals(req.param("call_path")));
            row.put("dept_id", id);
            row.put("dept_name", team.get("team_name"));
            row.put("base_rule_type", person(s(team.get("leader_id"))).get("base_rule_type"));
            out.add(row);
        }
        return page(req, out);
    }

    private List<Map<String, Object>> deptPeople(Map<String, Object> dept) {
        List<String> teams = new ArrayList<>();
        for (Map<String, Object> team : db.table("sales_teams")) {
            Map<String, Object> owner = dept(team.get("dept_id"));
            if (owner == dept || s(owner.get("parent_id")).equals(s(dept.get("dept_id")))) {
                teams.add(s(team.get("team_id")));
            }
        }
        return members(teams);
    }

    private Map<String, Object> deptRow(String month, Map<String, Object> dept) {
        Map<String, Object> row = unitAchievement(month, deptPeople(dept), false);
        row.put("dept_id", dept.get("dept_id"));
        row.put("dept_name", dept.get("dept_name"));
        return row;
    }

    /** A chosen dept's child depts (or the dept itself when it has none). */
    private Object deptAchievements(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : csv(req.param("dept_ids"))) {
            List<Map<String, Object>> children = db.where("departments", "parent_id", id);
            for (Map<String, Object> dept : children.isEmpty() && dept(id) != null ? Arrays.asList(dept(id)) : children) {
                out.add(deptRow(req.param("statics_month"), dept));
            }
        }
        return page(req, out);
    }

    private Object viceTeams(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> vice : db.where("vice_teams", "vice_personnel_id", me(req))) {
            Map<String, Object> row = new LinkedHashMap<>(vice);
            row.put("is_init", out.isEmpty() ? "1" : "0");
            out.add(row);
        }
        return out;
    }

    private Object viceAchievements(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> vice = db.find("vice_teams", "vice_team_id", req.param("vice_team_id"));
        if (vice != null && s(vice.get("vice_personnel_id")).equals(req.param("vice_personnel_id"))) {
            for (Map<String, Object> dept : db.where("departments", "vice_team_id", req.param("vice_team_id"))) {
                out.add(deptRow(req.param("statics_month"), dept));
            }
        }
        return page(req, out);
    }

    /** 公司业绩：center 01 is the whole company. */
    private Object centerAchievements(StubServer.Request req) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (csv(req.param("cener_ids")).contains("01")) {
            list.add(unitAchievement(req.param("statics_month"), db.table("salesmen"), false));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("center_ach_list", list);
        return data;
    }

    // ---------------------------------------------------------------- 业务统计

    /** Rows whose day (today + day_offset) passes the test. */
    private List<Map<String, Object>> onDays(String table, Predicate<String> day) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : db.table(table)) {
            String date = LocalDate.now().plusDays((long) num(row.get("day_offset"))).toString();
            if (day.test(date)) {
                out.add(row);
            }
        }
        return out;
    }

    private Map<String, Object> typeSums(List<Map<String, Object>> rows) {
        Map<String, Object> sums = new LinkedHashMap<>();
        for (String type : Arrays.asList("1", "2", "3")) {
            double total = 0;
            for (Map<String, Object> row : rows) {
                total += type.equals(s(row.get("stat_type"))) ? num(row.get("principal_amount")) : 0;
            }
            sums.put(type, fmt(total));
        }
        return sums;
    }

    /** The day's and the month's (up to the day) sign / redeem-and-resign / redeem sums, POS cash and stock. */
    private Object tradeStatistics(StubServer.Request req) {
        String date = req.param("stat_date");
        Map<String, Object> day = typeSums(onDays("business_trades", date::equals));
        Map<String, Object> month = typeSums(onDays("business_trades", d -> d.substring(0, 7).equals(date.substring(0, 7)) && d.compareTo(date) <= 0));
        Map<String, Object> upToDay = typeSums(onDays("business_trades", d -> d.compareTo(date) <= 0));
        double cash = 0;
        for (Map<String, Object> pos : onDays("pos_trades", date::equals)) {
            cash += num(pos.get("pay_account"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cash_sum_fmt", fmt(cash));
        data.put("redeem_sum_fmt", day.get("3"));
        data.put("stock_sum_fmt", fmt(num(upToDay.get("1")) + num(upToDay.get("2")) - num(upToDay.get("3"))));
        data.put("stat_day_map", day);
        data.put("stat_month_map", month);
        return data;
    }

    private Object tradeDetails(StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : onDays("business_trades", req.param("stat_date")::equals)) {
            if (req.param("stat_type").equals(s(row.get("stat_type")))) {
                Map<String, Object> item = new LinkedHashMap<>(row);
                item.put("principal_amount_fmt", fmt(num(row.get("principal_amount"))));
                out.add(item);
            }
        }
        return page(req, out);
    }

    private Object posTrades(StubServer.Request req) {
        List<Map<String, Object>> list = new ArrayList<>();
        double cash = 0;
        for (Map<String, Object> pos : onDays("pos_trades", req.param("search_date")::equals)) {
            Map<String, Object> row = new LinkedHashMap<>(pos);
            row.put("pay_account", fmt(num(pos.get("pay_account"))));
            cash += num(pos.get("pay_account"));
            list.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cash_sum_fmt", fmt(cash));
        data.put("pos_list", list);
        return data;
    }
}
