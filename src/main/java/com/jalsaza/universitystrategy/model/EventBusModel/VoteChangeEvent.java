package com.jalsaza.universitystrategy.model.EventBusModel;

import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;

/**
 * eventbus通知反馈中投票消息更新
 */

public class VoteChangeEvent {

    /**
     * 从哪个界面点击进入的
     */
    public int ext_do;
    /**
     * 更改了的vote
     */
    public FeedBaseBean.VoteResult ext_vote;

}
