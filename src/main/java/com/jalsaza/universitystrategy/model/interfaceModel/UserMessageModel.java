/*
 * Holds one message summary: a type code, a total count, the last user's id and a last_user list
 * of user records.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.List;

public class UserMessageModel {
    public String type;  //1:回复 2：点赞 3:课堂加入 4:预约开课
    public String total;
    public String last_user_id;
    public List<UserInfoModelNew> last_user;
    public String type_name;
}
