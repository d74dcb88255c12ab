/*
 * Stand-in for Baidu's auto-update SDK entry (com.baidu.autoupdatesdk.BDAutoUpdateSDK), which can't
 * be had here: no update service can be reached, so a check finds no newer version: it tells the
 * callback that none was found, then that the check is over.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {
    public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
        callback.onNoUpdateFound();
        callback.onCheckComplete();
    }
}
