package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class OccuForMajorsModel extends InterfaceResponseBase {

    public OccupationForMajorListResModel res;

    public class OccupationForMajorListResModel {
        public List<OccuForMajorinfo> list; //类型：数组 说明：职业信息 list
    }
    public class OccuForMajorinfo {
        public String job_id; //类型：字符串 说明：职业id
        public String job_name; //类型：字符串 说明：职业名称
        /**
         * Same "a~b" format: split on "~" to get the monthly figure a and the yearly figure b.
         */
        public String salary_avg; //类型：字符串 说明：平均工资（格式为a~b  a平均月薪  b平均年薪）
    }
}
