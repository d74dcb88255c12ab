/*
 * Receives the new switch state: true when on, false when off.
 */
package com.jalsaza.universitystrategy.listener;

/**
 * 开关切换监听器
 *
 */
public interface OnToggleListener {

    public void onToggled(boolean on);

}
