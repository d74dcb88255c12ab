package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 分页请求的状态
 */

public class NetRequestStateBean {

    /**
     * 上一次请求是否有数据
     */
    public boolean hasData;
    /**
     * 已经加载的页数（刷新时为0）
     */
    public int requestCount;

}
