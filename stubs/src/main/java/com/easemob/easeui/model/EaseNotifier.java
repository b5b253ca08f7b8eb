/*
 * Stand-in for the Easemob EaseUI new-message notifier (the real SDK is native and is not served).
 * It tells the user how many new messages came, in a toast.
 */
package com.easemob.easeui.model;

import android.content.Context;
import android.widget.Toast;

import com.easemob.chat.EMMessage;

import java.util.Collections;
import java.util.List;

public class EaseNotifier {
    private final Context context;

    public EaseNotifier(Context context) {
        this.context = context;
    }

    public void onNewMsg(EMMessage message) {
        onNewMesg(Collections.singletonList(message));
    }

    public void onNewMesg(List<EMMessage> messages) {
        // A toast, where EaseUI posts a status-bar notification.
        Toast.makeText(context, "收到" + messages.size() + "条新消息", Toast.LENGTH_SHORT).show();
    }
}
