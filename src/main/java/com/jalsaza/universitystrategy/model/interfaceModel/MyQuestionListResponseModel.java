package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.PostsBasicInfoModel;

import java.util.List;

/**
 * Older version's reply of the "my questions" list: one page of the user's questions.
 */
public class MyQuestionListResponseModel extends InterfaceResponseBase {

    public MyQuestionListModel res;

    public static class MyQuestionListModel {
        public List<PostsBasicInfoModel> question_list; // 问题列表
        public String total; // 问题总数
    }
}
