/*
 * Changes the account password for the phone number held in the locally stored user record. The
 * user types the old password and the new one twice. After local checks, a CommonTask carrying the
 * phone and the old and new passwords is queued while a loading dialog covers the wait. The result
 * returns through onTaskCallback to mHandler, which reports the outcome and dismisses the dialog.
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
import com.wellarel.hotel.bean.UserInfo;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.db.DBHelper;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.task.CommonTask;

public class ChangePhonePwdActivity extends BaseActivity {
	private LoadingDialog mLoadingDialog;

	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			// The dialog is dismissed for both outcomes. Success closes the screen, and failure
			// shows the server's rspDesc text.
			if (task.type == Constant.UserInfos.UPDATE_PASSWORD) {
				if ("0000".equals(task.rspCode)) {
					Toast.makeText(ChangePhonePwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(ChangePhonePwdActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
				}
				mLoadingDialog.dismiss();
			}
			return false;
		}
	});
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phonepwd);
		initTitle(0, "修改密码");

		init();
	}

	private void init() {
		mLoadingDialog = new LoadingDialog(this);

		// The phone number that is shown and sent with the request comes from the stored user
		// info, not from anything the user types.
		UserInfo userInfo = DBHelper.getInstance(mContext).getUserinfo();
		phone = userInfo.telephone;
		TextView textPhone = (TextView) findViewById(R.id.change_text_phone);
		textPhone.setText(phone);

		findViewById(R.id.change_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText edit2 = (EditText) findViewById(R.id.change_edit_oldpwd);
				EditText edit3 = (EditText) findViewById(R.id.change_edit_newpwd1);
				EditText edit4 = (EditText) findViewById(R.id.change_edit_newpwd2);

				String psw = edit2.getText().toString();
				String psw1 = edit3.getText().toString();
				String psw2 = edit4.getText().toString();
				// The checks run in this order: any empty field, then a new password equal to the
				// old one, then the two new entries differing. For example, old "a1" with new
				// "a1"/"a1" fails the second check.
				if ("".equals(psw) || "".equals(psw1) || "".equals(psw2)) {
					Toast.makeText(ChangePhonePwdActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
				} else if (psw1.equals(psw)) {
					Toast.makeText(ChangePhonePwdActivity.this, "新旧密码不能相同", Toast.LENGTH_SHORT).show();
				} else if (!psw1.equals(psw2)) {
					Toast.makeText(ChangePhonePwdActivity.this, "输入的新密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					// Shown here and dismissed in the handler once the UPDATE_PASSWORD result
					// arrives.
					mLoadingDialog.show();

					CommonTask task = new CommonTask(ChangePhonePwdActivity.this);
					task.type = Constant.UserInfos.UPDATE_PASSWORD;
					// telephone, oldpsw,newpsw
					task.params = new Object[] { phone, psw, psw1 };
					TaskManager.getInstance().addCommand(task);
				}
			}
		});
	}

	@Override
	protected void onTaskCallback(Task task) {
		// A fresh Message carries the task so that handleMessage runs on mHandler's looper.
		Message msg = new Message();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}
}
