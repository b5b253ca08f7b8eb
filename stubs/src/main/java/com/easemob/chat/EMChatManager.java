/*
 * Stand-in for the Easemob chat SDK's manager (the real SDK is native and is not served). Accounts
 * live in memory: an account registered with createAccountOnServer can log in with its password;
 * callbacks come at once on the caller's thread. There is no chat server, so no message arrives.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
    private static final int USER_ALREADY_EXIST = -1015;
    private static final int INVALID_PASSWORD_USERNAME = -1005;
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<EMEventListener, EMNotifierEvent.Event[]> listeners =
            new HashMap<EMEventListener, EMNotifierEvent.Event[]>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
        if (accounts.containsKey(username)) {
            throw new EaseMobException(USER_ALREADY_EXIST, "用户已存在");
        }
        accounts.put(username, password);
    }

    public void login(String username, String password, EMCallBack callback) {
        synchronized (this) {
            if (password == null || !password.equals(accounts.get(username))) {
                callback.onError(INVALID_PASSWORD_USERNAME, "用户名或密码错误");
                return;
            }
            currentUser = username;
        }
        callback.onSuccess();
    }

    public synchronized void logout() {
        currentUser = null;
    }

    synchronized boolean isLoggedIn() {
        return currentUser != null;
    }

    /** No messages are kept here, so there are no conversations to load. */
    public void loadAllConversations() {
    }

    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        listeners.put(listener, events);
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }
}
