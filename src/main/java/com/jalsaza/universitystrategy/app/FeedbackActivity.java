/*
 * Collects feedback text and sends it in a single request built from URL_FEEDBACK with the encoded
 * text, a version and device string, the user id and a token. Cancel and the back key close the
 * screen without sending. Sending rejects blank input, shows the status tip while the request
 * runs, and closes the screen only when errcode is "0".
 */
package com.jalsaza.universitystrategy.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.net.URLEncoder;

/*
 * 意见反馈
 */
public class FeedbackActivity extends mBaseActivity implements View.OnClickListener {
	private TextView tvCancel, tvSend;
	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		super.onCreate(savedInstanceState);
		initLayout();
		initListener();
		initData();
	}

	/**
	 * Closes the screen at once, with no confirmation, and any typed text is discarded.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * 初始化layout
	 */
	private void initLayout() {
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvSend = (TextView) findViewById(R.id.tvSend);
		etContent = (EditText) findViewById(R.id.etContent);
	}

	/**
	 * 初始化侦听器
	 */
	private void initListener() {
		tvCancel.setOnClickListener(this);
		tvSend.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
	}

	/**
	 * 取消
	 */
	private void cancel() {
		this.finish();
	}

	/**
	 * 发送
	 */
	private void send() {
		// 检查意见反馈内容
		if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
			// Whitespace-only input counts as empty; the same trimmed text is what gets sent.
			ToastUtil.show(getApplicationContext(), R.string.info_input_feedback_content_error);
			return;
		}

		// 获取接口参数
		String version = "";

		try {
			// If the package lookup throws, version stays empty and the request is still sent.
			version = "versionName" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "Model: " + android.os.Build.MODEL + ", sdk:" + android.os.Build.VERSION.SDK + ", android:"
					+ android.os.Build.VERSION.RELEASE;
		}
		catch (Exception e) {
		}

		// 请求网络
		RequestManager.request(String.format(AppConstants.URL_FEEDBACK, URLEncoder.encode(etContent.getText().toString().trim()), URLEncoder.encode(version), mUserInfo.user_id, AppUtils.getUserToken(mUserInfo.user_id)),
				new RequestCallback() {

					// Both the feedback text and the version string are encoded with the
					// one-argument URLEncoder.encode, which uses the platform default charset,
					// before they go into the URL.
					@Override
					public void onStart() {
						getStatusTip().show();
					}

					@Override
					public void onFinsh() {
						getStatusTip().dismiss();
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
					}

					@Override
					public void onResponse(String response) {
						InterfaceResponseBase base = null;
						try {
							// Parsed with the gson instance this class does not declare itself; a
							// null result is treated the same as bad JSON.
							base = gson.fromJson(response, InterfaceResponseBase.class);
						}
						catch (Exception e) {
							ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
							return;
						}
						if (base == null) {
							ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
							return;
						}
						// Any non-zero errcode counts as a failure and keeps the screen open. An
						// error without a message shows the connection failure text.
						if (!"0".equals(base.errcode)) {
							if (!TextUtils.isEmpty(base.errmsg)) {
								ToastUtil.show(getApplicationContext(), base.errmsg, 1000);
							} else {
								ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
							}
						}
						else {
							//成功数据
							ToastUtil.show(getApplicationContext(), R.string.info_input_feedback_ok);
							// The screen closes only after the success toast, so an error leaves
							// the text in place for another try.
							finish();
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvCancel:
				cancel();
				break;
			case R.id.tvSend:
				send();
				break;
			default:
				break;
		}
	}

	private void unRegisterListener() {
		if (tvCancel != null)
			tvCancel.setOnClickListener(this);
		if (tvSend != null)
			tvSend.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Exceptions here are swallowed, so super.onDestroy is always reached.
		try {
			unRegisterListener();
		}
		catch (Exception e) {
		}
		super.onDestroy();
	}

}
