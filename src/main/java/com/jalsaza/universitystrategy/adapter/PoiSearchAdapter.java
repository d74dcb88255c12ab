/*
 * Lists map points of interest from the AMap search library, one title row per PoiItem, and passes
 * a tapped item to the registered OnPoiClickListener. Each bound row stores its PoiItem under the
 * tag_first key, and onClick reads it back from the tapped view.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.AppUtils;

import java.util.List;

public class PoiSearchAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;

    private OnPoiClickListener listener;

    private List<PoiItem> items;

    public PoiSearchAdapter(Context context, List<PoiItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PoiViewHolder(LayoutInflater.from(context).inflate(R.layout.item_locsch_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PoiViewHolder poiViewHolder = (PoiViewHolder) holder;
        // A null holder or an empty list leaves the row unbound.
        if(poiViewHolder == null || AppUtils.isCollectionEmpty(items)){
            return;
        }
        PoiItem item = items.get(position);
        // A null entry gets no title, no tag and no click handler.
        if(item != null) {
            poiViewHolder.titleView.setText(items.get(position).getTitle());
            poiViewHolder.itemView.setTag(R.id.tag_first, item);
            poiViewHolder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag(R.id.tag_first);
        // instanceof already rules out null; only rows tagged with a PoiItem reach the listener.
        if(object != null &&  object instanceof PoiItem ){
            listener.onPoiClick((PoiItem) object);
        }
    }

    /**
     * Must be set before any row is tapped, since onClick calls the listener directly.
     */
    public void setListener(OnPoiClickListener listener) {
        this.listener = listener;
    }

    private static class PoiViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        /**
         * Uses the shared search-row layout, whose tv_school_num view shows the title.
         */
        public PoiViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_school_num);
        }
    }

    /**
     * Receives the PoiItem of a tapped row.
     */
    public interface OnPoiClickListener{

        void onPoiClick(PoiItem poiItem);

    }
}
