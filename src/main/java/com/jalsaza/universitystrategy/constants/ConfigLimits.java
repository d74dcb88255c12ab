/*
 * Holds tunable limits as public static, non-final fields that any code can change at run time: a
 * 60 MiB (62,914,560-byte) cache cap, click-debounce intervals and refusal counts, progress and
 * prompt throttling intervals, and a pull-to-refresh distance of 160 dp.
 */
package com.jalsaza.universitystrategy.constants;

/**
 * @desc 配置
 */
public class ConfigLimits {
    /**
     * 缓存大小
     */
    public static long maxCacheBytes = 60L * 1024 * 1024;

    /**
     * 电台上一首/下一首按钮连点：距上次点击不足此间隔（毫秒）的点击不处理，
     * 最多连续忽略 trackClickMaxRefusals 次
     */
    public static long trackClickInterval = 2000;

    /**
     * 电台上一首/下一首按钮连点时最多连续忽略的点击次数，之后的一次点击照常处理
     */
    public static long trackClickMaxRefusals = 10;

    /**
     * 下载进度上报的最小间隔（毫秒）：距上次上报不足此时长的进度更新不再上报
     */
    public static long progressInterval = 1000;

    /**
     * “已到最后一个”提示的最小间隔（毫秒）：滑到最后一页后，距上次尝试不足此间隔时不再提示
     */
    public static long lastPagePromptInterval = 2 * 1000;

    /**
     * 下拉刷新：松手时下拉距离超过此值（dp）才刷新
     */
    public static long pullRefreshDistanceDp = 8*20;

    /**
     * 通知栏按钮连点：间隔（毫秒）内的再次点击不处理，最多连续忽略的次数
     */
    public static long NEXT_CLICK_INTERVAL = 1000;

    public static int NEXT_CLICK_MAX_COUNT = 3;
}
