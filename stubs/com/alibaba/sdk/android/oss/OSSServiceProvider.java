/*
 * Stand-in for Alibaba Cloud's OSS SDK OSSServiceProvider (com.alibaba.sdk.android.oss), which can't
 * be had here: hands out the one storage service (see OSSService).
 */
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
    private static final OSSService service = new OSSService();

    public static OSSService getService() {
        return service;
    }
}
