/*
 * Response for registration whose res is the user's UserInfoModelNew record.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

public class RegisterResModel extends InterfaceResponseBase {
    public UserInfoModelNew res;
}
