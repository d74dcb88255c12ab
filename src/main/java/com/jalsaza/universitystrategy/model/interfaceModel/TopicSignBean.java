/*
 * Response wrapper whose res, a TopicSign, carries user_id, a days count and last_time, all as
 * Strings as in the sample. Parse days before doing arithmetic on it.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class TopicSignBean extends InterfaceResponseBase {

    /**
     * res : {"user_id":"5","days":"6","last_time":"2018-05-14 11:31:09"}
     */

    public TopicSign res;

    public static class TopicSign {
        /**
         * user_id : 5
         * days : 6
         * last_time : 2018-05-14 11:31:09
         */

        public String user_id;
        public String days;
        public String last_time;
    }
}
