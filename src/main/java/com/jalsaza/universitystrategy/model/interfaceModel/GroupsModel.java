/*
 * Response whose res is a plain list of strings, next to the inherited status fields.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class GroupsModel extends InterfaceResponseBase {
	public List<String> res;
}
