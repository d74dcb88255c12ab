/*
 * Knowledge-point progress response: two totals plus a list that reuses
 * ForeKPListResModel.ForecastKPListModel entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class KPListPointResModel extends InterfaceResponseBase {
    public ForecastKPListPointModel res;

    public class ForecastKPListPointModel {
        public String total_kp_question_num; //类型：必选数字 说明：总知识点题数
        /**
         * Both totals are strings, so a completion ratio needs parsing first; for example, 30 done
         * of 120 gives 25%.
         */
        public String total_kp_user_completed_num; //类型：必选数字 说明：用户已做知识点题数
        public List<ForeKPListResModel.ForecastKPListModel> kp_list; //类型：必选数组 说明：知识点列表
    }
}
