/*
 * Holds the app's shared settings as static fields: five consecutive numeric identifiers, a
 * first-run flag, and the HTTP endpoint addresses. Most addresses join a base domain with a path
 * once, during class initialization. Each base domain is read from a system property and falls
 * back to a default when the property is unset. Many addresses carry positional placeholders such
 * as %1$s in java.util.Formatter syntax, and several fix the page size in the query. Only the
 * first five fields are final, so any code can reassign the rest for the whole process.
 */
package com.jalsaza.universitystrategy;

/**
 * 常量类
 *
 */
public class Constant {
    /**
     * Values run 0 to 4 in steps of one and are distinct, so they can be compared with == or used
     * as switch labels; adding an entry means picking the next unused number.
     */
    public static final int NO_IndexActivity = 0;
    public static final int NO_SchoolActivity = 1;
    public static final int NO_ToolActivity = 2;
    public static final int NO_TopicActivity = 3;
    public static final int NO_MyActivity = 4;
    /**
     * Non-final and static, so it starts false on each process start and one assignment is seen by
     * every reader in that process.
     */
    public static boolean is360First=false;
    //接口地址域名
    public static String INTERFACE_URL_DOMAIN = System.getProperty("api.domain", "http://m.campus-api.example");
    /**
     * Like the API domain above it, this is read once at class load. Setting the property
     * afterwards changes neither this field nor the image prefixes built from it.
     */
    public static String INTERFACE_URL_IMG_DOMAIN = System.getProperty("api.img.domain", "http://img.campus-cdn.example");
    /**
     * Built from the API domain, not the image domain, and concatenated at initialization.
     * Reassigning INTERFACE_URL_DOMAIN later leaves this string unchanged.
     */
    public static String URL_SHARE_DEFAULT_IMAGE = INTERFACE_URL_DOMAIN + "/Static/img/app_img/icon_app.png";
    /**
     * A fixed literal that uses neither base domain, so neither system property affects it.
     */
    public static String INTERFACE_URL_CHECKVERSION = "http://version.campus-update.example/misc/version?id=2";

    /**
     * Ends with "?" and has no placeholders, so query parameters are appended straight after it as
     * name=value pairs.
     */
    public static String URL_GET_SPLASH1 = INTERFACE_URL_DOMAIN + "/api-start?";
    /**
     * Arguments are news id, width and height, in that order; String.format(URL_NEWS_ICON, "12",
     * "100", "80") yields the domain followed by /api-news_img?news_id=12&width=100&height=80.
     */
    public static String URL_NEWS_ICON = INTERFACE_URL_DOMAIN + "/api-news_img?news_id=%1$s&width=%2$s&height=%3$s";
    /**
     * Same three-argument order as the news icon: school id, then width, then height.
     */
    public static String URL_SCHOOL_ICON = INTERFACE_URL_DOMAIN + "/api-slogo?uni_id=%1$s&width=%2$s&height=%3$s";
    /**
     * Uses the same id, width, height order as the icon addresses, but a different path.
     */
    public static String URL_SCHOOL_IMAGE = INTERFACE_URL_DOMAIN + "/api-sch_img?uni_id=%1$s&width=%2$s&height=%3$s";
    //接口访问地址
    public static String URL_INDEX_INTERFACE = INTERFACE_URL_DOMAIN + "/api-index?";
    //登录接口地址
    public static String URL_LOGIN_INTERFACE = INTERFACE_URL_DOMAIN + "/api-userlogin?";
    //退出登录接口地址
    public static String URL_EXIT_LOGIN_INTERFACE = INTERFACE_URL_DOMAIN + "/api-userlogout?";
    //志愿首页列表接口
    public static String URL_GET_VOLUNTEER_LIST = INTERFACE_URL_DOMAIN + "/api-wish?score=%1$s&subtype=%2$s&prov_id=%3$s&pagesize=8&break_count=%4$s";
    //志愿tab分类列表 接口
    public static String URL_GET_SCHOOLRANK_TAB_LIST = INTERFACE_URL_DOMAIN + "/api-ranklist?pagesize=8&break_count=%1$s";
    //志愿详细筛选接口地址
    public static String URL_GET_SCHOOLRANK_LIST = INTERFACE_URL_DOMAIN + "/api-rank_school_list?rank_id=%1$s&pagesize=8&break_count=%2$s";
    //志愿院校排名
    public static String URL_GET_SCHOOLINDEX = INTERFACE_URL_DOMAIN + "/api-allrank?";
    //志愿院校录取分数线
    public static String URL_GET_SCHOOLINDEX_20 = INTERFACE_URL_DOMAIN + "/api-school_entry?";
    //志愿通过地域查询院校列表
    public static String URL_SEARCHSCHOOL_BYAREAINDEX = INTERFACE_URL_DOMAIN + "/api-area_index?prov_id=%1$s";
    //根据城市ID获取城市下院校的接口地址
    public static String URL_GET_CHSCHOOLLIST_BYCITY = INTERFACE_URL_DOMAIN + "/api-area_school?city_id=%1$s&pagesize=10&break_count=%2$s";
    //根据TAGID获取院校的接口地址
    public static String URL_GET_CHSCHOOLLIST_BYTAG = INTERFACE_URL_DOMAIN + "/api-tag_school?tag_id=%1$s&pagesize=10&break_count=%2$s";
    //获取院校详情接口
    public static String URL_GET_SCHOOL_DETAILS = INTERFACE_URL_DOMAIN + "/api-school?uni_id=%1$s";
    //获取院校相册列表接口
    public static String URL_GET_SCHOOL_IMAGELIST = INTERFACE_URL_DOMAIN + "/api-school_imglist?uni_id=%1$s";
    //资讯主页tab ID列表
    public static String URL_GET_NEWSINDEX = INTERFACE_URL_DOMAIN + "/api-news?tab_id=0";
    //资讯列表 接口地址
    public static String URL_GET_NEWS_LIST = INTERFACE_URL_DOMAIN + "/api-news_list?tab_id=%1$s&pagesize=12&break_count=%2$s";
    //搜索院校接口
    public static String URL_GET_SEARCHSCHOOL_LIST = INTERFACE_URL_DOMAIN + "/api-search?keyword=%1$s";
    //院校分数线数据
    public static String URL_GET_SCHOOLSCORE_INFO = INTERFACE_URL_DOMAIN + "/api-school_score_list?uni_id=%1$s&prov_id=%2$s";
    //院校专业数据
    public static String URL_GET_SCHOOLMAJOR_INFO = INTERFACE_URL_DOMAIN + "/api-school_major_list?uni_id=%1$s";
    //院校美花接口
    public static String URL_GET_SCHOOLBBEAUTIFL_HUA_LIST = INTERFACE_URL_DOMAIN + "/api-school_huacao?uni_id=%1$s&sex=%2$s&pagesize=12&break_count=%3$s";
    //院校草根接口
    public static String URL_GET_SCHOOLBBEAUTIFL_CAO_LIST = INTERFACE_URL_DOMAIN + "/api-school_huacao?uni_id=%1$s&sex=1&pagesize=12&break_count=%2$s";
    //每日鸡汤 列表
    public static String URL_GET_EVERYDAY_LIST = INTERFACE_URL_DOMAIN + "/api-jitang?pagesize=8&break_count=%1$s";
    //院校订阅
    public static String URL_GET_SCHOOL_SIGN = INTERFACE_URL_DOMAIN + "/api-focus?uni_id=%1$s";
    //取消院校关注
    public static String URL_GET_SCHOOL_UNSIGN = INTERFACE_URL_DOMAIN + "/api-nofocus?uni_id=%1$s";
    //用户院校关注列表
    public static String URL_GET_MY_SCHOOL_LIST = INTERFACE_URL_DOMAIN + "/api-myfocus?";
    //完善个人信息提交
    public static String URL_GET_COMPLETE_USERINFO = INTERFACE_URL_DOMAIN + "/api-user_fullinfo?prov_id=%1$s&subtype=%2$s&xingzuo_id=%3$s";
    //获取我的问答列表
    public static String URL_GET_QUESTION_ANSWER_INDEX = INTERFACE_URL_DOMAIN + "/api-question_index?pagesize=12&break_count=%1$s";
    //发布问题
    public static String URL_GET_QUESTION_ANSWER_RELEASE = INTERFACE_URL_DOMAIN + "/api-question_publish?content=%1$s";
    //获取我的提问列表
    public static String URL_GET_MY_QUESTION_LIST = INTERFACE_URL_DOMAIN + "/api-question_myask?pagesize=12&break_count=%1$s";
    //获取我的回复列表
    public static String URL_GET_MY_ANSWER_LIST = INTERFACE_URL_DOMAIN + "/api-question_myreply?pagesize=12&break_count=%1$s";
    //获取问答详情
    public static String URL_GET_QUESTION_INFO = INTERFACE_URL_DOMAIN + "/api-question_detail?question_id=%1$s&pagesize=12&break_count=%2$s";
    //发布评论
    public static String URL_POST_QUESTION_REPLY = INTERFACE_URL_DOMAIN + "/api-question_reply?question_id=%1$s&parent_id=%2$s&content=%3$s";
    //获取用户信息
    public static String URL_GET_USERINFO = INTERFACE_URL_DOMAIN + "/api-user_info?";
    //获取一分一段数据
    public static String URL_GET_ASTSCORE_INTERFACE = INTERFACE_URL_DOMAIN + "/api-tool_score_query?prov_id=%1$s";
    /**
     * Two arguments in order: province id, then subtype.
     */
    public static String URL_GET_PROVLINE_INTERFACE = INTERFACE_URL_DOMAIN + "/api-tool_batch_line?prov_id=%1$s&subtype=%2$s";
    /**
     * Three arguments: province id, subtype, then school id. Swapping them silently builds a valid
     * but different query.
     */
    public static String URL_GET_SCHOOLENROLL_INTERFACE = INTERFACE_URL_DOMAIN + "/api-tool_school_line?prov_id=%1$s&subtype=%2$s&uni_id=%3$s";
    /**
     * Page size is fixed at 12, and break_count is the fourth argument. String.format inserts the
     * major name as given and does not percent-encode it.
     */
    public static String URL_GET_TOOLSPECIALTY_INTERFACE = INTERFACE_URL_DOMAIN + "/api-tool_major_line?prov_id=%1$s&subtype=%2$s&major_name=%3$s&pagesize=12&break_count=%4$s";
    /**
     * Single argument, the school name, inserted without encoding like every other placeholder
     * here.
     */
    public static String URL_GET_SCHOOLREAL_INTERFACE = INTERFACE_URL_DOMAIN + "/api-tool_school_verify?uni_name=%1$s";
    //通过地理位置获取省份和类型
    public static String URL_GET_PROVINFO_BYGPS = INTERFACE_URL_DOMAIN + "/api-user_location?lat=%1$s&lng=%2$s";
    //意见反馈
    public static String URL_FEEDBACK_INTERFACE = INTERFACE_URL_DOMAIN + "/api-user_feedback?content=%1$s&phoneinfo=%2$s";
    //首次360启动下载接口地址
    public static String First360_APP_URL = INTERFACE_URL_DOMAIN + "/api-download?app=360";
    /**
     * The trailing slash lets a file name be appended directly, for example prefix + "a.jpg". The
     * three prefixes use the image domain rather than the API domain.
     */
    public static String SchoolInfo_Beautful_BeforURL = INTERFACE_URL_IMG_DOMAIN + "/rq/";
    /**
     * Follows the same slash-terminated prefix rule as the line above.
     */
    public static String SchoolInfo_IMAGELIST_BeforURL = INTERFACE_URL_IMG_DOMAIN + "/sch_img/";
    /**
     * Also slash-terminated, so a header file name is concatenated without adding a separator.
     */
    public static String SchoolInfo_Header_BeforURL = INTERFACE_URL_IMG_DOMAIN + "/college_header/";

    /**
     * Two arguments in order, user id then sign; the coupon and cash pages share this shape.
     */
    public static String H5_Take_Youhuijuan = INTERFACE_URL_DOMAIN + "/majorapp-coupon?uid=%1$s&sign=%2$s";
    public static String H5_My_Youhuijuan = INTERFACE_URL_DOMAIN + "/majorapp-cash?uid=%1$s&sign=%2$s";
    /**
     * Has no placeholder, so it can be used as is, without formatting.
     */
    public static String H5_SearchSchoolBySpecialty = INTERFACE_URL_DOMAIN + "/app_zhuanye";
    /**
     * One argument, the major code, fills major_code.
     */
    public static String H5_SchoolBySpecialtyInfo = INTERFACE_URL_DOMAIN + "/majorapp-intro?major_code=%1$s";
    /**
     * One argument fills the cid parameter.
     */
    public static String H5_School_life = INTERFACE_URL_DOMAIN + "/majorapp-collegeintro?cid=%1$s";
    //新版志愿工具箱
    //专业推荐学校页面
    public static String major_recommend = INTERFACE_URL_DOMAIN + "/api-major_recommend?major_type=%1$s";
    //专业搜索页面-推荐用分类
    public static String major_list = INTERFACE_URL_DOMAIN + "/api-major_list?parent_id=%1$s";
    //专业搜索页面-热门搜索
    public static String major_search_hot = INTERFACE_URL_DOMAIN + "/api-major_search_hot";
    //专业搜索页面
    public static String major_search = INTERFACE_URL_DOMAIN + "/api-major_search?keyword=%1$s";
    //专业详情主页
    public static String major_detail = INTERFACE_URL_DOMAIN + "/api-major_detail?major_id=%1$s";
    //专业详情页面-就业前景
    public static String major_job_prospect = INTERFACE_URL_DOMAIN + "/api-major_job_prospect?major_id=%1$s";
    //专业详情页面-相关院校
    public static String major_related_school = INTERFACE_URL_DOMAIN + "/api-major_related_school?major_id=%1$s&pagesize=10&break_count=%2$s";
    //专业详情页面-薪资待遇
    public static String major_salary = INTERFACE_URL_DOMAIN + "/api-major_salary?major_id=%1$s";
    //专业取消订阅
    public static String major_nofocus = INTERFACE_URL_DOMAIN + "/api-major_nofocus?major_id=%1$s";
    //专业订阅
    public static String major_focus = INTERFACE_URL_DOMAIN + "/api-major_focus?major_id=%1$s";
    //上传umengdevice_token
    public static String umeng_device_token = INTERFACE_URL_DOMAIN + "/api-user_umeng_device_token?device_token=%1$s";
    /**
     * One argument, the news id, fills the id parameter of this page address.
     */
    public static String H5_News_Info = INTERFACE_URL_DOMAIN + "/majorapp-news?id=%1$s";
    //空格字符串，用于在TextView中通过空格隔开
    public static String BLANK = "        ";
    //应用名称
    public static String APP_NAME = "高考帮";
    //用户信息缓存标志

    public static String userInfo_Cache_FLAG = "userInfo_Cache_FLAG";

    //控制log日志打印 true是真打印 false 不打印
    public static boolean allowprint = true;
}
