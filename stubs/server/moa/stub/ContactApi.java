/*
 * Part of the backend stand-in (see StubServer): the phone book (contacts, hot lines, the department
 * tree, each user's favourites as the app uploads them), staff management (regions, departments, the
 * staff list with its statistics, a person's profile, contracts and changes) and customer satisfaction
 * (questionnaires, and scores by department, team and person over a date range; CommissionApi gives
 * those screens today's date and their department picker).
 * The department tree is the departments table with the teams below it (staff_teams).
 */
package moa.stub;

import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class ContactApi {

    private static final List<String> STATES = Arrays.asList("试用", "正式", "待离职", "离职");
    private static final List<String> UNUSUAL = Arrays.asList("入职", "调岗", "晋升", "离职");
    private static final List<String> STARS = Arrays.asList("一星", "二星", "三星", "四星", "五星");

    private final Db db;

    ContactApi(StubServer server) {
        this.db = server.db;
        server.route("ioa/telList/getContactsAndHotLines.do", this::contactsAndHotLines);
        server.route("ioa/telList/uploadTopContacts.do", this::uploadTopContacts);
        server.route("ioa/telList/getDeptsContact.do", this::deptContacts);
        server.route("ioa/telList/getContactDetail.do", this::contactDetail);
        server.route("ioa/findRegion.do", req -> db.table("staff_regions"));
        server.route("ioa/findDeptAll.do", req -> deptAll());
        server.route("ioa/findPersonnelList.do", this::personnelList);
        server.route("ioa/personnelManageCount.do", this::manageCount);
        server.route("ioa/personnelStarInfo.do", this::starInfo);
        server.route("ioa/personnelUnusual.do", this::unusualCount);
        server.route("ioa/findPersonnelInfoByid.do", this::personnelInfo);
        server.route("ioa/findContractList.do", req -> ofPerson("staff_contracts", req));
        server.route("ioa/findUnusualInfo.do", req -> ofPerson("staff_unusual", req));
        server.route("ioa/personnelChangeInfo.do", req -> ofPerson("staff_changes", req));
        server.route("wfc/inve/getCustomerQuestionnaireListMoa.do", this::questionnaires);
        server.route("wfc/inve/getCustomerQuestionnaireHistoryListMoa.do", this::questionnaireHistory);
        server.route("wfc/inve/getSatisfactionScoreMoa.do", this::deptScores);
        server.route("wfc/inve/getCustomerSatisfactionViceManagerMoa.do", this::teamScores);
        server.route("wfc/inve/getCustomerSatisfactionDeptManagerMoa.do", this::personScores);
    }

    // ---------------------------------------------------------------- phone book

    /** Everyone in the company (leavers aside) by first letter, all hot lines, my favourites. */
    private Object contactsAndHotLines(StubServer.Request req) {
        List<Map<String, Object>> contacts = new ArrayList<>();
        for (Map<String, Object> person : staff(p -> !"离职".equals(p.get("personnel_state")))) {
            contacts.add(contact(person));
        }
        contacts.sort(Comparator.comparing((Map<String, Object> c) -> str(c, "personnel_start"))
                .thenComparing(c -> Integer.parseInt(str(c, "personnel_id"))));
        List<Map<String, Object>> top = new ArrayList<>();
        for (Map<String, Object> fav : db.where("contact_top", "user_code", req.user().get("user_code"))) {
            top.add(pick(fav, "personnel_id", "call_count", "person_type"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("topContactList", top);
        data.put("hotLineList", hotLines(null));
        data.put("contactList", contacts);
        data.put("limitCount", db.table("contact_limits"));
        return data;
    }

    /** The user's favourites and call counts, replaced by the list the app sends. */
    private Object uploadTopContacts(StubServer.Request req) {
        List<Map<String, Object>> sent = StubServer.GSON.fromJson(req.param("person_list"),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        if (sent == null) {
            throw new StubServer.ApiError("001", "缺少常用联系人");
        }
        Object me = req.user().get("user_code");
        db.table("contact_top").removeAll(db.where("contact_top", "user_code", me));
        for (Map<String, Object> fav : sent) {
            Map<String, Object> row = row("user_code", me);
            for (String key : new String[]{"personnel_id", "call_count", "person_type"}) {
                row.put(key, String.valueOf(fav.get(key)));
            }
            db.add("contact_top", row);
        }
        return null;
    }

    /** One department: its child departments, its own people and its hot lines. */
    private Object deptContacts(StubServer.Request req) {
        String id = req.param("dept_id");
        List<Map<String, Object>> children = new ArrayList<>();
        for (Map<String, Object> child : children(id)) {
            Map<String, Object> out = row("dept_child_id", child.get("dept_id"));
            out.put("dept_child_name", child.get("dept_name"));
            children.add(out);
        }
        List<Map<String, Object>> contacts = new ArrayList<>();
        for (Map<String, Object> person : staff(p -> id.equals(p.get("dept_id")) && !"离职".equals(p.get("personnel_state")))) {
            contacts.add(contact(person));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("deptList", children);
        data.put("contactList", contacts);
        data.put("hotLineList", hotLines(id));
        return data;
    }

    private Object contactDetail(StubServer.Request req) {
        Map<String, Object> person = person(req);
        Map<String, Object> out = pick(person, "personnel_name", "personnel_shortcode", "personnel_sex", "post_name",
                "QQ", "tel", "email", "img_url");
        Map<String, Object> dept = dept(str(person, "dept_id"));
        Map<String, Object> parent = dept(str(dept, "parent_id"));
        out.put("dept_parent_name", parent == null ? "" : parent.get("dept_name"));
        out.put("dept_name", dept.get("dept_name"));
        out.put("img_mini_url", person.get("img_url"));
        return out;
    }

    private Map<String, Object> contact(Map<String, Object> person) {
        Map<String, Object> out = pick(person, "personnel_id", "personnel_name", "personnel_start", "personnel_shortcode",
                "personnel_sex", "post_name");
        Map<String, Object> dept = dept(str(person, "dept_id"));
        Map<String, Object> parent = dept(str(dept, "parent_id"));
        out.put("img_mini_url", person.get("img_url"));
        out.put("parent_dept_name", parent == null ? "" : parent.get("dept_name"));
        out.put("dept_name", dept.get("dept_name"));
        return out;
    }

    private List<Map<String, Object>> hotLines(String deptId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> line : db.table("contact_hotlines")) {
            if (deptId == null || deptId.equals(line.get("dept_id"))) {
                out.add(pick(line, "hotLine_name", "hotLine_phone", "hotLine_personName"));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- staff management

    private Object deptAll() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> dept : depts()) {
            Map<String, Object> row = pick(dept, "dept_id", "dept_name");
            int level = level(str(dept, "dept_id"));
            row.put("dept_pid", dept.get("parent_id"));
            row.put("dept_level", level + "级");
            row.put("dept_level_num", String.valueOf(level));
            out.add(row);
        }
        return out;
    }

    /** A page of staff: by code or name, else by region and department (with those below it). */
    private Object personnelList(StubServer.Request req) {
        String key = req.param("codeOrName").trim();
        Predicate<Map<String, Object>> match = key.isEmpty() ? inScope(req)
                : p -> str(p, "personnel_name").contains(key) || str(p, "personnel_shortcode").contains(key);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> person : staff(match)) {
            Map<String, Object> row = pick(person, "personnel_id", "personnel_name", "personnel_state");
            row.put("personnel_deptName", dept(str(person, "dept_id")).get("dept_name"));
            out.add(row);
        }
        return Db.page(out, number(req, "page", 1), number(req, "size", 10));
    }

    /** Head count by state, in all and for each department below the chosen one. */
    private Object manageCount(StubServer.Request req) {
        List<Map<String, Object>> members = staff(inScope(req));
        Map<String, Object> data = row("count", String.valueOf(members.size()));
        List<Map<String, Object>> states = new ArrayList<>();
        for (String state : STATES) {
            Map<String, Object> row = row("state_name", state);
            row.put("state_count", String.valueOf(count(members, "personnel_state", state)));
            states.add(row);
        }
        List<Map<String, Object>> byDept = new ArrayList<>();
        for (Map<String, Object> dept : groups(scopeDept(req))) {
            List<Map<String, Object>> inDept = staff(inScope(req, str(dept, "dept_id")));
            List<Map<String, Object>> nums = new ArrayList<>();
            for (String state : STATES) {
                nums.add(row("num", String.valueOf(count(inDept, "personnel_state", state))));
            }
            Map<String, Object> row = row("dept_name", dept.get("dept_name"));
            row.put("dept_count", String.valueOf(inDept.size()));
            row.put("list", nums);
            byDept.add(row);
        }
        data.put("state_list", states);
        data.put("stateInfo_list", byDept);
        return data;
    }

    private Object starInfo(StubServer.Request req) {
        List<Map<String, Object>> members = staff(inScope(req));
        List<Map<String, Object>> stars = new ArrayList<>();
        for (String star : STARS) {
            int num = count(members, "star", star);
            if (num > 0) {
                Map<String, Object> row = row("star", star);
                row.put("num", String.valueOf(num));
                stars.add(row);
            }
        }
        Map<String, Object> data = row("count", String.valueOf(members.size()));
        data.put("list", stars);
        return data;
    }

    /** Staff changes (异动) by type, in all and for each department below the chosen one. */
    private Object unusualCount(StubServer.Request req) {
        List<Map<String, Object>> all = unusualOf(staff(inScope(req)));
        Map<String, Object> data = row("count", String.valueOf(all.size()));
        List<Map<String, Object>> types = new ArrayList<>();
        for (String type : UNUSUAL) {
            Map<String, Object> row = row("unusual_name", type);
            row.put("unusual_count", String.valueOf(count(all, "unusual_type", type)));
            types.add(row);
        }
        List<Map<String, Object>> byDept = new ArrayList<>();
        for (Map<String, Object> dept : groups(scopeDept(req))) {
            List<Map<String, Object>> inDept = unusualOf(staff(inScope(req, str(dept, "dept_id"))));
            List<Map<String, Object>> nums = new ArrayList<>();
            for (String type : UNUSUAL) {
                nums.add(row("num", String.valueOf(count(inDept, "unusual_type", type))));
            }
            Map<String, Object> row = row("dept_name", dept.get("dept_name"));
            row.put("dept_count", String.valueOf(inDept.size()));
            row.put("dept_list", nums);
            byDept.add(row);
        }
        data.put("list", types);
        data.put("unusual_list", byDept);
        return data;
    }

    private Object personnelInfo(StubServer.Request req) {
        Map<String, Object> person = person(req);
        Map<String, Object> out = pick(person, "personnel_name", "personnel_state", "personnel_identityCode",
                "personnel_trialStartTime", "personnel_positiveTime", "personnel_emergencyName", "personnel_emergencyTel",
                "leave_time");
        out.put("personnel_deptName", dept(str(person, "dept_id")).get("dept_name"));
        out.put("personnel_contactTel", person.get("tel"));
        return out;
    }

    private Object ofPerson(String table, StubServer.Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : db.where(table, "personnel_id", req.param("personnel_id"))) {
            Map<String, Object> copy = new LinkedHashMap<>(row);
            copy.remove("personnel_id");
            out.add(copy);
        }
        return out;
    }

    private List<Map<String, Object>> unusualOf(List<Map<String, Object>> members) {
        Set<Object> ids = new LinkedHashSet<>();
        for (Map<String, Object> person : members) {
            ids.add(person.get("personnel_id"));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : db.table("staff_unusual")) {
            if (ids.contains(row.get("personnel_id"))) {
                out.add(row);
            }
        }
        return out;
    }

    /** The chosen department, or the top of the tree when none is chosen. */
    private String scopeDept(StubServer.Request req) {
        if (!req.param("dept_id").isEmpty()) {
            return req.param("dept_id");
        }
        return str(children("0").get(0), "dept_id");
    }

    private Predicate<Map<String, Object>> inScope(StubServer.Request req) {
        return inScope(req, scopeDept(req));
    }

    private Predicate<Map<String, Object>> inScope(StubServer.Request req, String deptId) {
        String region = req.param("region_number");
        return inDepts(subtree(deptId)).and(p -> region.isEmpty() || region.equals(p.get("region_number")));
    }

    private static Predicate<Map<String, Object>> inDepts(Set<String> depts) {
        return p -> depts.contains(str(p, "dept_id"));
    }

    /** The departments a chart shows one bar each for: those right below, or the department itself. */
    private List<Map<String, Object>> groups(String deptId) {
        List<Map<String, Object>> below = children(deptId);
        return below.isEmpty() ? Arrays.asList(dept(deptId)) : below;
    }

    // ---------------------------------------------------------------- satisfaction

    /** This month's answered questionnaires of the customers of my department's staff. */
    private Object questionnaires(StubServer.Request req) {
        LocalDate today = LocalDate.now();
        return answered(req, today.withDayOfMonth(1).toString(), today.toString(), "");
    }

    /** Answered questionnaires in the range, by customer name or the end of the phone number. */
    private Object questionnaireHistory(StubServer.Request req) {
        List<Map<String, Object>> rows = answered(req, req.param("start_date"), req.param("end_date"), req.param("searchInfo"));
        return Db.page(rows, number(req, "page", 1), number(req, "page_size", 10));
    }

    private List<Map<String, Object>> answered(StubServer.Request req, String start, String end, String search) {
        Map<String, Object> me = req.user();
        Set<String> mine = subtree(str(me, "dept_id"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> q : inRange(start, end)) {
            Map<String, Object> salesman = db.find("staff_members", "personnel_id", q.get("salesman_id"));
            boolean visible = "1".equals(me.get("superuser")) || mine.contains(str(salesman, "dept_id"));
            boolean found = str(q, "cus_name").contains(search) || str(q, "mobile_phone").endsWith(search);
            if ("1".equals(q.get("state")) && visible && found) {
                Map<String, Object> row = pick(q, "cus_name", "mobile_phone", "score");
                row.put("salesman_name", salesman.get("personnel_name"));
                row.put("create_datetime", date(q) + " 10:00");
                out.add(row);
            }
        }
        out.sort(Comparator.comparing((Map<String, Object> r) -> str(r, "create_datetime")).reversed());
        return out;
    }

    /** Every department below the top of the tree, ranked; the first three again as the TOP3. */
    private Object deptScores(StubServer.Request req) {
        List<Map<String, Object>> ranked = new ArrayList<>();
        for (Map<String, Object> dept : children(str(children("0").get(0), "dept_id"))) {
            Map<String, Object> score = score(req, inDepts(subtree(str(dept, "dept_id"))));
            if (score != null) {
                score.put("dept_id", dept.get("dept_id"));
                score.put("dept_name", dept.get("dept_name"));
                ranked.add(score);
            }
        }
        ranked.sort(order(req.param("order_by_num")));
        Map<String, Object> data = row("deptTopThreeList", Db.page(ranked, 1, 3));
        data.put("customerSatisfactionList", ranked);
        return data;
    }

    /** The teams of a department, ranked, with the department's own figures. */
    private Object teamScores(StubServer.Request req) {
        String id = req.param("dept_id");
        List<Map<String, Object>> ranked = new ArrayList<>();
        for (Map<String, Object> team : children(id)) {
            Map<String, Object> score = score(req, inDepts(subtree(str(team, "dept_id"))));
            if (score != null) {
                score.put("dept_id", team.get("dept_id"));
                score.put("team_name", team.get("dept_name"));
                ranked.add(score);
            }
        }
        ranked.sort(order(req.param("order_by_num")));
        List<Map<String, Object>> own = new ArrayList<>();
        Map<String, Object> score = score(req, inDepts(subtree(id)));
        if (score != null) {
            score.put("dept_name", dept(id).get("dept_name"));
            own.add(score);
        }
        Map<String, Object> data = row("is_join", joined(subtree(id)));
        data.put("topThreeList", Db.page(ranked, 1, 3));
        data.put("dept_survey_list", own);
        data.put("customerSatisfactionList", ranked);
        return data;
    }

    /** The people of a team (my own department when none is given), best score first. */
    private Object personScores(StubServer.Request req) {
        String id = req.params.containsKey("dept_id") ? req.param("dept_id") : str(req.user(), "dept_id");
        Set<String> depts = subtree(id);
        List<Map<String, Object>> people = new ArrayList<>();
        for (Map<String, Object> person : staff(inDepts(depts))) {
            Map<String, Object> score = score(req, s -> s.get("personnel_id").equals(person.get("personnel_id")));
            if (score != null) {
                score.put("personnel_name", person.get("personnel_name"));
                people.add(score);
            }
        }
        people.sort(order("1"));
        Map<String, Object> data = row("is_join", joined(depts));
        data.put("personnelList", people);
        return data;
    }

    /**
     * Average score of the answered questionnaires, the share answered and how many answered, over
     * the range, for the customers of the matching staff; null when they sent none.
     */
    private Map<String, Object> score(StubServer.Request req, Predicate<Map<String, Object>> salesmen) {
        int sent = 0;
        int answered = 0;
        double total = 0;
        for (Map<String, Object> q : inRange(req.param("start_date"), req.param("end_date"))) {
            if (salesmen.test(db.find("staff_members", "personnel_id", q.get("salesman_id")))) {
                sent++;
                if ("1".equals(q.get("state"))) {
                    answered++;
                    total += Double.parseDouble(str(q, "score"));
                }
            }
        }
        if (sent == 0) {
            return null;
        }
        Map<String, Object> row = row("score", String.format(Locale.ROOT, "%.1f", answered == 0 ? 0 : total / answered));
        row.put("survey_rate", String.format(Locale.ROOT, "%.1f", answered * 100.0 / sent));
        row.put("join_num", String.valueOf(answered));
        return row;
    }

    /** "1" when the departments' staff ever sent a questionnaire, else "0". */
    private String joined(Set<String> depts) {
        for (Map<String, Object> q : db.table("questionnaires")) {
            if (inDepts(depts).test(db.find("staff_members", "personnel_id", q.get("salesman_id")))) {
                return "1";
            }
        }
        return "0";
    }

    /** 1 score high to low, 2 score low to high, 3 survey rate high to low, 4 low to high. */
    private static Comparator<Map<String, Object>> order(String orderBy) {
        String key = "3".equals(orderBy) || "4".equals(orderBy) ? "survey_rate" : "score";
        Comparator<Map<String, Object>> up = Comparator.comparing(r -> Double.parseDouble(str(r, key)));
        return "2".equals(orderBy) || "4".equals(orderBy) ? up : up.reversed();
    }

    private List<Map<String, Object>> inRange(String start, String end) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> q : db.table("questionnaires")) {
            String day = date(q).toString();
            if ((start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                out.add(q);
            }
        }
        return out;
    }

    /**
     * A questionnaire's day: seed rows give the month as an offset from now and the day of month, so
     * they stay in "this month" and "last month"; a day of this month still to come is today.
     */
    private static LocalDate date(Map<String, Object> q) {
        LocalDate month = LocalDate.now().withDayOfMonth(1).plusMonths(Long.parseLong(str(q, "month_offset")));
        LocalDate day = month.withDayOfMonth(Math.min(Integer.parseInt(str(q, "day")), month.lengthOfMonth()));
        return day.isAfter(LocalDate.now()) ? LocalDate.now() : day;
    }

    // ---------------------------------------------------------------- rows

    private List<Map<String, Object>> depts() {
        List<Map<String, Object>> all = new ArrayList<>(db.table("departments"));
        all.addAll(db.table("staff_teams"));
        return all;
    }

    private Map<String, Object> dept(String id) {
        for (Map<String, Object> dept : depts()) {
            if (id.equals(dept.get("dept_id"))) {
                return dept;
            }
        }
        return null;
    }

    private List<Map<String, Object>> children(String id) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> dept : depts()) {
            if (id.equals(dept.get("parent_id"))) {
                out.add(dept);
            }
        }
        return out;
    }

    private Set<String> subtree(String id) {
        Set<String> out = new LinkedHashSet<>();
        out.add(id);
        for (Map<String, Object> child : children(id)) {
            out.addAll(subtree(str(child, "dept_id")));
        }
        return out;
    }

    private int level(String id) {
        Map<String, Object> dept = dept(id);
        return dept == null ? 0 : 1 + level(str(dept, "parent_id"));
    }

    private List<Map<String, Object>> staff(Predicate<Map<String, Object>> match) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> person : db.table("staff_members")) {
            if (match.test(person)) {
                out.add(person);
            }
        }
        return out;
    }

    private Map<String, Object> person(StubServer.Request req) {
        Map<String, Object> person = db.find("staff_members", "personnel_id", req.param("personnel_id"));
        if (person == null) {
            throw new StubServer.ApiError("001", "人员不存在");
        }
        return person;
    }

    private static int count(List<Map<String, Object>> rows, String key, String value) {
        int n = 0;
        for (Map<String, Object> row : rows) {
            if (value.equals(row.get(key))) {
                n++;
            }
        }
        return n;
    }

    private static int number(StubServer.Request req, String name, int fallback) {
        return req.param(name).isEmpty() ? fallback : Integer.parseInt(req.param(name));
    }

    private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            out.put(key, from.get(key));
        }
        return out;
    }

    private static Map<String, Object> row(String key, Object value) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put(key, value);
        return out;
    }

    private static String str(Map<String, Object> row, String key) {
        Object value = row == null ? null : row.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
