/*
 * log sends its message to debug under the tag "log", so giving debug a body would make log print
 * too.
 */
package com.jalsaza.universitystrategy.utils;

/**
 * 日志工具类，当前为空实现，不输出任何内容
 */

public class LogUtil {

    public static void debug(String tag, String msg) {
    }

    public static void warn(String tag, String msg) {
    }

    public static void info(String tag, String msg) {
    }

    public static void log(String msg) {
        debug("log", msg);
    }
}
