/*
 * Shows the user's vouchers as a list of rows built by hand rather than through an adapter. On
 * creation it binds the row container, then issues one request with "0" filled into the vouchers
 * URL. The callback parses the reply twice: first as the common envelope to check errcode, then as
 * the vouchers model kept in the response field. Each entry becomes an inflated item view appended
 * to the container. The isLoading flag is shared between initData and the callbacks: onStart sets
 * it and onFinsh clears it.
 */
package com.jalsaza.universitystrategy.app;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.VouchersResponseModel;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 我的代金卷列表
 */
public class MyVouchersListActivity extends mBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_myvouchers_list);
		super.onCreate(savedInstanceState);
		

		
		// initLayout must run before initData, because onResponse appends rows to llList.
		initLayout();
		initListener();
		initData();
	}
	
	@Override
	public void onBackPressed() {
		// Closes the activity directly instead of passing the event to the superclass.
		finish();
	}
	
	LinearLayout llList;
	
	//初始化页面
	private void initLayout() {
		llList = ((LinearLayout) findViewById(R.id.llList));
	}
	
	
	//注册监听
	private void initListener() {

	}


	//初始化页面数据
	private void initData() {
		// Only the request call is guarded; isLoading turns true in onStart, not here.
		if(!isLoading)
		RequestManager.request(String.format(AppConstants.URL_MY_VOUCHERS, "0"),new RequestCallback() {
			
			@Override
			public void onStart() {
				getStatusTip().showProgress();
				isLoading  = true;
			}
			
			@Override
			public void onResponse(String response) {
				InterfaceResponseBase re;
				try {
					// This first parse only reads the shared errcode/errmsg envelope; unparsable
					// JSON shows the JSON-error toast and stops.
					re = gson.fromJson(response
							,InterfaceResponseBase.class);	
				} catch (Exception e) {
					ToastUtil.show(getApplicationContext(), R.string.info_json_error, 
							1000);
					return;
				}
				
				if(re == null){
					ToastUtil.show(getApplicationContext(), R.string.info_json_error, 
							1000);
					return;
				}
				
				// Any errcode other than "0", including a missing one, shows the server's errmsg;
				// the constant-first equals avoids a NullPointerException.
				if(!"0".equals(re.errcode)){//请求错误
					ToastUtil.showMessage(getApplicationContext(),re.errmsg,1000);
					return;
				}
				else{
					try {
						MyVouchersListActivity.this.response  = gson.fromJson(response
								,VouchersResponseModel.class);	
					} catch (Exception e) {
						// A failed second parse returns without a toast, so no rows are added.
						return;
					}
				}			
				
				if(MyVouchersListActivity.this.response!=null){
					int size = MyVouchersListActivity.this.response.res.list.size();//list的数目
					for(int i = 0;i<size;i++)
						{
						// Rows are only appended; the container is cleared nowhere but onDestroy.
						View view = View.inflate(getApplicationContext(), R.layout.view_myvouchers_item, null);
						TextView tvMoney = (TextView) view.findViewById(R.id.tvMoney);
						RelativeLayout rlRight = (RelativeLayout) view.findViewById(R.id.rlRight);
						TextView tvKeyLabel = (TextView) view.findViewById(R.id.tvKeyLabel);
						TextView tvValidity = (TextView) view.findViewById(R.id.tvValidity);
						TextView tvRemark = (TextView) view.findViewById(R.id.tvRemark);
						
						//根据面额设置左右背景
						switch (Integer.parseInt(MyVouchersListActivity.this.response.res.list.get(i).money)) {
						case 5:
							tvMoney.setBackgroundResource(R.drawable.money_left_5);
							rlRight.setBackgroundResource(R.drawable.money_right_5);
							break;
						case 10:
							tvMoney.setBackgroundResource(R.drawable.money_left_10);
							rlRight.setBackgroundResource(R.drawable.money_right_10);
							break;
						case 20:
							tvMoney.setBackgroundResource(R.drawable.money_left_20);
							rlRight.setBackgroundResource(R.drawable.money_right_20);
							break;
						case 50:
							tvMoney.setBackgroundResource(R.drawable.money_left_50);
							rlRight.setBackgroundResource(R.drawable.money_right_50);
							break;
						default:
							break;
						}
						
						tvMoney.setText(MyVouchersListActivity.this.response.res.list.get(i).money);
						// Each label is a string resource with the entry's field appended directly
						// after it.
						tvKeyLabel.setText(getString(R.string.label_vouchers_keylabel) + MyVouchersListActivity.this.response.res.list.get(i).key);
						tvValidity.setText(getString(R.string.label_vouchers_validity) + MyVouchersListActivity.this.response.res.list.get(i).Validity);
						tvRemark.setText(getString(R.string.label_vouchers_remark) + MyVouchersListActivity.this.response.res.list.get(i).Remark);
						
						llList.addView(view);
						}
				}

			}
			
			@Override
			public void onFinsh() {
				getStatusTip().hideProgress();
				// Clearing the flag here lets a later initData call request again.
				isLoading = false;
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error only shows a toast; the container is left unchanged.
				ToastUtil.show(getApplicationContext(), R.string.connect_server_fail,1000);
			}
		});
	}
	
	VouchersResponseModel response;
	boolean isLoading = false;
	
	//反注册监听器
	private void unRegisterListener() {
		
	}

	@Override
	protected void onDestroy() {
		try {
			unRegisterListener();
			// Rows are removed before super.onDestroy, and any exception is ignored so that call
			// still runs.
			if(llList!=null)llList.removeAllViews();
		} catch (Exception e) {
		}
		
		super.onDestroy();
	}

}
