/*
 * Stand-in for the Easemob chat SDK's entry point (the real SDK is native and is not served).
 * It keeps the app key; whether the chat user is signed in is EMChatManager's.
 */
package com.easemob.chat;

public class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    private String appkey;

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getAppkey() {
        return appkey;
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().isLoggedIn();
    }
}
