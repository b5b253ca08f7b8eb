/*
 * Stand-in for the Baidu Map SDK's initializer (the real SDK is native and is not served).
 * It only records that the app initialised it.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
    }
}
