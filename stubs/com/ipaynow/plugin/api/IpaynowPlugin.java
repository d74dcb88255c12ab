/*
 * Stand-in for the IPayNow payment SDK's IpaynowPlugin (com.ipaynow.plugin.api), which can't be had
 * here: a billing stand-in. No payment can be made here, so every pay() is answered "unpaid"
 * (respCode "01") to the result receiver at once. Only a test may set another answer, through
 * setTestResult.
 */
package com.ipaynow.plugin.api;

import android.content.Context;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    private static final IpaynowPlugin instance = new IpaynowPlugin();
    private static String testRespCode;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    /**
     * For tests only: the respCode every later pay() answers ("00" = paid); null goes back to
     * "unpaid".
     */
    public static void setTestResult(String respCode) {
        testRespCode = respCode;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    /**
     * Pays the order described by the signed request string.
     */
    public void pay(String preSignStr) {
        ResponseParams response = new ResponseParams();
        if (testRespCode != null) {
            response.respCode = testRespCode;
        } else {
            response.respCode = "01";
            response.errorCode = "PE001";
            response.respMsg = "支付服务不可用";
        }
        if (receiver != null) {
            receiver.onIpaynowTransResult(response);
        }
    }
}
