/*
 * Part of the stand-in for the app's backend (see BackendServer): start-up calls (splash, domain,
 * update check, province by location) and the account calls (auth codes, register, password and
 * third-party login, logout, profile read and edit, day login, forgotten/reset password).
 */
package com.jalsaza.universitystrategy.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.jalsaza.universitystrategy.server.BackendServer.ok;
import static com.jalsaza.universitystrategy.server.Shapes.m;

final class AccountApi {

    /** The version the update check reports as the newest. */
    static final String LATEST_VERSION = "1.0";
    private static final String MOBILE = "^1[3-9]\\d{9}$";

    private AccountApi() {
    }

    static void register(Map<String, BackendServer.Api> r) {
        r.put("api-start", AccountApi::splash);
        r.put("api-domain", AccountApi::domain);
        r.put("api-force_update", AccountApi::forceUpdate);
        r.put("api-user_location", AccountApi::location);
        r.put("api-user_check", AccountApi::checkUsername);
        r.put("api-authcode", AccountApi::authCode);
        r.put("api-user_register", AccountApi::registerUser);
        r.put("api-userlogin", AccountApi::login);
        r.put("api-user_thirdlogin", AccountApi::thirdLogin);
        r.put("api-userlogout", AccountApi::logout);
        r.put("api-user_info", AccountApi::myInfo);
        r.put("api-user_myinfo", AccountApi::myInfo);
        r.put("api-user_fullinfo", AccountApi::saveInfo);
        r.put("api-user_avatar", AccountApi::avatar);
        r.put("api-user_daylogin", AccountApi::dayLogin);
        r.put("api-user_forgetpsw", AccountApi::forgetPsw);
        r.put("api-user_resetpsw", AccountApi::resetPsw);
        r.put("api-user_getui_clientid", AccountApi::pushClient);
        r.put("api-user_umeng_device_token", AccountApi::pushClient);
    }

    /** Keeps the push client id / device token a device reports (there is no push service here). */
    static Object pushClient(Req req) throws Req.Fail {
        String id = req.str("device_clientid", "device_token");
        if (id.isEmpty()) throw new Req.Fail("参数错误");
        BackendServer.store.pushClients.put(id, req.str("uid"));
        return ok(null);
    }

    /** SplashInfos: one splash picture a day, from the seed list. */
    static Object splash(Req req) {
        List<String[]> all = SeedData.rows(SeedData.SPLASHES);
        String[] s = all.get(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % all.size());
        return ok(m("type", s[0], "img_title", s[1], "href", s[2],
                "image", Shapes.img("splash/" + s[0] + s[2]), "api_domain", BackendServer.baseUrl()));
    }

    /** DomainModel: the API and image hosts are this server. */
    static Object domain(Req req) {
        return ok(m("base", BackendServer.baseUrl(), "cdn", BackendServer.imgHost(),
                "backup", BackendServer.baseUrl(), "version", LATEST_VERSION, "cookie", ""));
    }

    /** ForceUpdateResModel: type "0" (no update) unless the client names an older version. */
    static Object forceUpdate(Req req) {
        String v = req.str("version", "app_version");
        String type = !v.isEmpty() && compareVersions(v, LATEST_VERSION) < 0 ? "1" : "0";
        return ok(m("type", type, "version", LATEST_VERSION, "message", "1".equals(type) ? "发现新版本" : "",
                "download", "1".equals(type) ? BackendServer.baseUrl() + "/download/app.apk" : ""));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** ProvInfoResModel: the province whose capital is nearest to lat/lng. */
    static Object location(Req req) throws Req.Fail {
        double lat, lng;
        try {
            lat = Double.parseDouble(req.str("lat", "latitude"));
            lng = Double.parseDouble(req.str("lng", "longitude"));
        } catch (NumberFormatException e) {
            throw new Req.Fail("位置参数错误");
        }
        Store.Province best = null;
        double bestD = Double.MAX_VALUE;
        for (Store.Province p : BackendServer.store.provinces.values()) {
            double d = (p.lat - lat) * (p.lat - lat) + (p.lng - lng) * (p.lng - lng);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        Store.User u = req.userOrNull();
        if (u != null && "0".equals(u.provId)) u.provId = best.id;
        return ok(m("prov_id", best.id, "prov_name", best.name));
    }

    private static String mobile(Req req) throws Req.Fail {
        String mobile = req.str("username", "mobile", "phone");
        if (!mobile.matches(MOBILE)) throw new Req.Fail("手机号码不合法");
        return mobile;
    }

    /** InterfaceResponseBase: state "1" when the number may register. */
    static Object checkUsername(Req req) throws Req.Fail {
        String mobile = mobile(req);
        if (BackendServer.store.findByMobile(mobile) != null) throw new Req.Fail("该手机号已注册");
        return ok(null);
    }

    /**
     * AuthCodeResModel: sends a code (type 205 register/bind, 210 forgotten password) and answers
     * its md5, which the app compares with the md5 of what the user types.
     */
    static Object authCode(Req req) throws Req.Fail {
        String mobile = mobile(req);
        String type = req.str("type");
        boolean known = BackendServer.store.findByMobile(mobile) != null;
        if ("210".equals(type) && !known) throw new Req.Fail("该手机号未注册");
        if (!"210".equals(type) && known) throw new Req.Fail("该手机号已注册");
        String code = BackendServer.store.newAuthCode(mobile);
        return ok(m("authcode", Req.md5(code)));
    }

    static void checkCode(String mobile, String md5) throws Req.Fail {
        String code = BackendServer.store.authCodes.get(mobile);
        if (code == null || !Req.md5(code).equals(md5)) throw new Req.Fail("验证码错误");
    }

    /** RegisterResModel: a new user, signed in (its id is the uid for gkptoken). */
    static Object registerUser(Req req) throws Req.Fail {
        String mobile = mobile(req);
        String password = req.str("password");
        if (password.length() < 6) throw new Req.Fail("密码至少6位");
        if (BackendServer.store.findByMobile(mobile) != null) throw new Req.Fail("该手机号已注册");
        checkCode(mobile, req.str("authcode"));
        BackendServer.store.authCodes.remove(mobile);
        Store.User u = BackendServer.store.addUser(mobile, password);
        return ok(Shapes.userWithStat(u, u));
    }

    /** LoginResponseModel: the user, and ext_1 with the day's login task. */
    static Object login(Req req) throws Req.Fail {
        Store.User u = BackendServer.store.findByMobile(req.str("username", "mobile"));
        if (u == null || !u.password.equals(req.str("password"))) throw new Req.Fail("用户名或密码错误");
        return signedIn(u);
    }

    private static Object signedIn(Store.User u) {
        boolean firstToday = touchDay(u);
        Map<String, Object> reply = ok(Shapes.userWithStat(u, u));
        reply.put("ext_1", Collections.singletonList(m("show_task", firstToday ? "1" : "0",
                "task_process", Collections.singletonList(m("task_id", "2", "task_name", "每日登录",
                        "task_desc", "每天登录一次", "task_gold", "5", "task_exp", "5", "task_type", "1",
                        "max_times", "1", "done_times", "1", "complete_status", "1")))));
        return reply;
    }

    /** Counts the day's first sign-in: continuous days and gold. True when it was the first. */
    private static boolean touchDay(Store.User u) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (today.equals(u.lastLoginDay)) return false;
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400_000L));
        u.continueDays = yesterday.equals(u.lastLoginDay) ? u.continueDays + 1 : 1;
        u.lastLoginDay = today;
        BackendServer.store.addGold(u, dayGold(u.continueDays), "每日登录");
        u.exp += 5;
        return true;
    }

    private static int dayGold(int day) {
        return Math.min(5 * day, 25);
    }

    /** LoginResponseModel: finds or makes the user of a third-party account (openid). */
    static Object thirdLogin(Req req) throws Req.Fail {
        String openid = req.str("openid");
        if (openid.isEmpty()) throw new Req.Fail("授权失败");
        Store store = BackendServer.store;
        Store.User u = store.findByMobile("open:" + openid);
        if (u == null) {
            u = store.addUser("open:" + openid, Req.md5(openid));
            String name = req.str("openuname");
            if (!name.isEmpty()) u.nickname = name;
        }
        return signedIn(u);
    }

    static Object logout(Req req) throws Req.Fail {
        req.user();
        return ok(null);
    }

    /** UseMyInfoResModel: the user (center) and the entries of the mine tab (spaces). */
    static Object myInfo(Req req) throws Req.Fail {
        Store.User u = req.user();
        Store store = BackendServer.store;
        List<Object> spaces = new ArrayList<>();
        if (!"0".equals(u.isComplete)) {
            spaces.add(m("type", "3", "value", "", "title", "完善资料", "sub_title", "填写省份和科类，获得推荐", "ctime", ""));
        }
        spaces.add(m("type", "4", "value", "", "title", "我的目标院校",
                "sub_title", "已关注" + u.schools.size() + "所院校", "ctime", ""));
        spaces.add(m("type", "6", "value", "", "title", "我的专业",
                "sub_title", "已关注" + u.majors.size() + "个专业", "ctime", ""));
        for (Store.Post p : store.postsNewestFirst()) {
            if (p.userId.equals(u.id)) {
                spaces.add(m("type", "8", "value", p.id, "title", "我的最新帖子", "sub_title", p.title,
                        "ctime", Shapes.time(p.time)));
                break;
            }
        }
        String base = BackendServer.baseUrl();
        return ok(m("center", Collections.singletonList(Shapes.user(u, u)), "menu", new ArrayList<>(),
                "spaces", spaces, "peisong_url", base + "/h5/peisong", "vip_home_url", base + "/h5/vip",
                "vip_buy_url", base + "/h5/vip_buy", "invite_url", base + "/h5/invite",
                "icons", m("vip_total", "0", "url", base + "/h5/vip", "items", new ArrayList<>())));
    }

    /**
     * RegisterResModel: saves the profile; complete (is_complete "0") once the needed fields are in.
     * The app URL-encodes nickname and signature once more inside the form.
     */
    static Object saveInfo(Req req) throws Req.Fail {
        Store.User u = req.user();
        String nickname = typed(req, "nickname"), signature = typed(req, "signature");
        if (nickname.length() > 20) throw new Req.Fail("昵称过长");
        if (signature.length() > 50) throw new Req.Fail("签名过长");
        String prov = req.str("prov_id");
        if (!prov.isEmpty() && !BackendServer.store.provinces.containsKey(prov)) throw new Req.Fail("省份错误");
        if (!nickname.isEmpty()) u.nickname = nickname;
        if (!prov.isEmpty()) u.provId = prov;
        if (!req.str("subtype").isEmpty()) u.subtype = req.str("subtype");
        if (!req.str("gender").isEmpty()) u.gender = req.str("gender");
        if (!req.str("birth").isEmpty()) u.birth = req.str("birth");
        if (!req.str("xingzuo_id").isEmpty()) u.xingzuoId = req.str("xingzuo_id");
        if (!req.str("graduation_year").isEmpty()) u.graduationYear = req.str("graduation_year");
        if (req.params.containsKey("signature")) u.signature = signature;
        if (!req.str("school_id").isEmpty()) u.schoolId = req.str("school_id");
        boolean complete = !"0".equals(u.provId) && !u.subtype.isEmpty() && !u.nickname.isEmpty()
                && !u.gender.isEmpty() && !u.graduationYear.isEmpty() && !u.birth.isEmpty();
        u.isComplete = complete ? "0" : "1";
        return ok(Shapes.userWithStat(u, u));
    }

    /** The text of a form value the app sent URL-encoded. */
    private static String typed(Req req, String name) {
        try {
            return URLDecoder.decode(req.str(name), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return req.str(name);
        }
    }

    /** InterfaceResponseBase: takes the uploaded avatar (served from then on at the user's avatar path). */
    static Object avatar(Req req) throws Req.Fail {
        Store.User u = req.user();
        if (req.files.isEmpty()) throw new Req.Fail("请选择图片");
        Images.KEPT.put("/img/" + Shapes.imgPath("avatar/" + u.id), req.files.values().iterator().next());
        return ok(null);
    }

    /** DayLoginResModel: ext_1 with the continuous days, the day's gold and a recommended task. */
    static Object dayLogin(Req req) throws Req.Fail {
        Store.User u = req.user();
        touchDay(u);
        List<Integer> rewards = new ArrayList<>();
        for (int d = 1; d <= 5; d++) rewards.add(dayGold(d));
        Store.Post hot = null;
        for (Store.Post p : BackendServer.store.posts.values()) {
            if (hot == null || p.views + 10 * p.replies.size() > hot.views + 10 * hot.replies.size()) hot = p;
        }
        List<Object> tasks = new ArrayList<>();
        if (hot != null) {
            tasks.add(m("id", "8", "task_type", "1", "name", hot.title, "desc", "看看大家在聊什么",
                    "local_type", "8", "local_title", hot.title, "value", hot.id, "img", Shapes.img("task/8"),
                    "gold", "5", "exp", "5", "status", "1"));
        }
        return okWith(null, "ext_1", m("user_task_info", m("continue_day", u.continueDays,
                "today_gold", dayGold(u.continueDays), "tomorrow_gold", dayGold(u.continueDays + 1),
                "gold", u.gold, "reward_list", rewards), "show_task", "0", "recommend_task", tasks));
    }

    private static Map<String, Object> okWith(Object res, String key, Object value) {
        Map<String, Object> reply = BackendServer.ok(res);
        reply.put(key, value);
        return reply;
    }

    /** ForgetPswResModel: checks the code sent for the number and names the user to reset. */
    static Object forgetPsw(Req req) throws Req.Fail {
        String mobile = mobile(req);
        Store.User u = BackendServer.store.findByMobile(mobile);
        if (u == null) throw new Req.Fail("该手机号未注册");
        checkCode(mobile, req.str("authcode"));
        return ok(m("user_id", u.id));
    }

    /** Sets a new password for the user whose code was checked by forgetPsw. */
    static Object resetPsw(Req req) throws Req.Fail {
        Store.User u = BackendServer.store.users.get(req.str("uid", "user_id"));
        if (u == null) throw new Req.Fail("用户不存在");
        if (BackendServer.store.authCodes.remove(u.mobile) == null && req.userOrNull() == null) {
            throw new Req.Fail("请先验证手机号");
        }
        String password = req.str("password", "newpassword");
        if (password.length() < 6) throw new Req.Fail("密码至少6位");
        u.password = password;
        return ok(null);
    }
}
