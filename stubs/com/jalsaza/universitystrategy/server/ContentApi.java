/*
 * Part of the stand-in for the app's backend (see BackendServer): news (tabs and pages of each
 * tab) and the small web pages the app's browser opens (news, school and major introductions,
 * member pages).
 */
package com.jalsaza.universitystrategy.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.jalsaza.universitystrategy.server.BackendServer.ok;
import static com.jalsaza.universitystrategy.server.Shapes.m;

final class ContentApi {

    private ContentApi() {
    }

    static void register(Map<String, BackendServer.Api> r) {
        r.put("api-news", ContentApi::newsIndex);
        r.put("api-news_list", ContentApi::newsList);
        r.put("majorapp-news", ContentApi::newsPage);
        r.put("majorapp-collegeintro", ContentApi::schoolPage);
        r.put("majorapp-intro", ContentApi::majorPage);
        for (String page : new String[]{"vip", "vip_buy", "peisong", "invite"}) {
            r.put("h5/" + page, req -> new BackendServer.Page("会员中心",
                    "<p>" + (req.userOrNull() == null ? "请先登录" : "您还不是会员") + "</p>"));
        }
    }

    private static List<String[]> newsOfTab(String tab) {
        List<String[]> out = new ArrayList<>();
        for (String[] n : SeedData.rows(SeedData.NEWS)) if (tab.equals(n[1])) out.add(n);
        out.sort((a, b) -> Integer.compare(Integer.parseInt(a[4]), Integer.parseInt(b[4])));
        return out;
    }

    private static Map<String, Object> tab(String[] t, int offset, int size) {
        List<String[]> all = newsOfTab(t[0]);
        List<Object> items = new ArrayList<>();
        for (String[] n : Shapes.page(all, offset, size)) {
            items.add(m("news_id", n[0], "news_name", n[2], "news_img", Shapes.img("news/" + n[0]),
                    "news_intro", n[3], "news_time",
                    Shapes.time(System.currentTimeMillis() - Long.parseLong(n[4]) * 86400_000L).substring(0, 10),
                    "news_url", BackendServer.baseUrl() + "/majorapp-news?id=" + n[0]));
        }
        return m("tab_id", t[0], "tab_name", t[1], "total", String.valueOf(all.size()),
                "pagesize", String.valueOf(size), "break_count", String.valueOf(offset + items.size()),
                "news_list", items);
    }

    /** NewsIndexResModel: every tab with its first page (tab_id 0), or only the tab asked for. */
    static Object newsIndex(Req req) {
        String only = req.str("tab_id");
        List<Object> tabs = new ArrayList<>();
        for (String[] t : SeedData.rows(SeedData.NEWS_TABS)) {
            if (only.isEmpty() || "0".equals(only) || only.equals(t[0])) tabs.add(tab(t, 0, req.pageSize(12)));
        }
        return ok(m("ads_img", "", "ads_href", "", "tab_list", tabs));
    }

    /** NewsListResModel: a page of one tab. */
    static Object newsList(Req req) throws Req.Fail {
        for (String[] t : SeedData.rows(SeedData.NEWS_TABS)) {
            if (t[0].equals(req.str("tab_id"))) return ok(tab(t, req.offset(), req.pageSize(12)));
        }
        throw new Req.Fail("栏目不存在");
    }

    static Object newsPage(Req req) throws Req.Fail {
        for (String[] n : SeedData.rows(SeedData.NEWS)) {
            if (n[0].equals(req.str("id", "news_id"))) return new BackendServer.Page(n[2], "<p>" + n[3] + "</p>");
        }
        throw new Req.Fail("文章不存在");
    }

    static Object schoolPage(Req req) throws Req.Fail {
        Store.School s = BackendServer.store.schools.get(req.str("cid", "uni_id"));
        if (s == null) throw new Req.Fail("院校不存在");
        return new BackendServer.Page(s.name, "<p>" + Shapes.provName(s.provId) + " · " + s.type + " · "
                + s.level + "</p><p>" + s.intro + "</p><p>电话：" + s.tel + "</p>");
    }

    static Object majorPage(Req req) throws Req.Fail {
        for (Store.Major m : BackendServer.store.majors.values()) {
            if (m.code.equals(req.str("major_code")) || m.id.equals(req.str("major_id"))) {
                return new BackendServer.Page(m.name, "<p>" + m.intro + "</p><p>" + m.degree + "</p>");
            }
        }
        throw new Req.Fail("专业不存在");
    }
}
