/*
 * Part of the backend stand-in (see StubServer): mortgage packages once they are made (inve/*). A scanned
 * QR code is looked up as a package or a cabinet; packages wait in departments (cp_packages: status 1 to
 * sign, 2 signed and to be stored, 3 in a cabinet, 4 reported wrong or returned; depts = the departments
 * it waits in); signing, reporting an error or a return (a remand asks for a second submission first),
 * putting packages into a cabinet (cp_cabinets), handover slips (cp_delivers: the region from regions,
 * receiving departments from departments, the mail photo kept as an upload, which CommissionApi takes;
 * signing a package marks it on its open slips) and file transfers (cp_shift_applies: approving or
 * withdrawing adds a flow step and closes the transfer's row in approvals). Error reasons come from
 * cp_error_reasons, people from users.
 */
package moa.stub;

import java.lang.reflect.Type;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

class PackageApi {

    private static final Type ROWS = new TypeToken<List<Map<String, Object>>>() {
    }.getType();

    private final Db db;

    PackageApi(StubServer server) {
        this.db = server.db;
        server.route("inve/getPageTypeCreditPackageMoa.do", this::pageType);
        server.route("inve/getCreditPackageListByTypeMoa.do", this::todo);
        server.route("inve/getCreditPackageInfoByIdMoa.do", this::signInfo);
        server.route("inve/getCreditPackageErrorReasonMoa.do", req -> db.table("cp_error_reasons"));
        server.route("inve/saveCreditPackageSignMoa.do", this::sign);
        server.route("inve/getCreditInfoInStoreByQrCodeMoa.do", req -> info(pkg(req.param("wms_inve_credit_pkg_id")), req));
        server.route("inve/getCreditInfoAddDeliverByQrCodeMoa.do", req -> info(pkg(req.param("wms_inve_credit_pkg_id")), req));
        server.route("inve/addCreditPackageValidMoa.do", this::valid);
        server.route("inve/saveCreditPackageInStoreMoa.do", this::store);
        server.route("inve/getCreditDeliverInfoListMoa.do", this::slips);
        server.route("inve/getDeliverCreditPackageInfoListMoa.do", this::slipPackages);
        server.route("inve/getCreditDeliverReceptRegionListMoa.do", req -> db.table("regions"));
        server.route("inve/getCreditDeliverReceptDeptListMoa.do", req -> departments());
        server.route("inve/saveCreditDeliverMoa.do", this::saveSlip);
        server.route("inve/getShiftApplayInfoMoa.do", this::shift);
        server.route("inve/approvalShiftApplyMoa.do", this::approveShift);
        server.route("inve/recallShiftApplyMoa.do", this::recallShift);
    }

    private static String s(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static List<String> ids(String text) {
        List<String> out = new ArrayList<>();
        for (String id : text.split(",")) {
            if (!id.trim().isEmpty()) {
                out.add(id.trim());
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> row, String key) {
        Object v = row.get(key);
        if (!(v instanceof List)) {
            v = new ArrayList<Map<String, Object>>();
            row.put(key, v);
        }
        return (List<Map<String, Object>>) v;
    }

    private static List<Map<String, Object>> page(StubServer.Request req, List<Map<String, Object>> rows) {
        int page = req.param("page").isEmpty() ? 1 : Integer.parseInt(req.param("page"));
        int size = req.param("page_size").isEmpty() ? 10 : Integer.parseInt(req.param("page_size"));
        return Db.page(rows, page, size);
    }

    private Map<String, Object> pkg(String id) {
        Map<String, Object> pkg = db.find("cp_packages", "wms_inve_credit_pkg_id", id);
        if (pkg == null) {
            throw new StubServer.ApiError("001", "抵押包不存在");
        }
        return pkg;
    }

    /** Whether the package is in the given status and waits in the user's department. */
    private static boolean waits(Map<String, Object> pkg, StubServer.Request req, String status) {
        return status.equals(s(pkg, "status")) && ids(s(pkg, "depts")).contains(s(req.user(), "dept_id"));
    }

    /** Adds a line to the package's handling history: the time, who, and what was done. */
    private static void log(Map<String, Object> pkg, StubServer.Request req, String state, String what) {
        Map<String, Object> oper = new LinkedHashMap<>();
        oper.put("oper_name", state);
        oper.put("remark", now().substring(0, 16) + " " + s(req.user(), "personnel_name") + " " + what);
        list(pkg, "opers").add(oper);
    }

    private String region(String number) {
        Map<String, Object> region = db.find("regions", "region_number", number);
        return region == null ? number : s(region, "region_name");
    }

    /** A scanned code: a package ("1" sign, or "4" in the storage screen) or a cabinet ("3", or "5" there). */
    private Object pageType(StubServer.Request req) {
        boolean storage = "3".equals(req.param("in_page_type"));
        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, Object> pkg = db.find("cp_packages", "qr_code", req.param("qr_code_info"));
        Map<String, Object> cabinet = db.find("cp_cabinets", "qr_code", req.param("qr_code_info"));
        if (pkg != null) {
            data.put("to_page_type", storage ? "4" : "1");
            data.put("wms_inve_credit_pkg_id", s(pkg, "wms_inve_credit_pkg_id"));
        } else if (cabinet != null) {
            data.put("to_page_type", storage ? "5" : "3");
            data.put("wms_inve_credit_cabinet_id", s(cabinet, "wms_inve_credit_cabinet_id"));
            data.put("cabinet_name", s(cabinet, "cabinet_name"));
        } else {
            throw new StubServer.ApiError("001", "无法识别该二维码");
        }
        return data;
    }

    /** Packages waiting in the user's department: oper_type 1 to sign, 2 to handle (store). */
    private Object todo(StubServer.Request req) {
        String status = "2".equals(req.param("oper_type")) ? "2" : "1";
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> pkg : db.table("cp_packages")) {
            if (waits(pkg, req, status)) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : Arrays.asList("wms_inve_credit_pkg_id", "cre_pkg_code", "cre_per_name", "remark", "cabinet_name")) {
                    row.put(key, s(pkg, key));
                }
                rows.add(row);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("credit_count", String.valueOf(rows.size()));
        data.put("packageList", page(req, rows));
        return data;
    }

    /** The sign screen: the buttons show only while the package waits for the user's department to sign it. */
    private Object signInfo(StubServer.Request req) {
        Map<String, Object> pkg = pkg(req.param("wms_inve_credit_pkg_id"));
        boolean mine = waits(pkg, req, "1");
        Map<String, Object> data = info(pkg, req);
        for (String key : Arrays.asList("cre_type", "sign_tip", "is_over_time")) {
            data.put(key, s(pkg, key));
        }
        data.put("is_sign", mine ? "1" : "0");
        data.put("is_error", mine ? s(pkg, "is_error") : "0");
        data.put("is_return", mine ? s(pkg, "is_return") : "0");
        return data;
    }

    /** A package's details, its contents and its handling history. */
    private Map<String, Object> info(Map<String, Object> pkg, StubServer.Request req) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : Arrays.asList("wms_inve_credit_pkg_id", "cre_pkg_code", "cre_per_name", "pledge_type", "error_remark")) {
            data.put(key, s(pkg, key));
        }
        List<Map<String, Object>> contents = new ArrayList<>();
        for (Map<String, Object> content : list(pkg, "contents")) {
            contents.add(new LinkedHashMap<>(content));
        }
        data.put("packageContentList", contents);
        data.put("is_modify", "2".equals(s(pkg, "status")) || "3".equals(s(pkg, "status")) ? "1" : "0");
        data.put("is_display", list(pkg, "opers").isEmpty() ? "0" : "1");
        data.put("operList", list(pkg, "opers"));
        return data;
    }

    /**
     * Signs (oper_type 1), reports an error (2) or returns (3) a package waiting for the user's department.
     * A package with a remand answers is_remand "1" on the first submission: sources 0 and 1 are notices
     * (the sign is saved), 2 and 3 save nothing until it is submitted again with submit_flag 1.
     */
    private Object sign(StubServer.Request req) {
        Map<String, Object> pkg = pkg(req.param("wms_inve_credit_pkg_id"));
        if (!waits(pkg, req, "1")) {
            throw new StubServer.ApiError("001", "该抵押包不在您的待签收中");
        }
        if (req.param("sign_num").isEmpty()) {
            throw new StubServer.ApiError("001", "定位失败，请重新定位");
        }
        String oper = req.param("oper_type");
        List<String> reasons = new ArrayList<>();
        if ("1".equals(oper)) {
            if ("1".equals(s(pkg, "is_over_time")) && req.param("overtime_reason").trim().isEmpty()) {
                throw new StubServer.ApiError("001", "请填写超时原因");
            }
        } else if ("2".equals(oper) || "3".equals(oper)) {
            for (String id : ids(req.param("error_reason"))) {
                Map<String, Object> reason = db.find("cp_error_reasons", "reason_id", id);
                if (reason == null) {
                    throw new StubServer.ApiError("001", "理由不存在");
                }
                reasons.add(s(reason, "reason_name"));
            }
            if (reasons.isEmpty() || req.param("error_remark").trim().isEmpty()) {
                throw new StubServer.ApiError("001", "请选择理由并填写备注");
            }
        } else {
            throw new StubServer.ApiError("001", "未知的操作");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_remand", "0");
        String source = s(pkg, "remand_source");
        if (!source.isEmpty() && !"1".equals(req.param("submit_flag"))) {
            data.put("is_remand", "1");
            data.put("remand_source", source);
            data.put("remand_content", s(pkg, "remand_content"));
            if ("2".equals(source) || "3".equals(source)) {
                return data;
            }
        }
        pkg.put("remand_source", "");
        String where = region(req.param("sign_num"));
        if ("1".equals(oper)) {
            pkg.put("status", "2");
            pkg.put("depts", s(req.user(), "dept_id"));
            String late = "1".equals(s(pkg, "is_over_time")) ? "，超时原因：" + req.param("overtime_reason") : "";
            pkg.put("is_over_time", "0");
            log(pkg, req, "待处理", "签收（" + where + "）" + late + "，待入库");
            for (Map<String, Object> slip : db.table("cp_delivers")) {
                boolean open = false;
                for (Map<String, Object> item : list(slip, "packages")) {
                    if (s(item, "wms_inve_credit_pkg_id").equals(s(pkg, "wms_inve_credit_pkg_id"))) {
                        item.put("is_sign", "1");
                    }
                    open |= !"1".equals(s(item, "is_sign"));
                }
                if (!open) {
                    slip.put("deliver_status", "2");
                }
            }
        } else {
            String what = "2".equals(oper) ? "报错" : "退回";
            pkg.put("status", "4");
            pkg.put("error_remark", String.join("、", reasons) + "：" + req.param("error_remark"));
            log(pkg, req, "中断", what + "（" + where + "）：" + pkg.get("error_remark"));
        }
        return data;
    }

    /**
     * Checks a scanned package before it joins a list: oper_type 2 the storage list (it must be signed and
     * waiting in the user's department), 1 a handover slip (it must not be on its way or reported wrong).
     */
    private Object valid(StubServer.Request req) {
        Map<String, Object> pkg = pkg(req.param("wms_inve_credit_pkg_id"));
        if (ids(req.param("wms_inve_credit_pkg_ids")).contains(s(pkg, "wms_inve_credit_pkg_id"))) {
            throw new StubServer.ApiError("001", "该抵押包已在列表中");
        }
        String status = s(pkg, "status");
        if ("2".equals(req.param("oper_type"))) {
            if ("3".equals(status)) {
                throw new StubServer.ApiError("001", "该抵押包已入库");
            }
            if (!waits(pkg, req, "2")) {
                throw new StubServer.ApiError("001", "该抵押包不在您的待入库中");
            }
        } else if ("1".equals(status)) {
            throw new StubServer.ApiError("001", "该抵押包尚未签收，不能交接");
        } else if ("4".equals(status)) {
            throw new StubServer.ApiError("001", "该抵押包已报错，不能交接");
        }
        return null;
    }

    /** Puts the signed packages into the cabinet. */
    private Object store(StubServer.Request req) {
        Map<String, Object> cabinet = db.find("cp_cabinets", "wms_inve_credit_cabinet_id", req.param("wms_inve_credit_cabinet_id"));
        if (cabinet == null) {
            throw new StubServer.ApiError("001", "档案柜不存在");
        }
        List<Map<String, Object>> packages = new ArrayList<>();
        for (String id : ids(req.param("wms_inve_credit_pkg_ids"))) {
            Map<String, Object> pkg = pkg(id);
            if (!waits(pkg, req, "2")) {
                throw new StubServer.ApiError("001", s(pkg, "cre_pkg_code") + "不在您的待入库中");
            }
            packages.add(pkg);
        }
        if (packages.isEmpty()) {
            throw new StubServer.ApiError("001", "无抵押包数据");
        }
        for (Map<String, Object> pkg : packages) {
            pkg.put("status", "3");
            pkg.put("depts", "");
            pkg.put("wms_inve_credit_cabinet_id", s(cabinet, "wms_inve_credit_cabinet_id"));
            pkg.put("cabinet_name", s(cabinet, "cabinet_name"));
            log(pkg, req, "待处理", "入库（" + s(cabinet, "cabinet_name") + "）");
        }
        return null;
    }

    /** The departments a slip can go to. */
    private Object departments() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> dept : db.table("departments")) {
            if (!"0".equals(s(dept, "parent_id"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("dept_id", s(dept, "dept_id"));
                row.put("dept_name", s(dept, "dept_name"));
                rows.add(row);
            }
        }
        return rows;
    }

    private boolean receives(Map<String, Object> slip, StubServer.Request req) {
        return ids(s(slip, "rece_depts")).contains(s(req.user(), "dept_id"));
    }

    /** Slips to the user's department (deliver_type 1) or made by the user (2), by deliver_status, newest first. */
    private Object slips(StubServer.Request req) {
        String me = s(req.user(), "user_code");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> slip : db.table("cp_delivers")) {
            boolean mine = "2".equals(req.param("deliver_type")) ? me.equals(s(slip, "create_user_code")) : receives(slip, req);
            if (mine && (req.param("deliver_status").isEmpty() || req.param("deliver_status").equals(s(slip, "deliver_status")))) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : Arrays.asList("wms_inve_credit_deliver_id", "rece_region", "post_num", "create_datetime", "deliver_status")) {
                    row.put(key, s(slip, key));
                }
                row.put("cre_pkg_count", String.valueOf(list(slip, "packages").size()));
                rows.add(row);
            }
        }
        rows.sort((a, b) -> s(b, "create_datetime").compareTo(s(a, "create_datetime")));
        return page(req, rows);
    }

    /** A slip's packages: all, not signed (deliver_type 1) or signed (2). */
    private Object slipPackages(StubServer.Request req) {
        Map<String, Object> slip = db.find("cp_delivers", "wms_inve_credit_deliver_id", req.param("wms_inve_credit_deliver_id"));
        if (slip == null || !(receives(slip, req) || s(req.user(), "user_code").equals(s(slip, "create_user_code")))) {
            throw new StubServer.ApiError("001", "交接单不存在");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> item : list(slip, "packages")) {
            boolean signed = "1".equals(s(item, "is_sign"));
            String type = req.param("deliver_type");
            if (type.isEmpty() || "2".equals(type) == signed) {
                Map<String, Object> pkg = pkg(s(item, "wms_inve_credit_pkg_id"));
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : Arrays.asList("wms_inve_credit_pkg_id", "cre_pkg_code", "cre_per_name", "remark")) {
                    row.put(key, s(pkg, key));
                }
                row.put("is_sign", signed ? "1" : "0");
                rows.add(row);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cre_pkg_count", String.valueOf(rows.size()));
        data.put("packageList", page(req, rows));
        return data;
    }

    /** Saves a handover slip: its packages with the ticked contents leave for the receiving departments. */
    private Object saveSlip(StubServer.Request req) {
        String json = req.param("credit_pkg_infos");
        List<Map<String, Object>> infos = json.isEmpty() ? null : StubServer.GSON.fromJson(json, ROWS);
        if (infos == null || infos.isEmpty()) {
            throw new StubServer.ApiError("001", "无抵押包数据");
        }
        if (db.find("regions", "region_number", req.param("rece_num")) == null) {
            throw new StubServer.ApiError("001", "请选择接收地域");
        }
        List<String> depts = ids(req.param("rece_depts"));
        for (String dept : depts) {
            if (db.find("departments", "dept_id", dept) == null) {
                throw new StubServer.ApiError("001", "接收部门不存在");
            }
        }
        boolean post = "1".equals(req.param("is_post"));
        if (depts.isEmpty() || req.param("sign_num").isEmpty()
                || post && (req.param("post_num").isEmpty() || db.file(req.param("file_path")) == null)) {
            throw new StubServer.ApiError("001", depts.isEmpty() ? "请选择接收部门" : req.param("sign_num").isEmpty()
                    ? "定位失败，请重新定位" : "请填写邮寄单号并上传单据照片");
        }
        List<Map<String, Object>> items = new ArrayList<>();
        List<Map<String, Object>> packages = new ArrayList<>();
        for (Map<String, Object> info : infos) {
            Map<String, Object> pkg = pkg(s(info, "wms_inve_credit_pkg_id"));
            if (packages.contains(pkg) || "1".equals(s(pkg, "status")) || "4".equals(s(pkg, "status"))) {
                throw new StubServer.ApiError("001", s(pkg, "cre_pkg_code") + "不能交接");
            }
            List<String> ticked = new ArrayList<>();
            for (Map<String, Object> content : list(info, "packageContentList")) {
                if ("1".equals(s(content, "is_selected"))) {
                    ticked.add(s(content, "wms_inve_credit_content_id"));
                }
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("wms_inve_credit_pkg_id", s(pkg, "wms_inve_credit_pkg_id"));
            item.put("is_sign", "0");
            item.put("wms_inve_credit_content_ids", String.join(",", ticked));
            items.add(item);
            packages.add(pkg);
        }
        Map<String, Object> slip = new LinkedHashMap<>();
        slip.put("wms_inve_credit_deliver_id", String.valueOf(db.nextId("cp_delivers", "wms_inve_credit_deliver_id")));
        slip.put("rece_num", req.param("rece_num"));
        slip.put("rece_region", region(req.param("rece_num")));
        slip.put("rece_depts", String.join(",", depts));
        slip.put("is_post", post ? "1" : "0");
        slip.put("post_num", post ? req.param("post_num") : "");
        slip.put("file_path", post ? req.param("file_path") : "");
        slip.put("sign_num", req.param("sign_num"));
        slip.put("create_user_code", s(req.user(), "user_code"));
        slip.put("create_datetime", now());
        slip.put("deliver_status", "1");
        slip.put("packages", items);
        db.add("cp_delivers", slip);
        for (int i = 0; i < packages.size(); i++) {
            Map<String, Object> pkg = packages.get(i);
            List<String> ticked = ids(s(items.get(i), "wms_inve_credit_content_ids"));
            for (Map<String, Object> content : list(pkg, "contents")) {
                content.put("is_selected", ticked.contains(s(content, "wms_inve_credit_content_id")) ? "1" : "0");
            }
            pkg.put("status", "1");
            pkg.put("depts", String.join(",", depts));
            pkg.put("wms_inve_credit_cabinet_id", "");
            pkg.put("cabinet_name", "");
            pkg.put("remark", "交接单：" + slip.get("rece_region") + "接收");
            log(pkg, req, "待处理", "交接至" + slip.get("rece_region") + "，待签收");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("wms_inve_credit_deliver_id", slip.get("wms_inve_credit_deliver_id"));
        return data;
    }

    private Map<String, Object> transfer(StubServer.Request req) {
        Map<String, Object> shift = db.find("cp_shift_applies", "wms_inve_credit_req_id", req.param("wms_inve_credit_req_id"));
        String me = s(req.user(), "user_code");
        if (shift == null || !(me.equals(s(shift, "apply_user_code")) || me.equals(s(shift, "approve_user_code")))) {
            throw new StubServer.ApiError("001", "调档申请不存在");
        }
        return shift;
    }

    /** A file transfer with its packages and flow; the applicant may withdraw it (transa_type 0) while it waits. */
    private Object shift(StubServer.Request req) {
        Map<String, Object> shift = transfer(req);
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : Arrays.asList("wms_inve_credit_req_id", "cus_name", "financial_bill_code", "category_name",
                "product_account", "salesman_name", "order_date")) {
            data.put(key, s(shift, key));
        }
        data.put("is_withdraw", "0".equals(req.param("transa_type")) && "1".equals(s(shift, "state"))
                && s(req.user(), "user_code").equals(s(shift, "apply_user_code")) ? "1" : "0");
        List<Map<String, Object>> credits = new ArrayList<>();
        for (String id : ids(s(shift, "credit_pkg_ids"))) {
            Map<String, Object> pkg = pkg(id);
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : Arrays.asList("cre_pkg_code", "cre_per_name", "crepg_end_date", "is_suspend")) {
                row.put(key, s(pkg, key));
            }
            row.put("loca_num", (s(pkg, "cabinet_name") + " " + s(pkg, "loca_num")).trim());
            credits.add(row);
        }
        data.put("creditList", credits);
        data.put("Rows", list(shift, "Rows"));
        return data;
    }

    private Map<String, Object> step(StubServer.Request req, String task, String advice, String status) {
        Map<String, Object> step = new LinkedHashMap<>();
        step.put("taskName", task);
        step.put("approvers", s(req.user(), "personnel_name"));
        step.put("personnel_postName", s(req.user(), "personnel_postname"));
        step.put("personnel_deptName", s(req.user(), "personnel_deptname"));
        step.put("approveTime", now());
        step.put("approveTimeInterval", "");
        step.put("approveAdvice", advice);
        step.put("approve_status", status);
        return step;
    }

    /** The transfer is decided or withdrawn: its rows in the home approvals list are done with. */
    private void close(Map<String, Object> shift, String state) {
        shift.put("state", state);
        for (Map<String, Object> approval : db.where("approvals", "order_id", s(shift, "wms_inve_credit_req_id"))) {
            if ("WFC".equals(s(approval, "sys_name")) && "3".equals(s(approval, "business_type"))) {
                approval.put("done", "1");
            }
        }
    }

    /** The approver agrees (pass 1) or refuses (0, advice needed); the waiting step gets the answer. */
    private Object approveShift(StubServer.Request req) {
        Map<String, Object> shift = transfer(req);
        if (!"1".equals(s(shift, "state")) || !s(req.user(), "user_code").equals(s(shift, "approve_user_code"))) {
            throw new StubServer.ApiError("001", "该申请不在您的待审批中");
        }
        boolean pass = "1".equals(req.param("pass"));
        if (!pass && req.param("advice").trim().isEmpty()) {
            throw new StubServer.ApiError("001", "请输入审批意见");
        }
        for (Map<String, Object> step : list(shift, "Rows")) {
            if ("0".equals(s(step, "approve_status"))) {
                step.putAll(step(req, s(step, "taskName"), req.param("advice"), pass ? "1" : "2"));
            }
        }
        close(shift, pass ? "2" : "3");
        return null;
    }

    /** The applicant withdraws a waiting transfer with a reason; the waiting step gives way to it. */
    private Object recallShift(StubServer.Request req) {
        Map<String, Object> shift = transfer(req);
        if (!"1".equals(s(shift, "state")) || !s(req.user(), "user_code").equals(s(shift, "apply_user_code"))) {
            throw new StubServer.ApiError("001", "该申请不能撤回");
        }
        if (req.param("advice").trim().isEmpty()) {
            throw new StubServer.ApiError("001", "请输入撤销原因");
        }
        list(shift, "Rows").removeIf(step -> "0".equals(s(step, "approve_status")));
        list(shift, "Rows").add(step(req, "撤回", req.param("advice"), "2"));
        close(shift, "4");
        return null;
    }
}
