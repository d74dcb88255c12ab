/*
 * Part of the stand-in for the app's backend (see BackendServer): word study (the word bank, the
 * user's new-word book, a study plan with a daily challenge, the days completed) and essays
 * (lists by kind, search, detail, collections).
 */
package com.jalsaza.universitystrategy.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.jalsaza.universitystrategy.server.BackendServer.ok;
import static com.jalsaza.universitystrategy.server.MediaApi.s;
import static com.jalsaza.universitystrategy.server.Shapes.m;

final class WordsApi {

    private WordsApi() {
    }

    static void register(Map<String, BackendServer.Api> r) {
        r.put("api-words_index", WordsApi::home);
        r.put("api-words_list", WordsApi::bank);
        r.put("api-words_new", WordsApi::newWords);
        r.put("api-words_challenge", WordsApi::challenge);
        r.put("api-words_submit", WordsApi::submit);
        r.put("api-words_setting", WordsApi::setting);
        r.put("api-words_setting_save", WordsApi::saveSetting);
        r.put("api-words_calendar", WordsApi::calendar);
        r.put("api-my_calendar", WordsApi::calendar);
        r.put("api-word_detail", WordsApi::detail);
        r.put("api-word_add", req -> mark(req, true));
        r.put("api-word_remove", req -> mark(req, false));
        r.put("api-zuowen_index", WordsApi::essayIndex);
        r.put("api-zuowen_list", WordsApi::essayList);
        r.put("api-zuowen_search", WordsApi::essaySearch);
        r.put("api-zuowen_detail", WordsApi::essayDetail);
        r.put("api-zuowen_collect", req -> collect(req, true));
        r.put("api-zuowen_uncollect", req -> collect(req, false));
        r.put("api-zuowen_colls", WordsApi::collections);
        r.put("api-zuowen_colls_clear", WordsApi::clearCollections);
    }

    /** Essay categories of the list screen: type 10 + index. */
    private static final String[] CATEGORIES = {"写人作文", "叙事作文", "议论文", "写景作文", "申请书", "抒情散文", "期中考试作文",
            "期末考试作文", "想象作文", "状物作文", "话题作文", "说明文", "议论散文", "叙事散文", "小说", "日记", "书信", "演讲稿",
            "读后感", "观后感", "诗歌"};

    private static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    // ---- words ----

    private static List<Map<String, Object>> words() {
        return Shapes.table(SeedData.VOCABULARY, "id,name,type,yinbiao,meaning,example,translate,high");
    }

    private static boolean added(Store.User u, String id) {
        return u != null && BackendServer.store.marks("word", u.id).contains(id);
    }

    /** WordsBean: a word in a list. */
    private static Map<String, Object> brief(Map<String, Object> w, Store.User u) {
        return m("word_id", w.get("id"), "name", w.get("name"), "added", added(u, s(w, "id")) ? "1" : "0",
                "first_word", s(w, "name").substring(0, 1).toLowerCase());
    }

    /** WordsInfoModel: a word with its meaning, example, neighbours and whether it is in the new-word book. */
    private static Map<String, Object> info(Map<String, Object> w, Store.User u) {
        List<Map<String, Object>> all = words();
        int i = all.indexOf(w);
        String voice = BackendServer.baseUrl() + "/media/word/" + w.get("id") + ".mp3";
        return m("id", w.get("id"), "word_id", w.get("id"), "name", w.get("name"), "type", w.get("type"),
                "yinbiao", w.get("yinbiao"), "voice", voice, "added", added(u, s(w, "id")) ? "1" : "0",
                "prev_word", i > 0 ? all.get(i - 1).get("id") : "", "next_word", i + 1 < all.size() ? all.get(i + 1).get("id") : "",
                "action", Collections.singletonList(m("type", w.get("type"), "content", w.get("meaning"))),
                "example", Collections.singletonList(m("voice", voice, "example", w.get("example"), "translate", w.get("translate"))));
    }

    /** The user's current plan (the last one set), or null. */
    private static Map<String, Object> plan(Store.User u) {
        List<Map<String, Object>> plans = BackendServer.store.records("word_plan", u.id);
        return plans.isEmpty() ? null : plans.get(0);
    }

    private static String[] mode(String target) throws Req.Fail {
        for (String[] p : SeedData.rows(SeedData.WORD_PLANS)) if (p[0].equals(target)) return p;
        throw new Req.Fail("计划不存在");
    }

    /** The days the user finished the challenge (yyyy-MM-dd), in order. */
    private static List<String> doneDays(Store.User u) {
        List<String> out = new ArrayList<>(BackendServer.store.marks("word_day", u.id));
        Collections.sort(out);
        return out;
    }

    /** The plan as UserPlanBean; success_time is set once every day of it is done. */
    private static Map<String, Object> planShape(Store.User u, Map<String, Object> p) throws Req.Fail {
        String[] mode = mode(s(p, "target_type"));
        int days = Integer.parseInt(mode[4]);
        int done = doneDays(u).size();
        return m("id", p.get("id"), "user_id", u.id, "target_type", p.get("target_type"), "target_status", done >= days ? "2" : "1",
                "start_time", p.get("create_time"), "end_time", day(System.currentTimeMillis() + (days - done) * 86400_000L) + " 23:59:59",
                "success_time", done >= days ? day(System.currentTimeMillis()) + " 00:00:00" : "", "active", "1",
                "target_day_num", mode[3], "sum_day", String.valueOf(days),
                "target_name", m("name", mode[1], "desc", mode[2], "target_id", mode[0]));
    }

    /** DayInfoBean: the day of the plan the user is on. */
    private static Map<String, Object> dayInfo(Store.User u, Map<String, Object> p) throws Req.Fail {
        String[] mode = mode(s(p, "target_type"));
        List<String> done = doneDays(u);
        boolean today = done.contains(day(System.currentTimeMillis()));
        int now = Math.min(Integer.parseInt(mode[4]), done.size() + (today ? 0 : 1));
        return m("today_success", today ? "1" : "0", "total_day", mode[4], "now_day", String.valueOf(now), "total_word", mode[3]);
    }

    /** WordsResponseModel: the saying of the day, the plan and the day, and how many users are further on. */
    static Object home(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<String[]> sayings = SeedData.rows(SeedData.WORDS);
        String[] saying = sayings.get(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % sayings.size());
        int ahead = 0;
        for (Store.User o : BackendServer.store.users.values()) if (doneDays(o).size() > doneDays(u).size()) ahead++;
        Map<String, Object> p = plan(u);
        List<Object> plans = new ArrayList<>(), days = new ArrayList<>();
        if (p != null) {
            plans.add(planShape(u, p));
            days.add(dayInfo(u, p));
        }
        return ok(m("day_alert", m("english", saying[0], "chinese", saying[1]), "plan_complete_num", String.valueOf(ahead),
                "user_plan", plans, "day_info", days));
    }

    /** WordsListResModel: every word, or the high-frequency ones (high=1). */
    static Object bank(Req req) {
        Store.User u = req.userOrNull();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> w : words()) if (!"1".equals(req.str("high")) || "1".equals(w.get("high"))) out.add(brief(w, u));
        return ok(out);
    }

    /** WordsListResModel: the user's new-word book. */
    static Object newWords(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> w : words()) if (added(u, s(w, "id"))) out.add(brief(w, u));
        return ok(out);
    }

    /** WordsDetailResModel: the words of the plan's day (t = a finished day to look back on). */
    static Object challenge(Req req) throws Req.Fail {
        Store.User u = req.user();
        Map<String, Object> p = plan(u);
        if (p == null) throw new Req.Fail("请先设置背单词计划");
        String[] mode = mode(s(p, "target_type"));
        int perDay = Integer.parseInt(mode[3]);
        Map<String, Object> info = dayInfo(u, p);
        int dayNo = Integer.parseInt(s(info, "now_day"));
        String t = req.str("t");
        if (!t.isEmpty()) {
            int i = doneDays(u).indexOf(t);
            if (i < 0) throw new Req.Fail("这一天没有完成挑战");
            dayNo = i + 1;
        }
        List<Map<String, Object>> all = words();
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < perDay; i++) list.add(info(all.get(((dayNo - 1) * perDay + i) % all.size()), u));
        return ok(m("word_list", list, "user_plan", Collections.singletonList(planShape(u, p)),
                "day_info", Collections.singletonList(info)));
    }

    /** WordsResultModel: marks the day's challenge done (code 1, info the day), once a day. */
    static Object submit(Req req) throws Req.Fail {
        Store.User u = req.user();
        if (plan(u) == null) throw new Req.Fail("请先设置背单词计划");
        String today = day(System.currentTimeMillis());
        String t = req.str("t");
        if (!t.isEmpty() && !t.equals(today)) return ok(m("code", 0, "info", "只能提交今天的挑战", "content", "", "url", ""));
        if (!BackendServer.store.marks("word_day", u.id).add(today)) {
            return ok(m("code", 0, "info", "今天的挑战已经完成了", "content", "", "url", ""));
        }
        return ok(m("code", 1, "info", today, "content", "完成第" + doneDays(u).size() + "天挑战", "url", ""));
    }

    /** WordsSettingModel: the plan modes and the user's plan. */
    static Object setting(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Object> modes = new ArrayList<>();
        for (String[] p : SeedData.rows(SeedData.WORD_PLANS)) modes.add(m("target_id", p[0], "name", p[1], "desc", p[2]));
        Map<String, Object> p = plan(u);
        return ok(m("plan_mode", modes, "user_plan", p == null ? new ArrayList<>() : Collections.singletonList(planShape(u, p))));
    }

    /** WordSettingSaveModel: sets the user's plan (target_id), starting today. */
    static Object saveSetting(Req req) throws Req.Fail {
        Store.User u = req.user();
        String[] mode = mode(req.str("target_id"));
        BackendServer.store.record("word_plan", u.id, "target_type", mode[0]);
        return ok(m("code", "1", "info", "已设置为" + mode[1], "content", mode[2], "url", ""));
    }

    /** WordCalenderModel: the days the challenge was done and the plan. */
    static Object calendar(Req req) throws Req.Fail {
        Store.User u = req.user();
        Map<String, Object> p = plan(u);
        return ok(m("complete_date", doneDays(u), "user_plan", p == null ? new ArrayList<>() : Collections.singletonList(planShape(u, p))));
    }

    /** WordsInfoResModel: one word (wid). */
    static Object detail(Req req) throws Req.Fail {
        return ok(info(Shapes.find(words(), req.str("wid"), "单词"), req.userOrNull()));
    }

    /** WordsAddResModel: adds a word to (or removes it from) the new-word book. */
    static Object mark(Req req, boolean add) throws Req.Fail {
        Store.User u = req.user();
        Map<String, Object> w = Shapes.find(words(), req.str("wid"), "单词");
        boolean changed = add ? BackendServer.store.marks("word", u.id).add(s(w, "id")) : BackendServer.store.marks("word", u.id).remove(s(w, "id"));
        if (!changed) throw new Req.Fail(add ? "已经在生词本里了" : "不在生词本里");
        return ok(m("code", "1", "info", add ? "已加入生词本" : "已移出生词本", "content", w.get("name"), "url", ""));
    }

    // ---- essays ----

    private static List<Map<String, Object>> essays() {
        return Shapes.table(SeedData.ESSAYS, "id,language,type,tag,title,intro,content,hot");
    }

    /** ZuoWenModel: an essay in a list. */
    private static Map<String, Object> essay(Map<String, Object> e) {
        return m("id", e.get("id"), "cid", e.get("type"), "title", e.get("title"), "tag", e.get("tag"), "intro", e.get("intro"));
    }

    private static List<Object> essays(List<Map<String, Object>> rows) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : rows) out.add(essay(e));
        return out;
    }

    /**
     * ZuoWenIndexModel: the hot essays of a language (type 0 Chinese, 1 English) and the day's three
     * picks (ZuoWenAdapter shows exactly three head rows).
     */
    static Object essayIndex(Req req) throws Req.Fail {
        String language = req.str("type");
        if (!"0".equals(language) && !"1".equals(language)) throw new Req.Fail("类型错误");
        List<Map<String, Object>> all = Shapes.where(essays(), "language", language);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        List<Map<String, Object>> today = new ArrayList<>();
        for (int i = 0; i < 3; i++) today.add(all.get((day + i) % all.size()));
        return ok(m("hot", essays(Shapes.where(all, "hot", "1")), "today", essays(today)));
    }

    /** ZuoWenListModel: a page of the essays of a kind (type), or of a Chinese category (type 10+). */
    static Object essayList(Req req) throws Req.Fail {
        int type = req.num("type", -1);
        List<Map<String, Object>> rows;
        if (type >= 10 && type < 10 + CATEGORIES.length) {
            rows = Shapes.where(Shapes.where(essays(), "language", "0"), "tag", CATEGORIES[type - 10]);
        } else if (type >= 2 && type <= 8) {
            rows = Shapes.where(essays(), "type", String.valueOf(type));
        } else {
            throw new Req.Fail("类型错误");
        }
        return ok(essays(req.page(rows, 30)));
    }

    /** ZuoWenSeachModel: a page of the essays whose title, tag or intro holds the keyword, and the hot ones. */
    static Object essaySearch(Req req) throws Req.Fail {
        String kw = req.str("keyword");
        if (kw.isEmpty()) throw new Req.Fail("请输入关键字");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> e : essays()) {
            if (s(e, "title").contains(kw) || s(e, "tag").contains(kw) || s(e, "intro").contains(kw)) hits.add(e);
        }
        return ok(m("result", essays(req.page(hits, 30)), "recommend", essays(Shapes.where(essays(), "hot", "1"))));
    }

    private static Map<String, Object> essayOf(Req req) throws Req.Fail {
        return Shapes.find(essays(), req.str("id"), "作文");
    }

    /** ZuoWenDetailModel: an essay with its text and whether the user collected it. */
    static Object essayDetail(Req req) throws Req.Fail {
        Map<String, Object> e = essayOf(req);
        Store.User u = req.userOrNull();
        boolean mine = u != null && BackendServer.store.marks("essay", u.id).contains(s(e, "id"));
        return ok(Shapes.with(essay(e), "img", Shapes.img("essay/" + e.get("id")), "status", "1", "zuowen_type", e.get("type"),
                "content", e.get("content"), "is_collect", mine ? 1 : 0));
    }

    /** StrRspModel: collects (or uncollects) an essay. */
    static Object collect(Req req, boolean add) throws Req.Fail {
        Store.User u = req.user();
        String id = s(essayOf(req), "id");
        boolean changed = add ? BackendServer.store.marks("essay", u.id).add(id) : BackendServer.store.marks("essay", u.id).remove(id);
        if (!changed) throw new Req.Fail(add ? "已经收藏过了" : "尚未收藏");
        return ok(add ? "收藏成功" : "已取消收藏");
    }

    private static List<Map<String, Object>> collected(Store.User u, String language) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : Shapes.where(essays(), "language", language)) {
            if (BackendServer.store.marks("essay", u.id).contains(s(e, "id"))) out.add(e);
        }
        return out;
    }

    /** ZuoWenListModel: a page of the user's collected essays of a language. */
    static Object collections(Req req) throws Req.Fail {
        Store.User u = req.user();
        return ok(essays(req.page(collected(u, req.str("language")), 30)));
    }

    /** StrRspModel: removes every collected essay of a language. */
    static Object clearCollections(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Map<String, Object>> rows = collected(u, req.str("language"));
        if (rows.isEmpty()) throw new Req.Fail("没有收藏");
        for (Map<String, Object> e : rows) BackendServer.store.marks("essay", u.id).remove(s(e, "id"));
        // The collections screen shows errmsg as the success text.
        Map<String, Object> reply = ok("已清空");
        reply.put("errmsg", "已清空");
        return reply;
    }
}
