/*
 * Builds a full-screen popup that shows a cost and a notice with pay and cancel actions, and can
 * carry out the pay request itself. Callers fill it through setGoldNum, setNotice and setPayUrl
 * before a pay tap, since each setter only writes a value that the views or onClick read later. A
 * pay tap reports action 1 to the PayListener, then either dismisses at once or sends payUrl
 * through HttpUtils and reports the parsed result as a snackbar or error tip. Both request
 * outcomes close the popup one second later through dismissDelayed.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;

/**
 * Unlock notice popup - shows the gold cost, a notice and pay/cancel options
 */
public class UnlockNoticePopup extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private Activity activity;
    private TextView goldNumText;
    private TextView noticeText;
    /**
     * Target for requestPay; when null or empty, a pay tap just dismisses the popup.
     */
    private String payUrl;

    /**
     * Notified on every pay tap, before any request is sent; may be null.
     */
    private PayListener payListener;

    public interface PayListener {
        void onPay(int actionType);
    }

    public void setPayListener(PayListener listener) {
        this.payListener = listener;
    }

    public UnlockNoticePopup(Activity context) {
        super(context);
        initView(context);
    }

    private void initView(Activity context) {
        this.activity = context;
        // Inflated with a null parent because the PopupWindow itself hosts the view through
        // setContentView.
        this.contentView = LayoutInflater.from(context)
                .inflate(R.layout.view_popup_unlock_notice, null);

        contentView.findViewById(R.id.tvPay).setOnClickListener(this);
        contentView.findViewById(R.id.tvCancel).setOnClickListener(this);
        goldNumText = (TextView) contentView.findViewById(R.id.tvGoldNum);
        noticeText = (TextView) contentView.findViewById(R.id.tvNotice);

        setContentView(contentView);
        // The full-screen size lets the touch listener see taps outside the visible panel.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // Treats any touch released above the top edge of pop_layout as a dismiss; e.g. with
        // pop_layout starting at y=800, a release at y=300 closes the popup while one at y=900
        // does not.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (contentView != null) {
                    int height = 0;
                    // If pop_layout cannot be looked up, the popup closes at once, and height
                    // stays 0 so no later release dismisses again.
                    try {
                        height = contentView.findViewById(R.id.pop_layout).getTop();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismiss();
                    }
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                }
                // Consuming every event keeps the listener receiving the ACTION_UP that follows
                // ACTION_DOWN.
                return true;
            }
        });
    }

    public void setGoldNum(String goldNum) {
        if (goldNumText != null) {
            // An empty or null amount shows a bare "0" with no unit suffix; otherwise the suffix
            // is appended, so "20" displays as "20" followed by the unit.
            if (TextUtils.isEmpty(goldNum)) {
                goldNumText.setText("0");
            } else {
                goldNumText.setText(goldNum + "金砖");
            }
        }
    }

    public void setNotice(String notice) {
        // An empty notice leaves whatever text the layout already shows.
        if (!TextUtils.isEmpty(notice) && noticeText != null) {
            noticeText.setText(notice);
        }
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPay:
                // The listener fires even when no URL is set, and before any request returns, so
                // it learns only that pay was tapped, not whether it succeeded.
                if (payListener != null) {
                    payListener.onPay(1);
                }
                if (!TextUtils.isEmpty(payUrl)) {
                    requestPay(payUrl);
                } else {
                    dismiss();
                }
                break;
            case R.id.tvCancel:
                dismiss();
                break;
        }
    }

    private void requestPay(String url) {
        // Both callbacks show a message through the stored activity and then schedule the dismiss,
        // so the popup stays open until the server answers or the request fails.
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String rs) {
                StrRspModel model = HttpUtils.fromJson(rs, StrRspModel.class);
                // A null model means the body could not be parsed into StrRspModel; state "1" is
                // the only success value and carries its text in res, while any other state shows
                // errmsg.
                if (model == null) {
                    CommonUtils.showErrorTip(activity, "数据解析失败");
                } else {
                    if ("1".equals(model.state)) {
                        CommonUtils.showSnackbar(activity, model.res, PromptType.SUCCESS);
                    } else {
                        CommonUtils.showErrorTip(activity, model.errmsg);
                    }
                }
                dismissDelayed();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs the base listener's error handling before showing the connection failure
                // tip.
                super.onErrorResponse(error);
                CommonUtils.showErrorTip(activity, R.string.connect_server_fail);
                dismissDelayed();
            }
        });
    }

    /**
     * Posts through goldNumText so the dismiss runs on that view's UI thread 1000 ms later,
     * leaving the popup up while the result message appears; if goldNumText is null, nothing is
     * dismissed.
     */
    private void dismissDelayed() {
        if (goldNumText != null) {
            goldNumText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 1000);
        }
    }

}
