/*
 * Declares the callbacks a request reports to: start, then a string response or a Volley error,
 * then finish.
 */
package com.jalsaza.universitystrategy.BaseInfo;

import com.android.volley.VolleyError;

public interface VolleyInterFace {

    public abstract void onStart();

    public abstract void onResponse(String response);

    public abstract void onErrorResponse(VolleyError response);

    public abstract void onFinsh();

}
