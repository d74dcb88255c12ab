/*
 * Deprecated callback with three boolean notifications: overall, start and end.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

@Deprecated
public interface OnCutTimeListener {
    void onCutTime(boolean isCutTime);
    void onStartCutTime(boolean isStartCutTime);
    void onEndCutTime(boolean isEndCutTime);
}
