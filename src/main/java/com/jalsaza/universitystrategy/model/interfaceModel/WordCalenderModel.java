/*
 * Response wrapper holding complete_date Strings and a user_plan list that reuses
 * WordsResponseModel.ResBean.UserPlanBean.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class WordCalenderModel extends InterfaceResponseBase {

    public WordCalender res;

    public static class WordCalender {
        public List<String> complete_date;
        public List<WordsResponseModel.ResBean.UserPlanBean> user_plan;
    }
}
