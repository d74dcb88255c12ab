/*
 * Shows an order summary and lets the user pick a payment channel before paying. initView posts
 * either a lesson id, with an optional detail id, or the query pairs of a passed URL, together
 * with the user id and token. bindPayModel then fills in the price, name, number and time from the
 * response. Channel taps record a channel code on the loaded order, and the pay button hands that
 * order to PayManager. When the payment callback reports "00", user info is refreshed and the
 * screen closes, telling the caller by result code in lesson mode or by a "finishBrowser" event in
 * URL mode.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.PayModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PayManager;
import com.jalsaza.universitystrategy.utils.PermissionManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.ServerApiManager;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

import java.util.Map;

/**
 * 支付选择
 */
public class PayChooseActivity extends BaseLoadActivity implements View.OnClickListener, ReceivePayResult {
    private TextView priceView;
    private TextView orderNameView;
    private TextView orderIdView;
    private TextView orderTimeView;
    private TextView bottomPriceView;
    private View aliTab;
    private View wechatTab;
    private View unionTab;
    /**
     * The highlighted channel row; it starts as the WeiXin row, which matches the default code the
     * pay button applies when none was chosen.
     */
    private View selectedView;
    /**
     * Request body shared by both order requests; parseParams adds the URL's query pairs to it.
     */
    private Map<String, String> params;
    private View unionPayTab;
    /**
     * Null until the order request returns; channel choice and the pay button do nothing while it
     * or its res is null.
     */
    private PayModel payModel;
    /**
     * Whether this extra is present decides between URL mode and lesson mode throughout, including
     * the result sent back on exit.
     */
    private String url;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_pay_choose;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        UserInfoModelNew userInfo = SpUtils.getUserInfo();
        priceView = (TextView) findViewById(R.id.tv_price);
        findViewById(R.id.tv_click).setOnClickListener(this);
        orderNameView = (TextView) findViewById(R.id.tv_order_name);
        orderIdView = (TextView) findViewById(R.id.tv_order_id);
        orderTimeView = (TextView) findViewById(R.id.tv_info05);
        wechatTab = findViewById(R.id.iv_state01);
        bottomPriceView = (TextView) findViewById(R.id.tv_price_bottom);
        wechatTab.setSelected(true);
        selectedView = wechatTab;
        aliTab = findViewById(R.id.iv_state02);
        unionTab = findViewById(R.id.iv_state03);
        actionBars.setTitle("支付");
        actionBars.setLeftImgBack(this);
        unionPayTab = findViewById(R.id.tv_pay_uni);
        unionPayTab.setOnClickListener(this);
        findViewById(R.id.tv_pay_ali).setOnClickListener(this);
        findViewById(R.id.tv_pay_wechat).setOnClickListener(this);
        params = new ArrayMap<>();
        params.put("uid", userInfo.user_id);
        params.put("gkptoken", AppUtils.computeUserToken(userInfo.user_id));
        if (TextUtils.isEmpty(url)) {
            String lessonId = getIntent().getStringExtra("lessonid");
            params.put("lessonid", lessonId);
            String detailId = getIntent().getStringExtra("detailid");
            if (!TextUtils.isEmpty(detailId)) {
                params.put("detailid", detailId);
            }
            HttpUtils.getInstance().post(AppConstants.PAY_ORDER_URL, params, new ResponseListener() {
                @Override
                public void onResponse(String result) {
                    bindPayModel(result);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    error.printStackTrace();
                }
            });
        } else {
            parseParams(url);
            HttpUtils.getInstance().post(AppConstants.PAY_URL_BY_PARAMS, params, new ResponseListener() {
                @Override
                public void onResponse(String result) {
                    bindPayModel(result);
                }
            });
        }
    }

    private void bindPayModel(String result) {
        payModel = HttpUtils.parseJson(result, PayModel.class);
        // A parse failure or a missing res leaves the fields blank, and paying stays disabled.
        if (payModel == null || payModel.res == null) {
            return;
        }
        String price = formatAmount(payModel.res.mhtOrderAmt);
        priceView.setText(price);
        bottomPriceView.setText(price);
        orderNameView.setText(payModel.res.mhtOrderName);
        orderIdView.setText(payModel.res.mhtOrderNo);
        orderTimeView.setText(formatOrderTime(payModel.res.mhtOrderStartTime));
    }

    /**
     * Copies query pairs into params and renames an "id" key to "gold_id"; the text before "?" is
     * dropped, and if there is no "?" the whole string is read as pairs. For "p?id=5&a=b" the text
     * becomes "gold_id=5&a=b": the first pass finds '&' at index 9 and stores gold_id=5, the next
     * finds none and stores a=b, and the loop ends. A piece with no "=" is stored with an empty
     * value.
     */
    private void parseParams(String url) {
        String paramsUrl = url.replace("?id=", "?gold_id=").replace("&id=", "&gold_id=");
        char split = '&';
        int startIndex = paramsUrl.indexOf("?");
        if (startIndex != -1) {
            paramsUrl = paramsUrl.substring(startIndex + 1);
        }
        int index = 0;
        int splitIndex;
        do {
            splitIndex = paramsUrl.indexOf(split, index);
            // Adding 1 turns "not found" (-1) into 0, which both picks the last-piece branch and
            // ends the loop.
            splitIndex = splitIndex + 1;
            String param;
            if (splitIndex > 0) {
                param = paramsUrl.substring(index, splitIndex - 1);
                index = splitIndex;
            } else {
                param = paramsUrl.substring(index);
            }

            String[] nameValue = param.split("=");
            String name = nameValue[0];
            String value = "";
            if (nameValue.length != 1) {
                value = nameValue[1];
            }
            params.put(name, value);

        } while (splitIndex > 0);
    }

    /**
     * Expects at least 12 characters laid out as year (4), month (2), day (2), hour (2) and minute
     * (2), and renders them with Chinese date markers and a colon. Anything shorter, or empty, is
     * returned unchanged; characters after the twelfth are dropped.
     */
    private String formatOrderTime(String data) {
        String result = data;
        if (!TextUtils.isEmpty(data) && data.length() >= 12) {
            result = data.substring(0, 4) + "年" + data.substring(4, 6) + "月";
            result += data.substring(6, 8) + "日 ";
            result += data.substring(8, 10) + ":" + data.substring(10, 12);
        }
        return result;
    }

    /**
     * Treats the amount as hundredths and pads the fraction to two digits: 7 gives "¥0.07", 45
     * gives "¥0.45", 300 gives "¥3.00" and 1205 gives "¥12.05".
     */
    private String formatAmount(int amount) {
        String result = null;
        if (amount < 10) {
            result = "¥0.0" + amount;
        } else if (amount < 100) {
            result = "¥0." + amount;
        } else {
            int last = amount % 100;
            int first = amount / 100;
            if (last == 0) {
                result = "¥" + first + ".00";
            } else if (last < 10) {
                result = "¥" + first + ".0" + last;
            } else {
                result = "¥" + first + "." + last;
            }
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pay_ali: {
                selectChannel(aliTab, PayManager.PayChannel.ZhiFuBao);
            }
            break;
            case R.id.tv_pay_wechat: {
                selectChannel(wechatTab, PayManager.PayChannel.WeiXin);
            }
            break;
            case R.id.tv_pay_uni: {
                // If the check fails, the YinLian channel is chosen only later, in
                // onRequestPermissionsResult for the same request code.
                if (PermissionManager.getInstance().checkPhonePermission(this, PermissionManager.getInstance().storageRequestCode)) {
                    selectChannel(unionTab, PayManager.PayChannel.YinLian);
                }
            }
            break;
            case R.id.tv_click: {
                if (payModel != null && payModel.res != null) {
                    // No channel picked yet means the WeiXin default, matching the tab highlighted
                    // at start.
                    if (TextUtils.isEmpty(payModel.res.payChannelType)) {
                        payModel.res.payChannelType = PayManager.PayChannel.WeiXin.code;
                    }
                    PayManager.getInstance().pay2(this, payModel.res);
                }
            }
            break;
            // The action bar's back image was given this listener, so its taps land here.
            default:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionManager.getInstance().storageRequestCode) {
            if (PermissionManager.getInstance().hasPhonePermission(this)) {
                selectChannel(unionTab, PayManager.PayChannel.YinLian);
            } else {
                CommonUtils.showErrorTip(this, "无法读取您的手机状态,请在应用程序设置-权限中开启相关权限");
            }
        }
    }

    private void selectChannel(View view, PayManager.PayChannel channel) {
        // Ignored before the order loads or when the channel is already the current one, which
        // keeps the highlight and the order's channel code in step.
        if (payModel == null || payModel.res == null || channel.code.equals(payModel.res.payChannelType)) {
            return;
        }
        view.setSelected(true);
        selectedView.setSelected(false);
        selectedView = view;
        payModel.res.payChannelType = channel.code;
    }

    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        // Any other response code leaves the screen open.
        if ("00".equals(responseParams.respCode)) {
            ServerApiManager.getInstance().refreshUserInfo();
            if (TextUtils.isEmpty(url)) {
                setResult(RESULT_OK);
            } else {
                de.greenrobot.event.EventBus.getDefault().post("finishBrowser");
            }
            finish();
            overridePendingTransition(R.anim.activity_back_from_left, R.anim.activity_back_to_right);
        }
    }

    @Override
    public void onBackPressed() {
        // Only lesson mode reports a cancel result to the caller.
        if (TextUtils.isEmpty(url)) {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }
}
