/*
 * Match result response: res pairs one MatchInfo, holding match_id, degree and info text, with a
 * list of user records. serialVersionUID fixes the value used if the outer class is serialized.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;

import java.util.List;

public class FindedPersonsByXingZuo extends InterfaceResponseBase {
    private static final long serialVersionUID = 4045550994552954650L;
    public ResBean res;

    public static class ResBean {
        public MatchInfo info;
        public List<UserInfoModelNew> user;
    }

    public static class MatchInfo{
        public String match_id;
        public String degree;
        public String info;
    }

}
