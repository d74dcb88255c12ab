/*
 * Holds app-wide mutable state and the server endpoint strings. Most endpoints are built by
 * appending a path and query template to BASE_URL when the class is initialized. Many fields are
 * aliases that copy another field's value once, in declaration order, and are separate fields from
 * then on. Templates mark their arguments with positional %n$s placeholders, end in '?', end in a
 * bare key such as "post_id=", or carry no query at all. setDomain later moves every public
 * non-final String that starts with the current domain onto a new domain, using reflection.
 */
package com.jalsaza.universitystrategy;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 应用常量：接口地址、分页、键名和运行时状态
 * 接口地址的形式同 Constant：域名 + "/api-名称?" + 调用处用 HttpUtils.formatUrl / String.format 填入的参数
 */
public class AppConstants {
    //接口域名（见 Constant.INTERFACE_URL_DOMAIN，可由 api.domain 设置）
    public static String BASE_URL = Constant.INTERFACE_URL_DOMAIN;
    /**
     * Copied from BASE_URL once at class initialization. setDomain rewrites it during its prefix
     * scan and then assigns it from BASE_URL again, so after a domain change both fields hold the
     * same value.
     */
    public static String hosts = BASE_URL;
    /**
     * Built from the image domain constant rather than BASE_URL, so setDomain moves this field and
     * the three image aliases below only if their text happens to start with the current BASE_URL.
     */
    public static String IMAGE_HOST = Constant.INTERFACE_URL_IMG_DOMAIN + "/img/";
    public static String IMAGE_BASE_URL = IMAGE_HOST;
    public static String IMAGE_URL_PREFIX = IMAGE_HOST;
    public static String imageBaseUrl = IMAGE_HOST;
    public static String schoolImageBaseUrl = Constant.INTERFACE_URL_IMG_DOMAIN + "/college_header/";

    //运行状态
    public static boolean appStarted = false;
    public static boolean isPlayerLibraryLoaded = false;
    /**
     * Starts empty and is set through setAppTag. As a public non-final String, it is also tested
     * by setDomain's scan, and it would be rewritten only if its text began with the old domain.
     */
    public static String appTag = "";
    //社区首页打开的标签：0推荐，1关注
    public static int initMode = 0;
    public static int attentionTabFlag = 0;
    //社区首页等待的毫秒数
    public static long TIMER = 3000;
    //启动页只用自带的图片，不请求
    public static boolean useFixedSplash = false;
    //性能监测
    public static boolean oneApmEnabled = false;
    public static boolean oneApmEnableFps = false;
    public static String oneApmToken = "";
    //分页
    public static final int PAGE_SIZE = 30;
    /**
     * Holds the same value as PAGE_SIZE. Like every final field, it is skipped by setDomain.
     * Several templates below write pagesize=30 or pagesize=10 into the string itself instead of a
     * placeholder, so changing this constant leaves those requests as they are.
     */
    public static final int pageSize = 30;
    //两次操作的最小间隔（毫秒）
    public static final long ACTION_INTERVAL = 500;
    //标题栏背景色（同 ActionBars）
    public static final int TITLE_BAR_COLOR = 0xfff5f5f5;
    //个推clientid的存储键
    public static final String KEY_GETUI_CLIENT_ID = "getui_client_id";

    //分享
    public static String SHARE_TITLE = Constant.APP_NAME;
    /**
     * These titles are plain text copied from the app name at class initialization. Assigning one
     * at runtime does not change the others.
     */
    public static String DEFAULT_SHARE_TITLE = Constant.APP_NAME;
    public static String shareTitle = Constant.APP_NAME;
    public static String EVERYDAY_SHARE_TITLE = Constant.APP_NAME + "·每日鸡汤";
    public static String SYSTEM_NOTIFY_TITLE = Constant.APP_NAME;
    public static String DEFAULT_SHARE_TEXT = "高考志愿填报，就用" + Constant.APP_NAME;
    /**
     * DEFAULT_SHARE_URL and the two copies that follow start with BASE_URL, so setDomain moves
     * each of them on its own. A value assigned to SHARE_URL at runtime is still moved by a later
     * domain change if it begins with the old domain.
     */
    public static String DEFAULT_SHARE_URL = BASE_URL + "/h5/download";
    public static String SHARE_URL = DEFAULT_SHARE_URL;
    public static String shareUrl = DEFAULT_SHARE_URL;
    public static String EVERYDAY_SHARE_URL = BASE_URL + "/h5/jitang";
    public static String SHARE_IMAGE_URL = Constant.URL_SHARE_DEFAULT_IMAGE;
    /**
     * Ends with the post_id key and no placeholder, so callers append the id directly; post 42
     * gives this prefix followed by 42. The three aliases below share the same value.
     */
    public static String SHARE_POST_URL = BASE_URL + "/share-post?post_id=";
    public static String SHARE_POST_URL_PREFIX = SHARE_POST_URL;
    public static String POST_SHARE_URL = SHARE_POST_URL;
    public static String SHARE_URL_PREFIX = SHARE_POST_URL;
    public static String TOPIC_SHARE_URL = BASE_URL + "/share-subject?";
    public static String URL_TOPIC_SHARE = TOPIC_SHARE_URL;
    public static String SKU_SHARE_URL = BASE_URL + "/share-lesson?sku_id=";
    public static String SHARE_COLLEGE_URL = Constant.H5_School_life;
    public static String SCHOOL_SHARE_URL = Constant.H5_School_life;
    public static String MAJOR_SHARE_URL = Constant.H5_SchoolBySpecialtyInfo;
    /**
     * Has one positional placeholder. String.format(FM_SHARE_URL, id) puts the id after fm_id=.
     * Extra arguments are ignored by format, and a missing one throws
     * MissingFormatArgumentException.
     */
    public static String FM_SHARE_URL = BASE_URL + "/share-fm?fm_id=%1$s";
    public static String ZUOWEN_SHARE_URL = BASE_URL + "/share-zuowen?id=%1$s";
    public static String QUESTION_SHARE_URL = BASE_URL + "/share-question?id=%1$s";
    public static String URL_QUESTION_SHARE = QUESTION_SHARE_URL;
    /**
     * The uid goes in %1$s and the token in %2$s. Swapping the two arguments would send each value
     * under the other key.
     */
    public static String SHARE_REWARD_URL = BASE_URL + "/api-share_reward?uid=%1$s&gkptoken=%2$s";

    //网页
    public static String SDK_URL_PREFIX = BASE_URL + "/h5/vip_buy";
    public static String PAY_URL_PREFIX = SDK_URL_PREFIX;
    public static String URL_VIP_OPEN = BASE_URL + "/h5/vip";
    public static String URL_OPEN_VIP = URL_VIP_OPEN;
    public static String VIP_PAGE_URL = URL_VIP_OPEN;
    public static String CREDIT_URL = BASE_URL + "/h5/credit";
    public static String WORD_TEST_URL = BASE_URL + "/h5/word_test";
    public static String MAJOR_QUERY_URL = Constant.H5_SearchSchoolBySpecialty;
    public static String NEWS_DETAIL_URL = Constant.H5_News_Info;
    public static String URL_NEWS_DETAIL = NEWS_DETAIL_URL;
    public static String JOB_DETAIL_URL = BASE_URL + "/majorapp-job?job_id=%1$s";
    public static String URL_MAJOR_DETAIL = Constant.H5_SchoolBySpecialtyInfo;
    public static String SAME_SCORE_URL = BASE_URL + "/h5/same_score?prov_id=%1$s";
    public static String FREE_EXERCISE_URL = BASE_URL + "/majorapp-free?uid=%1$s&sign=%2$s";
    public static String URL_GAOKAO_MEMORY = BASE_URL + "/h5/gaokao_memory";
    public static String SAME_SCORE_DESTINATION = BASE_URL + "/h5/same_score?uid=%1$s&gkptoken=%2$s";
    /**
     * Ends with the tex= key, so the caller's expression is appended as text. The alias below
     * shares the same value.
     */
    public static String TEX_BASE_URL = BASE_URL + "/api-tex?tex=";
    public static String TEX_IMAGE_URL_PREFIX = TEX_BASE_URL;

    //启动、域名、更新、推送
    public static String splashUrl = Constant.URL_GET_SPLASH1;
    /**
     * Built from the domain in effect at class initialization. setDomain rewrites it like the
     * other URLs, so the next domain request goes to whichever domain was set last.
     */
    public static String URL_DOMAIN = BASE_URL + "/api-domain?";
    public static String FORCE_UPDATE_URL = BASE_URL + "/api-force_update?";
    public static String PUSH_CLIENT_ID_URL = BASE_URL + "/api-user_getui_clientid?";
    public static String WIDGET_DATA_URL = BASE_URL + "/api-widget?uid=%1$s&gkptoken=%2$s";

    //账号
    public static String LOGIN_URL = Constant.URL_LOGIN_INTERFACE;
    public static String THIRD_LOGIN_URL = BASE_URL + "/api-user_thirdlogin?";
    public static String REGISTER_URL = BASE_URL + "/api-user_register?";
    public static String CHECK_USERNAME_URL = BASE_URL + "/api-user_check?";
    public static String FORGET_PSW_URL = BASE_URL + "/api-user_forgetpsw?";
    public static String RESET_PSW_URL = BASE_URL + "/api-user_resetpsw?";
    public static String BIND_PHONE_URL = BASE_URL + "/api-user_bindphone?";
    public static String URL_LOGOUT = Constant.URL_EXIT_LOGIN_INTERFACE;
    public static String DAY_LOGIN_URL = BASE_URL + "/api-user_daylogin?uid=%1$s&gkptoken=%2$s";
    public static String URL_MY_VOUCHERS = BASE_URL + "/api-user_vouchers?break_count=%1$s";
    public static String URL_USER_MY_INFO = BASE_URL + "/api-user_myinfo?uid=%1$s&gkptoken=%2$s";
    public static String USER_INFO_URL = BASE_URL + "/api-user_info?uid=%1$s&gkptoken=%2$s";
    public static String COMPLETE_INFO_URL = BASE_URL + "/api-user_fullinfo?";
    /**
     * Assigned from COMPLETE_INFO_URL, so both names send the request to the same endpoint.
     */
    public static String SAVE_USER_INFO_URL = COMPLETE_INFO_URL;
    public static String UPLOAD_AVATAR_URL = BASE_URL + "/api-user_avatar?";
    public static String UPLOAD_HEADER_URL = UPLOAD_AVATAR_URL;
    public static String BRUSH_FACE_UPLOAD = BASE_URL + "/api-brushface_upload?";
    public static String BRUSH_FACE_URL = BASE_URL + "/api-brushface?img=%1$s";
    public static String PROV_INFO_URL = Constant.URL_GET_PROVINFO_BYGPS;
    public static String PROVINCE_BY_LOCATION_URL = PROV_INFO_URL;
    /**
     * Takes four arguments in order: content, phoneinfo, uid, token. String.format inserts the
     * text exactly as given, so any escaping of the free-text feedback has to happen before
     * formatting.
     */
    public static String feedbackUrl = BASE_URL + "/api-user_feedback?content=%1$s&phoneinfo=%2$s&uid=%3$s&gkptoken=%4$s";

    //首页、志愿
    public static String HOME_URL = BASE_URL + "/api-index?device_id=%1$s&gkptoken=%2$s&break_count=%3$s";
    public static String VOLUNTEER_INDEX_URL = BASE_URL + "/api-volunteer_index?";
    public static String RECOMMEND_SCHEDULE_URL = BASE_URL + "/api-recommend_schedule?";
    public static String NEW_RECOMMEND_STAGE = RECOMMEND_SCHEDULE_URL;
    /**
     * Here pagesize is the fourth placeholder, unlike templates such as SCHOOL_SEARCH_URL that fix
     * it at 30 in the string.
     */
    public static String MY_VOLUNTEERS_URL = BASE_URL + "/api-my_volunteer?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";
    public static String volunteerResultUrl = BASE_URL + "/api-volunteer_result?uid=%1$s&gkptoken=%2$s&volunteer_id=%3$s";
    public static String ROBOT_VOLUNTEER_RESULT = volunteerResultUrl;
    /**
     * Takes eleven positional arguments. %10$s and %11$s are two-digit indexes, and String.format
     * reads the whole number, so the tenth argument fills uid and the eleventh fills gkptoken.
     */
    public static String ANALYSIS_URL = BASE_URL + "/api-volunteer_analysis?score=%1$s&subtype=%2$s&prov_id=%3$s&region=%4$s&ratio=%5$s&rank=%6$s&star=%7$s&gender=%8$s&industry=%9$s&uid=%10$s&gkptoken=%11$s";
    public static String FIND_UNI_BY_SCORE_URL = BASE_URL + "/api-find_university?score=%1$s&subtype=%2$s&prov_id=%3$s&batch=%4$s";
    public static String SCORE_FIND_UNIVERSITY = FIND_UNI_BY_SCORE_URL;
    /**
     * Takes twelve positional arguments. break_count and pagesize are the ninth and tenth, and uid
     * and token come last.
     */
    public static String SCHOOL_CAN_OBTAIN_URL = BASE_URL + "/api-school_can_obtain?score=%1$s&subtype=%2$s&prov_id=%3$s&type=%4$s&area=%5$s&school_type=%6$s&special=%7$s&major=%8$s&break_count=%9$s&pagesize=%10$s&uid=%11$s&gkptoken=%12$s";
    public static String schoolSelectUrl = BASE_URL + "/api-school_select?keyword=%1$s&area=%2$s&batch=%3$s&prov_id=%4$s&special=%5$s&major=%6$s&type=%7$s&break_count=%8$s&pagesize=%9$s&uid=%10$s&gkptoken=%11$s";

    //工具
    public static String AST_SCORE_SEARCH_URL = Constant.URL_GET_ASTSCORE_INTERFACE;
    public static String PROVINCE_LINE_URL = Constant.URL_GET_PROVLINE_INTERFACE;
    public static String SCHOOL_ENROLL_URL = BASE_URL + "/api-tool_school_line?prov_id=%1$s&subtype=%2$s&uni_id=%3$s&uid=%4$s&gkptoken=%5$s";
    public static String SPECIALTY_LINE_URL = Constant.URL_GET_TOOLSPECIALTY_INTERFACE;
    public static String SCHOOL_REAL_URL = Constant.URL_GET_SCHOOLREAL_INTERFACE;

    //院校
    public static String searchUrl = Constant.URL_GET_SEARCHSCHOOL_LIST;
    /**
     * Takes four arguments: keyword, break_count, uid and token. The page size is fixed in the
     * string.
     */
    public static String SCHOOL_SEARCH_URL = BASE_URL + "/api-search?keyword=%1$s&break_count=%2$s&uid=%3$s&gkptoken=%4$s&pagesize=30";
    public static String searchByAreaUrl = Constant.URL_SEARCHSCHOOL_BYAREAINDEX;
    public static String schoolListByCityUrl = Constant.URL_GET_CHSCHOOLLIST_BYCITY;
    public static String SCHOOL_LIST_BY_CITY = schoolListByCityUrl;
    public static String schoolListByTagUrl = Constant.URL_GET_CHSCHOOLLIST_BYTAG;
    public static String SCHOOL_LIST_BY_TAG = schoolListByTagUrl;
    /**
     * The order is uid, token, uni_id, prov_id, subtype. Callers must pass the identity pair
     * first, unlike COLLECT_SCHOOL_URL below, where uni_id comes first.
     */
    public static String SCHOOL_INFO_URL = BASE_URL + "/api-school?uid=%1$s&gkptoken=%2$s&uni_id=%3$s&prov_id=%4$s&subtype=%5$s";
    public static String COLLECT_SCHOOL_URL = BASE_URL + "/api-focus?uni_id=%1$s&uid=%2$s&gkptoken=%3$s";
    public static String URL_SCHOOL_FOLLOW = COLLECT_SCHOOL_URL;
    public static String CANCEL_COLLECT_SCHOOL_URL = BASE_URL + "/api-nofocus?uni_id=%1$s&uid=%2$s&gkptoken=%3$s";
    public static String URL_SCHOOL_UNFOLLOW = CANCEL_COLLECT_SCHOOL_URL;
    public static String MY_SCHOOLS_URL = BASE_URL + "/api-myfocus?uid=%1$s&gkptoken=%2$s";
    public static String SCHOOL_IMAGES_URL = Constant.URL_GET_SCHOOL_IMAGELIST;
    public static String SCHOOL_IMAGE_LIST = SCHOOL_IMAGES_URL;
    public static String SCHOOL_SCORE_INFO_URL = Constant.URL_GET_SCHOOLSCORE_INFO;
    public static String majorListUrl = Constant.URL_GET_SCHOOLMAJOR_INFO;
    public static String URL_SCHOOL_MAJORS = majorListUrl;
    public static String SCHOOL_RANK_TABS = Constant.URL_GET_SCHOOLRANK_TAB_LIST;
    public static String SCHOOL_RANK_LIST_URL = Constant.URL_GET_SCHOOLRANK_LIST;
    /**
     * The school logo address is held under six names. Each one is a separate field, so
     * reassigning one name at runtime leaves the other five as they were.
     */
    public static String SCHOOL_LOGO_URL = Constant.URL_SCHOOL_ICON;
    public static String SCHOOL_LOGO = SCHOOL_LOGO_URL;
    public static String schoolLogoUrl = SCHOOL_LOGO_URL;
    public static String SCHOOL_ICON_URL = SCHOOL_LOGO_URL;
    public static String COLLEGE_LOGO_URL = SCHOOL_LOGO_URL;
    public static String schoolImageUrl = SCHOOL_LOGO_URL;
    public static String SCHOOL_GUIDE_URL = BASE_URL + "/api-school_guide?uid=%1$s&gkptoken=%2$s&uni_id=%3$s";
    public static String SENIORS_URL = BASE_URL + "/api-school_seniors?uni_id=%1$s&uid=%2$s&gkptoken=%3$s";
    public static String SCHOOL_HUACAO_URL = Constant.URL_GET_SCHOOLBBEAUTIFL_HUA_LIST;
    public static String EVERYDAY_LIST_URL = Constant.URL_GET_EVERYDAY_LIST;

    //资讯
    public static String NEWS_INDEX_URL = Constant.URL_GET_NEWSINDEX;
    public static String NEWS_LIST_URL = Constant.URL_GET_NEWS_LIST;
    public static String NEWS_IMAGE_URL = Constant.URL_NEWS_ICON;
    public static String URL_NEWS_IMAGE = NEWS_IMAGE_URL;
    public static String URL_NEWS_THUMB = NEWS_IMAGE_URL;

    //专业、职业
    public static String MAJOR_LIST_URL = Constant.major_recommend;
    public static String MAJOR_LIST_BY_CATEGORY_URL = Constant.major_list;
    public static String MAJOR_SEARCH_HOT_URL = Constant.major_search_hot;
    public static String MAJOR_SEARCH_URL = Constant.major_search;
    public static String MAJOR_DETAIL_URL = BASE_URL + "/api-major_detail?major_id=%1$s&uid=%2$s&gkptoken=%3$s&first=%4$s";
    public static String MAJOR_INTRO_URL = MAJOR_DETAIL_URL;
    /**
     * The page size is fixed at 10 in this string, not 30, and the four arguments are major_id,
     * break_count, uid and token.
     */
    public static String MAJOR_SCHOOL_LIST_URL = BASE_URL + "/api-major_related_school?major_id=%1$s&break_count=%2$s&uid=%3$s&gkptoken=%4$s&pagesize=10";
    public static String URL_MAJOR_FOLLOW = BASE_URL + "/api-major_focus?major_id=%1$s&uid=%2$s&gkptoken=%3$s";
    public static String URL_MAJOR_UNFOLLOW = BASE_URL + "/api-major_nofocus?major_id=%1$s&uid=%2$s&gkptoken=%3$s";
    public static String USER_MAJOR_LIST_URL = BASE_URL + "/api-myfocus_major?uid=%1$s&gkptoken=%2$s";
    public static String OCCUPATION_FOR_MAJOR_URL = BASE_URL + "/api-occupation_list?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";
    public static String OCCUPATION_MAJORS_URL = BASE_URL + "/api-occupation_majors?occupation_id=%1$s&break_count=%2$s&pagesize=%3$s&uid=%4$s&gkptoken=%5$s";
    public static String OCCU_FOR_MAJORS_URL = OCCUPATION_MAJORS_URL;
    public static String OCCUPATION_MAJOR_INFO_URL = BASE_URL + "/api-occupation_detail?job_id=%1$s&break_count=%2$s&pagesize=%3$s&uid=%4$s&gkptoken=%5$s";
    public static String OCC_MAJOR_INFO_URL = OCCUPATION_MAJOR_INFO_URL;

    //社区：动态、帖子、回复
    public static String COMMUNITY_FEED_URL = BASE_URL + "/api-community_feed?break_count=%1$s&pagesize=%2$s&gkptoken=%3$s&uid=%4$s";
    public static String attentionListUrl = BASE_URL + "/api-focus_center?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";
    public static String URL_COMMUNITY_SEARCH_POST = BASE_URL + "/api-post_search?keyword=%1$s&break_count=%2$s&pagesize=%3$s";
    public static String findIndexUrl = BASE_URL + "/api-find_index?break_count=%1$s&pagesize=%2$s&uid=%3$s&gkptoken=%4$s";
    public static String URL_COMMUNITY_TOP10 = BASE_URL + "/api-community_top10?uid=%1$s&gkptoken=%2$s";
    public static String activityListUrl = BASE_URL + "/api-activity_list?break_count=%1$s&pagesize=%2$s&uid=%3$s&gkptoken=%4$s";
    public static String activitiesUrl = activityListUrl;
    /**
     * Takes seven arguments: post id, break_count, pagesize, token, uid, order and louzhu. In this
     * template the token comes before the uid.
     */
    public static String URL_POST_DETAIL = BASE_URL + "/api-post_detail?post_id=%1$s&break_count=%2$s&pagesize=%3$s&gkptoken=%4$s&uid=%5$s&order=%6$s&louzhu=%7$s";
    public static String POST_DETAIL = URL_POST_DETAIL;
    public static String POST_DETAIL_URL = URL_POST_DETAIL;
    public static String POST_REPLY_LIST_URL = URL_POST_DETAIL;
    /**
     * Appends an eighth placeholder to URL_POST_DETAIL, so its callers pass the same seven
     * arguments and then the reply id. Its four aliases share the same value.
     */
    public static String URL_POST_DETAIL_BY_REPLY = URL_POST_DETAIL + "&reply_id=%8$s";
    public static String POST_DETAIL_BY_REPLY_URL = URL_POST_DETAIL_BY_REPLY;
    public static String POST_DETAIL_LOCATE_REPLY = URL_POST_DETAIL_BY_REPLY;
    public static String POST_REPLY_LIST_WITH_ID_URL = URL_POST_DETAIL_BY_REPLY;
    public static String POST_REPLY_LOCATE_URL = URL_POST_DETAIL_BY_REPLY;
    public static String URL_LIVE_DETAIL = BASE_URL + "/api-live_detail?uid=%1$s&gkptoken=%2$s&post_id=%3$s&break_count=%4$s&pagesize=%5$s";
    public static String MORE_REPLY_URL = BASE_URL + "/api-reply_more?uid=%1$s&gkptoken=%2$s&post_id=%3$s&reply_id=%4$s&type=%5$s";
    public static String URL_POST_REPLY = BASE_URL + "/api-post_reply?";
    public static String POST_REPLY_URL = URL_POST_REPLY;
    public static String POST_REPLY = URL_POST_REPLY;
    public static String DELETE_REPLY_URL = BASE_URL + "/api-reply_delete?";
    /**
     * Both upvote templates put gkptoken third and uid fourth, the reverse of most templates in
     * this class.
     */
    public static String URL_POST_UPVOTE = BASE_URL + "/api-post_good?post_id=%1$s&type=%2$s&gkptoken=%3$s&uid=%4$s";
    public static String UPVOTE_POST_URL = URL_POST_UPVOTE;
    public static String LIKE_URL = URL_POST_UPVOTE;
    public static String URL_POST_DELETE = BASE_URL + "/api-post_delete?";
    public static String URL_LIKE = BASE_URL + "/api-good?id=%1$s&type=%2$s&gkptoken=%3$s&uid=%4$s";
    /**
     * The token comes first and the reply id comes last.
     */
    public static String URL_COMMENT_LIKE = BASE_URL + "/api-reply_good?gkptoken=%1$s&uid=%2$s&reply_id=%3$s";
    public static String URL_POST_REPORT = BASE_URL + "/api-post_report?post_id=%1$s&reason=%2$s&uid=%3$s&gkptoken=%4$s";
    public static String URL_AUTH_CODE = BASE_URL + "/api-authcode?mobile=%1$s&type=%2$s&sign=%3$s";
    public static String URL_POST_VOTE = BASE_URL + "/api-post_vote?";
    public static String URL_UNLOCK_POST = BASE_URL + "/api-post_unlock?";
    public static String SEND_POST_URL = BASE_URL + "/api-post_send?";
    public static String COMMUNITY_SEND_POST = SEND_POST_URL;
    public static String communitySendPostUrl = SEND_POST_URL;
    public static String VOTE_SUBMIT_URL = BASE_URL + "/api-vote_send?";
    public static String BAOZHAO_SCORE_URL = BASE_URL + "/api-post_score?";
    public static String URL_BAOZHAO_SCORE = BAOZHAO_SCORE_URL;
    public static String POST_SCORE_URL = BAOZHAO_SCORE_URL;
    public static String SCORE_POST_URL = BAOZHAO_SCORE_URL;
    public static String URL_LIVE_LIST = BASE_URL + "/api-live_list?break_count=%1$s&pagesize=%2$s";
    /**
     * Uses the same endpoint as URL_LIVE_LIST, with fuid as a third argument that limits the list
     * to one user.
     */
    public static String URL_USER_LIVE_LIST = BASE_URL + "/api-live_list?break_count=%1$s&pagesize=%2$s&fuid=%3$s";

    //社区：话题
    public static String TOPIC_LIST_URL = BASE_URL + "/api-subject_list?break_count=%1$s&pagesize=%2$s&type=%3$s&uid=%4$s&gkptoken=%5$s";
    public static String topicListUrl = TOPIC_LIST_URL;
    /**
     * Uses the same endpoint as TOPIC_LIST_URL but with a different argument order: the token
     * comes before the uid, and subject_id is fifth where the other has type third. The two
     * templates cannot be swapped.
     */
    public static String URL_TOPIC_LIST = BASE_URL + "/api-subject_list?break_count=%1$s&pagesize=%2$s&gkptoken=%3$s&uid=%4$s&subject_id=%5$s";
    public static String TOPIC_SEARCH_URL = BASE_URL + "/api-subject_search?break_count=%1$s&pagesize=%2$s&keyword=%3$s";
    public static String URL_TOPIC_SEARCH = TOPIC_SEARCH_URL;
    public static String TOPIC_DETAIL_URL = BASE_URL + "/api-subject_detail?uid=%1$s&gkptoken=%2$s&break_count=%3$s&subject_id=%4$s&order=%5$s&pagesize=30";
    public static String URL_TOPIC_DETAIL = TOPIC_DETAIL_URL;
    /**
     * Uses the same endpoint as TOPIC_DETAIL_URL, with paging arguments first and a placeholder
     * pagesize instead of a fixed 30.
     */
    public static String TOPIC_POST_LIST_URL = BASE_URL + "/api-subject_detail?break_count=%1$s&pagesize=%2$s&subject_id=%3$s&uid=%4$s&gkptoken=%5$s";
    public static String FOCUS_SUBJECT_URL = BASE_URL + "/api-subject_focus?";
    public static String UNFOCUS_SUBJECT_URL = BASE_URL + "/api-subject_nofocus?";
    /**
     * The ten fields through UNFOCUS_CIRCLE_URL copy one of the two subject endpoints above. Names
     * with add, join or focus take FOCUS_SUBJECT_URL, and names with cancel, quit or unfocus take
     * UNFOCUS_SUBJECT_URL.
     */
    public static String ATTENTION_ADD_URL = FOCUS_SUBJECT_URL;
    public static String ATTENTION_CANCEL_URL = UNFOCUS_SUBJECT_URL;
    public static String ADD_ATTENTION_URL = FOCUS_SUBJECT_URL;
    public static String CANCEL_ATTENTION_URL = UNFOCUS_SUBJECT_URL;
    public static String JOIN_TOPIC_URL = FOCUS_SUBJECT_URL;
    public static String QUIT_TOPIC_URL = UNFOCUS_SUBJECT_URL;
    public static String URL_JOIN_TOPIC = FOCUS_SUBJECT_URL;
    public static String URL_QUIT_TOPIC = UNFOCUS_SUBJECT_URL;
    public static String FOCUS_CIRCLE_URL = FOCUS_SUBJECT_URL;
    public static String UNFOCUS_CIRCLE_URL = UNFOCUS_SUBJECT_URL;
    public static String TOPIC_SIGN_URL = BASE_URL + "/api-subject_sign?subject_id=%1$s&uid=%2$s&gkptoken=%3$s";
    public static String TOPIC_SIGNERS_URL = BASE_URL + "/api-subject_signers?subject_id=%1$s&break_count=%2$s&pagesize=30";
    public static String RECOMMEND_TOPIC_URL = BASE_URL + "/api-subject_recommend?post_id=%1$s&subject_id=%2$s";

    //用户
    public static String FOLLOW_URL = BASE_URL + "/api-user_follow?";
    public static String UNFOLLOW_URL = BASE_URL + "/api-user_unfollow?";
    public static String URL_FOLLOW = FOLLOW_URL;
    public static String URL_UNFOLLOW = UNFOLLOW_URL;
    public static String FOLLOW_USER_URL = FOLLOW_URL;
    public static String UNFOLLOW_USER_URL = UNFOLLOW_URL;
    /**
     * These two copy the user follow and unfollow endpoints, while the ATTENTION names above copy
     * the subject ones.
     */
    public static String attention = FOLLOW_URL;
    public static String cancelAttention = UNFOLLOW_URL;
    /**
     * The fifth argument, fuid, is the user whose page is fetched. The four aliases below share
     * the same value.
     */
    public static String URL_USER_PAGE = BASE_URL + "/api-user_page?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s&fuid=%5$s";
    public static String USER_PAGE_URL = URL_USER_PAGE;
    public static String USER_POST_LIST_URL = URL_USER_PAGE;
    public static String GET_USER_POST_LIST = URL_USER_PAGE;
    public static String TEACHER_USER_CENTER_URL = URL_USER_PAGE;
    public static String USER_FANS_URL = BASE_URL + "/api-user_fans?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=30";
    public static String URL_USER_SEE_ME = BASE_URL + "/api-user_seeme?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";
    public static String USER_GOOD_URL = BASE_URL + "/api-user_good?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";
    /**
     * Both templates use the same endpoint, keyed either by post_id or by reply_id.
     */
    public static String GOOD_USER_LIST_URL = BASE_URL + "/api-good_users?post_id=%1$s&break_count=%2$s&pagesize=%3$s";
    public static String GOOD_USER_LIST_ALT_URL = BASE_URL + "/api-good_users?reply_id=%1$s&break_count=%2$s&pagesize=%3$s";
    public static String USER_REPLY_URL = BASE_URL + "/api-user_myreply?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";
    public static String URL_MY_POSTS = BASE_URL + "/api-user_mypost?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";
    public static String URL_MY_REPLIES = BASE_URL + "/api-user_myreplies?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s";
    public static String FOCUS_LIST_URL = BASE_URL + "/api-user_focus_list?type=%1$s&uid=%2$s&gkptoken=%3$s&break_count=%4$s&pagesize=30";
    /**
     * Carries break_count and page as separate arguments, fourth and fifth.
     */
    public static String GOOD_RANK_URL = BASE_URL + "/api-rank_good?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s&page=%5$s";
    public static String POST_RANK_URL = BASE_URL + "/api-rank_post?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=%4$s&page=%5$s";
    /**
     * The three user_find templates differ only in their first key: refresh, xingzuo_id or
     * prov_id.
     */
    public static String FIND_PERSON_URL = BASE_URL + "/api-user_find?refresh=%1$s&break_count=%2$s&pagesize=%3$s&uid=%4$s&gkptoken=%5$s";
    public static String USER_FIND_BY_XINGZUO = BASE_URL + "/api-user_find?xingzuo_id=%1$s&break_count=%2$s&pagesize=%3$s&uid=%4$s&gkptoken=%5$s";
    public static String USER_FIND_COLLOCALLY = BASE_URL + "/api-user_find?prov_id=%1$s&break_count=%2$s&pagesize=%3$s&uid=%4$s&gkptoken=%5$s";
    public static String USER_SYSTEM_MESSAGE_URL = BASE_URL + "/api-user_message?mid=%1$s&uid=%2$s&gkptoken=%3$s";
    public static String MEDAL_CENTER_URL = BASE_URL + "/api-medal_center?";
    public static String GET_MEDAL_URL = BASE_URL + "/api-medal_get?mid=%1$s&uid=%2$s&gkptoken=%3$s";
    public static String URL_MEDAL_SHOW = BASE_URL + "/api-medal_show?mid=%1$s&uid=%2$s&gkptoken=%3$s&is_show=%4$s";
    public static String URL_USER_MESSAGE = BASE_URL + "/api-user_message_index?uid=%1$s&gkptoken=%2$s";
    public static String URL_TASK_SHARE = BASE_URL + "/api-user_task_share?";
    public static String URL_SUBJECT_SHARE = BASE_URL + "/api-subject_share?";
    public static String URL_MY_TASK = BASE_URL + "/api-user_task?uid=%1$s&gkptoken=%2$s";
    public static String MY_TASK_URL = URL_MY_TASK;
    public static String GOLD_RECORD_URL = BASE_URL + "/api-gold_record?uid=%1$s&gkptoken=%2$s&time=%3$s&break_count=%4$s&pagesize=%5$s";

    //题库、预测
    public static String MAP_FORECAST = BASE_URL + "/api-forecast_map?subject=%1$s&uid=%2$s";
    public static String FORECAST_AUTHORITY_URL = BASE_URL + "/api-forecast_authority?kid=%1$s&zid=%2$s";
    public static String FORECAST_KP_LIST_URL = BASE_URL + "/api-forecast_kplist?subject=%1$s&kid=%2$s&uid=%3$s&gkptoken=%4$s";
    public static String TEST_POINT_LIST_URL = FORECAST_KP_LIST_URL;
    /**
     * The forecast question endpoints below carry no query text at all, neither '?' nor
     * placeholders.
     */
    public static String FORECAST_KP_QUESTIONS = BASE_URL + "/api-forecast_kp_questions";
    public static String URL_KP_QUESTIONS = FORECAST_KP_QUESTIONS;
    public static String TEST_POINT_QUESTIONS_URL = FORECAST_KP_QUESTIONS;
    public static String FORECAST_SUBJECT_QUESTIONS = BASE_URL + "/api-forecast_subject_questions";
    public static String URL_SUBJECT_QUESTIONS = FORECAST_SUBJECT_QUESTIONS;
    public static String FORECAST_PAPER_QUESTIONS = BASE_URL + "/api-forecast_paper_questions";
    public static String URL_PAPER_QUESTIONS = FORECAST_PAPER_QUESTIONS;
    public static String PARSED_PAPER_QUESTIONS = BASE_URL + "/api-forecast_parse_paper";
    public static String URL_PARSE_PAPER = PARSED_PAPER_QUESTIONS;
    public static String MY_QUESTIONS_URL = BASE_URL + "/api-forecast_myquestions";
    public static String SUBMIT_RESULT_URL = BASE_URL + "/api-forecast_submit?";
    public static String QUESTION_COMMIT_URL = SUBMIT_RESULT_URL;
    public static String FORECAST_MY_QUESTION_URL = BASE_URL + "/api-forecast_my_question?uid=%1$s&subject=%2$s&break_count=%3$s&pagesize=%4$s";
    public static String URL_MY_FORECAST_QUESTIONS = FORECAST_MY_QUESTION_URL;
    public static String FORECAST_QUESTION_URL = BASE_URL + "/api-forecast_question?qid=%1$s";
    public static String FORECAST_REPORT_URL = BASE_URL + "/api-forecast_report?uid=%1$s&kid=%2$s";
    public static String SUBJECT_DAILY_QUESTIONS = BASE_URL + "/api-forecast_date_questions?uid=%1$s&subject=%2$s&date=%3$s";
    public static String URL_DATE_QUESTIONS = SUBJECT_DAILY_QUESTIONS;
    public static String MUST_QUESTION_URL = BASE_URL + "/api-forecast_must?uid=%1$s&gkptoken=%2$s";
    public static String MUST_TEST_QUESTION_URL = MUST_QUESTION_URL;
    /**
     * Takes five arguments. The last three are subject, key and year, in that order.
     */
    public static String HANDLE_QUESTION_URL = BASE_URL + "/api-handle_question?uid=%1$s&gkptoken=%2$s&subject=%3$s&key=%4$s&year=%5$s";
    public static String URL_TIKU_INDEX = BASE_URL + "/api-tiku_index?uid=%1$s&gkptoken=%2$s";
    public static String URL_TIKU_RANK = BASE_URL + "/api-tiku_rank?uid=%1$s&gkptoken=%2$s&type=%3$s";
    public static String TIKU_DATA_URL = BASE_URL + "/api-tiku_data?uid=%1$s&gkptoken=%2$s&category=%3$s&break_count=%4$s&pagesize=30";
    public static String TIKU_ERRORS_URL = BASE_URL + "/api-tiku_errors?uid=%1$s&gkptoken=%2$s&category=%3$s&break_count=%4$s&pagesize=30";
    public static String TIKU_MORE_URL = BASE_URL + "/api-tiku_more?uid=%1$s&gkptoken=%2$s&type=%3$s&subject=%4$s&break_count=%5$s&pagesize=30";
    public static String PHOTO_SEARCH_URL = BASE_URL + "/api-tiku_photo_search?";
    public static String TIKU_PHOTO_SEARCH = PHOTO_SEARCH_URL;

    //FM、课程、视频
    public static String FM_INDEX_URL = BASE_URL + "/api-fm_index?uid=%1$s&gkptoken=%2$s";
    public static String FM_FIND_URL = BASE_URL + "/api-fm_find?uid=%1$s&gkptoken=%2$s";
    /**
     * This template and the next use the same endpoint. The third argument goes under cid here and
     * under parent_cid in the next.
     */
    public static String FM_FIND_FIRST_URL = BASE_URL + "/api-fm_find_list?uid=%1$s&gkptoken=%2$s&cid=%3$s&break_count=%4$s&pagesize=%5$s";
    public static String FM_FIND_SECOND_URL = BASE_URL + "/api-fm_find_list?uid=%1$s&gkptoken=%2$s&parent_cid=%3$s&break_count=%4$s&pagesize=%5$s";
    public static String FM_ALBUM_URL = BASE_URL + "/api-fm_album?uid=%1$s&gkptoken=%2$s&album_id=%3$s";
    public static String FM_DETAIL_URL = BASE_URL + "/api-fm_detail?uid=%1$s&gkptoken=%2$s&fm_id=%3$s";
    public static String LESSONS_URL = BASE_URL + "/api-lesson_list?uid=%1$s&gkptoken=%2$s&category_id=%3$s&break_count=%4$s&pagesize=%5$s&sort=%6$s";
    public static String LESSON_MENU_LIST = BASE_URL + "/api-lesson_menu?uid=%1$s&gkptoken=%2$s&grade=%3$s&break_count=%4$s&pagesize=%5$s&subject=%6$s";
    public static String LESSON_BOUGHT_LIST = BASE_URL + "/api-lesson_bought?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=30";
    public static String CLASS_HAS_BUY_LIST = LESSON_BOUGHT_LIST;
    public static String SKU_DETAIL_URL = BASE_URL + "/api-lesson_detail?uid=%1$s&gkptoken=%2$s&sku_id=%3$s";
    public static String lessonDetailUrl = SKU_DETAIL_URL;
    public static String SKU_COMMENTS_URL = BASE_URL + "/api-lesson_comments?uid=%1$s&gkptoken=%2$s&sku_id=%3$s&break_count=%4$s&pagesize=30";
    /**
     * The comment text is the fifth argument. String.format inserts it unchanged, as with
     * feedbackUrl.
     */
    public static String URL_EVALUATE_LESSON = BASE_URL + "/api-lesson_evaluate?uid=%1$s&gkptoken=%2$s&course_id=%3$s&parent_id=%4$s&content=%5$s&score=%6$s";
    public static String LESSON_PLAY_REPORT_URL = BASE_URL + "/api-lesson_play?uid=%1$s&gkptoken=%2$s&sku_id=%3$s&lesson_id=%4$s";
    public static String LESSON_PROGRESS_URL = BASE_URL + "/api-lesson_progress?";
    public static String progressUrl = LESSON_PROGRESS_URL;
    public static String LESSON_DOWNLOAD_URL = BASE_URL + "/api-lesson_download?";
    public static String URL_VIDEO_CHANNEL = BASE_URL + "/api-video_channel?uid=%1$s&gkptoken=%2$s&break_count=%3$s&pagesize=30";
    public static String BUY_VIDEO_URL = BASE_URL + "/api-video_buy?";
    public static String URL_BUY_VIDEO = BUY_VIDEO_URL;
    public static String VIDEO_BUY_URL = BUY_VIDEO_URL;
    public static String PAY_ORDER_URL = BASE_URL + "/api-pay_order?";
    public static String PAY_URL_BY_PARAMS = BASE_URL + "/api-pay_params?";

    //老师、班级
    public static String teacherListUrl = BASE_URL + "/api-teacher_list?break_count=%1$s&pagesize=%2$s";
    public static String URL_MY_TEACHERS = BASE_URL + "/api-my_teachers?uid=%1$s&gkptoken=%2$s";
    public static String URL_MY_FOCUS_TEACHERS = BASE_URL + "/api-my_focus_teachers?uid=%1$s&gkptoken=%2$s";
    public static String TEACHER_LIKE_URL = BASE_URL + "/api-teacher_praise?";
    public static String TEACHER_PRAISE_URL = TEACHER_LIKE_URL;
    public static String classMembersUrl = BASE_URL + "/api-class_members?uid=%1$s&gkptoken=%2$s&teacher_id=%3$s";
    public static String CLASS_ROOM_MEMBERS_URL = classMembersUrl;
    public static String ROOM_DETAIL_URL = BASE_URL + "/api-class_room?room_id=%1$s&uid=%2$s&gkptoken=%3$s";
    public static String XIAOZU_LIST = BASE_URL + "/api-xiaozu_list?uid=%1$s&gkptoken=%2$s&break_count=%3$s&teacher_id=%4$s&pagesize=30";

    //单词、日历
    public static String WORDS_HOME_URL = BASE_URL + "/api-words_index";
    public static String WORDS_LIST_URL = BASE_URL + "/api-words_list";
    public static String NEW_WORDS_URL = BASE_URL + "/api-words_new";
    public static String WORDS_CHALLENGE_URL = BASE_URL + "/api-words_challenge";
    public static String WORDS_SUBMIT_URL = BASE_URL + "/api-words_submit";
    public static String WORDS_SETTING_URL = BASE_URL + "/api-words_setting";
    public static String WORDS_SAVE_URL = BASE_URL + "/api-words_setting_save";
    public static String WORDS_CALENDAR_URL = BASE_URL + "/api-words_calendar";
    public static String WORD_DETAIL_URL = BASE_URL + "/api-word_detail";
    public static String WORD_ADD_URL = BASE_URL + "/api-word_add";
    public static String WORD_REMOVE_URL = BASE_URL + "/api-word_remove";
    public static String MY_CALENDER_URL = BASE_URL + "/api-my_calendar?";

    //作文
    public static String ZUOWEN_INDEX_URL = BASE_URL + "/api-zuowen_index?uid=%1$s&gkptoken=%2$s&type=%3$s";
    public static String ZUOWEN_LIST_URL = BASE_URL + "/api-zuowen_list?uid=%1$s&gkptoken=%2$s&type=%3$s&break_count=%4$s&pagesize=30";
    public static String ZUOWEN_SEARCH_URL = BASE_URL + "/api-zuowen_search?uid=%1$s&gkptoken=%2$s&keyword=%3$s&break_count=%4$s&pagesize=30";
    public static String ZUOWEN_DETAIL_URL = BASE_URL + "/api-zuowen_detail?uid=%1$s&gkptoken=%2$s&id=%3$s";
    public static String ZUOWEN_COLLECT_URL = BASE_URL + "/api-zuowen_collect?uid=%1$s&gkptoken=%2$s&id=%3$s";
    public static String ZUOWEN_UNCOLLECT_URL = BASE_URL + "/api-zuowen_uncollect?uid=%1$s&gkptoken=%2$s&id=%3$s";
    public static String DELETE_ZUOWEN_COLLECTION_URL = ZUOWEN_UNCOLLECT_URL;
    /**
     * The third argument goes under the language key. The clear template takes the same first
     * three arguments and no paging.
     */
    public static String ZUOWEN_COLLS_URL = BASE_URL + "/api-zuowen_colls?uid=%1$s&gkptoken=%2$s&language=%3$s&break_count=%4$s&pagesize=30";
    public static String ZUOWEN_COLLS_CLEAR_URL = BASE_URL + "/api-zuowen_colls_clear?uid=%1$s&gkptoken=%2$s&language=%3$s";

    /**
     * 服务器下发新域名：以旧域名开头的地址都换成新域名
     */
    public static void setDomain(String domain) {
        // A null or empty domain, or one equal to the current domain, leaves every field
        // unchanged. The equals check is exact, so any textual difference counts as a new domain.
        if (TextUtils.isEmpty(domain) || domain.equals(BASE_URL)) {
            return;
        }
        // BASE_URL is captured before the loop because it is one of the scanned fields itself.
        // Once it has been rewritten, fields visited later would no longer match if the comparison
        // read BASE_URL. getFields returns fields in no fixed order, so this local copy keeps the
        // result the same whatever order they come in.
        String old = BASE_URL;
        try {
            // getFields returns public fields only. Every field here is public and static, so
            // get(null) and set(null) read and write the static value without an instance.
            for (Field field : AppConstants.class.getFields()) {
                // Final fields are skipped, including the numeric constants and the key-name
                // constant. Every non-final String is tested, whatever it holds, so titles, appTag
                // and the token are checked as well.
                if (field.getType() == String.class && !Modifier.isFinal(field.getModifiers())) {
                    String value = (String) field.get(null);
                    // Only a prefix match counts. With old domain D and new domain N, a field
                    // holding D + "/api-index?..." becomes N + "/api-index?...", while a value
                    // that contains D later in its text is left alone. Null fields are skipped.
                    if (value != null && value.startsWith(old)) {
                        field.set(null, domain + value.substring(old.length()));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // The failure is only printed. Fields already rewritten keep the new domain, the rest
            // keep the old one, and hosts is still reassigned below.
            e.printStackTrace();
        }
        // Copies BASE_URL again, which the loop has already moved to the new domain unless the
        // loop was cut short.
        hosts = BASE_URL;
    }

    /**
     * Stores the tag as given, null included. A null tag is then skipped by setDomain's null
     * check.
     */
    public static void setAppTag(String tag) {
        appTag = tag;
    }
}
