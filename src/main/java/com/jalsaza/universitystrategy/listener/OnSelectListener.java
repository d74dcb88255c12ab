/*
 * Reports the selected item's index as an int.
 */
package com.jalsaza.universitystrategy.listener;

public interface OnSelectListener {

    public void onSelected(int index);

}
