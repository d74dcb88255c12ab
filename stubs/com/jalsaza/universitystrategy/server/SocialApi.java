/*
 * Part of the stand-in for the app's backend (see BackendServer): the user-centre lists and
 * rewards (tasks, gold record, medals, messages, who saw me, likes, follows, rankings, finding
 * people, sharing) and the rest of the community calls (topic sign-in, live Q&A, more replies,
 * deleting, reporting, scoring, activities, the discovery page).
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

final class SocialApi {

    private SocialApi() {
    }

    static void register(Map<String, BackendServer.Api> r) {
        r.put("api-user_task", SocialApi::tasks);
        r.put("api-gold_record", SocialApi::goldRecord);
        r.put("api-medal_center", SocialApi::medals);
        r.put("api-medal_get", SocialApi::getMedal);
        r.put("api-medal_show", SocialApi::showMedal);
        r.put("api-user_message_index", SocialApi::messageIndex);
        r.put("api-user_message", SocialApi::notices);
        r.put("api-user_seeme", SocialApi::seeMe);
        r.put("api-user_good", SocialApi::likesOfMine);
        r.put("api-good_users", SocialApi::likers);
        r.put("api-user_focus_list", SocialApi::focusList);
        r.put("api-rank_good", req -> rank(req, true));
        r.put("api-rank_post", req -> rank(req, false));
        r.put("api-user_find", SocialApi::findPeople);
        r.put("api-share_reward", SocialApi::shareReward);
        r.put("api-user_task_share", SocialApi::share);
        r.put("api-subject_share", SocialApi::share);
        r.put("api-user_bindphone", SocialApi::bindPhone);
        r.put("api-subject_sign", SocialApi::sign);
        r.put("api-subject_signers", SocialApi::signers);
        r.put("api-subject_recommend", SocialApi::recommendTopic);
        r.put("api-live_list", SocialApi::lives);
        r.put("api-live_detail", SocialApi::liveDetail);
        r.put("api-reply_more", SocialApi::moreReplies);
        r.put("api-reply_delete", SocialApi::deleteReply);
        r.put("api-handle_question", SocialApi::answeredQuestion);
        r.put("api-post_delete", SocialApi::deletePost);
        r.put("api-post_report", SocialApi::report);
        r.put("api-post_score", SocialApi::score);
        r.put("api-activity_list", SocialApi::activities);
        r.put("h5/activity", SocialApi::activityPage);
        r.put("api-find_index", SocialApi::discovery);
    }

    private static Store store() {
        return BackendServer.store;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static List<Object> users(Iterable<String> ids, Store.User viewer) {
        List<Object> out = new ArrayList<>();
        for (String id : ids) out.add(Shapes.user(store().users.get(id), viewer));
        return out;
    }

    private static Store.Post post(Req req) throws Req.Fail {
        Store.Post p = store().posts.get(req.str("post_id", "pid"));
        if (p == null) throw new Req.Fail("帖子不存在或已被删除");
        return p;
    }

    private static Store.Reply reply(Store.Post p, String id) throws Req.Fail {
        for (Store.Reply r : p.replies) if (r.id.equals(id)) return r;
        throw new Req.Fail("回复不存在");
    }

    // ---- tasks, gold, medals ----

    /** How many times the user did a task's action today (or, for a novice task, whether it is done). */
    private static int done(Store.User u, String what) {
        String day = today();
        int n = 0;
        switch (what) {
            case "profile": return "0".equals(u.isComplete) ? 1 : 0;
            case "school": return u.schools.isEmpty() ? 0 : 1;
            case "topic": return u.topics.isEmpty() ? 0 : 1;
            case "login": return day.equals(u.lastLoginDay) ? 1 : 0;
            case "share":
                for (Map<String, Object> s : store().records("share", u.id)) if (String.valueOf(s.get("create_time")).startsWith(day)) n++;
                return n;
            default:
                for (Store.Post p : store().posts.values()) {
                    if ("post".equals(what) && p.userId.equals(u.id) && Shapes.time(p.time).startsWith(day)) n++;
                    if ("reply".equals(what)) {
                        for (Store.Reply r : p.replies) if (r.userId.equals(u.id) && Shapes.time(r.time).startsWith(day)) n++;
                    }
                }
                return n;
        }
    }

    /** DayTaskBean of a task row, with its progress for the user. */
    private static Map<String, Object> task(String[] t, Store.User u) {
        int max = Integer.parseInt(t[8]);
        int n = Math.min(max, done(u, t[9]));
        return m("id", t[0], "task_type", "novice".equals(t[1]) ? "2" : "1", "name", t[2], "desc", t[3], "gold", t[4], "exp", t[5],
                "local_type", t[6], "local_title", t[2], "value", t[7], "target", t[3], "period", "novice".equals(t[1]) ? "0" : "1",
                "img", Shapes.img("task/" + t[0]), "status", n >= max ? "1" : "0", "daymax", max, "task_sort", t[0],
                "task_process", m("task_id", t[0], "task_name", t[2], "task_desc", t[3], "task_gold", t[4], "task_exp", t[5],
                        "task_type", "novice".equals(t[1]) ? "2" : "1", "max_times", t[8], "done_times", String.valueOf(n),
                        "complete_status", n >= max ? 1 : 0));
    }

    /** MyTaskResponseModel (and PersonPageResModel: mytask_list) with the user's task progress and day gold. */
    static Object tasks(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Object> novice = new ArrayList<>(), day = new ArrayList<>(), open = new ArrayList<>();
        for (String[] t : SeedData.rows(SeedData.TASKS)) {
            Map<String, Object> task = task(t, u);
            ("novice".equals(t[1]) ? novice : day).add(task);
            if ("0".equals(task.get("status"))) open.add(m("id", t[0], "name", t[2], "target", t[3], "exp", t[5], "gold", t[4]));
        }
        List<Integer> rewards = new ArrayList<>();
        // reward_list is read by continue_day % 7: index 0 is the 7th day.
        for (int d = 0; d < 7; d++) rewards.add(Math.min(5 * (d == 0 ? 7 : d), 25));
        List<Object> icons = Collections.singletonList(m("url", BackendServer.baseUrl() + "/h5/vip_buy", "tip_icon", Shapes.img("icon/buygold")));
        return ok(m("task_list", m("total_gold", String.valueOf(u.gold), "novice_task", novice, "day_task", day,
                        "reward_task", new ArrayList<>(), "recommend_task", new ArrayList<>()),
                "user_task_info", m("continue_day", u.continueDays, "today_gold", Math.min(5 * Math.max(1, u.continueDays), 25),
                        "tomorrow_gold", Math.min(5 * (u.continueDays + 1), 25), "gold", u.gold, "reward_list", rewards),
                "buygold_icon", icons, "mytask_list", open));
    }

    /** GoldRecordResModel: a page of the user's gold changes in a month (time "yyyyMM"), newest first. */
    static Object goldRecord(Req req) throws Req.Fail {
        Store.User u = req.user();
        String month = req.str("time").replaceAll("\\D", "");
        if (month.length() != 6) throw new Req.Fail("时间格式错误");
        String prefix = month.substring(0, 4) + "-" + month.substring(4);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : store().records("gold", u.id)) if (String.valueOf(r.get("act_time")).startsWith(prefix)) rows.add(r);
        return ok(req.page(rows, 30));
    }

    private static boolean canGet(String[] medal, Store.User u) {
        int need = Integer.parseInt(medal[7]);
        int posts = 0;
        for (Store.Post p : store().posts.values()) if (p.userId.equals(u.id)) posts++;
        switch (medal[6]) {
            case "login": return u.continueDays >= need;
            case "posts": return posts >= need;
            case "fans": return store().fansOf(u.id) >= need;
            default: return true;
        }
    }

    /** The medals a user wears, as MedalModel. */
    static List<Object> worn(Store.User u) {
        List<Object> out = new ArrayList<>();
        for (String[] md : SeedData.rows(SeedData.MEDALS)) {
            if (store().marks("medal_show", u.id).contains(md[0])) out.add(m("id", md[0], "name", md[1], "img", Shapes.imgPath("medal/" + md[0])));
        }
        return out;
    }

    /** CenterMedalModel: every medal, whether the user may get it, has it and wears it. */
    static Object medals(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Object> out = new ArrayList<>();
        for (String[] md : SeedData.rows(SeedData.MEDALS)) {
            out.add(m("id", md[0], "name", md[1], "short_name", md[2], "type", md[3], "price", md[4], "getway", md[5],
                    "img", Shapes.imgPath("medal/" + md[0]), "uni_id", "", "getday", "", "can_get", canGet(md, u) ? "1" : "0",
                    "is_get", store().marks("medal", u.id).contains(md[0]) ? "1" : "0",
                    "is_show", store().marks("medal_show", u.id).contains(md[0]) ? "1" : "0"));
        }
        return ok(m("medal_list", out));
    }

    private static String[] medal(Req req) throws Req.Fail {
        for (String[] md : SeedData.rows(SeedData.MEDALS)) if (md[0].equals(req.str("mid"))) return md;
        throw new Req.Fail("勋章不存在");
    }

    /** Gets a medal the user qualifies for, paying its price in gold (errcode 91 when short). */
    static Object getMedal(Req req) throws Req.Fail {
        Store.User u = req.user();
        String[] md = medal(req);
        if (store().marks("medal", u.id).contains(md[0])) throw new Req.Fail("已经获得该勋章");
        if (!canGet(md, u)) throw new Req.Fail("还未达到获得条件：" + md[5]);
        int price = Integer.parseInt(md[4]);
        if (u.gold < price) return MediaApi.noGold();
        if (price > 0) store().addGold(u, -price, "兑换勋章" + md[1]);
        store().marks("medal", u.id).add(md[0]);
        return ok("获得勋章" + md[1]);
    }

    /** WearMedelModel: wears (is_show 1) or takes off a medal the user has; answers the worn medals. */
    static Object showMedal(Req req) throws Req.Fail {
        Store.User u = req.user();
        String[] md = medal(req);
        if (!store().marks("medal", u.id).contains(md[0])) throw new Req.Fail("还没有获得该勋章");
        if ("1".equals(req.str("is_show"))) store().marks("medal_show", u.id).add(md[0]);
        else store().marks("medal_show", u.id).remove(md[0]);
        return ok(m("medal_list", worn(u)));
    }

    // ---- messages and lists about me ----

    private static Map<String, Object> messageType(String type, String name, List<String> userIds) {
        List<Object> last = new ArrayList<>();
        String lastId = userIds.isEmpty() ? "" : userIds.get(userIds.size() - 1);
        if (!lastId.isEmpty()) last.add(Shapes.user(store().users.get(lastId), null));
        return m("type", type, "type_name", name, "total", String.valueOf(userIds.size()), "last_user_id", lastId, "last_user", last);
    }

    /** MessageResModel: replies to me (0), likes of my posts (1), fans (2), visitors (3) and notices (99). */
    static Object messageIndex(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<String> repliers = new ArrayList<>(), likers = new ArrayList<>(), fans = new ArrayList<>();
        for (Store.Post p : store().posts.values()) {
            if (!p.userId.equals(u.id)) continue;
            likers.addAll(p.goods);
            for (Store.Reply r : p.replies) if (!r.userId.equals(u.id)) repliers.add(r.userId);
        }
        for (String f : store().follows) if (f.endsWith(">" + u.id)) fans.add(f.split(">")[0]);
        List<Object> out = new ArrayList<>();
        out.add(messageType("0", "回复", repliers));
        out.add(messageType("1", "赞", likers));
        out.add(messageType("2", "粉丝", fans));
        out.add(messageType("3", "访客", new ArrayList<>(store().marks("seeme", u.id))));
        out.add(m("type", "99", "type_name", "通知", "total", String.valueOf(SeedData.NOTICES.length), "last_user_id", "",
                "last_user", new ArrayList<>()));
        return ok(out);
    }

    /** UserSystemMessageResponseModel: the notices newer than mid. */
    static Object notices(Req req) throws Req.Fail {
        req.user();
        int mid = req.num("mid", 0);
        List<Object> out = new ArrayList<>();
        for (String[] n : SeedData.rows(SeedData.NOTICES)) {
            if (Integer.parseInt(n[0]) <= mid) continue;
            out.add(m("id", n[0], "type", "1", "title", n[1],
                    "create_time", Shapes.time(System.currentTimeMillis() - Long.parseLong(n[2]) * 86400_000L),
                    "redirect_type", n[3], "redirect_url", "", "redirect_post", n[4]));
        }
        return ok(out);
    }

    /** UserListBean: a page of who visited the user's page, latest first, each with its counts (stat). */
    static Object seeMe(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<String> ids = new ArrayList<>(store().marks("seeme", u.id));
        Collections.reverse(ids);
        List<Object> out = new ArrayList<>();
        for (String id : req.page(ids, 30)) {
            out.add(Shapes.userWithStat(store().users.get(id), u));
        }
        return ok(out);
    }

    /** UserGoodResModel: a page of the user's liked posts, each with who liked it. */
    static Object likesOfMine(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Object> out = new ArrayList<>();
        for (Store.Post p : store().postsNewestFirst()) {
            if (!p.userId.equals(u.id) || p.goods.isEmpty()) continue;
            out.add(m("user_id", u.id, "last_time", Shapes.time(p.time), "join_user_total", String.valueOf(p.goods.size()),
                    "post", Shapes.feed(p, u), "join_user", users(p.goods, u)));
        }
        return ok(req.page(out, 30));
    }

    /** UserListBean: a page of who liked a post (post_id) or a reply (reply_id). */
    static Object likers(Req req) throws Req.Fail {
        Store.User viewer = req.userOrNull();
        if (!req.str("post_id").isEmpty()) return ok(users(req.page(new ArrayList<>(post(req).goods), 30), viewer));
        for (Store.Post p : store().posts.values()) {
            for (Store.Reply r : p.replies) {
                if (r.id.equals(req.str("reply_id"))) return ok(users(req.page(new ArrayList<>(r.goods), 30), viewer));
            }
        }
        throw new Req.Fail("回复不存在");
    }

    /** Type 1: FocusCircleBean, the topics the user follows; type 2: UserListBean, the users. */
    static Object focusList(Req req) throws Req.Fail {
        Store.User u = req.user();
        if ("1".equals(req.str("type"))) {
            List<Object> out = new ArrayList<>();
            for (String id : req.page(new ArrayList<>(u.topics), 30)) {
                Map<String, Object> t = Shapes.topic(id, u);
                out.add(Shapes.with(t, "img", Shapes.imgPath("topic/" + id), "cid", id, "high_school_id", 0, "send_type", 0, "is_benxiao", 0,
                        "sign_num", String.valueOf(signs(id).size())));
            }
            return ok(out);
        }
        if (!"2".equals(req.str("type"))) throw new Req.Fail("类型错误");
        List<String> ids = new ArrayList<>();
        for (String f : store().follows) if (f.startsWith(u.id + ">")) ids.add(f.split(">")[1]);
        return ok(users(req.page(ids, 30), u));
    }

    /**
     * GoodRankResModel: users ranked by the likes their posts and replies got (or the posts and
     * replies they sent) in the period page names (1 hour, 2 day, 3 week, 4 year).
     */
    static Object rank(Req req, boolean likes) throws Req.Fail {
        long[] spans = {0, 3600_000L, 86400_000L, 7 * 86400_000L, 365 * 86400_000L};
        int page = req.num("page", 0);
        if (page < 1 || page > 4) throw new Req.Fail("排行周期错误");
        long since = System.currentTimeMillis() - spans[page];
        Map<String, Integer> count = new java.util.LinkedHashMap<>();
        for (Store.Post p : store().posts.values()) {
            if (p.time >= since) count.merge(p.userId, likes ? p.goods.size() : 1, Integer::sum);
            for (Store.Reply r : p.replies) {
                if (r.time >= since) count.merge(r.userId, likes ? r.goods.size() : 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> e : count.entrySet()) if (e.getValue() > 0) rows.add(e);
        rows.sort((a, b) -> b.getValue() - a.getValue());
        Store.User viewer = req.userOrNull();
        List<Object> out = new ArrayList<>();
        int offset = req.offset();
        for (Map.Entry<String, Integer> e : req.page(rows, 30)) {
            out.add(m("user", Collections.singletonList(Shapes.user(store().users.get(e.getKey()), viewer)),
                    "num", String.valueOf(e.getValue()), "rank", String.valueOf(++offset)));
        }
        return ok(out);
    }

    /** The sign whose element fits a sign best (same element: 1, 5, 9 / 2, 6, 10 ...). */
    private static String partner(String xingzuo) {
        int x = Integer.parseInt(xingzuo);
        return String.valueOf((x + 3) % 12 + 1);
    }

    /**
     * With prov_id, FindedPersons: a page of the other users of the province; with xingzuo_id,
     * FindPerByXingZuo: the sign that fits it best and a page of its users.
     */
    static Object findPeople(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Store.User> hits = new ArrayList<>();
        String prov = req.str("prov_id");
        if (!prov.isEmpty()) {
            if (!store().provinces.containsKey(prov)) throw new Req.Fail("省份错误");
            for (Store.User o : store().users.values()) if (!o.id.equals(u.id) && prov.equals(o.provId)) hits.add(o);
            List<Object> out = new ArrayList<>();
            for (Store.User o : req.page(hits, 30)) out.add(Shapes.user(o, u));
            Map<String, Object> reply = ok(out);
            reply.put("info", m("match_id", prov, "degree", "", "info", "同在" + Shapes.provName(prov) + "的同学"));
            return reply;
        }
        int x = req.num("xingzuo_id", 0);
        if (x < 1 || x > 12) throw new Req.Fail("请先设置星座");
        String match = partner(String.valueOf(x));
        for (Store.User o : store().users.values()) if (!o.id.equals(u.id) && match.equals(o.xingzuoId)) hits.add(o);
        List<Object> out = new ArrayList<>();
        for (Store.User o : req.page(hits, 30)) out.add(Shapes.user(o, u));
        return ok(m("info", m("match_id", match, "degree", "90%", "info", "同一星象元素，最合得来"), "user", out));
    }

    // ---- sharing and account ----

    /** StrRspModel: the day's first share earns 5 gold; later ones are refused (state 0, errcode 0). */
    static Object shareReward(Req req) throws Req.Fail {
        Store.User u = req.user();
        for (Map<String, Object> r : store().records("gold", u.id)) {
            if ("分享奖励".equals(r.get("act_name")) && String.valueOf(r.get("act_time")).startsWith(today())) {
                Map<String, Object> reply = BackendServer.fail("今天已经领取过分享奖励了");
                reply.put("errcode", "0");
                return reply;
            }
        }
        store().addGold(u, 5, "分享奖励");
        return ok("分享成功，获得5金砖");
    }

    /** Keeps a share the app reports (it counts for the share task). */
    static Object share(Req req) throws Req.Fail {
        Store.User u = req.user();
        store().record("share", u.id, "what", req.str("type", "task_id", "subject_id", "id"));
        return ok(null);
    }

    /** Binds a mobile number to the user once its code (type 205) is checked. */
    static Object bindPhone(Req req) throws Req.Fail {
        Store.User u = req.user();
        String mobile = req.str("mobile");
        if (!mobile.matches("^1[3-9]\\d{9}$")) throw new Req.Fail("手机号码不合法");
        Store.User other = store().findByMobile(mobile);
        if (other != null && other != u) throw new Req.Fail("该手机号已被绑定");
        AccountApi.checkCode(mobile, req.str("authcode"));
        store().authCodes.remove(mobile);
        u.mobile = mobile;
        return ok(null);
    }

    // ---- topics: sign-in, signers, another topic ----

    /** The sign-ins of a topic: user id -> [continuous days, last day]. */
    private static List<Map<String, Object>> signs(String topicId) {
        return store().records("sign", topicId);
    }

    private static String topicId(Req req) throws Req.Fail {
        String id = req.str("subject_id");
        for (String[] t : SeedData.rows(SeedData.TOPICS)) if (t[0].equals(id)) return id;
        throw new Req.Fail("专题不存在");
    }

    /** The sign-in row of a user in a topic, or null. */
    static Map<String, Object> signOf(String topicId, String userId) {
        for (Map<String, Object> s : signs(topicId)) if (userId.equals(s.get("user_id"))) return s;
        return null;
    }

    /** TopicSignBean: signs the user in to a topic for today, counting continuous days. */
    static Object sign(Req req) throws Req.Fail {
        Store.User u = req.user();
        String id = topicId(req);
        String day = today();
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400_000L));
        Map<String, Object> s = signOf(id, u.id);
        if (s == null) s = store().record("sign", id, "user_id", u.id, "days", 0, "last_time", "");
        if (day.equals(s.get("last_time"))) throw new Req.Fail("今天已经签到过了");
        s.put("days", yesterday.equals(s.get("last_time")) ? (Integer) s.get("days") + 1 : 1);
        s.put("last_time", day);
        return ok(m("user_id", u.id, "days", String.valueOf(s.get("days")), "last_time", day));
    }

    /** The topic's signers as UserSignTop5, most continuous days first. */
    private static List<Object> signers(String topicId, int offset, int size, Store.User viewer) {
        List<Map<String, Object>> rows = new ArrayList<>(signs(topicId));
        rows.sort((a, b) -> (Integer) b.get("days") - (Integer) a.get("days"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : Shapes.page(rows, offset, size)) {
            out.add(m("days", String.valueOf(s.get("days")),
                    "user_info", Collections.singletonList(Shapes.user(store().users.get((String) s.get("user_id")), viewer))));
        }
        return out;
    }

    static List<Object> topSigners(String topicId, Store.User viewer) {
        return signers(topicId, 0, 5, viewer);
    }

    /** TopicDetailBean.user_sign: whether the viewer signed in today, and the continuous days. */
    static List<Object> userSign(String topicId, Store.User viewer) {
        Map<String, Object> s = viewer == null ? null : signOf(topicId, viewer.id);
        if (s == null) return Collections.singletonList(m("is_sign", 0, "days", "0"));
        return Collections.singletonList(m("is_sign", today().equals(s.get("last_time")) ? 1 : 0, "days", String.valueOf(s.get("days"))));
    }

    /** TopicSignerBean: a page of the topic's signed-in users, most continuous days first. */
    static Object signers(Req req) throws Req.Fail {
        return ok(signers(topicId(req), req.offset(), req.pageSize(30), req.userOrNull()));
    }

    /** RecTopicResponseModel: the next topic after subject_id, for the feed's "change" button. */
    static Object recommendTopic(Req req) throws Req.Fail {
        String id = topicId(req);
        List<String[]> all = SeedData.rows(SeedData.TOPICS);
        int i = 0;
        while (!all.get(i)[0].equals(id)) i++;
        String next = all.get((i + 1) % all.size())[0];
        return ok(Shapes.with(Shapes.topic(next, req.userOrNull()), "send_type", 0, "high_school_id", 0, "publish_time", ""));
    }

    // ---- live Q&A and replies ----

    private static String[] live(String postId) {
        for (String[] l : SeedData.rows(SeedData.LIVES)) if (l[0].equals(postId)) return l;
        return null;
    }

    /** Adds a live post's start and end times to its detail (the app shows the live state from them). */
    static void addLiveTimes(Map<String, Object> info, String postId) {
        String[] l = live(postId);
        if (l == null) return;
        long start = BackendServer.store.posts.get(postId).time + Long.parseLong(l[1]) * 3600_000L;
        info.put("start_time", Shapes.time(start));
        info.put("end_time", Shapes.time(start + Long.parseLong(l[2]) * 3600_000L));
        info.put("price", l[4]);
    }

    /** LiveListResModel: a page of the live Q&As (of one teacher with fuid), latest start first. */
    static Object lives(Req req) {
        return ok(req.page(liveRows(req), 30));
    }

    /** All live sessions (of the fuid teacher, when given), newest first. */
    static List<Object> liveRows(Req req) {
        Store.User viewer = req.userOrNull();
        List<Object> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (String[] l : SeedData.rows(SeedData.LIVES)) {
            Store.Post p = store().posts.get(l[0]);
            if (p == null || (!req.str("fuid").isEmpty() && !req.str("fuid").equals(p.userId))) continue;
            Map<String, Object> f = Shapes.feed(p, viewer);
            addLiveTimes(f, p.id);
            long start = parse((String) f.get("start_time")), end = parse((String) f.get("end_time"));
            String status = now < start ? "0" : now < end ? "1" : "2";
            out.add(Shapes.with(f, "post_id", p.id, "teacher_id", p.userId, "desc", p.content, "type", l.length > 5 ? l[5] : "1", "vip_level", l[3],
                    "price", l[4], "live_status", status, "live_status_code", status,
                    "check", "1", "is_show", "1", "icon", Shapes.img("live/" + p.id), "publish_time", f.get("create_time"),
                    "live_subject", new ArrayList<>(), "live_tag", new ArrayList<>(), "permiss", new ArrayList<>()));
        }
        out.sort((a, b) -> String.valueOf(((Map<?, ?>) b).get("start_time")).compareTo(String.valueOf(((Map<?, ?>) a).get("start_time"))));
        return out;
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** PostDetailModel of a live Q&A: the post with its times and a page of the host's answers. */
    static Object liveDetail(Req req) throws Req.Fail {
        if (live(post(req).id) == null) throw new Req.Fail("直播不存在");
        req.params.put("louzhu", "1");
        return CommunityApi.detail(req);
    }

    /** InterfaceResponseBase: unlocks a paid live Q&A (pid) with the user's gold bricks; errcode 91 when they are short. */
    static Object unlockLive(Req req) throws Req.Fail {
        Store.User u = req.user();
        Store.Post p = post(req);
        String[] l = live(p.id);
        if (l == null) throw new Req.Fail("直播不存在");
        return MediaApi.payGold(u, "post:" + p.id, Integer.parseInt(l[4]), "解锁直播《" + p.title + "》");
    }

    /** HandleReplyModel: a reply with all the replies under it. */
    static Object moreReplies(Req req) throws Req.Fail {
        Store.Post p = post(req);
        Store.Reply r = reply(p, req.str("reply_id"));
        return ok(CommunityApi.reply(p, r, p.replies.indexOf(r) + 1, req.userOrNull()));
    }

    /** Deletes a reply (and those under it); its author or the post's author may. */
    static Object deleteReply(Req req) throws Req.Fail {
        Store.User u = req.user();
        Store.Post p = post(req);
        Store.Reply r = reply(p, req.str("reply_id"));
        if (!u.id.equals(r.userId) && !u.id.equals(p.userId)) throw new Req.Fail("没有权限删除");
        List<String> gone = new ArrayList<>(Collections.singletonList(r.id));
        for (int i = 0; i < gone.size(); i++) for (Store.Reply c : p.replies) if (c.parentId.equals(gone.get(i))) gone.add(c.id);
        p.replies.removeIf(c -> gone.contains(c.id));
        return ok("删除成功");
    }

    /**
     * HandleReplyModel: the user's latest question (a reply) in a post (subject) that the teacher
     * (key) answered, with the answers.
     */
    static Object answeredQuestion(Req req) throws Req.Fail {
        Store.User u = req.user();
        Store.Post p = store().posts.get(req.str("subject"));
        if (p == null) throw new Req.Fail("帖子不存在或已被删除");
        for (int i = p.replies.size() - 1; i >= 0; i--) {
            Store.Reply r = p.replies.get(i);
            if (!r.userId.equals(u.id)) continue;
            for (Store.Reply c : p.replies) {
                if (c.parentId.equals(r.id) && c.userId.equals(req.str("key"))) return ok(CommunityApi.reply(p, r, i + 1, u));
            }
        }
        throw new Req.Fail("老师还没有回答你的问题");
    }

    // ---- posts: delete, report, score ----

    /** StrRspModel: the author deletes a post. */
    static Object deletePost(Req req) throws Req.Fail {
        Store.User u = req.user();
        Store.Post p = post(req);
        if (!p.userId.equals(u.id)) throw new Req.Fail("只能删除自己的帖子");
        store().posts.remove(p.id);
        return ok("删除成功");
    }

    /** StrRspModel: keeps a report of a post with its reason, once per user. */
    static Object report(Req req) throws Req.Fail {
        Store.User u = req.user();
        Store.Post p = post(req);
        String reason = req.str("reason");
        if (reason.isEmpty()) throw new Req.Fail("请选择举报原因");
        if (!store().marks("report", p.id).add(u.id)) throw new Req.Fail("已经举报过了");
        store().record("report", p.id, "user_id", u.id, "reason", reason);
        return ok("举报成功");
    }

    /** BaoZhaoResultModel: the user's score (0-10) for a post and the post's totals. */
    static Object score(Req req) throws Req.Fail {
        Store.User u = req.user();
        Store.Post p = post(req);
        int score = req.num("score", -1);
        if (score < 0 || score > 10) throw new Req.Fail("评分错误");
        List<Map<String, Object>> rows = store().records("score", p.id);
        rows.removeIf(r -> u.id.equals(r.get("user_id")));
        store().record("score", p.id, "user_id", u.id, "score", score);
        int total = 0;
        for (Map<String, Object> r : rows) total += (Integer) r.get("score");
        return ok(m("total_num", rows.size(), "total_score", String.valueOf(total),
                "avg_score", String.format("%.1f", (double) total / rows.size()), "post_id", p.id));
    }

    // ---- activities and discovery ----

    private static List<Object> activityRows() {
        List<Object> out = new ArrayList<>();
        for (String[] a : SeedData.rows(SeedData.ACTIVITIES)) {
            out.add(m("id", a[0], "title", a[1], "desc", a[2], "redirect_type", a[3], "redirect_value", a[4],
                    "publis_time", Shapes.time(System.currentTimeMillis() - Long.parseLong(a[5]) * 86400_000L).substring(0, 10),
                    "is_hot", a[6], "img", Shapes.img("activity/" + a[0]), "icon", Shapes.img("activity/icon" + a[0]),
                    "url", BackendServer.baseUrl() + "/h5/activity?id=" + a[0]));
        }
        return out;
    }

    /** The page of an activity (id): its title, description and when it was published. */
    static Object activityPage(Req req) throws Req.Fail {
        for (String[] a : SeedData.rows(SeedData.ACTIVITIES)) {
            if (a[0].equals(req.str("id"))) {
                return new BackendServer.Page(a[1], "<p>" + a[2] + "</p><p>"
                        + Shapes.time(System.currentTimeMillis() - Long.parseLong(a[5]) * 86400_000L).substring(0, 10) + "</p>");
            }
        }
        throw new Req.Fail("活动不存在");
    }

    /** ActivitiesModel: a page of the activities, newest first. */
    static Object activities(Req req) {
        return ok(m("activity_list", req.page(activityRows(), 30)));
    }

    /** FindIndexResModel: the hot activities, a page of posts with pictures (else the newest), and the top 10. */
    static Object discovery(Req req) {
        Store.User viewer = req.userOrNull();
        List<Object> hot = new ArrayList<>();
        for (Object a : activityRows()) if ("1".equals(((Map<?, ?>) a).get("is_hot"))) hot.add(a);
        List<Store.Post> posts = new ArrayList<>();
        for (Store.Post p : store().postsNewestFirst()) if (!p.imgs.isEmpty()) posts.add(p);
        if (posts.isEmpty()) posts = store().postsNewestFirst();
        return ok(m("hot_activity", hot, "post_tag", HomeApi.feeds(req.page(posts, 30), viewer),
                "top10", HomeApi.feeds(Shapes.page(HomeApi.hotPosts(), 0, 10), viewer)));
    }
}
