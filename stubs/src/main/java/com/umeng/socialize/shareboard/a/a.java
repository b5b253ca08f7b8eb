/*
 * Stand-in for the Umeng share SDK's share board (the share SDK is not served; the shipped b.java,
 * its item click listener, needs these names). A pop-up lists the platforms; a click on one shares
 * the action's content to it.
 */
package com.umeng.socialize.shareboard.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public class a {
    final Context b;
    final PopupWindow c;
    private final ShareAction d;

    public a(Activity activity, ShareAction action, SHARE_MEDIA[] platforms) {
        b = activity;
        d = action;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (SHARE_MEDIA platform : platforms) {
            TextView item = new TextView(activity);
            item.setText(platform.getShowWord());
            item.setTextColor(Color.BLACK);
            item.setPadding(40, 30, 40, 30);
            item.setOnClickListener(new b(this, new SnsPlatform(platform)));
            list.addView(item);
        }
        c = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void show() {
        c.showAtLocation(((Activity) b).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    static void access$2900(a board, SnsPlatform snsPlatform, SHARE_MEDIA platform) {
        board.d.setPlatform(platform).share();
    }
}
