/*
 * Stand-in for Alibaba Cloud's OSS SDK OSSBucket (com.alibaba.sdk.android.oss.storage), which can't
 * be had here: a named bucket of stored files.
 */
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {
    final String name;

    public OSSBucket(String name) {
        this.name = name;
    }
}
