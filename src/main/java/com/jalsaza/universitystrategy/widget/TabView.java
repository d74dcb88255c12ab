/*
 * Shows a row of four text buttons inflated from a layout and marks at most one of them selected,
 * with indexes 0 to 3 matching the buttons in order. A button click goes through onClick to
 * selectTab, which is also the path for setCurrentTab from code. selectTab stores the index,
 * clears the selected state on all four buttons, sets it on the matching one and notifies the
 * listener, but only when the index actually changes. A separate red dot image can be shown or
 * hidden for the fourth tab only.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;

public class TabView extends LinearLayout implements View.OnClickListener {

    /**
     * Called with the new index after the selection changes, whether by a click or by
     * setCurrentTab.
     */
    public interface OnTabChangeListener {

        void onTabChanged(int index);
    }

    private OnTabChangeListener listener;

    /**
     * -1 means nothing is chosen yet, which differs from every valid index so the first
     * selectTab(0) still runs; getCurrentIndex reports it as 0.
     */
    private int currentTab = -1;

    private final TextView tabButton1;
    private final TextView tabButton2;
    private final TextView tabButton3;
    private final TextView tabButton4;
    private ImageView messageDot;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setGravity(Gravity.CENTER);
        // Inflates into this view itself, so the findViewById calls below search the children of
        // guide_view_tab.
        inflate(context, R.layout.guide_view_tab, this);

        tabButton1 = (TextView) findViewById(R.id.button_state1);
        tabButton2 = (TextView) findViewById(R.id.button_state2);
        tabButton3 = (TextView) findViewById(R.id.button_state3);
        tabButton4 = (TextView) findViewById(R.id.button_state4);
        messageDot = (ImageView) findViewById(R.id.myMessageReddot);

        tabButton1.setOnClickListener(this);
        tabButton2.setOnClickListener(this);
        tabButton3.setOnClickListener(this);
        tabButton4.setOnClickListener(this);

    }

    /**
     * Setting the listener does not report the current tab, so set it before setCurrentTab if the
     * first selection must be heard.
     */
    @SuppressWarnings("unused")
    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns 0 before any selection, so callers can't tell "nothing selected" from the first tab.
     */
    public int getCurrentIndex() {
        if (currentTab < 0) return 0;
        return currentTab;
    }

    public void setCurrentTab(int currentTabIndex) {
        this.selectTab(currentTabIndex);
    }

    private void selectTab(int tabIndex) {
        // Selecting the current index again does nothing, so the listener fires once per real
        // change; an index outside 0..3 is still stored, clears all four buttons without selecting
        // any, and is still passed to the listener.
        if (currentTab != tabIndex) {
            currentTab = tabIndex;

            tabButton1.setSelected(false);
            tabButton2.setSelected(false);
            tabButton3.setSelected(false);
            tabButton4.setSelected(false);

            switch (currentTab) {
                case 0:
                    tabButton1.setSelected(true);
                    break;

                case 1:
                    tabButton2.setSelected(true);
                    break;

                case 2:
                    tabButton3.setSelected(true);
                    break;

                case 3:
                    tabButton4.setSelected(true);
                    break;
            }

            // The listener runs after the buttons' visual state is updated.
            if (listener != null) {
                listener.onTabChanged(tabIndex);
            }
        }
    }


    /**
     * Only index 3 owns a dot, so other indexes are ignored; INVISIBLE rather than GONE keeps the
     * dot's space in the layout.
     */
    public void setMessageDotVisible(int index, boolean visible) {
        if (index == 3) {
            if (visible) {
                messageDot.setVisibility(View.VISIBLE);
            } else {
                messageDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.button_state1:
                selectTab(0);
                break;

            case R.id.button_state2:
                selectTab(1);
                break;

            case R.id.button_state3:
                selectTab(2);
                break;

            case R.id.button_state4:
                selectTab(3);
                break;
        }
    }
}
