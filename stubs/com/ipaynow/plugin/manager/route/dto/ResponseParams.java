/*
 * Stand-in for the IPayNow payment SDK's ResponseParams (com.ipaynow.plugin.manager.route.dto),
 * which can't be had here: the outcome of a payment. respCode "00" means paid, "01" failed, "02"
 * cancelled.
 */
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
