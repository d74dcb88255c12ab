/*
 * Opens a user's page through AppUtils.openUserCenter when a view is clicked. The user comes from
 * the constructor, or, if none was given, from the UserInfoModelNew stored in the clicked view's
 * tag under R.id.user_info. The context-only constructor lets one listener serve many views, each
 * tagged with its own user.
 */
package com.jalsaza.universitystrategy.utils;

import android.content.Context;
import android.view.View;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

/**
 * 用户点击事件监听
 */
public class UserClickListener implements View.OnClickListener
{

    private Context context;
    private String userId;
    private String avatarUrl;
    private String role;

    public UserClickListener(Context context, UserInfoModelNew user)
    {
        this.context = context;
        // With a null user the fields stay null, so clicks fall back to the view tag.
        if (user != null)
        {
            this.userId = user.user_id;
            this.avatarUrl = user.avatar;
            this.role = user.role;
        }
    }

    public UserClickListener(Context context, String userId, String avatarUrl, String role)
    {
        this.context = context;
        this.userId = userId;
        this.avatarUrl = avatarUrl;
        this.role = role;
    }

    public UserClickListener(Context context)
    {
        this.context = context;
    }

    @Override
    public void onClick(View v)
    {
        // Only userId decides the path; avatarUrl and role are passed on even when null.
        if (userId != null)
        {
            AppUtils.openUserCenter(context, userId, avatarUrl, role);
        }
        else
        {
            UserInfoModelNew userInfo = (UserInfoModelNew) v.getTag(R.id.user_info);
            // A view without that tag ignores the click.
            if (userInfo != null)
            {
                AppUtils.openUserCenter(context, userInfo.user_id, userInfo.avatar, userInfo.role);
            }
        }
    }
}
