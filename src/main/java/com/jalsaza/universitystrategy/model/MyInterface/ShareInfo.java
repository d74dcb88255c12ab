/*
 * Plain share fields of a web page; needshare is text, not boolean.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 网页的分享信息
 */

public class ShareInfo {

    public String shareTitle;
    public String shareDsc;
    public String shareIcon;
    public String shareUrl;
    /**
     * 是否显示分享按钮  yes是显示
     */
    public String needshare;

}
