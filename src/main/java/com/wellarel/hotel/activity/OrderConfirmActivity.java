/*
 * Runs the order confirmation screen. On start it fetches the user's balance, groups the passed-in
 * cart items by seller, requests per-night room prices and totals them, and only then builds the
 * form. Each task result is posted to mHandler, so each stage starts from the previous stage's
 * callback, in the order balance, prices, view. On submit it creates an order on the server, then
 * hands the returned prepay data to the WeChat SDK or to PayUtil.taobaoPay, whose result comes
 * back to the same handler as message 101. Success from any path, including a PAY_SUCCESS
 * broadcast, ends in paySuccess, which opens MainActivity and closes this screen.
 */
package com.wellarel.hotel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.adapter.PricesAdapter;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.base.Constant.Column;
import com.wellarel.hotel.base.Constant.UserInfos;
import com.wellarel.hotel.bean.AddressParam;
import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.bean.CommonParam;
import com.wellarel.hotel.bean.MyFxsituation;
import com.wellarel.hotel.bean.PayResult;
import com.wellarel.hotel.bean.Price;
import com.wellarel.hotel.bean.Prices;
import com.wellarel.hotel.bean.Shaddress;
import com.wellarel.hotel.bean.UserInfo;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.db.DBHelper;
import com.wellarel.hotel.dialog.WellarelAlertDialog;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.task.FindRoomPriceTask;
import com.wellarel.hotel.task.MyFxsituationTask;
import com.wellarel.hotel.util.PayUtil;
import com.wellarel.hotel.util.ToastUtils;
import com.wellarel.hotel.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OrderConfirmActivity extends BaseActivity {
	private ArrayList<Prices> priceList;
	/**
	 * Selected payment: 0 means none, 1 the pay_weixin option and 2 the pay_alipay option. Tapping
	 * the selected option again returns this to 0.
	 */
	private int paymethod = 1;
	/**
	 * Data returned by the last created order. Only the one matching last_paymethod is set and the
	 * other is nulled, so a repeat tap can resend it without a new order.
	 */
	private String prePayId, payInfo;
	private IWXAPI mApi;
	private String addressId = "";
	private AddressParam mAddress;
	/**
	 * name and phone hold what the last submission used and are compared on the next tap to detect
	 * a repeat. totalPrice and restPrice are derived in initView.
	 */
	private String name, phone, totalPrice, restPrice;
	private int producttype;
	private ArrayList<BuyItem> mBuyItem;
	private TextView mTextPrice;
	/**
	 * The balance checkbox state of the last submission, part of the repeat check together with
	 * name, phone and last_paymethod.
	 */
	private boolean isusebalance = false;
	private LoadingDialog mLoadingDialog;
	private String orderid;
	private PaySuccessReceiver mBroadcast;
	/**
	 * The balance as a decimal string, set from the MY_CASHBACK response before initBuyItem and
	 * initView read it.
	 */
	private String coinprice;
	/**
	 * Stays 0 until the server answers an order; it then holds the method used. Each new
	 * submission resets it to 0.
	 */
	private int last_paymethod;
	private View mViewPayWX, mViewPayAlipay;
	private String remark;
	/**
	 * Decimal strings that initPrices adds onto, starting from "0". A second initPrices run would
	 * add the totals again.
	 */
	private String payMoney = "0";
	private String payReturn = "0";

	/**
	 * Reacts to the PAY_SUCCESS action; registered in onCreate and unregistered in onDestroy.
	 */
	private class PaySuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			paySuccess();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		// WeChat API handle. registerApp is called just before sending the request for a newly
		// created order, and unregisterApp in onDestroy.
		mApi = WXAPIFactory.createWXAPI(this, null);
		mBroadcast = new PaySuccessReceiver();
		IntentFilter payFilter = new IntentFilter(Constant.Broadcast.PAY_SUCCESS);
		// From API 33 the receiver is flagged RECEIVER_NOT_EXPORTED, so only broadcasts from this
		// app reach it. Older platforms use the overload without flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcast, payFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcast, payFilter);
		}
		initTitle(0, "确认订单");

		// First stage of the load chain; its result is handled in the MY_CASHBACK branch of
		// mHandler.
		MyFxsituationTask task = new MyFxsituationTask(this);
		task.type = UserInfos.MY_CASHBACK;
		TaskManager.getInstance().addCommand(task);
	}

	@Override
	protected void loadData() {
		// Restarts the load chain from the balance request, exactly as onCreate does.
		MyFxsituationTask task = new MyFxsituationTask(this);
		task.type = UserInfos.MY_CASHBACK;
		TaskManager.getInstance().addCommand(task);
	}

	/**
	 * Builds the form once prices are known. It reads coinprice, payMoney and payReturn, so it
	 * must run after initPrices. A null data value leads to the "select address" hint for
	 * producttype 1.
	 */
	private void initView(Shaddress data) {
		mLoadingDialog = new LoadingDialog(this);
		// producttype 1 asks for a delivery address; producttype 2 shows guest name and phone
		// fields prefilled from the stored user info. The default is 1.
		producttype = getIntent().getIntExtra("producttype", 1);
		if (producttype == 1) {
			if (data != null && data.addresses != null && data.addresses.size() > 0) {
				mAddress = data.addresses.get(0);
				showAddress(mAddress);
			} else {
				findViewById(R.id.orderconfirm_selectaddr_hint).setVisibility(
						View.VISIBLE);
				findViewById(R.id.orderconfirm_name).setVisibility(View.INVISIBLE);
				findViewById(R.id.orderconfirm_phone).setVisibility(View.INVISIBLE);
				findViewById(R.id.orderconfirm_address).setVisibility(View.INVISIBLE);
				findViewById(R.id.orderconfirm_text1).setVisibility(View.INVISIBLE);
			}
			findViewById(R.id.orderconfirm_selectaddress).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(OrderConfirmActivity.this, AddressManageActivity.class);
							intent.putExtra("from", "orderconfirm");
							// Request code 1 is matched in onActivityResult.
							startActivityForResult(intent, 1);
						}
					});
		} else if (producttype == 2) {
			findViewById(R.id.orderconfirm_selectaddress).setVisibility(
					View.GONE);

			UserInfo userInfo = DBHelper.getInstance(mContext).getUserinfo();
			EditText edit_name = (EditText) findViewById(R.id.orderconfirm_name2);
			EditText edit_phone = (EditText) findViewById(R.id.orderconfirm_phone2);
			edit_name.setText(userInfo.username);
			edit_phone.setText(userInfo.telephone);
		}
		mViewPayWX = findViewById(R.id.pay_weixin_select);
		// WeChat is preselected each time the form is built.
		paymethod = 1;
		mViewPayWX.setSelected(true);
		mViewPayAlipay = findViewById(R.id.pay_alipay_select);
		findViewById(R.id.pay_weixin).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Works as a toggle: a tap on the active option clears both options
						// instead of switching.
						if (paymethod != 1) {
							paymethod = 1;
							mViewPayWX.setSelected(true);
							mViewPayAlipay.setSelected(false);
						} else {
							paymethod = 0;
							mViewPayWX.setSelected(false);
							mViewPayAlipay.setSelected(false);
						}
					}
				});
		findViewById(R.id.pay_alipay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (paymethod != 2) {
							paymethod = 2;
							mViewPayAlipay.setSelected(true);
							mViewPayWX.setSelected(false);
						} else {
							paymethod = 0;
							mViewPayWX.setSelected(false);
							mViewPayAlipay.setSelected(false);
						}
					}
				});
		final CheckBox checkUseCoin = (CheckBox) findViewById(R.id.cb_use_coin);
		checkUseCoin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
					}
				});
		// The whole row flips the checkbox, so it acts as a larger hit area.
		findViewById(R.id.orderconfirm_use_coin).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkUseCoin.setChecked(!checkUseCoin.isChecked());
					}
				});
		TextView textCoinprice = (TextView) findViewById(R.id.orderconfirm_coinprie);
		textCoinprice.setText("理财余额：" + coinprice);

		totalPrice = getIntent().getStringExtra("price");
		totalPrice = payMoney;
		// The rest is the total minus the balance, floored at 0, and written without decimals when
		// whole. For example, total 300 with balance 100 gives "200"; total 300 with balance 120.5
		// gives "179.5".
		float total = Float.valueOf(totalPrice);
		float rest = total - Float.valueOf(coinprice);
		rest = (rest < 0) ? 0 : rest;
		int wholeRest = (int) rest;
		if ((rest - wholeRest) == 0)
			restPrice = wholeRest + "";
		else
			restPrice = rest + "";
		mTextPrice = (TextView) findViewById(R.id.orderconfirm_price);
		// The shown amount is payMoney as summed by initPrices.
		mTextPrice.setText("实付款：￥" + totalPrice);

		TextView textCoinreturn = (TextView) findViewById(R.id.orderconfirm_coinreturn);
		String coinReturn = getIntent().getStringExtra("coinreturn");
		Utils.decimal(Float.valueOf(coinReturn));
		coinReturn = payReturn;
		// The shown cash-back is payReturn as summed by initPrices.
		textCoinreturn.setText("返现：" + coinReturn);

		findViewById(R.id.orderconfirm_topay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The fields are re-read on every tap, so edits made after a failed
						// attempt break the repeat match.
						EditText edit_name = (EditText) findViewById(R.id.orderconfirm_name2);
						EditText edit_phone = (EditText) findViewById(R.id.orderconfirm_phone2);
						String s_name = edit_name.getText().toString();
						String s_phone = edit_phone.getText().toString();
						boolean useBalance = checkUseCoin.isChecked();
						// Checks run in order: guest fields first, then the address for
						// producttype 1, then a payment choice. A checked balance box counts as a
						// choice.
						if ("".equals(s_name) || "".equals(s_phone)) {
							Toast.makeText(OrderConfirmActivity.this, "请填写入住人信息",
									Toast.LENGTH_SHORT).show();
						} else if (producttype == 1 && mAddress == null) {
							Toast.makeText(OrderConfirmActivity.this, "请填写联系方式",
									Toast.LENGTH_SHORT).show();
						} else if (paymethod == 0 && !useBalance) {
							Toast.makeText(OrderConfirmActivity.this, "请选择支付方式",
									Toast.LENGTH_SHORT).show();
						} else if (s_name.equals(name) && s_phone.equals(phone)
								&& useBalance == isusebalance
								&& last_paymethod == paymethod
								&& (paymethod == 1 || paymethod == 2)) {
							// same order as last time: pay again with the existing prepay data
							if (paymethod == 1) {
								mApi.sendReq(PayUtil.genPayReq(prePayId));
							} else if (paymethod == 2) {
								PayUtil.taobaoPay(OrderConfirmActivity.this,
										mHandler, payInfo);
							}
						} else {
							name = s_name;
							phone = s_phone;
							isusebalance = useBalance;
							last_paymethod = 0;
							// Paying with balance asks for confirmation first. name and phone are
							// saved before the dialog; the method counts for a repeat only once the
							// order exists and holds its prepay data.
							if (useBalance) {
								WellarelAlertDialog dialog = new WellarelAlertDialog(
										OrderConfirmActivity.this);
								dialog.setMessage("确定使用理财余额支付？");
								dialog.setOnCancelClick("取消", null);
								dialog.setOnConfirmClick("确定",
										new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												bornOrder();
											}
										});
								dialog.show();
							} else {
								bornOrder();
							}
						}
					}
				});
		findViewById(R.id.orderconfirm_content_layout)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.loading).setVisibility(View.GONE);
	}

	/**
	 * Copies each cart item's quantity onto its price entry, then sums nightly price and cash-back
	 * times quantity into payMoney and payReturn.
	 */
	private void initPrices() {
		for (int i = 0; i != priceList.size(); i++) {
			Prices item = priceList.get(i);
			boolean isBreak = false;
			// The inner break leaves the k loop and isBreak leaves the j loop, so only the first
			// matching cart item is used.
			for (int j = 0; j != mBuyItem.size(); j++) {
				for (int k = 0; k != mBuyItem.get(j).products.size(); k++) {
					BuycarItem carItem = mBuyItem.get(j).products.get(k);
					if (item.productid.equals(carItem.productId)) {
						// Assumes items is non-empty. A cart item matches when the first night's
						// indate and the last night's outdate equal its stay dates; entries with
						// no match keep their existing buyCount.
						if (item.items.get(0).indate.equals(carItem.indate)
								&& item.items.get(item.items.size() - 1).outdate
										.equals(carItem.outdate)) {
							item.buyCount = carItem.buycount;
							isBreak = true;
							break;
						}
					}
				}
				if (isBreak)
					break;
			}
		}
		for (int i = 0; i != priceList.size(); i++) {
			Prices item = priceList.get(i);
			for (int j = 0; j != item.items.size(); j++) {
				Price p = item.items.get(j);
				// Done in BigDecimal on strings. For example, nights priced 200 and 220 with
				// buyCount 2 give "0" + 400 + 440 = 840.
				BigDecimal b = new BigDecimal(payMoney);
				payMoney = b.add(new BigDecimal(p.price).multiply(new BigDecimal(item.buyCount))).toString();
				
				b = new BigDecimal(payReturn);
				payReturn = b.add(new BigDecimal(p.moneyreturn).multiply(new BigDecimal(item.buyCount))).toString();
			}
		}
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(new PricesAdapter(mContext, priceList));
		final ImageView img = (ImageView) findViewById(R.id.show_prices);
		img.setImageResource(R.drawable.arrow_d);
		// The price panel starts open with the down arrow shown.
		findViewById(R.id.prices).setVisibility(View.VISIBLE);

		findViewById(R.id.prices).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the panel closes it. The arrow image toggles it either way.
						findViewById(R.id.prices).setVisibility(View.GONE);
						img.setImageResource(R.drawable.arrow_du);
					}
				});
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = findViewById(R.id.prices);
				if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.GONE);
					img.setImageResource(R.drawable.arrow_du);
				} else {
					view.setVisibility(View.VISIBLE);
					img.setImageResource(R.drawable.arrow_d);
				}
			}
		});
	}

	/**
	 * Groups the "prodata" cart items by sellerid in first-seen order. For example, sellers A, B,
	 * A give groups A[item1, item3] and B[item2]. It then inflates a header per seller and a row
	 * per product.
	 */
	private void initBuyItem() {
		ArrayList<BuycarItem> proItem = (ArrayList<BuycarItem>) getIntent()
				.getSerializableExtra("prodata");
		// Nothing is built when the extra is missing or empty.
		if (proItem != null && proItem.size() > 0) {
			mBuyItem = new ArrayList<BuyItem>();
			BuyItem first = new BuyItem();
			first.sellerid = proItem.get(0).sellerid;
			first.sellername = proItem.get(0).sellername;
			first.products.add(proItem.get(0));
			mBuyItem.add(first);
			for (int i = 1; i < proItem.size(); i++) {
				boolean found = false;
				int j = 0;
				// When the loop breaks, j is left pointing at the matching group, which the add
				// below relies on.
				for (j = 0; j < mBuyItem.size(); j++) {
					if (proItem.get(i).sellerid.equals(mBuyItem.get(j).sellerid)) {
						found = true;
						break;
					}
				}
				if (found) {
					mBuyItem.get(j).products.add(proItem.get(i));
				} else {
					BuyItem item = new BuyItem();
					item.sellerid = proItem.get(i).sellerid;
					item.sellername = proItem.get(i).sellername;
					item.products.add(proItem.get(i));
					mBuyItem.add(item);
				}
			}

			LinearLayout layout = (LinearLayout) findViewById(R.id.orderconfirm_layout_buyitem);
			for (int i = 0; i < mBuyItem.size(); i++) {
				BuyItem buyitem = mBuyItem.get(i);
				View viewTop = View.inflate(this, R.layout.list_item_ocp, null);
				TextView textSellername = (TextView) viewTop
						.findViewById(R.id.item_text_name);
				textSellername.setText(buyitem.sellername);
				// The tag carries the sellerid back to the click handler.
				viewTop.setTag(buyitem.sellerid);
				viewTop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String sellerid = v.getTag().toString();
						// producttype 1 opens SellerDetailActivity; other types go to doClickList
						// with 2.
						if (producttype == 1) {
							Intent intent = new Intent(mContext,
									SellerDetailActivity.class);
							intent.putExtra("producttype", 1);
							intent.putExtra("sellerid", sellerid);
							mContext.startActivity(intent);
						} else {
							doClickList(2, sellerid);
						}
					}
				});
				layout.addView(viewTop);

				for (int j = 0; j < buyitem.products.size(); j++) {
					BuycarItem buycaritem = buyitem.products.get(j);
					View viewPro = View.inflate(this,
							R.layout.list_item_ocp2, null);
					TextView textName = (TextView) viewPro
							.findViewById(R.id.item_text);
					TextView textPrice = (TextView) viewPro
							.findViewById(R.id.item_text_price);
					TextView textCoinprice = (TextView) viewPro
							.findViewById(R.id.item_text_coinprice);
					TextView textCoinreturn = (TextView) viewPro
							.findViewById(R.id.item_text_coinreturn);
					TextView textBuycount = (TextView) viewPro
							.findViewById(R.id.item_text_buycount);
					ImageView imageLogo = (ImageView) viewPro
							.findViewById(R.id.item_image);
					ImageLoader.getInstance().displayImage(buycaritem.logo,
							imageLogo, Constant.getOptions());
					textName.setText(buycaritem.title);
					textPrice.setText("￥" + buycaritem.pricenow + "起");
					textCoinprice.setText(buycaritem.coinprice);
					textCoinreturn.setText("￥" + buycaritem.coinreturn + "起");
					textBuycount.setText("数量：" + buycaritem.buycount);
					// Stay dates and the night count are shown only for products of type 2.
					if (buycaritem.producttype == 2) {
						TextView textIndate = (TextView) viewPro
								.findViewById(R.id.item_text_indate);
						TextView textOutdate = (TextView) viewPro
								.findViewById(R.id.item_text_outdate);
						TextView textTotaldate = (TextView) viewPro
								.findViewById(R.id.item_text_days);
						textIndate.setText("入住：" + buycaritem.indate);
						textOutdate.setText("离店：" + buycaritem.outdate);
						textTotaldate.setText("共" + buycaritem.days + "晚");

						viewPro.findViewById(R.id.item_layout_staytime)
								.setVisibility(View.VISIBLE);
					} else {
						viewPro.findViewById(R.id.item_layout_staytime)
								.setVisibility(View.GONE);
					}
					layout.addView(viewPro);
					
					// A 1-pixel divider indented 30 pixels goes between products of one seller,
					// and a full-width line follows each seller group.
					if (j < buyitem.products.size() - 1) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 1);
						lp.leftMargin = 30;
						ImageView line = new ImageView(this);
						line.setLayoutParams(lp);
						line.setBackgroundColor(0xffe6e6e6);
						layout.addView(line);
					}
				}
				ImageView imageLine = new ImageView(this);
				imageLine.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
				imageLine.setBackgroundColor(0xffe6e6e6);
				layout.addView(imageLine);
			}
		}
	}

	/**
	 * Flattens the seller groups back into one product list and queues an SJ_BORNWXORDER task. The
	 * response arrives in mHandler.
	 */
	private void bornOrder() {
		if (producttype == 1) {
			// For producttype 2, addressId stays "".
			addressId = mAddress.id;
		}
		ArrayList<BuycarItem> products = new ArrayList<BuycarItem>();
		for (int i = 0; i < mBuyItem.size(); i++) {
			if (mBuyItem.get(i).products != null
					&& mBuyItem.get(i).products.size() > 0) {
				products.addAll(mBuyItem.get(i).products);
			}
		}
		// Balance-only payment is refused locally when the balance is below payMoney. For example,
		// balance 500 and payMoney 840 give -340, signum -1, and the "insufficient" toast.
		if (paymethod == 0 && isusebalance) {
			BigDecimal bd = new BigDecimal(coinprice).subtract(new BigDecimal(
					payMoney));
			if (bd.signum() == -1) {
				Toast.makeText(this, "余额不足", Toast.LENGTH_SHORT).show();
			} else {
				mLoadingDialog.show();
				CommonTask task = new CommonTask(this);
				task.type = Column.SJ_BORNWXORDER;
				task.param = products;
				// The parameters are positional. A balance-only order sends method 1 with the
				// balance flag set to 1.
				task.params = new Object[] { addressId, "", 1, name, phone, 1 };
				TaskManager.getInstance().addCommand(task);
			}
		} else {
			mLoadingDialog.show();
			CommonTask task = new CommonTask(this);
			task.type = Column.SJ_BORNWXORDER;
			task.param = products;
			task.params = new Object[] { addressId, "", paymethod,
					name, phone, isusebalance ? 1 : 0 };
			TaskManager.getInstance().addCommand(task);
		}
	}

	/**
	 * The handler is built with the activity on the main thread, so both task results and pay
	 * results are processed on the main thread and can update views.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message 101 is the result PayUtil.taobaoPay sends back. Messages from onTaskCallback
			// keep the default what of 0 and carry a Task.
			if (msg.what == 101) {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// Status "9000" counts as success and also reports resultInfo to the server.
				// "8000" shows a pending notice and still leaves via paySuccess. Anything else
				// only shows a failure toast, so the user can tap again and reuse payInfo.
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtils.showToast("支付成功");
					paySuccess();
					CommonTask task = new CommonTask(OrderConfirmActivity.this);
					task.type = UserInfos.ZFBORDERNOTICE;
					task.param = resultInfo;
					TaskManager.getInstance().addCommand(task);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					ToastUtils.showToast("支付结果确认中，请稍后自行查看订单信息确认");
					paySuccess();
				} else {
					ToastUtils.showToast("支付失败");
				}
			} else {
				Task task = (Task) msg.obj;
				// Each branch accepts only rspCode "0000"; other codes in the load chain call
				// reload(0).
				if (task.type == UserInfos.SHADDRESSLIST) {
					if ("0000".equals(task.rspCode)) {
						initView((Shaddress) task.resData);
					} else {
						reload(0);
					}
				} else if (task.type == Column.SJ_BORNWXORDER) {
					mLoadingDialog.dismiss();
					if ("0000".equals(task.rspCode)) {
						String status = ((CommonParam) task.resData).status;
						orderid = ((CommonParam) task.resData).orderid;
						// A status that is neither empty nor "1" skips external payment and goes
						// straight to paySuccess. An empty status or "1" starts payment with the
						// returned data.
						if (!TextUtils.isEmpty(status)
								&& !status.equals("1")) {
							paySuccess();
						} else {
							// Recording the method here is what makes the next identical tap a
							// repeat rather than a new order.
							last_paymethod = paymethod;
							if (paymethod == 1) {
								prePayId = ((CommonParam) task.resData).prepayid;
								payInfo = null;
								mApi.registerApp(Constant.WXAPPID);
								mApi.sendReq(PayUtil.genPayReq(prePayId));
							} else if (paymethod == 2) {
								prePayId = null;
								payInfo = ((CommonParam) task.resData).payinfo;
								PayUtil.taobaoPay(OrderConfirmActivity.this,
										mHandler, payInfo);
							}
						}
						// Sent within the app once an order of cart lines (they carry their cart tag)
						// exists, whether or not payment has finished, so the cart drops the ordered
						// items; an item bought at once leaves the cart as it is.
						if (mBuyItem.get(0).products.get(0).tag != null) {
							// Only the first product of the first group is checked for a tag.
							LocalBroadcastManager.getInstance(OrderConfirmActivity.this).sendBroadcast(new Intent(Constant.Broadcast.DELETE_BUYCAR));
						}
					} else {
						Toast.makeText(OrderConfirmActivity.this,
								task.rspDesc, Toast.LENGTH_SHORT).show();
					}
				} else if (task.type == UserInfos.MY_CASHBACK) {
					if ("0000".equals(task.rspCode)) {
						MyFxsituation data = (MyFxsituation) task.resData;
						// The balance must be set before initBuyItem runs, since later stages show
						// and compare against it.
						coinprice = data.mybalance;
						initBuyItem();
						FindRoomPriceTask priceTask = new FindRoomPriceTask(
								OrderConfirmActivity.this);
						priceTask.type = UserInfos.FIND_ROOM_PRICE;
						// Each list is joined with a trailing comma. For example, products p1 and
						// p2 give "p1,p2,", and the dates are joined in the same order.
						String productids = "", indates = "", outdates = "";
						for (int i = 0; i != mBuyItem.size(); i++) {
							BuyItem item = mBuyItem.get(i);
							for (int j = 0; j != item.products.size(); j++) {
								BuycarItem carItem = item.products.get(j);
								productids += carItem.productId + ",";
								indates += carItem.indate + ",";
								outdates += carItem.outdate + ",";
							}
						}
						priceTask.params = new Object[] { productids, indates,
								outdates };
						TaskManager.getInstance().addCommand(priceTask);
					} else {
						reload(0);
					}
				} else if (task.type == UserInfos.FIND_ROOM_PRICE) {
					if ("0000".equals(task.rspCode)) {
						priceList = (ArrayList<Prices>) task.resData;
						// initPrices must come first because initView reads the totals it
						// produces.
						initPrices();

						initView(null);
					} else {
						reload(0);
					}
				}
			}
			// Returning false tells Handler this callback did not fully consume the message.
			return false;
		}
	});

	/**
	 * orderid is whatever the last order response set, and it is null if none has arrived yet.
	 */
	private void paySuccess() {
		Intent intent = new Intent(OrderConfirmActivity.this,
				MainActivity.class);
		intent.putExtra("from", "paySuccess");
		intent.putExtra("orderid", orderid);
		intent.putExtra("producttype", producttype);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back closes the open price panel first; only a second press leaves the screen.
		View view = findViewById(R.id.prices);
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		} else
			super.onBackPressed();
	}

	/**
	 * Reverses initView's no-address branch: it shows the contact fields and hides the hint.
	 */
	private void showAddress(AddressParam data) {
		TextView text_name = (TextView) findViewById(R.id.orderconfirm_name);
		text_name.setText("收件人：" + data.name);
		text_name.setVisibility(View.VISIBLE);
		TextView text_phone = (TextView) findViewById(R.id.orderconfirm_phone);
		text_phone.setText("联系方式：" + data.phone);
		text_phone.setVisibility(View.VISIBLE);
		TextView text_address = (TextView) findViewById(R.id.orderconfirm_address);
		text_address.setText(data.address1 + data.address2);
		text_address.setVisibility(View.VISIBLE);

		findViewById(R.id.orderconfirm_text1).setVisibility(View.VISIBLE);
		findViewById(R.id.orderconfirm_selectaddr_hint).setVisibility(
				View.GONE);
	}

	@Override
	protected void onTaskCallback(Task task) {
		// The message what stays 0, so tasks never reach the 101 branch.
		Message msg = new Message();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		// Undoes the WeChat registration and the receiver registration made in onCreate.
		mApi.unregisterApp();
		unregisterReceiver(mBroadcast);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the address picker replaces the address, read from the "data"
		// extra. Any other result keeps the current one.
		if (requestCode == 1 && resultCode == 1) {
			mAddress = (AddressParam) data.getSerializableExtra("data");
			showAddress(mAddress);
		}
	}

	/**
	 * One seller's products, keyed by sellerid, as built in initBuyItem.
	 */
	private class BuyItem {
		public String sellerid;
		public String sellername;
		public ArrayList<BuycarItem> products = new ArrayList<BuycarItem>();
	}

}
