/*
 * Hosts the app's three bottom tabs, each a fragment that is added on its first visit and then
 * hidden or shown; doBar keeps the bar highlight and curTab in step. On start the activity also
 * queues an upgrade check and, when it is launched with a "launchBundle", opens that order's
 * detail screen. Later intents can switch tabs or, on a token timeout, log the user out and open
 * the login screen. Task results arrive through onTaskCallback and are handled in mHandler, which
 * broadcasts cart counts and offers upgrades.
 */
package com.wellarel.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.VersionInfo;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.WellarelAlertDialog;
import com.wellarel.hotel.fragment.BaseFragment;
import com.wellarel.hotel.fragment.HotelFragment;
import com.wellarel.hotel.fragment.MainFragment;
import com.wellarel.hotel.fragment.MyFragment;
import com.wellarel.hotel.task.MybuycarTask;
import com.wellarel.hotel.task.UpgradeTask;
import com.wellarel.hotel.util.SharedPreferencesUtil;
import com.wellarel.hotel.util.Utils;

public class MainActivity extends BaseActivity{
    private LinearLayout mBar;
    /**
     * Text view ids of the tabs, in bar order; its length sets the number of fragments.
     */
    private int[] mBarId={R.id.main_navbar_1,R.id.main_navbar_3,R.id.main_navbar_5};
    private BaseFragment[] mFragments;
    /**
     * Index of the visible tab; it starts at 0, matching the fragment added in init.
     */
    private int curTab;
    private int selectedTabColor = 0xffff7200;
    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long exitTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored, since the screen creates and adds its tab fragments anew.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        init();
        initReceiver();
        checkUpgrade();
        initUtTimeoutReceiver();
        // The bundle's "orderid" becomes the detail screen's "id", and the screen is opened with
        // type 2.
        Bundle bundle = getIntent().getBundleExtra("launchBundle");
        if (bundle != null) {
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("id", bundle.getString("orderid"));
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        String from = data.getStringExtra("from");
        // paySuccess moves to tab 2 and register moves to tab 0; the check against curTab skips a
        // switch to the tab already shown.
        if ("paySuccess".equals(from)) {
            if (this.curTab != 2) {
                doBar(2);
            }
        } else if ("register".equals(from)) {
            if (this.curTab != 0) {
                doBar(0);
            }
        } else if (data.getBooleanExtra("token_timeout", false)) {
            Utils.logout(MainActivity.this);
            sendBroadcast(new Intent(Constant.Broadcast.UPDATE_MY_STATUS));
            Intent intent = new Intent(MainActivity.this,LoginActivity.class);
            startActivity(intent);
        }
    }

    private void init() {
        this.mFragments = new BaseFragment[this.mBarId.length];
        this.mFragments[0] = new MainFragment();
        this.mFragments[1] = new HotelFragment();
        this.mFragments[2] = new MyFragment();
        mBar = (LinearLayout) this.findViewById(R.id.main_bottombar);
        // Each child index looks up mBarId[i], so the bar must not have more children than mBarId
        // has ids.
        for (int i=0;i<mBar.getChildCount();i++) {
            View view = mBar.getChildAt(i);
            if (i==0) {
                view.setSelected(true);
                TextView tv = (TextView) mBar.findViewById(mBarId[i]);
                tv.setTextColor(selectedTabColor);
            }
            // idx copies the loop variable, because an anonymous class can capture only final
            // locals.
            final int idx = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doBar(idx);
                }
            });
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only the first tab is added here; switchContent adds each of the others when it is first
        // chosen.
        transaction.add(R.id.main_container, this.mFragments[0]).commit();
    }

    private void getBuycarCount() {
        // Skipped when the stored user id is empty.
        if(!"".equals(Constant.getUserid())){
            MybuycarTask task = new MybuycarTask(MainActivity.this);
            task.type= Constant.UserInfos.GETMYBUYCAR;
            task.params = new Object[]{1,40,0,1};
            TaskManager.getInstance().addCommand(task);
        }
    }

    private void switchContent( int from, int to){
        FragmentTransaction transaction = this.getSupportFragmentManager()
                .beginTransaction();
        // Fragments are hidden and shown rather than replaced, so each keeps its state across tab
        // switches. onNewIntent can switch while the activity is stopped and its state already
        // saved, hence commitAllowingStateLoss.
        if (!this.mFragments[to].isAdded()) {
            transaction.hide(this.mFragments[from]).add(R.id.main_container,this.mFragments[to]).commitAllowingStateLoss();
        } else {
            transaction.hide(this.mFragments[from]).show(this.mFragments[to]).commitAllowingStateLoss();
        }
        this.curTab=to;
    }

    /**
     * setTabSelected runs first, and curTab still holds the old tab when switchContent is called,
     * so the old fragment is the one hidden.
     */
    public void doBar( int idx){
        setTabSelected(idx);
        this.switchContent(this.curTab, idx);
    }

    private void setTabSelected(int idx) {
        for (int i=0;i<mBar.getChildCount();i++){
            View view=mBar.getChildAt(i);
            TextView tv=(TextView)mBar.findViewById(mBarId[i]);
            if(i==idx){
                view.setSelected(true);
                tv.setTextColor(selectedTabColor);
            }else {
                view.setSelected(false);
                tv.setTextColor(0xff666666);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a first press at time t shows the toast and records t; a second press at t
            // + 1500 ms is within 2000 ms and goes to the default handling, while one at t + 2500
            // ms shows the toast again. Because exitTime starts at 0, the first press always shows
            // it.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "再按一次退出应用", Toast.LENGTH_SHORT);
                toast.show();
                exitTime = System.currentTimeMillis();
            } else {
                return super.onKeyDown(keyCode, event);
            }
            // Consumes the press, so the activity stays open.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setBuycarCount(int count) {
        // -1 asks for the stored count; any other value is saved first, and then every fragment is
        // given the same count.
        if(count==-1){
            count = SharedPreferencesUtil.getCarcount();
        }else {
            SharedPreferencesUtil.setCarcount(count);
        }
        for (int i=0;i<this.mBarId.length;i++){
            mFragments[i].setBuycarCount(count);
        }
    }
    private void checkUpgrade() {
        UpgradeTask task = new UpgradeTask(this);
        task.type = Constant.UserInfos.UPGRADE;
        TaskManager.getInstance().addCommand(task);
    }

    @Override
    protected void onTaskCallback(Task task) {
        Message msg = new Message();
        msg.obj = task;
        mHandler.sendMessage(msg);
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Task task = (Task) msg.obj;
            // Cart results are broadcast with their count rather than applied here, so every
            // receiver of RECEIVER_SHOPPING_CART gets it.
            if (task.type == Constant.UserInfos.GETMYBUYCAR) {
                if ("0000".equals(task.rspCode)) {
                    int count = ((MybuycarTask) task).pcount;
                    Intent data = new Intent(RECEIVER_SHOPPING_CART);
                    data.putExtra("count", count);
                    sendBroadcast(data);
                }
            } else if (task.type == Constant.UserInfos.UPGRADE) {
                if ("0000".equals(task.rspCode)) {
                    final VersionInfo v_info = (VersionInfo) task.resData;
                    // An upgrade is offered only when isupdate is 1 and the user has not already
                    // put off this version.
                    if (v_info.isupdate == 1) {
                        String remindedVersion = SharedPreferencesUtil.getString("verson_reminded", "");
                        if (!remindedVersion.equals(v_info.version)) {
                            final WellarelAlertDialog dialog_update = new WellarelAlertDialog(MainActivity.this);
                            dialog_update.setMessage(v_info.intro, Gravity.TOP)
                                    .setOnCancelClick("以后再说", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // When ismust is 1, declining closes this screen;
                                            // otherwise the version is remembered so this prompt
                                            // is not shown again for it.
                                            if (v_info.ismust == 1) {
                                                finish();
                                            } else {
                                                // Constant.versionInfo is set to v_info later in
                                                // this same handler call, before any click can be
                                                // handled, so it holds this version.
                                                SharedPreferencesUtil.saveString("verson_reminded", Constant.versionInfo.version);
                                            }
                                        }
                                    }).setOnConfirmClick("立即更新", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utils.browser(MainActivity.this,Constant.versionInfo.sourceurl);
                                }
                            }).show();
                        }
                        // Stored whenever isupdate is 1, even when the prompt was skipped for a
                        // version already put off.
                        Constant.versionInfo = v_info;
                    }
                }
            }
            return false;
        }
    });
}
