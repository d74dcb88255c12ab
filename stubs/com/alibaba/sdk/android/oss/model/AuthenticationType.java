/*
 * Stand-in for Alibaba Cloud's OSS SDK AuthenticationType (com.alibaba.sdk.android.oss.model), which
 * can't be had here: how requests are signed.
 */
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
    ORIGIN_AKSK
}
