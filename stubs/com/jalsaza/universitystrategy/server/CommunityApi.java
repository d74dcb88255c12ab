/*
 * Part of the stand-in for the app's backend (see BackendServer): community posts — detail with a
 * page of replies, replying, likes, votes, sending posts, following users and topics.
 */
package com.jalsaza.universitystrategy.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.jalsaza.universitystrategy.server.BackendServer.ok;
import static com.jalsaza.universitystrategy.server.Shapes.m;

final class CommunityApi {

    private CommunityApi() {
    }

    static void register(Map<String, BackendServer.Api> r) {
        r.put("api-post_detail", CommunityApi::detail);
        r.put("api-post_reply", CommunityApi::reply);
        r.put("api-post_good", CommunityApi::like);
        r.put("api-reply_good", CommunityApi::likeReply);
        r.put("api-good", CommunityApi::likeAny);
        r.put("api-post_vote", CommunityApi::vote);
        r.put("api-post_send", CommunityApi::send);
        r.put("api-vote_send", CommunityApi::send);
        r.put("api-user_follow", CommunityApi::follow);
        r.put("api-user_unfollow", CommunityApi::unfollow);
        r.put("api-subject_focus", CommunityApi::focusTopic);
        r.put("api-subject_nofocus", CommunityApi::unfocusTopic);
    }

    /** A success whose errmsg also carries the message (some callers show errmsg on success). */
    private static Map<String, Object> done(String msg) {
        Map<String, Object> reply = ok(msg);
        reply.put("errmsg", msg);
        return reply;
    }

    private static Store.Post post(Req req) throws Req.Fail {
        Store.Post p = BackendServer.store.posts.get(req.str("post_id", "pid", "id"));
        if (p == null) throw new Req.Fail("帖子不存在或已被删除");
        return p;
    }

    /** A reply as CommPostReplylModel, with its own replies (those whose parent it is). */
    static Map<String, Object> reply(Store.Post p, Store.Reply r, int floor, Store.User viewer) {
        Store.User author = BackendServer.store.users.get(r.userId);
        List<Object> children = new ArrayList<>();
        for (Store.Reply c : p.replies) {
            if (c.parentId.equals(r.id)) children.add(reply(p, c, 0, viewer));
        }
        Store.Reply parent = null;
        for (Store.Reply c : p.replies) if (c.id.equals(r.parentId)) parent = c;
        return m("id", r.id, "reply_id", r.parentId, "post_id", p.id, "user_id", r.userId,
                "to_user_id", parent == null ? "0" : parent.userId, "content", r.content,
                "good_num", String.valueOf(r.goods.size()), "reply_time", Shapes.time(r.time),
                "floor_num", String.valueOf(floor), "reply_num", String.valueOf(children.size()),
                "hot_reply_total", children.size(),
                "reply", children, "user", author == null ? new ArrayList<>()
                        : Collections.singletonList(Shapes.user(author, viewer)),
                "img", new ArrayList<>(r.imgs));
    }

    /**
     * PostDetailModel: the post (info), its most liked reply, and a page of its top-level replies
     * (order "1" newest first; louzhu "1" only the author's); reply_id locates the page holding it.
     */
    static Object detail(Req req) throws Req.Fail {
        Store.Post p = post(req);
        Store.User viewer = req.userOrNull();
        p.views++;
        List<Store.Reply> top = new ArrayList<>();
        for (Store.Reply r : p.replies) {
            if ("0".equals(r.parentId) && (!"1".equals(req.str("louzhu")) || r.userId.equals(p.userId))) top.add(r);
        }
        if ("1".equals(req.str("order"))) Collections.reverse(top);
        int size = req.pageSize(30);
        int offset = req.offset();
        String locate = req.str("reply_id");
        for (int i = 0; i < top.size() && !locate.isEmpty(); i++) {
            if (top.get(i).id.equals(locate)) offset = i / size * size;
        }
        List<Object> replies = new ArrayList<>();
        for (Store.Reply r : Shapes.page(top, offset, size)) {
            replies.add(reply(p, r, p.replies.indexOf(r) + 1, viewer));
        }
        Store.Reply hot = null;
        for (Store.Reply r : p.replies) if (!r.goods.isEmpty() && (hot == null || r.goods.size() > hot.goods.size())) hot = r;
        Map<String, Object> info = Shapes.feed(p, viewer);
        SocialApi.addLiveTimes(info, p.id);
        List<Object> goodUsers = new ArrayList<>();
        for (String uid : p.goods) goodUsers.add(Shapes.user(BackendServer.store.users.get(uid), viewer));
        info.put("good_user", goodUsers);
        info.put("permiss", viewer != null && viewer.id.equals(p.userId)
                ? Collections.singletonList("delete") : new ArrayList<>());
        // A free live Q&A is open to all, a paid one to those who unlocked it: its first permiss is "1".
        if ("0".equals(info.get("price")) || info.containsKey("price") && MediaApi.bought(viewer, "post:" + p.id)) {
            info.put("permiss", Collections.singletonList("1"));
        }
        Map<String, Object> res = m("info", info, "reply", replies);
        if (hot != null) res.put("hot_repy", reply(p, hot, p.replies.indexOf(hot) + 1, viewer));
        return ok(res);
    }

    /** PostReplyModel: adds a reply (to the post, or under reply_id) and answers it. */
    static Object reply(Req req) throws Req.Fail {
        Store.User u = req.user();
        Store.Post p = post(req);
        String content = req.str("content");
        if (content.isEmpty()) throw new Req.Fail("回复内容不能为空");
        String parent = req.str("reply_id", "parent_id");
        if (parent.isEmpty() || "zero".equals(parent)) parent = "0";
        if (!"0".equals(parent)) {
            boolean found = false;
            for (Store.Reply r : p.replies) found |= r.id.equals(parent);
            if (!found) throw new Req.Fail("回复不存在");
        }
        Store.Reply r = BackendServer.store.addReply(p.id, u.id, parent, content, System.currentTimeMillis());
        r.imgs.addAll(pictures(req, "reply"));
        u.exp += 2;
        return ok(Collections.singletonList(reply(p, r, p.replies.size(), u)));
    }

    /**
     * The pictures sent in img ('#' or ',' separated). The app uploads each picture and its
     * thumbnail to mobile/face/<kind>/yyyy/MM/dd/[thumb/]<name> and sends only the name, which
     * starts with yyyyMMdd; readers prefix the image host and drop "/thumb" for the full picture,
     * so the thumbnail's key is kept. Anything else is kept as sent.
     */
    private static List<String> pictures(Req req, String kind) {
        List<String> out = new ArrayList<>();
        for (String img : req.str("img").split("[,#]")) {
            img = img.trim();
            if (img.matches("\\d{8}[^/]+")) {
                img = "mobile/face/" + kind + "/" + img.substring(0, 4) + "/" + img.substring(4, 6) + "/"
                        + img.substring(6, 8) + "/thumb/" + img;
            }
            if (!img.isEmpty()) out.add(img);
        }
        return out;
    }

    /** StrRspModel: likes a post once per user. */
    static Object like(Req req) throws Req.Fail {
        Store.User u = req.user();
        Store.Post p = post(req);
        if (!p.goods.add(u.id)) throw new Req.Fail("已经赞过了");
        return ok("点赞成功");
    }

    private static Store.Reply findReply(String id) {
        for (Store.Post p : BackendServer.store.posts.values()) {
            for (Store.Reply r : p.replies) if (r.id.equals(id)) return r;
        }
        return null;
    }

    /** StrRspModel: likes a reply once per user. */
    static Object likeReply(Req req) throws Req.Fail {
        Store.User u = req.user();
        Store.Reply r = findReply(req.str("reply_id", "id"));
        if (r == null) throw new Req.Fail("回复不存在");
        if (!r.goods.add(u.id)) throw new Req.Fail("已经赞过了");
        return ok("点赞成功");
    }

    /** StrRspModel: likes the reply type names (the app sends its post as id), else the post id names. */
    static Object likeAny(Req req) throws Req.Fail {
        Store.User u = req.user();
        String id = req.str("id");
        Store.Reply r = findReply(req.str("type"));
        java.util.Set<String> goods;
        if (r != null) {
            goods = r.goods;
        } else if (BackendServer.store.posts.containsKey(id)) {
            goods = BackendServer.store.posts.get(id).goods;
        } else {
            throw new Req.Fail("内容不存在");
        }
        if (!goods.add(u.id)) throw new Req.Fail("已经赞过了");
        return ok("点赞成功");
    }

    /** StrRspModel: the user's one vote (inum, from 0) on a vote post. */
    static Object vote(Req req) throws Req.Fail {
        Store.User u = req.user();
        Store.Post p = post(req);
        if (p.voteItems.isEmpty()) throw new Req.Fail("该帖子不是投票帖");
        int choice = req.num("inum", req.num("item", -1));
        if (choice < 0 || choice >= p.voteItems.size()) throw new Req.Fail("请选择投票选项");
        if (p.votes.containsKey(u.id)) throw new Req.Fail("已经投过票了");
        p.votes.put(u.id, choice);
        return ok("投票成功");
    }

    /**
     * CommSendModel: sends a post into a topic (subject_id); a vote post (type 5) carries its
     * options in item, '#' separated; a photo post (type 4) stays one. ext_1 tells whether it was
     * the day's first post.
     */
    static Object send(Req req) throws Req.Fail {
        Store.User u = req.user();
        String title = req.str("title"), content = req.str("content");
        if (content.isEmpty() && title.isEmpty()) throw new Req.Fail("内容不能为空");
        String topic = req.str("subject_id", "subject");
        boolean known = false;
        for (String[] t : SeedData.rows(SeedData.TOPICS)) known |= t[0].equals(topic);
        if (!known) topic = "1";
        List<String> items = new ArrayList<>();
        for (String item : req.str("item", "vote_item").split("#")) if (!item.trim().isEmpty()) items.add(item.trim());
        if ("5".equals(req.str("type")) && items.size() < 2) throw new Req.Fail("投票至少需要两个选项");
        boolean firstToday = true;
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        long dayStart = day.getTimeInMillis();
        for (Store.Post o : BackendServer.store.posts.values()) {
            if (o.userId.equals(u.id) && o.time >= dayStart) firstToday = false;
        }
        Store.Post p = BackendServer.store.addPost(u.id, topic, !items.isEmpty() ? "5" : "4".equals(req.str("type")) ? "4" : "0",
                title.isEmpty() ? (content.length() > 20 ? content.substring(0, 20) : content) : title, content);
        p.voteItems.addAll(items);
        p.imgs.addAll(pictures(req, "post"));
        u.exp += 5;
        if (firstToday) BackendServer.store.addGold(u, 5, "每日发帖");
        Map<String, Object> reply = ok("添加成功");
        reply.put("ext_1", Collections.singletonList(m("show_task", firstToday ? "1" : "0", "post_id", p.id,
                "task_process", Collections.singletonList(m("task_id", "1", "task_name", "每日发帖",
                        "task_desc", "每天发一篇帖子", "task_gold", "5", "task_exp", "5", "task_type", "1",
                        "max_times", "1", "done_times", "1", "complete_status", "1")))));
        return reply;
    }

    private static Store.User other(Req req, Store.User me) throws Req.Fail {
        Store.User o = BackendServer.store.users.get(req.str("fuid", "to_uid", "focus_uid"));
        if (o == null) throw new Req.Fail("用户不存在");
        if (o.id.equals(me.id)) throw new Req.Fail("不能关注自己");
        return o;
    }

    static Object follow(Req req) throws Req.Fail {
        Store.User u = req.user();
        Store.User o = other(req, u);
        if (!BackendServer.store.follows.add(u.id + ">" + o.id)) throw new Req.Fail("已经关注过了");
        return done("关注成功");
    }

    static Object unfollow(Req req) throws Req.Fail {
        Store.User u = req.user();
        Store.User o = other(req, u);
        if (!BackendServer.store.follows.remove(u.id + ">" + o.id)) throw new Req.Fail("尚未关注");
        return done("取消关注成功");
    }

    private static String topicId(Req req) throws Req.Fail {
        String id = req.str("fsid", "subject_id", "id");
        for (String[] t : SeedData.rows(SeedData.TOPICS)) if (t[0].equals(id)) return id;
        throw new Req.Fail("专题不存在");
    }

    static Object focusTopic(Req req) throws Req.Fail {
        Store.User u = req.user();
        if (!u.topics.add(topicId(req))) throw new Req.Fail("已经关注过了");
        return done("关注成功");
    }

    static Object unfocusTopic(Req req) throws Req.Fail {
        Store.User u = req.user();
        if (!u.topics.remove(topicId(req))) throw new Req.Fail("尚未关注");
        return done("取消关注成功");
    }
}
