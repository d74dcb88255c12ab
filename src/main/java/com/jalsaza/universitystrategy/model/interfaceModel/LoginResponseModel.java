/*
 * Login response: res holds a UserInfoModelNew, and ext_1 is a separate list of Extend_1_content
 * items kept outside res.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.List;

public class LoginResponseModel extends InterfaceResponseBase {
    public UserInfoModelNew res;
    public List<Extend_1_content> ext_1;

}
