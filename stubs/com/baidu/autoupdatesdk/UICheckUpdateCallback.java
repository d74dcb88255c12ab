/*
 * Stand-in for Baidu's auto-update SDK callback (com.baidu.autoupdatesdk.UICheckUpdateCallback),
 * which can't be had here. Read from its one caller (AboutActivity).
 */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onNoUpdateFound();

    void onCheckComplete();
}
