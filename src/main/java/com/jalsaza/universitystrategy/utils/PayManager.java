/*
 * Starts an Ipaynow payment from an order the server returned. The order fields are joined into
 * one key=value string and handed to the plugin, which reports the outcome to the calling
 * activity. One shared instance is created lazily under the class lock.
 */
package com.jalsaza.universitystrategy.utils;

import android.app.Activity;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.jalsaza.universitystrategy.model.interfaceModel.PayModel;

/**
 * 现在支付：按服务器下发的订单参数发起支付，结果回到页面的 onIpaynowTransResult
 */
public class PayManager {
    private static PayManager instance;

    /**
     * 支付渠道及其渠道代码
     */
    public enum PayChannel {
        YinLian("11"), ZhiFuBao("12"), WeiXin("13");

        public final String code;

        PayChannel(String code) {
            this.code = code;
        }
    }

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * @param activity 需实现 ReceivePayResult 以接收支付结果
     */
    public void pay2(Activity activity, PayModel.PayModelRes order) {
        // Field names and order are sent exactly as built here; the signature and sign type are
        // read from the order rather than computed on the device.
        String preSign = "appId=" + order.appId
                + "&mhtCharset=" + order.mhtCharset
                + "&mhtCurrencyType=" + order.mhtCurrencyType
                + "&mhtOrderAmt=" + order.mhtOrderAmt
                + "&mhtOrderDetail=" + order.mhtOrderDetail
                + "&mhtOrderName=" + order.mhtOrderName
                + "&mhtOrderNo=" + order.mhtOrderNo
                + "&mhtOrderStartTime=" + order.mhtOrderStartTime
                + "&mhtOrderType=" + order.mhtOrderType
                + "&notifyUrl=" + order.notifyUrl
                + "&payChannelType=" + order.payChannelType
                + "&mhtSignature=" + order.mhtSignature
                + "&mhtSignType=" + order.mhtSignType;
        // The activity must implement ReceivePayResult, or this cast throws ClassCastException
        // before the plugin is called.
        IpaynowPlugin.getInstance().init(activity).setCallResultReceiver((ReceivePayResult) activity).pay(preSign);
    }
}
