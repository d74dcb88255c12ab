/*
 * Response for sending a post: res is a string, and ext_1 lists entries with a post id, a
 * show_task value and task progress.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class SendPostModel extends InterfaceResponseBase {
    public String res;
    public List<ExtendModel_1_content> ext_1;

    public class ExtendModel_1_content {
        public String post_id;
        public String show_task;
        public List<Extend_1_Process> task_process;

    }
}
