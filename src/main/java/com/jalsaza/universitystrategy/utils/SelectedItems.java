/*
 * Process-wide store of chosen ids and ids waiting to be chosen, held in two static lists that
 * every caller shares. addSelected and addPending skip ids already present, and the single-id
 * methods ignore empty ids.
 */
package com.jalsaza.universitystrategy.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectedItems {
    //选中列表
    private static ArrayList<String> selected = new ArrayList<String>();
    //待选中列表
    private static ArrayList<String> pending = new ArrayList<String>();

    public static void clearSelected() {
        if (selected != null && selected.size() != 0) {

            selected.clear();
        }
    }

    public static int getSelectedCount() {
        return selected.size();
    }

    public static void addSelected(String eid) {
        if (!TextUtils.isEmpty(eid) && !selected.contains(eid)) {

            selected.add(eid);
        }
    }

    public static void removeSelected(String eid) {
        if (!TextUtils.isEmpty(eid) && selected.contains(eid)) {

            selected.remove(eid);
        }
    }

    public static boolean isSelected(String eid) {

        // An empty id or an empty list answers false without searching.
        return TextUtils.isEmpty(eid) || AppUtils.isCollectionEmpty(selected) ? false : selected.contains(eid);

    }

    public static ArrayList<String> getSelected() {

        // Returns the live list, so changes a caller makes alter the shared selection.
        return selected;
    }

    public static void addPending(List<String> selectedIds) {
        if (!AppUtils.isCollectionEmpty(selectedIds)) {
            if (pending == null) {
                pending = new ArrayList<>(selectedIds);
            } else {
                // New ids are appended after the existing ones, keeping the earlier order.
                for (String id : selectedIds) {
                    if (!pending.contains(id)) {
                        pending.add(id);
                    }
                }
            }
        }
    }

    public static void removePending(String eid) {
        if (!TextUtils.isEmpty(eid) && pending != null && pending.contains(eid)) {

            pending.remove(eid);
        }
    }

    public static void clearPending() {
        if (pending != null) {
            pending.clear();
        }
    }

    public static int getPendingCount() {
        return pending != null ? pending.size() : 0;
    }

    public static ArrayList<String> getPending() {

        // Also the live list, not a copy.
        return pending;
    }
}
