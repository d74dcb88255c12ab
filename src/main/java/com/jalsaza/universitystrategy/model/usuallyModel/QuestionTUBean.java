/*
 * Tracks a user's progress through one paper: the elapsed cost_time and the parent, child and
 * question indexes last finished. A toString method supports logging.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

public class QuestionTUBean {
    public String user_id;
    public String paper_id;
    public long cost_time;
    public int finished_parent_index;
    public int finished_child_index;
    public int finished_question_index;

    @Override
    public String toString() {
        // String fields are quoted and numeric ones are not. For example, user_id 7, paper_id 3
        // and cost_time 120 print as QuestionTUBean{user_id='7', paper_id='3', cost_time=120,
        // ...}.
        return "QuestionTUBean{" +
                "user_id='" + user_id + '\'' +
                ", paper_id='" + paper_id + '\'' +
                ", cost_time=" + cost_time +
                ", finished_parent_index=" + finished_parent_index +
                ", finished_child_index=" + finished_child_index +
                ", finished_question_index=" + finished_question_index +
                '}';
    }
}
