/*
 * Stand-in for the Easemob help-desk demo's helper (demo-app source, not a library).
 * It keeps the application context it was initialised with.
 */
package com.easemob.helpdeskdemo;

import android.content.Context;

public class DemoHelper {
    private static final DemoHelper INSTANCE = new DemoHelper();

    private Context appContext;

    public static DemoHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context;
    }
}
