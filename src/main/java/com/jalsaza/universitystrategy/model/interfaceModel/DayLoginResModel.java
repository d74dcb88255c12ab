/*
 * Daily-login response that declares only the ext_1 task content.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * DayLogin Model
 *
 */
public class DayLoginResModel extends InterfaceResponseBase{
	public Extend_1_content ext_1;

}
