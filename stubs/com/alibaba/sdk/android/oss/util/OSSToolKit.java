/*
 * Stand-in for Alibaba Cloud's OSS SDK OSSToolKit (com.alibaba.sdk.android.oss.util), which can't be
 * had here: signs request content with the secret key (HMAC-SHA1, Base64) as "OSS <key>:<signature>".
 */
package com.alibaba.sdk.android.oss.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {
    public static String generateToken(String accessKey, String secretKey, String content) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(utf8), "HmacSHA1"));
            String signature = Base64.encodeToString(mac.doFinal(content.getBytes(utf8)), Base64.NO_WRAP);
            return "OSS " + accessKey + ":" + signature;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
