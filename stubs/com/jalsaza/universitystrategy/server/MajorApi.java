/*
 * Part of the stand-in for the app's backend (see BackendServer): majors (lists by level and
 * category, search, detail with salary figures worked out from the major's salary, following) and
 * occupations (list, their majors, detail), and a school's majors.
 */
package com.jalsaza.universitystrategy.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.jalsaza.universitystrategy.server.BackendServer.ok;
import static com.jalsaza.universitystrategy.server.Shapes.m;

final class MajorApi {

    private MajorApi() {
    }

    static void register(Map<String, BackendServer.Api> r) {
        r.put("api-major_recommend", MajorApi::list);
        r.put("api-major_list", MajorApi::list);
        r.put("api-major_search", MajorApi::search);
        r.put("api-major_search_hot", MajorApi::hot);
        r.put("api-major_detail", MajorApi::detail);
        r.put("api-major_focus", MajorApi::focus);
        r.put("api-major_nofocus", MajorApi::unfocus);
        r.put("api-myfocus_major", MajorApi::myMajors);
        r.put("api-school_major_list", MajorApi::schoolMajors);
        r.put("api-occupation_list", MajorApi::jobs);
        r.put("api-occupation_majors", MajorApi::jobMajors);
        r.put("api-occupation_detail", MajorApi::jobDetail);
    }

    private static boolean zhuanke(Store.Major m) {
        return "专科".equals(m.degree);
    }

    /** Majors ranked by salary: the rank a major's employment figure shows. */
    private static int employRank(Store.Major major) {
        int rank = 1;
        for (Store.Major m : BackendServer.store.majors.values()) if (m.salary > major.salary) rank++;
        return rank;
    }

    private static Map<String, Object> brief(Store.Major m) {
        return m("major_id", m.id, "major_name", m.name, "employ_rank", String.valueOf(employRank(m)),
                "salary_avg", m.salary + "~" + m.salary * 12);
    }

    /**
     * MajorListInfoModel: majors of a level (major_type 0 本科, 1 专科), or of a category
     * (parent_id), best paid first.
     */
    static Object list(Req req) {
        String parent = req.str("parent_id", "category");
        boolean zhuan = "1".equals(req.str("major_type", "type"));
        List<Store.Major> out = new ArrayList<>();
        for (Store.Major m : BackendServer.store.majors.values()) {
            if ("0".equals(m.parentId)) continue;
            if (!parent.isEmpty() ? m.parentId.equals(parent) : zhuanke(m) == zhuan) out.add(m);
        }
        out.sort((a, b) -> b.salary - a.salary);
        List<Object> rows = new ArrayList<>();
        for (Store.Major m : out) rows.add(brief(m));
        return ok(m("major_list", rows));
    }

    /** MajorSearchListInfoResponsModel: majors whose name or code contains the keyword, by level. */
    static Object search(Req req) throws Req.Fail {
        String kw = req.str("keyword", "name");
        if (kw.isEmpty()) throw new Req.Fail("请输入专业名称");
        List<Object> benke = new ArrayList<>(), zhuanke = new ArrayList<>();
        for (Store.Major m : BackendServer.store.majors.values()) {
            if (!"0".equals(m.parentId) && (m.name.contains(kw) || m.code.startsWith(kw))) (zhuanke(m) ? zhuanke : benke).add(brief(m));
        }
        return ok(m("total", m("benke", String.valueOf(benke.size()), "zhuanke", String.valueOf(zhuanke.size())),
                "major_list", m("benke", benke, "zhuanke", zhuanke)));
    }

    /** MajorHotListInfoResModel: the majors most users follow (then the best paid), ten at most. */
    static Object hot(Req req) {
        List<Store.Major> all = new ArrayList<>();
        for (Store.Major m : BackendServer.store.majors.values()) if (!"0".equals(m.parentId)) all.add(m);
        all.sort((a, b) -> followers(b) != followers(a) ? followers(b) - followers(a) : b.salary - a.salary);
        List<Object> rows = new ArrayList<>();
        for (Store.Major m : Shapes.page(all, 0, 10)) rows.add(m("major_id", m.id, "major_name", m.name));
        return ok(m("total", String.valueOf(rows.size()), "major_list", rows));
    }

    private static int followers(Store.Major m) {
        int n = 0;
        for (Store.User u : BackendServer.store.users.values()) if (u.majors.contains(m.id)) n++;
        return n;
    }

    private static Store.Major major(Req req) throws Req.Fail {
        Store.Major m = BackendServer.store.majors.get(req.str("major_id", "id"));
        if (m == null || "0".equals(m.parentId)) throw new Req.Fail("专业不存在");
        return m;
    }

    private static List<String[]> jobsOf(Store.Major m) {
        List<String[]> out = new ArrayList<>();
        for (String[] j : SeedData.rows(SeedData.JOBS)) {
            if (Arrays.asList(j[3].split(",")).contains(m.id)) out.add(j);
        }
        return out;
    }

    private static List<Object> stairs(int salary) {
        List<Object> out = new ArrayList<>();
        double[] f = {1, 1.4, 1.8, 2.5};
        String[] years = {"1", "3", "5", "10"};
        for (int i = 0; i < f.length; i++) {
            out.add(m("years", years[i], "year", years[i], "money", String.valueOf((int) (salary * f[i]))));
        }
        return out;
    }

    private static List<Object> salaryRatio(int salary) {
        int low = Math.max(5, 60 - salary / 250);
        return Arrays.asList(m("salary", "5K以下", "ratio", low + "%"),
                m("salary", "5K~10K", "ratio", (100 - low) * 2 / 3 + "%"),
                m("salary", "10K以上", "ratio", 100 - low - (100 - low) * 2 / 3 + "%"));
    }

    /** MajorQuerIntroModel: the major, its salary figures, related jobs and majors, and is_focus. */
    static Object detail(Req req) throws Req.Fail {
        Store.Major m = major(req);
        Store.User viewer = req.userOrNull();
        Store store = BackendServer.store;
        Map<String, Integer> cityCount = new LinkedHashMap<>();
        for (Store.School s : store.schools.values()) {
            if (SchoolApi.majorsOf(s).contains(m)) cityCount.merge(store.cities.get(s.cityId).name, 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> cities = new ArrayList<>(cityCount.entrySet());
        cities.sort((a, b) -> b.getValue() - a.getValue());
        int total = 0;
        for (Map.Entry<String, Integer> e : cities) total += e.getValue();
        List<Object> cityTop = new ArrayList<>();
        for (Map.Entry<String, Integer> e : Shapes.page(cities, 0, 5)) {
            cityTop.add(m("city", e.getKey(), "ratio", 100 * e.getValue() / Math.max(1, total) + "%",
                    "job_num", String.valueOf(e.getValue() * m.salary / 100)));
        }
        List<Object> jobs = new ArrayList<>();
        for (String[] j : jobsOf(m)) {
            jobs.add(m("id", j[0], "major_code", m.code, "major_name", m.name, "job_code", j[0], "job_name", j[2],
                    "salary_avg", j[4] + "~" + Integer.parseInt(j[4]) * 12));
        }
        List<Object> related = new ArrayList<>();
        Store.Major parent = store.majors.get(m.parentId);
        for (Store.Major o : store.majors.values()) {
            if (o.parentId.equals(m.parentId) && !o.id.equals(m.id)) {
                related.add(m("id", o.id, "mid", o.id, "type", o.parentId, "type_name", parent.name,
                        "major_code", o.code, "mcode", o.code, "major_name", o.name));
            }
        }
        Map<String, Object> salary = m("salary_avg", m.salary + "~" + m.salary * 12, "salary_stair", stairs(m.salary),
                "city_top", cityTop,
                "degree_ratio", Arrays.asList(m("degree", zhuanke(m) ? "专科" : "本科", "ratio", "70%"),
                        m("degree", "硕士", "ratio", "20%"), m("degree", "其他", "ratio", "10%")),
                "experience_ratio", Arrays.asList(m("experience", "1~3年", "ratio", "50%"),
                        m("experience", "3~5年", "ratio", "30%"), m("experience", "5~10年", "ratio", "20%")),
                "salary_ratio", salaryRatio(m.salary));
        return ok(m("major_id", m.id, "major_name", m.name, "type_name", parent.name, "intro", m.intro,
                "study_time", zhuanke(m) ? "三年" : "四年", "degree", m.degree,
                "salary_avg", String.valueOf(m.salary), "employ_rank", String.valueOf(employRank(m)),
                "job_prospect", m.salary >= 8000 ? "需求旺盛" : "需求平稳",
                "is_focus", viewer != null && viewer.majors.contains(m.id) ? "1" : "0", "gaofengqi_state", "2",
                "major_salary", java.util.Collections.singletonList(salary), "related_job", jobs,
                "related_major", related));
    }

    static Object focus(Req req) throws Req.Fail {
        Store.User u = req.user();
        if (!u.majors.add(major(req).id)) throw new Req.Fail("已经关注过了");
        return ok(null);
    }

    static Object unfocus(Req req) throws Req.Fail {
        Store.User u = req.user();
        if (!u.majors.remove(major(req).id)) throw new Req.Fail("尚未关注该专业");
        return ok(null);
    }

    /** CenterMyMajorModel: the majors the user follows. */
    static Object myMajors(Req req) throws Req.Fail {
        List<Object> list = new ArrayList<>();
        for (String id : req.user().majors) {
            list.add(m("major_id", id, "major_name", BackendServer.store.majors.get(id).name));
        }
        return ok(m("major_list", list));
    }

    /** MajorInfoResModel: the school's majors grouped by category. */
    static Object schoolMajors(Req req) throws Req.Fail {
        Store store = BackendServer.store;
        Store.School s = store.schools.get(req.str("uni_id"));
        if (s == null) throw new Req.Fail("院校不存在");
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (Store.Major m : SchoolApi.majorsOf(s)) {
            groups.computeIfAbsent(m.parentId, k -> new ArrayList<>()).add(m("major_id", m.id, "major_name", m.name,
                    "major_rank", String.valueOf(employRank(m)), "employ_rank", String.valueOf(employRank(m)),
                    "study_time", zhuanke(m) ? "三年" : "四年", "major_type", m.parentId,
                    "major_tab_title", store.majors.get(m.parentId).name));
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<Object>> g : groups.entrySet()) {
            String name = store.majors.get(g.getKey()).name;
            list.add(m("title", name, "name", name, "child_major_list", g.getValue()));
        }
        return ok(m("title", s.name + "开设专业", "major_url", BackendServer.baseUrl() + "/majorapp-collegeintro?cid=" + s.id,
                "major_list", list));
    }

    /** OccForMajorResModel: a page of the occupation groups, with their typical jobs and salary. */
    static Object jobs(Req req) {
        List<Object> out = new ArrayList<>();
        for (String[] g : Shapes.page(SeedData.rows(SeedData.JOB_GROUPS), req.offset(), req.pageSize(20))) {
            List<String> typical = new ArrayList<>();
            int sum = 0;
            for (String[] j : SeedData.rows(SeedData.JOBS)) {
                if (j[1].equals(g[0])) {
                    typical.add(j[2]);
                    sum += Integer.parseInt(j[4]);
                }
            }
            out.add(m("id", g[0], "name", g[1], "intro", g[2], "salary", String.valueOf(sum / Math.max(1, typical.size())),
                    "typical_job", typical));
        }
        return ok(m("list", out));
    }

    /** OccuForMajorsModel: the occupations of a group. */
    static Object jobMajors(Req req) throws Req.Fail {
        String group = req.str("occupation_id", "id");
        List<Object> out = new ArrayList<>();
        for (String[] j : SeedData.rows(SeedData.JOBS)) {
            if (j[1].equals(group)) out.add(m("job_id", j[0], "job_name", j[2], "salary_avg", j[4] + "~" + Integer.parseInt(j[4]) * 12));
        }
        if (out.isEmpty()) throw new Req.Fail("职业不存在");
        return ok(m("list", Shapes.page(out, req.offset(), req.pageSize(20))));
    }

    /** OccForMajorInfoModel: the occupation, its salary figures and the majors leading to it. */
    static Object jobDetail(Req req) throws Req.Fail {
        String[] j = null;
        for (String[] o : SeedData.rows(SeedData.JOBS)) if (o[0].equals(req.str("job_id", "id"))) j = o;
        if (j == null) throw new Req.Fail("职业不存在");
        int salary = Integer.parseInt(j[4]);
        int rank = 1;
        for (String[] o : SeedData.rows(SeedData.JOBS)) if (Integer.parseInt(o[4]) > salary) rank++;
        List<Object> majors = new ArrayList<>();
        for (String id : j[3].split(",")) {
            Store.Major m = BackendServer.store.majors.get(id);
            majors.add(m("major_id", m.id, "major_name", m.name, "employ_rank", String.valueOf(employRank(m)),
                    "salary_avg", m.salary + "~" + m.salary * 12));
        }
        return ok(m("job_id", j[0], "job_name", j[2], "job_intro", j[5], "salary_avg", salary + "~" + salary * 12,
                "salary_rank", String.valueOf(rank), "salary_stair", stairs(salary),
                "salary_ratio", salaryRatio(salary), "major_list", majors));
    }
}
