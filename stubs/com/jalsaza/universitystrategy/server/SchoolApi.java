/*
 * Part of the stand-in for the app's backend (see BackendServer): schools — search by name and by
 * area, lists by city and tag, detail with score lines worked out from the school's score base,
 * the province offset and the year, and following (collecting) schools.
 */
package com.jalsaza.universitystrategy.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static com.jalsaza.universitystrategy.server.BackendServer.ok;
import static com.jalsaza.universitystrategy.server.Shapes.m;

final class SchoolApi {

    private SchoolApi() {
    }

    static void register(Map<String, BackendServer.Api> r) {
        r.put("api-search", SchoolApi::search);
        r.put("api-school", SchoolApi::detail);
        r.put("api-focus", SchoolApi::focus);
        r.put("api-nofocus", SchoolApi::unfocus);
        r.put("api-myfocus", SchoolApi::mySchools);
        r.put("api-area_index", SchoolApi::areaIndex);
        r.put("api-area_school", SchoolApi::byCity);
        r.put("api-tag_school", SchoolApi::byTag);
        r.put("api-ranklist", SchoolApi::rankTabs);
        r.put("api-rank_school_list", SchoolApi::rankList);
        r.put("api-school_imglist", SchoolApi::images);
        r.put("api-school_score_list", SchoolApi::scoreList);
    }

    /** Rankings: id|name|school type ("" = all). */
    private static final String[] RANKS = {"1|综合排行榜|", "2|理工类排行榜|理工", "3|综合类排行榜|综合",
            "4|师范类排行榜|师范", "5|医药类排行榜|医药"};

    private static List<Store.School> ranked(String type) {
        List<Store.School> out = new ArrayList<>();
        for (Store.School s : BackendServer.store.schools.values()) if (type.isEmpty() || type.equals(s.type)) out.add(s);
        out.sort((a, b) -> Integer.compare(a.rank, b.rank));
        return out;
    }

    /** SchRankLTabResModel: a page of the rankings, each with its top three. */
    static Object rankTabs(Req req) {
        List<Object> tabs = new ArrayList<>();
        List<String[]> all = Shapes.page(SeedData.rows(RANKS), req.offset(), req.pageSize(8));
        for (String[] r : all) {
            List<Store.School> list = ranked(r[2]);
            tabs.add(m("rank_id", r[0], "rank_name", r[1], "index", r[0], "total", String.valueOf(list.size()),
                    "pagesize", "3", "break_count", "0", "school_list", list(Shapes.page(list, 0, 3), req.userOrNull())));
        }
        return ok(m("rank_list", tabs));
    }

    /** SchRankListResModel: a page of one ranking. */
    static Object rankList(Req req) throws Req.Fail {
        for (String[] r : SeedData.rows(RANKS)) {
            if (r[0].equals(req.str("rank_id"))) {
                List<Store.School> list = ranked(r[2]);
                int size = req.pageSize(8);
                return ok(m("pagesize", String.valueOf(size), "break_count", String.valueOf(req.offset()),
                        "total", String.valueOf(list.size()),
                        "school_list", list(Shapes.page(list, req.offset(), size), req.userOrNull())));
            }
        }
        throw new Req.Fail("排行榜不存在");
    }

    /** SchInfoImageResModel: the school's photos. */
    static Object images(Req req) throws Req.Fail {
        Store.School s = school(req);
        List<Object> list = new ArrayList<>();
        for (int i = 1; i <= 3; i++) list.add(m("img_url", Shapes.imgPath("sch_img/" + s.id + "_" + i)));
        return ok(m("total", String.valueOf(list.size()), "list", list));
    }

    /** SchScoreInfoResModel: three years of the school's lines in a province, science and arts, in its batch. */
    static Object scoreList(Req req) throws Req.Fail {
        Store.School s = school(req);
        String prov = req.str("prov_id");
        if (!BackendServer.store.provinces.containsKey(prov)) throw new Req.Fail("省份错误");
        Map<String, Object> batch = m();
        for (String subtype : new String[]{"1", "2"}) {
            List<Object> rows = new ArrayList<>();
            for (int y = lastYear(); y > lastYear() - 3; y--) {
                int avg = lineScore(s, prov, subtype, y);
                rows.add(m("year", String.valueOf(y), "avg", String.valueOf(avg), "weici", String.valueOf(rankOf(avg, prov)),
                        "shengkong", String.valueOf("专科".equals(s.level) ? 200 : batchLine(prov, subtype, y)),
                        "luqurenshu", String.valueOf(Math.max(5, 120 - s.rank))));
            }
            batch.put("1".equals(subtype) ? "score_list_wen" : "score_list_li", rows);
        }
        String key = "专科".equals(s.level) ? "zhuankepi" : s.score >= 550 ? "benkeyipi" : "benkeerpi";
        return ok(m(key, batch));
    }

    static int lastYear() {
        return Calendar.getInstance().get(Calendar.YEAR) - 1;
    }

    private static int offsetOf(String prov) {
        Store.Province p = BackendServer.store.provinces.get(prov);
        return p == null ? 0 : p.offset;
    }

    /** The first-batch line of a province, subtype (1 arts, 2 science) and year. */
    static int batchLine(String prov, String subtype, int year) {
        return 520 + offsetOf(prov) - ("1".equals(subtype) ? 10 : 0) + year % 3;
    }

    /** A school's average admission score in a province, subtype and year. */
    static int lineScore(Store.School s, String prov, String subtype, int year) {
        int wobble = Math.floorMod(s.id.hashCode() + year, 7) - 3;
        int local = prov.equals(s.provId) ? -8 : 0;
        return Math.min(740, s.score + offsetOf(prov) - ("1".equals(subtype) ? 15 : 0) + wobble + local);
    }

    /** The rank (students at or above) a score has in a province: many more below the top. */
    static int rankOf(int score, String prov) {
        double x = (720 + offsetOf(prov) - score) / 45.0;
        return Math.max(1, (int) Math.round(30 * Math.exp(x)));
    }

    private static Store.School school(Req req) throws Req.Fail {
        Store.School s = BackendServer.store.schools.get(req.str("uni_id", "school_id", "id"));
        if (s == null) throw new Req.Fail("院校不存在");
        return s;
    }

    private static List<Object> list(List<Store.School> schools, Store.User viewer) {
        List<Object> out = new ArrayList<>();
        for (Store.School s : schools) out.add(Shapes.school(s, viewer));
        return out;
    }

    /** SchoolIndexResModel: schools whose name, city or province contains the keyword. */
    static Object search(Req req) throws Req.Fail {
        String kw = req.str("keyword", "key");
        if (kw.isEmpty()) throw new Req.Fail("请输入关键字");
        Store store = BackendServer.store;
        List<Store.School> hits = new ArrayList<>();
        for (Store.School s : store.schools.values()) {
            Store.City c = store.cities.get(s.cityId);
            boolean teaches = false;
            for (Store.Major m : majorsOf(s)) teaches |= m.name.equals(kw);
            if (s.name.contains(kw) || c.name.contains(kw) || Shapes.provName(s.provId).contains(kw) || teaches) hits.add(s);
        }
        hits.sort((a, b) -> Integer.compare(a.rank, b.rank));
        int size = req.pageSize(50);
        return ok(m("pagesize", String.valueOf(size), "break_count", String.valueOf(req.offset()),
                "total", String.valueOf(hits.size()),
                "school_list", list(Shapes.page(hits, req.offset(), size), req.userOrNull()), "rank_list", new ArrayList<>()));
    }

    /** SchoolDescModel: the school, its lines for the asking province/subtype, and its majors' scores. */
    static Object detail(Req req) throws Req.Fail {
        Store.School s = school(req);
        Store.User viewer = req.userOrNull();
        String prov = req.str("prov_id");
        if (!BackendServer.store.provinces.containsKey(prov)) prov = viewer != null && !"0".equals(viewer.provId) ? viewer.provId : "11";
        String subtype = req.str("subtype");
        if (!"2".equals(subtype)) subtype = "1";
        Map<String, Object> d = Shapes.school(s, viewer);
        d.put("boy_ratio", String.valueOf(s.boys));
        d.put("girl_ratio", String.valueOf(100 - s.boys));
        d.put("tel", s.tel);
        d.put("tips", Shapes.provName(prov) + ("1".equals(subtype) ? "文科" : "理科") + "录取数据");
        d.put("header_img", Shapes.imgPath("sch_img/" + s.id));
        d.put("intro_url", BackendServer.baseUrl() + "/majorapp-collegeintro?cid=" + s.id);
        d.put("jiuye_url", BackendServer.baseUrl() + "/h5/jiuye?cid=" + s.id);
        List<String> years = years();
        d.put("major_year", years);
        d.put("major_score", majorScores(s, prov, subtype));
        d.put("sch_score_show", scoreShow());
        d.put("sch_score", schoolScores(s, prov, subtype));
        List<Object> icons = new ArrayList<>();
        String[][] funcs = {{"2", "专业介绍"}, {"4", "校内美景"}, {"5", "高考分数"}, {"6", "史上录取"}};
        for (String[] f : funcs) {
            icons.add(m("id", f[0], "icon", Shapes.img("icon/sch" + f[0]), "icon_type", "1", "title", f[1],
                    "url", "", "open", "1", "show", "1"));
        }
        d.put("function_icon", icons);
        return ok(d);
    }

    static List<String> years() {
        List<String> years = new ArrayList<>();
        for (int y = lastYear(); y > lastYear() - 3; y--) years.add(String.valueOf(y));
        return years;
    }

    static List<Object> scoreShow() {
        return java.util.Arrays.asList(m("key", "averge", "name", "平均分"),
                m("key", "low", "name", "最低分"), m("key", "province_line", "name", "省控线"));
    }

    /** SchoolDescModel.SchScore rows: the school's lines of the last three years. */
    static List<Object> schoolScores(Store.School s, String prov, String subtype) {
        List<Object> schScore = new ArrayList<>();
        for (String year : years()) {
            int y = Integer.parseInt(year);
            int avg = lineScore(s, prov, subtype, y);
            int line = batchLine(prov, subtype, y);
            schScore.add(m("year", year, "averge", String.valueOf(avg),
                    "low", String.valueOf(avg - 6 - s.rank % 5), "enrollment", String.valueOf(Math.max(5, 120 - s.rank)),
                    "province_line", String.valueOf("专科".equals(s.level) ? 200 : line),
                    "batch", batchName(s, avg, line), "rank_aver", String.valueOf(rankOf(avg, prov))));
        }
        return schScore;
    }

    static String batchName(Store.School s, int avg, int line) {
        return "专科".equals(s.level) ? "专科批" : avg >= line ? "本科一批" : "本科二批";
    }

    /** The majors a school offers (two of every three, picked by the school's id). */
    static List<Store.Major> majorsOf(Store.School s) {
        List<Store.Major> out = new ArrayList<>();
        int i = 0;
        for (Store.Major m : BackendServer.store.majors.values()) {
            if ("0".equals(m.parentId)) continue;
            if (Math.floorMod(s.id.hashCode() + i++, 3) != 0) out.add(m);
        }
        return out;
    }

    /** A major's line at a school: the school's line, higher for better-paid majors. */
    static int majorScore(Store.School s, Store.Major m, String prov, String subtype, int year) {
        return lineScore(s, prov, subtype, year) + (m.salary - 7500) / 500;
    }

    static List<Object> majorScores(Store.School s, String prov, String subtype) {
        List<Object> majorScore = new ArrayList<>();
        for (Store.Major m : majorsOf(s)) {
            List<Object> info = new ArrayList<>();
            for (String y : years()) {
                info.add(m("year", y, "score", String.valueOf(majorScore(s, m, prov, subtype, Integer.parseInt(y)))));
            }
            majorScore.add(m("profess", m.name, "score_info", info));
        }
        return majorScore;
    }

    static Object focus(Req req) throws Req.Fail {
        Store.User u = req.user();
        Store.School s = school(req);
        if (!u.schools.add(s.id)) throw new Req.Fail("已经关注过了");
        return ok(null);
    }

    static Object unfocus(Req req) throws Req.Fail {
        Store.User u = req.user();
        Store.School s = school(req);
        if (!u.schools.remove(s.id)) throw new Req.Fail("尚未关注该院校");
        return ok(null);
    }

    /** SchoolIndexResModel: the schools the user follows. */
    static Object mySchools(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Store.School> mine = new ArrayList<>();
        for (String id : u.schools) mine.add(BackendServer.store.schools.get(id));
        return ok(m("pagesize", String.valueOf(mine.size()), "break_count", "0", "total", String.valueOf(mine.size()),
                "school_list", list(mine, u), "rank_list", new ArrayList<>()));
    }

    /** SearchSchByAreaModel: the province's cities with their school counts and its top schools. */
    static Object areaIndex(Req req) throws Req.Fail {
        Store store = BackendServer.store;
        String prov = req.str("prov_id");
        if (!store.provinces.containsKey(prov)) throw new Req.Fail("省份错误");
        List<Object> cities = new ArrayList<>(), hot = new ArrayList<>();
        List<Store.School> top = new ArrayList<>();
        for (Store.City c : store.cities.values()) {
            if (!c.provId.equals(prov)) continue;
            int n = 0;
            for (Store.School s : store.schools.values()) if (s.cityId.equals(c.id)) n++;
            Map<String, Object> city = m("city_id", c.id, "city_name", c.name, "school_count", String.valueOf(n));
            cities.add(city);
            if (n > 0) hot.add(city);
        }
        for (Store.School s : store.schools.values()) if (s.provId.equals(prov)) top.add(s);
        top.sort((a, b) -> Integer.compare(a.rank, b.rank));
        return ok(m("hot_city", hot, "top_school_list", list(Shapes.page(top, 0, 10), req.userOrNull()),
                "city_school_info", cities));
    }

    /** SchoolIndexResModel: a page of a city's schools, best ranked first. */
    static Object byCity(Req req) throws Req.Fail {
        String city = req.str("city_id");
        if (!BackendServer.store.cities.containsKey(city)) throw new Req.Fail("城市错误");
        List<Store.School> hits = new ArrayList<>();
        for (Store.School s : BackendServer.store.schools.values()) if (s.cityId.equals(city)) hits.add(s);
        hits.sort((a, b) -> Integer.compare(a.rank, b.rank));
        return ok(m("school_list", list(Shapes.page(hits, req.offset(), req.pageSize(10)), req.userOrNull())));
    }

    /** SchoolIndexResModel: a page of the schools with a tag (1 = 985, 2 = 211). */
    static Object byTag(Req req) throws Req.Fail {
        String tag = req.str("tag_id");
        if (!"1".equals(tag) && !"2".equals(tag)) throw new Req.Fail("标签错误");
        List<Store.School> hits = new ArrayList<>();
        for (Store.School s : BackendServer.store.schools.values()) {
            if ("1".equals(tag) ? s.is985 : s.is211) hits.add(s);
        }
        hits.sort((a, b) -> Integer.compare(a.rank, b.rank));
        return ok(m("school_list", list(Shapes.page(hits, req.offset(), req.pageSize(10)), req.userOrNull())));
    }
}
