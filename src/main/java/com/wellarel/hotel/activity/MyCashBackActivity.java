/*
 * Shows the user's wallet figures and starts recharges and withdrawals. loadData queues a
 * MY_CASHBACK task, and onTaskCallback posts the finished task to mHandler. The handler caches the
 * bank fields in SharedPreferences and fills the screen through initView. The pay button opens a
 * ReChargeDialog whose choice queues a CHARGE task; the response hands the returned pay string to
 * the WeChat API or to PayUtil.taobaoPay, depending on the stored payType. A payment outcome comes
 * back either as a result string on mHandler or as a PAY_SUCCESS broadcast, and both lead back to
 * loadData so the figures refresh.
 */
package com.wellarel.hotel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.MyFxsituation;
import com.wellarel.hotel.bean.PayResult;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.dialog.ReChargeDialog;
import com.wellarel.hotel.task.ChargeTask;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.task.MyFxsituationTask;
import com.wellarel.hotel.util.PayUtil;
import com.wellarel.hotel.util.SharedPreferencesUtil;
import com.wellarel.hotel.util.ToastUtils;
import com.wellarel.hotel.util.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MyCashBackActivity extends BaseActivity {
	
	private View mLoading;
	private LoadingDialog mLoadingDialog;

	private MyFxsituation data;
	private IWXAPI mApi;
	private PaySuccessReceiver mBroadcast;
	/**
	 * Set from the recharge dialog's choice and read later, when the CHARGE response arrives, so
	 * it holds the method of the latest request: 1 goes to the WeChat API, 2 goes to
	 * PayUtil.taobaoPay, and any other value sends nothing.
	 */
	private int payType;

	/**
	 * Messages are sorted by what: 200 reloads, 101 is read as a raw payment result string, and
	 * anything else, including task callbacks whose what stays 0, is cast to Task. Returning false
	 * lets the Handler's own handleMessage run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 200) {
				loadData();
			} else if(msg.what == 101) {
				// PayResult parses the string. Only the status picks the branch, while the full
				// result is forwarded to the server as the notice parameter.
				PayResult payResult = new PayResult((String) msg.obj);
				String result = payResult.getResult();
				
				String resultStatus = payResult.getResultStatus();
				// Status "9000" queues a ZFBORDERNOTICE task and then reloads the wallet 1500 ms
				// later through a delayed 200 message. Status "8000" reloads at once with a
				// pending notice, and any other status only shows a failure toast.
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtils.showToast("支付成功");
					CommonTask task = new CommonTask(MyCashBackActivity.this);
					task.type = Constant.UserInfos.ZFBORDERNOTICE;
					task.param = result;
					TaskManager.getInstance().addCommand(task);
					mHandler.sendEmptyMessageDelayed(200, 1500);
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						ToastUtils.showToast("支付结果确认中，请稍后自行查看订单信息确认");
						loadData();
					} else {
						ToastUtils.showToast("支付失败");
					}
				}
			} else {
				Task task = (Task) msg.obj;
				if (task.type == Constant.UserInfos.MY_CASHBACK) {
					if ("0000".equals(task.rspCode)) {
						data = (MyFxsituation) task.resData;
						// The bank fields are stored before initView because the withdraw button
						// reads user_bankid from SharedPreferences, not from data, to choose
						// between adding a card and withdrawing.
						SharedPreferencesUtil.saveString("user_bankid", data.bankid);
						SharedPreferencesUtil.saveString("user_bankname", data.bankname);
						SharedPreferencesUtil.saveString("user_bankcard", data.bankcard);
						SharedPreferencesUtil.saveString("user_bankopen", data.bankopen);
						SharedPreferencesUtil.saveString("user_bankaddr", data.bankaddress);
						initView();
						
						mLoading.setVisibility(View.GONE);
					} else {
						ToastUtils.showToast(task.rspDesc);
						reload(0);
					}
				} else if (task.type == Constant.UserInfos.CHARGE) {
					// Closes the dialog shown when the CHARGE task was queued, so it goes away on
					// both success and failure.
					mLoadingDialog.dismiss();
					if ("0000".equals(task.rspCode)) {
						// A successful CHARGE response carries an Object[] with the pay string at
						// index 0 and an order number at index 1; only the pay string is used
						// here.
						Object[] res = (Object[]) task.resData;
						String payInfo = (String) res[0];
						String orderno = (String) res[1];
						if (payType == 1) {
							// registerApp with Constant.WXAPPID comes before sendReq; onDestroy
							// unregisters the same mApi.
							mApi.registerApp(Constant.WXAPPID);
							mApi.sendReq(PayUtil.genPayReq(payInfo));
						} else if (payType == 2) {
							PayUtil.taobaoPay(MyCashBackActivity.this, mHandler, payInfo);							
						}
					} else {
						Toast.makeText(MyCashBackActivity.this, task.rspDesc, Toast.LENGTH_SHORT)
							.show();
					}
				}
			}
			return false;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_cashback);
		
		// The WeChat API and the PAY_SUCCESS receiver last for the whole activity; this
		// registration pairs with unregisterReceiver in onDestroy.
		mApi = WXAPIFactory.createWXAPI(this, null);
		mBroadcast = new PaySuccessReceiver();
		registerReceiver(mBroadcast, new IntentFilter(Constant.Broadcast.PAY_SUCCESS));

		initTitle(0, "我的钱包");
		findViewById(R.id.title_img_right).setVisibility(View.VISIBLE);
		TextView help = (TextView)findViewById(R.id.shopcar_icon);
		help.setText("帮助");
		help.setCompoundDrawables(null, null, null, null);
		help.setTextSize(18.0f);
		help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(mContext, TextActivity.class);
				i.putExtra("page", 2);
				startActivity(i);
			}
		});
		
		mLoading = findViewById(R.id.loading);
		mLoadingDialog = new LoadingDialog(this);
		loadData();
	}
	
	/**
	 * Runs after every successful load, so views are refilled and listeners are set again each
	 * time. coin_content is shown even when data is null, but values and buttons are only filled
	 * when it is not. Each amount string goes through Float.valueOf and Utils.decimal and then
	 * gets 元 appended.
	 */
	private void initView() {
		findViewById(R.id.coin_content).setVisibility(View.VISIBLE);
		if (data != null) {

			TextView income = (TextView) findViewById(R.id.income);
			income.setText(Utils.decimal(Float.valueOf(data.lastincome))+"元");
			TextView balance = (TextView) findViewById(R.id.balance);
			balance.setText(Utils.decimal(Float.valueOf(data.mybalance))+"元");
			TextView total_income = (TextView) findViewById(R.id.total_income);
			total_income.setText(Utils.decimal(Float.valueOf(data.ljincome))+"元");

			((TextView)findViewById(R.id.tv_fxyj)).setText(Utils.decimal(Float.valueOf(data.commission))
					+"元");
			((TextView)findViewById(R.id.tv_dfx)).setText(Utils.decimal(Float.valueOf(data.fxing))
					+"元");
			((TextView)findViewById(R.id.tv_yfx)).setText(Utils.decimal(Float.valueOf(data.fxed))
					+"元");
			((TextView)findViewById(R.id.tv_ycz)).setText(Utils.decimal(Float.valueOf(data.recharge))
					+"元");
			((TextView)findViewById(R.id.tv_ytx)).setText(Utils.decimal(Float.valueOf(data.txed))
					+"元");
			((TextView)findViewById(R.id.tv_txshz)).setText(Utils.decimal(Float.valueOf(data.txing))
					+"元");
			((TextView)findViewById(R.id.tv_lcsylxd)).setText("理财收益说明：日利率为" + Utils.transformPercent(data.lcsylxd));
			
			findViewById(R.id.tv_szmx).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, InOutDetailActivity.class));
				}
			});
			
			findViewById(R.id.cash_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty stored bank id sends the user to BankCardActivity first; otherwise
					// the user goes straight to CashBackActivity. Both receive the current balance
					// string.
					String bankid = SharedPreferencesUtil.getString("user_bankid", "");
					if ("".equals(bankid)) {
						Intent i = new Intent(mContext, BankCardActivity.class);
						i.putExtra("mybalance", data.mybalance);
						startActivity(i);
					} else {
						Intent i = new Intent(mContext, CashBackActivity.class);
						i.putExtra("mybalance", data.mybalance);
						startActivity(i);
					}
				}
			});
			
			findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ReChargeDialog dlg = new ReChargeDialog(MyCashBackActivity.this);
					dlg.setOkClickListener(new ReChargeDialog.IDialogOkListener() {
						
						@Override
						public void onOkClickListener(View v) {
							// The dialog passes its choice as the clicked view's tag: an Object[]
							// with the amount at index 0 and the pay method at index 1, both
							// Integer.
							Object[] o = (Object[]) v.getTag();
							int recharge = (Integer) o[0];
							
							payType = (Integer) o[1];
							mLoadingDialog.show();
							ChargeTask task = new ChargeTask(MyCashBackActivity.this);
							task.type = Constant.UserInfos.CHARGE;
							// ChargeTask receives the method before the amount.
							task.params = new Object[] { payType, recharge };
							TaskManager.getInstance().addCommand(task);
						}
					});
					dlg.show();
				}
			});
			
			findViewById(R.id.ai).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens a fixed web page in whatever app handles ACTION_VIEW. The flags start
					// it in a new task and clear activities above an existing instance.
					Intent intent = new Intent();

					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("http://www.member-info.example/hy/hyzc.htm");
					intent.setData(content_url);
					startActivity(intent);
				}
			});
			
			// The referrer number is a literal and is shown with fixed text, not taken from data.
			String refferPhone = "13800000000";
			TextView tv = (TextView)findViewById(R.id.reffer_phone);
			tv.setText("投资金额为1000~30000.到期返还本息\n注册推荐人号码为："+refferPhone);
			
		} 
	}
	
	@Override
	protected void onTaskCallback(Task task) {
		// obtainMessage leaves what at 0, so the handler takes this as a task callback. Routing it
		// through mHandler runs the view updates on the thread whose looper the handler was built
		// with.
		Message msg =  mHandler.obtainMessage();
		msg.obj = task;
		msg.sendToTarget();
	}

	@Override
	protected void loadData() {
		MyFxsituationTask task = new MyFxsituationTask(this);
		task.type = Constant.UserInfos.MY_CASHBACK;
		TaskManager.getInstance().addCommand(task);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the WeChat API and the receiver set up in onCreate before the base teardown.
		mApi.unregisterApp();
		unregisterReceiver(mBroadcast);
		super.onDestroy();
	}

	/**
	 * Fires on the PAY_SUCCESS broadcast, shows a success toast and posts a 200 message so
	 * mHandler reloads the wallet.
	 */
	private class PaySuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(MyCashBackActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
			Message msg = mHandler.obtainMessage();
			msg.what = 200;
			msg.sendToTarget();
		}
		
	}

}
