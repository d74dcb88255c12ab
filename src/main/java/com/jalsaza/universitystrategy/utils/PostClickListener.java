/*
 * Click listener that opens a post's detail page, passing the stored id and type to
 * AppUtils.openPostByType.
 */
package com.jalsaza.universitystrategy.utils;

import android.app.Activity;
import android.view.View;

/**
 * 点击打开帖子详情，按帖子类型打开对应页面
 */
public class PostClickListener implements View.OnClickListener {
    private final String postId;
    private final String type;

    public PostClickListener(String postId, String type) {
        this.postId = postId;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // The view's context must be an Activity, or the cast throws.
        AppUtils.openPostByType((Activity) v.getContext(), false, null, type, postId);
    }
}
