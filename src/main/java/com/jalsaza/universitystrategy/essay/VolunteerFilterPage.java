/*
 * Second wizard step, where the user picks one option in each of six school filters. init creates
 * a fresh FilterCriteria with every field set to 0, the first "不限" option, and binds six labelled
 * rows. Tapping a row opens an action sheet built from that row's options array. The chosen sheet
 * position is stored in criteria, and the tapped row's text is updated in place. The search button
 * hands the criteria object to SearchVolunActivity and moves the wizard to page 2, where the
 * analysis page reads it. createView must run before init, because init sets the adapter on the
 * list view found there.
 */
package com.jalsaza.universitystrategy.essay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.SearchVolunActivity;
import com.jalsaza.universitystrategy.base.TabPage;
import com.jalsaza.universitystrategy.widget.ActionSheetDialog;

import java.util.Arrays;
import java.util.List;

public class VolunteerFilterPage extends TabPage implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Replaced with a new instance on every init. The sheet listeners write into whichever
     * instance the field holds at the moment of the tap.
     */
    protected FilterCriteria criteria;
    /**
     * Index 0 of every options array is "不限", which is what a freshly created FilterCriteria
     * shows.
     */
    private String[] regionOptions = {"不限", "东北地区", "华北地区", "西南地区", "西北地区",
            "华南地区", "华中地区", "华东地区"};
    private String[] ratioOptions = {"不限", "小于20%", "20%—50%之间", "大于50%"};
    private String[] rankOptions = {"不限", "40%", "20%", "10%", "5%"};
    private String[] starOptions = {"不限", "1星", "2星", "3星", "4星"};
    private String[] genderOptions = {"不限", "男多", "差不多", "女多"};
    private String[] industryOptions = {"不限", "计算机/互联网/通信/电子", "会计/金融/银行/保险",
            "贸易/消费/制造/营运", "制药/医疗", "广告/媒体", "房地产/建筑", "法律/教育/培训/翻译",
            "服务业", "物流/运输", "能源/农业/科研/环保"};

    public VolunteerFilterPage(Activity activity) {
        super(activity);
    }

    @Override
    public void createView(ViewGroup parent) {
        view = View.inflate(activity, R.layout.page_volunteer2, null);
        listView = (ListView) view.findViewById(R.id.lv_lists);
        // The search button; handled by onClick.
        view.findViewById(R.id.tvSearch).setOnClickListener(this);
    }

    @Override
    public void init() {
        // Resets all six choices to 0 each time the page is initialised.
        criteria = new FilterCriteria();
        // The label order fixes the row positions 0 to 5 that onItemClick and getView branch on.
        List<String> data = Arrays.asList(
                "学校所在地 :",
                "学习深造 :",
                "就业竞争力(毕业生质量) :",
                "校园环境 :",
                "男女生比例 :",
                "行业选择 :"
        );
        FilterListAdapter adapter = new FilterListAdapter(data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Passes the same criteria object, not a copy, to the activity and switches to page 2.
     */
    @Override
    public void onClick(View v) {
        ((SearchVolunActivity) activity).setFilterCriteria(criteria);
        ((SearchVolunActivity) activity).setCurrentPage(2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's value text is captured so the sheet listener can update it directly
        // without notifying the adapter.
        final TextView infoText = (TextView) view.findViewById(R.id.tv_volunteer_info01);
        // Rows 0 to 4 have their own branches; the final else handles row 5, the last of the six
        // rows.
        if (position == 0) {
            //学校所在地
            ActionSheetDialog optionDialog = new ActionSheetDialog(activity);
            ActionSheetDialog.OnSheetItemClickListener itemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int position, int defaultPosition, String name2) {
                    // The sheet position is treated as 1-based, so position 1 shows
                    // regionOptions[0].
                    infoText.setText(regionOptions[position - 1]);
                    // Region uses a gapped mapping: positions 1 to 5 store 0 to 4, while positions
                    // 6 to 8 store 6 to 8, so 5 is never stored. For example, "华南地区" at position 6
                    // stores 6.
                    if (position <= 5) {
                        criteria.regionIndex = position - 1;
                    } else {
                        criteria.regionIndex = position;
                    }
                }
            };
            for (String item : regionOptions) {
                optionDialog.addItem(item, ActionSheetDialog.SheetItemColor.Black);
            }
            optionDialog.setOnItemClickListener(itemClickListener);
            optionDialog.build().show();
        } else if (position == 1) {
            //"学习深造 :",
            ActionSheetDialog optionDialog = new ActionSheetDialog(activity);
            ActionSheetDialog.OnSheetItemClickListener itemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int position, int defaultPosition, String name2) {
                    // The label comes from the sheet's own item name; only the stored index is
                    // shifted down by one.
                    infoText.setText(name2);
                    criteria.ratioIndex = position - 1;
                }
            };
            for (String item : ratioOptions) {
                optionDialog.addItem(item, ActionSheetDialog.SheetItemColor.Black);
            }
            optionDialog.setOnItemClickListener(itemClickListener);
            optionDialog.build().show();
        } else if (position == 2) {
            //"就业竞争力(毕业生质量) :",
            ActionSheetDialog optionDialog = new ActionSheetDialog(activity);
            ActionSheetDialog.OnSheetItemClickListener itemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int position, int defaultPosition, String name2) {
                    infoText.setText(name2);
                    criteria.rankIndex = position - 1;
                }
            };
            for (String item : rankOptions) {
                optionDialog.addItem(item, ActionSheetDialog.SheetItemColor.Black);
            }
            optionDialog.setOnItemClickListener(itemClickListener);
            optionDialog.build().show();
        } else if (position == 3) {
            //校园环境 :",
            ActionSheetDialog optionDialog = new ActionSheetDialog(activity);
            ActionSheetDialog.OnSheetItemClickListener itemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int position, int defaultPosition, String name2) {
                    infoText.setText(name2);
                    criteria.starIndex = position - 1;
                }
            };
            for (String item : starOptions) {
                optionDialog.addItem(item, ActionSheetDialog.SheetItemColor.Black);
            }
            optionDialog.setOnItemClickListener(itemClickListener);
            optionDialog.build().show();
        } else if (position == 4) {
            //"男女生比例 :",
            ActionSheetDialog optionDialog = new ActionSheetDialog(activity);
            ActionSheetDialog.OnSheetItemClickListener itemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int position, int defaultPosition, String name2) {
                    infoText.setText(name2);
                    criteria.genderIndex = position - 1;
                }
            };
            for (String item : genderOptions) {
                optionDialog.addItem(item, ActionSheetDialog.SheetItemColor.Black);
            }
            optionDialog.setOnItemClickListener(itemClickListener);
            optionDialog.build().show();
        } else {
            //"行业选择 :",
            ActionSheetDialog optionDialog = new ActionSheetDialog(activity);
            ActionSheetDialog.OnSheetItemClickListener itemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int position, int defaultPosition, String name2) {
                    infoText.setText(name2);
                    criteria.industryIndex = position - 1;
                }
            };
            for (String item : industryOptions) {
                optionDialog.addItem(item, ActionSheetDialog.SheetItemColor.Black);
            }
            optionDialog.setOnItemClickListener(itemClickListener);
            optionDialog.build().show();
        }
    }

    /**
     * Reads criteria each time a row is bound, so a redraw shows the stored choice rather than the
     * text set by the sheet listeners.
     */
    private class FilterListAdapter extends BaseAdapter {
        private List<String> data;

        public FilterListAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public String getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Standard holder reuse: a new row is inflated and its three text views cached in the
            // tag only when no recycled view is passed in.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_volunteer_tuijian, parent, false);
                holder.categoryText = (TextView) convertView.findViewById(R.id.tv_category01);
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_volunteer_info01);
                holder.descText = (TextView) convertView.findViewById(R.id.tv_volunteer_desc);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.categoryText.setText(getItem(position));
            // Reverses the region mapping: a stored value above 5 is shifted down by one. For
            // example, 6 shows regionOptions[5]; values 0 to 4 index the array directly.
            if (position == 0) {
                //学校所在地
                if (criteria.regionIndex > 5) {
                    holder.infoText.setText(regionOptions[criteria.regionIndex - 1]);
                } else {
                    holder.infoText.setText(regionOptions[criteria.regionIndex]);
                }
                holder.descText.setText("你希望在哪里体会人生的风景：）");
            } else if (position == 1) {
                //"学习深造 :",
                holder.infoText.setText(ratioOptions[criteria.ratioIndex]);
                holder.descText.setText("数值越大，表示该校考研氛围越强，读研人数越多。");
            } else if (position == 2) {
                //"就业竞争力(毕业生质量) :",
                holder.infoText.setText(rankOptions[criteria.rankIndex]);
                holder.descText.setText("排名越靠前，表示该校毕业生就业竞争力越强。");
            } else if (position == 3) {
                //校园环境 :",
                holder.infoText.setText(starOptions[criteria.starIndex]);
                holder.descText.setText("等级越高，表示该校软硬件环境越好，学生越满意。");
            } else if (position == 4) {
                //"男女生比例 :",
                holder.infoText.setText(genderOptions[criteria.genderIndex]);
                holder.descText.setText("你懂的");
            } else if (position == 5) {
                //"行业选择 :",
                holder.infoText.setText(industryOptions[criteria.industryIndex]);
                holder.descText.setText("具有行业优势的大学会为毕业生在某行业就业创造更多的机会");
            }

            return convertView;
        }
    }

/**
 * Caches the three text views of one row so getView does not look them up again.
 */
private static class ItemHolder {
    TextView categoryText;
    TextView infoText;
    TextView descText;
}

/**
 * Holds the wizard's filter choices. Each field is an index into the matching options array,
 * except regionIndex, which uses the gapped values described above; all fields start at 0.
 */
public static class FilterCriteria {
    public int regionIndex;
    public int ratioIndex;
    public int rankIndex;
    public int starIndex;
    public int genderIndex;
    public int industryIndex;
}
}
