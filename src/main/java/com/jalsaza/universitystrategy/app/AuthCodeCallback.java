/*
 * Interprets the server's reply to a verification-code check and shows the result on the
 * forgot-password screen's code indicator image. The constructor looks the image up in the
 * activity's layout, so it only works once the activity has set its content view. onStringResul
 * parses the reply with Gson into InterfaceResponseBase, and all image changes are posted to the
 * UI thread.
 */
package com.jalsaza.universitystrategy.app;

import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.UserForgetPswActivity;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.widget.ToastUtil;

// 后台校验验证码的结果回调
class AuthCodeCallback implements StringResulCallback {
	final UserForgetPswActivity activity;
	final ImageView ivAuthCodeCorrect;

	AuthCodeCallback(UserForgetPswActivity activity) {
		this.activity = activity;
		ivAuthCodeCorrect = (ImageView) activity.findViewById(R.id.ivAuthCodeCorrect);
	}

	@Override
	public void onStringResul(String result, boolean isSuccese) {
		if (isSuccese) {
			InterfaceResponseBase checkAuthCode = null;
			try {
				final Gson gson = new GsonBuilder().create();
				checkAuthCode = gson.fromJson(result,
						InterfaceResponseBase.class);
				if (null == checkAuthCode) {
					return;
				}
			} catch (Exception e) {
				ToastUtil.showRes(activity.getApplicationContext(),
						R.string.info_json_error, 1000);
				return;
			}
			// A non-"0" errcode means the server rejected the request, so its errmsg is toasted
			// and the image stays as it was.
			if (!"0".equals(checkAuthCode.errcode)) {
				ToastUtil.show(activity.getApplicationContext(),
						checkAuthCode.errmsg, 1000);
			} else {
				// Only state "1" counts as a correct code and shows the check icon; any other
				// state, including a missing one, shows the delete icon.
				if ("1".equals(checkAuthCode.state)) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ivAuthCodeCorrect
									.setVisibility(View.VISIBLE);
							ivAuthCodeCorrect
									.setImageResource(R.drawable.icon_usercenr_vcode_correct);
						}
					});

				} else {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ivAuthCodeCorrect
									.setVisibility(View.VISIBLE);
							ivAuthCodeCorrect
									.setImageResource(R.drawable.icon_usercenr_major_delete);
						}
					});

				}
			}

		} else {
			// A failed request hides the image with INVISIBLE, so it keeps its space in the
			// layout.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ivAuthCodeCorrect.setVisibility(View.INVISIBLE);
				}
			});

		}

	}
}
