/*
 * Part of the stand-in for the app's backend (see BackendServer): renders the store's entities in
 * the JSON shapes of the app's model classes (UserInfoModelNew, FeedBaseBean, SchoolInfo...), and
 * pages lists by offset and page size.
 */
package com.jalsaza.universitystrategy.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Shapes {

    private Shapes() {
    }

    /** A JSON object from key, value pairs, in order. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static <T> List<T> page(List<T> all, int offset, int size) {
        if (offset >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + size)));
    }

    /** The rows of a seed table as JSON objects, under the given comma-separated keys. */
    static List<Map<String, Object>> table(String[] table, String keys) {
        String[] k = keys.split(",");
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] r : SeedData.rows(table)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < k.length && i < r.length; i++) row.put(k[i], r[i]);
            out.add(row);
        }
        return out;
    }

    /** The rows whose key holds value; an empty value keeps every row. */
    static List<Map<String, Object>> where(List<Map<String, Object>> rows, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) if (value.isEmpty() || value.equals(String.valueOf(r.get(key)))) out.add(r);
        return out;
    }

    /** The row whose id is id, or a failure naming what was looked for. */
    static Map<String, Object> find(List<Map<String, Object>> rows, String id, String what) throws Req.Fail {
        List<Map<String, Object>> hit = where(rows, "id", id);
        if (id.isEmpty() || hit.isEmpty()) throw new Req.Fail(what + "不存在");
        return hit.get(0);
    }

    /** A copy of a row with more key, value pairs. */
    static Map<String, Object> with(Map<String, Object> row, Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>(row);
        out.putAll(m(kv));
        return out;
    }

    static String img(String path) {
        return BackendServer.imgHost() + "/img/" + imgPath(path);
    }

    /** The same picture as a path relative to the image host's /img/, for fields the app prefixes itself. */
    static String imgPath(String path) {
        return path + ".png";
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String provName(String provId) {
        Store.Province p = BackendServer.store.provinces.get(provId);
        return p == null ? "" : p.name;
    }

    /** A user as UserInfoModelNew with its stat: the counts (posts, replies, likes, fans, follows, visits) the app shows and updates. */
    static Map<String, Object> userWithStat(Store.User u, Store.User viewer) {
        return with(user(u, viewer), "stat", Collections.singletonList(TeacherApi.stat(u)));
    }

    /** A user as UserInfoModelNew; the counts are counted from the store. */
    static Map<String, Object> user(Store.User u, Store.User viewer) {
        Store store = BackendServer.store;
        Store.School school = store.schools.get(u.schoolId);
        int posts = 0;
        for (Store.Post p : store.posts.values()) if (p.userId.equals(u.id)) posts++;
        return m("user_id", u.id, "show_userid", u.id, "nickname", u.nickname, "mobile", u.mobile,
                "type", "1", "role", u.role, "gender", u.gender, "birth", u.birth,
                "avatar", img("avatar/" + u.id), "signature", u.signature,
                "prov_id", u.provId, "prov_name", provName(u.provId), "subtype", u.subtype,
                "subject_name", "1".equals(u.subtype) ? "文科" : "理科", "xingzuo_id", u.xingzuoId,
                "school_id", u.schoolId, "school_name", school == null ? "" : school.name,
                "grade", u.grade, "graduation_year", u.graduationYear, "is_complete", u.isComplete,
                "level", String.valueOf(1 + u.exp / 100), "next_level_exp", String.valueOf(100 - u.exp % 100),
                "is_focus", viewer != null && store.follows.contains(viewer.id + ">" + u.id) ? "1" : "0",
                "myfocus_num", String.valueOf(store.followingOf(u.id)),
                "mychit_num", String.valueOf(posts),
                "mycollection_num", String.valueOf(u.collections.size()),
                "mymajor_num", String.valueOf(u.majors.size()),
                "mygold_num", String.valueOf(u.gold), "medal_num", String.valueOf(store.marks("medal", u.id).size()),
                "mymedal_list", SocialApi.worn(u),
                "match_num", String.valueOf(store.fansOf(u.id)), "is_nofocususer", "0");
    }

    /** A post as FeedBaseBean, seen by viewer (may be null). */
    static Map<String, Object> feed(Store.Post p, Store.User viewer) {
        Store store = BackendServer.store;
        Store.User author = store.users.get(p.userId);
        List<Object> users = new ArrayList<>();
        if (author != null) users.add(user(author, viewer));
        Map<String, Object> f = m("id", p.id, "type", p.type, "title", p.title, "content", p.content,
                "intro", p.content.length() > 30 ? p.content.substring(0, 30) : p.content,
                "img", new ArrayList<>(p.imgs), "user_id", p.userId, "user", users,
                "view_num", String.valueOf(p.views), "reply_num", String.valueOf(p.replies.size()),
                "good_num", String.valueOf(p.goods.size()),
                "allow_good", viewer != null && p.goods.contains(viewer.id) ? "0" : "1",
                "create_time", time(p.time),
                "reply_time", time(p.replies.isEmpty() ? p.time : p.replies.get(p.replies.size() - 1).time),
                "subject", p.topicId, "redirect_post", "0", "sys_type", "2", "top", "0", "feed_block_type", "0",
                "subject_info", Collections.singletonList(topic(p.topicId, viewer)));
        if (!p.voteItems.isEmpty()) {
            List<Integer> counts = new ArrayList<>();
            for (int i = 0; i < p.voteItems.size(); i++) counts.add(0);
            for (int choice : p.votes.values()) counts.set(choice, counts.get(choice) + 1);
            f.put("ext_vote", Collections.singletonList(m("post_id", p.id, "item_content", new ArrayList<>(p.voteItems),
                    "res_content", counts, "total_item_num", p.voteItems.size(), "total_num", p.votes.size())));
            f.put("ext_do", viewer != null && p.votes.containsKey(viewer.id) ? p.votes.get(viewer.id) : -1);
        }
        if ("4".equals(p.type)) {
            // A photo post: its scores (0-10) and, as ext_do, the viewer's own score (-1 before scoring).
            int total = 0, mine = -1;
            List<Map<String, Object>> scores = store.records("score", p.id);
            for (Map<String, Object> r : scores) {
                total += (Integer) r.get("score");
                if (viewer != null && viewer.id.equals(r.get("user_id"))) mine = (Integer) r.get("score");
            }
            f.put("ext_grade", Collections.singletonList(m("post_id", p.id, "total_num", scores.size(), "total_score", total,
                    "avg_score", scores.isEmpty() ? 0 : Math.round(10.0 * total / scores.size()) / 10.0)));
            f.put("ext_do", mine);
        }
        return f;
    }

    /** A topic as TopicInfoModel (also read as HomeSubjectModel and CommSelectTopicModel). */
    static Map<String, Object> topic(String id, Store.User viewer) {
        Store store = BackendServer.store;
        String[] row = null;
        for (String[] t : SeedData.rows(SeedData.TOPICS)) if (t[0].equals(id)) row = t;
        if (row == null) return m("id", id, "title", "", "desc", "", "post_num", "0");
        int posts = 0, fans = 0;
        java.util.Set<String> joined = new java.util.LinkedHashSet<>();
        for (Store.Post p : store.posts.values()) {
            if (p.topicId.equals(id)) {
                posts++;
                joined.add(p.userId);
            }
        }
        for (Store.User u : store.users.values()) if (u.topics.contains(id)) fans++;
        List<Object> joinUsers = new ArrayList<>();
        for (String uid : joined) {
            if (joinUsers.size() < 5) joinUsers.add(m("user_id", uid, "nickname", store.users.get(uid).nickname,
                    "avatar", img("avatar/" + uid)));
        }
        return m("id", id, "title", row[1], "desc", row[2], "img", img("topic/" + id), "type", "0",
                "post_num", String.valueOf(posts), "join_num", String.valueOf(joined.size()),
                "fans_num", String.valueOf(fans), "join_user", joinUsers,
                "is_focus", viewer != null && viewer.topics.contains(id) ? "1" : "0");
    }

    /** A school as SchoolInfo. */
    static Map<String, Object> school(Store.School s, Store.User viewer) {
        Store.City c = BackendServer.store.cities.get(s.cityId);
        return m("uni_id", s.id, "uni_name", s.name, "prov_id", s.provId, "prov_name", provName(s.provId),
                "chengshi", c == null ? "" : c.name, "is_985", s.is985 ? "1" : "0", "is_211", s.is211 ? "1" : "0",
                "uni_level", s.level, "banxue", s.type, "uni_rank", String.valueOf(s.rank),
                "gkp_rank", String.valueOf(s.rank), "xuefei", String.valueOf(s.tuition),
                "is_benkeyipi", "本科".equals(s.level) && s.score >= 550 ? "1" : "0",
                "is_benkeerpi", "本科".equals(s.level) && s.score < 550 ? "1" : "0",
                "uni_intro", s.intro, "header_img", "/sch_img/" + s.id + ".png",
                "is_focus", viewer != null && viewer.schools.contains(s.id) ? "1" : "0",
                "img_total", "3");
    }
}
