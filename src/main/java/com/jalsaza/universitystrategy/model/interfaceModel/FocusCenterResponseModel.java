/*
 * Response model whose res carries two lists. focus_all holds FocusCacheID entries with integer
 * ids, a type and a hasnew flag. focus_center holds FocusCenterModel entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class FocusCenterResponseModel extends InterfaceResponseBase {
    public FocusCenterRes res;

    public static class FocusCacheID{
        public int user_id; // 关注的某一个人的头像
        public int post_id; // 进贴子详情页需要
        public int subject_id;// 进题目详情页需要
        public boolean hasnew;
        public int my_user_id;
        public int type;

        /**
         * Prints only user_id, post_id (labelled postid) and hasnew; subject_id, my_user_id and
         * type are left out.
         */
        @Override
        public String toString() {
            return "FocusCacheID [user_id=" + user_id + ", postid=" + post_id
                    + ", hasnew=" + hasnew + "]";
        }
    }
    public static class FocusCenterRes{
        public List<FocusCacheID> focus_all;
        public List<FocusCenterModel> focus_center;
    }
}
