/*
 * Response for one province's enrollment: res gives the province, the years, per-major score lists
 * keyed by profess, an int sub_type, and school score rows with their display titles. The school
 * score rows and titles use SchoolDescModel's SchScore and MajorTitleScore, so this response and
 * the school detail share one shape.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class SchEnrollListResModel extends InterfaceResponseBase {
    public ResBean res;
    public static class ResBean {
        public String prov_id;
        public String prov_name;
        public List<String> major_year;
        public List<MajorScoreBean> major_score;
        public int sub_type;
        public List<SchoolDescModel.SchScore> sch_score;
        public List<SchoolDescModel.MajorTitleScore> sch_score_show;
        public static class MajorScoreBean {
            public String profess;
            public List<ScoreBean> score_info;

            public static class ScoreBean {
                public String year;
                public String score;
            }
        }
    }
}
