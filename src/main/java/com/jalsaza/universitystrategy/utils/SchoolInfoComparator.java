/*
 * Sorts schools by weight, highest first, and breaks ties by name_length, shortest first. For
 * example, weights 5 and 3 put the 5 first; with equal weights, lengths 4 and 6 put the 4 first.
 */
package com.jalsaza.universitystrategy.utils;

import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfoBean;

import java.util.Comparator;

/**
 * 对学校排序
 */
public class SchoolInfoComparator implements Comparator
{
    @Override
    public int compare(Object lhs, Object rhs)
    {
        return compareSchools((SchoolInfoBean) lhs, (SchoolInfoBean) rhs);
    }

    public int compareSchools(SchoolInfoBean o1, SchoolInfoBean o2) {
        if (o1.weight == o2.weight) {
            return o1.name_length - o2.name_length;
        } else {
            return o2.weight - o1.weight;
        }
    }
}
