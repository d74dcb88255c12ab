package com.jalsaza.universitystrategy.model.interfaceModel;

public class QuestionOptionContent {
    /**
     * type is a free string, so values other than text and image are not rejected here.
     */
    public String type; // text 标识文字  image 标识图片
    public String value; //值 含义
}
