/*
 * Response wrapper for one WdgModel snapshot holding daily text, live and fm entries and a shop
 * link, all as Strings. Both classes declare explicit serialVersionUID values. Changing either
 * number makes copies serialized earlier fail to load with InvalidClassException.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.io.Serializable;

public class WidgetModel extends InterfaceResponseBase implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class WdgModel implements Serializable {

        private static final long serialVersionUID = 2L;

        /**
         * days : 39
         * dayart_title : “根据投入和产出来衡量你的工作成果
         * dayart_date : 3月11日
         * live_id : 93
         * live_type : 0
         * live_title : 2018年中央 1
         * fm_title : 翻转一天 1
         */

        public String days;
        public String dayart_title;
        public String dayart_date;
        public String live_id;
        public String live_type;
        public String live_title;
        public String fm_title;
        public String current_year;
        public String live_start_time;
        public String live_end_time;
        public String fm_id;
        public String shop_title;
        public String shop_url;
    }

    public WdgModel res;
}
