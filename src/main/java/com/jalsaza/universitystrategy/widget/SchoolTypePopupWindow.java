/*
 * Shows a full-width popup list of school types and hands the tapped entry's raw "code,name"
 * string to an OnSchoolTypeSelectListener, then dismisses. The entries come from a string-array
 * resource. setSelectedCode stores the code that gets a check mark and scrolls the list to that
 * code's row. The window slides in with the AnimBottom style, and releasing a touch above the
 * pop_layout child closes it.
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
 * 学校类型选择弹出窗口
 */
public class SchoolTypePopupWindow extends PopupWindow implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private ListView listView;
	private Activity activity;
	private View contentView;
	private String[] typeNames;
	private OnSchoolTypeSelectListener listener;
	/**
	 * An empty value means no row shows a check mark.
	 */
	private String selectedCode = "";

	public SchoolTypePopupWindow(Activity activity,int height){
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.view_popup_select_area, null);
		
		listView = (ListView) contentView.findViewById(R.id.lvArea);
		typeNames = activity.getResources().getStringArray(R.array.school_type_info);
		// Entries are read before the adapter is attached, so the list has rows on its first
		// layout.
		listView.setAdapter(new SchoolTypeAdapter());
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
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);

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
						SchoolTypePopupWindow.this.dismiss();
					}

					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {// 如果是抬起事件
						if (y < top) {// y坐标小于控件的top，点击位置在选择框外面
							SchoolTypePopupWindow.this.dismiss();
						}
					}
				}
				return true;
			}

		});
	}
	
	/**
	 * 设置已经选择了的位置
	 * @param code
	 */
	public void setSelectedCode(String code){
		this.selectedCode = code;
		int selected = findTypePosition(code);
        if(selected >= 0){
            listView.setSelection(selected);
        }
	}
	
	/**
	 * Skips null or empty entries and entries without a comma, and returns the first index whose
	 * part before the comma equals typeCode. For example, entries "1,A" and "2,B" with typeCode
	 * "2" give 1.
	 */
	private int findTypePosition(String typeCode) {
        if(typeNames != null){
			for (int i = 0; i < typeNames.length; i++) {
				if(i < typeNames.length 
						&& !TextUtils.isEmpty(typeNames[i]) 
						&& typeNames[i].contains(",")){
					String code = typeNames[i].split(",")[0];
					if (typeCode.equals(code)) {
						return i;
					}
				}
			}
		}
        
		// Returns 0, not -1, when nothing matches, so setSelectedCode then scrolls to the top row.
		return 0;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(listener != null){
			listener.onSchoolTypeSelected(typeNames[position]);
		}
		SchoolTypePopupWindow.this.dismiss();
	}
	
	/** 适配器 **/
	class SchoolTypeAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return typeNames== null ? 0 : typeNames.length;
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
			SchoolTypeViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.adapter_select_batch_item, null);
				holder = new SchoolTypeViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tvName);
				holder.codeView = (TextView) convertView
						.findViewById(R.id.tvID);
				holder.flagView = (ImageView) convertView
						.findViewById(R.id.ivSelectFlag);
				convertView.setTag(holder);
			} else {
				holder = (SchoolTypeViewHolder) convertView.getTag();
			}

			// An entry without a comma throws at index [1] on the next line.
			holder.codeView.setText(typeNames[position].split(",")[0]);
			holder.nameView.setText(typeNames[position].split(",")[1]);
			if (TextUtils.isEmpty(selectedCode)) {
				holder.flagView.setVisibility(View.GONE);
			} else {
				// The check mark compares selectedCode with the code part, not with the display
				// name.
				if (typeNames[position].split(",")[0].equals(selectedCode)) {
					holder.flagView.setVisibility(View.VISIBLE);
				} else {
					holder.flagView.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		class SchoolTypeViewHolder {

			TextView  nameView;
			TextView  codeView;
			ImageView flagView;

		}
	}
	
	/**
	 * Receives the selected entry exactly as stored in the resource, as one "code,name" string.
	 */
	public interface OnSchoolTypeSelectListener {
		
		void onSchoolTypeSelected(String codeAndName);
	}
	
	public void setOnSchoolTypeSelectListener(OnSchoolTypeSelectListener listener) {
		this.listener =  listener;
	}

	@Override
	public void onClick(View v) {
	
	}
}
