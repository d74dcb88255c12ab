/*
 * Response wrapper whose res is one UserMyReplyPostModel.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class UserMyReplyResModel extends InterfaceResponseBase {

    public UserMyReplyPostModel res;
}
