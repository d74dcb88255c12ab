/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which can't be had here: no push
 * service can be reached, so the app gets no client id (null) and no pushes.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
    }

    public String getClientid(Context context) {
        return null;
    }
}
