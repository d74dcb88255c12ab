/*
 * Payment order response: res carries the order number, amount, signature, currency, charset, app
 * id, notify url and related order fields.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class PayModel extends InterfaceResponseBase {


    public PayModelRes res;

    public static class PayModelRes {


        public String payChannelType;
        public String mhtOrderNo;
        /**
         * mhtOrderAmt is the only int in PayModelRes, so if it is never set it reads as 0 rather
         * than null.
         */
        public int mhtOrderAmt;
        public String mhtSignature;
        public String mhtCurrencyType;
        public String mhtCharset;
        public String appId;
        public String mhtOrderStartTime;
        public String notifyUrl;
        public String mhtOrderType;
        public String mhtSignType;
        public String mhtOrderName;
        public String mhtOrderDetail;
    }
}
