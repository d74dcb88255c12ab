/*
 * Follow-center response holding a list of cached follow ids and the list of center entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class FocusCenterResModel extends InterfaceResponseBase {
    public FocusCenterRes res;

    public static class FocusCenterRes {
        public List<FocusCacheID> focus_all;
        public List<FocusCenterModel> focus_center;

    }

    /**
     * Holds ints and a boolean, so absent values read as 0 and hasnew reads as false.
     */
    public static class FocusCacheID {
        /**
         * 话题为1,8新式 2006点赞，2007回复收藏，3056精彩活动，310课堂，325专辑，2002换一拨 ,0默认空白
         */
        public int type;
        public int my_user_id;
        public int user_id;
        public int subject_id;//这里有可能是 用户id,帖子id,话题id
        public int post_id;
        public boolean hasnew;
    }
}
