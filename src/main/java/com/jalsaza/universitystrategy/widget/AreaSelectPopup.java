/*
 * Shows a full-width popup listing the entries of the special_info string array, where each entry
 * is a comma-separated code and name. The constructor inflates the layout, binds the inner adapter
 * to the list and installs a touch listener that closes the window when a finger lifts above the
 * pop_layout view. Tapping a row hands the whole raw entry string to the registered listener and
 * then dismisses. The adapter reads selectedCode each time it binds a row, so setSelectedCode must
 * be called before the list is drawn for the flag to appear.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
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
 * 地区筛选窗口
 */
public class AreaSelectPopup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View contentView;
    private Activity activity;
    private ListView listView;
    /**
     * Each entry must contain at least one comma, because getView reads split parts 0 and 1 of
     * every element.
     */
    private String[] areas;
    private AreaSelectListener listener;
    /**
     * Empty means no row is flagged. Otherwise it is compared exactly against the code part of
     * each entry.
     */
    private String selectedCode = "";

    public AreaSelectPopup(Activity context, int parentHeight) {
        super(context);
        activity = context;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentView = inflater.inflate(R.layout.view_popup_select_area, null);
        listView = (ListView) contentView.findViewById(R.id.lvArea);
        areas = activity.getResources().getStringArray(R.array.special_info);
        listView.setAdapter(new AreaAdapter());
        listView.setOnItemClickListener(this);
        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A height of zero or less leaves PopupWindow's own default height in place.
        if (parentHeight > 0) {
            this.setHeight(parentHeight);
        }
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置背景
        this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        // 点击内容区域上方时关闭窗口
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener sits on contentView, so event.getY and pop_layout's getTop share
                // the same coordinate space.
                if (contentView != null) {
                    int top = 0;
                    try {
                        top = contentView.findViewById(R.id.pop_layout).getTop();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // If the lookup fails the window closes at once, and top stays 0 for the
                        // check below.
                        dismiss();
                    }
                    int y = (int) event.getY();
                    // Only a finger-up dismisses. For example, with pop_layout's top at 300px,
                    // lifting at y=120 closes the window and lifting at y=450 does nothing.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < top) {
                            dismiss();
                        }
                    }
                }
                // Consuming every event keeps the rest of the gesture, including ACTION_UP, coming
                // to this listener.
                return true;
            }
        });
    }

    public void setSelectedCode(String code) {
        selectedCode = code;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The listener receives the unsplit entry, so a caller wanting the code or the name
            // must split it on the comma itself.
            listener.onAreaSelected(areas[position]);
        }
        // Dismisses whether or not a listener is registered.
        dismiss();
    }

    public void setOnAreaSelectListener(AreaSelectListener l) {
        this.listener = l;
    }

    public interface AreaSelectListener {
        public void onAreaSelected(String info);
    }

    class AreaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return areas == null ? 0 : areas.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the entry string.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AreaViewHolder holder;
            // Rows are recycled. A fresh row caches its three child views in a holder tag so reuse
            // skips findViewById.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.adapter_select_special_item, null);
                holder = new AreaViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
                holder.codeView = (TextView) convertView.findViewById(R.id.tvID);
                holder.flagView = (ImageView) convertView.findViewById(R.id.ivSelectFlag);
                convertView.setTag(holder);
            } else {
                holder = (AreaViewHolder) convertView.getTag();
            }

            // For an entry "a,b" the code view shows "a" and the name view shows "b". Any text
            // after a second comma is ignored.
            holder.codeView.setText(areas[position].split(",")[0]);
            holder.nameView.setText(areas[position].split(",")[1]);
            // With no selection every flag is hidden. Otherwise a row shows its flag only when its
            // code equals selectedCode exactly.
            if (TextUtils.isEmpty(selectedCode)) {
                holder.flagView.setVisibility(View.GONE);
            } else {
                if (areas[position].split(",")[0].equals(selectedCode)) {
                    holder.flagView.setVisibility(View.VISIBLE);
                } else {
                    holder.flagView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        class AreaViewHolder {
            TextView nameView;
            TextView codeView;
            ImageView flagView;
        }
    }
}
