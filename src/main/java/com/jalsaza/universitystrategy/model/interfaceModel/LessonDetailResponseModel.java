/*
 * Holds the res payload of a lesson-detail response as public fields with no logic: lesson
 * attributes mostly as strings, price and buy_num as ints, an is_buy flag, and nested lists of
 * subject, class, teacher and PlistSkuModel entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class LessonDetailResponseModel extends InterfaceResponseBase {
    public ResBean res;

    public static class ResBean {
        public String id;
        public String type;
        public String media;
        public String title;
        public String intro;
        public String renqun;
        public String num;
        public String status;
        public int price;
        public int buy_num;
        public boolean is_buy;
        public String jiaocai;
        public List<SubjectInfoBean> subject_info;
        public List<ClassInfoBean> class_info;
        public List<TeacherListModel> teacher_info;
        /**
         * Entries share the PlistSkuModel type that ViewLessonDetailItem.setData draws a row from.
         */
        public List<PlistSkuModel> detail_info;

        public static class SubjectInfoBean {
            public String id;
            public String name;
            public String img;
        }

        public static class ClassInfoBean {
            public String id;
            public String name;
        }
    }
}
