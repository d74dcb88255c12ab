package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

/**
 * Older version's reply of the community post search: the matching posts.
 */
public class CommunitySeachPostResponseModel extends InterfaceResponseBase {

    public List<FeedBaseBean> res;
}
