/*
 * A two-pane major picker: the left ListView lists first-level categories and the right one lists
 * the second-level majors of the tapped category. Construction inflates the layout and loads both
 * degree trees from a properties raw resource, whose "ben" and "zhuan" entries hold JSON parsed
 * with Gson. It then fills the categories for majorType. Both adapters hold the same list objects
 * this view clears and refills, so every change is followed by notifyDataSetChanged. A subject tap
 * reports its name, code and position to the OnMajorItemSelectListener and then marks it.
 * setMajorType swaps between the two trees and empties the subject pane.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class ViewMajorSelectIndex extends LinearLayout implements AdapterView.OnItemClickListener{
	private ListView categoryList;  //存放一级专业分类（列表）
	/**
	 * Assigned once in setupAdapters and shared with CategoryAdapter. Later changes clear and
	 * refill it in place so the adapter's reference stays valid.
	 */
	private List<CategoryItem> categories;
	private ListView subjectList;  //存放二级专业分类（列表）
	private List<MajorItem> subjects;
	private CategoryAdapter categoryAdapter;
	private SubjectAdapter subjectAdapter;
	private OnMajorItemSelectListener majorSelectListener;
	/**
	 * Both trees are parsed once in loadMajorData. They stay null if the resource can't be loaded
	 * or parsing throws.
	 */
	private ZhuanModel zhuanData;
	private BenModel benData;
	/**
	 * 1专科 0本科
	 */
	private int majorType=0;
	public ViewMajorSelectIndex(Context context) {
		super(context);
		initView(context);
	}
	
	public ViewMajorSelectIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

    /**
     * The order matters. The trees must be parsed before loadCategories reads them, and the lists
     * must exist before the adapters wrap them. The category list is filled only after the
     * adapters are attached and then refreshed. One click handler, this view, serves both lists.
     */
    private void setupAdapters(Context context) {
    	loadMajorData();
        categories = new ArrayList<CategoryItem>();
        subjects = new ArrayList<MajorItem>();
        categoryAdapter = new CategoryAdapter(context, categories);
        categoryList.setAdapter(categoryAdapter);
        subjectAdapter = new SubjectAdapter(context, subjects);
        subjectList.setAdapter(subjectAdapter);
        loadCategories(majorType);
        categoryAdapter.notifyDataSetChanged();
        subjectAdapter.notifyDataSetChanged();
        categoryList.setOnItemClickListener(this);
        subjectList.setOnItemClickListener(this);
    }
    /**
     * subjects is cleared first so the right pane empties whenever categories are rebuilt. The new
     * CategoryItems start unselected.
     */
    private void loadCategories(int type) {
    	subjects.clear();
        if (type==0) {
            categories.clear();
        	for(MajorSectionListInfoModel model : benData.ben){
        		CategoryItem item = new CategoryItem();
        		item.name = model.major_name;
        		item.code = model.major_code;
        		categories.add(item);
        	}
		}else {
			categories.clear();
			 for(MajorSectionListInfoModel model : zhuanData.zhuan){
	        		CategoryItem item = new CategoryItem();
	        		item.name = model.major_name;
	        		item.code = model.major_code;
	        		categories.add(item);
	        	}
		}
	}

	/**
	 * Properties.load reads key=value lines. If loading throws, both getProperty calls return null
	 * and no tree is set.
	 */
	private void loadMajorData() {
		Properties majorData = new Properties();
		InputStream inputStream = getResources().openRawResource(R.raw.data);
		try {
			majorData.load(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String benJson = majorData.getProperty("ben");
		String zhuanJson = majorData.getProperty("zhuan");
		try {
			Gson gson = new GsonBuilder().create();
			zhuanData = gson.fromJson(zhuanJson, ZhuanModel.class);
			benData = gson.fromJson(benJson, BenModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both ListViews must be found before setupAdapters, which attaches adapters and listeners to
	 * them.
	 */
	private void initView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.my_widget_subject_select, this);
		categoryList=(ListView)view.findViewById(R.id.lvCategory);
		subjectList=(ListView)view.findViewById(R.id.lvSubject);
		setupAdapters(context);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent of a tapped row is the ListView that holds it. Its id is turned into a string
		// so the switch can tell the two lists apart.
		String parentId = ((View) view.getParent()).getId()+"";
        switch (parentId) {
            // Loads the children at this position from the current tree and highlights the
            // category. The rebuilt subject items all start unselected.
            case R.id.lvCategory+"":
                    loadSubjects(majorType, position);
                    markCategorySelected(position);
                    categoryAdapter.notifyDataSetChanged();
                    subjectAdapter.notifyDataSetChanged();
                break;

            case R.id.lvSubject+"":
                   // The listener is told before the check mark moves. Its first argument is
                   // always 1 here.
                   notifySubjectSelected(position);
                   markSubjectSelected(position);
                   subjectAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
	}
	
	private void markSubjectSelected(int position) {
		for(int i=0;i < subjects.size();i++){
			// Exactly the tapped index ends up selected, and every other item is cleared.
			subjects.get(i).selected = i==position ? true : false;
		}
	}

	private void notifySubjectSelected(int position) {
		String name = subjects.get(position).name;
		String code = subjects.get(position).code;
		
		if (majorSelectListener!=null) {
			majorSelectListener.onMajorItemSelect(1, name, code, position);
		}
	}
    
    private void markCategorySelected(int position) {
		for(int i=0;i < categories.size();i++){
			categories.get(i).selected = i==position ? true : false;
		}
	}

	/**
     * 加载二级专业目录
     *
     * @param type 1专科 0本科
     * @param position 一级目录选中的位置
     */
    private void loadSubjects(int type, int position) {
        // position indexes ben or zhuan in the same order loadCategories added them, so a category
        // row maps back to its own model.
        if (type==0) {
        	subjects.clear();
        	for(MajorChildListInfo info : benData.ben.get(position).child){
        		MajorItem item = new MajorItem();
        		item.name = info.major_name;
        		item.code = info.major_code;
        		subjects.add(item);
        	}
		}else {
			subjects.clear();
        	for(MajorChildListInfo info : zhuanData.zhuan.get(position).child){
        		MajorItem item = new MajorItem();
        		item.name = info.major_name;
        		item.code = info.major_code;
        		subjects.add(item);
        	}
		}
	}

	/**
     *设置专业选择监听
     *
     * @param majorItemSelectListener
     */
    public void setOnMajorSelectItemListener(OnMajorItemSelectListener majorItemSelectListener) {
        this.majorSelectListener = majorItemSelectListener;
    }
    
    /**
     * 切换专业学科类型
     * @param type 1专科 0本科
     */
    public void setMajorType(int type){
    	// Rebuilding the categories drops the highlighted category and empties the subject pane.
    	this.majorType = type;
    	loadCategories(majorType);
        categoryAdapter.notifyDataSetChanged();
        subjectAdapter.notifyDataSetChanged();
    }
    
	/**
	 * getItem returns the position, not the MajorItem, so callers must index subjects themselves.
	 */
	class SubjectAdapter extends BaseAdapter {
		private List<MajorItem> subjects;
		private Context context;

		public SubjectAdapter(Context context, List<MajorItem> subjects) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SubjectViewHolder subjectViewHolder;
			// A recycled row may still carry an earlier item's check state. That is why visibility
			// is set in both branches below.
			if(convertView==null){
				subjectViewHolder = new SubjectViewHolder();
				convertView = View.inflate(context , R.layout.adapter_subject_item_right, null);
				subjectViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_right);
				subjectViewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.img_hasselect);
				convertView.setTag(subjectViewHolder);
			}else {
				subjectViewHolder = (SubjectViewHolder) convertView.getTag();
			}
			subjectViewHolder.nameView.setText(subjects.get(position).name);
			if(subjects.get(position).selected){
				subjectViewHolder.checkIcon.setVisibility(View.VISIBLE);
			}else {
				subjectViewHolder.checkIcon.setVisibility(View.GONE);
			}
			return convertView;
		}
		class SubjectViewHolder{
			TextView nameView;
			ImageView checkIcon;
		}
	}
	
	class CategoryAdapter extends BaseAdapter {
		private List<CategoryItem> categories;
		private Context context;

		public CategoryAdapter(Context context, List<CategoryItem> categories) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryViewHolder categoryViewHolder;
			if(convertView==null){
				categoryViewHolder = new CategoryViewHolder();
				convertView = View.inflate(context , R.layout.adapter_subject_item_left, null);
				categoryViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_left);
				convertView.setTag(categoryViewHolder);
			}else {
				categoryViewHolder = (CategoryViewHolder) convertView.getTag();
			}
			categoryViewHolder.nameView.setText(categories.get(position).name);
			// A selected category gets a white background and the others get grey, so the tapped
			// one matches the right pane.
			if(categories.get(position).selected){
				categoryViewHolder.nameView.setBackgroundColor(context.getResources().getColor(R.color.white));
			}else {
				categoryViewHolder.nameView.setBackgroundColor(context.getResources().getColor(R.color.grey));
			}
			return convertView;
		}
		class CategoryViewHolder{
			TextView nameView;
		}
	}
	/**
	 * selected starts false. Only markSubjectSelected and markCategorySelected (on the sibling
	 * class) change it.
	 */
	class MajorItem{
		public String name;
		public String code;
		public boolean selected;
	}
	class CategoryItem{
		public String name;
		public String code;
		public boolean selected;
	}
}
