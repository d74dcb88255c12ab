/*
 * One user's counts of follows, fans, posts, replies, likes and home views, all as text.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class SeeMeStatModel {
    public String user_id;
    public String focus_num;
    public String fans_num;
    public String post_total;
    public String reply_total;
    public String good_total;
    public String home_view_total;
}
