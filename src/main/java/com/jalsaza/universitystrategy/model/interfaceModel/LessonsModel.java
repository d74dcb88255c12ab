/*
 * Lessons index response: res bundles a menu list, an lbt list of LessonViewPager slides, and
 * SkuModel data entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.ArrayList;

public class LessonsModel extends InterfaceResponseBase{

    public LessonsIndex res;
    public static class LessonViewPager{
        public String id;
        public String img;
        public String title;
        public String redirect_type;
        /**
         * sort is a string, so ordering slides numerically needs parsing; as text, "10" would come
         * before "2".
         */
        public String sort;
        public String redirect_value;
    }
    public static class LessonMenu{
        public String id;
        public String name;
        public String img;
    }
    public static class LessonsIndex{
        public ArrayList<LessonMenu> menu;
        public ArrayList<LessonViewPager> lbt;
        public ArrayList<SkuModel> data;
    }

}
