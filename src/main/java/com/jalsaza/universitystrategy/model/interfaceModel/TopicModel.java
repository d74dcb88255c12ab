package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class TopicModel extends InterfaceResponseBase {

    public ResBean res;

    /**
     * cate_info holds subject categories and subject_info the topics, which reuse TopicInfoModel;
     * each list follows the sample above it.
     */
    public static class ResBean {
        public String cid;
        public String cname;

        /**
         * id : 1
         * title : 语文
         * desc : 语文话题
         * join_num : 1
         * post_num : 1
         */

        public List<SubjectBean> cate_info;

        /**
         * id : 1
         * title : 话题
         * desc : 话题简介
         * post_num : 1
         * join_num : 1
         * join_user : []
         * is_focus : 1
         * fans_num : 1
         */

        public List<TopicInfoModel> subject_info;

    }
}
