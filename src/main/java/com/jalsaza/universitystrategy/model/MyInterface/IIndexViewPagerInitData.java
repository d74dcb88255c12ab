package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * Older version's tab screens: the main screen tells a tab screen to load the data of one of its
 * pages.
 */

public interface IIndexViewPagerInitData {

    void InitIndexData(int index);
}
