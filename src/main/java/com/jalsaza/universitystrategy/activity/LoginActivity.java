/*
 * Entry screen offering login or registration. Either choice opens its screen and forwards the
 * isPush flag from the intent. The screen closes only on a "finish" or "finishLogin" message over
 * EventBus, and pressing back posts "finish" itself.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity2;
import com.jalsaza.universitystrategy.utils.StatusBarUtil;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseActivity2 implements View.OnClickListener {
    private boolean fromPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromPush = getIntent().getBooleanExtra("isPush", false);
        StatusBarUtil.applyStatusBar(this, false);
        setContentView(R.layout.activity_login);
        EventBus.getDefault().register(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_regist).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other click comes from tv_regist, the only other view given this listener.
        if (v.getId() == R.id.tv_login) {
            startActivity(new Intent(this, ThirdLoginActivity.class).putExtra("isPush", fromPush));
        } else {
            startActivity(new Intent(this, UserRegisterActivity.class).putExtra("isPush", fromPush));
        }
    }

    public void onEvent(String msg) {
        if ("finish".equals(msg) || "finishLogin".equals(msg)) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; this activity's own onEvent receives the "finish" message and
        // finishes it, as does any other subscriber to that message.
        EventBus.getDefault().post("finish");
    }
}
