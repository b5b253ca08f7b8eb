/*
 * Lets the user enter or change bank card binding details, prefilled from saved preferences, and
 * submits them as a bind task. Bank name, card number and opening branch are required, and the
 * card holder name must equal the stored user name. On a successful reply, the returned bank id
 * and the submitted fields are saved back to preferences. The page then either opens the cash back
 * screen or, when started with from=cash_back, returns result 200 before finishing.
 */
package com.wellarel.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.CommonParam;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.util.SharedPreferencesUtil;
import com.wellarel.hotel.util.ToastUtils;

/**
 * 银行卡绑定页面
 * 
 * 
 */
public class BankCardActivity extends BaseActivity {

	private LoadingDialog mLoadingDialog;
	/**
	 * Caller marker from the "from" extra; mHandler uses it to choose between opening
	 * CashBackActivity and just returning a result.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard);
		initTitle(0, "银行卡");
		mLoadingDialog = new LoadingDialog(this);
		from = getIntent().getStringExtra("from");
		initView();
	}

	private void initView() {
		// Each field is prefilled from the values saved after the last successful bind, or left
		// empty when none were saved.
		String tmp = SharedPreferencesUtil
				.getString("user_bankname","");
		
		((EditText) findViewById(R.id.et_bankname)).setText(tmp);
		tmp = SharedPreferencesUtil
				.getString("user_bankcard","");
		
		((EditText) findViewById(R.id.et_card_no)).setText(tmp);
		tmp = SharedPreferencesUtil.getUserName();
		
		((EditText) findViewById(R.id.et_username)).setText(tmp);
		tmp = SharedPreferencesUtil
				.getString("user_bankopen","");
		((EditText) findViewById(R.id.et_bankname_detail)).setText(tmp);
		
		tmp = SharedPreferencesUtil
				.getString("user_bankaddr","");
		((EditText) findViewById(R.id.et_bankaddress)).setText(tmp);
		findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String bankName = ((EditText) findViewById(R.id.et_bankname))
								.getText().toString();
						String bankcard = ((EditText) findViewById(R.id.et_card_no))
								.getText().toString();
						String userName = ((EditText) findViewById(R.id.et_username))
								.getText().toString();
						String bankOpen = ((EditText) findViewById(R.id.et_bankname_detail))
								.getText().toString();
						String bankAddr = ((EditText) findViewById(R.id.et_bankaddress))
								.getText().toString();
						// Bank address is optional; the other three fields must be non-empty.
						if (!TextUtils.isEmpty(bankName)
								&& !TextUtils.isEmpty(bankcard)
								&& !TextUtils.isEmpty(bankOpen)) {
							// An empty stored user name fails this check as well, so binding is
							// refused until a user name has been saved.
							if (!TextUtils.isEmpty(SharedPreferencesUtil
									.getUserName())
									&& SharedPreferencesUtil
											.getUserName()
											.equals(userName)) {
								mLoadingDialog.show();
								CommonTask task = new CommonTask(BankCardActivity.this);
								task.type = Constant.UserInfos.BIND_BANK;
								// Order matters: mHandler reads indexes 1, 2, 4 and 5 back out of
								// this array to save the submitted values.
								task.params = new Object[]{
									"",
									bankName,
									bankcard,
									userName,
									bankOpen,
									bankAddr
								};
								TaskManager.getInstance().addCommand(task);
							}else{
								ToastUtils.showToast("请确保输入的开卡人 姓名与注册时填写的用户名是否一致");
							}
						} else {
							ToastUtils.showToast("请输入完整信息");
						}

					}
				});
	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// The loading dialog is dismissed for every message, before the task type is checked.
			mLoadingDialog.dismiss();
			Task task = (Task) msg.obj;
			if (task.type==Constant.UserInfos.BIND_BANK) {
				if ("0000".equals(task.rspCode)) {
					CommonParam comm = (CommonParam) task.resData;
					String id = comm.bankid;
					SharedPreferencesUtil.saveString("user_bankid", id);
					// Index 3, the holder name, is not saved; the submit check already requires it
					// to equal the stored user name.
					SharedPreferencesUtil.saveString("user_bankname", (String) task.params[1]);
					SharedPreferencesUtil.saveString("user_bankcard", (String) task.params[2]);
					SharedPreferencesUtil.saveString("user_bankopen", (String) task.params[4]);
					SharedPreferencesUtil.saveString("user_bankaddr", (String) task.params[5]);
					ToastUtils.showToast("操作成功");
					// Any caller other than cash_back, including none, is sent on to
					// CashBackActivity with its mybalance extra passed through. For example,
					// from=null opens that screen, while from=cash_back returns 200.
					if (null == from||!from.equals("cash_back")) {
						Intent intent = new Intent(mContext, CashBackActivity.class);
						intent.putExtra("mybalance",getIntent().getStringExtra("mybalance"));
						startActivity(intent);
					}else {
						setResult(200);
					}
					finish();
						
				} else {
					ToastUtils.showToast(task.rspDesc);
				}
				
			}
			return false;
		}
	});

	@Override
	protected void onTaskCallback(Task task) {
		// obtainMessage takes a pooled Message already targeted at mHandler, so sendToTarget
		// delivers it there.
		Message msg = mHandler.obtainMessage();
		msg.obj = task;
		msg.sendToTarget();
	}

}
