/*
 * Response wrapper whose res is a list of TopicDetailBean.UserSignTop5 entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class TopicSignerBean extends InterfaceResponseBase {


    public List<TopicDetailBean.UserSignTop5> res;

}
