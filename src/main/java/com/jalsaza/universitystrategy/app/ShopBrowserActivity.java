/*
 * Adds nothing to CreditActivity: onCreate only calls through, so all behavior is inherited.
 */
package com.jalsaza.universitystrategy.app;

import android.os.Bundle;

import com.jalsaza.universitystrategy.activity.CreditActivity;

/**
 * 积分商城的浏览器
 */
public class ShopBrowserActivity extends CreditActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
}
