/*
 * Reply to the face upload: res carries the user's description text and a list of tag strings,
 * added to the base response.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;

import java.util.List;

/**
 * 刷脸（贴条）头像上传的返回：给自己的描述和标签
 */
public class UserBrushFaceResponsModel extends InterfaceResponseBase {
    public static class UserBrushFaceModel {
        public String myface_desc;
        public List<String> myface_tags;
    }

    public UserBrushFaceModel res;
}
