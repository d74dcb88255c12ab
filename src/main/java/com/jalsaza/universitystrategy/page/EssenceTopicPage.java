/*
 * Reuses HotTopicPage with list type "3", loading only when the pager shows index 2.
 */
package com.jalsaza.universitystrategy.page;

import android.app.Activity;
import android.support.v4.view.ViewPager;

/**
 * 精华话题: the third tab.
 */
public class EssenceTopicPage extends HotTopicPage {

    public EssenceTopicPage(Activity activity, ViewPager tabPager) {
        super(activity, tabPager, "3", 2);
    }
}
