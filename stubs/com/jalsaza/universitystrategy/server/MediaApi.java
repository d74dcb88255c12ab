/*
 * Part of the stand-in for the app's backend (see BackendServer): FM (programmes by category, what
 * a user listened to), lessons (lists by grade and subject, detail, comments, plays, progress,
 * downloads), the video channel, gold purchases, and orders. Nothing can be paid with money here:
 * orders stay unpaid, so bought lessons are only those a test put into the store; videos are bought
 * with the user's gold bricks.
 */
package com.jalsaza.universitystrategy.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.jalsaza.universitystrategy.server.BackendServer.ok;
import static com.jalsaza.universitystrategy.server.Shapes.m;

final class MediaApi {

    private MediaApi() {
    }

    static void register(Map<String, BackendServer.Api> r) {
        r.put("api-fm_index", MediaApi::fmIndex);
        r.put("api-fm_find", MediaApi::fmFind);
        r.put("api-fm_find_list", MediaApi::fmFindList);
        r.put("api-fm_album", MediaApi::fmAlbum);
        r.put("api-fm_detail", MediaApi::fmDetail);
        r.put("api-lesson_menu", MediaApi::lessonMenu);
        r.put("api-lesson_list", MediaApi::lessonList);
        r.put("api-lesson_bought", MediaApi::bought);
        r.put("api-lesson_detail", MediaApi::lessonDetail);
        r.put("api-lesson_comments", MediaApi::comments);
        r.put("api-lesson_evaluate", MediaApi::evaluate);
        r.put("api-lesson_play", MediaApi::play);
        r.put("api-lesson_progress", MediaApi::progress);
        r.put("api-lesson_download", MediaApi::download);
        r.put("api-video_channel", MediaApi::videoChannel);
        r.put("api-video_buy", MediaApi::buyVideo);
        r.put("api-post_unlock", SocialApi::unlockLive);
        r.put("api-pay_order", MediaApi::payOrder);
        r.put("api-pay_params", MediaApi::payParams);
    }

    static String s(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v == null ? "" : v.toString();
    }

    /** The reply the app takes for "not enough gold bricks" (errcode 91). */
    static Map<String, Object> noGold() {
        Map<String, Object> r = BackendServer.fail("金砖不足");
        r.put("errcode", "91");
        return r;
    }

    // ---- FM ----

    private static List<Map<String, Object>> fmRows() {
        return Shapes.table(SeedData.FMS, "id,cid,title,desc,duration,size");
    }

    private static List<Map<String, Object>> categories() {
        return Shapes.table(SeedData.FM_CATEGORIES, "id,pid,title,desc");
    }

    /** A programme as AlbumBean / FM list row. */
    private static Map<String, Object> fm(Map<String, Object> f) {
        return Shapes.with(f, "fm_id", f.get("id"), "pic", Shapes.img("fm/" + f.get("cid")),
                "music", BackendServer.baseUrl() + "/media/fm/" + f.get("id") + ".mp3");
    }

    private static List<Object> fms(List<Map<String, Object>> rows) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : rows) out.add(fm(f));
        return out;
    }

    /** A category with its picture and the number of programmes in it (sub-categories for a section). */
    private static Map<String, Object> category(Map<String, Object> c) {
        String id = s(c, "id");
        int n = Shapes.where(fmRows(), "cid", id).size() + Shapes.where(categories(), "pid", id).size();
        return Shapes.with(c, "pic", Shapes.img("fmcat/" + id), "status", "1", "sort", id, "num", String.valueOf(n));
    }

    private static List<Object> categories(String parent) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : Shapes.where(categories(), "pid", parent)) out.add(category(c));
        return out;
    }

    /**
     * FMIndexResModel: the user's FM (the programmes listened to, latest first; before any, the
     * first programme of each category), with the newest programme as banner and notice.
     */
    static Object fmIndex(Req req) throws Req.Fail {
        Store.User u = req.userOrNull();
        List<Map<String, Object>> all = fmRows();
        List<Object> content = new ArrayList<>();
        if (u != null) {
            List<String> heard = new ArrayList<>(BackendServer.store.marks("fm", u.id));
            Collections.reverse(heard);
            for (String id : heard) content.add(fm(Shapes.find(all, id, "节目")));
        }
        if (content.isEmpty()) {
            for (Map<String, Object> c : categories()) {
                List<Map<String, Object>> in = Shapes.where(all, "cid", s(c, "id"));
                if (!in.isEmpty()) content.add(fm(in.get(0)));
            }
        }
        Map<String, Object> newest = all.get(all.size() - 1);
        return ok(m("banner", Shapes.img("fm/banner"), "banner_fmid", newest.get("id"), "banner_redirect_type", "12",
                "alert", "新节目：" + newest.get("title"), "alert_fmid", newest.get("id"), "alert_redirect_type", "12",
                "content", content));
    }

    /** FMHomeResModel: the sections, each with its categories. */
    static Object fmFind(Req req) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> sec : Shapes.where(categories(), "pid", "0")) {
            out.add(Shapes.with(sec, "child", categories(s(sec, "id"))));
        }
        return ok(out);
    }

    /**
     * With parent_cid, FmFindTwoResModel: a page of a category's programmes and the category;
     * with cid, FmFindFirstResModel: a section and a page of its categories.
     */
    static Object fmFindList(Req req) throws Req.Fail {
        String cat = req.str("parent_cid");
        if (!cat.isEmpty()) {
            Map<String, Object> c = Shapes.find(categories(), cat, "分类");
            return ok(m("content", req.page(fms(Shapes.where(fmRows(), "cid", cat)), 30),
                    "category", Collections.singletonList(category(c))));
        }
        Map<String, Object> sec = Shapes.find(Shapes.where(categories(), "pid", "0"), req.str("cid"), "分类");
        return ok(Shapes.with(sec, "child", req.page(categories(s(sec, "id")), 30)));
    }

    /** FMAlbumResModel: the programmes of the category the programme album_id is in. */
    static Object fmAlbum(Req req) throws Req.Fail {
        Map<String, Object> f = Shapes.find(fmRows(), req.str("album_id", "fm_id"), "节目");
        return ok(fms(Shapes.where(fmRows(), "cid", s(f, "cid"))));
    }

    /** FmDetailResModel: a programme, its album and category; counts the listen. */
    static Object fmDetail(Req req) throws Req.Fail {
        Map<String, Object> f = Shapes.find(fmRows(), req.str("fm_id", "id"), "节目");
        String id = s(f, "id");
        Store store = BackendServer.store;
        Store.User u = req.userOrNull();
        if (u != null) {
            store.marks("fm", u.id).remove(id);
            store.marks("fm", u.id).add(id);
            store.marks("fm_listeners", id).add(u.id);
        }
        Map<String, Object> d = fm(f);
        d.put("content", "<h3>" + f.get("title") + "</h3><p>" + f.get("desc") + "</p>");
        d.put("status", "1");
        d.put("sort", id);
        d.put("good_num", String.valueOf(store.marks("fm_listeners", id).size()));
        d.put("album", fms(Shapes.where(fmRows(), "cid", s(f, "cid"))));
        d.put("category", Collections.singletonList(category(Shapes.find(categories(), s(f, "cid"), "分类"))));
        return ok(d);
    }

    // ---- lessons ----

    static List<Map<String, Object>> lessonRows() {
        return Shapes.table(SeedData.LESSONS, "id,grade,subject,title,teacher_id,price,vip_type,intro,download_gold");
    }

    private static List<Map<String, Object>> parts(String lessonId) {
        return Shapes.where(Shapes.table(SeedData.LESSON_PARTS, "id,lesson_id,title,minutes"), "lesson_id", lessonId);
    }

    /** Whether the user bought key ("lesson:1", "video:2", "room:3", "post:10"); videos and live posts are bought with gold. */
    static boolean bought(Store.User u, String key) {
        return u != null && BackendServer.store.marks("bought", u.id).contains(key);
    }

    private static int buyers(String key) {
        int n = 0;
        for (Store.User u : BackendServer.store.users.values()) if (bought(u, key)) n++;
        return n;
    }

    static Map<String, Object> subject(String id) {
        for (String[] r : SeedData.rows(SeedData.SUBJECTS)) {
            if (r[0].equals(id)) return m("id", r[0], "name", r[1], "img", Shapes.img("subject/" + r[0]));
        }
        return m("id", id, "name", "", "img", "");
    }

    /** A lesson as SkuModel (price in fen; with the VideoModel fields the bought list is also read with). */
    static Map<String, Object> sku(Map<String, Object> l, Store.User viewer) {
        Store store = BackendServer.store;
        String id = s(l, "id");
        int good = 0;
        for (Map<String, Object> c : store.records("lesson_comment", id)) if ("2".equals(c.get("score"))) good++;
        Store.User t = store.users.get(s(l, "teacher_id"));
        // The app reads a lesson's price in fen, as the pay order charges it.
        String fen = String.valueOf(Integer.parseInt(s(l, "price")) * 100);
        return m("id", id, "type", "1", "title", l.get("title"), "name", l.get("title"), "img", Shapes.img("lesson/" + id),
                "price", fen, "org_price", fen, "is_discount", "0",
                "pay_type", "0".equals(l.get("price")) ? "0" : "1", "vip_type", l.get("vip_type"), "status", "1",
                "buy_num", String.valueOf(buyers("lesson:" + id)), "good_num", good,
                "view_num", store.records("lesson_play", id).size(), "num", String.valueOf(parts(id).size()),
                "is_buy", bought(viewer, "lesson:" + id) ? 1 : 0, "teacher_id", l.get("teacher_id"),
                "teacher_info", Collections.singletonList(TeacherApi.teacher(t, viewer)),
                "subject_info", Collections.singletonList(subject(s(l, "subject"))), "intro", l.get("intro"),
                "desc", l.get("intro"));
    }

    /** Lessons of a grade (also those for every grade) and subject; "0" or "" means any. */
    private static List<Object> lessons(String grade, String subject, Store.User viewer) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> l : lessonRows()) {
            boolean g = grade.isEmpty() || "0".equals(grade) || grade.equals(l.get("grade")) || "0".equals(l.get("grade"));
            boolean sub = subject.isEmpty() || "0".equals(subject) || subject.equals(l.get("subject"));
            if (g && sub) out.add(sku(l, viewer));
        }
        return out;
    }

    /** Banner pages: the free lessons, opening their detail (redirect 17). */
    private static List<Object> banners() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> l : Shapes.where(lessonRows(), "price", "0")) {
            out.add(m("id", l.get("id"), "img", Shapes.img("lessonbanner/" + l.get("id")), "title", l.get("title"),
                    "redirect_type", "17", "redirect_value", l.get("id"), "sort", l.get("id")));
        }
        return out;
    }

    /** LessonsModel: the subject tabs of a grade ("全部" first), banners, and the first page of lessons. */
    static Object lessonMenu(Req req) {
        String grade = req.str("grade");
        List<Object> menu = new ArrayList<>();
        menu.add(m("id", "0", "name", "全部", "img", ""));
        for (String[] sub : SeedData.rows(SeedData.SUBJECTS)) {
            if (!lessons(grade, sub[0], null).isEmpty()) menu.add(subject(sub[0]));
        }
        return ok(m("menu", menu, "lbt", banners(),
                "data", req.page(lessons(grade, req.str("subject"), req.userOrNull()), 10)));
    }

    /** LessonsModel: a page of the lessons of a grade (category_id) and subject (sort). */
    static Object lessonList(Req req) {
        return ok(m("menu", new ArrayList<>(), "lbt", banners(),
                "data", req.page(lessons(req.str("category_id"), req.str("sort"), req.userOrNull()), 10)));
    }

    /** LessonBuyResModel / ClassHasBuyResponseModel: a page of the lessons and videos the user bought. */
    static Object bought(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> l : lessonRows()) if (bought(u, "lesson:" + l.get("id"))) out.add(sku(l, u));
        for (Map<String, Object> v : videoRows()) if (bought(u, "video:" + v.get("id"))) out.add(video(v, u));
        return ok(req.page(out, 30));
    }

    private static Map<String, Object> comment(Map<String, Object> c) {
        Store.User u = BackendServer.store.users.get(s(c, "user_id"));
        return Shapes.with(c, "nickname", u.nickname, "avatar", Shapes.img("avatar/" + u.id));
    }

    private static List<Object> commentPage(String lessonId, int offset, int size) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : Shapes.page(BackendServer.store.records("lesson_comment", lessonId), offset, size)) {
            out.add(comment(c));
        }
        return out;
    }

    private static List<Map<String, Object>> progressOf(Store.User u, String lessonId) {
        return u == null ? new ArrayList<>() : BackendServer.store.records("progress", u.id + ":" + lessonId);
    }

    /**
     * SkuDetailRspModel (and LessonRspModel, which reads lesson_info): the lesson, its parts, the
     * first comments and the user's progress.
     */
    static Object lessonDetail(Req req) throws Req.Fail {
        Store.User viewer = req.userOrNull();
        Map<String, Object> l = Shapes.find(lessonRows(), req.str("sku_id", "lessonid"), "课程");
        String id = s(l, "id");
        boolean mine = "0".equals(l.get("price")) || bought(viewer, "lesson:" + id);
        List<Object> detail = new ArrayList<>();
        int n = 0;
        for (Map<String, Object> p : parts(id)) {
            detail.add(m("id", p.get("id"), "title", p.get("title"), "lesson_num", ++n, "status", 1, "status_name", "已更新",
                    "intro", p.get("minutes") + "分钟", "media", BackendServer.baseUrl() + "/media/lesson/" + p.get("id") + ".mp4",
                    "teacher_id", l.get("teacher_id"), "is_buy", mine ? 1 : 0, "img", Shapes.img("lesson/" + id)));
        }
        Map<String, Object> d = sku(l, viewer);
        d.put("media", BackendServer.baseUrl() + "/media/lesson/" + id + ".mp4");
        d.put("detail_info", detail);
        d.put("explain", "共" + detail.size() + "讲");
        d.put("download_gold", l.get("download_gold"));
        d.put("is_download", 1);
        d.put("is_collect", 0);
        d.put("allowbuy_status", 0);
        d.put("user_buy_num", bought(viewer, "lesson:" + id) ? 1 : 0);
        d.put("vip_url", BackendServer.baseUrl() + "/h5/vip");
        d.put("renqun", "0".equals(l.get("grade")) ? "高中全年级" : "高" + "一二三".charAt(Integer.parseInt(s(l, "grade")) - 1) + "学生");
        d.put("jiaocai", "人教版");
        d.put("comment_list", commentPage(id, 0, 30));
        d.put("progress_info", new ArrayList<>(progressOf(viewer, id)));
        d.put("lesson_info", Collections.singletonList(new java.util.LinkedHashMap<>(d)));
        return ok(d);
    }

    /** SkuCommentsBean: a page of a lesson's comments, newest first. */
    static Object comments(Req req) throws Req.Fail {
        Map<String, Object> l = Shapes.find(lessonRows(), req.str("sku_id"), "课程");
        return ok(commentPage(s(l, "id"), req.offset(), req.pageSize(30)));
    }

    private static Map<String, Object> part(Map<String, Object> lesson, String partId) throws Req.Fail {
        return Shapes.find(parts(s(lesson, "id")), partId, "课时");
    }

    /** CommentSkuModel: a comment (score 2 good, 1 not) on a part of a lesson. */
    static Object evaluate(Req req) throws Req.Fail {
        Store.User u = req.user();
        Map<String, Object> l = Shapes.find(lessonRows(), req.str("course_id"), "课程");
        String content = req.str("content");
        if (content.isEmpty()) throw new Req.Fail("评论内容不能为空");
        String score = req.str("score");
        if (!"1".equals(score) && !"2".equals(score)) throw new Req.Fail("评分错误");
        String title = req.str("parent_id").isEmpty() ? s(l, "title") : s(part(l, req.str("parent_id")), "title");
        BackendServer.store.record("lesson_comment", s(l, "id"), "user_id", u.id, "content", content, "score", score,
                "title", title, "parent_id", req.str("parent_id"));
        return ok(m("show_task", 0, "task_process", new ArrayList<>()));
    }

    /** Counts a play of a part of a lesson. */
    static Object play(Req req) throws Req.Fail {
        Store.User u = req.user();
        Map<String, Object> l = Shapes.find(lessonRows(), req.str("sku_id"), "课程");
        part(l, req.str("lesson_id"));
        BackendServer.store.record("lesson_play", s(l, "id"), "user_id", u.id, "detail_id", req.str("lesson_id"));
        return ok("1");
    }

    /** StrRspModel: keeps how far the user watched a part (status 1 = finished); res is the status kept. */
    static Object progress(Req req) throws Req.Fail {
        Store.User u = req.user();
        Map<String, Object> l = Shapes.find(lessonRows(), req.str("lessonid"), "课程");
        String detail = s(part(l, req.str("detailid")), "id");
        List<Map<String, Object>> rows = progressOf(u, s(l, "id"));
        Map<String, Object> row = null;
        for (Map<String, Object> r : rows) if (detail.equals(r.get("detail_id"))) row = r;
        if (row == null) {
            row = m("detail_id", detail, "study_status", 0);
            rows.add(row);
        }
        row.put("last_study_duration", String.valueOf(req.num("duration", 0)));
        if ("1".equals(req.str("status"))) row.put("study_status", 1);
        return ok(String.valueOf(row.get("study_status")));
    }

    /**
     * DlRspModel: downloads parts (details, '#' separated as the app joins them) of a lesson the
     * user may watch, for the lesson's gold per part; errcode 91 when the gold is not enough.
     */
    static Object download(Req req) throws Req.Fail {
        Store.User u = req.user();
        Map<String, Object> l = Shapes.find(lessonRows(), req.str("lessonid"), "课程");
        if (!"0".equals(l.get("price")) && !bought(u, "lesson:" + l.get("id"))) throw new Req.Fail("购买课程后才能下载");
        List<String> ids = new ArrayList<>();
        for (String id : req.str("details").split("#")) if (!id.trim().isEmpty()) ids.add(s(part(l, id.trim()), "id"));
        if (ids.isEmpty()) throw new Req.Fail("请选择要下载的课时");
        int cost = ids.size() * Integer.parseInt(s(l, "download_gold"));
        if (u.gold < cost) return noGold();
        BackendServer.store.addGold(u, -cost, "下载课程");
        return ok(m("gold", String.valueOf(cost), "details", String.join("#", ids)));
    }

    // ---- videos and orders ----

    static List<Map<String, Object>> videoRows() {
        return Shapes.table(SeedData.VIDEOS, "id,teacher_id,name,desc,price,days");
    }

    /** A teacher's video as VideoModel; permiss "1" (and no alert) when it is free or bought. */
    static Map<String, Object> video(Map<String, Object> v, Store.User viewer) {
        String id = s(v, "id");
        int price = Integer.parseInt(s(v, "price"));
        boolean watch = price == 0 || bought(viewer, "video:" + id);
        String room = "";
        for (String[] r : SeedData.rows(SeedData.ROOMS)) if (r[1].equals(v.get("teacher_id"))) room = r[0];
        long at = System.currentTimeMillis() - Long.parseLong(s(v, "days")) * 86400_000L;
        return m("id", id, "teacher_id", v.get("teacher_id"), "name", v.get("name"), "desc", v.get("desc"),
                "group_id", room, "img", Shapes.img("video/" + id), "start_date", Shapes.time(at),
                "end_date", "", "record_stream", BackendServer.baseUrl() + "/media/video/" + id + ".mp4",
                "discount_type", "0", "svip_gold", String.valueOf(price * 8 / 10), "play_status", "1",
                "permiss", watch ? "1" : "0", "permiss_gold", String.valueOf(price),
                "permiss_alert", watch ? "" : "开通后可观看《" + v.get("name") + "》", "buy_num", String.valueOf(buyers("video:" + id)),
                "teach_stat", Collections.singletonList(TeacherApi.stat(BackendServer.store.users.get(s(v, "teacher_id")))));
    }

    /** VideoCenterModel: a page of all teachers' videos, newest first. */
    static Object videoChannel(Req req) {
        List<Map<String, Object>> rows = videoRows();
        rows.sort((a, b) -> Integer.parseInt(s(a, "days")) - Integer.parseInt(s(b, "days")));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> v : rows) out.add(video(v, req.userOrNull()));
        return ok(req.page(out, 30));
    }

    /** StrRspModel: buys a teacher's video (vid) with the user's gold bricks; errcode 91 when they are short. */
    static Object buyVideo(Req req) throws Req.Fail {
        Store.User u = req.user();
        Map<String, Object> v = Shapes.find(videoRows(), req.str("vid"), "视频");
        return payGold(u, "video:" + v.get("id"), Integer.parseInt(s(v, "price")), "购买视频《" + v.get("name") + "》");
    }

    /** Charges price gold for key and keeps it among the user's purchases. */
    static Object payGold(Store.User u, String key, int price, String name) throws Req.Fail {
        if (bought(u, key)) throw new Req.Fail("已经购买过了");
        if (u.gold < price) return noGold();
        if (price > 0) BackendServer.store.addGold(u, -price, name);
        BackendServer.store.marks("bought", u.id).add(key);
        return ok("购买成功");
    }

    private static Map<String, Object> order(Store.User u, String name, int fen) {
        Map<String, Object> o = BackendServer.store.record("order", u.id, "name", name, "amount", fen, "status", "unpaid");
        String no = "GK" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.get("id");
        String start = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return ok(m("payChannelType", "", "mhtOrderNo", no, "mhtOrderAmt", fen, "mhtCurrencyType", "156",
                "mhtCharset", "UTF-8", "appId", "", "mhtOrderStartTime", start,
                "notifyUrl", BackendServer.baseUrl() + "/api-pay_notify", "mhtOrderType", "01", "mhtSignType", "MD5",
                "mhtOrderName", name, "mhtOrderDetail", name, "mhtSignature", Req.md5(no + fen + start)));
    }

    /** PayModel: an unpaid order for a paid lesson (lessonid). */
    static Object payOrder(Req req) throws Req.Fail {
        Store.User u = req.user();
        Map<String, Object> l = Shapes.find(lessonRows(), req.str("lessonid"), "课程");
        int price = Integer.parseInt(s(l, "price"));
        if (price == 0) throw new Req.Fail("免费课程无需购买");
        if (bought(u, "lesson:" + l.get("id"))) throw new Req.Fail("已购买该课程");
        return order(u, s(l, "title"), price * 100);
    }

    /** PayModel: an unpaid order for the package a web page names (gold_id). */
    static Object payParams(Req req) throws Req.Fail {
        Store.User u = req.user();
        Map<String, Object> p = Shapes.find(Shapes.table(SeedData.GOLD_PACKS, "id,name,price"), req.str("gold_id"), "商品");
        return order(u, s(p, "name"), Integer.parseInt(s(p, "price")));
    }
}
