/*
 * Stand-in for the IPayNow payment SDK's ReceivePayResult (com.ipaynow.plugin.manager.route.impl),
 * which can't be had here: receives the outcome of a payment.
 */
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams responseParams);
}
