/*
 * Stand-in for the Easemob help-desk demo's preference helper (demo-app source, not a library).
 * The customer-service app key is kept in the app's preferences, empty until one is set.
 */
package com.easemob.helpdeskdemo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class HelpDeskPreferenceUtils {
    private static HelpDeskPreferenceUtils sInstance;

    private final SharedPreferences preferences;

    private HelpDeskPreferenceUtils(Context context) {
        preferences = context.getSharedPreferences("helpdesk", Context.MODE_PRIVATE);
    }

    public static synchronized HelpDeskPreferenceUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HelpDeskPreferenceUtils(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getSettingCustomerAppkey() {
        return preferences.getString("customer_appkey", "");
    }
}
