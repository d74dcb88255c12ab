/*
 * Response whose res is a list of UserMessageModel entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class MessageResModel extends InterfaceResponseBase{
    public List<UserMessageModel> res;

}
