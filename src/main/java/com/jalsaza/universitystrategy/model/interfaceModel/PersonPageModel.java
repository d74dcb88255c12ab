/*
 * Personal page data: a task list plus gold-buying icon entries, each with a url and a tip_icon.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class PersonPageModel {
    public List<PersonPageTaskModel> mytask_list;
    public List<PersonPageBuygoldModel> buygold_icon;

    public static class PersonPageBuygoldModel {

        public String url;
        public String tip_icon;
    }

}
