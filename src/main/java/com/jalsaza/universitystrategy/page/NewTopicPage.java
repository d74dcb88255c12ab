/*
 * Reuses HotTopicPage with list type "2", loading when the pager shows index 1.
 */
package com.jalsaza.universitystrategy.page;

import android.app.Activity;
import android.support.v4.view.ViewPager;

/**
 * 最新话题: the second tab.
 */
public class NewTopicPage extends HotTopicPage {

    public NewTopicPage(Activity activity, ViewPager tabPager) {
        super(activity, tabPager, "2", 1);
    }
}
