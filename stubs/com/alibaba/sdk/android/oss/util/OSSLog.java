/*
 * Stand-in for Alibaba Cloud's OSS SDK OSSLog (com.alibaba.sdk.android.oss.util), which can't be had
 * here: switches the storage log on.
 */
package com.alibaba.sdk.android.oss.util;

public class OSSLog {
    private static boolean enabled;

    public static void enableLog() {
        enabled = true;
    }
}
