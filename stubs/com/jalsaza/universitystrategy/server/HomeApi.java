/*
 * Part of the stand-in for the app's backend (see BackendServer): the main tabs' feeds — home
 * (HomeRespModel), volunteer index (VolunteerIndexModel) and community feed (HomeResponseModel).
 */
package com.jalsaza.universitystrategy.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.jalsaza.universitystrategy.server.BackendServer.ok;
import static com.jalsaza.universitystrategy.server.Shapes.m;

final class HomeApi {

    private HomeApi() {
    }

    static void register(Map<String, BackendServer.Api> r) {
        r.put("api-index", HomeApi::home);
        r.put("api-volunteer_index", HomeApi::volunteer);
        r.put("api-community_feed", HomeApi::community);
        r.put("api-widget", HomeApi::widget);
    }

    /** WidgetModel: the home-screen widget's countdown, date and the hottest post. */
    static Object widget(Req req) {
        Calendar now = Calendar.getInstance();
        List<Store.Post> hot = hotPosts();
        return ok(m("days", String.valueOf(daysToExam()), "current_year", String.valueOf(now.get(Calendar.YEAR)),
                "dayart_date", new java.text.SimpleDateFormat("MM月dd日").format(now.getTime()),
                "dayart_title", hot.isEmpty() ? "" : hot.get(0).title, "live_id", "", "live_type", "", "live_title", "",
                "fm_id", "", "fm_title", "", "shop_title", "", "shop_url", ""));
    }

    /** Days left until the next exam (7 June). */
    static int daysToExam() {
        Calendar now = Calendar.getInstance();
        Calendar exam = Calendar.getInstance();
        exam.set(now.get(Calendar.YEAR), Calendar.JUNE, 7, 0, 0, 0);
        if (exam.before(now)) exam.add(Calendar.YEAR, 1);
        return (int) Math.ceil((exam.getTimeInMillis() - now.getTimeInMillis()) / 86400_000.0);
    }

    /** Posts ranked by heat (views plus ten per reply plus five per like). */
    static List<Store.Post> hotPosts() {
        List<Store.Post> list = new ArrayList<>(BackendServer.store.posts.values());
        list.sort((a, b) -> Integer.compare(heat(b), heat(a)));
        return list;
    }

    private static int heat(Store.Post p) {
        return p.views + 10 * p.replies.size() + 5 * p.goods.size();
    }

    static List<Object> feeds(List<Store.Post> posts, Store.User viewer) {
        List<Object> out = new ArrayList<>();
        for (Store.Post p : posts) out.add(Shapes.feed(p, viewer));
        return out;
    }

    /** HomeRespModel: countdown, tool grid, word of the day, hot posts, and a page of the feed. */
    static Object home(Req req) {
        Store store = BackendServer.store;
        Store.User viewer = req.userOrNull();
        List<Object> icons = new ArrayList<>();
        int sort = 1;
        for (String[] r : SeedData.rows(SeedData.HOME_ICONS)) {
            icons.add(m("id", r[0], "position_id", "1", "icon", Shapes.img("icon/home" + r[0]), "icon_type", "1",
                    "title", r[1], "tip", r[2], "sort", String.valueOf(sort++), "point", 0, "point_time", "0",
                    "show", "1", "open", "1", "is_login", "0", "cache_id", "home" + r[0], "grade_type", "1"));
        }
        List<String[]> words = SeedData.rows(SeedData.WORDS);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        String[] word = words.get(day % words.size());
        List<Object> hot = new ArrayList<>();
        for (Store.Post p : Shapes.page(hotPosts(), 0, 3)) {
            hot.add(m("label", "热帖", "redirect_type", 8, "redirect_value", p.id, "title", p.title,
                    "type_name", "社区", "img", Shapes.img("post/" + p.id), "publish_time", Shapes.time(p.time)));
        }
        List<Store.Post> all = store.postsNewestFirst();
        List<Store.Post> page = Shapes.page(all, req.offset(), req.pageSize(10));
        Store.School school = viewer == null ? null : store.schools.get(viewer.schoolId);
        Map<String, Object> res = m("feed_num", String.valueOf(all.size()),
                "is_bind_school", school == null ? 0 : 1, "gaokao_djs", "距高考还有" + daysToExam() + "天",
                "school_name", school == null ? "社区动态" : school.name,
                "function_icon", icons, "feed_data", feeds(page, viewer),
                "day_word", m("id", String.valueOf(day % words.size() + 1), "english", word[0], "chinese", word[1],
                        "audio", BackendServer.baseUrl() + "/audio/word" + (day % words.size() + 1) + ".mp3"),
                "today_buy", m("url", "", "index", 1),
                "day_hot", m("index", 0, "data", hot.isEmpty() ? new ArrayList<>()
                        : Collections.singletonList(m("icon", Shapes.img("icon/hot"), "type", 2, "data", hot))));
        if (school != null) {
            int n = 0;
            for (Store.User u : store.users.values()) if (school.id.equals(u.schoolId)) n++;
            res.put("benxiao_info", m("school_name", school.name, "img", Shapes.img("school/" + school.id),
                    "school_id", school.id, "subject_id", "", "dynamic_num", n));
        }
        return ok(res);
    }

    /** VolunteerIndexModel: the tools, and schools whose line suits the user's province and subtype. */
    static Object volunteer(Req req) {
        Store store = BackendServer.store;
        Store.User viewer = req.userOrNull();
        List<Object> header = new ArrayList<>(), grid = new ArrayList<>(), vip = new ArrayList<>();
        for (String[] r : SeedData.rows(SeedData.VOLUNTEER_FUNCS)) {
            Map<String, Object> f = m("id", r[0], "icon", Shapes.img("icon/vol" + r[0]), "title", r[1], "desc", r[2],
                    "url", "", "icon_type", "1", "open", "1", "show", "1", "is_login", "0");
            if (r[3].contains("h")) {
                Map<String, Object> icon = m("id", r[0], "icon", Shapes.img("icon/vol" + r[0]), "icon_type", "1",
                        "title", r[1], "tip", r[2], "url", "", "show", "1", "open", "1", "point", 0, "cache_id", "vol" + r[0]);
                header.add(icon);
            }
            if (r[3].contains("g")) grid.add(f);
            if (r[3].contains("v")) vip.add(f);
        }
        String prov = viewer == null || "0".equals(viewer.provId) ? req.str("prov_id") : viewer.provId;
        if (!store.provinces.containsKey(prov)) prov = "11";
        String subtype = viewer == null ? "1" : viewer.subtype;
        List<Object> rec = new ArrayList<>();
        for (Store.School s : store.schools.values()) {
            if (s.is985 && rec.size() < 6) {
                rec.add(m("id", s.id, "icon", Shapes.img("icon/985"), "title", s.name,
                        "desc", Shapes.provName(prov) + (("1".equals(subtype)) ? "文科" : "理科") + "去年平均分"
                                + SchoolApi.lineScore(s, prov, subtype, SchoolApi.lastYear()),
                        "img", Shapes.img("school/" + s.id), "type", "1",
                        "url", BackendServer.baseUrl() + "/majorapp-collegeintro?cid=" + s.id));
            }
        }
        List<Object> ads = new ArrayList<>();
        ads.add(m("id", "1", "title", "志愿填报指南", "desc", "三步完成志愿", "redirect_type", "0",
                "redirect_value", BackendServer.baseUrl() + "/h5/guide", "vip_level", 0));
        return ok(m("chongci_ads", ads, "chongci_func", grid, "vip_url", BackendServer.baseUrl() + "/h5/vip",
                "vip_func", vip, "uni_recommend", rec, "function_icon", header));
    }

    /** HomeResponseModel: banners (topics), top 10, topic groups, and a page of the feed. */
    static Object community(Req req) {
        Store store = BackendServer.store;
        Store.User viewer = req.userOrNull();
        List<Object> banners = new ArrayList<>(), topics = new ArrayList<>();
        for (String[] t : SeedData.rows(SeedData.TOPICS)) {
            if (banners.size() < 3) {
                banners.add(m("id", t[0], "title", t[1], "desc", t[2], "img", Shapes.img("topic/" + t[0]),
                        "redirect_type", "19", "redirect_value", t[0], "icon_type", "1", "icon", t[0]));
            }
            topics.add(Shapes.topic(t[0], viewer));
        }
        List<Store.Post> page = Shapes.page(store.postsNewestFirst(), req.offset(), req.pageSize(30));
        return ok(m("ad", new ArrayList<>(), "top10", feeds(Shapes.page(hotPosts(), 0, 10), viewer),
                "subject", Collections.singletonList(m("id", "1", "name", "热门话题", "desc", "大家都在聊",
                        "subject_info", topics, "recommend_list", "")),
                "banner_info", banners, "feed", feeds(page, viewer)));
    }
}
