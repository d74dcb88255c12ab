/*
 * Part of the stand-in for the app's backend (see BackendServer): teachers (the seed users with
 * role 2) — the list with its filters, the teachers a user follows or studies with, likes, class
 * rooms, their members, and a teacher's group of videos.
 */
package com.jalsaza.universitystrategy.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.jalsaza.universitystrategy.server.BackendServer.ok;
import static com.jalsaza.universitystrategy.server.Shapes.m;

final class TeacherApi {

    private TeacherApi() {
    }

    static void register(Map<String, BackendServer.Api> r) {
        r.put("api-teacher_list", TeacherApi::list);
        r.put("api-my_teachers", TeacherApi::mine);
        r.put("api-my_focus_teachers", TeacherApi::followed);
        r.put("api-teacher_praise", TeacherApi::praise);
        r.put("api-class_members", TeacherApi::members);
        r.put("api-class_room", TeacherApi::room);
        r.put("api-xiaozu_list", TeacherApi::group);
    }

    private static String[] row(String userId) {
        for (String[] t : SeedData.rows(SeedData.TEACHERS)) if (t[0].equals(userId)) return t;
        return null;
    }

    /** Teach_stat: counted from the teacher's posts, replies, likes, fans and page views. */
    static Map<String, Object> stat(Store.User u) {
        Store store = BackendServer.store;
        int posts = 0, replies = 0, goods = store.records("praise", u.id).size();
        for (Store.Post p : store.posts.values()) {
            if (p.userId.equals(u.id)) {
                posts++;
                goods += p.goods.size();
            }
            for (Store.Reply r : p.replies) if (r.userId.equals(u.id)) replies++;
        }
        return m("user_id", u.id, "fans_num", String.valueOf(store.fansOf(u.id)), "focus_num", String.valueOf(store.followingOf(u.id)),
                "post_total", String.valueOf(posts), "reply_total", String.valueOf(replies), "good_total", String.valueOf(goods),
                "home_view_total", String.valueOf(store.marks("seeme", u.id).size()));
    }

    /** A class room as TeacherListModel.ClassRoom / RoomVideo. */
    private static Map<String, Object> room(String[] r) {
        String day = Shapes.time(System.currentTimeMillis()).substring(0, 10);
        return m("id", r[0], "teacher_id", r[1], "name", r[2], "desc", r[3], "group_id", r[0],
                "live_stream", BackendServer.baseUrl() + "/media/live/" + r[0] + ".m3u8",
                "record_stream", BackendServer.baseUrl() + "/media/record/" + r[0] + ".mp4",
                "start_time", day + " " + r[5] + ":00:00", "end_time", day + " " + r[6] + ":00:00",
                "start_date", day + " " + r[5] + ":00:00", "end_date", day + " " + r[6] + ":00:00", "price", r[4], "discount_type", "0", "price_discount", r[4],
                "buy_num", String.valueOf(buyers("room:" + r[0])), "block_desc", "");
    }

    private static int buyers(String key) {
        int n = 0;
        for (Store.User u : BackendServer.store.users.values()) if (MediaApi.bought(u, key)) n++;
        return n;
    }

    private static List<Object> rooms(String teacherId) {
        List<Object> out = new ArrayList<>();
        for (String[] r : SeedData.rows(SeedData.ROOMS)) if (r[1].equals(teacherId)) out.add(room(r));
        return out;
    }

    /** A teacher as TeacherListModel (also CenterUserInfoModel): the user with the teaching fields. */
    static Map<String, Object> teacher(Store.User u, Store.User viewer) {
        Map<String, Object> t = Shapes.user(u, viewer);
        String[] row = row(u.id);
        if (row == null) return t;
        Map<String, Object> subject = MediaApi.subject(row[1]);
        List<Object> rooms = rooms(u.id);
        t.putAll(m("teach_subject_id", row[1], "teach_subject", subject.get("name"), "subject_name", subject.get("name"),
                "teach_year", row[2], "teach_exp", row[2] + "年", "xubaolv", row[3] + "%", "teach_plan", row[5],
                "student_num", String.valueOf(BackendServer.store.fansOf(u.id)), "have_classroom", rooms.isEmpty() ? "0" : "1",
                "teach_source", Shapes.provName(u.provId), "source_id", "0",
                "myface_tags", java.util.Arrays.asList(subject.get("name") + "名师", row[2] + "年教龄"),
                "teach_point", Collections.singletonList(m("id", row[1], "name", subject.get("name"))),
                "teach_quality", Collections.singletonList(m("id", "1", "name", "续报率" + row[3] + "%")),
                "teach_stat", Collections.singletonList(stat(u)), "classroom", rooms));
        return t;
    }

    private static List<Store.User> teachers() {
        List<Store.User> out = new ArrayList<>();
        for (String[] t : SeedData.rows(SeedData.TEACHERS)) out.add(BackendServer.store.users.get(t[0]));
        return out;
    }

    private static Store.User teacherOf(Req req, String... names) throws Req.Fail {
        String id = req.str(names);
        if (row(id) == null) throw new Req.Fail("老师不存在");
        return BackendServer.store.users.get(id);
    }

    private static int num(Store.User u, int col) {
        return Integer.parseInt(row(u.id)[col]);
    }

    /**
     * TeacherListResModel: a page of the teachers, filtered by gender and subject, ordered by
     * years (1), students (2), renewal rate (3) or fee (4 high first, 5 low first).
     */
    static Object list(Req req) {
        Store.User viewer = req.userOrNull();
        List<Store.User> list = new ArrayList<>();
        for (Store.User t : teachers()) {
            if (!req.str("gender").isEmpty() && !req.str("gender").equals(t.gender)) continue;
            if (!req.str("subject").isEmpty() && !req.str("subject").equals(row(t.id)[1])) continue;
            list.add(t);
        }
        String order = req.str("order");
        if ("1".equals(order)) list.sort((a, b) -> num(b, 2) - num(a, 2));
        if ("2".equals(order)) list.sort((a, b) -> BackendServer.store.fansOf(b.id) - BackendServer.store.fansOf(a.id));
        if ("3".equals(order)) list.sort((a, b) -> num(b, 3) - num(a, 3));
        if ("4".equals(order)) list.sort((a, b) -> num(b, 4) - num(a, 4));
        if ("5".equals(order)) list.sort((a, b) -> num(a, 4) - num(b, 4));
        List<Object> out = new ArrayList<>();
        for (Store.User t : req.page(list, 30)) out.add(teacher(t, viewer));
        return ok(out);
    }

    /** MyTeachersModel: the teachers whose class room the user bought (only a test can make one). */
    static Object mine(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Object> out = new ArrayList<>();
        for (String[] r : SeedData.rows(SeedData.ROOMS)) {
            if (!MediaApi.bought(u, "room:" + r[0])) continue;
            Store.User t = BackendServer.store.users.get(r[1]);
            out.add(m("id", r[0], "user_id", u.id, "teacher_id", t.id, "room_id", r[0], "active", "1",
                    "start_time", "", "expire_time", "", "teacher_info", Collections.singletonList(teacher(t, u)),
                    "user_active", Collections.singletonList(m("user_id", u.id, "start_time", "", "expire_time", "",
                            "expire_day", "-1"))));
        }
        return ok(out);
    }

    /** MyFocusTeacherModel: the teachers the user follows. */
    static Object followed(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Object> out = new ArrayList<>();
        for (Store.User t : teachers()) if (BackendServer.store.follows.contains(u.id + ">" + t.id)) out.add(teacher(t, u));
        return ok(m("teacher", out));
    }

    /** StrRspModel: gnum likes for a teacher (tid), counted in the teacher's good_total. */
    static Object praise(Req req) throws Req.Fail {
        Store.User u = req.user();
        Store.User t = teacherOf(req, "tid", "teacher_id");
        int n = req.num("gnum", 1);
        if (n < 1 || n > 100) throw new Req.Fail("点赞次数错误");
        for (int i = 0; i < n; i++) BackendServer.store.record("praise", t.id, "user_id", u.id);
        return ok("点赞成功");
    }

    /** RoomMembersModel: the teacher (manager) and the students: those who follow the teacher. */
    static Object members(Req req) throws Req.Fail {
        Store.User t = teacherOf(req, "teacher_id", "tid");
        Store store = BackendServer.store;
        List<Object> out = new ArrayList<>();
        out.add(m("user_id", t.id, "nickname", t.nickname, "avatar", Shapes.img("avatar/" + t.id), "role", "2", "manager", "1"));
        for (Store.User u : store.users.values()) {
            if (store.follows.contains(u.id + ">" + t.id)) {
                out.add(m("user_id", u.id, "nickname", u.nickname, "avatar", Shapes.img("avatar/" + u.id), "role", u.role, "manager", "0"));
            }
        }
        return ok(out);
    }

    /** RoomDetailModel: a class room, its latest video, whether it is on now (play_status 1). */
    static Object room(Req req) throws Req.Fail {
        Store.User viewer = req.userOrNull();
        for (String[] r : SeedData.rows(SeedData.ROOMS)) {
            if (!r[0].equals(req.str("room_id"))) continue;
            Map<String, Object> d = room(r);
            int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
            boolean live = hour >= Integer.parseInt(r[5]) && hour < Integer.parseInt(r[6]);
            d.put("play_status", live ? 1 : 0);
            d.put("record_price_rate", "1");
            d.put("teach_stat", Collections.singletonList(stat(BackendServer.store.users.get(r[1]))));
            List<Object> active = new ArrayList<>();
            if (viewer != null && MediaApi.bought(viewer, "room:" + r[0])) {
                active.add(m("user_id", viewer.id, "start_time", "", "expire_time", "", "expire_day", "-1"));
            }
            d.put("user_active", active);
            Map<String, Object> prep = room(r);
            prep.put("play_status", live ? "1" : "0");
            prep.put("play_status_alert", live ? "直播中" : "今天" + r[5] + ":00开课");
            d.put("prepare_info", prep);
            d.put("classroom_video", room(r));
            return ok(d);
        }
        throw new Req.Fail("教室不存在");
    }

    /** XiaozuListResponseModel: the teacher and a page of the teacher's videos. */
    static Object group(Req req) throws Req.Fail {
        Store.User t = teacherOf(req, "teacher_id", "tid");
        Store.User viewer = req.userOrNull();
        return ok(m("teacher_info", teacher(t, viewer), "video_list", req.page(videos(t, viewer), 30)));
    }

    /** The teacher's videos as VideoModel (also the video list of the teacher's user page). */
    static List<Object> videos(Store.User t, Store.User viewer) {
        List<Object> videos = new ArrayList<>();
        for (Map<String, Object> v : Shapes.where(MediaApi.videoRows(), "teacher_id", t.id)) videos.add(MediaApi.video(v, viewer));
        return videos;
    }
}
