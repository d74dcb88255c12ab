/*
 * Extension block that bundles the user's task info, a show flag, a post id, recommended tasks and
 * task progress entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.ArrayList;

/**
 * @ClassName Extend_1_content
 */
public class Extend_1_content {
    public UserTaskInfoBean user_task_info;
    public String show_task;
    public String post_id;
    public ArrayList<DayTaskBean> recommend_task;
    public ArrayList<Extend_1_Process> task_process;
}
