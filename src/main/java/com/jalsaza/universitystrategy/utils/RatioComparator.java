/*
 * Orders MajorSalaryBaseModel entries by their percentage ratio, highest first, for sorting raw
 * collections.
 */
package com.jalsaza.universitystrategy.utils;

import android.text.TextUtils;

import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel;

import java.util.Comparator;

public class RatioComparator implements Comparator {
    /**
     * Compare the ratios of the two Objects
     */
    @Override
    public int compare(Object entry1, Object entry2) {
        // Both arguments must be MajorSalaryBaseModel instances or null; any other type fails the
        // cast.
        return compareRatio((MajorQuerIntroModel.MajorSalaryBaseModel)entry1,
                (MajorQuerIntroModel.MajorSalaryBaseModel)entry2);
    }

    public int compareRatio(MajorQuerIntroModel.MajorSalaryBaseModel entry1, MajorQuerIntroModel.MajorSalaryBaseModel entry2) {
        double r1 = parseRatio(entry1);
        double r2 = parseRatio(entry2);
        if (r1 == r2)
            return 0;
        else {
            // A larger ratio returns -1 so it sorts earlier: "40%" against "25%" gives -1.
            return (r1 - r2) > 0 ? -1 : 1;
        }
    }

    /**
     * Reads the number before the last percent sign, so "35.5%" yields 35.5. A null entry, empty
     * text, text without a percent sign such as "35.5", and unparseable numbers all yield 0.
     */
    private double parseRatio(MajorQuerIntroModel.MajorSalaryBaseModel entry) {
        double ratio = 0;
        if (entry == null) {
            return ratio;
        }
        String ratioStr = entry.ratio;
        if (TextUtils.isEmpty(ratioStr)) {
            return ratio;
        }

        String ratioTxt = "";
        if (ratioStr.contains("%")) {
            ratioTxt = ratioStr.substring(0, ratioStr.lastIndexOf("%"));
        }
        if (!TextUtils.isEmpty(ratioTxt)) {
            try {
                ratio = Double.parseDouble(ratioTxt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ratio;
    }
}
