/*
 * Lets the user set a new password: two masked fields with show/hide toggles, local checks, then a
 * POST to the reset endpoint with the user id, a token computed from that id and the new password.
 * The user id comes from the "user_id" intent extra, or the stored user if the extra is missing or
 * empty. Only a reply with errcode "0" and state "1" returns RESULT_OK and closes the screen.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.HashMap;

/**
 * 设置新密码
 */
public class UserResetPswActivity extends BaseLoadActivity implements View.OnClickListener {

	private EditText pswEdit, rePswEdit;
	private ImageView pswVisibleIcon, rePswVisibleIcon;
	/**
	 * false means the field is masked; each toggle flips the flag, the transformation method and
	 * the icon together.
	 */
	private boolean pswVisible = false;
	private boolean rePswVisible = false;
	private String userId;
	private UserInfoModelNew user;

	@Override
	protected void initData() {
		user = SpUtils.getUserInfo();
		// May be null when the caller passes no "user_id"; resetPassword then falls back to the
		// stored user's id.
		userId = getIntent().getStringExtra("user_id");
	}

	@Override
	public void initView(Bundle bundle) {
		pswEdit = (EditText) findViewById(R.id.etPsw);
		rePswEdit = (EditText) findViewById(R.id.etRePsw);
		rePswVisibleIcon = (ImageView) findViewById(R.id.ivVisibleRePsw);
		pswVisibleIcon = (ImageView) findViewById(R.id.ivVisiblePsw);

		actionBars.setTitle("重置密码");
		actionBars.setLeftImgBack(this);
		findViewById(R.id.tvCommit).setOnClickListener(this);
		rePswVisibleIcon.setOnClickListener(this);
		pswVisibleIcon.setOnClickListener(this);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_resetpsw;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.left_image:
				this.onBackPressed();
				break;
			case R.id.tvCommit: //提交
				resetPassword();
				break;
			case R.id.ivVisiblePsw:
				togglePswVisible();
				break;
			case R.id.ivVisibleRePsw:
				toggleRePswVisible();
				break;
		}
	}

	/**
	 * 设置密码是否可见
	 */
	private void togglePswVisible() {
		if (pswVisible) {
			pswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pswVisible = false;
			pswVisibleIcon.setImageResource(R.drawable.icon_usercenr_edit_invisible);
		} else {
			pswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			pswVisible = true;
			pswVisibleIcon.setImageResource(R.drawable.icon_usercenr_edit_visible);
		}
		// Changing the transformation method can move the cursor, so it is put back at the end of
		// the text.
		pswEdit.setSelection(pswEdit.getText().length());//设置光标位置
	}

	/**
	 * 设置重复密码是否可见
	 */
	private void toggleRePswVisible() {
		if (rePswVisible) {
			rePswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			rePswVisible = false;
			rePswVisibleIcon.setImageResource(R.drawable.icon_usercenr_edit_invisible);
		} else {
			rePswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			rePswVisible = true;
			rePswVisibleIcon.setImageResource(R.drawable.icon_usercenr_edit_visible);
		}
		// Same cursor reset as for the first field.
		rePswEdit.setSelection(rePswEdit.getText().length());//设置光标位置
	}

	/**
	 * 重置密码
	 */
	private void resetPassword() {
		final String psw = pswEdit.getText().toString();
		String rePsw = rePswEdit.getText().toString();

		// Checks run in order and the first failure shows a warning and stops; for example "abc12"
		// fails the length check (5 < 6) before the confirm field is looked at.
		if (TextUtils.isEmpty(psw)) {
			CommonUtils.showSnackbar(this, "密码不能为空", PromptType.WARNING);
		} else if (psw.length() < 6) {
			CommonUtils.showSnackbar(this, "密码不能少于6位", PromptType.WARNING);
		} else if (TextUtils.isEmpty(rePsw)) {
			CommonUtils.showSnackbar(this, "确认密码不能为空", PromptType.WARNING);
		} else if (rePsw.length() < 6) {
			CommonUtils.showSnackbar(this, "确认密码不能少于6位", PromptType.WARNING);
		} else if (!rePsw.equals(psw)) {
			CommonUtils.showSnackbar(this, "两次密码不相同，请检查！", PromptType.WARNING);
		} else {
			String url = AppConstants.RESET_PSW_URL;
			// The fallback is written back into userId, so later submits reuse it.
			if (TextUtils.isEmpty(userId)) {
				userId = user.user_id;
			}
			HashMap<String, String> map = new HashMap<>();
			map.put("uid", userId);
			// The token is computed from the same id sent as uid.
			map.put("gkptoken", AppUtils.computeUserToken(userId));
			map.put("password", psw);

			setLoading(true);
			HttpUtils.getInstance().post(url, map, new ResponseListener() {
				@Override
				public void onResponse(String result) {
					setLoading(false);
					InterfaceResponseBase responseBase = HttpUtils.fromJson(result, InterfaceResponseBase.class);
					if (responseBase == null) {
						CommonUtils.showErrorTip(UserResetPswActivity.this, R.string.info_json_error);
					} else if (!"0".equals(responseBase.errcode)) {
						CommonUtils.showErrorTip(UserResetPswActivity.this, responseBase.errmsg);
					} else {
						// errcode "0" only means the request was handled; state must also be "1",
						// otherwise a failure tip is shown and the screen stays open.
						if ("1".equals(responseBase.state)) {
							CommonUtils.showSnackbar(UserResetPswActivity.this, "修改密码成功，请重新登录！", PromptType.SUCCESS);
							// RESULT_OK tells the caller the password changed; the message asks
							// the user to sign in again.
							setResult(RESULT_OK);
							finish();
						} else {
							CommonUtils.showErrorTip(UserResetPswActivity.this, "修改密码失败，请检查！");
						}
					}
				}
			}).setTag(this.toString());
		}
	}
}
