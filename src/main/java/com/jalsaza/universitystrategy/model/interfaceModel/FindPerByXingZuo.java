/*
 * Match response that keeps the match info (id, degree, text) and the matched users together
 * inside res.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.List;

public class FindPerByXingZuo extends InterfaceResponseBase {
    /**
     * Fixes the serialization version id, so serialized instances keep the same identifier when
     * fields change.
     */
    private static final long serialVersionUID = 4045550994552954650L;
    public ResBean res;

    public static class ResBean {
        public MatchInfo info;
        public List<UserInfoModelNew> user;
    }

    public static class MatchInfo {
        public String match_id;
        public String degree;
        public String info;
    }
}
