package com.jalsaza.universitystrategy.BaseInfo;

/**
 * Older version's request callback for RequestManager: the same four calls as VolleyInterFace.
 */
public interface RequestCallback extends VolleyInterFace {
}
