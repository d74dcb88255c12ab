/*
 * Response whose res is a list of UserReplyPostModel entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class ReplyPostModel extends InterfaceResponseBase {
    public List<UserReplyPostModel> res;
}
