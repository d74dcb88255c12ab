package com.jalsaza.universitystrategy.listener;

/**
 * Change notices keyed by a hash string: items, triples, values and ranges.
 */
public interface OnShareListener {

    public void onItemAdded(String hash, String uuid);

    public void onItemRemoved(String hash, String uuid);

    public void onTripleChanged(String hash, String name, String value);

    public void onValueChanged(String hash, String value);

    public void onRangeChanged(String hash, int min, int max, int width);

}
