/*
 * Reports a new position as an int index.
 */
package com.jalsaza.universitystrategy.listener;

public interface OnPositionListener {

	public void onPositionChanged(int position);

}
