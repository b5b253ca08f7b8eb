/*
 * Stand-in for the JPush Android SDK (not served). Push delivery needs JPush's servers, so it only
 * keeps its settings; an alias is taken at once and reported as set (code 0).
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean sDebug;
    private static Context sContext;
    private static String sAlias;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        sAlias = alias;
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }
}
