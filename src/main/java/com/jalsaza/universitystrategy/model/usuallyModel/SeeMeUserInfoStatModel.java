/*
 * Holds one user's fans, focus, good, post, reply and home view totals, each as a string.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

public class SeeMeUserInfoStatModel {
    public String user_id;
    public String fans_num;
    public String focus_num;
    public String good_total;
    public String post_total;
    public String reply_total;
    public String home_view_total;
}
