/*
 * Checks SchoolInfoComparator on three beans built by a helper, with two of them on equal weight.
 */
package com.jalsaza.universitystrategy.utils;

import static org.junit.Assert.assertEquals;

import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfoBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchoolInfoComparatorTest {

    private static SchoolInfoBean school(String name, int weight) {
        SchoolInfoBean bean = new SchoolInfoBean();
        bean.name = name;
        // name_length is taken from the name itself, so the length used for ties always matches
        // the name.
        bean.name_length = name.length();
        bean.weight = weight;
        return bean;
    }

    /** Search results: heavier first, then the shorter name on equal weight. */
    @Test
    public void sortsByWeightThenShorterName() {
        List<SchoolInfoBean> schools = new ArrayList<>();
        schools.add(school("北京师范大学", 3));
        schools.add(school("北京大学", 3));
        // Added last but heaviest (5), so it sorts first. Of the two with weight 3, 北京大学 (4
        // characters) comes before 北京师范大学 (6).
        schools.add(school("北京交通大学", 5));
        Collections.sort(schools, new SchoolInfoComparator());
        assertEquals("北京交通大学", schools.get(0).name);
        assertEquals("北京大学", schools.get(1).name);
        assertEquals("北京师范大学", schools.get(2).name);
    }
}
