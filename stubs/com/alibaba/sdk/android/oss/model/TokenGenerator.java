/*
 * Stand-in for Alibaba Cloud's OSS SDK TokenGenerator (com.alibaba.sdk.android.oss.model), which
 * can't be had here: signs a request.
 */
package com.alibaba.sdk.android.oss.model;

public interface TokenGenerator {
    String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders,
                         String resource);
}
