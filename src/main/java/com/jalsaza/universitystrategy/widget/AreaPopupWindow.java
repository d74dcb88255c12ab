/*
 * Shows a full-width, focusable popup list of areas and reports the tapped entry to an
 * OnAreaSelectListener before dismissing. Each entry is a "code,name" string from a string-array
 * resource, with a "-,不限" entry added in front. The constructor loads the entries, inflates the
 * layout, attaches the adapter and scrolls to the row whose code matches the code passed in. The
 * adapter marks that same row with a check mark, using findSelectedPosition. Releasing a touch
 * above the pop_layout child closes the window.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;

/**
 * 地区选择弹出窗口
 */
public class AreaPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener{
	
	private ListView listView;
	private Activity activity;
	private View contentView;
	private String[] areaNames;
	private OnAreaSelectListener listener;
	/**
	 * Cached row index for findSelectedPosition. 0 counts as "not found yet", so a match at row 0
	 * is searched for again on every call.
	 */
	private int selectedIndex ;
	private String selectedCode = "";
	
	public AreaPopupWindow(Activity activity,int height,String selectedCode){
		super(activity);
		this.selectedCode = selectedCode;
		this.activity = activity;
		// Must run before the adapter is attached, because getCount and findSelectedPosition both
		// read areaNames.
		loadAreaNames();
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.view_popup_select_area, null);
		
		listView = (ListView) contentView.findViewById(R.id.lvArea);
		listView.setAdapter(new AreaListAdapter());
		// findSelectedPosition returns -1 when no entry's code equals selectedCode.
		listView.setSelection(findSelectedPosition());
		listView.setOnItemClickListener(this);
		
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		if(height > 0)
			this.setHeight(height);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 返回true，拦截touch事件
				if (contentView != null) {// 不为空
					int top = 0;
					try {
						top = contentView.findViewById(R.id.pop_layout)
								.getTop();
					} catch (Exception e) {
						e.printStackTrace();
						AreaPopupWindow.this.dismiss();
					}

					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {// 如果是抬起事件
						if (y < top) {// y坐标小于控件的top，点击位置在选择框外面
							AreaPopupWindow.this.dismiss();
						}
					}
				}
				return true;
			}

		});
	}
	/**
	 * Builds areaNames as the resource array shifted one place right, with "-,不限" at index 0. For
	 * example, a 3-item resource gives 4 rows, and row 1 is resource item 0. Every entry is later
	 * split on ",", so each resource item needs a comma with the code before it.
	 */
	private void loadAreaNames() {
		//初始化地区数据
		String[] arrayNames = activity.getResources().getStringArray(R.array.area_info);
		areaNames = new String[arrayNames.length+1];
		areaNames[0] = "-,不限";
		System.arraycopy(arrayNames, 0, areaNames, 1, arrayNames.length);
	}
	
	/**
	 * Only changes the code that later row drawing and scans compare against. The cached
	 * selectedIndex and the list's scroll position are not touched here.
	 */
	public void setSelectedCode(String code){
		this.selectedCode = code;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(listener != null){
			listener.onAreaSelected2(areaNames[position]);
		}
		AreaPopupWindow.this.dismiss();
	}
	
	/** 适配器 **/
	class AreaListAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return areaNames== null ? 0 : areaNames.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AreaViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.activity_select_area_item, null);
				holder = new AreaViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tvName);
				holder.codeView = (TextView) convertView
						.findViewById(R.id.tvID);
				holder.flagView = (ImageView) convertView
						.findViewById(R.id.ivSelectFlag);
				convertView.setTag(holder);
			} else {
				holder = (AreaViewHolder) convertView.getTag();
			}

			// Index [1] needs a comma in the entry; "-,不限" shows "-" as the code and "不限" as the
			// name.
			holder.codeView.setText(areaNames[position].split(",")[0]);
			holder.nameView.setText(areaNames[position].split(",")[1]);
			if (TextUtils.isEmpty(selectedCode)) {
				holder.flagView.setVisibility(View.GONE);
			} else {
				if (position == findSelectedPosition()) {
					holder.flagView.setVisibility(View.VISIBLE);
				} else {
					holder.flagView.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		class AreaViewHolder {

			TextView  nameView;
			TextView  codeView;
			ImageView flagView;

		}
	}
	
	public interface OnAreaSelectListener {
		
		void onAreaSelected2(String codeAndName);
	}
	
	public void setOnAreaSelectListener(OnAreaSelectListener listener) {
		this.listener =  listener;
	}
	
	/** 查找选中的位置对象 **/
	public int findSelectedPosition() {
		if (selectedIndex == 0) {
			for (int i = 0; i < areaNames.length; i++) {
				String code = areaNames[i].split(",")[0];
				if (selectedCode.equals(code)) {
					selectedIndex = i;
					return selectedIndex;
				}
			}
			return -1;
		} else {
			return selectedIndex;
		}
	}
}
