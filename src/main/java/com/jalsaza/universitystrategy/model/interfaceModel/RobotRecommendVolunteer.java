/*
 * Response that carries the option lists for a volunteer filter screen. res groups six lists:
 * area, deep, env, gradu, ind and sex. Each option type pairs an integer id with a display name.
 * The six classes share this id-plus-name shape but are separate types, so each list keeps its own
 * field names, such as area_id or sex_name.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

/**
 * 机器人推荐填报志愿的条件筛选
 *
 */
public class RobotRecommendVolunteer extends InterfaceResponseBase {
    private static final long serialVersionUID = 2923834882079644366L;

    public ResBean res;

    public static class ResBean {
        public List<AreaBean> area; // 地区
        public List<DeepBean> deep; // 筛选的第二项数据
        public List<EnvBean> env; // 筛选的第四项数据
        public List<GraduBean> gradu; // 筛选的第三项数据
        public List<IndBean> ind; // 筛选的第一项数据
        public List<SexBean> sex; // 性别
    }

    public static class AreaBean {
        public int area_id;
        public String area_name;
    }

    public static class DeepBean {
        public int deep_id;
        public String deep_name;
    }

    public static class EnvBean {
        public int env_id;
        public String env_name;
    }

    public static class GraduBean {
        public int gradu_id;
        public String gradu_name;
    }

    public static class IndBean {
        public int ind_id;
        public String ind_name;
    }

    public static class SexBean {
        public int sex_id;
        public String sex_name;
    }
}
