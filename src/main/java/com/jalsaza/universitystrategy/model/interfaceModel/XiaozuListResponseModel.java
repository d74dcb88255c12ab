/*
 * Wraps, under res, one CenterUserInfoModel as teacher_info together with a list of VideoModel
 * entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class XiaozuListResponseModel extends InterfaceResponseBase {
    public ResBean res;
    public static class ResBean {
        public CenterUserInfoModel teacher_info;
        public List<VideoModel> video_list;
    }
}
