/*
 * Two-pane popup for picking a major: the left list shows categories and the right list shows the
 * subjects of the tapped category. Data comes from a raw properties resource that holds JSON under
 * "ben" and "zhuan", parsed with Gson; selectedCategory 0 uses the ben group, and any other value
 * uses zhuan. The constructor inflates the layout, then bindViews finds both lists, and setup
 * loads the data, fills the left list and routes taps from both lists to the one onItemClick. A
 * left tap fills the right list and reports type 0; a right tap reports type 1 and dismisses. The
 * categories and subjects lists are shared with the adapters, so they are changed in place and
 * then the adapters are notified.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.MajorChildListInfo;
import com.jalsaza.universitystrategy.model.MyInterface.OnMajorItemSelectListener;
import com.jalsaza.universitystrategy.model.usuallyModel.BenModel;
import com.jalsaza.universitystrategy.model.usuallyModel.MajorSectionListInfoModel;
import com.jalsaza.universitystrategy.model.usuallyModel.ZhuanModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 *  选择学科门类
 */
public class MajorPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    /**
     * The same list object the left adapter holds. It is cleared and refilled, never reassigned
     * after setup.
     */
    private List<CategoryItem> categories;
    /**
     * The same list object the right adapter holds. It is cleared and refilled in place.
     */
    private List<MajorItem> subjects;
    private LeftMajorAdapter categoryAdapter;
    private RightMajorAdapter subjectAdapter;
    private ZhuanModel zhuanData;
    private BenModel benData;
    /**
     * Set only by restoreSelection. A right row shows its check mark only when it is marked
     * selected and its code equals this value.
     */
    private String selectedSubjectCode;
    /**
     * 0 reads categories from benData; any other value reads them from zhuanData.
     */
    private int selectedCategory = 0;
    private OnMajorItemSelectListener listener;
    private ListView categoryList;
    private ListView subjectList;
	private Context context;
	private View contentView;

    @SuppressWarnings("deprecation")
	public MajorPopupWindow(Activity activity,int height) {
        super(activity);
        this.context = activity;
        LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.view_popup_select_major, null);
		// Needs contentView to be inflated already. It loads the data and fills the left list
		// before setContentView is called.
		bindViews(activity);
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
						MajorPopupWindow.this.dismiss();
					}

					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {// 如果是抬起事件
						if (y < top) {// y坐标小于控件的top，点击位置在选择框外面
							MajorPopupWindow.this.dismiss();
						}
					}
				}
				return true;
			}

		});
    }

    /**
     * Order matters here. loadMajorData must fill benData and zhuanData before loadCategories
     * reads them, and both lists must exist before the adapters wrap them. The right list starts
     * empty until a category is tapped or restored.
     */
    private void setup(final Context context) {
        loadMajorData();
        categories = new ArrayList<CategoryItem>();
        subjects = new ArrayList<MajorItem>();

        categoryAdapter = new LeftMajorAdapter(context, categories);
        categoryList.setAdapter(categoryAdapter);

        subjectAdapter = new RightMajorAdapter(context, subjects);
        subjectList.setAdapter(subjectAdapter);
        //构造Category列表
        loadCategories(selectedCategory);
        categoryAdapter.notifyDataSetChanged();
        subjectAdapter.notifyDataSetChanged();
        
        categoryList.setOnItemClickListener(this);
        subjectList.setOnItemClickListener(this);
    }
    
	
	//构造Category
    private void loadCategories(int selectedCategory) {
    	// Clearing subjects here means that switching group also empties the right pane.
    	subjects.clear();
		if (selectedCategory == 0) {
			categories.clear();
			for (MajorSectionListInfoModel major : benData.ben) {
				CategoryItem item = new CategoryItem();
				item.name = major.major_name;
				item.code = major.major_code;
				categories.add(item);
			}
		} else {
			categories.clear();
			for (MajorSectionListInfoModel major : zhuanData.zhuan) {
				CategoryItem item = new CategoryItem();
				item.name = major.major_name;
				item.code = major.major_code;
				categories.add(item);
			}
		}

	}
    
    // 将存储的专业数据读取出来
    private void loadMajorData() {
    	 String zhuanJson;
         String benJson;
         Properties p = new Properties();
         InputStream is = context.getResources().openRawResource(R.raw.data);
         try {
             p.load(is);
         } catch (IOException e) {
             e.printStackTrace();
         }
         benJson = p.getProperty("ben");
         zhuanJson = p.getProperty("zhuan");
         try {
             Gson gson = new GsonBuilder()
                 .create();

             zhuanData = gson.fromJson(zhuanJson,ZhuanModel.class);
             MajorSectionListInfoModel zhuanTop = new MajorSectionListInfoModel();
             zhuanTop.child = null;
             zhuanTop.major_code = "-";
             zhuanTop.major_name = "不限";
             zhuanData.zhuan.add(0,zhuanTop);

             benData  = gson.fromJson(benJson, BenModel.class);
             MajorSectionListInfoModel benTop = new MajorSectionListInfoModel();
             benTop.major_code = "-";
             benTop.major_name = "不限";
             // “不限”项的子列表包含所有门类下的专业
             List<MajorChildListInfo> topList = new ArrayList<MajorChildListInfo>();
             // Runs before benTop is inserted, so the "不限" category does not collect children from
             // itself.
             for(MajorSectionListInfoModel major : benData.ben) {
            	 if(major.child != null && major.child.size() > 0){
            		 topList.addAll(major.child);
            	 }
             }
            
             MajorChildListInfo benChild = new MajorChildListInfo();
             benChild.major_code = "-";
             benChild.major_name = "不限";
             topList.add(0,benChild);
             benTop.child = topList;
             benData.ben.add(0,benTop);

         } catch (Exception e) {
             e.printStackTrace();
         }
	}

	private void bindViews(Context context) {
        this.context = context;
        categoryList = (ListView) contentView.findViewById(R.id.lvCategory);
        subjectList = (ListView) contentView.findViewById(R.id.lvSubject);
        setup(context);
    }

	//列表点击事件
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        if(((View)view.getParent()).getId() == R.id.lvCategory){
        	loadSubjects(selectedCategory,position);
        	markCategory(position);
            categoryAdapter.notifyDataSetChanged();
            subjectAdapter.notifyDataSetChanged();
        }else{
        	notifySubjectSelected(position);
        	markSubject(position);
            subjectAdapter.notifyDataSetChanged();
            dismiss();
        }
    }

    //设置右侧选中位置为高亮
    private void markSubject(int position) {
        for (int i = 0; i < subjects.size(); ++i) {
            subjects.get(i).selected = i == position;
        }
    }

    //当右侧选项选中就通知改变标题，
    private void notifySubjectSelected(int position) {
        String subjectName = subjects.get(position).name;
        String subjectCode = subjects.get(position).code;
        if (listener != null) {
            listener.onMajorItemSelect(1, subjectName,subjectCode, position);
        }
    }

    //设置左侧选中位置高亮
    private void markCategory(int position) {
        for (int i = 0; i < categories.size(); ++i) {
            categories.get(i).selected = i == position;
        }
    }
    
    //构造右侧的Subject列表
    private void loadSubjects(int category, int position) {
    	
    	// position indexes the group's data directly. This matches the left list because
    	// loadCategories copies the same group in the same order, with "不限" at 0. If a category's
    	// children are null, the right list stays empty.
    	if(category == 0){
    		subjects.clear();
    		if(benData.ben.get(position).child != null){
    			for(MajorChildListInfo major : benData.ben.get(position).child){
    				MajorItem item = new MajorItem();
					item.name = major.major_name;
					item.code = major.major_code;
					subjects.add(item);
    			}
    		}
    	}else{
    		subjects.clear();
    		if(zhuanData.zhuan.get(position).child != null){
    			for(MajorChildListInfo major : zhuanData.zhuan.get(position).child){
    				MajorItem item = new MajorItem();
					item.name = major.major_name;
					item.code = major.major_code;
					subjects.add(item);
    			}
    		}
    	}
    	//右侧列表初始化完成就通知右侧列表名字，以改变列表头
    	if (listener != null) {
    		// Type 0 reports the category at this position in the selected group's data; a position
    		// beyond its size reports nothing.
    		List<MajorSectionListInfoModel> group = category == 0 ? benData.ben : zhuanData.zhuan;
    		if(group != null && position < group.size()){
    			 listener.onMajorItemSelect(0, group.get(position).major_name,group.get(position).major_code, position);
    		}
        }
		
	}

    public void setOnMajorItemSelectListener(OnMajorItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Switches group and rebuilds the left list with new items, so earlier category flags are
     * lost. The right list is emptied by loadCategories.
     */
    public void setSelectedCategory(int category){
        selectedCategory = category;
        loadCategories(selectedCategory);
        categoryAdapter.notifyDataSetChanged();
        subjectAdapter.notifyDataSetChanged();
    }

    //还原选中项
    public void restoreSelection(int categoryIndex, int subjectIndex
        ,String subjectCode) {
        // -1 in either index means there is nothing to restore. Subjects are loaded from the
        // selected group, and the category callback fires as it does on a tap.
        if (categoryIndex != -1 && subjectIndex != -1) {
            markCategory(categoryIndex);
            loadSubjects(selectedCategory,categoryIndex);
            categoryAdapter.notifyDataSetChanged();
            if (categoryIndex >= 0) {
                categoryList.setSelection(categoryIndex);
            }
            // Must be set before the right list redraws, because a check mark needs both the row's
            // selected flag and a matching code.
            selectedSubjectCode = subjectCode; 
            markSubject(subjectIndex);
            subjectAdapter.notifyDataSetChanged();
            if (subjectIndex >= 0) {
                subjectList.setSelection(subjectIndex);
            }

        }
    }

    //左侧列表的适配器
    class LeftMajorAdapter extends BaseAdapter {

        private List<CategoryItem> categories;
        private Context context;

        public LeftMajorAdapter(Context context, List<CategoryItem> categories) {
            this.categories = categories;
            this.context = context;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class LeftViewHolder{
        	TextView  nameView;
            ImageView flagView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	LeftViewHolder holder = null;
            if (convertView == null) {
            	holder = new LeftViewHolder();
                convertView = View.inflate(context, R.layout.adapter_major_selected_item_left, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_left);
                holder.flagView = (ImageView) convertView.findViewById(R.id.img_hasselect_left);
                
                convertView.setTag(holder);
            } else {
                holder = (LeftViewHolder) convertView.getTag();
            }

            holder.nameView.setText(categories.get(position).name);
           
            if(categories.get(position).selected){
            	holder.flagView.setVisibility(View.VISIBLE);
            }else{
            	holder.flagView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    //右侧列表的适配器
    class RightMajorAdapter extends BaseAdapter {

        private List<MajorItem> subjects;
        private Context context;

        public RightMajorAdapter(Context context, List<MajorItem> subjects) {
            this.subjects = subjects;
            this.context = context;
        }

        @Override
        public int getCount() {
            return subjects.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class RightViewHolder{
        	TextView  nameView;
            ImageView flagView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	RightViewHolder holder = null;
            if (convertView == null) {
            	holder = new RightViewHolder();
                convertView = View.inflate(context, R.layout.adapter_major_selected_item_right, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_right);
                holder.flagView = (ImageView) convertView.findViewById(R.id.img_hasselect);
                convertView.setTag(holder);
            } else {
                holder = (RightViewHolder) convertView.getTag();
            }

            holder.nameView.setText(subjects.get(position).name);
         
            if(subjects.get(position).selected && selectedSubjectCode != null && selectedSubjectCode.equals(subjects.get(position).code)){
            	holder.flagView.setVisibility(View.VISIBLE);
            }else{
            	holder.flagView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
    /**
     * Left-list row data. selected is set only through markCategory and starts false on new items.
     */
    class CategoryItem {
        public String name;
        public String code;
        public boolean selected;
    }

    /**
     * Right-list row data. selected is set only through markSubject.
     */
    class MajorItem {
        public String name;
        public String code;
        public boolean selected;
    }

	
}
