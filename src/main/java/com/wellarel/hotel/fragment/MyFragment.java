/*
 * Builds the account tab. It reads the stored user record to choose between a logged-out layout,
 * with login and register entries, and a logged-in layout, with name, head icon and logout. Taps
 * on menu entries open the matching screens, and entries tied to an account send a logged-out user
 * to login with a toast instead. When logged in at start, or when a broadcast reports a login or
 * registration, it queues a Userdetail task; onTaskCallback hands the result to mHandler, which
 * shows the fetched name and writes the record to the database. The receiver is registered in
 * onActivityCreated and removed in onDestroy.
 */
package com.wellarel.hotel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.AddressManageActivity;
import com.wellarel.hotel.activity.ChangePhonePwdActivity;
import com.wellarel.hotel.activity.CollectActivity;
import com.wellarel.hotel.activity.HistoryOrColActivity;
import com.wellarel.hotel.activity.LoginActivity;
import com.wellarel.hotel.activity.MyCashBackActivity;
import com.wellarel.hotel.activity.MyCommentActivity;
import com.wellarel.hotel.activity.MyVipActivity;
import com.wellarel.hotel.activity.OrderListActivity;
import com.wellarel.hotel.activity.RegisterActivity;
import com.wellarel.hotel.activity.SettingActivity;
import com.wellarel.hotel.activity.UserDetailActivity;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.UserInfo;
import com.wellarel.hotel.component.RoundImageView;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.db.DBHelper;
import com.wellarel.hotel.dialog.WellarelAlertDialog;
import com.wellarel.hotel.task.Userdetail;
import com.wellarel.hotel.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyFragment extends BaseFragment {
    /**
     * Set only by showLoginState(); mAccountClickListener reads it to send logged-out users to the login
     * screen instead of the target page.
     */
    private boolean login = false;
    /**
     * Created and registered in onActivityCreated; onDestroy unregisters it only when it was set,
     * so a fragment destroyed before that step does not try to unregister.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Handles entries that need no account: login, register, history, settings and logout. Logout
     * runs only from the dialog's confirm button; the cancel button gets no listener, so it only
     * closes the dialog.
     */
    private View.OnClickListener mCommonClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.my_login:
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    break;
                case R.id.my_register:
                    startActivity(new Intent(getActivity(),RegisterActivity.class));
                    break;
                case R.id.my_history:
                    Intent intent=new Intent(getActivity(),HistoryOrColActivity.class);
                    // The history entry passes type 0 to HistoryOrColActivity, which reads the
                    // value itself.
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    break;
                case R.id.my_setting:
                    startActivity(new Intent(getActivity(),SettingActivity.class));
                    break;
                case R.id.my_logout:
                    new WellarelAlertDialog(getActivity())
                            .setMessage("是否要退出登录")
                            .setOnCancelClick("取消", null)
                            .setOnConfirmClick("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    logout();
                                }
                            }).show();
                    break;
            }
        }
    };
    /**
     * Handles entries that belong to an account. The guard lists the same eight ids as the switch,
     * so tapping any of them while logged out opens login and shows a toast instead of the page.
     */
    private View.OnClickListener mAccountClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(!login&&(id==R.id.my_books_product||id==R.id.my_books_hotel
                    ||id==R.id.my_comment||id==R.id.my_cointlog||id==R.id.my_change_pwd||id==R.id.my_address||
            id==R.id.my_collect||id==R.id.my_vip)){
                startActivity(new Intent(getActivity(),LoginActivity.class));
                Toast.makeText(getActivity(),"请先登录再进行该操作",Toast.LENGTH_SHORT).show();
            }else {
                switch (id) {
                    case R.id.my_collect:
                        startActivity(new Intent(getActivity(), CollectActivity.class));
                        break;
                    case R.id.my_books_product:
                        // Both order entries open OrderListActivity and differ only in the type
                        // extra: 1 here and 2 for the hotel entry.
                        Intent intentbp=new Intent(getActivity(),OrderListActivity.class);
                        intentbp.putExtra("type", 1);
                        startActivity(intentbp);
                        break;
                    case R.id.my_books_hotel:
                        Intent intentbh=new Intent(getActivity(),OrderListActivity.class);
                        intentbh.putExtra("type",2);
                        startActivity(intentbh);
                        break;
                    case R.id.my_comment:
                        startActivity(new Intent(getActivity(), MyCommentActivity.class));
                        break;
                    case R.id.my_vip:
                        startActivity(new Intent(getActivity(), MyVipActivity.class));
                        break;
                    case R.id.my_cointlog:
                        startActivity(new Intent(getActivity(), MyCashBackActivity.class));
                        break;
                    case R.id.my_change_pwd:
                        startActivity(new Intent(getActivity(), ChangePhonePwdActivity.class));
                        break;
                    case R.id.my_address:
                        startActivity(new Intent(getActivity(), AddressManageActivity.class));
                        break;
                }
            }

        }
    };
    /**
     * The Handler takes the looper of the thread that constructs the fragment, normally the main
     * thread, so the view and database updates below run there.
     */
    private Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Task task=(Task)msg.obj;
            // The view is gone once the user has left the screen, so a late result is dropped.
            if (getView() == null) {
                return false;
            }
            if(task.type== Constant.UserInfos.USERDETAIL) {
                // Only rspCode "0000" counts as success; any other code leaves the name and the
                // database untouched and tells the user nothing.
                if ("0000".equals(task.rspCode)) {//获取成功
                    UserInfo info= (UserInfo) task.resData;
                    TextView textName = (TextView) getView().findViewById(R.id.my_name);
                    // As in showLoginState(), an empty username falls back to the telephone.
                    textName.setText("".equals(info.username) ? info.telephone : info.username);
                    //把更新后的数据写入数据库中
                    DBHelper.getInstance(getActivity()).updateMyInfo(info);
                }
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with no parent; initView and showLoginState look up views through
        // getView(), which works only after this returns, and onActivityCreated runs after it.
        return inflater.inflate(R.layout.fragment_my,null,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView() must run before the receiver and the task below, because showLoginState() inside it
        // sets the login flag that the detail request checks.
        initView();
        //监听登陆状态和用户信息更新的广播
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // UPDATE_MY_STATUS redraws the layout for the new login state. A detail request is
                // queued only when the "from" extra is login or register, so other status changes,
                // such as logout, fetch nothing.
                if (Constant.Broadcast.UPDATE_MY_STATUS.equals(intent.getAction())) {
                    showLoginState();
                    if("login".equals(intent.getStringExtra("from"))||
                            "register".equals(intent.getStringExtra("from"))) {
                        Userdetail task=new Userdetail(MyFragment.this);
                        task.type=Constant.UserInfos.USERDETAIL;
                        TaskManager.getInstance().addCommand(task);
                    }
                } else if (Constant.Broadcast.UPDATE_MY_INFO.equals(intent.getAction())) {
                        // Only rereads the stored record for name and icon; the login flag and the
                        // layout are left as they are.
                        updateInfo();
                }
            }
        };
        // Both actions share one filter and one receiver, so a single unregister in onDestroy
        // removes both.
        IntentFilter filter=new IntentFilter();
        filter.addAction(Constant.Broadcast.UPDATE_MY_STATUS);
        filter.addAction(Constant.Broadcast.UPDATE_MY_INFO);
        getActivity().registerReceiver(mReceiver,filter);
        // The flag was set by showLoginState() in initView(), so a logged-out start queues no
        // request.
        if(login){
            Userdetail task=new Userdetail(MyFragment.this);
            task.type=Constant.UserInfos.USERDETAIL;
            TaskManager.getInstance().addCommand(task);
        }
    }

    /**
     * Left empty; this fragment loads from onActivityCreated and from the broadcasts instead.
     */
    @Override
    protected void loadData(int requestType) {

    }

    /**
     * Binds the click handlers once; whether each entry can be seen is decided later by showLoginState().
     */
    private void initView() {
        initTitle();
        showLoginState();
        //登陆前的东东
        getView().findViewById(R.id.my_login).setOnClickListener(mCommonClickListener);
        getView().findViewById(R.id.my_register).setOnClickListener(mCommonClickListener);
        getView().findViewById(R.id.my_history).setOnClickListener(mCommonClickListener);
        //登陆后的东东
        getView().findViewById(R.id.my_logout).setOnClickListener(mCommonClickListener);
        getView().findViewById(R.id.my_setting).setOnClickListener(mCommonClickListener);
        getView().findViewById(R.id.my_collect).setOnClickListener(mAccountClickListener);
        getView().findViewById(R.id.my_books_product).setOnClickListener(mAccountClickListener);
        getView().findViewById(R.id.my_books_hotel).setOnClickListener(mAccountClickListener);
        getView().findViewById(R.id.my_comment).setOnClickListener(mAccountClickListener);
        getView().findViewById(R.id.my_vip).setOnClickListener(mAccountClickListener);//会员
        getView().findViewById(R.id.my_cointlog).setOnClickListener(mAccountClickListener);//返现
        getView().findViewById(R.id.my_change_pwd).setOnClickListener(mAccountClickListener);//修改密码
        getView().findViewById(R.id.my_address).setOnClickListener(mAccountClickListener);//收货地址

    }

    private void showLoginState(){//对登陆前后不同的layout进行隐藏显示操作
        // A missing record or an empty telephone counts as logged out. A record with a telephone
        // but an empty username counts as logged in and shows the telephone as its name.
        UserInfo userInfo=DBHelper.getInstance(getActivity()).getUserinfo();
        if(userInfo ==null||"".equals(userInfo.telephone)){//未登录
            login=false;
            getView().findViewById(R.id.my_unlogin_layout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.my_name).setVisibility(View.GONE);
            getView().findViewById(R.id.my_logout_layout).setVisibility(View.GONE);
            ImageView imageHeadicon= (ImageView) getView().findViewById(R.id.my_head);
            imageHeadicon.setImageResource(R.drawable.ic_head_default);
            // Clearing the listener stops the header from opening user details while logged out;
            // the logged-in branch sets a new listener each time this runs.
            getView().findViewById(R.id.user_detail).setOnClickListener(null);
        }else{//已登陆
            login=true;
            TextView textName= (TextView) getView().findViewById(R.id.my_name);
            getView().findViewById(R.id.my_unlogin_layout).setVisibility(View.GONE);
            textName.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.my_logout_layout).setVisibility(View.VISIBLE);
            if("".equals(userInfo.username)){
                textName.setText(userInfo.telephone);
            }else {
                textName.setText(userInfo.username);
            }
            // The default head icon shows while the logo loads and when the logo URI is empty; the
            // image is cached in memory and on disc.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.ic_head_default)
                    .showImageForEmptyUri(R.drawable.ic_head_default)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
            RoundImageView imageHeadicon= (RoundImageView) getView().findViewById(R.id.my_head);
            ImageLoader.getInstance().displayImage(userInfo.logo, imageHeadicon, options);
            getView().findViewById(R.id.user_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), UserDetailActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Unlike showLoginState(), this shows the nickname rather than the username and loads the logo with
     * no default icon; it assumes a stored record exists and would throw if there is none.
     */
    private void updateInfo(){//更新用户信息
        UserInfo userInfo=DBHelper.getInstance(getActivity()).getUserinfo();
        TextView textName= (TextView) getView().findViewById(R.id.my_name);
        textName.setText(userInfo.nickname);
        ImageView imageHeadicon= (ImageView) getView().findViewById(R.id.my_head);
        ImageLoader.getInstance().displayImage(userInfo.logo, imageHeadicon);
    }

    /**
     * Must run showLoginState() after Utils.logout so the flag and the layout match the cleared record.
     */
    private void logout(){
        Utils.logout(getActivity());
        showLoginState();

    }
    @Override
    protected void onTaskCallback(Task task) {
        // The task is wrapped in a plain Message and passed to mHandler, which does all the
        // handling.
        Message msg=new Message();
        msg.obj=task;
        mHandler.sendMessage(msg);

    }

    @Override
    public void onDestroy() {
        if(mReceiver!=null){
            getActivity().unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}
