/*
 * Holds gold and day counters as int fields, plus a reward_list of Integers. An int field that is
 * left unset stays 0.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class UserTaskInfoBean {

    /**
     * tomorrow_gold : 15
     * continue_day : 2
     * gold : 40
     * today_gold : 10
     * reward_list : [7,15,25]
     */

    public int tomorrow_gold;
    public int continue_day;
    public int gold;
    public int today_gold;
    public List<Integer> reward_list;
}
