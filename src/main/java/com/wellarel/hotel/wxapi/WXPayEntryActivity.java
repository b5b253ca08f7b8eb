/*
 * Receives WeChat payment results. onCreate and onNewIntent pass the intent to the IWXAPI, which
 * calls back onResp. On success it waits 2.5 seconds, then broadcasts PAY_SUCCESS to this app only
 * and closes. On failure or cancel it shows a toast and closes at once. Requests and task
 * callbacks are ignored.
 */
package com.wellarel.hotel.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.BaseActivity;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.util.ToastUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity
		implements IWXAPIEventHandler {

	private IWXAPI mApi;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_wxpay_result);
		initTitle(0, "支付结果");

		// mApi must be created here because onNewIntent uses it without a null check.
		mApi = WXAPIFactory.createWXAPI(this, Constant.WXAPPID);
		mApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls return this newest result instead of the
		// launching intent.
		setIntent(intent);
		mApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(final BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// 延时后广播支付成功并关闭页面
			Handler handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// This re-check means only the success branch below, which posts the message,
					// can produce the broadcast.
					if (resp.errCode == 0) {// 成功
						Intent successIntent = new Intent(Constant.Broadcast.PAY_SUCCESS);
						// setPackage limits delivery to receivers inside this app.
						successIntent.setPackage(WXPayEntryActivity.this.getPackageName());
						WXPayEntryActivity.this.sendBroadcast(successIntent);
						WXPayEntryActivity.this.finish();
					}
					return false;
				}
			});
			if(resp.errCode == 0) {// 成功
				// This 2500 ms delay leaves the result page open briefly before the broadcast and
				// finish.
				handler.sendEmptyMessageDelayed(0, 2500);
			}else if(resp.errCode == -1){// 失败
				ToastUtils.showToast("支付失败，请重新支付！");
				this.finish();
            }else if(resp.errCode == -2){// 用户取消
				ToastUtils.showToast("取消支付");
				// Any errCode other than 0, -1 or -2 leaves the activity open with no message.
				this.finish();
            }
		}
	}

	@Override
	protected void onTaskCallback(Task task) {

	}

}
