/*
 * Stand-in for Alibaba's feedback SDK FeedbackAPI (com.alibaba.sdk.android.feedback.impl), which
 * can't be had here: its feedback screen and service are not available, so opening it only logs.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

public class FeedbackAPI {
    public static void openFeedbackActivity() {
        Log.w("FeedbackAPI", "feedback service not available");
    }
}
