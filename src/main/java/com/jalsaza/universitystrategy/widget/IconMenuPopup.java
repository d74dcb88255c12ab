/*
 * Builds a drop-down menu of icon-and-text rows shown under an anchor view. addItem only appends
 * to the list and marks it dirty, and showAsDropDown attaches a new adapter when that mark is set,
 * so items added while the menu is open appear from the next show. A row tap closes the menu first
 * and then reports the Item and its position to the optional listener. setupPopup has to inflate
 * the content view before setupListView looks up title_list in it.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;

import java.util.ArrayList;

public class IconMenuPopup extends PopupWindow {

    protected final int maxItems = 10;
    private Context context;
    private Rect anchorRect = new Rect();
    private final int[] location = new int[2];
    private ArrayList<Item> items = new ArrayList<>();
    private ListView listView;
    private OnItemSelectListener itemSelectListener;
    /**
     * Set by addItem and cleared by bindAdapter. It starts false, so a menu shown before any
     * addItem has no adapter.
     */
    private boolean needsRebuild;

    public IconMenuPopup(Context context) {
        super(context);
        this.context = context;
        setupPopup(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void setupPopup(int width, int height) {
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        // A non-null background lets PopupWindow handle outside touches and the back key to
        // dismiss on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(context).inflate(R.layout.popup_content, null));
        setupListView();
    }

    private void setupListView() {
        listView = (ListView) getContentView().findViewById(R.id.title_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // The menu is already closed when the listener runs.
                dismiss();
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(items.get(pos), pos);
                }
            }
        });
    }

    @Override
    public void showAsDropDown(android.view.View anchor, int xoffset, int yoffset) {
        // Rebinding happens here rather than in addItem, so several addItem calls cost one adapter
        // build.
        if (needsRebuild) {
            bindAdapter();
        }
        super.showAsDropDown(anchor, xoffset, yoffset);
    }

    private void bindAdapter() {
        // The flag is cleared before the adapter is built, so only a later addItem requests
        // another rebuild.
        needsRebuild = false;
        listView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ItemHolder holder;
                // Recycled rows keep their icon and text views in an ItemHolder tag, so reuse
                // skips the view lookups.
                if (convertView == null) {
                    holder = new ItemHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.popup_item, null);
                    holder.iconView = (ImageView) convertView.findViewById(R.id.iv_image);
                    holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }
                // Reads the live items list by position, so the row shows whatever the list holds
                // at bind time.
                Item item = items.get(position);
                holder.textView.setText(item.text);
                holder.iconView.setImageDrawable(item.icon);
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public int getCount() {
                return items.size();
            }

            class ItemHolder {
                ImageView iconView;
                TextView textView;
            }
        });
    }

    public void addItem(Item item) {
        // A null item is ignored and does not mark the list for rebuild.
        if (item == null) {
            return;
        }
        items.add(item);
        // 下次显示时重新绑定列表
        needsRebuild = true;
    }

    /** 显示在 anchor（标题栏按钮）下方 */
    public void show(View anchor) {
        // Zero offsets place the popup directly under the anchor's bottom-left corner.
        showAsDropDown(anchor, 0, 0);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public interface OnItemSelectListener {
        public void onItemSelected(Item item, int position);
    }

    public static class Item {
        public Drawable icon;
        public String text;

        /**
         * The drawable is resolved once here, so later row binds reuse the same instance.
         */
        public Item(Context context, String theText, int iconResId) {
            text = theText;
            icon = context.getResources().getDrawable(iconResId);
        }
    }
}
