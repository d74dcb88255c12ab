/*
 * Feeds a list view with one row per university model, reusing row views through a holder kept in
 * each view's tag. getCount reports the list size, or zero when the list is null. getView inflates
 * a row only when no recycled view is passed in, then bindItem fills it from the model at that
 * position. A flag equal to the string "1" selects the followed text and shows the 985 or 211
 * badge; any other value, including null, gives the not-followed text or hides the badge.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.QueryAademyBaseModel;
import com.jalsaza.universitystrategy.utils.CommonUtils;

import java.util.ArrayList;

public class AcademyAdapter extends BaseAdapter {

    private ArrayList<QueryAademyBaseModel> models;

    private Context context;

    public AcademyAdapter(Context ctx ,ArrayList<QueryAademyBaseModel> modelsList) {
        this.models = modelsList;
        this.context = ctx;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return  models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AcademyViewHolder holder ;
        // A recycled view already carries its holder in its tag, so the findViewById lookups run
        // once per inflated row rather than on every bind.
        if(convertView == null){
            holder = new AcademyViewHolder();
            convertView = View.inflate(context , R.layout.adapter_openacademy_item , null);
            holder.attentionView = (TextView) convertView.findViewById(R.id.tvSchoolAttentionInMajorInfo);
            holder.nameView = (TextView) convertView.findViewById(R.id.major_query_detail_academy_name);
            holder.is211View = (TextView) convertView.findViewById(R.id.major_query_detail_academy_is211);
            holder.is985View = (TextView) convertView.findViewById(R.id.major_query_detail_academy_is985);
            holder.numberView = (TextView) convertView.findViewById(R.id.major_query_detail_academy_number);
            holder.levelView = (TextView) convertView.findViewById(R.id.major_query_detail_academy_uni_level);
            convertView.setTag(holder);
        }else{
            holder = (AcademyViewHolder) convertView.getTag();
        }
        bindItem(holder , position);
        return convertView;
    }
    
    private void bindItem(AcademyViewHolder holder , int position){
        // A null list or an out-of-range position leaves the row untouched, so a recycled view
        // keeps whatever it last showed.
        if(models != null && position >= 0 && position < models.size()){
            QueryAademyBaseModel model = models.get(position);
            holder.nameView.setText(model.uni_name);
            // Putting the literal first tolerates a null flag, which falls to the else branch; the
            // selected state lets the view's drawable reflect following.
            if("1".equals(model.is_focus)){
                holder.attentionView.setText(CommonUtils.getAppString(R.string.attention_added));
                holder.attentionView.setSelected(true);
            }else{
                holder.attentionView.setText(CommonUtils.getAppString(R.string.attention_to_add01));
                holder.attentionView.setSelected(false);
            }
            if("1".equals(model.is_985)){
                holder.is985View.setVisibility(View.VISIBLE);
            }else{
                holder.is985View.setVisibility(View.GONE);
            }
            if("1".equals(model.is_211)){
                holder.is211View.setVisibility(View.VISIBLE);
            }else{
                holder.is211View.setVisibility(View.GONE);
            }
            // A null or empty level hides the view, so no blank label takes up space.
            if(!TextUtils.isEmpty(model.uni_level)){
                holder.levelView.setVisibility(View.VISIBLE);
                holder.levelView.setText(model.uni_level);
            }else{
                holder.levelView.setVisibility(View.GONE);
            }
            // Row numbers are one-based: position 0 shows "1".
            holder.numberView.setText(String.valueOf(position + 1));
        }
    }

    /**
     * Caches the six text views of one row; stored in the row view's tag by getView.
     */
    class AcademyViewHolder{
        TextView attentionView;
        TextView nameView;
        TextView is211View;
        TextView is985View;
        TextView numberView;
        TextView levelView;
    }
}
