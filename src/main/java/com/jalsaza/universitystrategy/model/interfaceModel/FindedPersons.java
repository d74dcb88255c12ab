/*
 * Match response with the matched users directly in res and the match info beside it rather than
 * inside.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.List;

/**
 *  匹配ssid返回Model
 */

public class FindedPersons extends InterfaceResponseBase {
    private static final long serialVersionUID = -2371674115546692861L;

    /**
     * 匹配到的人
     **/
    public List<UserInfoModelNew> res;
    public MatchInfo info;

    /**
     * Has the same fields as FindPerByXingZuo.MatchInfo but is a separate type, so values need
     * copying between them.
     */
    public static class MatchInfo {
        public String match_id;
        public String degree;
        public String info;
    }

}
