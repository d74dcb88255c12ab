/*
 * Holds a reply list of UserMyPostModel entries plus a private total String.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class UserMyReplyPostModel {

    public List<UserMyPostModel> reply;
    private String total;
}
