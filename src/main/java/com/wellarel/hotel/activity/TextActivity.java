/*
 * Shows one of three text pages chosen by the page extra. Pages 0 and 2 fetch HTML from the server
 * with a RegistIntroTask; page 1 shows a local string resource in a scrolling TextView. Fetched
 * results arrive in onTaskCallback and are posted to mHandler, which hides the TextView, shows a
 * WebView and loads the HTML into it.
 */
package com.wellarel.hotel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.task.RegistIntroTask;

/**
 * 文字页面
 */
public class TextActivity extends BaseActivity {
    private WebView mWebView;
    private LoadingDialog mLoading;

    /**
     * Both fetched pages use the REGIST_INTRO type, so one branch serves them; only the task param
     * differs. The loading dialog is dismissed whatever the result, and on failure the TextView
     * stays as it is with nothing loaded.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Task task = (Task) msg.obj;
            if (task.type == Constant.UserInfos.REGIST_INTRO) {
                mLoading.dismiss();
                if ("0000".equals(task.rspCode)) {
                    // 获取文本成功
                    findViewById(R.id.text).setVisibility(View.GONE);
                    mWebView = (WebView) findViewById(R.id.webview);
                    mWebView.setVisibility(View.VISIBLE);
                    WebSettings webSettings = mWebView.getSettings();
                    // Wide viewport, overview mode and zoom are off and the layout is single
                    // column, so the page is laid out at screen width without zooming.
                    webSettings.setLoadWithOverviewMode(false);
                    webSettings.setUseWideViewPort(false);
                    webSettings.setSupportZoom(false);
                    webSettings.setBuiltInZoomControls(false); // 不显示缩放按钮
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                    mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
                    // loadDataWithBaseURL takes the HTML as it is, not URL-decoded ('#' and '%'
                    // stay), and reads it as UTF-8 so non-ASCII text shows correctly.
                    mWebView.loadDataWithBaseURL(null, (String) task.resData, "text/html", "utf-8",
                                      null);
                    mWebView.requestFocus();
                }
            }
            return false;
        }

    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        mLoading = new LoadingDialog(this);

        // A missing extra gives 0, the registration agreement. A value other than 0, 1 or 2 sets
        // no title and loads nothing.
        int page = getIntent().getIntExtra("page", 0);
        TextView textview = (TextView) findViewById(R.id.text);
        // Lets the plain TextView scroll for long local text such as the coin rules.
        textview.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (page == 0) {// 注册协议
            initTitle(0, "用户注册协议");
            mLoading.show();
            RegistIntroTask task = new RegistIntroTask(this);
            task.type = Constant.UserInfos.REGIST_INTRO;
            // The param selects which text the server returns; help uses "moneyhelp" below.
            task.param = "registintro";
            TaskManager.getInstance().addCommand(task);
        }
        else if (page == 1) {// 狗币规则介绍
            initTitle(0, "狗币规则");

            textview.setText(getResources().getString(R.string.text_coin_rule));
        } else if (page == 2) {// 帮助
            initTitle(0, "帮助");
            // 获得帮助说明
            mLoading.show();
            RegistIntroTask task = new RegistIntroTask(this);
            task.type = Constant.UserInfos.REGIST_INTRO;
            task.param = "moneyhelp";
            TaskManager.getInstance().addCommand(task);
        }
    }

    @Override
    protected void onTaskCallback(Task task) {
        // Posts the task to mHandler so the WebView is touched on the handler's thread.
        Message msg = new Message();
        msg.obj = task;
        mHandler.sendMessage(msg);
    }

}
