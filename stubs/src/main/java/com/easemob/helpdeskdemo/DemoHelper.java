/*
 * Stand-in for the Easemob help-desk demo's helper (demo-app source, not a library).
 * It keeps the application context, the chat account in use, the screens in front and the notifier.
 */
package com.easemob.helpdeskdemo;

import android.app.Activity;
import android.content.Context;

import com.easemob.easeui.model.EaseNotifier;

import java.util.ArrayList;
import java.util.List;

public class DemoHelper {
    private static final DemoHelper INSTANCE = new DemoHelper();

    private final List<Activity> activityList = new ArrayList<Activity>();
    private Context appContext;
    private EaseNotifier notifier;
    private String currentUserName;
    private String currentPassword;

    public static DemoHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context;
        notifier = new EaseNotifier(context);
    }

    public void setCurrentUserName(String username) {
        currentUserName = username;
    }

    public void setCurrentPassword(String password) {
        currentPassword = password;
    }

    public void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }
}
