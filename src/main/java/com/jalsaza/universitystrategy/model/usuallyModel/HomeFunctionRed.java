/*
 * Records red-dot state per user and per fid: a date string and integer point and click values.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;


public class HomeFunctionRed {

    public String red_date;
    public int red_point;
    public int red_click;
    public String user_id;
    public String fid;
}
