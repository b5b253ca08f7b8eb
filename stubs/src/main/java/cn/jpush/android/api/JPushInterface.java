/*
 * Stand-in for the JPush Android SDK (not served). Push delivery needs JPush's servers, so it only
 * keeps its settings.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean sDebug;
    private static Context sContext;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
