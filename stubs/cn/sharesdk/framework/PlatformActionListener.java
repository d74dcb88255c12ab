/*
 * Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework), which can't be had here:
 * the result of a share or sign-in through a platform.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
