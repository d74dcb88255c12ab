/*
 * Response for a community submission. Because res is typed Object, it can hold a string or
 * another JSON shape, and ext_1 lists optional extension entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.ArrayList;

/**
 * 圈子里提交帖子
 */
public class CommunitySendModel extends InterfaceResponseBase {
    public Object res;
    public ArrayList<ExtendModel_1_content> ext_1; // ext_1不为null的话或res是字符串则说明有需要扩展的逻辑。请注意

    /**
     * Each entry pairs optional show_task and post_id strings with a task_process list.
     */
    public class ExtendModel_1_content {
        public String show_task; //传showTask说明要显示列表界面, 展示的内容为所有的task_id,
        public String  post_id; // 不为空的时候则是新增 或者 取消(展示任务时)帖子
        public ArrayList<Extend_1_Process> task_process; // 展示任务 以及具体完成情况
    }
}
