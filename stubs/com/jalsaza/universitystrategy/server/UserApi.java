/*
 * Part of the stand-in for the app's backend (see BackendServer): a user's page (profile and
 * activity), fans, my posts, my replies, replies to me, and the topics (lists, search, detail).
 */
package com.jalsaza.universitystrategy.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.jalsaza.universitystrategy.server.BackendServer.ok;
import static com.jalsaza.universitystrategy.server.Shapes.m;

final class UserApi {

    private UserApi() {
    }

    static void register(Map<String, BackendServer.Api> r) {
        r.put("api-user_page", UserApi::page);
        r.put("api-user_fans", UserApi::fans);
        r.put("api-user_mypost", UserApi::myPosts);
        r.put("api-user_myreplies", UserApi::myReplies);
        r.put("api-user_myreply", UserApi::repliesToMe);
        r.put("api-subject_list", UserApi::topics);
        r.put("api-subject_search", UserApi::searchTopics);
        r.put("api-subject_detail", UserApi::topicDetail);
        r.put("api-community_top10", UserApi::top10);
    }

    /** A timeline entry (CommUserPostModel): action 1 post, 2 reply to a post, 3 reply to a reply. */
    private static Map<String, Object> action(Store.Post p, Store.Reply r, Store.User viewer) {
        Map<String, Object> feed = Shapes.feed(p, viewer);
        Map<String, Object> e = m("type", p.type, "post_id", p.id, "user_id", r == null ? p.userId : r.userId,
                "id", r == null ? p.id : r.id, "reply_id", r == null ? "0" : r.id,
                "content", r == null ? p.content : r.content, "good_num", String.valueOf((r == null ? p.goods : r.goods).size()),
                "view_num", String.valueOf(p.views), "reply_num", String.valueOf(p.replies.size()),
                "action_time", Shapes.time(r == null ? p.time : r.time), "create_time", Shapes.time(p.time),
                "reply_time", Shapes.time(r == null ? p.time : r.time),
                "action_type", r == null ? "1" : "0".equals(r.parentId) ? "2" : "3",
                "img", new ArrayList<>(r == null ? p.imgs : r.imgs), "subject_info", feed.get("subject_info"),
                "user", feed.get("user"), "post", feed);
        if (r == null && feed.containsKey("ext_vote")) {
            e.put("ext_vote", feed.get("ext_vote"));
            e.put("ext_do", feed.get("ext_do"));
        }
        return e;
    }

    /** What a user did, newest first: posts and replies. */
    private static List<Map<String, Object>> timeline(String userId, boolean posts, boolean replies, Store.User viewer) {
        List<Object[]> items = new ArrayList<>();
        for (Store.Post p : BackendServer.store.posts.values()) {
            if (posts && p.userId.equals(userId)) items.add(new Object[]{p.time, p, null});
            if (replies) for (Store.Reply r : p.replies) if (r.userId.equals(userId)) items.add(new Object[]{r.time, p, r});
        }
        items.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object[] i : items) out.add(action((Store.Post) i[1], (Store.Reply) i[2], viewer));
        return out;
    }

    /** UserPageModels: the user (fuid, else the signed-in one), whether I follow them, and a page of their activity. */
    static Object page(Req req) throws Req.Fail {
        Store.User viewer = req.userOrNull();
        Store.User u = BackendServer.store.users.get(req.str("fuid"));
        if (u == null) u = viewer;
        if (u == null) throw new Req.Fail("用户不存在");
        if (viewer != null && viewer != u) {
            BackendServer.store.marks("seeme", u.id).remove(viewer.id);
            BackendServer.store.marks("seeme", u.id).add(viewer.id);
        }
        List<Object> good = new ArrayList<>();
        for (String f : BackendServer.store.follows) {
            if (f.endsWith(">" + u.id) && good.size() < 5) good.add(Shapes.user(BackendServer.store.users.get(f.split(">")[0]), viewer));
        }
        Map<String, Object> info = TeacherApi.teacher(u, viewer);
        info.put("good_users", good);
        info.put("student_num", String.valueOf(BackendServer.store.fansOf(u.id)));
        info.put("stat", Collections.singletonList(TeacherApi.stat(u)));
        return ok(m("is_focus", info.get("is_focus"), "user_info", info, "user_active", new ArrayList<>(),
                "live", req.str("fuid").isEmpty() ? new ArrayList<>() : SocialApi.liveRows(req), "video", TeacherApi.videos(u, viewer), "news", new ArrayList<>(),
                "post_list", Shapes.page(timeline(u.id, true, true, viewer), req.offset(), req.pageSize(30))));
    }

    /** UserListBean: a page of the users following the signed-in user. */
    static Object fans(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Object> out = new ArrayList<>();
        for (String f : BackendServer.store.follows) {
            if (f.endsWith(">" + u.id)) out.add(Shapes.user(BackendServer.store.users.get(f.split(">")[0]), u));
        }
        return ok(Shapes.page(out, req.offset(), req.pageSize(30)));
    }

    /** UserMyPostResModel: a page of my posts. */
    static Object myPosts(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Map<String, Object>> all = timeline(u.id, true, false, u);
        return ok(m("post", Shapes.page(all, req.offset(), req.pageSize(30)), "total", String.valueOf(all.size())));
    }

    /** UserMyReplyResModel: a page of my replies. */
    static Object myReplies(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Map<String, Object>> all = timeline(u.id, false, true, u);
        return ok(m("reply", Shapes.page(all, req.offset(), req.pageSize(30)), "total", String.valueOf(all.size())));
    }

    /** ReplyPostModel: a page of the replies others made to my posts and my replies, newest first. */
    static Object repliesToMe(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Store.Reply> found = new ArrayList<>();
        for (Store.Post p : BackendServer.store.posts.values()) {
            for (Store.Reply r : p.replies) {
                if (r.userId.equals(u.id)) continue;
                Store.Reply parent = null;
                for (Store.Reply o : p.replies) if (o.id.equals(r.parentId)) parent = o;
                if (parent != null ? parent.userId.equals(u.id) : p.userId.equals(u.id)) found.add(r);
            }
        }
        found.sort((a, b) -> Long.compare(b.time, a.time));
        List<Object> out = new ArrayList<>();
        for (Store.Reply r : Shapes.page(found, req.offset(), req.pageSize(30))) {
            Store.Post p = BackendServer.store.posts.get(r.postId);
            Map<String, Object> e = m("id", r.id, "post_id", p.id, "user_id", r.userId, "reply_time", Shapes.time(r.time),
                    "img", new ArrayList<>(r.imgs), "content", r.content, "item_type", "0".equals(r.parentId) ? "1" : "2",
                    "post", Shapes.feed(p, u),
                    "user", java.util.Collections.singletonList(Shapes.user(BackendServer.store.users.get(r.userId), u)));
            for (Store.Reply o : p.replies) {
                if (o.id.equals(r.parentId)) {
                    e.put("reply_reply", m("id", o.id, "post_id", p.id, "user_id", o.userId, "content", o.content,
                            "reply_time", Shapes.time(o.time)));
                }
            }
            out.add(e);
        }
        return ok(out);
    }

    private static List<String[]> topicRows() {
        return SeedData.rows(SeedData.TOPICS);
    }

    /**
     * SelectTopicModel: a page of the topics (type 1: most posts first). Asked without type
     * (URL_TOPIC_LIST) it is TopicModel: the one category of all topics and its page of topics.
     */
    static Object topics(Req req) {
        Store.User viewer = req.userOrNull();
        List<Map<String, Object>> all = new ArrayList<>();
        for (String[] t : topicRows()) all.add(Shapes.topic(t[0], viewer));
        if (req.str("type").isEmpty()) {
            return ok(m("cate_info", java.util.Collections.singletonList(m("id", "0", "name", "全部", "desc", "全部话题")),
                    "subject_info", Shapes.page(all, req.offset(), req.pageSize(30))));
        }
        if ("1".equals(req.str("type"))) {
            all.sort((a, b) -> Integer.parseInt((String) b.get("post_num")) - Integer.parseInt((String) a.get("post_num")));
        }
        return ok(Shapes.page(all, req.offset(), req.pageSize(30)));
    }

    /** SelectTopicModel: the topics whose name or description contains the keyword. */
    static Object searchTopics(Req req) throws Req.Fail {
        String kw = req.str("keyword");
        if (kw.isEmpty()) throw new Req.Fail("请输入关键字");
        List<Object> all = new ArrayList<>();
        for (String[] t : topicRows()) if (t[1].contains(kw) || t[2].contains(kw)) all.add(Shapes.with(Shapes.topic(t[0], req.userOrNull()), "img", Shapes.imgPath("topic/" + t[0])));
        return ok(Shapes.page(all, req.offset(), req.pageSize(30)));
    }

    /** TopicDetailBean: the topic and a page of its posts (order 1: most replied first, else newest). */
    static Object topicDetail(Req req) throws Req.Fail {
        String id = req.str("subject_id");
        String[] row = null;
        for (String[] t : topicRows()) if (t[0].equals(id)) row = t;
        if (row == null) throw new Req.Fail("专题不存在");
        Store.User viewer = req.userOrNull();
        List<Store.Post> posts = new ArrayList<>();
        for (Store.Post p : BackendServer.store.postsNewestFirst()) if (p.topicId.equals(id)) posts.add(p);
        if ("1".equals(req.str("order"))) posts.sort((a, b) -> b.replies.size() - a.replies.size());
        Map<String, Object> topic = Shapes.topic(id, viewer);
        List<Object> page = HomeApi.feeds(Shapes.page(posts, req.offset(), req.pageSize(30)), viewer);
        // CommunityTopicDetailResponseModel reads the same reply as res.info (TopicInfoModel, img relative) and res.post.
        Map<String, Object> info = Shapes.with(Shapes.topic(id, viewer), "img", Shapes.imgPath("topic/" + id));
        topic.putAll(m("title", row[1], "send_type", 0, "is_focus", viewer != null && viewer.topics.contains(id) ? 1 : 0,
                "post_info", page, "info", info, "post", page,
                "user_sign", SocialApi.userSign(id, viewer), "sign_num", String.valueOf(BackendServer.store.records("sign", id).size()),
                "sign_top5", SocialApi.topSigners(id, viewer)));
        return ok(topic);
    }

    /** HomeResponseModel-like: the ten hottest posts. */
    static Object top10(Req req) {
        return ok(m("top10", HomeApi.feeds(Shapes.page(HomeApi.hotPosts(), 0, 10), req.userOrNull())));
    }
}
