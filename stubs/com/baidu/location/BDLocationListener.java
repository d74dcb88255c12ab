/*
 * Stand-in for Baidu's location SDK BDLocationListener (com.baidu.location), which can't be had
 * here: receives location results.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
