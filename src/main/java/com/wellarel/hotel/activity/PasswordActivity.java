/*
 * Resets a forgotten password in two steps: it requests a verification code for a phone number,
 * then submits the phone, code and new password. Both requests are CommonTasks queued on
 * TaskManager. Their results arrive through onTaskCallback on mHandler, which also drives the
 * resend countdown with what == 1 messages. The non-cancelable loading dialog is shown before each
 * request and dismissed when that request's result is handled.
 */
package com.wellarel.hotel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.CommonParam;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.util.Utils;

public class PasswordActivity extends BaseActivity {

	private TextView mVerifycodeBtn;
	private LoadingDialog mLoadingDialog;
	private String mVerifycode;
	/**
	 * Seconds left before another code can be requested. The field is reset to 30 when the
	 * countdown ends.
	 */
	private int time = 30;
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The first tick shows 30 and the later ticks count down once a second. The tick after
			// the one showing 0 drops time to -1, which immediately restores the plain label and
			// re-enables the button, about 30 seconds after the start.
			if (msg.what == 1) {
				mVerifycodeBtn.setText("获取验证码(" + time + ")");
				time--;
				if (time < 0) {
					time = 30;
					mVerifycodeBtn.setText("获取验证码");
					mVerifycodeBtn.setEnabled(true);
					mVerifycodeBtn.setBackgroundResource(R.drawable.bg_blue);
				} else {
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}
			} else {
				// Task messages come from onTaskCallback and carry what == 0, so they never reach
				// the countdown branch.
				Task task = (Task) msg.obj;
				if (task.type == Constant.UserInfos.GETPHONECODE) {
					if ("0000".equals(task.rspCode)) {
						CommonParam param = (CommonParam) task.resData;
						mVerifycode = param.code;
						// 验证码发送成功
						mVerifycodeBtn.setEnabled(false);
						// The button stays disabled and gray until the countdown restores it.
						mVerifycodeBtn.setBackgroundResource(R.drawable.bg_gray);
						mHandler.sendEmptyMessage(1);
					} else {
						Toast.makeText(PasswordActivity.this, task.rspDesc,
								Toast.LENGTH_SHORT).show();
					}
					// The dialog is dismissed whether the request succeeded or failed.
					mLoadingDialog.dismiss();
				} else if (task.type == Constant.UserInfos.FINDPASSWORD) {
					if ("0000".equals(task.rspCode)) {
						Toast.makeText(PasswordActivity.this, "修改成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(PasswordActivity.this, task.rspDesc,
								Toast.LENGTH_SHORT).show();
					}
					mLoadingDialog.dismiss();
				}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initTitle(0, "忘记密码");
		init();
	}

	private void init() {
		mLoadingDialog = new LoadingDialog(this);
		// The dialog cannot be cancelled, so the user waits until the response dismisses it.
		mLoadingDialog.setCancelable(false);
		mVerifycodeBtn = (TextView) findViewById(R.id.pwd_get_verifycode);
		mVerifycodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText edit = (EditText) findViewById(R.id.pwd_edit_phone);
				String phone = edit.getText().toString();
				// A request is sent only when Utils.isPhoneNumberValid accepts the number.
				// Otherwise only a toast is shown.
				if (Utils.isPhoneNumberValid(phone)) {
					mLoadingDialog.show();
					CommonTask task = new CommonTask(PasswordActivity.this);
					task.type = Constant.UserInfos.GETPHONECODE;
					task.params = new Object[] {
							phone,
							4 };
					TaskManager.getInstance().addCommand(task);
				} else {
					Toast.makeText(PasswordActivity.this, "请输入正确手机号",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.pwd_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editPhone = (EditText) findViewById(R.id.pwd_edit_phone);
				EditText editVerifycode = (EditText) findViewById(R.id.pwd_edit_verifycode);
				EditText editNewPwd = (EditText) findViewById(R.id.pwd_edit_newpwd);
				EditText editNewPwd2 = (EditText) findViewById(R.id.pwd_edit_newpwd2);
				String phone = editPhone.getText().toString();
				String verifycode = editVerifycode.getText().toString();
				String newPwd = editNewPwd.getText().toString();
				String newPwd2 = editNewPwd2.getText().toString();
				// Phone, code and new password must be filled in, and the two password fields must
				// match each other.
				if ("".equals(phone) || "".equals(verifycode) || "".equals(newPwd)) {
					Toast.makeText(PasswordActivity.this, "请填写完整信息",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// An empty confirmation field next to a filled new password counts as a mismatch,
				// because only newPwd is checked for emptiness.
				if (!newPwd.equals(newPwd2)) {
					Toast.makeText(PasswordActivity.this, "输入的新密码不一致",
							Toast.LENGTH_SHORT).show();
				} else {
					mLoadingDialog.show();
					CommonTask task = new CommonTask(PasswordActivity.this);
					task.type = Constant.UserInfos.FINDPASSWORD;
					task.params = new Object[] {
							phone,
							verifycode,
							newPwd };
					TaskManager.getInstance().addCommand(task);
				}
			}
		});
	}

	@Override
	protected void onTaskCallback(Task task) {
		// The new Message has what == 0, which sends it to the task branch of the handler.
		Message msg = new Message();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown, so no tick reaches the views of a finished screen.
		mHandler.removeMessages(1);
		super.onDestroy();
	}
}
