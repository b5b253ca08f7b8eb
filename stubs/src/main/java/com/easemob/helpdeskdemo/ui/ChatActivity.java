/*
 * Stand-in for the Easemob help-desk demo's chat screen (demo-app source, not a library). There is
 * no chat server, so it only shows whom the chat is with: the hotel passed as "message_to".
 */
package com.easemob.helpdeskdemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.wellarel.hotel.bean.SellerDetail;

public class ChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SellerDetail to = (SellerDetail) getIntent().getSerializableExtra("message_to");
        TextView view = new TextView(this);
        view.setText(to.uname);
        setContentView(view);
    }
}
