/*
 * Stand-in for the OneAPM monitoring agent's OneApmAgent (com.oneapm.agent.android), which can't
 * be had here: takes the token, starts nothing.
 */
package com.oneapm.agent.android;

import android.content.Context;

public class OneApmAgent {
    private String token;

    public static OneApmAgent init(Context context) {
        return new OneApmAgent();
    }

    public OneApmAgent setToken(String token) {
        this.token = token;
        return this;
    }

    public void start() {
    }
}
