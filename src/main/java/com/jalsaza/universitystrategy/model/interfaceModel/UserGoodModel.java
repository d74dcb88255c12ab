/*
 * Holds one record pairing a FeedBaseBean post with a user_id, a last_time value, a join count and
 * the list of joined users.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.List;

public class UserGoodModel {

    /**
     * user_id : 41935
     * last_time : 1506330984
     * join_user_total : 1
     * post : {"id":"3","user_id":"41935","title":"活动三","desc":"的风格和","img":"http://localhost/a/2.jpg","other":"0","img2":"http://localhost/a/2.jpg","img3":"http://localhost/a/3.jpg","spec_uni_id":"0","end_time":"2017-09-25 13:28:58","add_time":"2017-09-25 13:33:15","status":"1","status_time":"2017-09-25 13:28:58","if_del":"0","if_top":"0","del_time":"0","reply_num":"0","reply_time":"0","reply_uid":"0","reply_pic_num":"0","reply_last_user_id":"0","last_time":"2017-09-25 13:33:15","good":"0","bad":"0","anonymous":"0","recommends":"0","img4":"http://localhost/a/4.jpg"}
     */

    public String user_id;
    /**
     * In the sample this is a ten-digit Unix time in seconds. The embedded post uses formatted
     * date strings instead, so the two need different parsing.
     */
    public String last_time;
    public String join_user_total;
    public FeedBaseBean post;
    public List<UserInfoModelNew> join_user;
}
