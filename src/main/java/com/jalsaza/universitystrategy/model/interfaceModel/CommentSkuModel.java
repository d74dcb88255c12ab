/*
 * Response that says whether to show a task, with show_task held as an int here, and gives the
 * task progress list.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.ArrayList;

/**
 * @ClassName CommentSkuModel
 */
public class CommentSkuModel extends InterfaceResponseBase{
    public CommentSku res;

    public static class CommentSku {
        public int show_task;
        public ArrayList<Extend_1_Process> task_process;
    }
}
