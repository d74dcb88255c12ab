/*
 * An ExpandableListView with a nested adapter base class. The base makes the child row and child
 * count methods final and forwards them to the abstract createChildView and countChildren, which
 * subclasses implement. The list itself adds only constructors.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 可展开列表, with the adapter base its screens extend: the adapter gives its child rows through
 * createChildView and countChildren.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static abstract class AnimatedBaseAdapter extends BaseExpandableListAdapter {

        public abstract View createChildView(int groupPosition, int childPosition, boolean isLastChild,
                                             View convertView, ViewGroup parent);

        public abstract int countChildren(int groupPosition);

        /**
         * Because this is final, subclasses cannot skip createChildView, and every argument passes
         * through unchanged.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            return createChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        /**
         * The list's child count always comes from countChildren for the same group.
         */
        @Override
        public final int getChildrenCount(int groupPosition) {
            return countChildren(groupPosition);
        }
    }
}
