package com.wellarel.hotel.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.controller.Task;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTitle(0, "关于");
        ((TextView) findViewById(R.id.about_text2)).setText("当前版本：V" + Constant.VERSION);
    }

    @Override
    protected void onTaskCallback(Task task) {

    }
}
