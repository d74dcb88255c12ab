/*
 * Task center response: res holds the grouped task lists, a user task summary and gold-buying
 * icons. TaskListBean splits tasks into novice, daily, reward and recommended lists that all use
 * the DayTaskBean element type, plus a total_gold string. The sample above shows recommend_task
 * arriving as an empty list, and keys such as remain_treasure_num and golden_num appearing on only
 * some tasks, so readers of a task must allow for absent values.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class MyTaskResponseModel extends InterfaceResponseBase {


    /**
     * res : {"buygold_icon":[{"url":"/xz_uniapp/community-pages/newfeatures/lijie-k9spzt/index","tip_icon":"/xz_uniapp/community-pages/newfeatures/lijie-k9spzt/index"},{"url":"","tip_icon":""}],"task_list":{"novice_task":[{"id":"4","name":"完成网上报名","desc":"报名后续处理","gold":"2","status":"2","remain_treasure_num":"4"}],"day_task":[{"id":"8","name":"关注话题","desc":"赶快去关注吧","gold":"5","status":"2"},{"id":"17","name":"去提测","desc":"来提测","gold":"5","status":"1","remain_treasure_num":"6","golden_num":"1103"}],"reward_task":[{"id":"2","name":"微信号捆绑","desc":"提升安全性，获取优惠","gold":"10","status":"1"}],"recommend_task":[],"total_gold":"12"},"user_task_info":{"top_url":"","increase_gold":"12","total_gold":"14","task_desc":"/xz_uniapp/community-pages/newfeatures/lijie-taskcon/index"}}
     */

    public ResBean res;



    public static class ResBean {
        /**
         * buygold_icon : [{"url":"/xz_uniapp/community-pages/newfeatures/lijie-k9spzt/index","tip_icon":"/xz_uniapp/community-pages/newfeatures/lijie-k9spzt/index"},{"url":"","tip_icon":""}]
         * task_list : {"novice_task":[{"id":"4","name":"完成网上报名","desc":"报名后续处理","gold":"2","status":"2","remain_treasure_num":"4"}],"day_task":[{"id":"8","name":"关注话题","desc":"赶快去关注吧","gold":"5","status":"2"},{"id":"17","name":"去提测","desc":"来提测","gold":"5","status":"1","remain_treasure_num":"6","golden_num":"1103"}],"reward_task":[{"id":"2","name":"微信号捆绑","desc":"提升安全性，获取优惠","gold":"10","status":"1"}],"recommend_task":[],"total_gold":"12"}
         * user_task_info : {"top_url":"","increase_gold":"12","total_gold":"14","task_desc":"/xz_uniapp/community-pages/newfeatures/lijie-taskcon/index"}
         */

        public TaskListBean task_list;
        /**
         * In the sample, user_task_info.total_gold is 14 while task_list.total_gold is 12, so
         * these are two separate totals and must not be mixed up.
         */
        public UserTaskInfoBean user_task_info;
        public List<BuygoldIconBean> buygold_icon;



        /**
         * In the sample, this total_gold of 12 equals user_task_info.increase_gold, not
         * user_task_info.total_gold.
         */
        public static class TaskListBean {
            /**
             * novice_task : [{"id":"4","name":"完成网上报名","desc":"报名后续处理","gold":"2","status":"2","remain_treasure_num":"4"}]
             * day_task : [{"id":"8","name":"关注话题","desc":"赶快去关注吧","gold":"5","status":"2"},{"id":"17","name":"去提测","desc":"来提测","gold":"5","status":"1","remain_treasure_num":"6","golden_num":"1103"}]
             * reward_task : [{"id":"2","name":"微信号捆绑","desc":"提升安全性，获取优惠","gold":"10","status":"1"}]
             * recommend_task : []
             * total_gold : 12
             */

            public String total_gold;
            /**
             * All four lists share DayTaskBean, so one rendering path can handle any of them; an
             * empty list, like recommend_task in the sample, means there are no tasks of that
             * kind.
             */
            public List<DayTaskBean> novice_task;
            public List<DayTaskBean> day_task;
            public List<DayTaskBean> reward_task;
            public List<DayTaskBean> recommend_task;
        }

        /**
         * Has the same url and tip_icon shape as PersonPageModel.PersonPageBuygoldModel, but the
         * two are distinct types and cannot be assigned to each other.
         */
        public static class BuygoldIconBean {
            /**
             * url : /xz_uniapp/community-pages/newfeatures/lijie-k9spzt/index
             * tip_icon : /xz_uniapp/community-pages/newfeatures/lijie-k9spzt/index
             */

            public String url;
            public String tip_icon;
        }
    }
}
