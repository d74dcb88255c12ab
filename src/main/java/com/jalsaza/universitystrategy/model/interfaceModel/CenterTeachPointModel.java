/*
 * Plain id and name pair for a teaching point, with no response wrapper.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class CenterTeachPointModel {

	public String id;
	
	public String name;
	
}
