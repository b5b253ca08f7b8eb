/*
 * Signs a user in: the login button queues a LoginTask with the typed account and password, and
 * the result returns through onTaskCallback to mHandler on the thread that created the activity.
 * On success the user is stored in the database and in preferences, other screens are told through
 * the UPDATE_MY_STATUS broadcast, and the screen closes. On failure a toast is shown and the form
 * stays in place.
 */
package com.wellarel.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.UserInfo;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.db.DBHelper;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.task.LoginTask;
import com.wellarel.hotel.util.SharedPreferencesUtil;
import com.wellarel.hotel.util.Utils;

public class LoginActivity extends BaseActivity {
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initTitle("登录");
		init();
	}

	/**
	 * Uses the title bar's right-hand menu text as a link to registration and makes the left image
	 * close this screen.
	 */
	private void initTitle(String title) {
		super.initTitle(0, title);
		TextView titleName = (TextView) findViewById(R.id.r_menu);
		titleName.setText("注册");
		titleName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
			}
		});

		findViewById(R.id.title_img_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		mLoadingDialog = new LoadingDialog(this);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText edit1 = (EditText) findViewById(R.id.login_edit_account);
				EditText edit2 = (EditText) findViewById(R.id.login_edit_pwd);
				String account = edit1.getText().toString();
				String psw = edit2.getText().toString();
				// Both fields must be non-empty; the text is sent as typed, with the account first
				// and the password second in params.
				if (!"".equals(account) && !"".equals(psw)) {
					// The dialog stays up until mHandler handles a result.
					mLoadingDialog.show();
					LoginTask task = new LoginTask(LoginActivity.this);
					task.type = Constant.UserInfos.LOGIN;
					task.params = new Object[]{account,psw};
					TaskManager.getInstance().addCommand(task);
				} else {
					Toast.makeText(LoginActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.login_forget_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,PasswordActivity.class));
			}
		});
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
			if (task.type == Constant.UserInfos.LOGIN) {
				if ("0000".equals(task.rspCode)) {
					// Resets the static flag on Task, shared by all tasks, before the new session
					// is stored.
					Task.isUTtimeout=false;
					UserInfo info = (UserInfo) task.resData;
					DBHelper.getInstance(getApplicationContext()).insertUserinfo(info);
					SharedPreferencesUtil.setUserid(info.userid);
					SharedPreferencesUtil.setUserName(info.username);
					// The "from" extra marks this status update as coming from a login.
					Intent intent = new Intent(Constant.Broadcast.UPDATE_MY_STATUS);
					intent.putExtra("from", "login");
					sendBroadcast(intent);
					// Reads the id back from preferences, so it must run after setUserid.
					Utils.setJPushAlias(SharedPreferencesUtil.getUserid());
					finish();
				} else if ("3001".equals(task.rspCode)) {
					Toast.makeText(LoginActivity.this, "账号或密码不正确", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LoginActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
				}
			}
			// Dismissed for every handled message, on success or failure.
			mLoadingDialog.dismiss();
			return false;
		}
	});
}
