/*
 * Part of the stand-in for the app's backend (see BackendServer): the data set loaded from
 * SeedData and the state the calls build (users, posts, replies, likes, votes, follows...).
 * All access runs under the server's lock on this object.
 */
package com.jalsaza.universitystrategy.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    static final class Province {
        String id, name;
        double lat, lng;
        int offset;
    }

    static final class City {
        String id, provId, name;
    }

    static final class School {
        String id, name, cityId, provId, level, type, tel, intro;
        boolean is985, is211;
        int rank, tuition, score, boys;
    }

    static final class Major {
        String id, parentId, name, code, degree, intro;
        int salary;
    }

    static final class User {
        String id, mobile, password, nickname, gender = "0", provId = "0", role = "0", signature = "";
        String birth = "", subtype = "1", xingzuoId = "0", schoolId = "", grade = "", graduationYear = "";
        String isComplete = "1";
        int gold, exp, continueDays;
        String lastLoginDay = "";
        final Set<String> schools = new LinkedHashSet<>();
        final Set<String> majors = new LinkedHashSet<>();
        final Set<String> topics = new LinkedHashSet<>();
        final Set<String> collections = new LinkedHashSet<>();
    }

    static final class Post {
        String id, userId, topicId, type, title, content;
        long time;
        int views;
        final List<String> imgs = new ArrayList<>();
        final Set<String> goods = new LinkedHashSet<>();
        final List<Reply> replies = new ArrayList<>();
        final List<String> voteItems = new ArrayList<>();
        final Map<String, Integer> votes = new LinkedHashMap<>();
    }

    static final class Reply {
        String id, postId, userId, parentId, content;
        long time;
        final Set<String> goods = new LinkedHashSet<>();
        final List<String> imgs = new ArrayList<>();
    }

    final Map<String, Province> provinces = new LinkedHashMap<>();
    final Map<String, City> cities = new LinkedHashMap<>();
    final Map<String, School> schools = new LinkedHashMap<>();
    final Map<String, Major> majors = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    /** "follower>followed" */
    final Set<String> follows = new LinkedHashSet<>();
    /** mobile -> the code last sent for it */
    final Map<String, String> authCodes = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    /** push client id -> user id ("" before sign-in) */
    final Map<String, String> pushClients = new HashMap<>();
    /** Per-user (or per-item) sets: "kind:key" -> ids (collected essays, added words, listened FMs...). */
    final Map<String, Set<String>> marks = new HashMap<>();
    /** Rows the calls leave: "kind:key" -> rows, newest first (comments, gold changes, answers, plans...). */
    final Map<String, List<Map<String, Object>>> records = new HashMap<>();
    private int nextUserId = 20001;
    private int nextRecordId = 1;
    private int nextPostId = 100;
    private int nextReplyId = 100000;
    private int nextCode = 123456;

    Store() {
        for (String[] r : SeedData.rows(SeedData.PROVINCES)) {
            Province p = new Province();
            p.id = r[0];
            p.name = r[1];
            p.lat = Double.parseDouble(r[2]);
            p.lng = Double.parseDouble(r[3]);
            p.offset = Integer.parseInt(r[4]);
            provinces.put(p.id, p);
        }
        for (String[] r : SeedData.rows(SeedData.CITIES)) {
            City c = new City();
            c.id = r[0];
            c.provId = r[1];
            c.name = r[2];
            cities.put(c.id, c);
        }
        for (String[] r : SeedData.rows(SeedData.SCHOOLS)) {
            School s = new School();
            s.id = r[0];
            s.name = r[1];
            s.cityId = r[2];
            s.provId = cities.get(r[2]).provId;
            s.is985 = "1".equals(r[3]);
            s.is211 = "1".equals(r[4]);
            s.level = r[5];
            s.type = r[6];
            s.rank = Integer.parseInt(r[7]);
            s.tuition = Integer.parseInt(r[8]);
            s.score = Integer.parseInt(r[9]);
            s.boys = Integer.parseInt(r[10]);
            s.tel = r[11];
            s.intro = r[12];
            schools.put(s.id, s);
        }
        for (String[] r : SeedData.rows(SeedData.MAJORS)) {
            Major m = new Major();
            m.id = r[0];
            m.parentId = r[1];
            m.name = r[2];
            m.code = r[3];
            m.degree = r[4];
            m.salary = r[5].isEmpty() ? 0 : Integer.parseInt(r[5]);
            m.intro = r[6];
            majors.put(m.id, m);
        }
        for (String[] r : SeedData.rows(SeedData.USERS)) {
            User u = new User();
            u.id = r[0];
            u.nickname = r[1];
            u.mobile = r[2];
            u.password = r[3];
            u.gender = r[4];
            u.provId = r[5];
            u.role = r[6];
            u.signature = r[7];
            u.xingzuoId = r[8];
            u.schoolId = r[9];
            u.isComplete = "0";
            users.put(u.id, u);
        }
        long now = System.currentTimeMillis();
        for (String[] r : SeedData.rows(SeedData.POSTS)) {
            Post p = new Post();
            p.id = r[0];
            p.userId = r[1];
            p.topicId = r[2];
            p.type = r[3];
            p.title = r[4];
            p.content = r[5];
            p.time = now - Long.parseLong(r[6]) * 3600_000L;
            p.views = 10 * Integer.parseInt(r[6]);
            if (!r[7].isEmpty()) p.voteItems.addAll(Arrays.asList(r[7].split(",")));
            if ("4".equals(p.type)) p.imgs.add(Shapes.imgPath("post/" + p.id));
            posts.put(p.id, p);
        }
        // A few seed replies, so reply counts and lists have something to count.
        addReply("1", "1003", "0", "加油！", now - 3600_000L);
        addReply("1", "1004", "0", "一起努力", now - 1800_000L);
        addReply("3", "1004", "0", "选你最想去的城市", now - 7200_000L);
        follows.add("1003>1002");
        follows.add("1004>1002");
    }

    Set<String> marks(String kind, String key) {
        return marks.computeIfAbsent(kind + ":" + key, k -> new LinkedHashSet<>());
    }

    List<Map<String, Object>> records(String kind, String key) {
        return records.computeIfAbsent(kind + ":" + key, k -> new ArrayList<>());
    }

    /** Adds a row (with a new id and the time) in front of kind:key and answers it. */
    Map<String, Object> record(String kind, String key, Object... kv) {
        Map<String, Object> row = Shapes.m("id", String.valueOf(nextRecordId++), "create_time", Shapes.time(System.currentTimeMillis()));
        row.putAll(Shapes.m(kv));
        records(kind, key).add(0, row);
        return row;
    }

    /** Changes a user's gold bricks and keeps the change for the gold record. */
    void addGold(User u, int gold, String name) {
        int before = u.gold;
        u.gold += gold;
        record("gold", u.id, "user_id", u.id, "act_time", Shapes.time(System.currentTimeMillis()), "act_type", gold >= 0 ? "1" : "2", "act_val_type", gold >= 0 ? "1" : "2",
                "gold_value", String.valueOf(Math.abs(gold)), "before_gold", String.valueOf(before),
                "after_gold", String.valueOf(u.gold), "act_name", name, "act_desc", name, "act_userid", u.id, "ext", "");
    }

    User findByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) return u;
        }
        return null;
    }

    User addUser(String mobile, String password) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.mobile = mobile;
        u.password = password;
        u.nickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        users.put(u.id, u);
        return u;
    }

    Post addPost(String userId, String topicId, String type, String title, String content) {
        Post p = new Post();
        p.id = String.valueOf(nextPostId++);
        p.userId = userId;
        p.topicId = topicId;
        p.type = type;
        p.title = title;
        p.content = content;
        p.time = System.currentTimeMillis();
        posts.put(p.id, p);
        return p;
    }

    Reply addReply(String postId, String userId, String parentId, String content, long time) {
        Reply r = new Reply();
        r.id = String.valueOf(nextReplyId++);
        r.postId = postId;
        r.userId = userId;
        r.parentId = parentId;
        r.content = content;
        r.time = time;
        posts.get(postId).replies.add(r);
        return r;
    }

    /** A new 6-digit code for a mobile number; there is no SMS here, so tests read it back. */
    String newAuthCode(String mobile) {
        String code = String.valueOf(nextCode);
        nextCode = nextCode % 900000 + 100001;
        authCodes.put(mobile, code);
        return code;
    }

    /** Posts newest first. */
    List<Post> postsNewestFirst() {
        List<Post> list = new ArrayList<>(posts.values());
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    int fansOf(String userId) {
        int n = 0;
        for (String f : follows) if (f.endsWith(">" + userId)) n++;
        return n;
    }

    int followingOf(String userId) {
        int n = 0;
        for (String f : follows) if (f.startsWith(userId + ">")) n++;
        return n;
    }
}
