/*
 * Runs the forgot-password screen. The user enters a phone number and taps the countdown label to
 * request a verification code, which starts a 60-second lockout tracked by isCounting. The code
 * value in a successful reply is kept in authCode and also stored through SpUtils under the phone
 * text plus "code". While the user types, a six-character entry is MD5-hashed and compared locally
 * with that value; the result sets authCodeCorrect, which gates submission. Submitting posts type
 * "210" with the phone and the hashed code, and on success opens UserResetPswActivity with the
 * returned user_id and finishes this screen.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.AuthCodeResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ForgetPswResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

public class UserForgetPswActivity extends BaseLoadActivity implements View.OnClickListener {
    private TextView countdownView;
    private EditText accountEdit;
    private EditText authCodeEdit;
    private ImageView authCodeCorrectView;
    /**
     * True from the moment a code is requested until the timer's onFinish; while true, taps on the
     * countdown label are ignored.
     */
    private boolean isCounting = false;
    /**
     * Result of the last local code check; it is cleared whenever the entry is not exactly six
     * characters, so submit is refused until a full, matching code is typed.
     */
    private boolean authCodeCorrect;
    /**
     * Expected code value from the last successful request; an empty string means it has not been
     * loaded, which makes checkAuthCode read it from SpUtils.
     */
    private String authCode = "";

    @Override
    protected void initData() {
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("找回密码");
        actionBars.setLeftImgBack(this);
        countdownView = (TextView) findViewById(R.id.tvCutTime);
        accountEdit = (EditText) findViewById(R.id.etAccount);
        authCodeEdit = (EditText) findViewById(R.id.etAuthConde);
        authCodeCorrectView = (ImageView) findViewById(R.id.ivAuthCodeCorrect);
        bindListeners();

    }

    private void bindListeners() {
        findViewById(R.id.tvCommit).setOnClickListener(this);
        countdownView.setOnClickListener(this);
        authCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an entry of exactly six characters is checked. Typing the fifth character
                // hides the icon, the sixth runs the check, and a seventh hides it again and
                // clears the flag.
                if (s.length() == 6) {
                    checkAuthCode(s.toString().trim());
                } else {
                    authCodeCorrectView.setVisibility(View.INVISIBLE);
                    authCodeCorrect = false;
                }
            }
        });
    }

    /**
     * 校验验证码
     *
     * @param code 输入的验证码
     */
    private void checkAuthCode(String code) {
        // Falls back to the stored value when nothing was received in this screen, such as after a
        // code was requested earlier. The lookup key uses the phone text as it is now, and once
        // authCode is non-empty it is not read again.
        if (TextUtils.isEmpty(authCode)) {
            authCode = SpUtils.getString(accountEdit.getText().toString() + "code");
        }
        // Guards against a null value from the lookup. The typed code is hashed before the
        // comparison, so authCode must hold the MD5 form for a match.
        if (authCode != null && authCode.equals(AppUtils.md5(code))) {
            authCodeCorrect = true;
            authCodeCorrectView.setImageResource(R.drawable.icon_usercenr_vcode_correct);
        } else {
            authCodeCorrect = false;
            authCodeCorrectView.setImageResource(R.drawable.icon_usercenr_major_delete);
        }
        // The icon is shown in both outcomes, as a tick or a cross, and afterTextChanged hides it
        // again once the length leaves six.
        authCodeCorrectView.setVisibility(View.VISIBLE);
    }

    /**
     * 提交手机号和验证码
     */
    protected void submitAuthCode() {
        String phone = accountEdit.getText().toString();
        String code = authCodeEdit.getText().toString();
        if (CommonUtils.validatePhone(this, phone) && CommonUtils.validateCode(this, code)) {
            setLoading(true);
            android.support.v4.util.ArrayMap<String, String> params = new android.support.v4.util.ArrayMap<>();
            params.put("type", "210");
            params.put("mobile", phone);
            // Uses the same MD5 hashing as the local check, so the plain code is never put in the
            // request.
            params.put("authcode", AppUtils.md5(code));
            HttpUtils.getInstance().post(AppConstants.FORGET_PSW_URL, params,
                    new ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            setLoading(false);
                            ForgetPswResModel resModel = HttpUtils.fromJson(response, ForgetPswResModel.class);
                            if (resModel == null) {
                                CommonUtils.showErrorTip(UserForgetPswActivity.this, R.string.info_json_error);
                            } else if ("0".equals(resModel.errcode) && !"0".equals(resModel.state)) {
                                if ("1".equals(resModel.state) && resModel.res != null) {
                                    // Request code 22 is the value onActivityResult tests for.
                                    startActivityForResult(new Intent(UserForgetPswActivity.this, UserResetPswActivity.class).putExtra("user_id", resModel.res.user_id), 22);
                                    finish();
                                }
                            } else {
                                CommonUtils.showErrorTip(UserForgetPswActivity.this, resModel.errmsg);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            setLoading(false);
                        }
                    }).setTag(toString());
        }
    }

    @Override
    public int setContentView() {
        return R.layout.activity_user_forgetpsw;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 22, the reset screen, closes this screen as well.
        if (requestCode == 22 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.tvCutTime:
                // While the countdown runs, the tap is ignored, which limits requests to one per
                // 60 seconds.
                if (!isCounting) {
                    if (CommonUtils.validatePhone(UserForgetPswActivity.this, accountEdit.getText().toString().trim())) {
                        // The timer starts before the request is sent, so even a failed request
                        // keeps the label locked for the full 60 seconds.
                        startCountdown();
                        requestAuthCode();
                    }
                }
                break;
            case R.id.tvCommit:
                // Submission depends on the local check only; the server verifies the hashed code
                // again in submitAuthCode.
                if (authCodeCorrect) {
                    submitAuthCode();
                } else {
                    CommonUtils.showErrorTip(UserForgetPswActivity.this, "请输入正确的验证码");
                }
                break;
        }

    }


    /**
     * 请求发送验证码
     */
    private void requestAuthCode() {
        AppUtils.requestAuthCode(accountEdit.getText().toString(), "210", new ResponseListener() {
            @Override
            public void onResponse(String response) {
                handleAuthCodeResponse(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                CommonUtils.showErrorTip(UserForgetPswActivity.this, "请求发送验证码失败");
            }
        });
    }

    private void handleAuthCodeResponse(String response) {
        AuthCodeResModel resModel = HttpUtils.fromJson(response, AuthCodeResModel.class);
        if (resModel == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if (!"0".equals(resModel.errcode)) {
            CommonUtils.showErrorTip(this, resModel.errmsg);
        } else {
            if ("1".equals(resModel.state)) {
                // Success needs errcode "0", state "1", a non-null res and an authcode other than
                // "8"; every other combination shows the generic failure tip.
                if (resModel.res != null && !"8".equals(resModel.res.authcode)) {
                    CommonUtils.showSnackbar(this, "请求发送验证码成功", PromptType.SUCCESS);
                    authCode = resModel.res.authcode;
                    // Stored under the untrimmed phone text plus "code", the same key
                    // checkAuthCode builds, so the value can be found again for that number.
                    SpUtils.putString(accountEdit.getText().toString() + "code", authCode);
                } else {
                    CommonUtils.showErrorTip(this, "请求发送验证码失败");
                }
            } else {
                CommonUtils.showErrorTip(this, "请求发送验证码失败");
            }
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        countdownView.setTextColor(CommonUtils.getAppColor(R.color.authcode_waitting_textcolor));
        // Runs 60000 ms with 1000 ms ticks, so the label counts down about once a second.
        new AuthCodeTimer(60000, 1000).start();
        isCounting = true;
    }

    /**
     * Updates the countdown label each second and re-enables code requests when time runs out. It
     * writes the activity's isCounting and countdownView directly.
     */
    class AuthCodeTimer extends CountDownTimer {
        AuthCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clearing isCounting here is what lets the next tap on the label request a new code.
            isCounting = false;
            countdownView.setText("发送验证码");
            countdownView.setTextColor(CommonUtils.getAppColor(R.color.authcode_send_textcolor));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isCounting = true;
            // Integer division drops the fraction, so 59400 ms left shows "59秒后重发".
            final long second = millisUntilFinished / 1000;
            countdownView.setText(second + "秒后重发");
        }
    }
}
