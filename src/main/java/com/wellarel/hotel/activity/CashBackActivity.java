/*
 * Lets the user request a withdrawal from their account balance to a saved bank card, and lists
 * past withdrawal records. onCreate reads the balance passed in by the caller, shows the bank
 * details held in SharedPreferences, and queues the history request. Task results come back
 * through onTaskCallback, which hands them to mHandler so that handleMessage updates the views. A
 * successful history response fills the record list, and a successful withdrawal request closes
 * the screen.
 */
package com.wellarel.hotel.activity;

import java.math.BigDecimal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.MyTx;
import com.wellarel.hotel.bean.MyTxList;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.task.MyTxListTask;
import com.wellarel.hotel.util.SharedPreferencesUtil;
import com.wellarel.hotel.util.ToastUtils;

public class CashBackActivity extends BaseActivity {

	private EditText et_cashback;
	/**
	 * Raw balance string from the "mybalance" intent extra; it is parsed only when the user
	 * submits an amount.
	 */
	private String myBalance;
	/**
	 * Loaded from preferences in onCreate and reloaded after the card is changed; bankid is the
	 * only one of these sent with a withdrawal request.
	 */
	private String userName, bankid, bankName, bankCard, bankOpen, bankAddr;
	private MyTxList data;

	/**
	 * Only rspCode "0000" is acted on. Any other code, for either task type, leaves the screen as
	 * it is and shows no message.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			if (task.type == Constant.UserInfos.MY_TX_HISTORY) {
				if ("0000".equals(task.rspCode)) {
					data = (MyTxList) task.resData;
					initView();
				}
			} else if (task.type == Constant.UserInfos.APPLY_TX) {
				if ("0000".equals(task.rspCode)) {
					ToastUtils.showToast("操作成功，请耐心等待后台审批。");
					finish();
				}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashback);
		myBalance = getIntent().getStringExtra("mybalance");
		initTitle(0, "提现");
		et_cashback = (EditText) findViewById(R.id.et_cashback);
		findViewById(R.id.tv_cashback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String price = et_cashback.getText().toString();
				if (TextUtils.isEmpty(price)) {
					ToastUtils.showToast("请输入提现金额...");
				} else {
					double amount = 0;
					double balance = 0;
					try {
						// If either string fails to parse, including a null balance extra, amount is
						// reset to 0 so the minimum check below rejects the request.
						amount = Double.parseDouble(price);
						balance = Double.parseDouble(myBalance);
					} catch (Exception e) {
						amount = 0;
					}
					// Example with a balance of "800": 499 and 900 are rejected, while 500 and 800
					// are accepted and queued.
					if (amount < 500 || amount > balance) {
						ToastUtils.showToast("提现金额500元起，且必须小于或等于账户余额");
					} else {
						CommonTask task = new CommonTask(CashBackActivity.this);
						task.type = Constant.UserInfos.APPLY_TX;
						// The amount is sent in cents as an int, exact in decimal and truncated
						// below one cent, e.g. "650" becomes 65000 and "512.06" becomes 51206.
						task.params = new Object[] { bankid, new BigDecimal(price).movePointRight(2).intValue() };
						TaskManager.getInstance().addCommand(task);
					}
				}
			}
		});

		findViewById(R.id.modify_card).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(mContext, BankCardActivity.class);
				i.putExtra("from", "cash_back");
				// Request code 5000 is what onActivityResult matches to reload the card details.
				startActivityForResult(i, 5000);
			}
		});

		// These are the same preference keys that onActivityResult re-reads after the card screen
		// returns.
		userName = SharedPreferencesUtil.getUserName();
		bankid = SharedPreferencesUtil.getString("user_bankid", "");
		bankName = SharedPreferencesUtil.getString("user_bankname", "");
		bankCard = SharedPreferencesUtil.getString("user_bankcard", "");
		bankOpen = SharedPreferencesUtil.getString("user_bankopen", "");
		bankAddr = SharedPreferencesUtil.getString("user_bankaddr", "");

		((TextView) findViewById(R.id.user_name)).setText("姓名:" + userName);
		((TextView) findViewById(R.id.bank_name)).setText("银行名称:" + bankName);
		((TextView) findViewById(R.id.card_no)).setText("卡号:" + bankCard);
		((TextView) findViewById(R.id.bank_open)).setText("开户行:" + bankOpen);
		((TextView) findViewById(R.id.bank_addr)).setText("开户行地址:" + bankAddr);

		loadData();
	}

	/**
	 * Adds one row per record to verify_container, and shows the container only when there is at
	 * least one record. Rows are appended without clearing the container, so each successful
	 * history response adds its own set of rows.
	 */
	private void initView() {
		if (data == null) {
			return;
		}
		if (data.myTxList.size() > 0) {
			LinearLayout verifyGroup = (LinearLayout) findViewById(R.id.verify_container);
			verifyGroup.setVisibility(View.VISIBLE);

			LayoutInflater inflate = LayoutInflater.from(mContext);
			for (int i = 0; i != data.myTxList.size(); ++i) {
				View viewItem = inflate.inflate(R.layout.list_item_verify, null);
				verifyGroup.addView(viewItem); // 把刚刚新建的view添加到Layout里

				MyTx dataItem = data.myTxList.get(i);
				((TextView) viewItem.findViewById(R.id.item_time)).setText(dataItem.time);
				((TextView) viewItem.findViewById(R.id.item_cashback)).setText(dataItem.price);
				((TextView) viewItem.findViewById(R.id.item_income)).setText(dataItem.txmoney);
			}
		}
	}

	@Override
	protected void onTaskCallback(Task task) {
		// Routes every task result through mHandler so that handleMessage processes the results
		// one at a time on the handler's looper.
		Message msg = mHandler.obtainMessage();
		msg.obj = task;
		msg.sendToTarget();
	}

	@Override
	protected void loadData() {
		MyTxListTask task = new MyTxListTask(this);
		task.type = Constant.UserInfos.MY_TX_HISTORY;
		task.params = new Object[] { 1, 1, 50 };
		TaskManager.getInstance().addCommand(task);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 200 from the card screen counts as a change. The name line is not
		// refreshed, and the reloaded bankid is what the next withdrawal request sends.
		if (requestCode == 5000 && resultCode == 200) {
			bankid = SharedPreferencesUtil.getString("user_bankid", "");
			bankName = SharedPreferencesUtil.getString("user_bankname", "");
			bankCard = SharedPreferencesUtil.getString("user_bankcard", "");
			bankOpen = SharedPreferencesUtil.getString("user_bankopen", "");
			bankAddr = SharedPreferencesUtil.getString("user_bankaddr", "");
			((TextView) findViewById(R.id.bank_name)).setText("银行名称:" + bankName);
			((TextView) findViewById(R.id.card_no)).setText("卡号:" + bankCard);
			((TextView) findViewById(R.id.bank_open)).setText("开户行:" + bankOpen);
			((TextView) findViewById(R.id.bank_addr)).setText("开户行地址:" + bankAddr);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
