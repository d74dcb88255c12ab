/*
 * Response wrapper whose res is one UserMySendPostModel holding the post list.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class UserMyPostResModel extends InterfaceResponseBase {

    public UserMySendPostModel res;
}
