/*
 * Response wrapping a user-center medal payload in res.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class CenterMedalModel extends InterfaceResponseBase {

	public UserCenterMedalModel res;

}
