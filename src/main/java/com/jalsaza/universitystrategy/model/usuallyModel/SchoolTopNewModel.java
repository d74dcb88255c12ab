/*
 * Carries just a headline's title; no link or id is kept.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

/**
 * 志愿首页的头条
 */

public class SchoolTopNewModel {
    public String title;
}
