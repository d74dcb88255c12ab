/*
 * Wraps an activity list response. res holds activity_list, and each entry gives one activity's
 * id, title, desc, img and url, plus publis_time, is_hot and a redirect_type/redirect_value pair.
 * Every field is a string.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.BaseDataProvider;

import java.util.List;

public class BrilliantActivitiesResponseModel extends InterfaceResponseBase{


    public BrilliantActivitiesResModel res;

    public class BrilliantActivitiesResModel extends BaseDataProvider {
        public List<BrilliantActivitiesListModel> activity_list;

        public class BrilliantActivitiesListModel extends BaseDataProvider{
            public String id;
            public String title;
            public String desc;
            public String img;
            public String url;
            public String publis_time;
            public String is_hot;
            public String redirect_type;
            public String redirect_value;
        }
    }
}
