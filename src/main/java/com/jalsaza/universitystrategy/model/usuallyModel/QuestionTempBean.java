/*
 * Holds a parent question index with its child count and a parent_child_see count.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;


public class QuestionTempBean {
    public int parent_index;
    public int parent_child_count;
    public int parent_child_see;
}
