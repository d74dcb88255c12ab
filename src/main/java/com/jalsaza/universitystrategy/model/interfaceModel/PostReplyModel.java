/*
 * Response with a list of replies in res and extra content beside it in ext_1.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class PostReplyModel extends InterfaceResponseBase {
    public List<CommPostReplylModel> res;
    public List<Extend_1_content> ext_1;
}
