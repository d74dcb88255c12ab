/*
 * Carries one topic ID with two integer counters, updatecount and postNum.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

public class CountUpdate {
    public String topicid;
    public int updatecount;
    public int postNum;
}
