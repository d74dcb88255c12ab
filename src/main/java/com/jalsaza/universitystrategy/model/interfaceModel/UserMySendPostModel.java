/*
 * Holds a post list of UserMyPostModel entries plus a private total String.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class UserMySendPostModel {

    public List<UserMyPostModel> post;
    private String total;
}
