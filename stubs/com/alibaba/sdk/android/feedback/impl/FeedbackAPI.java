/*
 * Stand-in for Alibaba's feedback SDK FeedbackAPI (com.alibaba.sdk.android.feedback.impl), which
 * can't be had here: opening it opens the app's own feedback screen (activity/FeedbackActivity),
 * which posts the text to the replacement server. No context is passed in and the app calls no
 * init, so it starts that screen from the running application (ActivityThread).
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;

import com.jalsaza.universitystrategy.activity.FeedbackActivity;

public class FeedbackAPI {
    public static void openFeedbackActivity() {
        Application app = ActivityThread.currentApplication();
        app.startActivity(new Intent(app, FeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
