/*
 * Stand-in for Alibaba Cloud's OSS SDK AccessControlList (com.alibaba.sdk.android.oss.model), which
 * can't be had here: who may read stored files.
 */
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
    PRIVATE
}
