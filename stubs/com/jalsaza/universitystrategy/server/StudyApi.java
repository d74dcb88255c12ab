/*
 * Part of the stand-in for the app's backend (see BackendServer): the question bank and forecasts
 * (knowledge points, papers, questions, submitted answers and what is counted from them: accuracy,
 * records, wrong questions, rankings, reports).
 */
package com.jalsaza.universitystrategy.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.jalsaza.universitystrategy.server.BackendServer.ok;
import static com.jalsaza.universitystrategy.server.MediaApi.s;
import static com.jalsaza.universitystrategy.server.Shapes.m;

/**
 * Serves question-bank and forecast requests through handlers that register maps to action names;
 * they read the seeded knowledge points, papers and questions through Shapes.table on each call,
 * and the answer and round records BackendServer.store keeps per user. submit is the one handler
 * that adds records: a tiku round, then an answer per question, right when it equals the
 * question's answer ignoring case or, left blank, when the sent result is 1. Accuracies, counts,
 * rankings and reports are all recounted from these answer records on each request, over every
 * user where others are compared. Questions are shaped by question(Map, User), which counts
 * answers over all users, and paperOf pairs each with the first record lastAnswers finds for it.
 * faceScan and photoSearch never succeed, failing with an upload message or a not-recognised one.
 */
final class StudyApi {

    private StudyApi() {
    }

    static void register(Map<String, BackendServer.Api> r) {
        r.put("api-forecast_map", StudyApi::kpMap);
        r.put("api-forecast_kplist", StudyApi::kpList);
        r.put("api-forecast_authority", StudyApi::authority);
        r.put("api-forecast_kp_questions", StudyApi::kpQuestions);
        r.put("api-forecast_subject_questions", StudyApi::practice);
        r.put("api-forecast_paper_questions", StudyApi::paper);
        r.put("api-forecast_parse_paper", StudyApi::parsePaper);
        r.put("api-forecast_date_questions", StudyApi::dateQuestions);
        r.put("api-forecast_myquestions", StudyApi::dateQuestions);
        r.put("api-forecast_my_question", StudyApi::myQuestionDays);
        r.put("api-forecast_question", StudyApi::question);
        r.put("api-forecast_report", StudyApi::report);
        r.put("api-forecast_must", StudyApi::must);
        r.put("api-forecast_submit", StudyApi::submit);
        r.put("api-tiku_index", StudyApi::index);
        r.put("api-tiku_more", StudyApi::morePapers);
        r.put("api-tiku_rank", StudyApi::rank);
        r.put("api-tiku_data", StudyApi::records);
        r.put("api-tiku_errors", StudyApi::errors);
        r.put("api-tiku_photo_search", StudyApi::photoSearch);
        r.put("api-tex", Images.API);
        r.put("api-brushface", StudyApi::faceScan);
        r.put("api-brushface_upload", StudyApi::faceScan);
    }

    private static List<Map<String, Object>> kps() {
        return Shapes.table(SeedData.KPS, "id,subject,parent,name,difficulty,rate");
    }

    private static List<Map<String, Object>> papers() {
        return Shapes.table(SeedData.PAPERS, "id,subject,name,year,kind");
    }

    private static List<Map<String, Object>> questions() {
        return Shapes.table(SeedData.QUESTIONS, "id,subject,kp,paper,year,stem,options,answer,analysis,difficulty");
    }

    private static String subjectName(String id) {
        for (String[] t : SeedData.rows(SeedData.TIKU_SUBJECTS)) if (t[0].equals(id)) return t[1];
        return "";
    }

    /** Every answer given: rows of qid, subject, result ("1" right, "0" wrong), answer, record id, time. */
    private static List<Map<String, Object>> answers(String userId) {
        return BackendServer.store.records("answer", userId);
    }

    private static List<Map<String, Object>> allAnswers() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.User u : BackendServer.store.users.values()) out.addAll(answers(u.id));
        return out;
    }

    private static List<Object> text(String value) {
        return Collections.singletonList(m("type", "normal", "value", value));
    }

    /** A question as ForeQuestionModel, with its counts over every user's answers and the viewer's. */
    private static Map<String, Object> question(Map<String, Object> q, Store.User viewer) {
        String id = s(q, "id");
        int right = 0, wrong = 0;
        for (Map<String, Object> a : allAnswers()) {
            if (id.equals(a.get("qid"))) {
                if ("1".equals(a.get("result"))) right++;
                else wrong++;
            }
        }
        String got = "0";
        if (viewer != null) for (Map<String, Object> a : answers(viewer.id)) if (id.equals(a.get("qid"))) got = "1".equals(a.get("result")) ? "1" : "2";
        List<Object> options = new ArrayList<>();
        String[] opts = s(q, "options").split(";");
        for (int i = 0; i < opts.length; i++) options.add(m("symbol", String.valueOf((char) ('A' + i)), "content", text(opts[i])));
        Map<String, Object> kp = Shapes.where(kps(), "id", s(q, "kp")).get(0);
        Map<String, Object> paper = Shapes.where(papers(), "id", s(q, "paper")).get(0);
        return m("id", id, "content", text(s(q, "stem")), "main_topic", text(s(q, "stem")), "options", options,
                "answer", text(s(q, "answer")), "analytical_step", text(s(q, "analysis")), "child", new ArrayList<>(),
                "q_type", "1", "show_type", "1", "is_multi", "0", "flag", "0", "group_id", "0",
                "q_difficulty", q.get("difficulty"), "q_value", "5", "paper_id", q.get("paper"), "paper_name", paper.get("name"),
                "year", q.get("year"), "subject_id", q.get("subject"), "subject_name", subjectName(s(q, "subject")),
                "kp_content", kp.get("name"), "province_id", "0", "province_name", "全国", "grade", "3",
                "seq_number", id, "view_num", String.valueOf(right + wrong), "correct_num", String.valueOf(right),
                "error_num", String.valueOf(wrong), "accuracy", right + wrong == 0 ? "0" : String.format("%.1f", right * 100.0 / (right + wrong)),
                "user_got_it", got, "update_datetime", "", "create_datetime", "");
    }

    private static List<Object> shapes(List<Map<String, Object>> qs, Store.User viewer) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> q : qs) out.add(question(q, viewer));
        return out;
    }

    /** The ids of a knowledge point and the points under it. */
    private static Set<String> kpTree(String kid) {
        Set<String> ids = new LinkedHashSet<>(Collections.singletonList(kid));
        for (Map<String, Object> k : kps()) if (kid.equals(k.get("parent"))) ids.add(s(k, "id"));
        return ids;
    }

    private static List<Map<String, Object>> questionsOfKp(String kid) {
        List<Map<String, Object>> out = new ArrayList<>();
        Set<String> tree = kpTree(kid);
        for (Map<String, Object> q : questions()) if (tree.contains(s(q, "kp"))) out.add(q);
        return out;
    }

    /** ForecastKPListModel: a knowledge point with its question count and the user's progress there. */
    private static Map<String, Object> kp(Map<String, Object> k, Store.User u) {
        List<Map<String, Object>> qs = questionsOfKp(s(k, "id"));
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> q : qs) ids.add(s(q, "id"));
        int done = 0, right = 0;
        Set<String> seen = new LinkedHashSet<>();
        if (u != null) {
            for (Map<String, Object> a : answers(u.id)) {
                if (ids.contains(a.get("qid")) && seen.add(s(a, "qid"))) {
                    done++;
                    if ("1".equals(a.get("result"))) right++;
                }
            }
        }
        return m("kp_id", k.get("id"), "kp_name", k.get("name"), "kp_difficulty", k.get("difficulty"),
                "kp_attendance_rate", k.get("rate"), "kp_ctype", "0".equals(k.get("parent")) ? "1" : "2",
                "kp_question_num", String.valueOf(qs.size()), "kp_sub_num", String.valueOf(kpTree(s(k, "id")).size() - 1),
                "kp_user_completed_num", String.valueOf(done), "kp_accruacy", done == 0 ? "0" : String.format("%.2f", right / (double) done));
    }

    private static String subject(Req req) throws Req.Fail {
        String id = req.str("subject");
        if (subjectName(id).isEmpty()) throw new Req.Fail("科目不存在");
        return id;
    }

    private static Map<String, Object> kpOf(Req req) throws Req.Fail {
        return Shapes.find(kps(), req.str("kid", "kp_id"), "考点");
    }

    /** ForeKPListResModel: the subject's top knowledge points. */
    static Object kpMap(Req req) throws Req.Fail {
        String subject = subject(req);
        Store.User u = BackendServer.store.users.get(req.str("uid"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> k : kps()) if (subject.equals(k.get("subject")) && "0".equals(k.get("parent"))) out.add(kp(k, u));
        return ok(out);
    }

    /** KPListPointResModel: the points under a knowledge point, with totals. */
    static Object kpList(Req req) throws Req.Fail {
        Map<String, Object> top = kpOf(req);
        Store.User u = req.userOrNull();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> k : Shapes.where(kps(), "parent", s(top, "id"))) list.add(kp(k, u));
        Map<String, Object> all = kp(top, u);
        return ok(m("total_kp_question_num", all.get("kp_question_num"),
                "total_kp_user_completed_num", all.get("kp_user_completed_num"), "kp_list", list));
    }

    /** ForeAuthorityResModel: a knowledge point's figures and how often it was examined by year (q_type 1: choice questions). */
    static Object authority(Req req) throws Req.Fail {
        Map<String, Object> k = kpOf(req);
        Map<String, Integer> byYear = new LinkedHashMap<>();
        for (Map<String, Object> q : questionsOfKp(s(k, "id"))) byYear.merge(s(q, "year"), 1, Integer::sum);
        List<Object> trend = new ArrayList<>(), previous = new ArrayList<>();
        for (Map.Entry<String, Integer> e : byYear.entrySet()) {
            trend.add(m("year", e.getKey(), "count", String.valueOf(e.getValue())));
            previous.add(m("year", e.getKey(), "detail", Collections.singletonList(m("q_type", "1", "province_name", "全国"))));
        }
        int rate = Integer.parseInt(s(k, "rate"));
        return ok(m("kp_id", k.get("id"), "kp_name", k.get("name"), "kp_difficulty", k.get("difficulty"),
                "kp_attendance_rate", k.get("rate"), "subject_id", k.get("subject"),
                "kp_familiar_type", rate >= 90 ? "1" : rate >= 70 ? "2" : "3", "kp_previous_type", previous, "kp_trend", trend));
    }

    /** QuestionInfoResModelNet: the questions of a knowledge point. */
    static Object kpQuestions(Req req) throws Req.Fail {
        return ok(shapes(questionsOfKp(s(kpOf(req), "id")), req.userOrNull()));
    }

    /** QuestionInfoResModelNet: up to 5 questions of a subject the user has not yet got right. */
    static Object practice(Req req) throws Req.Fail {
        String subject = subject(req);
        Store.User u = req.userOrNull();
        Set<String> right = new LinkedHashSet<>();
        if (u != null) for (Map<String, Object> a : answers(u.id)) if ("1".equals(a.get("result"))) right.add(s(a, "qid"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> q : questions()) if (subject.equals(q.get("subject")) && !right.contains(s(q, "id"))) out.add(q);
        return ok(shapes(Shapes.page(out, 0, 5), u));
    }

    /** ForeResResModel of a set of questions, with the user's last answers and results ("-1" not done). */
    private static Map<String, Object> paperOf(String paperId, List<Map<String, Object>> qs, Store.User u, Map<String, Map<String, Object>> given) {
        List<String> answers = new ArrayList<>(), results = new ArrayList<>();
        int showPage = -1;
        for (int i = 0; i < qs.size(); i++) {
            Map<String, Object> a = given.get(s(qs.get(i), "id"));
            answers.add(a == null ? "" : s(a, "answer"));
            results.add(a == null ? "-1" : s(a, "result"));
            if (showPage < 0 && (a == null || !"1".equals(a.get("result")))) showPage = i;
        }
        return m("paper_id", paperId, "question", shapes(qs, u), "answer", answers, "result", results,
                "total", String.valueOf(qs.size()), "total_num", String.valueOf(qs.size() * 5),
                "show_page", String.valueOf(Math.max(0, showPage)));
    }

    private static Map<String, Map<String, Object>> lastAnswers(Store.User u) {
        Map<String, Map<String, Object>> last = new LinkedHashMap<>();
        if (u != null) for (Map<String, Object> a : answers(u.id)) last.putIfAbsent(s(a, "qid"), a);
        return last;
    }

    /** PaperResModelNet: a paper's questions (with nextpaper=1, the subject's next paper). */
    static Object paper(Req req) throws Req.Fail {
        Map<String, Object> p = Shapes.find(papers(), req.str("paperid"), "试卷");
        if ("1".equals(req.str("nextpaper"))) {
            List<Map<String, Object>> same = Shapes.where(papers(), "subject", s(p, "subject"));
            p = same.get((same.indexOf(p) + 1) % same.size());
        }
        Store.User u = req.userOrNull();
        return ok(paperOf(s(p, "id"), req.page(Shapes.where(questions(), "paper", s(p, "id")), 1000), u, lastAnswers(u)));
    }

    /**
     * PaperResModelNet to look back on: type 2, the questions of a submission (parseid = record
     * id); type 4, the wrong ones of a subject on a day (parseid = that day in seconds); else a paper.
     */
    static Object parsePaper(Req req) throws Req.Fail {
        Store.User u = req.user();
        String type = req.str("type"), id = req.str("parseid");
        List<Map<String, Object>> qs = new ArrayList<>();
        Map<String, Map<String, Object>> given = new LinkedHashMap<>();
        if ("2".equals(type) || "4".equals(type)) {
            String day = "4".equals(type) ? day(id) : "";
            for (Map<String, Object> a : answers(u.id)) {
                boolean hit = "2".equals(type) ? id.equals(a.get("record_id"))
                        : !"1".equals(a.get("result")) && s(a, "create_time").startsWith(day)
                        && (req.str("subject").isEmpty() || req.str("subject").equals(a.get("subject")));
                if (hit && given.put(s(a, "qid"), a) == null) qs.add(Shapes.find(questions(), s(a, "qid"), "题目"));
            }
            if (qs.isEmpty()) throw new Req.Fail("没有找到做题记录");
            Collections.reverse(qs);
            return ok(paperOf(id, qs, u, given));
        }
        Map<String, Object> p = Shapes.find(papers(), id, "试卷");
        return ok(paperOf(id, Shapes.where(questions(), "paper", s(p, "id")), u, lastAnswers(u)));
    }

    private static String day(String seconds) throws Req.Fail {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds) * 1000));
        } catch (NumberFormatException e) {
            throw new Req.Fail("日期错误");
        }
    }

    /** QuestionInfoResModelNet: the questions the user answered in a subject on a day (date yyyy-MM-dd, or in seconds). */
    static Object dateQuestions(Req req) throws Req.Fail {
        Store.User u = BackendServer.store.users.get(req.str("uid"));
        if (u == null) throw new Req.Fail("请先登录");
        String subject = req.str("subject"), date = req.str("date");
        if (subject.contains("?date=")) {
            date = subject.substring(subject.indexOf("?date=") + 6);
            subject = subject.substring(0, subject.indexOf("?date="));
        }
        if (date.matches("\\d+")) date = day(date);
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> a : answers(u.id)) {
            if (s(a, "create_time").startsWith(date) && (subject.isEmpty() || "0".equals(subject) || subject.equals(a.get("subject")))) {
                ids.add(s(a, "qid"));
            }
        }
        List<Map<String, Object>> qs = new ArrayList<>();
        for (String id : ids) qs.add(Shapes.find(questions(), id, "题目"));
        return ok(shapes(qs, u));
    }

    /** MyQuestionResModel: a page of the days (in seconds) the user answered questions of a subject, with how many. */
    static Object myQuestionDays(Req req) throws Req.Fail {
        Store.User u = BackendServer.store.users.get(req.str("uid"));
        if (u == null) throw new Req.Fail("请先登录");
        String subject = req.str("subject");
        Map<String, Set<String>> days = new LinkedHashMap<>();
        for (Map<String, Object> a : answers(u.id)) {
            if (subject.isEmpty() || "0".equals(subject) || subject.equals(a.get("subject"))) {
                days.computeIfAbsent(s(a, "create_time").substring(0, 10), d -> new LinkedHashSet<>()).add(s(a, "qid"));
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : days.entrySet()) {
            long seconds;
            try {
                seconds = new SimpleDateFormat("yyyy-MM-dd").parse(e.getKey()).getTime() / 1000;
            } catch (java.text.ParseException ex) {
                seconds = 0;
            }
            out.add(m("subject_id", subject, "date", String.valueOf(seconds), "num", String.valueOf(e.getValue().size())));
        }
        return ok(req.page(out, 20));
    }

    /** ForecastQuestionInfoSingleResponseModelNet: one question. */
    static Object question(Req req) throws Req.Fail {
        return ok(question(Shapes.find(questions(), req.str("qid"), "题目"), req.userOrNull()));
    }

    /** ForeReporttResModel: the user's results on a knowledge point against everyone's. */
    static Object report(Req req) throws Req.Fail {
        Map<String, Object> k = kpOf(req);
        Store.User u = BackendServer.store.users.get(req.str("uid"));
        if (u == null) throw new Req.Fail("请先登录");
        List<Map<String, Object>> qs = questionsOfKp(s(k, "id"));
        Map<String, Map<String, Object>> last = lastAnswers(u);
        List<Object> list = new ArrayList<>();
        int right = 0;
        for (int i = 0; i < qs.size(); i++) {
            Map<String, Object> a = last.get(s(qs.get(i), "id"));
            if (a != null && "1".equals(a.get("result"))) right++;
            list.add(m("qid", qs.get(i).get("id"), "seq_num", String.valueOf(i + 1), "result", a == null ? "-1" : s(a, "result")));
        }
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> q : qs) ids.add(s(q, "id"));
        int allRight = 0, all = 0;
        Map<String, Integer> rightByUser = new LinkedHashMap<>();
        for (Store.User o : BackendServer.store.users.values()) {
            for (Map<String, Object> a : lastAnswers(o).values()) {
                if (!ids.contains(a.get("qid"))) continue;
                all++;
                if ("1".equals(a.get("result"))) {
                    allRight++;
                    rightByUser.merge(o.id, 1, Integer::sum);
                }
            }
        }
        int ranking = 1;
        for (int n : rightByUser.values()) if (n > right) ranking++;
        return ok(m("kp_id", k.get("id"), "kp_question_num", String.valueOf(qs.size()), "user_correct_num", String.valueOf(right),
                "user_accuracy", qs.isEmpty() ? "0" : String.format("%.1f", right * 100.0 / qs.size()),
                "kp_yoy_accuracy", all == 0 ? "0" : String.format("%.1f", allRight * 100.0 / all),
                "user_ranking", String.valueOf(ranking), "user_question_list", list));
    }

    /** QuestionSingleModelNet: a must-do question of each subject: the first of its most examined point. */
    static Object must(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Map<String, Object>> top = new ArrayList<>(Shapes.where(kps(), "parent", "0"));
        top.sort((a, b) -> Integer.parseInt(s(b, "rate")) - Integer.parseInt(s(a, "rate")));
        Set<String> subjects = new LinkedHashSet<>();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> k : top) {
            List<Map<String, Object>> qs = questionsOfKp(s(k, "id"));
            if (!qs.isEmpty() && subjects.add(s(k, "subject"))) out.add(qs.get(0));
        }
        return ok(shapes(out, u));
    }

    /**
     * StrRspModel: keeps the answers of a round (qid, answer, result separated by | or ,); each
     * answer is checked against the question's. type 0 knowledge point, 1 paper, 2 practice.
     */
    static Object submit(Req req) throws Req.Fail {
        Store.User u = req.user();
        String[] ids = req.str("qid").split("[|,]");
        String[] given = req.str("answer").split("[|,]", -1);
        String[] results = req.str("result").split("[|,]", -1);
        if (req.str("qid").isEmpty()) throw new Req.Fail("没有答题记录");
        List<Map<String, Object>> qs = new ArrayList<>();
        for (String id : ids) qs.add(Shapes.find(questions(), id.trim(), "题目"));
        String type = req.str("type");
        String name = "1".equals(type) ? s(Shapes.find(papers(), s(qs.get(0), "paper"), "试卷"), "name")
                : "0".equals(type) ? s(Shapes.where(kps(), "id", s(qs.get(0), "kp")).get(0), "name") + "练习"
                : subjectName(s(qs.get(0), "subject")) + "快速练习";
        Map<String, Object> rec = BackendServer.store.record("tiku", u.id, "type", type.isEmpty() ? "0" : type, "name", name,
                "done_time", String.valueOf(Math.max(0, req.num("sec", 0))), "subject", qs.get(0).get("subject"));
        int right = 0;
        for (int i = 0; i < qs.size(); i++) {
            Map<String, Object> q = qs.get(i);
            String answer = i < given.length ? given[i].trim() : "";
            boolean ok = answer.isEmpty() ? i < results.length && "1".equals(results[i].trim()) : answer.equalsIgnoreCase(s(q, "answer"));
            if (ok) right++;
            BackendServer.store.record("answer", u.id, "qid", q.get("id"), "subject", q.get("subject"), "answer", answer,
                    "result", ok ? "1" : "0", "record_id", rec.get("id"));
        }
        rec.put("record_id", rec.get("id"));
        rec.put("true_rate", String.format("%.3f", right / (double) qs.size()));
        return ok("提交成功");
    }

    // ---- question-bank screens ----

    /** ZhenTiPaper: a paper with the user's accuracy on it and how many users did it. */
    private static Map<String, Object> paperRow(Map<String, Object> p, Store.User u) {
        Set<String> qids = new LinkedHashSet<>();
        for (Map<String, Object> q : Shapes.where(questions(), "paper", s(p, "id"))) qids.add(s(q, "id"));
        int joined = 0;
        for (Store.User o : BackendServer.store.users.values()) {
            for (Map<String, Object> a : answers(o.id)) {
                if (qids.contains(a.get("qid"))) {
                    joined++;
                    break;
                }
            }
        }
        int done = 0, right = 0;
        if (u != null) {
            for (Map<String, Object> a : lastAnswers(u).values()) {
                if (qids.contains(a.get("qid"))) {
                    done++;
                    if ("1".equals(a.get("result"))) right++;
                }
            }
        }
        return m("paper_id", p.get("id"), "name", p.get("name"), "subject_id", p.get("subject"),
                "subject_name", subjectName(s(p, "subject")), "zhunquelv", done == 0 ? 0f : right / (float) done,
                "join_num", String.valueOf(joined));
    }

    private static List<Object> paperRows(String kind, String subject, Store.User u) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : papers()) {
            if (kind.equals(p.get("kind")) && (subject.isEmpty() || "0".equals(subject) || subject.equals(p.get("subject")))) {
                out.add(paperRow(p, u));
            }
        }
        return out;
    }

    /** TiKuIndexModel: the real and mock papers, the subjects, and the days left to the exam. */
    static Object index(Req req) {
        Store.User u = req.userOrNull();
        List<Object> icons = new ArrayList<>();
        for (String[] t : SeedData.rows(SeedData.TIKU_SUBJECTS)) {
            if (!Shapes.where(kps(), "subject", t[0]).isEmpty()) {
                icons.add(m("subject_id", t[0], "subject_name", t[1], "subject_icon", Shapes.img("tiku/" + t[0])));
            }
        }
        String today = SocialApi.today();
        String exam = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + HomeApi.daysToExam() * 86400_000L));
        return ok(m("zhenti_paper", paperRows("1", "", u), "mokao_paper", paperRows("2", "", u), "icon", icons,
                "remaining", m("start", today, "end", exam)));
    }

    /** TiKuMoreModel: a page of the papers of a kind and subject; TiKuMorePage sends its subject (0 = all) as type and the kind (1 real, else mock) as subject. */
    static Object morePapers(Req req) {
        return ok(req.page(paperRows("1".equals(req.str("subject")) ? "1" : "2", req.str("type"), req.userOrNull()), 30));
    }

    /** TiKuRankModel: users ranked by questions done (type 0) or accuracy, and the user's own row. */
    static Object rank(Req req) throws Req.Fail {
        Store.User me = req.user();
        boolean byCount = "0".equals(req.str("type")) || req.str("type").isEmpty();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.User o : BackendServer.store.users.values()) {
            List<Map<String, Object>> as = answers(o.id);
            if (as.isEmpty()) continue;
            int right = 0;
            for (Map<String, Object> a : as) if ("1".equals(a.get("result"))) right++;
            rows.add(m("user_id", o.id, "nickname", o.nickname, "avatar", Shapes.img("avatar/" + o.id),
                    "total_num", String.valueOf(as.size()), "true_rate", right / (float) as.size()));
        }
        rows.sort((a, b) -> byCount ? Integer.parseInt(s(b, "total_num")) - Integer.parseInt(s(a, "total_num"))
                : Float.compare((Float) b.get("true_rate"), (Float) a.get("true_rate")));
        List<Object> mine = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("rank_num", i + 1);
            if (me.id.equals(rows.get(i).get("user_id"))) mine.add(rows.get(i));
        }
        return ok(m("myrank", mine, "rank", Shapes.page(rows, 0, 50)));
    }

    private static boolean inCategory(Map<String, Object> row, String category) {
        return category.isEmpty() || "0".equals(category) || category.equals(String.valueOf(row.get("subject")));
    }

    /** TiKuDataModel: a page of the user's rounds in a subject (category, 0 = all), newest first. */
    static Object records(Req req) throws Req.Fail {
        Store.User u = req.user();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : BackendServer.store.records("tiku", u.id)) if (inCategory(r, req.str("category"))) out.add(r);
        return ok(req.page(out, 30));
    }

    /** TiKuErrorModel: a page of the user's wrong answers in a subject, grouped by subject and day. */
    static Object errors(Req req) throws Req.Fail {
        Store.User u = req.user();
        Map<String, Set<String>> groups = new LinkedHashMap<>();
        for (Map<String, Object> a : answers(u.id)) {
            if ("1".equals(a.get("result")) || !inCategory(a, req.str("category"))) continue;
            groups.computeIfAbsent(a.get("subject") + "|" + s(a, "create_time").substring(0, 10), k -> new LinkedHashSet<>()).add(s(a, "qid"));
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : groups.entrySet()) {
            String[] key = e.getKey().split("\\|");
            long seconds;
            try {
                seconds = new SimpleDateFormat("yyyy-MM-dd").parse(key[1]).getTime() / 1000;
            } catch (java.text.ParseException ex) {
                seconds = 0;
            }
            out.add(m("subject_id", key[0], "num", String.valueOf(e.getValue().size()), "date", String.valueOf(seconds), "type", "0"));
        }
        return ok(req.page(out, 30));
    }

    /** Face reading (a photo uploaded, or img naming one): there is no recognition here, so no face is found. */
    static Object faceScan(Req req) throws Req.Fail {
        if (req.files.isEmpty() && req.str("img").isEmpty()) throw new Req.Fail("请上传照片");
        throw new Req.Fail("没有识别到人脸");
    }

    /** Photo search: there is no recognition here, so a picture never matches a question. */
    static Object photoSearch(Req req) throws Req.Fail {
        req.user();
        if (req.files.isEmpty() && req.str("img", "image", "url").isEmpty()) throw new Req.Fail("请上传题目图片");
        throw new Req.Fail("没有识别到题目");
    }
}
