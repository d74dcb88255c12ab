/*
 * Holds medal_list, a list of MedalModel entries, and no other fields.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class UserWearMedelModel {


    public List<MedalModel> medal_list;

}
