/*
 * Binds each followed major to an item_swipe_major row that shows its name and keeps its delete
 * button hidden. SwipeListView reveals that button on a sideways swipe, and a click on the button
 * passes the row's major to the listener.
 */
package com.swipeList.ui.library.adapter;

import android.content.Context;
import android.view.View;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.AdapterViewHolder;
import com.jalsaza.universitystrategy.base.BaseListAdapter;
import com.jalsaza.universitystrategy.model.interfaceModel.CenterMyMajorModel.MyMajorModel;

import java.util.List;

/**
 * The followed majors' rows: each major's name, and its delete button, hidden until the row is
 * swiped, which hands the major to the listener.
 */
public class SwipeAdapter extends BaseListAdapter<MyMajorModel> {

    public interface OnSwipDeleteClickListener {
        void OnSwipDeleteClick(MyMajorModel info);
    }

    private OnSwipDeleteClickListener listener;

    public SwipeAdapter(Context context, List<MyMajorModel> majors) {
        super(majors, R.layout.item_swipe_major);
    }

    public void setOnSwipDeleteClickListener(OnSwipDeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(AdapterViewHolder holder, int position, final MyMajorModel item) {
        holder.setText(R.id.tvMajorName, item.major_name);
        View delete = holder.getView(R.id.btnDelete);
        // The button is hidden on every bind, so a row view reused for another major does not keep
        // a button revealed by an earlier swipe.
        delete.setVisibility(View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reports the major captured at this bind, so it names the major the row
                // was showing when it was bound.
                listener.OnSwipDeleteClick(item);
            }
        });
    }
}
