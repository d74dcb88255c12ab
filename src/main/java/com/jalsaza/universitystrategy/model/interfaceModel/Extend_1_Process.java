/*
 * Task progress entry with ids, name, description, rewards, type, and max versus done times, all
 * held as strings.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * @ClassName Extend_1_Process
 */
public class Extend_1_Process {
    public String task_id;
    public String task_name;
    public String task_desc;
    public String task_gold;
    public String task_exp;
    public String task_type;
    public String max_times;
    public String done_times;
    public String complete_status;
}
