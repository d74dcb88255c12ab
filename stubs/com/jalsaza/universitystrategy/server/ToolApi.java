/*
 * Part of the stand-in for the app's backend (see BackendServer): the volunteer tools — province
 * batch lines, a school's lines, a major's lines across schools, school verification, score
 * release dates, the daily pictures, and feedback.
 */
package com.jalsaza.universitystrategy.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.jalsaza.universitystrategy.server.BackendServer.ok;
import static com.jalsaza.universitystrategy.server.Shapes.m;

final class ToolApi {

    private ToolApi() {
    }

    static void register(Map<String, BackendServer.Api> r) {
        r.put("api-tool_batch_line", ToolApi::provinceLines);
        r.put("api-tool_school_line", ToolApi::schoolLines);
        r.put("api-tool_major_line", ToolApi::majorLines);
        r.put("api-tool_school_verify", ToolApi::verify);
        r.put("api-tool_score_query", ToolApi::scoreDates);
        r.put("api-jitang", ToolApi::everyday);
        r.put("api-user_feedback", ToolApi::feedback);
    }

    /** The asked province, which must be a known one. */
    static String prov(Req req) throws Req.Fail {
        String prov = req.str("prov_id");
        if (!BackendServer.store.provinces.containsKey(prov)) throw new Req.Fail("请选择省份");
        return prov;
    }

    /** The asked subtype: "2" science, anything else "1" arts. */
    static String subtype(Req req) {
        return "2".equals(req.str("subtype")) ? "2" : "1";
    }

    /** ProvinceLineListModel: three years of the province's batch lines. */
    static Object provinceLines(Req req) throws Req.Fail {
        String prov = prov(req), subtype = subtype(req);
        List<Object> list = new ArrayList<>();
        for (String year : SchoolApi.years()) {
            int line = SchoolApi.batchLine(prov, subtype, Integer.parseInt(year));
            list.add(m("year", year, "batch", "本科一批", "shengkong", String.valueOf(line)));
            list.add(m("year", year, "batch", "本科二批", "shengkong", String.valueOf(line - 70)));
            list.add(m("year", year, "batch", "专科批", "shengkong", "200"));
        }
        return ok(m("list", list));
    }

    /** SchEnrollListResModel: a school's lines and major lines in a province and subtype. */
    static Object schoolLines(Req req) throws Req.Fail {
        String prov = prov(req), subtype = subtype(req);
        Store.School s = BackendServer.store.schools.get(req.str("uni_id"));
        if (s == null) throw new Req.Fail("院校不存在");
        return ok(m("prov_id", prov, "prov_name", Shapes.provName(prov), "sub_type", Integer.parseInt(subtype),
                "major_year", SchoolApi.years(), "major_score", SchoolApi.majorScores(s, prov, subtype),
                "sch_score", SchoolApi.schoolScores(s, prov, subtype), "sch_score_show", SchoolApi.scoreShow()));
    }

    /** SpecialtyListModel: a page of the schools offering majors whose name contains major_name. */
    static Object majorLines(Req req) throws Req.Fail {
        String prov = prov(req), subtype = subtype(req), name = req.str("major_name");
        if (name.isEmpty()) throw new Req.Fail("请输入专业名称");
        int year = SchoolApi.lastYear();
        List<Object> rows = new ArrayList<>();
        for (Store.School s : BackendServer.store.schools.values()) {
            for (Store.Major m : SchoolApi.majorsOf(s)) {
                if (!m.name.contains(name)) continue;
                int avg = SchoolApi.majorScore(s, m, prov, subtype, year);
                rows.add(m("uni_id", s.id, "uni_name", s.name, "major_id", m.id, "major_name", m.name,
                        "batch", SchoolApi.batchName(s, avg, SchoolApi.batchLine(prov, subtype, year)),
                        "avg", String.valueOf(avg), "year", String.valueOf(year)));
            }
        }
        rows.sort((a, b) -> Integer.parseInt((String) ((Map<?, ?>) b).get("avg"))
                - Integer.parseInt((String) ((Map<?, ?>) a).get("avg")));
        int size = req.pageSize(12);
        return ok(m("pagesize", String.valueOf(size), "total", String.valueOf(rows.size()),
                "break_count", String.valueOf(req.offset()), "list", Shapes.page(rows, req.offset(), size)));
    }

    /**
     * SchoolRealResModel: res "1" when a school of that name is in the list of approved schools,
     * "2" when a name of a school (…大学, …学院, …学校) is not, "3" when the name is no school's.
     */
    static Object verify(Req req) throws Req.Fail {
        String name = req.str("uni_name");
        if (name.isEmpty()) throw new Req.Fail("请输入院校名称");
        for (Store.School s : BackendServer.store.schools.values()) {
            if (s.name.equals(name)) return ok("1");
        }
        return ok(name.matches(".+(大学|学院|学校)") ? "2" : "3");
    }

    /** AstSearchResModel: when the province's scores come out and its admission dates by batch. */
    static Object scoreDates(Req req) throws Req.Fail {
        String prov = prov(req);
        int year = SchoolApi.lastYear() + 1;
        List<Object> dates = new ArrayList<>();
        dates.add(m("batch", "本科提前批", "range", "7月8日-7月12日"));
        dates.add(m("batch", "本科一批", "range", "7月13日-7月18日"));
        dates.add(m("batch", "本科二批", "range", "7月20日-7月26日"));
        dates.add(m("batch", "专科批", "range", "7月28日-8月5日"));
        Map<String, Object> web = m("type", "1", "name", "官方网站", "way", BackendServer.baseUrl() + "/h5/score?prov_id=" + prov);
        Map<String, Object> phone = m("type", "2", "name", "查询电话", "way", "160" + prov);
        List<Object> other = new ArrayList<>();
        other.add(web);
        other.add(phone);
        return ok(m("year", String.valueOf(year), "prov_id", prov, "prov_name", Shapes.provName(prov),
                "publish_date", year + "-06-25", "lastday", String.valueOf(HomeApi.daysToExam() + 18),
                "date_list", dates, "other_list", other, "default_url", web, "default_phone", phone));
    }

    /** EverydayListResModel: a page of the daily pictures (one per word of the day). */
    static Object everyday(Req req) {
        List<Object> all = new ArrayList<>();
        int i = 1;
        for (String[] w : SeedData.rows(SeedData.WORDS)) {
            all.add(m("img_id", String.valueOf(i), "img_url", Shapes.img("everyday/" + i), "img_title", w[1]));
            i++;
        }
        int size = req.pageSize(8);
        return ok(m("list", Shapes.page(all, req.offset(), size), "pagesize", String.valueOf(size),
                "break_count", String.valueOf(req.offset()), "total", String.valueOf(all.size())));
    }

    static Object feedback(Req req) throws Req.Fail {
        String content = req.str("content");
        if (content.isEmpty()) throw new Req.Fail("请填写反馈内容");
        BackendServer.store.feedback.add(content);
        return ok("提交成功");
    }
}
