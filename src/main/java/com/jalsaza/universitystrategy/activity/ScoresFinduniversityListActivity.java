/*
 * Shows the school categories returned by the score search, one row per entry of the "cate_list"
 * extra. Tapping a category that has schools opens SchoolCanObtainActivity. initData turns the
 * list of counts into CategoryItem objects with fixed text for the first three positions, and
 * initView binds them through CategoryAdapter. onItemClick forwards the score, subject type and
 * area this screen received, together with the chosen category.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查大学列表
 */
public class ScoresFinduniversityListActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String scores;
    private String wenLiId;
    private String selectAreaId;
    /**
     * Null when the extra list is missing or empty. In that case no adapter or click listener is
     * set.
     */
    private ArrayList<CategoryItem> categories;

    @Override
    public int setContentView() {
        return R.layout.activity_scoresfinduniversity_list;
    }

    @Override
    protected void initData() {
        scores = getIntent().getStringExtra("scores");
        wenLiId = getIntent().getStringExtra("wenLiId");
        selectAreaId = getIntent().getStringExtra("selectAreaID");
        // Each entry is treated as the count for one category, and its position decides which
        // fixed texts it gets.
        ArrayList<String> number = getIntent().getStringArrayListExtra("cate_list");
        if (!AppUtils.isCollectionEmpty(number)) {
            categories = new ArrayList<>();
            for (int i = 0; i < number.size(); i++) {
                CategoryItem category = new CategoryItem();
                category.number = number.get(i);
                // Only positions 0, 1 and 2 get a title, wish and tip. A fourth or later entry
                // keeps only its number, so its title and tip views show no text.
                if (i == 0) {
                    category.title = "\u53EF\u51B2\u51FB\u5927\u5B66\u63A8\u8350";
                    category.wish = "\u53EF\u51B2\u51FB\u5FD7\u613F";
                    category.tip = "\u88AB\u5F55\u53D6\u6709\u4E00\u5B9A\u98CE\u9669\uFF0C\u4E13\u4E1A\u9700\u8C28\u614E\u3002\u5EFA\u8BAE\u8BBE\u7F6E\u4E3AA/B\u5FD7\u613F";
                } else if (i == 1) {
                    category.title = "\u7A33\u59A5\u5927\u5B66\u63A8\u8350";
                    category.wish = "\u7A33\u59A5\u5FD7\u613F";
                    category.tip = "\u88AB\u5F55\u53D6\u6982\u7387\u8F83\u5927\uFF0C\u70ED\u95E8\u4E13\u4E1A\u6709\u98CE\u9669\u3002\u5EFA\u8BAE\u8BBE\u7F6E\u4E3AC/D/E\u5FD7\u613F";
                } else if (i == 2) {
                    category.title = "\u4FDD\u5E95\u5927\u5B66\u63A8\u8350";
                    category.wish = "\u4FDD\u5E95\u5FD7\u613F";
                    category.tip = "\u62A5\u8003\u8BE5\u6821\u53CA\u4E13\u4E1A\u6709\u8F83\u5927\u7684\u4F59\u5730\u3002\u5EFA\u8BAE\u8BBE\u7F6E\u4E3AF\u5FD7\u613F";
                }
                categories.add(category);
            }
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ListView listView = (ListView) findViewById(R.id.src_data);

        actionBars.setTitle(CommonUtils.getAppString(R.string.scores_select_univisty));
        actionBars.setLeftImgBack(this);

        // The title and back button are set before this check, so an empty result still shows a
        // usable action bar.
        if (AppUtils.isCollectionEmpty(categories)) {
            return;
        }

        listView.setAdapter(new CategoryAdapter(categories));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match indexes in categories because the adapter shows that same list in order.
        CategoryItem category = categories.get(position);
        // A count of "" or "0" means there is nothing to list, so the tap does nothing. For
        // example, with cate_list ["12", "0", "5"] a tap on the second row is ignored.
        if (!TextUtils.isEmpty(category.number) && !"0".equals(category.number)) {
            // The type sent is position + 1, so the first row sends 1 and the third sends 3.
            startActivity(new Intent(this, SchoolCanObtainActivity.class)
                    .putExtra("optType", 1)
                    .putExtra("scores", scores)
                    .putExtra("wenLiId", wenLiId)
                    .putExtra("selectAreaID", selectAreaId)
                    .putExtra("typeTitle", categories.get(position).title)
                    .putExtra("type", position + 1));
        }
    }

    /**
     * Caches the three row TextViews so recycled rows skip findViewById.
     */
    private static class ItemViewHolder {
        TextView titleView;
        TextView suggestView;
        TextView numberView;
    }

    private static class CategoryAdapter extends BaseAdapter {
        private List<CategoryItem> items;

        CategoryAdapter(List<CategoryItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(final int position) {
            return getItemAt(position);
        }

        public CategoryItem getItemAt(final int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Inflates a row only when no recycled view is passed in, and otherwise takes the holder
         * from the view's tag. The row shows wish, tip and number; title is not shown here but is
         * passed on as typeTitle when the row is tapped.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ItemViewHolder holder = null;
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_score_university, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.suggestView = (TextView) convertView.findViewById(R.id.tvSuggest);
                holder.numberView = (TextView) convertView.findViewById(R.id.tvNumber);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            CategoryItem item = getItemAt(position);
            holder.titleView.setText(item.wish);
            holder.suggestView.setText(item.tip);
            holder.numberView.setText(item.number);
            return convertView;
        }
    }

    /**
     * Holds one category: title goes to the next screen, while wish, tip and number fill the row.
     */
    private static class CategoryItem {
        String title;
        String wish;
        String tip;
        String number;
    }
}
