/*
 * Shows a full-width popup list of batches and hands the tapped entry's raw "code,name" string to
 * an OnBatchSelectListener, then dismisses. The entries come straight from a string-array
 * resource, with no extra row added. setSelectedCode chooses which row gets a check mark the next
 * time rows are drawn; it does not scroll the list or notify the adapter. Releasing a touch above
 * the pop_layout child closes the window.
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
 * 批次的弹出窗口
 */
public class BatchPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener{
	
	
	private ListView listView;
	private Activity activity;
	private View contentView;
	private String[] batchNames;
	private OnBatchSelectListener listener;
	/**
	 * An empty value means no row shows a check mark.
	 */
	private String selectedCode = "";

	public BatchPopupWindow(Activity activity,int height){
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.view_popup_select_area, null);
		
		listView = (ListView) contentView.findViewById(R.id.lvArea);
		// Loaded before the adapter is attached, so the first layout pass already has rows to
		// draw.
		batchNames = activity.getResources().getStringArray(R.array.batch_info);
		listView.setAdapter(new BatchListAdapter());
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
						BatchPopupWindow.this.dismiss();
					}

					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {// 如果是抬起事件
						if (y < top) {// y坐标小于控件的top，点击位置在选择框外面
							BatchPopupWindow.this.dismiss();
						}
					}
				}
				return true;
			}

		});
	}
	
	/**
	 * 设置已经选择了的批次
	 * @param code
	 */
	public void setSelectedCode(String code){
		this.selectedCode = code;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(listener != null){
			listener.onBatchSelected(batchNames[position]);
		}
		BatchPopupWindow.this.dismiss();
	}
	
	/** 适配器 **/
	class BatchListAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return batchNames== null ? 0 : batchNames.length;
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
			BatchViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.adapter_select_batch_item, null);
				holder = new BatchViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tvName);
				holder.codeView = (TextView) convertView
						.findViewById(R.id.tvID);
				holder.flagView = (ImageView) convertView
						.findViewById(R.id.ivSelectFlag);
				convertView.setTag(holder);
			} else {
				holder = (BatchViewHolder) convertView.getTag();
			}

			// An entry without a comma throws at index [1] on the next line.
			holder.codeView.setText(batchNames[position].split(",")[0]);
			holder.nameView.setText(batchNames[position].split(",")[1]);
			if (TextUtils.isEmpty(selectedCode)) {
				holder.flagView.setVisibility(View.GONE);
			} else {
				// The check mark compares selectedCode with the code part before the comma, not
				// with the display name.
				if (batchNames[position].split(",")[0].equals(selectedCode)) {
					holder.flagView.setVisibility(View.VISIBLE);
				} else {
					holder.flagView.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		class BatchViewHolder {

			TextView  nameView;
			TextView  codeView;
			ImageView flagView;

		}
	}
	
	public interface OnBatchSelectListener {
		
		void onBatchSelected(String codeAndName);
	}
	
	public void setOnBatchSelectListener(OnBatchSelectListener listener) {
		this.listener =  listener;
	}

}
