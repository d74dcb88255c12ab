/*
 * Shows the area list from the area_info string array, where each entry is "id,name", and marks
 * the row whose id equals the selectAreaID intent extra. Tapping a different row, or one of the
 * three "use this area" views, posts an onSelectAreaChangedEvent on the default EventBus and
 * finishes. Tapping a row uses the row's id and name. The "use this area" views use the province
 * stored in UserInfoStore. Every event carries back the fromFlag read from the intent.
 */
package com.jalsaza.universitystrategy.app;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.usuallyModel.ProvInfoModel;
import com.jalsaza.universitystrategy.util.UserInfoStore;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;

public class SelectAreaActivity extends mBaseActivity implements View.OnClickListener{
	
	private ListView lvList = null;
	/**
	 * Intent key for a double extra that is copied unchanged into every posted event.
	 */
	private String SELECT_AREA_FROM_LONG_FLAG = "SELECT_AREA_FROM_LONG_FLAG";
	/**
	 * Filled in initData before the adapter is set; index 0 of each comma split is the id and
	 * index 1 is the name.
	 */
	String[] arrAreaList;
	
	double fromFlag = 0.0;
	private int selectAreaID = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_area_list);
		super.onCreate(savedInstanceState);
		
		initIntentData();
		initLayout();
		initListener();
		initData();
		setMyAppTitle();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	private void initIntentData() {
		// Defaults to 0 when the extra is absent.
		selectAreaID = getIntent().getIntExtra(IndexActivity.SELECT_AREA_SELECTID, 0);
		fromFlag = getIntent().getDoubleExtra(SELECT_AREA_FROM_LONG_FLAG, 0.0);
	}
	
	private void initLayout() {
		lvList = (ListView)findViewById(R.id.lvList);
	}
	
	private void initListener() {
		findViewById(R.id.llUseThisArea).setOnClickListener(this);
		findViewById(R.id.ivUseThisArea).setOnClickListener(this);
		findViewById(R.id.tvUseThisArea).setOnClickListener(this);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is compared as a string, so with selectAreaID 5 a tap on entry "5,Name"
				// is ignored and the screen stays open.
				if(!arrAreaList[position].split(",")[0].equals(selectAreaID+"")){
					onSelectAreaChangedEvent event = new onSelectAreaChangedEvent();
					// Each entry needs a comma and a numeric first part, or parseInt or the index
					// 1 lookup throws here.
					event.areaID = Integer.parseInt(arrAreaList[position].split(",")[0]);
					event.areaName = arrAreaList[position].split(",")[1];
					// Rows chosen from the list set this to false; useThisArea leaves it unset.
					event.isSaveToLocal=false;
					event.fromFlag = fromFlag;
					EventBus.getDefault().post(event);
					finish();
				}
			} 
		});
		
	}
	
	private void initData() {
		arrAreaList = getResources().getStringArray(R.array.area_info);
		try {
			// If setting the adapter throws, a load-error toast is shown instead.
			lvList.setAdapter(new mAdapter());
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
		}
	}
	
	private void setMyAppTitle() {
		MyAppTitle title = (MyAppTitle)findViewById(R.id.myNewAppTitle);
		title.setButtonsVisibility(false, true, true, false, true);
		title.setAppTitle(getString(R.string.select_area_title));
		title.setLeftButton2Style(-1, -1, "返回");
		title.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
			@Override
			public void onLeftButton2Click(View v) {
				onBackPressed();
			}
		});
	}
	
	private void useThisArea() {
		UserInfoStore store = new UserInfoStore(getApplicationContext());
		ProvInfoModel model = store.getProvInfo();
		// A prov_id of "0" or empty counts as no stored province, so only a toast is shown.
		if(model.prov_id.equals("0") || TextUtils.isEmpty(model.prov_id)){
			ToastUtil.show(getApplicationContext(), getString(R.string.info_getarea_error_string), 1000);
		} else {
			onSelectAreaChangedEvent event = new onSelectAreaChangedEvent();
			// Unlike a row tap, this posts even when the stored province equals the current
			// selection.
			event.areaID = Integer.parseInt(model.prov_id);
			event.areaName = model.prov_name;
			event.fromFlag = fromFlag;
			EventBus.getDefault().post(event);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llUseThisArea:
		case R.id.ivUseThisArea:
		case R.id.tvUseThisArea:
			useThisArea();
			break;
		}
	}
	
	/** 注销事件监听器 */
	private void unRegisterListener() {
		findViewById(R.id.llUseThisArea).setOnClickListener(null);
		findViewById(R.id.ivUseThisArea).setOnClickListener(null);
		findViewById(R.id.tvUseThisArea).setOnClickListener(null);
		if (lvList != null) {
			lvList.setOnItemClickListener(null);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Exceptions are swallowed, so super.onDestroy always runs after requests are cancelled
		// and listeners detached.
		try {
			RequestManager.cancelAll();
			EventBus.getDefault().unregister(this);
			unRegisterListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Reads arrAreaList directly. getItem and getItemId return placeholders, because the item
	 * click handler indexes arrAreaList by position.
	 */
	class mAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return arrAreaList.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			viewHolder vh = null;
			// Recycled rows reuse the holder stored in the tag, so findViewById runs only once per
			// inflated row.
			if(convertView == null){
				convertView = View.inflate(getApplicationContext(), R.layout.activity_select_area_item, null);
				vh = new viewHolder();
				vh.tvName = (TextView)convertView.findViewById(R.id.tvName);
				vh.tvID = (TextView)convertView.findViewById(R.id.tvID);
				vh.ivSelectFlag = (ImageView)convertView.findViewById(R.id.ivSelectFlag);
				convertView.setTag(vh);
			} else {
				vh = (viewHolder)convertView.getTag();
			}
			vh.tvID.setText(arrAreaList[position].split(",")[0]);
			vh.tvName.setText(arrAreaList[position].split(",")[1]);
			
			// Both branches are needed, because a recycled row would otherwise keep the checkmark
			// from its earlier position.
			if(arrAreaList[position].split(",")[0].equals(selectAreaID +"")) {
				vh.ivSelectFlag.setVisibility(View.VISIBLE);
			} else {
				vh.ivSelectFlag.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class viewHolder{
			TextView tvName, tvID;
			ImageView ivSelectFlag;
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are ignored rather than passed to the base class.
			if(observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}

}
