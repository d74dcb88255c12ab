/*
 * Part of the stand-in for the app's backend (see BackendServer): the volunteer tools that work
 * from a score — schools by score band (reach, match, safe), filtered school lists, the robot's
 * volunteer plan (kept per user, listed and reopened), the study schedule, and a school's guide,
 * seniors' notes, student photos and the schools offering a major.
 */
package com.jalsaza.universitystrategy.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.jalsaza.universitystrategy.server.BackendServer.ok;
import static com.jalsaza.universitystrategy.server.Shapes.m;

final class VolunteerApi {

    private VolunteerApi() {
    }

    static void register(Map<String, BackendServer.Api> r) {
        r.put("api-find_university", VolunteerApi::findUniversity);
        r.put("api-school_can_obtain", VolunteerApi::canObtain);
        r.put("api-school_select", VolunteerApi::select);
        r.put("api-volunteer_analysis", VolunteerApi::analysis);
        r.put("api-volunteer_result", VolunteerApi::result);
        r.put("api-my_volunteer", VolunteerApi::mine);
        r.put("api-recommend_schedule", VolunteerApi::schedule);
        r.put("api-school_guide", VolunteerApi::guide);
        r.put("api-school_seniors", VolunteerApi::seniors);
        r.put("api-school_huacao", VolunteerApi::photos);
        r.put("api-major_related_school", VolunteerApi::majorSchools);
    }

    /** Provinces of the regions by the codes the analysis filter sends (1 东北 ... 4 西北, 6 华南, 7 华中, 8 华东; 5 unused). */
    private static final String[] REGIONS = {"", "21,22,23", "11,12,13,14,15", "50,51,52,53,54", "61,62,63,64,65",
            "", "44,45,46", "41,42,43", "31,32,33,34,35,36,37"};
    /** Major categories of the industries the analysis filter names (index 1 ...). */
    private static final String[] INDUSTRIES = {"", "1", "4", "1", "3", "5", "1", "5,6", "", "1", "2"};
    /** School types of the type filter's codes (1 综合, 2 理工, 3 师范, 5 医药). */
    private static final String[] TYPES = {"", "综合", "理工", "师范", "农林", "医药", "财经", "政法", "语言", "艺术", "体育", "民族", "军事"};
    /** Study periods of the day: start|stop */
    private static final String[] SCHEDULE = {"06:30:00|07:30:00", "12:30:00|13:30:00", "19:00:00|22:00:00"};

    private static int score(Req req) throws Req.Fail {
        int score = req.num("score", -1);
        if (score < 0 || score > 750) throw new Req.Fail("请输入正确的分数");
        return score;
    }

    /** The band of a school for a score: 1 reach (line up to 15 above), 2 match (up to 20 below), 3 safe (up to 50 below), 0 none. */
    private static int band(int score, int line) {
        int d = score - line;
        return d < -15 ? 0 : d < 0 ? 1 : d <= 20 ? 2 : d <= 50 ? 3 : 0;
    }

    private static int line(Store.School s, String prov, String subtype) {
        return SchoolApi.lineScore(s, prov, subtype, SchoolApi.lastYear());
    }

    /** Chance of admission in percent, from how far the score is above the school's line. */
    private static int chance(int score, int line) {
        return Math.max(5, Math.min(99, 60 + 2 * (score - line)));
    }

    /** FinduniResModel: how many schools fall in each band (reach, match, safe) for the score. */
    static Object findUniversity(Req req) throws Req.Fail {
        int score = score(req);
        String prov = ToolApi.prov(req), subtype = ToolApi.subtype(req);
        int[] n = new int[4];
        for (Store.School s : BackendServer.store.schools.values()) n[band(score, line(s, prov, subtype))]++;
        return ok(m("cate_list", Arrays.asList(String.valueOf(n[1]), String.valueOf(n[2]), String.valueOf(n[3]))));
    }

    private static boolean special(Store.School s, String code) {
        return code.isEmpty() || ("1".equals(code) || "3".equals(code) ? s.is985 : ("2".equals(code) || "4".equals(code)) && s.is211);
    }

    private static boolean offers(Store.School s, String majorCode) {
        if (majorCode.isEmpty()) return true;
        for (Store.Major m : SchoolApi.majorsOf(s)) if (m.code.equals(majorCode) || m.id.equals(majorCode)) return true;
        return false;
    }

    private static boolean type(Store.School s, int code) {
        return code <= 0 || code >= TYPES.length || TYPES[code].equals(s.type);
    }

    /**
     * SchCanObtainResModel: a page of the schools in one band (type 1-3) for the score, filtered
     * by area (province), school type, special (985/211) and major, likeliest first.
     */
    static Object canObtain(Req req) throws Req.Fail {
        int score = score(req);
        String prov = ToolApi.prov(req), subtype = ToolApi.subtype(req);
        int type = req.num("type", 0);
        if (type < 1 || type > 3) throw new Req.Fail("类别错误");
        Store.User viewer = req.userOrNull();
        List<Store.School> hits = new ArrayList<>();
        for (Store.School s : BackendServer.store.schools.values()) {
            if (band(score, line(s, prov, subtype)) != type) continue;
            if (!req.str("area").isEmpty() && !req.str("area").equals(s.provId)) continue;
            if (!type(s, req.num("school_type", 0)) || !special(s, req.str("special")) || !offers(s, req.str("major"))) continue;
            hits.add(s);
        }
        hits.sort((a, b) -> line(b, prov, subtype) - line(a, prov, subtype));
        List<Object> out = new ArrayList<>();
        for (Store.School s : req.page(hits, 30)) {
            int line = line(s, prov, subtype);
            out.add(m("uni_id", s.id, "uni_name", s.name, "is_focus", viewer != null && viewer.schools.contains(s.id) ? "1" : "0",
                    "plan_num", String.valueOf(Math.max(5, 120 - s.rank)), "low", String.valueOf(line - 6 - s.rank % 5),
                    "major_rate", chance(score, line) + "%"));
        }
        return ok(m("school_list", out));
    }

    private static boolean batch(Store.School s, String code) {
        switch (code) {
            case "1": return "本科".equals(s.level) && s.score >= 550;
            case "2": return "本科".equals(s.level) && s.score < 550;
            case "3": return false;
            case "4": return "专科".equals(s.level);
            default: return true;
        }
    }

    /** SchoolSelectRes: a page of the schools matching keyword, area, batch, special, major and type, best ranked first. */
    static Object select(Req req) throws Req.Fail {
        String prov = req.str("prov_id");
        if (!BackendServer.store.provinces.containsKey(prov)) prov = "11";
        String kw = req.str("keyword");
        List<Store.School> hits = new ArrayList<>();
        for (Store.School s : BackendServer.store.schools.values()) {
            if (!kw.isEmpty() && !s.name.contains(kw)) continue;
            if (!req.str("area").isEmpty() && !req.str("area").equals(s.provId)) continue;
            if (!batch(s, req.str("batch")) || !special(s, req.str("special")) || !offers(s, req.str("major"))) continue;
            if (!type(s, req.num("type", 0))) continue;
            hits.add(s);
        }
        hits.sort((a, b) -> a.rank - b.rank);
        List<Object> out = new ArrayList<>();
        for (Store.School s : req.page(hits, 30)) {
            out.add(m("id", s.id, "uni_id", s.id, "uni_name", s.name, "uni_level", s.level, "is_985", s.is985 ? "1" : "0",
                    "is_211", s.is211 ? "1" : "0", "rank_num", String.valueOf(s.rank),
                    "tips", Shapes.provName(prov) + "理科去年平均分" + line(s, prov, "2")));
        }
        return ok(out);
    }

    /** Whether a school passes the analysis filters (indexes as the filter page sends them; 0 = any). */
    private static boolean passes(Store.School s, int[] f) {
        int pg = Math.max(5, 60 - s.rank);
        int stars = s.rank <= 10 ? 4 : s.rank <= 30 ? 3 : s.rank <= 100 ? 2 : 1;
        int total = BackendServer.store.schools.size();
        double[] top = {1, 0.4, 0.2, 0.1, 0.05};
        if (f[0] > 0 && f[0] < REGIONS.length && !REGIONS[f[0]].isEmpty() && !Arrays.asList(REGIONS[f[0]].split(",")).contains(s.provId)) return false;
        if (f[1] == 1 && pg >= 20 || f[1] == 2 && (pg < 20 || pg > 50) || f[1] == 3 && pg <= 50) return false;
        if (f[2] > 0 && f[2] < top.length && s.rank > Math.max(1, total * top[f[2]])) return false;
        if (f[3] > 0 && stars < f[3]) return false;
        if (f[4] == 1 && s.boys <= 55 || f[4] == 2 && (s.boys < 45 || s.boys > 55) || f[4] == 3 && s.boys >= 45) return false;
        if (f[5] > 0 && f[5] < INDUSTRIES.length && !INDUSTRIES[f[5]].isEmpty()) {
            boolean any = false;
            for (Store.Major m : SchoolApi.majorsOf(s)) any |= Arrays.asList(INDUSTRIES[f[5]].split(",")).contains(m.parentId);
            return any;
        }
        return true;
    }

    /** RobotVolunsResult of a plan: up to 8 schools from reach to safe that pass its filters. */
    private static Map<String, Object> plan(Map<String, Object> p) {
        int score = (Integer) p.get("score");
        String prov = (String) p.get("prov_id"), subtype = (String) p.get("subtype");
        int[] f = (int[]) p.get("filters");
        List<Store.School> hits = new ArrayList<>();
        for (Store.School s : BackendServer.store.schools.values()) {
            if (band(score, line(s, prov, subtype)) > 0 && passes(s, f)) hits.add(s);
        }
        hits.sort((a, b) -> line(b, prov, subtype) - line(a, prov, subtype));
        List<Object> wishes = new ArrayList<>();
        for (Store.School s : Shapes.page(hits, 0, 8)) {
            int line = line(s, prov, subtype);
            List<String> majors = new ArrayList<>();
            for (Store.Major m : Shapes.page(SchoolApi.majorsOf(s), 0, 3)) majors.add(m.name);
            wishes.add(m("wish_id", String.valueOf(wishes.size() + 1), "uni_id", s.id, "uni_name", s.name,
                    "major_rate", chance(score, line) + "%", "plan_num", String.valueOf(Math.max(5, 120 - s.rank)),
                    "low", String.valueOf(line - 6 - s.rank % 5), "major_list", majors));
        }
        int first = SchoolApi.batchLine(prov, subtype, SchoolApi.lastYear());
        String batch = score >= first ? "本科一批" : score >= first - 70 ? "本科二批" : "专科批";
        return m("my_info", m("score", String.valueOf(score), "batch", batch, "date", String.valueOf(p.get("create_time")).substring(0, 10),
                "weici", String.valueOf(SchoolApi.rankOf(score, prov))), "wish_list", wishes);
    }

    /** RobotVolunsResult: the robot's plan for a score and filters, kept in the user's volunteer list. */
    static Object analysis(Req req) throws Req.Fail {
        Store.User u = req.user();
        int score = score(req);
        String prov = ToolApi.prov(req);
        String[] names = {"region", "ratio", "rank", "star", "gender", "industry"};
        int[] f = new int[names.length];
        for (int i = 0; i < names.length; i++) f[i] = Math.max(0, req.num(names[i], 0));
        Map<String, Object> p = BackendServer.store.record("volunteer", u.id, "score", score, "prov_id", prov,
                "subtype", ToolApi.subtype(req), "filters", f);
        return ok(plan(p));
    }

    private static Map<String, Object> saved(Store.User u, String id) throws Req.Fail {
        return Shapes.find(BackendServer.store.records("volunteer", u.id), id, "志愿方案");
    }

    /** RobotVolunsResult: a plan the user made before (volunteer_id), worked out again. */
    static Object result(Req req) throws Req.Fail {
        Store.User u = req.user();
        return ok(plan(saved(u, req.str("volunteer_id"))));
    }

    /** MyVolunteers: a page of the user's plans, newest first, each with its schools. */
    static Object mine(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : req.page(BackendServer.store.records("volunteer", u.id), 30)) {
            List<String> schools = new ArrayList<>();
            for (Object w : (List<?>) plan(p).get("wish_list")) schools.add((String) ((Map<?, ?>) w).get("uni_name"));
            list.add(m("id", p.get("id"), "score", String.valueOf(p.get("score")),
                    "date", String.valueOf(p.get("create_time")).substring(0, 10), "school", schools));
        }
        return ok(m("total", String.valueOf(list.size()), "list", list));
    }

    /** RecScheduleResModel: the day's study periods. */
    static Object schedule(Req req) {
        List<String> begin = new ArrayList<>(), stop = new ArrayList<>();
        for (String p : SCHEDULE) {
            begin.add(p.split("\\|")[0]);
            stop.add(p.split("\\|")[1]);
        }
        return ok(m("begin_period", begin, "stop_period", stop));
    }

    private static Store.School school(Req req) throws Req.Fail {
        Store.School s = BackendServer.store.schools.get(req.str("uni_id"));
        if (s == null) throw new Req.Fail("院校不存在");
        return s;
    }

    /** SchoolGuideModel: the school's guide page and cover. */
    static Object guide(Req req) throws Req.Fail {
        Store.School s = school(req);
        Store.City c = BackendServer.store.cities.get(s.cityId);
        String html = "<h3>" + s.name + "报考指南</h3><p>" + s.intro + "</p><p>学校位于" + c.name + "，办学类型为" + s.type
                + "，学费约" + s.tuition + "元/年。</p><p>咨询电话：" + s.tel + "</p>";
        return ok(m("content", html, "cover", Shapes.img("guide/" + s.id)));
    }

    /** SeniorsResModel: what seniors say about the city, the school, the fees and the graduates. */
    static Object seniors(Req req) throws Req.Fail {
        Store.School s = school(req);
        Store.City c = BackendServer.store.cities.get(s.cityId);
        return ok(m("uni_id", Integer.parseInt(s.id), "chengshi", c.name + "是" + Shapes.provName(s.provId) + "的重要城市，生活便利。",
                "banxue", s.intro + (s.is985 ? "是985工程高校。" : s.is211 ? "是211工程高校。" : ""),
                "xuefei", "学费约" + s.tuition + "元/年，住宿费约1200元/年。",
                "biyesheng", "毕业生就业率约" + Math.min(98, 80 + 100 / s.rank) + "%，综合排名第" + s.rank + "。"));
    }

    /** EverydayListResModel: a page of the school's student photos (sex 0 girls, 1 boys). */
    static Object photos(Req req) throws Req.Fail {
        Store.School s = school(req);
        String sex = "1".equals(req.str("sex")) ? "1" : "0";
        List<Object> all = new ArrayList<>();
        int n = 3 + s.boys % 3;
        for (int i = 1; i <= n; i++) {
            all.add(m("img_id", s.id + sex + i, "img_url", Shapes.imgPath("rq/" + s.id + "_" + sex + "_" + i),
                    "img_title", s.name + ("1".equals(sex) ? "校草" : "校花") + i));
        }
        int size = req.pageSize(12);
        Map<String, Object> reply = ok(m("list", req.page(all, 12), "pagesize", String.valueOf(size),
                "break_count", String.valueOf(req.offset()), "total", String.valueOf(all.size())));
        if (req.offset() >= all.size()) reply.put("errmsg", "没有更多了");
        return reply;
    }

    /** QueryAademyModel: a page of the schools offering a major, best ranked first. */
    static Object majorSchools(Req req) throws Req.Fail {
        Store.Major m = BackendServer.store.majors.get(req.str("major_id"));
        if (m == null || "0".equals(m.parentId)) throw new Req.Fail("专业不存在");
        Store.User viewer = req.userOrNull();
        List<Store.School> hits = new ArrayList<>();
        for (Store.School s : BackendServer.store.schools.values()) if (SchoolApi.majorsOf(s).contains(m)) hits.add(s);
        hits.sort((a, b) -> a.rank - b.rank);
        List<Object> out = new ArrayList<>();
        for (Store.School s : req.page(hits, 10)) {
            out.add(m("uni_id", s.id, "uni_name", s.name, "uni_level", s.is985 ? "985" : s.is211 ? "211" : s.level,
                    "is_985", s.is985 ? "1" : "0", "is_211", s.is211 ? "1" : "0",
                    "is_focus", viewer != null && viewer.schools.contains(s.id) ? "1" : "0"));
        }
        return ok(m("pagesize", String.valueOf(req.pageSize(10)), "total", String.valueOf(hits.size()),
                "break_count", String.valueOf(req.offset()), "school_list", out));
    }
}
