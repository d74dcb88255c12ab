/*
 * Response for sending a reply. The payload type is left open as Object, and an ext_1 list holds
 * task progress entries tied to a post.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.ArrayList;

/**
 * 发送帖子回复回调
 */
public class CommSendModel extends InterfaceResponseBase{

    /**
     *  Objeect类型，确定不了返回类型
     **/
    public Object res;

    /**
     *  ext_1内容
     **/
    public ArrayList<ExtendModel_1_content> ext_1;

    /**
     * Inner rather than static, so constructing one needs an enclosing CommSendModel.
     */
    public class ExtendModel_1_content {
        public String show_task;
        public String post_id;
        public ArrayList<Extend_1_Process> task_process;
    }
}
