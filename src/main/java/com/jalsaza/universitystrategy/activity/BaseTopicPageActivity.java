package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.base.BaseLoadActivity;

/**
 * 话题详情页：TopicDetailActivity 和 CommunityTopicDetailActivity 共用 TopicDetailAdapter，
 * 列表头部通过这里读取话题id和排序，并请求重新加载。
 */
public abstract class BaseTopicPageActivity extends BaseLoadActivity {

    /**
     * 话题详情id
     */
    public String subjectId;

    /**
     * 0 and 1 are the two sort tabs of the list header; it goes into the next request url.
     */
    public int sortType;

    /**
     * Loads the posts; true starts again from the first page.
     */
    public abstract void loadPosts(boolean isRefresh);

    public abstract void setSortType(int type);
}
