package com.jalsaza.universitystrategy.widget;

/**
 * 加入小组: the outcomes of joining a teacher's group and the callback that receives them.
 */
public class JoinGroupHelper {

    public enum FailureType {
        /** 加入成功 */
        Success,
        /** 金砖不足 */
        GoldProblem
    }

    public interface FailureClickListener {
        void onJoinResult(FailureType failureType);
    }
}
