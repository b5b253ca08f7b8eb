/*
 * Shows one order's detail screen, either a product order (type 1) or a hotel order (type 2, the
 * default), and runs its follow-up actions: pay, delete, confirm receipt, comment and refund.
 * onCreate queues an ORDERDETAIL task. TaskManager answers through onTaskCallback, which forwards
 * every task to mHandler; a successful load stores the order in data and builds the screen in
 * initView. setStatus maps data.status to a status label and two buttons, and tags each button
 * with an action code that mOnClickListener switches on. pay() sends payment through WeChat or
 * Alipay; an Alipay result returning to mHandler and a PAY_SUCCESS broadcast both end in
 * paySuccess, which marks the order paid and, for hotels, fetches the detail again to show coupon
 * codes.
 */
package com.wellarel.hotel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.bean.OrderProduct;
import com.wellarel.hotel.bean.PayResult;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.WellarelAlertDialog;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.dialog.NoticeDialog;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.task.OrderdetailTask;
import com.wellarel.hotel.util.DateUtil;
import com.wellarel.hotel.util.PayUtil;
import com.wellarel.hotel.util.ToastUtils;
import com.wellarel.hotel.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {

	/**
	 * Created lazily by showLoading and reused for every request; hideLoading does nothing until
	 * it exists.
	 */
	private LoadingDialog mLoadingDialog;
	
	/**
	 * Taken from the "id" extra and used for both detail fetches and the comment screen, while
	 * delete, receive and refund send data.orderid from the loaded order instead.
	 */
	private String orderId;
	/**
	 * Read from the "type" extra with 2 as the default, so a missing extra is handled as a hotel
	 * order.
	 */
	private int producttype; // 1商品 2酒店
	
	/**
	 * Null until the first ORDERDETAIL task succeeds; setStatus, pay and all click handlers read
	 * it, so they must only run after initView. A refresh result replaces it, and later actions
	 * change its status in place.
	 */
	private OrderProduct data;
	
	private PaySuccessReceiver mBroadcast;
	
	/**
	 * Created with no app id; pay registers Constant.WXAPPID right before each request and
	 * onDestroy unregisters it.
	 */
	private IWXAPI mApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		orderId = getIntent().getStringExtra("id");
		producttype = getIntent().getIntExtra("type", 2);
		mApi = WXAPIFactory.createWXAPI(this, null);
		mBroadcast = new PaySuccessReceiver();
		// Paired with unregisterReceiver in onDestroy; while registered the receiver can call
		// paySuccess, which reads data.
		registerReceiver(mBroadcast, new IntentFilter(Constant.Broadcast.PAY_SUCCESS));
		
		initTitle(0, "订单详情");
		loadData();
	}
	
	@Override
	protected void loadData() {
		// mHandler builds the screen when this task returns "0000" and calls reload(0) otherwise.
		OrderdetailTask task = new OrderdetailTask(this);
		task.type = Constant.UserInfos.ORDERDETAIL;
		task.param = orderId;
		TaskManager.getInstance().addCommand(task);
	}
	
	/**
	 * 刷新数据（目前主要是优惠券码）
	 */
	private void refresh() {
		// Same request as loadData but typed ORDERDETAIL_REFRESH, so mHandler only rebuilds the
		// coupon-code block and hides the loading dialog instead of inflating the screen again; a
		// failed refresh closes the activity.
		OrderdetailTask task = new OrderdetailTask(this);
		task.type = Constant.UserInfos.ORDERDETAIL_REFRESH;
		task.param = orderId;
		TaskManager.getInstance().addCommand(task);
	}
	
	/**
	 * Meant to run once per successful detail load: product rows are added with addView, so a
	 * second call would append a second set of rows.
	 */
	private void initView() {
		TextView textOrderId = (TextView) findViewById(R.id.orderdetail_ordernum);
		TextView textOrderTime = (TextView) findViewById(R.id.orderdetail_ordertime);
		
		textOrderId.setText("订单号：" + data.ordernum);
		textOrderTime.setText(data.borndate);
		
		// 优惠券码
		StringBuffer sAuthCode = new StringBuffer();
		
		TextView textSellername = (TextView) findViewById(R.id.orderdetail_sellername); // 卖家
		textSellername.setText(data.sellername);
		// Product orders open SellerDetailActivity; every other type goes through doClickList(2,
		// sellerid).
		textSellername.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (producttype == 1) {
					Intent intent = new Intent(mContext, SellerDetailActivity.class);
					intent.putExtra("producttype", 1);
					intent.putExtra("sellerid", data.sellerid);
					startActivity(intent);
				} else {
					doClickList(2, data.sellerid);
				}
			}
		});
		
		LinearLayout layoutProContent = (LinearLayout) findViewById(R.id.orderdetail_pro_content); // 商品列表
		for (int i = 0;  i < data.products.size(); i++) {
			View item = View.inflate(this, R.layout.list_item_order_pro, null);
			
			ImageView itemLogo = (ImageView) item.findViewById(R.id.item_image_logo);
			TextView itemName = (TextView) item.findViewById(R.id.item_text_title);
			TextView itemSaleSum = (TextView) item.findViewById(R.id.item_text_salesum);
			TextView itemPrice = (TextView) item.findViewById(R.id.item_text_price);
			TextView itemDays = (TextView) item.findViewById(R.id.item_text_days);
			TextView itemInDate = (TextView) item.findViewById(R.id.item_text_coinreturnt);
			TextView itemOutDate = (TextView) item.findViewById(R.id.item_text_coinreturn);
			
			final BuycarItem product = data.products.get(i);
			
			ImageLoader.getInstance().displayImage(product.logo, itemLogo, Constant.getOptions());
			
			itemName.setText(product.title);
			// Row total is unit price times count times nights, e.g. pricenow "199.5", buycount 2
			// and days 3 give 1197.0 before Utils.decimal formats it.
			itemPrice.setText("￥" + Utils.decimal(Float.valueOf(product.pricenow) * product.buycount * product.days));
			itemDays.setText("共" + product.days + "晚");
			itemInDate.setText("入店：" + product.indate);
			itemOutDate.setText("离店" + product.outdate);
			itemSaleSum.setText("数量：" + product.buycount);
			
			layoutProContent.addView(item);
			
			// Each code becomes "title  code"; within one product the codes are separated by a tab
			// and newline, e.g. codes X and Y of product A give "A  X\t\nA  Y".
			if (product.couponcodes != null) {
				for (int j = 0; j < product.couponcodes.size(); j++) {
					if (j < product.couponcodes.size() - 1) {
						sAuthCode.append(product.title).append("  ").append(product.couponcodes.get(j)).append("\t\n");
					} else {
						sAuthCode.append(product.title).append("  ").append(product.couponcodes.get(j));
					}
				}
				
			}
			
			item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (producttype == 1) {
						Intent intent = new Intent(mContext, ProductDetailActivity.class);
						intent.putExtra("productid", product.productId);
						startActivity(intent);
					} else if (producttype == 2){
						Intent intent = new Intent(mContext, HotelDetailActivity.class);
						intent.putExtra("sellerid", data.sellerid);
						startActivity(intent);
					}
				}
			});
		}
		
		// The logistics button only shows a toast.
		if (producttype == 1) { // 如果是商品，显示联系人地址
			TextView contactsName = (TextView) findViewById(R.id.orderdetail_contacts_name);
			TextView contactsPhone = (TextView) findViewById(R.id.orderdetail_contacts_phone);
			TextView contactsAddress = (TextView) findViewById(R.id.orderdetail_contacts_address);
			contactsName.setText(data.consignee);
			contactsPhone.setText(data.consigneephone);
			contactsAddress.setText(data.pca + data.consigneeaddress);
			
			findViewById(R.id.orderdetail_btn_wuliu).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ToastUtils.showToast("正在努力开发中，敬请期待！");
				}
			});
			
			findViewById(R.id.orderdetail_contacts).setVisibility(View.VISIBLE);
			findViewById(R.id.orderdetail_auth_info).setVisibility(View.GONE);
		} else if (producttype == 2) { // 如果是酒店，显示优惠券码
			// Unpaid hotel orders hide both the contact and the coupon blocks, so codes appear
			// only after payment.
			if (data.status == 1) {
				findViewById(R.id.orderdetail_contacts).setVisibility(View.GONE);
				findViewById(R.id.orderdetail_auth_info).setVisibility(View.GONE);
			} else {
				TextView authCode = (TextView) findViewById(R.id.orderdetail_auth_code);
				authCode.setText(sAuthCode.toString());
				
				findViewById(R.id.orderdetail_contacts).setVisibility(View.GONE);
				findViewById(R.id.orderdetail_auth_info).setVisibility(View.VISIBLE);
			}
			
		}
		
		TextView tvName = (TextView) findViewById(R.id.orderdetail_person); // 入住人
		String name = "入住人：" + data.peoplename;
		SpannableStringBuilder builderName = new SpannableStringBuilder(name);
		// The color span starts after the label: 4 is the length of "入住人：", so only the guest name
		// is colored; the phone span below starts at 3, the length of "电话：".
		builderName.setSpan(new ForegroundColorSpan(0xff666666),
				4, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvName.setText(builderName);
		
		TextView tvPhone = (TextView) findViewById(R.id.orderdetail_phone); // 电话
		String phone = "电话：" + data.peoplephone;
		SpannableStringBuilder builderPhone = new SpannableStringBuilder(phone);
		builderPhone.setSpan(new ForegroundColorSpan(0xff666666),
				3, phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvPhone.setText(builderPhone);
		
		TextView textPaymethod = (TextView) findViewById(R.id.orderdetail_paymethod); // 支付方式
		String sPaymethod = null;
		// Only paytype 1 to 3 get a label.
		if (data.paytype == 1) { // 微信支付
			sPaymethod = "支付方式：微信支付";
		} else if (data.paytype == 2) { // 支付宝支付
			sPaymethod = "支付方式：支付宝支付";
		} else if (data.paytype == 3) { // 余额
			sPaymethod = "支付方式：理财余额";
		}
		
		SpannableStringBuilder builderPaymethod = new SpannableStringBuilder(sPaymethod);
		// 5 is the length of "支付方式：", so only the method name is colored.
		builderPaymethod.setSpan(new ForegroundColorSpan(0xff666666),
				5, sPaymethod.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textPaymethod.setText(builderPaymethod);
		
		TextView textCoinprice = (TextView) findViewById(R.id.orderdetail_used_coinprice); // 使用的余额
		String sCoinprice = "使用理财余额：" + data.usebalance;
		SpannableStringBuilder builderCoinprice = new SpannableStringBuilder(sCoinprice);
		// 7 is the length of "使用理财余额：".
		builderCoinprice.setSpan(new ForegroundColorSpan(0xffe65353),
				7, sCoinprice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textCoinprice.setText(builderCoinprice);
		
		TextView textTotalPrice = (TextView) findViewById(R.id.orderdetail_total_price); // 合计
		String sTotalPrice = "合计：￥" + data.totalcost;
		SpannableStringBuilder builderTotalPrice = new SpannableStringBuilder(sTotalPrice);
		// Start 3 skips "合计：" but keeps the ￥ inside the colored part; the paid-amount span below
		// does the same with 4 for "实付款：".
		builderTotalPrice.setSpan(new ForegroundColorSpan(0xffe65353),
				3, sTotalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textTotalPrice.setText(builderTotalPrice);
		
		TextView textPrice = (TextView) findViewById(R.id.orderdetail_price); // 价格
		// The amount paid is cost minus balance used, computed in BigDecimal, e.g. cost 300 and
		// usebalance 50 give "实付款：￥250.0".
		BigDecimal cost = new BigDecimal(data.cost);
		BigDecimal usebalance = new BigDecimal(data.usebalance);
		String sPrice = "实付款：￥" + cost.subtract(usebalance).floatValue();
		SpannableStringBuilder builderPrice = new SpannableStringBuilder(sPrice);
		builderPrice.setSpan(new ForegroundColorSpan(0xffe65353),
				4, sPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textPrice.setText(builderPrice);
		
		TextView textCoinreturn = (TextView) findViewById(R.id.orderdetail_coinreturn); // 返现
		String sCoinreturn = "返现：" + data.backmoney;
		SpannableStringBuilder builderCoinreturn = new SpannableStringBuilder(sCoinreturn);
		builderCoinreturn.setSpan(new ForegroundColorSpan(0xffe65353),
				3, sCoinreturn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textCoinreturn.setText(builderCoinreturn);
		
		// Both buttons share one listener that acts on the button's tag, so setStatus must set the
		// tags before the user can tap.
		findViewById(R.id.orderdetail_btn_left).setOnClickListener(mOnClickListener); // 按钮
		findViewById(R.id.orderdetail_btn_right).setOnClickListener(mOnClickListener);
		
		setStatus();
		
		// The content stays hidden behind the loading view until everything above is filled in.
		findViewById(R.id.orderdetail_content).setVisibility(View.VISIBLE);
		findViewById(R.id.loading).setVisibility(View.GONE);
		
		// Lets a caller open the screen and go straight to payment; it waits until here because
		// pay reads data.
		if ("pay".equals(getIntent().getStringExtra("op"))) { // 继续支付
			pay();
		}
	}
	
	/**
	 * 设置订单状态信息
	 */
	private void setStatus() {
		// Tags set here are the action codes read by mOnClickListener: 0 delete, 1 pay, 2 confirm
		// receipt, 3 comment, 4 refund. Called after the first load and again after each local
		// status change.
		String sStatus = "";
		Button btnLeft = (Button) findViewById(R.id.orderdetail_btn_left);
		Button btnRight = (Button) findViewById(R.id.orderdetail_btn_right);
		
		if (data.status == 1) { // 待付款
			sStatus = "订单状态：待付款";
			
			btnLeft.setText("删除订单");
			btnLeft.setTag(0);
			
			btnRight.setText("付款");
			btnRight.setTag(1);
		} else if (data.status == 2 || data.status == 3) {
			sStatus = "订单状态：已付款";
			
			btnLeft.setVisibility(View.GONE);
			
			if (producttype == 1) { // 商品
				btnRight.setText("确认收货并评价");
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setTag(2);
				
				
			} else { // 酒店
				btnRight.setText("申请退款");
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setTag(4);
			}
		} else if (data.status == 4) { // 已收货/已消费
			
			if (producttype == 1) {
				sStatus = "订单状态：已收货";
			} else {
				sStatus = "订单状态：已消费";
			}
			btnLeft.setText("删除订单");
			btnLeft.setTag(0);
			btnLeft.setVisibility(View.VISIBLE);
			
			btnRight.setText("去评价");
			btnRight.setTag(3);
			btnRight.setVisibility(View.VISIBLE);
			
		} else if (data.status == 5) { // 已评价
			sStatus = "订单状态：已评价";
			btnLeft.setText("删除订单");
			btnLeft.setTag(0);
			btnLeft.setVisibility(View.VISIBLE);
			
			btnRight.setVisibility(View.GONE);
		} else {
			// Only statuses 8 and 9 set a label in this branch.
			if (data.status == 8) { // 退款中
				sStatus = "订单状态：退款中";
				btnLeft.setVisibility(View.GONE);
			} else if (data.status == 9) { // 已退款
				sStatus = "订单状态：已退款";
				
				btnLeft.setText("删除订单");
				btnLeft.setTag(0);
				btnLeft.setVisibility(View.VISIBLE);
			}
			
			btnRight.setVisibility(View.GONE);
		}
		
		TextView textStatus = (TextView) findViewById(R.id.orderdetail_status);
		SpannableStringBuilder builderStatus = new SpannableStringBuilder(sStatus);
		builderStatus.setSpan(new ForegroundColorSpan(0xffe65353),
				5, sStatus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textStatus.setText(builderStatus);
		
	}
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// setStatus stores the tag as an int; toString and parseInt turn it back into the
			// action code.
			int tag = Integer.parseInt(v.getTag().toString());
			
			switch (tag) {
			case 0: // 删除订单
				// The dialog stays up until the DELETEORDER callback in mHandler hides it.
				showLoading();
				CommonTask deleteTask = new CommonTask(OrderDetailActivity.this);
				deleteTask.type = Constant.UserInfos.DELETEORDER;
				deleteTask.param = data.orderid;
				TaskManager.getInstance().addCommand(deleteTask);
				
				break;
			case 1: // 付款
				pay();
				break;
			case 2: // 确认收货
				// Receipt is only sent after the user confirms; on success mHandler moves the
				// order to status 4 and opens the comment screen.
				WellarelAlertDialog receiveDialog = new WellarelAlertDialog(mContext);
				receiveDialog.setMessage("确认收到货品？")
					.setOnCancelClick("取消", null)
					.setOnConfirmClick("确定", new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							showLoading();
							CommonTask receiveTask = new CommonTask(OrderDetailActivity.this);
							receiveTask.type = Constant.Column.QRRECEIVED;
							receiveTask.param = data.orderid;
							TaskManager.getInstance().addCommand(receiveTask);
						}
					})
					.show();
				break;
			case 3: // 去评价
				Intent intent = new Intent(mContext, SubmitCommentActivity.class);
				intent.putExtra("orderid", orderId);
				// Request code 1 lets onActivityResult mark the order as commented.
				startActivityForResult(intent, 1);
				break;
			case 4: // 申请退款
				// After confirmation the REFUND task is queued; on success mHandler sets status 8.
				WellarelAlertDialog refundDialog = new WellarelAlertDialog(mContext);
				refundDialog.setMessage("确认退款吗？退款操作后将不可撤回，所支付的款项将会原路返回您的支付账号中")
					.setOnCancelClick("取消", null)
					.setOnConfirmClick("确定", new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							showLoading();
							CommonTask refundTask = new CommonTask(OrderDetailActivity.this);
							refundTask.type = Constant.UserInfos.REFUND;
							refundTask.param = data.orderid;
							TaskManager.getInstance().addCommand(refundTask);
						}
					})
					.show();
				break;
			}
		}

	};
	
	// 支付宝支付结果及任务回调
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Messages with what 101 carry the raw Alipay result string and come from
			// PayUtil.taobaoPay, which receives this handler; task messages from onTaskCallback
			// keep the default what of 0.
			if (msg.what == 101) { // 支付宝支付
				// 支付宝返回
	            PayResult payResult = new PayResult((String) msg.obj);
	            // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
	            String resultInfo = payResult.getResult();

	            String resultStatus = payResult.getResultStatus();

	            // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
	            if (TextUtils.equals(resultStatus, "9000")) {
	            	ToastUtils.showToast("支付成功");
	            	// The screen is updated first, then the raw result is sent to the server as a
	            	// ZFBORDERNOTICE task.
	            	paySuccess();
	            	
	            	CommonTask task = new CommonTask(OrderDetailActivity.this);
	            	task.type = Constant.UserInfos.ZFBORDERNOTICE;
	            	task.param = resultInfo;
	            	TaskManager.getInstance().addCommand(task);
	            } else if (TextUtils.equals(resultStatus, "8000")) {
		            // 判断resultStatus 为非“9000”则代表可能支付失败
	                // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
	            	ToastUtils.showToast("支付结果确认中，请稍后自行查看订单信息确认");
	            	// The pending case is treated locally as paid; the server's own result is not
	            	// checked here.
	            	paySuccess();
	            } else {
	                // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
	            	ToastUtils.showToast("支付失败");
	            }
			} else {
				Task task = (Task) msg.obj;
				if (task.type == Constant.UserInfos.ORDERDETAIL) { // 订单详情
					// "0000" is the success code in every task branch below.
					if ("0000".equals(task.rspCode)) {
						data = (OrderProduct) task.resData;
						initView();
					} else {
						reload(0);
					}
				} else if (task.type == Constant.Column.QRRECEIVED) { // 确认收货
					hideLoading();
					if ("0000".equals(task.rspCode)) {
						// Status is changed locally instead of reloading, then RECEIVE_SUCCESS is
						// broadcast to any registered receivers.
						data.status = 4;
						setStatus();
						sendBroadcast(new Intent(Constant.Broadcast.RECEIVE_SUCCESS));
						
						Intent intent = new Intent(mContext, SubmitCommentActivity.class);
						intent.putExtra("orderid", orderId);
						startActivityForResult(intent, 1);
					} else {
						ToastUtils.showToast(task.rspDesc);
					}
				} else if (task.type == Constant.UserInfos.ORDERDETAIL_REFRESH) { // 刷新详情
					hideLoading();
					if ("0000".equals(task.rspCode)) {
						// The new object replaces data, so later local status changes apply to it;
						// only the coupon block is rebuilt, while the other views keep the values
						// from the first load. Codes are joined exactly as in initView.
						data = (OrderProduct) task.resData;
						if (producttype == 2) { // 优惠券码
							StringBuffer sAuthCode = new StringBuffer();
							for (int i = 0;  i < data.products.size(); i++) {
								final BuycarItem product = data.products.get(i);
								if (product.couponcodes != null) {
									
									for (int j = 0; j < product.couponcodes.size(); j++) {
										if (j < product.couponcodes.size() - 1) {
											sAuthCode.append(product.title).append("  ").append(product.couponcodes.get(j)).append("\t\n");
										} else {
											sAuthCode.append(product.title).append("  ").append(product.couponcodes.get(j));
										}
									}
								}
							}
							// If the server still reports status 1, the coupon block stays hidden.
							if (data.status == 1) {
								findViewById(R.id.orderdetail_contacts).setVisibility(View.GONE);
								findViewById(R.id.orderdetail_auth_info).setVisibility(View.GONE);
							} else {
								TextView authCode = (TextView) findViewById(R.id.orderdetail_auth_code);
								authCode.setText(sAuthCode.toString());
								findViewById(R.id.orderdetail_contacts).setVisibility(View.GONE);
								findViewById(R.id.orderdetail_auth_info).setVisibility(View.VISIBLE);
							}
							
						}
					} else {
						finish();
					}
				} else if (task.type == Constant.UserInfos.REFUND) { // 申请退款
					hideLoading();
					if ("0000".equals(task.rspCode)) {
						// Status 8 makes setStatus show "退款中" and hide both buttons.
						data.status = 8;
						
						setStatus();
						
						sendBroadcast(new Intent(Constant.Broadcast.REFUND_SUCCESS));
						
						ToastUtils.showToast("已成功申请退款！");
					} else {
						ToastUtils.showToast(task.rspDesc);
					}
				} else if (task.type == Constant.UserInfos.DELETEORDER) { // 删除订单
					hideLoading();
					if ("0000".equals(task.rspCode)) {
						
						sendBroadcast(new Intent(Constant.Broadcast.DELETEORDER_SUCCESS));
						
						ToastUtils.showToast("已删除订单");
						// Closes the screen once the server confirms the delete, after the
						// DELETEORDER_SUCCESS broadcast.
						finish();
					} else {
						ToastUtils.showToast(task.rspDesc);
					}
				}
				
				
			}
			// Returning false lets Handler.handleMessage run after this callback.
			return false;
		}
		
	});

	private void pay() {
		// Passes the order creation time and 2 * 60 * 60 = 7200; when compareDate returns true the
		// user is told the order has expired and neither payment channel runs.
		boolean timeout = DateUtil.compareDate(data.borndate, 2 * 60 * 60);
		
		if (timeout) { // 超过2小时
			new NoticeDialog(this, "付款有效时间为2小时，您的订单已超时，请删除订单再重新下单支付").show();
		} else if (data.paytype == 1) { // 微信支付
			mApi.registerApp(Constant.WXAPPID);
			mApi.sendReq(PayUtil.genPayReq(data.prepayid));
		} else if (data.paytype == 2) { // 支付宝支付
			PayUtil.taobaoPay(this, mHandler, data.payInfo);
		}
	}
	
	private void paySuccess() {
		// Status 2 makes setStatus show the paid buttons. Hotels also refresh so the coupon codes
		// appear, and the refresh callback hides the loading dialog shown here.
		data.status = 2;
		setStatus();
		
		if (producttype == 2) {
			showLoading();
			refresh();
		}
	}
	
	@Override
	protected void onTaskCallback(Task task) {
		// Routing every task result through mHandler, which was created with the activity on the
		// main thread, keeps view updates on the UI thread; what stays 0, which separates these
		// messages from Alipay's 101.
		Message msg = new Message();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// resultCode 1 from SubmitCommentActivity is taken to mean the comment was saved; status 5
		// hides the right button and offers delete.
		if (requestCode == 1 && resultCode == 1) { // 评价
			data.status = 5;
			setStatus();
		}
	}
	
	private void showLoading() {
		// One dialog instance is kept so repeated calls show the same dialog.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
		}
		mLoadingDialog.show();
	}
	
	private void hideLoading() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}
	
	/**
	 * 支付成功广播
	 */
	private class PaySuccessReceiver extends BroadcastReceiver {  
		  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        String action = intent.getAction();  
	      
	        // Calls the same paySuccess path as a successful Alipay result.
	        if (Constant.Broadcast.PAY_SUCCESS.equals(action)) {  
	        	paySuccess();
	        }
	    }  
	    
	}
	
	@Override
	protected void onDestroy() {
		// Releases the WeChat registration and the receiver set up in onCreate before the base
		// class tears down.
		mApi.unregisterApp();
		unregisterReceiver(mBroadcast);
		super.onDestroy();
	}
	
}
