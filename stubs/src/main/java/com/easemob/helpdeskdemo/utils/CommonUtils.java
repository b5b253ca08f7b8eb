/*
 * Stand-in for the Easemob help-desk demo's utilities (demo-app source, not a library).
 */
package com.easemob.helpdeskdemo.utils;

import java.util.UUID;

public class CommonUtils {
    /** A new visitor account name, different on every call. */
    public static String getRandomAccount() {
        return "visitor" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }
}
