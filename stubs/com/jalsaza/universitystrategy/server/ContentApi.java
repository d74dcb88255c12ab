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
        r.put("h5/jiuye", ContentApi::jobsPage);
        for (String page : new String[]{"vip", "vip_buy", "peisong", "invite"}) {
            r.put("h5/" + page, req -> vipPage(page, req.userOrNull()));
        }
        r.put("h5/guide", ContentApi::guidePage);
        r.put("h5/word_test", ContentApi::wordTestPage);
    }

    /**
     * The member pages, each with the user's own state: whether an SVIP order of the user was paid
     * (none is, while payment answers unpaid), the gold bricks, the orders, the invite link.
     */
    static Object vipPage(String page, Store.User u) {
        if (u == null) return new BackendServer.Page("会员中心", "<p>请先登录</p>");
        List<Map<String, Object>> orders = BackendServer.store.records("order", u.id);
        boolean vip = false;
        for (Map<String, Object> o : orders) vip |= String.valueOf(o.get("name")).contains("会员") && "paid".equals(o.get("status"));
        String state = "<p>" + u.nickname + "：" + (vip ? "SVIP会员" : "您还不是会员") + "，金砖" + u.gold + "</p>";
        switch (page) {
            case "vip_buy":
                StringBuilder packs = new StringBuilder();
                for (String[] p : SeedData.rows(SeedData.GOLD_PACKS)) {
                    packs.append("<li>").append(p[1]).append("：").append(Integer.parseInt(p[2]) / 100).append("元</li>");
                }
                return new BackendServer.Page("购买会员", state + "<ul>" + packs + "</ul><p>订单" + orders.size() + "个</p>");
            case "peisong":
                return new BackendServer.Page("会员赠送", state + "<p>" + (vip ? "本月赠送已发放" : "开通会员后每月赠送金砖") + "</p>");
            case "invite":
                return new BackendServer.Page("邀请好友", state + "<p>您的邀请码：" + u.id + "</p><p>"
                        + BackendServer.baseUrl() + "/h5/download?inviter=" + u.id + "</p>");
            default:
                return new BackendServer.Page("会员中心", state);
        }
    }

    /** The application guide: the news of the 志愿指导 tab, each linking to its page. */
    static Object guidePage(Req req) {
        StringBuilder items = new StringBuilder();
        for (String[] n : newsOfTab("2")) {
            items.append("<li><a href=\"").append(BackendServer.baseUrl()).append("/majorapp-news?id=").append(n[0]).append("\">")
                    .append(n[2]).append("</a>：").append(n[3]).append("</li>");
        }
        return new BackendServer.Page("志愿填报指南", "<ol>" + items + "</ol>");
    }

    /** The word-count test: the words to tick as known, and how many the user put in the new-word book. */
    static Object wordTestPage(Req req) {
        Store.User u = req.userOrNull();
        StringBuilder items = new StringBuilder();
        for (String[] w : SeedData.rows(SeedData.VOCABULARY)) {
            items.append("<li><label><input type=\"checkbox\" name=\"w\" value=\"").append(w[0]).append("\">")
                    .append(w[1]).append(" ").append(w[2]).append("</label></li>");
        }
        String mine = u == null ? "" : "<p>生词本：" + BackendServer.store.marks("word", u.id).size() + "个单词</p>";
        return new BackendServer.Page("单词量测试", mine + "<p>勾选你认识的单词（共" + SeedData.VOCABULARY.length + "个）</p><ul>" + items + "</ul>");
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

    /** A school's employment page (cid): the monthly pay its majors' graduates start on, best paid first. */
    static Object jobsPage(Req req) throws Req.Fail {
        Store.School s = BackendServer.store.schools.get(req.str("cid", "uni_id"));
        if (s == null) throw new Req.Fail("院校不存在");
        List<Store.Major> majors = SchoolApi.majorsOf(s);
        majors.sort((a, b) -> b.salary - a.salary);
        StringBuilder rows = new StringBuilder();
        for (Store.Major m : majors) rows.append("<li>").append(m.name).append("：月薪").append(m.salary).append("元</li>");
        return new BackendServer.Page(s.name + "就业情况", "<ul>" + rows + "</ul>");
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
