package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * Older version's home news flash: a title and the page it opens.
 */
public class IndexSpeedNewsModel {
    public String title; // 快讯标题
    public String url; // 快讯链接地址
}
