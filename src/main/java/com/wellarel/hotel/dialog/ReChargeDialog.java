/*
 * Collects a recharge amount and a payment choice in a centered dialog and passes both to
 * IDialogOkListener on confirmation. Two selectable rows act as a radio pair recorded in
 * paymethod. The OK handler validates the amount, converts it to fen and attaches it to the
 * clicked view's tag. Cancel, or a successful OK, dismisses the dialog. Empty or too-small input
 * shows a toast and leaves the dialog open.
 */
package com.wellarel.hotel.dialog;

import java.math.BigDecimal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Config;

public class ReChargeDialog extends Dialog {
	private Context mContext;
	private View mViewPayWX;
	private View mViewPayAlipay;
	/**
	 * 1 for the pay_weixin row and 2 for pay_alipay. onCreate starts it at 1 with that row
	 * selected.
	 */
	private int paymethod;
	private IDialogOkListener listener;
	public ReChargeDialog(Context context) {
		super(context);
		mContext = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_recharge);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		window.setWindowAnimations(0);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width=Config.EXACT_SCREEN_WIDTH*9/10;
		wl.height=WindowManager.LayoutParams.WRAP_CONTENT;
		wl.gravity=Gravity.CENTER;
		window.setAttributes(wl);
		
		mViewPayWX = findViewById(R.id.pay_weixin_select);
		paymethod = 1;
		mViewPayWX.setSelected(true);
		
		mViewPayAlipay = findViewById(R.id.pay_alipay_select);
		findViewById(R.id.pay_weixin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a tap on the row already chosen. Each switch clears the other row, so
				// only one row is selected at a time.
				if(paymethod != 1){
					paymethod = 1;
					mViewPayWX.setSelected(true);
					mViewPayAlipay.setSelected(false);
				}
			}
		});
		findViewById(R.id.pay_alipay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(paymethod != 2){
					paymethod = 2;
					mViewPayAlipay.setSelected(true);
					mViewPayWX.setSelected(false);
				}
			}
		});
		findViewById(R.id.dialog_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable recharge = ((EditText) findViewById(R.id.et_recharge)).getText();
				if(TextUtils.isEmpty(recharge)){
					Toast.makeText(mContext, "请输入充值金额", Toast.LENGTH_SHORT).show();
				}else{
					// Yuan to fen, exact in decimal and truncated toward zero: "19.99" becomes
					// 1999, "12.345" becomes 1234 and "0.009" becomes 0.
					int money = new BigDecimal(recharge.toString()).movePointRight(2).intValue();// 转为integer
					// Rejects anything under one fen after truncation, including zero and negative
					// amounts.
					if(money < 1){
						Toast.makeText(mContext, "请确认充值金额不少于1分人民币", Toast.LENGTH_SHORT).show();
					}else{
						if(listener != null){
							// The tag is Object[]{Integer amount in fen, Integer paymethod}, and
							// the listener reads it from the view it receives.
							v.setTag(new Object[]{money,paymethod});
							listener.onOkClickListener(v);
						}
						// Runs after any valid amount, whether or not a listener is set.
						dismiss();
					}
				}
			}
		});
	}
	public void setOkClickListener(IDialogOkListener listener){
		this.listener = listener;
	}
	public interface IDialogOkListener{
		void onOkClickListener(View v);
	}
}
