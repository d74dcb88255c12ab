/*
 * Builds and shows a bottom-anchored action sheet of tappable text rows, with an optional title
 * and a cancel row. Callers queue rows with addItem or addBlueItem, then call build, which
 * inflates the layout, creates the Dialog and turns each queued row into a TextView. setTitle,
 * setCancelable, setCanceledOnTouchOutside and show all use views or the dialog created in build,
 * so build has to run before them. Tapping a row reports its 1-based position, the shared
 * listenerTag and its text to the registered OnSheetItemClickListener, then dismisses the dialog.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ActionSheetDialog控件
 */
public class ActionSheetDialog {
	/**
	 * Views and dialog below stay null until build runs; display is read in the constructor and
	 * sizes both the sheet width and the tall-list height.
	 */
	private Context context;
	private Dialog dialog;
	private TextView titleView, cancelView;
	private LinearLayout itemContainer;
	private ScrollView scrollView;

	/**
	 * Chooses which background set layoutItems gives the rows, so it only matters for rows laid
	 * out after it is set.
	 */
	private boolean hasTitle = false;//是否有标题

	private Display display;

	private List<SheetItem> items;
	private OnSheetItemClickListener itemListener;
	/**
	 * Passed unchanged as the tag argument of every item click, letting one listener serve several
	 * sheets.
	 */
	private int listenerTag;
	public ActionSheetDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public void setListenerTag(int tag){
		listenerTag = tag;
	}

	/**
	 * 构建Dialog布局，并添加已有的选项
	 * @return
	 */
	public ActionSheetDialog build(){
		// The sheet gets a minimum width equal to the display width, and the window is pinned to
		// the bottom-left with zero offsets, so it spans the screen's bottom edge.
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_actionsheet, null);

		// 获取自定义Dialog布局中的控件
		view.setMinimumWidth(display.getWidth());
		scrollView = (ScrollView) view.findViewById(R.id.sLayout_content);
		itemContainer = (LinearLayout) view.findViewById(R.id.lLayout_content);
		titleView = (TextView) view.findViewById(R.id.txt_title);
		cancelView = (TextView) view.findViewById(R.id.txt_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel row only dismisses and never calls the item listener.
				dialog.dismiss();
			}
		});

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;//设置x坐标
		lp.y = 0;//设置y坐标
		dialogWindow.setAttributes(lp);
		// Rows are created only here, so items added after build never appear in this dialog.
		layoutItems();
		return this;
	}

	/**
	 * 设置标题
	 */
	public ActionSheetDialog setTitle(String title) {
		// Uses titleView, which only exists after build has run.
		hasTitle = true;
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		return this;
	}

	/**
	 *设置是否可被取消
	 */
	public ActionSheetDialog setCancelable(boolean cancelable) {
		// Delegates to the Dialog created in build, so this needs build to have run first.
		dialog.setCancelable(cancelable);
		return this;
	}

	/**
	 * 设置是否点击外部取消
	 */
	public ActionSheetDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		return this;
	}

	/**
	 * 清除所有的选项
	 * @return
	 */
	public ActionSheetDialog clearItems(){
		// Empties only the pending list; views build already added to the container stay.
		if(items != null && items.size() > 0)
			items.clear();
		return this;
	}

	/**
	 * 添加 蓝色 Item
	 * @param strItem
     * @return
     */
	public ActionSheetDialog addBlueItem(String strItem) {
		// The list is created lazily on first add; until then layoutItems treats the null list as
		// empty and adds nothing.
		if(items == null){
			items = new ArrayList<>();
		}
		items.add(new SheetItem(strItem, SheetItemColor.Blue));
		return this;
	}

	/**
	 * 添加Item
	 */
	public ActionSheetDialog addItem(String strItem, SheetItemColor color) {
		if (items == null) {
			items = new ArrayList<SheetItem>();
		}
		items.add(new SheetItem(strItem, color));
		return this;
	}

	/**
	 * 设置Item点击事件
	 */
	public ActionSheetDialog setOnItemClickListener(OnSheetItemClickListener onItemClickListener) {
		this.itemListener = onItemClickListener;
		return this;
	}

	// 动态添加ActionSheet的Item项
	private void layoutItems() {
		// With no queued items the sheet shows only the title area and cancel row.
		if (items == null || items.size() <= 0) {
			return;
		}
		int size = items.size();
		// 选项较多时，列表高度限制为屏幕高度的一半
		if (size >= 7) {
			// From seven rows up, the scroll area is capped at half the display height, for
			// example 960 px on a 1920 px tall screen, and the rest scrolls.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
			params.height = display.getHeight() / 2;
			scrollView.setLayoutParams(params);
		}

		// Counting starts at 1, so the position given to onItemClick is 1-based. The first item
		// is 1.
		for (int i = 1; i <= size; i++) {
			SheetItem item = items.get(i - 1);
			String strItem = item.text;
			SheetItemColor color = item.color;

			TextView textView = new TextView(context);
			textView.setText(strItem);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);

			// 背景图片
			if (size == 1) {
				// Backgrounds follow position: one row gets the bottom style under a title and the
				// single style without one; with a title and three rows, rows 1 and 2 get middle
				// and row 3 bottom; without a title, row 1 is top, row 2 middle and row 3 bottom.
				if (hasTitle) {
					textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
				} else {
					textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
				}
			} else {
				if (hasTitle) {
					if (i >= 1 && i < size) {
						textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
					} else {
						textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
					}
				} else {
					if (i == 1) {
						textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
					} else if (i < size) {
						textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
					} else {
						textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
					}
				}
			}

			// 字体颜色
			if (color == null) {
				// A row added with a null color falls back to the blue value.
				textView.setTextColor(Color.parseColor(SheetItemColor.Blue.getColorValue()));
			} else {
				textView.setTextColor(Color.parseColor(color.getColorValue()));
			}

			// 高度
			float scale = context.getResources().getDisplayMetrics().density;
			// Converts 45 dp to pixels with rounding: at density 2.0, 45 * 2 + 0.5 = 90.5,
			// truncated to 90 px; at 1.5, 67.5 + 0.5 gives 68 px.
			int height = (int) (45 * scale + 0.5f);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			textView.setLayoutParams(params);

			// 点击事件
			textView.setOnClickListener(new OnItemClickListener(i, strItem));

			itemContainer.addView(textView);
		}
	}

	/**
	 * 显示ActionSheet控件
	 */
	public void show() {
		dialog.show();
	}

	/**
	 * 设置Item字体的色彩
	 */
	public enum SheetItemColor {

		/**
		 * Each constant holds a color string that layoutItems hands to Color.parseColor for the
		 * row text.
		 */
		Blue("#037BFF"),
		Red("#FD4A2E"),
		Black("#80000000");

		private String colorValue;

		private SheetItemColor(String colorValue) {
			this.colorValue = colorValue;
		}

		public String getColorValue() {
			return colorValue;
		}
	}

	/**
	 * Item点击事件监听
	 */
	public interface OnSheetItemClickListener {
		/**
		 * position counts from 1, tag is the value from setListenerTag, and content is the row
		 * text.
		 */
		public void onItemClick(int position,int tag,String content);
	}

	/**
	 * Item点击事件监听器
	 */
	class OnItemClickListener implements View.OnClickListener {
		/**
		 * One instance per row captures that row's 1-based position and text at layout time.
		 */
		private int position;
		private String content;

		public OnItemClickListener(int position, String content) {
			this.position = position;
			this.content = content;
		}

		@Override
		public void onClick(View v) {
			// The dialog is dismissed whether or not a listener is set.
			if (itemListener != null) {
				itemListener.onItemClick(position,listenerTag,content);
			}
			dialog.dismiss();
		}
	}

	/**
	 * 选项的文字和颜色
	 */
	public class SheetItem {
		/**
		 * Holds a queued row's text and color until build lays it out.
		 */
		String text;
		SheetItemColor color;

		public SheetItem(String text, SheetItemColor color) {
			this.text = text;
			this.color = color;
		}
	}

}
