/*
 * Part of the backend stand-in (see StubServer): projects (PMS). Products and dictionaries, projects by
 * product and state, a project's information and tasks, my project and department tasks with their daily
 * logs (a saved log updates its task), my department's projects and their tasks, the project statistics,
 * the server date and the log-fill statistics per person over a date range.
 * Tables (stubs/server/seed/pms_*.json): pms_products, pms_dicts, pms_projects (with stage_list), pms_tasks,
 * pms_dept_projects, pms_dept_tasks, pms_dailies (url "1" a project task's log, "2" a department task's).
 */
package moa.stub;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ProjectApi {

    private final Db db;

    ProjectApi(StubServer server) {
        this.db = server.db;
        server.route("pms/getProduct.do", req -> db.table("pms_products"));
        server.route("pms/getDistDate.do", this::dict);
        server.route("pms/getProjectManage.do", this::projects);
        server.route("pms/getProjectinfo.do", this::projectInfo);
        server.route("pms/getTask.do", this::tasks);
        server.route("pms/saveDaily.do", this::saveDaily);
        server.route("pms/getDaily.do", this::dailies);
        server.route("pms/getProjectdept.do", this::deptProjects);
        server.route("pms/getTaskdept.do", this::deptTasks);
        server.route("pms/projectcensus.do", this::census);
        server.route("nozzle/getServerDate.do", req -> one("cur_date", today()));
        server.route("pms/taskcensus.do", this::fillCensus);
        server.route("pms/teskWriteInfo.do", this::fillInfo);
    }

    /** dict_parameter: 1 project state, 2 task state, 3 task stage, 4 department project and task state. */
    private Object dict(StubServer.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : db.where("pms_dicts", "dict_parameter", req.param("dict_parameter"))) {
            Map<String, Object> out = new LinkedHashMap<>(row);
            out.remove("dict_parameter");
            rows.add(out);
        }
        return one("dict_list", rows);
    }

    private String dictName(String parameter, Object code) {
        for (Map<String, Object> row : db.where("pms_dicts", "dict_parameter", parameter)) {
            if (String.valueOf(row.get("dict_code")).equals(String.valueOf(code))) {
                return String.valueOf(row.get("dict_name"));
            }
        }
        return "";
    }

    /** A filter value that stands for "all": absent, empty or code "0". */
    private static boolean all(String code) {
        return code.isEmpty() || "0".equals(code);
    }

    /** The projects of a product in a state, a page at a time. */
    private Object projects(StubServer.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : db.where("pms_projects", "product_id", req.param("product_id"))) {
            if (all(req.param("project_state")) || req.param("project_state").equals(p.get("state"))) {
                rows.add(project(p));
            }
        }
        return page(rows, req);
    }

    /** A project as the lists show it; workloads in person-days and hours, the real ones from the logs. */
    private Map<String, Object> project(Map<String, Object> p) {
        Map<String, Object> out = new LinkedHashMap<>(p);
        out.remove("stage_list");
        out.remove("plan_days");
        out.remove("state");
        long planDays = number(p.get("plan_days"));
        long realHours = 0;
        for (Map<String, Object> t : db.where("pms_tasks", "project_id", p.get("project_id"))) {
            realHours += hours("1", t.get("task_id"));
        }
        out.put("project_state", dictName("1", p.get("state")));
        out.put("project_execution", p.get("project_execution") + "%");
        out.put("project_planWorkload", "（" + planDays + "人天）");
        out.put("paln_hour", "（" + planDays * 8 + "小时）");
        out.put("project_realityWorkload", "（" + String.valueOf(realHours / 8.0).replaceAll("\\.0$", "") + "人天）");
        out.put("real_hour", "（" + realHours + "小时）");
        return out;
    }

    private Object projectInfo(StubServer.Request req) {
        Map<String, Object> p = db.find("pms_projects", "project_id", req.param("project_id"));
        if (p == null) {
            throw new StubServer.ApiError("404", "项目不存在");
        }
        Map<String, Object> out = project(p);
        long plan = 0;
        long real = 0;
        for (Map<String, Object> t : db.where("pms_tasks", "project_id", p.get("project_id"))) {
            plan += number(t.get("plan_hour"));
            real += hours("1", t.get("task_id"));
        }
        out.put("task_planWorkload", "（" + plan + "小时）");
        out.put("task_realityWorkload", "（" + real + "小时）");
        out.put("stage_list", p.get("stage_list") == null ? new ArrayList<>() : p.get("stage_list"));
        return out;
    }

    /**
     * url 1: the tasks of one project (project_id), by state and stage. url 2: my unfinished tasks;
     * content 1 both lists, 2 project tasks, 3 department tasks. Each list is paged on its own.
     */
    private Object tasks(StubServer.Request req) {
        String me = String.valueOf(req.user().get("user_code"));
        List<Map<String, Object>> tasks = new ArrayList<>();
        List<Map<String, Object>> deptTasks = new ArrayList<>();
        String content = req.param("content");
        if ("1".equals(req.param("url"))) {
            for (Map<String, Object> t : db.where("pms_tasks", "project_id", req.param("project_id"))) {
                if ((all(req.param("state")) || req.param("state").equals(t.get("state")))
                        && (all(req.param("stage")) || req.param("stage").equals(t.get("stage")))) {
                    tasks.add(task(t));
                }
            }
        } else {
            if (!"3".equals(content)) {
                for (Map<String, Object> t : db.where("pms_tasks", "user_code", me)) {
                    if (!"3".equals(t.get("state"))) {
                        tasks.add(task(t));
                    }
                }
            }
            if (!"2".equals(content)) {
                for (Map<String, Object> t : db.where("pms_dept_tasks", "user_code", me)) {
                    if (!"2".equals(t.get("state"))) {
                        deptTasks.add(deptTask(t));
                    }
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tasklist", page(tasks, req));
        data.put("taskdeptlist", page(deptTasks, req));
        return data;
    }

    /** A project task: its project, person, stage, workloads, and the latest log to start the next from. */
    private Map<String, Object> task(Map<String, Object> t) {
        Map<String, Object> project = db.find("pms_projects", "project_id", t.get("project_id"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("task_id", t.get("task_id"));
        out.put("project_name", project.get("project_name"));
        out.put("project_remarks", project.get("project_remarks"));
        out.put("task_feedbackPersonnelName", personName(t.get("user_code")));
        out.put("task_discriminate", dictName("3", t.get("stage")));
        out.put("task_module", t.get("task_module"));
        out.put("task_execution", t.get("execution") + "%");
        out.put("task_offset", t.get("task_offset"));
        out.put("task_planStartDate", t.get("task_planStartDate"));
        out.put("task_planEndDate", t.get("task_planEndDate"));
        out.put("task_planWorkload", "（" + t.get("plan_hour") + "小时）");
        out.put("task_realityStartDate", t.get("task_realityStartDate"));
        out.put("task_realityEndDate", t.get("task_realityEndDate"));
        out.put("task_realityWorkload", "（" + hours("1", t.get("task_id")) + "小时）");
        out.put("is_out", t.get("is_out"));
        out.put("task_remarks", t.get("task_remarks"));
        feedback(out, "1", t);
        return out;
    }

    /** A department task as the task list shows it: task_id is its deptTask_id; the publisher is the project's. */
    private Map<String, Object> deptTask(Map<String, Object> t) {
        Map<String, Object> project = db.find("pms_dept_projects", "projectDept_id", t.get("projectDept_id"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("task_id", t.get("deptTask_id"));
        out.put("project_name", project.get("project_name"));
        out.put("project_remarks", t.get("project_remarks"));
        out.put("project_managePersonnelName", project.get("project_managePersonnelName"));
        out.put("task_feedbackPersonnelName", personName(t.get("user_code")));
        out.put("task_execution", t.get("execution") + "%");
        out.put("task_planStartDate", t.get("task_planStartDate"));
        out.put("task_planEndDate", t.get("task_planEndDate"));
        out.put("task_realityStartDate", t.get("task_realityStartDate"));
        out.put("task_realityEndDate", t.get("task_realityEndDate"));
        out.put("is_out", t.get("is_out"));
        feedback(out, "2", t);
        return out;
    }

    /** Fed back today or not, the latest log, and the choices of the next one (progress only goes up). */
    private void feedback(Map<String, Object> out, String url, Map<String, Object> t) {
        List<Map<String, Object>> logs = logs(url, out.get("task_id"));
        Map<String, Object> latest = logs.isEmpty() ? null : logs.get(0);
        out.put("is_feedback", latest != null && today().equals(latest.get("daily_dailyDate")) ? "1" : "0");
        out.put("daily_execution", latest == null ? "" : latest.get("daily_execution") + "%");
        out.put("daily_hour", latest == null ? "" : latest.get("daily_hour"));
        out.put("daily_remarks", latest == null ? "" : latest.get("daily_remarks"));
        out.put("daily_scope", t.get("execution") + ",100");
        out.put("hour_scope", "1,8");
    }

    /** A task's logs, newest first. */
    private List<Map<String, Object>> logs(String url, Object taskId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : db.where("pms_dailies", "task_id", taskId)) {
            if (url.equals(d.get("url"))) {
                rows.add(d);
            }
        }
        rows.sort((a, b) -> {
            int byDate = String.valueOf(b.get("daily_dailyDate")).compareTo(String.valueOf(a.get("daily_dailyDate")));
            return byDate != 0 ? byDate : Long.compare(number(b.get("daily_id")), number(a.get("daily_id")));
        });
        return rows;
    }

    private long hours(String url, Object taskId) {
        long sum = 0;
        for (Map<String, Object> d : logs(url, taskId)) {
            sum += number(d.get("daily_hour"));
        }
        return sum;
    }

    /**
     * Today's log of one of my unfinished tasks (url 1 project task, 2 department task): a second save on the
     * same day replaces it. The task takes the new progress; at 100% it is finished. Returns the task row.
     */
    private Object saveDaily(StubServer.Request req) {
        String me = String.valueOf(req.user().get("user_code"));
        boolean dept = "2".equals(req.param("url"));
        Map<String, Object> t = dept ? db.find("pms_dept_tasks", "deptTask_id", req.param("task_id"))
                : db.find("pms_tasks", "task_id", req.param("task_id"));
        if (t == null) {
            throw new StubServer.ApiError("404", "任务不存在");
        }
        if (!me.equals(t.get("user_code"))) {
            throw new StubServer.ApiError("001", "只能反馈自己的任务");
        }
        String done = dept ? "2" : "3";
        if (done.equals(t.get("state"))) {
            throw new StubServer.ApiError("001", "任务已完成，不能再反馈");
        }
        long execution = number(req.param("daily_execution"));
        long hour = number(req.param("daily_hour"));
        if (execution < number(t.get("execution")) || execution > 100 || hour < 1 || hour > 8) {
            throw new StubServer.ApiError("001", "完成情况或工时超出范围");
        }
        String url = dept ? "2" : "1";
        Object taskId = dept ? t.get("deptTask_id") : t.get("task_id");
        Map<String, Object> log = null;
        for (Map<String, Object> d : logs(url, taskId)) {
            if (today().equals(d.get("daily_dailyDate")) && me.equals(d.get("user_code"))) {
                log = d;
            }
        }
        if (log == null) {
            log = new LinkedHashMap<>();
            log.put("daily_id", String.valueOf(db.nextId("pms_dailies", "daily_id")));
            log.put("url", url);
            log.put("task_id", taskId);
            log.put("user_code", me);
            log.put("daily_dailyDate", today());
            db.add("pms_dailies", log);
        }
        log.put("create_date", today());
        log.put("daily_execution", String.valueOf(execution));
        log.put("daily_hour", String.valueOf(hour));
        log.put("daily_remarks", req.param("daily_remarks"));
        t.put("execution", execution);
        if ("".equals(t.get("task_realityStartDate"))) {
            t.put("task_realityStartDate", today());
        }
        t.put("state", execution == 100 ? done : dept ? "1" : "2");
        if (execution == 100) {
            t.put("task_realityEndDate", today());
        }
        return dept ? deptTask(t) : task(t);
    }

    private Object dailies(StubServer.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : logs(req.param("url"), req.param("task_id"))) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("daily_dailyDate", d.get("daily_dailyDate"));
            out.put("daily_execution", d.get("daily_execution") + "%");
            out.put("daily_hour", d.get("daily_hour"));
            out.put("daily_remarks", d.get("daily_remarks"));
            rows.add(out);
        }
        return rows;
    }

    /** My department's projects in a state, a page at a time, with the people who feed back on them. */
    private Object deptProjects(StubServer.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : db.where("pms_dept_projects", "dept_id", req.user().get("dept_id"))) {
            if (all(req.param("state")) || req.param("state").equals(p.get("state"))) {
                Map<String, Object> out = new LinkedHashMap<>(p);
                out.remove("dept_id");
                out.remove("state");
                Set<String> people = new LinkedHashSet<>();
                for (Map<String, Object> t : db.where("pms_dept_tasks", "projectDept_id", p.get("projectDept_id"))) {
                    people.add(personName(t.get("user_code")));
                }
                out.put("task_feedbackPersonnelName", String.join("、", people));
                out.put("project_state", dictName("4", p.get("state")));
                rows.add(out);
            }
        }
        return page(rows, req);
    }

    private Object deptTasks(StubServer.Request req) {
        Map<String, Object> p = db.find("pms_dept_projects", "projectDept_id", req.param("projectDept_id"));
        if (p == null) {
            throw new StubServer.ApiError("404", "部门项目不存在");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : db.where("pms_dept_tasks", "projectDept_id", p.get("projectDept_id"))) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("deptTask_id", t.get("deptTask_id"));
            out.put("project_name", p.get("project_name"));
            out.put("project_remarks", t.get("project_remarks"));
            out.put("project_state", dictName("4", t.get("state")));
            out.put("task_execution", t.get("execution") + "%");
            out.put("task_feedbackPersonnelName", personName(t.get("user_code")));
            out.put("task_realityStartDate", t.get("task_realityStartDate"));
            out.put("task_realityEndDate", t.get("task_realityEndDate"));
            out.put("hour", String.valueOf(hours("2", t.get("deptTask_id"))));
            rows.add(out);
        }
        return rows;
    }

    /** Projects in progress (state 1) and delayed (state 3): the counts, and one bar each. */
    private Object census(StubServer.Request req) {
        int going = 0;
        int delayed = 0;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : db.table("pms_projects")) {
            String state = String.valueOf(p.get("state"));
            if (!"1".equals(state) && !"3".equals(state)) {
                continue;
            }
            if ("1".equals(state)) {
                going++;
            } else {
                delayed++;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("product_code", p.get("product_code"));
            out.put("product_name", db.find("pms_products", "product_id", p.get("product_id")).get("product_name"));
            out.put("is_out", p.get("is_out"));
            out.put("project_execution", p.get("project_execution"));
            out.put("project_offset", p.get("project_offset"));
            out.put("project_stage", p.get("project_stage"));
            rows.add(out);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("goon_num", String.valueOf(going));
        data.put("defer_num", String.valueOf(delayed));
        data.put("list", rows);
        return data;
    }

    /**
     * Everyone with a project or department task, by name, code or department (query), with the days of the
     * range they filled in their logs on the day, filled late (abnormal) and left unfilled (working days).
     */
    private Object fillCensus(StubServer.Request req) {
        LocalDate start = date(req.param("start_date"));
        LocalDate end = date(req.param("end_date"));
        String query = req.param("query");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> user : db.table("users")) {
            Object code = user.get("user_code");
            Set<String> projects = new LinkedHashSet<>();
            for (Map<String, Object> t : db.where("pms_tasks", "user_code", code)) {
                projects.add(String.valueOf(db.find("pms_projects", "project_id", t.get("project_id")).get("project_name")));
            }
            for (Map<String, Object> t : db.where("pms_dept_tasks", "user_code", code)) {
                projects.add(String.valueOf(db.find("pms_dept_projects", "projectDept_id", t.get("projectDept_id")).get("project_name")));
            }
            String dept = String.valueOf(user.get("personnel_deptname"));
            boolean match = String.valueOf(user.get("personnel_name")).contains(query)
                    || String.valueOf(code).contains(query) || dept.contains(query);
            if (projects.isEmpty() || !match) {
                continue;
            }
            List<List<Map<String, Object>>> days = days(code, start, end);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("personnel_name", user.get("personnel_name"));
            out.put("personnel_code", code);
            out.put("deptInfo", dept + "-" + user.get("personnel_postname"));
            out.put("projectInfo", String.join("、", projects));
            out.put("write", String.valueOf(days.get(0).size()));
            out.put("noWrite", String.valueOf(days.get(1).size()));
            out.put("errorWrite", String.valueOf(days.get(2).size()));
            rows.add(out);
        }
        return page(rows, req);
    }

    private Object fillInfo(StubServer.Request req) {
        if (db.find("users", "user_code", req.param("personnel_code")) == null) {
            throw new StubServer.ApiError("404", "人员不存在");
        }
        return days(req.param("personnel_code"), date(req.param("start_date")), date(req.param("end_date")));
    }

    /** The days of the range as three lists (filled, unfilled, abnormal) of {info_date, res_02: the logs}. */
    private List<List<Map<String, Object>>> days(Object userCode, LocalDate start, LocalDate end) {
        List<List<Map<String, Object>>> lists = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            lists.add(new ArrayList<>());
        }
        for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
            List<Map<String, Object>> logs = new ArrayList<>();
            boolean late = false;
            for (Map<String, Object> d : db.where("pms_dailies", "user_code", userCode)) {
                if (day.toString().equals(d.get("daily_dailyDate"))) {
                    logs.add(logEntry(d));
                    late |= String.valueOf(d.get("create_date")).compareTo(day.toString()) > 0;
                }
            }
            boolean weekend = day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
            if (logs.isEmpty() && weekend) {
                continue;
            }
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("info_date", day.toString());
            group.put("res_02", logs);
            lists.get(logs.isEmpty() ? 1 : late ? 2 : 0).add(group);
        }
        return lists;
    }

    private Map<String, Object> logEntry(Map<String, Object> d) {
        Map<String, Object> out = new LinkedHashMap<>();
        if ("2".equals(d.get("url"))) {
            Map<String, Object> t = db.find("pms_dept_tasks", "deptTask_id", d.get("task_id"));
            out.put("project_name", db.find("pms_dept_projects", "projectDept_id", t.get("projectDept_id")).get("project_name"));
            out.put("task_module", t.get("project_remarks"));
        } else {
            Map<String, Object> t = db.find("pms_tasks", "task_id", d.get("task_id"));
            out.put("project_name", db.find("pms_projects", "project_id", t.get("project_id")).get("project_name"));
            out.put("task_module", t.get("task_module"));
        }
        out.put("daily_execution", d.get("daily_execution") + "%");
        out.put("daily_hour", d.get("daily_hour"));
        out.put("daily_remarks", d.get("daily_remarks"));
        return out;
    }

    private String personName(Object userCode) {
        Map<String, Object> user = db.find("users", "user_code", userCode);
        return user == null ? "" : String.valueOf(user.get("personnel_name"));
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
        } catch (RuntimeException e) {
            throw new StubServer.ApiError("001", "请选择正确的查询日期");
        }
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static long number(Object value) {
        try {
            return (long) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, StubServer.Request req) {
        int page = req.params.containsKey("page") ? Integer.parseInt(req.param("page")) : 1;
        int size = req.params.containsKey("page_size") ? Integer.parseInt(req.param("page_size")) : 10;
        return Db.page(rows, page, size);
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, value);
        return data;
    }
}
