/*
 * Response wrapper whose res is a list of UserGoodModel records.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class UserGoodResModel extends InterfaceResponseBase {

    public List<UserGoodModel> res;
}
