/*
 * Response listing room members, each with a user id, nickname and avatar, and with role and
 * manager values kept as text.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class RoomMembersModel extends InterfaceResponseBase {
    public List<RoomMember> res;


    public static class RoomMember {
        public String user_id;
        public String nickname;
        public String avatar;
        public String role;
        public String manager;
    }
}
