/*
 * Displays the text passed in the "z_text" extra under a fixed title, with a long-click listener
 * on the text view; a back click leaves through onBackPressed.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;

public class ZxingTextActivity extends BaseLoadActivity implements View.OnClickListener
{


	@Override
	protected void initData() {

	}

	@Override
	protected int setContentView() {
		return R.layout.activity_zxingtext;
	}

	@Override
	public void initView(Bundle savedInstanceState) {

		actionBars.setLeftImgBack(this);
		actionBars.setTitleText("识别结果");

		Intent intent = getIntent();
		String z_text =intent.getStringExtra("z_text");
		TextView tv_Z_text = (TextView) findViewById(R.id.tv_Z_text);
		tv_Z_text.setText(z_text);
		tv_Z_text.setOnLongClickListener(new TextLongClickListener());


	}

	@Override
	public void onClick(View v) {
		// This activity is registered only as the action bar's back listener, so any click here
		// goes back.
		onBackPressed();
		}
}
