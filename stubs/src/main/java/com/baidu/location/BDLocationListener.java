/*
 * Stand-in for the Baidu location SDK's listener (the real SDK is native and is not served).
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
