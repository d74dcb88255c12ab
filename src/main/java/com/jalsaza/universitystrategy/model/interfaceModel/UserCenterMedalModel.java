/*
 * Holds medal_list, a list of UserCenterMedal entries, and no other fields.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class UserCenterMedalModel {

    public List<UserCenterMedal> medal_list;
}
