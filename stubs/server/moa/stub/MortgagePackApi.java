/*
 * Part of the backend stand-in (see StubServer): the user's mortgage packages (mortgage_packs: to make
 * and made, with their contracts, houses, pictures and steps), the picture uploads and files they show,
 * and the house-loan bills (house_loan_bills) with their dictionaries (wms_dicts) and supplement uploads.
 */
package moa.stub;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MortgagePackApi {

    private static final String PACKS = "mortgage_packs";
    private static final String BILLS = "house_loan_bills";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final Db db;

    MortgagePackApi(StubServer server) {
        this.db = server.db;
        server.route("ifcm/getMortgageClaimPackageListInfo.do", this::packList);
        server.route("ifcm/initMortgageClaimPackageInfo.do", this::initPack);
        server.route("ifcm/saveMortgageClaimPackageInfo.do", this::savePack);
        server.route("ifcm/getMortgageClaimPackageInfo.do", this::packInfo);
        server.route("ifcm/saveFileInfo.do", this::upload);
        server.route("ifcm/getImgInfo.do", this::file);
        server.route("wms/getDataDict.do", this::dict);
        server.route("wms/searchHouseLoanList.do", this::billList);
        server.route("wms/searchHouseLoanInfo.do", this::billInfo);
        server.route("wms/houseLoanUploadStepOne.do", this::upload);
        server.route("wms/houseLoanUploadStepTwo.do", this::billUpload);
        server.route("wms/getImg.do", this::file);
    }

    /** The user's packages: crpmaking_result "1" to make, "2" made, "" all; searched by name or address. */
    private Object packList(StubServer.Request req) {
        String me = me(req);
        String result = req.param("crpmaking_result");
        String search = req.param("search_content").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> pack : db.table(PACKS)) {
            if (!me.equals(text(pack, "make_user_code")) || (!result.isEmpty() && !result.equals(text(pack, "crpmaking_result")))) {
                continue;
            }
            List<Map<String, Object>> houses = houses(pack);
            boolean found = search.isEmpty() || text(pack, "cre_per_name").contains(search);
            for (Map<String, Object> house : houses) {
                found |= text(house, "house_address").contains(search);
            }
            if (found) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("crp_unique_identifier", pack.get("crp_unique_identifier"));
                row.put("cre_per_name", pack.get("cre_per_name"));
                row.put("cover_add", cover(pack));
                row.put("house_address", houses.isEmpty() ? "" : houses.get(0).get("house_address"));
                row.put("crpmaking_result", pack.get("crpmaking_result"));
                rows.add(row);
            }
        }
        return Db.page(rows, number(req, "page", 1), number(req, "pagesize", 10));
    }

    /** Initial_sort_id 1 opens a package to make, 2 a made one to upload its pictures again. */
    private Object initPack(StubServer.Request req) {
        Map<String, Object> pack = pack(req);
        boolean made = "2".equals(text(pack, "crpmaking_result"));
        if ("1".equals(req.param("Initial_sort_id")) && made) {
            throw new StubServer.ApiError("001", "该抵押包已制作完成");
        }
        if ("2".equals(req.param("Initial_sort_id")) && !made) {
            throw new StubServer.ApiError("001", "该抵押包尚未制作");
        }
        Map<String, Object> data = details(pack);
        Set<String> linked = linked(pack);
        List<Map<String, Object>> protocols = new ArrayList<>();
        for (Map<String, Object> protocol : list(pack, "protocol_list")) {
            if (!linked.contains(text(protocol, "ifc_cre_loan_protocol_info_id"))) {
                protocols.add(protocol);
            }
        }
        data.put("protocol_list", protocols);
        return data;
    }

    /** Saves the amount, dates, linked contracts and pictures; the package is made and gets a step. */
    private Object savePack(StubServer.Request req) {
        Map<String, Object> pack = pack(req);
        boolean made = "2".equals(text(pack, "crpmaking_result"));
        if (made && !req.param("crp_id").equals(text(pack, "crp_id"))) {
            throw new StubServer.ApiError("001", "抵押包编号不符");
        }
        double amount;
        try {
            amount = Double.parseDouble(req.param("cre_pledge_mon"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            throw new StubServer.ApiError("001", "抵押金额有误");
        }
        String start = req.param("other_start_date");
        String end = req.param("other_end_date");
        if (start.isEmpty() || end.isEmpty() || start.compareTo(end) > 0) {
            throw new StubServer.ApiError("001", "他项权证有效期有误");
        }
        List<Map<String, Object>> sent = StubServer.GSON.fromJson(req.param("pictureList"),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        if (sent == null || sent.isEmpty()) {
            throw new StubServer.ApiError("001", "请上传抵押包图片");
        }
        List<Map<String, Object>> pictures = new ArrayList<>();
        for (Map<String, Object> picture : sent) {
            String address = text(picture, "pic_address");
            if (db.file(address) == null) {
                throw new StubServer.ApiError("001", "图片不存在：" + address);
            }
            String id = "PIC" + System.nanoTime();
            for (Map<String, Object> old : list(pack, "pictureList")) {
                if (address.equals(text(old, "pic_address"))) {
                    id = text(old, "pic_unique_identifier");
                }
            }
            Map<String, Object> kept = new LinkedHashMap<>();
            kept.put("pic_address", address);
            kept.put("pic_unique_identifier", id);
            kept.put("is_cover", "1".equals(text(picture, "is_cover")) ? "1" : "0");
            pictures.add(kept);
        }
        Set<String> linked = linked(pack);
        for (String id : req.param("protocol_ids").split(",")) {
            if (!id.trim().isEmpty()) {
                linked.add(id.trim());
            }
        }
        if (!made) {
            long max = 0;
            for (Map<String, Object> other : db.table(PACKS)) {
                String crpId = text(other, "crp_id");
                max = crpId.startsWith("DYB") ? Math.max(max, Long.parseLong(crpId.substring(3))) : max;
            }
            pack.put("crp_id", String.format("DYB%06d", max + 1));
        }
        pack.put("cre_pledge_mon", req.param("cre_pledge_mon"));
        pack.put("other_start_date", start);
        pack.put("other_end_date", end);
        pack.put("protocol_ids", String.join(",", linked));
        pack.put("pictureList", pictures);
        pack.put("crpmaking_result", "2");
        pack.put("is_back", "0");
        Map<String, Object> user = req.user();
        Map<String, Object> step = new LinkedHashMap<>();
        step.put("approval_user_name", user.get("personnel_name"));
        step.put("approval_user_deptName", user.get("personnel_deptname"));
        step.put("approval_user_duty", user.get("personnel_postname"));
        step.put("approval_result", made ? "重新上传图片" : "制作完成");
        step.put("approval_time", LocalDateTime.now().format(TIME));
        List<Map<String, Object>> flow = new ArrayList<>(list(pack, "flow_info"));
        flow.add(step);
        pack.put("flow_info", flow);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("crp_id", pack.get("crp_id"));
        data.put("cre_per_name", pack.get("cre_per_name"));
        data.put("cre_pledge_mon", pack.get("cre_pledge_mon"));
        return data;
    }

    /** A made package: its data, houses, contracts joined by "、", pictures and steps. */
    private Object packInfo(StubServer.Request req) {
        Map<String, Object> pack = pack(req);
        Map<String, Object> data = details(pack);
        List<String> numbers = new ArrayList<>();
        numbers.add(text(pack, "protocol_id_year_num"));
        Set<String> linked = linked(pack);
        for (Map<String, Object> protocol : list(pack, "protocol_list")) {
            if (linked.contains(text(protocol, "ifc_cre_loan_protocol_info_id"))) {
                numbers.add(text(protocol, "protocol_id_year_num"));
            }
        }
        data.put("cre_per_card_id", pack.get("cre_per_card_id"));
        data.put("protocol_id_year_nums", String.join("、", numbers));
        data.put("is_back", text(pack, "is_back"));
        data.put("flow_info", list(pack, "flow_info"));
        return data;
    }

    private Map<String, Object> details(Map<String, Object> pack) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : Arrays.asList("crp_unique_identifier", "crp_id", "cre_per_name", "loca_num", "protocol_id_year_num",
                "product_top_type_name", "product_sub_type_name", "cre_pledge_mon", "other_start_date", "other_end_date")) {
            data.put(key, text(pack, key));
        }
        data.put("houseList", houses(pack));
        data.put("pictureList", list(pack, "pictureList"));
        return data;
    }

    /** The package's own houses and those of its linked contracts, each address once. */
    private List<Map<String, Object>> houses(Map<String, Object> pack) {
        Map<String, Map<String, Object>> houses = new LinkedHashMap<>();
        List<Map<String, Object>> all = new ArrayList<>(list(pack, "houseList"));
        Set<String> linked = linked(pack);
        for (Map<String, Object> protocol : list(pack, "protocol_list")) {
            if (linked.contains(text(protocol, "ifc_cre_loan_protocol_info_id"))) {
                all.addAll(list(protocol, "houseList"));
            }
        }
        for (Map<String, Object> house : all) {
            houses.putIfAbsent(text(house, "house_address"), house);
        }
        return new ArrayList<>(houses.values());
    }

    private Set<String> linked(Map<String, Object> pack) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : text(pack, "protocol_ids").split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** The cover picture's address, else the first picture's, else "". */
    private String cover(Map<String, Object> pack) {
        List<Map<String, Object>> pictures = list(pack, "pictureList");
        for (Map<String, Object> picture : pictures) {
            if ("1".equals(text(picture, "is_cover"))) {
                return text(picture, "pic_address");
            }
        }
        return pictures.isEmpty() ? "" : text(pictures.get(0), "pic_address");
    }

    private Map<String, Object> pack(StubServer.Request req) {
        Map<String, Object> pack = db.find(PACKS, "crp_unique_identifier", req.param("crp_unique_identifier"));
        if (pack == null || !me(req).equals(text(pack, "make_user_code"))) {
            throw new StubServer.ApiError("001", "抵押包不存在");
        }
        return pack;
    }

    /** An uploaded picture (part imgFile) is kept; the reply is its stored name. */
    private Object upload(StubServer.Request req) {
        byte[] bytes = req.files.get("imgFile");
        if (bytes == null || bytes.length == 0) {
            throw new StubServer.ApiError("001", "未收到上传的文件");
        }
        return db.putFile(req.fileNames.get("imgFile"), bytes);
    }

    private Object file(StubServer.Request req) {
        byte[] bytes = db.file(req.param("url"));
        if (bytes == null) {
            throw new StubServer.ApiError("404", "文件不存在");
        }
        return new StubServer.Raw(bytes, req.param("url").endsWith(".png") ? "image/png" : "image/jpeg");
    }

    /**
     * Dictionary rows: wms_sys_dict_id 96 gives the bill states (value_code, value_meaning);
     * p_wms_sys_dict_data_id gives a kind's document types. With a bill (wms_cre_credit_head_id), the
     * reply says whether it still waits for documents (is_sure_certificate_flag).
     */
    private Object dict(StubServer.Request req) {
        boolean states = req.params.containsKey("wms_sys_dict_id");
        String key = states ? "wms_sys_dict_id" : "p_wms_sys_dict_data_id";
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : db.where("wms_dicts", key, req.param(key))) {
            Map<String, Object> out = new LinkedHashMap<>(row);
            out.remove(key);
            rows.add(out);
        }
        Map<String, Object> reply = envelope(rows);
        if (req.params.containsKey("wms_cre_credit_head_id")) {
            reply.put("is_sure_certificate_flag", text(bill(req), "is_show_button_flag"));
        }
        return json(reply);
    }

    /** The user's bills, searched by number or customer, filtered by state, sorted by time (0 old first, 1 new first). */
    private Object billList(StubServer.Request req) {
        String search = req.param("many_column_like").trim();
        String state = req.param("bill_status");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> bill : db.where(BILLS, "create_user_code", me(req))) {
            boolean found = text(bill, "bill_code").contains(search) || text(bill, "customer_name").contains(search);
            if (found && (state.isEmpty() || state.equals(text(bill, "bill_status")))) {
                Map<String, Object> row = new LinkedHashMap<>(bill);
                row.remove("attlist");
                row.remove("works");
                rows.add(row);
            }
        }
        if (!req.param("sortname").isEmpty()) {
            boolean newFirst = "1".equals(req.param("sortname"));
            rows.sort((a, b) -> (newFirst ? -1 : 1) * text(a, "create_timestamp").compareTo(text(b, "create_timestamp")));
        }
        return Db.page(rows, number(req, "page", 1), number(req, "pagesize", 10));
    }

    /** A bill, with its approval steps (works) and attachments (attlist) beside ret_data. */
    private Object billInfo(StubServer.Request req) {
        Map<String, Object> bill = bill(req);
        Map<String, Object> data = new LinkedHashMap<>(bill);
        data.remove("attlist");
        data.remove("works");
        Map<String, Object> reply = envelope(data);
        reply.put("works", list(bill, "works"));
        reply.put("attlist", list(bill, "attlist"));
        return json(reply);
    }

    /** Step two: the uploaded files join the bill; a supplement (save_type 3) sends it back for review. */
    private Object billUpload(StubServer.Request req) {
        Map<String, Object> bill = bill(req);
        List<Map<String, Object>> files = StubServer.GSON.fromJson(req.param("file_info_json"),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        if (files == null || files.isEmpty()) {
            throw new StubServer.ApiError("001", "请添加图片");
        }
        List<Map<String, Object>> attachments = new ArrayList<>(list(bill, "attlist"));
        for (Map<String, Object> file : files) {
            if (db.file(text(file, "attachment_address")) == null) {
                throw new StubServer.ApiError("001", "附件不存在：" + text(file, "attachment_address"));
            }
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("attachment_address", text(file, "attachment_address"));
            attachment.put("data_detail_name", text(file, "data_detail_name"));
            attachment.put("attachment_old_name", text(file, "attachment_old_name"));
            attachments.add(attachment);
        }
        bill.put("attlist", attachments);
        if ("3".equals(req.param("save_type"))) {
            bill.put("is_show_button_flag", "0");
            bill.put("bill_status", "2");
            bill.put("bill_status_name", "审核中");
            bill.put("return_reason", null);
        }
        Map<String, Object> work = new LinkedHashMap<>();
        work.put("approvers", req.user().get("personnel_name"));
        work.put("personnel_deptName", req.user().get("personnel_deptname"));
        work.put("approveResult", "补充资料");
        work.put("approveTime", LocalDateTime.now().format(TIME));
        work.put("approveAdvice", "上传" + files.size() + "张");
        List<Map<String, Object>> works = new ArrayList<>(list(bill, "works"));
        works.add(work);
        bill.put("works", works);
        return null;
    }

    private Map<String, Object> bill(StubServer.Request req) {
        Map<String, Object> bill = db.find(BILLS, "wms_cre_credit_head_id", req.param("wms_cre_credit_head_id"));
        if (bill == null || !me(req).equals(text(bill, "create_user_code"))) {
            throw new StubServer.ApiError("001", "单据不存在");
        }
        return bill;
    }

    private static Map<String, Object> envelope(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ret_code", "000");
        reply.put("ret_msg", "成功");
        reply.put("ret_data", data);
        return reply;
    }

    private static StubServer.Raw json(Map<String, Object> reply) {
        return new StubServer.Raw(StubServer.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private static String me(StubServer.Request req) {
        return String.valueOf(req.user().get("user_code"));
    }

    private static int number(StubServer.Request req, String name, int fallback) {
        return req.param(name).isEmpty() ? fallback : Integer.parseInt(req.param(name));
    }

    private static String text(Map<String, Object> row, String key) {
        Object value = row.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> row, String key) {
        Object value = row.get(key);
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
    }
}
