/*
 * Carries one CommPostReplylModel in res, next to the inherited status fields.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * @Description: 处理评论的返回
 */

public class HandleReplyModel extends InterfaceResponseBase {
    public CommPostReplylModel res;
}
