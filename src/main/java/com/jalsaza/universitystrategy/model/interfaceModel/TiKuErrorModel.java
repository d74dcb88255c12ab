/*
 * Response wrapper whose res is a list of TiKuErrors entries. Each entry pairs a subject_id with a
 * num count, a preformatted date text and a type.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class TiKuErrorModel extends InterfaceResponseBase {

    /**
     * subject_id : 1
     * num : 20
     * date : 11月17日
     * type : test
     */

    public List<TiKuErrors> res;

    public static class TiKuErrors {
        public String subject_id;
        public String num;
        public String date;
        public String type;
    }
}
