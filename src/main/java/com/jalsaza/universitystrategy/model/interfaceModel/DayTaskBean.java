/*
 * Task definition with name, jump target, reward gold and experience, period and status. It also
 * holds a nested progress record with max and done times.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * @ClassName DayTaskBean
 */
public class DayTaskBean {

    public String id;
    public String task_type;    //任务类型
    public String name;         //任务名称
    public String desc;         //任务描述
    public String local_type;   //任务跳转
    public String local_title;   //任务跳转标题
    public String target;       //附加目标
    public String value;        //附加目标的值
    public String period;       //任务执行周期
    public String value_type;   //附加目标值的单位 次数 课时
    public String operate_action;//任务操作标示符
    public String img;          //任务图片
    public String status;       //任务开启状态
    public String exp;          //任务经验
    public String gold;         //任务金币
    /**
     * Unlike the other numeric values this is an int, so an absent value reads as 0.
     */
    public int daymax;          //今日获得经验或金币最大值
    public String task_sort;    //任务类别 连签任务与一般任务
    public String getgold_time; //领取按钮上时间
    public TaskProcessBean task_process;

    public static class TaskProcessBean {
        public String task_id;
        public String task_name;
        public String task_desc;
        public String task_gold;
        public String task_exp;
        public String task_type;
        public String max_times;
        public String done_times;
        /**
         * This is an int here, while Extend_1_Process keeps the same key as a string, so code
         * copying between them must convert.
         */
        public int complete_status;
        public String csc;
    }
}
