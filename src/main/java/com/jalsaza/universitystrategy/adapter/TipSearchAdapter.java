/*
 * Lists AMap input suggestions, one name row per Tip, and passes a tapped suggestion to the
 * registered OnTipClickListener. Each bound row stores its Tip under the tag_first key, and
 * onClick reads it back from the tapped view.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.AppUtils;

import java.util.List;

public class TipSearchAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;

    private OnTipClickListener listener;

    private List<Tip> tips;

    public TipSearchAdapter(Context context, List<Tip> tips) {
        this.context = context;
        this.tips = tips;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TipViewHolder(LayoutInflater.from(context).inflate(R.layout.item_locsch_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TipViewHolder tipViewHolder = (TipViewHolder) holder;
        // A null holder or an empty list leaves the row unbound.
        if(tipViewHolder == null || AppUtils.isCollectionEmpty(tips)){
            return;
        }
        Tip item = tips.get(position);
        // A null entry gets no name, no tag and no click handler, so it cannot be tapped.
        if(item != null) {
            tipViewHolder.titleView.setText(tips.get(position).getName());
            tipViewHolder.itemView.setTag(R.id.tag_first, item);
            tipViewHolder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return tips == null ? 0 : tips.size();
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag(R.id.tag_first);
        // instanceof already rules out null; only rows tagged with a Tip reach the listener.
        if(object != null &&  object instanceof Tip){
            listener.onTipClick((Tip) object);
        }
    }

    /**
     * Must be set before any row is tapped, since onClick calls the listener directly.
     */
    public void setListener(OnTipClickListener listener) {
        this.listener = listener;
    }

    private static class TipViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        /**
         * Uses the same row layout as the POI list, writing the name into tv_school_num.
         */
        public TipViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_school_num);
        }
    }

    /**
     * Receives the Tip of a tapped row.
     */
    public interface OnTipClickListener{
        void onTipClick(Tip tip);
    }
}
