/*
 * Settings screen: shows the cache size and lets the user clear it, opens the feedback and about
 * screens, and checks for a new version. The version check is queued on TaskManager as an
 * UpgradeTask. Its result comes back through onTaskCallback, which posts it to mHandler so the
 * dialog or toast is built on the handler's thread. cacheSize is shared between init, which fills
 * it, and the clear-cache confirm action, which reports it and then empties it.
 */
package com.wellarel.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.VersionInfo;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.db.DBHelper;
import com.wellarel.hotel.dialog.WellarelAlertDialog;
import com.wellarel.hotel.dialog.NoticeDialog;
import com.wellarel.hotel.task.UpgradeTask;
import com.wellarel.hotel.util.CommonUtils;
import com.wellarel.hotel.util.FileUtil;
import com.wellarel.hotel.util.Utils;

/**
 * 设置页
 *
 */
public class SettingActivity extends BaseActivity {

    /**
     * Bound to the looper of the thread that builds the activity, so task results posted from
     * onTaskCallback are handled there. Only UPGRADE tasks are acted on; any other task type is
     * ignored. Returning false lets Handler's own handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Task task = (Task) msg.obj;
            if (task.type == Constant.UserInfos.UPGRADE) {
                if ("0000".equals(task.rspCode)) { // 获取版本信息成功
                    VersionInfo versionInfo = (VersionInfo) task.resData;
                    // An isupdate of 1 means a newer version exists; any other value is treated as
                    // already current.
                    if (versionInfo.isupdate == 1) {
                        WellarelAlertDialog updateDialog = new WellarelAlertDialog(SettingActivity.this);
                        updateDialog.setMessage(versionInfo.intro,Gravity.TOP)
                                .setOnCancelClick("以后再说", null)
                                .setOnConfirmClick("立即更新", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The confirm button hands the version's sourceurl to
                                        // Utils.browser; the cancel button has no listener and
                                        // only closes.
                                        Utils.browser(SettingActivity.this,
                                                versionInfo.sourceurl);
                                    }

                                }).show();
                    } else {
                        Toast.makeText(SettingActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On failure the server's rspDesc text is shown as it is.
                    Toast.makeText(SettingActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

    });

    /**
     * Size text last shown on screen; an empty string means there is nothing to clear. The confirm
     * action reads it for its notice before resetting it.
     */
    private String cacheSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTitle(0, "设置");

        init();
    }

    private void init() {
        findViewById(R.id.setting_text3).setVisibility(View.INVISIBLE);
        TextView textview = (TextView) findViewById(R.id.setting_cachesize);
        // The size text is stored and displayed in one step. If getCacheSize returns an empty
        // string, the clear button is disabled, so the confirm dialog cannot be opened.
        textview.setText(cacheSize = CommonUtils.getCacheSize(Constant.getCacheRootPath()));
        if ("".equals(cacheSize)) {
            findViewById(R.id.setting_clear_cache).setEnabled(false);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_clear_cache:// 清除缓存
                new WellarelAlertDialog(this).setMessage("是否清除缓存？")
                        .setOnCancelClick("取消", null)
                        .setOnConfirmClick("确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                FileUtil.getInstance().clearCache(Constant.getCacheRootPath());
                                //清空历史记录
                                DBHelper.getInstance(getApplicationContext()).deleteAllHistory();

                                // 清空缓存文字
                                TextView textview = (TextView) findViewById(R.id.setting_cachesize);
                                textview.setText("");
                                // 禁用清除缓存按钮
                                findViewById(R.id.setting_clear_cache).setEnabled(false);
                                // cacheSize still holds the size from before the clear, so the
                                // notice reports how much was removed; it is emptied only
                                // afterwards.
                                NoticeDialog noticeDialog = new NoticeDialog(SettingActivity.this, "本次清除缓存" + cacheSize);
                                noticeDialog.show();
                                cacheSize = "";
                            }

                        }).show();
                break;
            case R.id.setting_feedback:// 意见反馈
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.setting_update_version:// 检查版本更新
                UpgradeTask task = new UpgradeTask(this);
                // The type is what mHandler checks to recognise the upgrade result.
                task.type = Constant.UserInfos.UPGRADE;
                TaskManager.getInstance().addCommand(task);
                break;
            case R.id.setting_about:// 关于
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    @Override
    protected void onTaskCallback(Task task) {
        // Wraps the task in a Message so the handling runs on mHandler's thread, whatever thread
        // calls this.
        Message msg = new Message();
        msg.obj = task;
        mHandler.sendMessage(msg);
    }
}
