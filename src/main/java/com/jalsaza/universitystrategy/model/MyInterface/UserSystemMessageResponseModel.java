/*
 * System message list response: the shared base response fields plus a res list of
 * UserSystemMessage entries.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.UserSystemMessage;

import java.util.List;

/**
 * 用户系统消息的列表
 */

public class UserSystemMessageResponseModel extends InterfaceResponseBase {

    public List<UserSystemMessage> res;

}
