/*
 * Stand-in for the Umeng share SDK's platform settings (the share SDK is not served).
 * It keeps the keys each platform is given.
 */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String[]> CONFIGS = new HashMap<String, String[]>();

    public static void setWeixin(String id, String secret) {
        CONFIGS.put("weixin", new String[] {id, secret});
    }

    public static void setSinaWeibo(String key, String secret) {
        CONFIGS.put("sina", new String[] {key, secret});
    }

    public static void setQQZone(String id, String key) {
        CONFIGS.put("qq", new String[] {id, key});
    }
}
