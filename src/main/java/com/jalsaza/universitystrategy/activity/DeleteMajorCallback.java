/*
 * After a major's follow state changes, drops that major from the activity's followed-major list
 * and redraws the list through the activity's adapter.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.model.MyInterface.ChangeMajorStat;
import com.jalsaza.universitystrategy.model.interfaceModel.CenterMyMajorModel.MyMajorModel;

/**
 * 取消关注专业后，从我关注的专业列表中移除该专业并刷新列表
 */
class DeleteMajorCallback implements ChangeMajorStat {
    private final UserMyMajorActivity activity;
    private final MyMajorModel info;

    DeleteMajorCallback(UserMyMajorActivity activity, MyMajorModel info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void changedMajorStatListener(boolean isFocused) {
        // Removes by List.remove(Object), so equals decides which entry goes. The row is removed
        // whatever isFocused says.
        activity.majorList.remove(info);
        activity.adapter.notifyDataSetChanged();
    }
}
