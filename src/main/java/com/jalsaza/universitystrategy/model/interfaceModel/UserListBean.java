/*
 * Response wrapper whose res is a list of UserInfoModelNew user records.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.List;

public class UserListBean extends InterfaceResponseBase {

    public List<UserInfoModelNew> res;
}
