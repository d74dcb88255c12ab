/*
 * Response whose res holds a single user id, next to the inherited status fields.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class ForgetPswResModel extends InterfaceResponseBase {
    public UserForgetPswModel res;

    public class UserForgetPswModel {
        public String user_id; //用户通行证id
    }


}
