/*
 * Base callback for Volley string requests. Subclasses supply onResponse, and errors are only
 * logged unless a subclass overrides that. onResponseError lets a handler stop early on
 * unparseable or failed replies.
 */
package com.jalsaza.universitystrategy.utils;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;

/**
 * 网络请求的回调：onResponse 收到返回的文本，出错时默认只记录日志
 */
public abstract class ResponseListener implements Response.Listener<String>, Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        LogUtil.warn("http", "请求失败：" + error);
    }

    /**
     * 返回内容无法解析或state为"0"时提示错误并返回true
     */
    public boolean onResponseError(Activity activity, String response) {
        InterfaceResponseBase base = HttpUtils.parseJson(response, InterfaceResponseBase.class);
        if (base == null) {
            CommonUtils.showErrorTip(activity, R.string.info_json_error);
            return true;
        }
        // Checked only after parsing succeeds. Any state other than "0", including a missing one,
        // counts as success and returns false.
        if ("0".equals(base.state)) {
            CommonUtils.showErrorTip(activity, base.errmsg);
            return true;
        }
        return false;
    }
}
