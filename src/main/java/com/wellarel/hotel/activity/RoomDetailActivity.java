/*
 * Shows one hotel room for booking. onCreate reads the product, the night count and the seller
 * from the intent, and loadData queues a detail task. Its result goes through onTaskCallback to
 * mHandler, which stores mDetail and only then builds the page in initMainView. Buttons on the
 * page change the room count, pick new dates in a calendar screen, dial the service phone, or
 * build a one-item order for the confirmation screen. The service button runs a chat sign-in flow
 * that ends by opening the chat screen with the seller detail, and chat events are listened for
 * only between onResume and onStop.
 */
package com.wellarel.hotel.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.helpdeskdemo.DemoHelper;
import com.easemob.helpdeskdemo.ui.ChatActivity;
import com.easemob.helpdeskdemo.utils.CommonUtils;
import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.bean.CommonParam;
import com.wellarel.hotel.bean.ProductDetail;
import com.wellarel.hotel.bean.ProductParam;
import com.wellarel.hotel.bean.SellerDetail;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.task.ProductDetailTask;
import com.wellarel.hotel.task.param.ProductDetailTaskParam;
import com.wellarel.hotel.util.DateUtil;
import com.wellarel.hotel.util.SharedPreferencesUtil;
import com.wellarel.hotel.util.ToastUtils;
import com.wellarel.hotel.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class RoomDetailActivity extends BaseActivity implements EMEventListener {

	/**
	 * Product summary from the caller. Its id drives loadData, and its title, prices and logo fill
	 * the header.
	 */
	private ProductParam mProductParam;
	/**
	 * Null until the PRODUCT_DETAIL task succeeds, so every listener that reads it is attached in
	 * initMainView, after it is set.
	 */
	private ProductDetail mDetail;
	private WebView mWebView;
	private EditText mEtBuyCount;
	/**
	 * Number of nights. It is 1 when the intent has no "totaldays", and it is recomputed from a
	 * new calendar selection.
	 */
	private int mTotalDays;
	/**
	 * Empty, or exactly two dates (check-in, then check-out). It is filled only in
	 * onActivityResult and handed back to the caller on back press.
	 */
	private ArrayList<Date> mDates = new ArrayList<Date>();
	/**
	 * Stay dates as yyyy-MM-dd strings. They start from the intent and are replaced by showDates
	 * after a new pick.
	 */
	private String mInDate, mOutDate;
	private ProgressDialog progressDialog;
	/**
	 * Set false when the user cancels the progress dialog. The login callbacks check it, so a
	 * cancelled login neither saves the account nor reports an error.
	 */
	private boolean progressShow;
	private SellerDetail hotelDetail;
	/**
	 * Request code for the calendar picker, matched in onActivityResult.
	 */
	public static final int FROM_ROOM_DETAIL = 2000;
	private View mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_detail);
		mProductParam = (ProductParam) getIntent().getSerializableExtra(
				"product");
		mTotalDays = getIntent().getIntExtra("totaldays", 1);
		hotelDetail = (SellerDetail) getIntent().getSerializableExtra("detail");
		mLoading = findViewById(R.id.loading);
		// The overlay is hidden only when the detail arrives with a success code. On failure the
		// handler calls reload(0) instead.
		mLoading.setVisibility(View.VISIBLE);
		loadData();
		initTitle(2, "确认订单");
	}

	private void initMainView() {
		String url = mProductParam.logo;
		ImageLoader.getInstance().displayImage(url,
				(ImageView) findViewById(R.id.item_image_logo),
				Constant.getOptions());
		findViewById(R.id.item_image_logo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The image viewer is opened at position 0, so it needs at least one URL.
						// With no gallery images the logo is used, and it is added only once
						// because the list is no longer empty afterwards.
						if (mDetail.productImgs == null) {
							mDetail.productImgs = new ArrayList<String>();
							mDetail.productImgs.add(mDetail.logo);
						} else if (mDetail.productImgs.size() == 0) {
							mDetail.productImgs.add(mDetail.logo);
						}
						Intent intent = new Intent(RoomDetailActivity.this,
								ImageViewerActivity.class);
						intent.putExtra("position", 0);
						intent.putExtra("urls", mDetail.productImgs);
						startActivity(intent);
					}
				});
		TextView tvTitle = (TextView) findViewById(R.id.item_text_title);
		tvTitle.setText(mProductParam.title);
		TextView tvPrice = (TextView) findViewById(R.id.item_text_price);
		tvPrice.setText("￥" + mProductParam.price + "起");
		TextView tvCoinPrice = (TextView) findViewById(R.id.item_text_coinprice);
		tvCoinPrice.setText(mProductParam.coinprice);
		TextView tvCoinReturn = (TextView) findViewById(R.id.item_text_coinreturn);
		tvCoinReturn.setText("￥" + mProductParam.coinreturn + "起");

		mInDate = getIntent().getStringExtra("indate");
		mOutDate = getIntent().getStringExtra("outdate");
		// Intent dates arrive as yyyy-MM-dd and are reformatted to month and day for display only.
		// The raw strings are kept for requests.
		String indate = DateUtil.getDateByFormat(mInDate, "yyyy-MM-dd",
				"MM月dd日");
		String outdate = DateUtil.getDateByFormat(mOutDate, "yyyy-MM-dd",
				"MM月dd日");
		TextView tvDates = (TextView) findViewById(R.id.start_end_date);
		tvDates.setText("入住:" + indate + "    离店:" + outdate);

		TextView tvTotalDays = (TextView) findViewById(R.id.total_days);
		tvTotalDays.setText("共" + mTotalDays + "晚");

		findViewById(R.id.detail_days).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent pickerIntent = new Intent(mContext,
								CalendarPickerActivity.class);
						// The picker receives the current check-in and check-out as a two-element
						// list under "date".
						ArrayList<Date> dates = new ArrayList<Date>();
						dates.add(DateUtil.getDateFromyyyyMMdd(mInDate));
						dates.add(DateUtil.getDateFromyyyyMMdd(mOutDate));
						pickerIntent.putExtra("date", dates);
						startActivityForResult(pickerIntent, FROM_ROOM_DETAIL);
					}
				});

		mEtBuyCount = (EditText) findViewById(R.id.detail_pop_buycount);
		mEtBuyCount.setSelection(mEtBuyCount.getText().length());
		findViewById(R.id.detail_pop_sub).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The count never goes below 1. From 2 it becomes 1, and at 1 a tap does
						// nothing.
						if (getBuyCount() > 1) {
							mEtBuyCount.setText(getBuyCount() - 1 + "");
							mEtBuyCount.setSelection(mEtBuyCount.getText()
									.length());
						}
					}
				});
		findViewById(R.id.detail_pop_add).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads through getBuyCount, so text like "abc" counts as 1 and becomes 2.
						mEtBuyCount.setText(getBuyCount() + 1 + "");
						mEtBuyCount.setSelection(mEtBuyCount.getText()
								.length());
					}
				});

		findViewById(R.id.detail_service).setOnClickListener(mBottomClick);
		findViewById(R.id.detail_phone).setOnClickListener(mBottomClick);
		findViewById(R.id.detail_addtocar).setOnClickListener(mBottomClick);
		findViewById(R.id.detail_addtocar).setVisibility(View.GONE);
		findViewById(R.id.detail_buy).setOnClickListener(mBottomClick);

		initWebView();
	}

	/**
	 * 数量框中的间数；空、无法识别或小于1时按1间
	 */
	private int getBuyCount() {
		// A negative entry such as "-3" gives max(1, -3) = 1. Digits too large for an int throw
		// NumberFormatException and also fall back to 1.
		try {
			return Math.max(1, Integer.parseInt(mEtBuyCount.getText().toString()));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private void initWebView() {
		// The view is built in code and placed in web_container. The detail's long introduction is
		// loaded as an HTML string rather than from a URL, and the single-column layout fits it to
		// the view's width.
		mWebView = new WebView(mContext);
		mWebView.setVerticalScrollBarEnabled(false);
		FrameLayout container = (FrameLayout) findViewById(R.id.web_container);
		container.addView(mWebView);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDefaultTextEncodingName("UTF-8");
		mWebView.loadDataWithBaseURL(null, mDetail.longintro, "text/html", "utf-8", null);
		mWebView.requestFocus();
	}

	/**
	 * One listener serves all four bottom buttons and dispatches on the clicked view's id.
	 */
	private View.OnClickListener mBottomClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.detail_service:
				toChat();
				break;
			case R.id.detail_phone:
				Utils.dial(mContext, mDetail.servicephone);
				break;
			case R.id.detail_addtocar:
				// Stays disabled until the handler receives the ADDTOCAR result, so a second
				// request cannot be sent while one is pending.
				findViewById(R.id.detail_addtocar).setEnabled(false);
				CommonTask taskAddtocar = new CommonTask(RoomDetailActivity.this);
				taskAddtocar.type = Constant.UserInfos.ADDTOCAR;
				// Positional parameters, which must stay in the order CommonTask reads for
				// ADDTOCAR: product id, count and both stay dates among fixed values.
				taskAddtocar.params = new Object[] { 0,
						mProductParam.productId,
						getBuyCount(), "",
						mInDate, mOutDate };
				TaskManager.getInstance().addCommand(taskAddtocar);
				break;
			case R.id.detail_buy:
				// Builds a single BuycarItem from the loaded detail, the current room count and
				// the current dates and nights.
				Intent intent = new Intent(mContext, OrderConfirmActivity.class);
				ArrayList<BuycarItem> proData = new ArrayList<BuycarItem>();
				BuycarItem item = new BuycarItem();
				item.buycount = getBuyCount();
				item.coinprice = mDetail.coinprice;
				item.coinreturn = mDetail.coinreturn;
				item.logo = mDetail.logo;
				item.pricenow = mDetail.price;
				item.productId = mDetail.productId;
				item.producttype = mDetail.producttype;
				item.sellerid = mDetail.sellerid;
				item.sellername = mDetail.sellername;
				item.title = mDetail.title;
				item.indate = mInDate;
				item.outdate = mOutDate;
				item.days = mTotalDays;
				proData.add(item);
				intent.putExtra("prodata", proData);
				// Totals are unit price × rooms × nights, sent as strings. For example, a price of
				// "300" with 2 rooms and 3 nights gives "1800.0". A non-numeric price throws
				// NumberFormatException from Float.valueOf.
				intent.putExtra("price", Float.valueOf(mDetail.price)
						* item.buycount * mTotalDays + "");
				intent.putExtra("coinreturn", Float.valueOf(mDetail.coinreturn)
						* item.buycount * mTotalDays + "");
				intent.putExtra("producttype", 2);
				startActivity(intent);
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			if (task.type == Constant.Column.PRODUCT_DETAIL) {
				// Response code "0000" takes the success path: store the detail, build the page
				// and hide the loading view. Any other code goes to reload(0).
				if ("0000".equals(task.rspCode)) {
					mDetail = (ProductDetail) task.resData;
					initMainView();
					mLoading.setVisibility(View.GONE);
				} else {
					reload(0);
				}
			} else if (task.type == Constant.UserInfos.ADDTOCAR) {
				findViewById(R.id.detail_addtocar).setEnabled(true);
				if ("0000".equals(task.rspCode)) {
					ToastUtils.showToast("已成功加入购物车");
					// The server's cart count is parsed from the response and broadcast on
					// RECEIVER_SHOPPING_CART. A non-numeric count would throw here.
					int count = Integer.valueOf(((CommonParam) task.resData).count);
					Intent data = new Intent(RECEIVER_SHOPPING_CART);
					data.putExtra("count", count);
					sendBroadcast(data);
				} else {
					ToastUtils.showToast(task.rspDesc);
				}
			}
		}
	};

	@Override
	protected void onTaskCallback(Task task) {
		// Passes the finished task to mHandler, so all result handling runs on the handler's
		// thread.
		Message msg = mHandler.obtainMessage();
		msg.obj = task;
		msg.sendToTarget();
	}

	@Override
	public void loadData() {
		ProductDetailTask task = new ProductDetailTask(this);
		ProductDetailTaskParam param = new ProductDetailTaskParam();
		param.productid = mProductParam.productId;
		param.isneedcomment = 0;
		task.param = param;
		task.type = Constant.Column.PRODUCT_DETAIL;
		TaskManager.getInstance().addCommand(task);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker's selection is read only for this request code when it returns
		// RESULT_CANCELED with data.
		if (requestCode == FROM_ROOM_DETAIL && resultCode == RESULT_CANCELED
				&& data != null) {
			@SuppressWarnings("unchecked")
			ArrayList<Date> dates = (ArrayList<Date>) data
					.getSerializableExtra("select_dates");
			// The selection is a run of days. The first and last become check-in and check-out,
			// and nights = size − 1, so 4 dates give 3 nights and a single date gives 0.
			if (dates != null && dates.size() > 0) {
				mDates.clear();
				mDates.add(dates.get(0));
				mDates.add(dates.get(dates.size() - 1));
				mTotalDays = dates.size() - 1;
				showDates();
			}
		}
	}

	/**
	 * Writes the picked dates both as the yyyy-MM-dd strings used in requests and as month/day
	 * text for the labels.
	 */
	private void showDates() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINESE);
		mInDate = dateFormat.format(mDates.get(0));
		mOutDate = dateFormat.format(mDates.get(1));
		dateFormat = new SimpleDateFormat("MM月dd日", Locale.CHINESE);
		String indate = dateFormat.format(mDates.get(0));
		String outdate = dateFormat.format(mDates.get(1));
		TextView tvDates = (TextView) findViewById(R.id.start_end_date);
		tvDates.setText("入住:" + indate + "    离店:" + outdate);
		TextView tvTotalDays = (TextView) findViewById(R.id.total_days);
		tvTotalDays.setText("共" + mTotalDays + "晚");
	}

	@Override
	public void onBackPressed() {
		// The caller gets mDates under "select_dates" with result code 200. The list is empty if
		// no dates were picked here.
		Intent intent = new Intent();
		intent.putExtra("select_dates", mDates);
		setResult(200, intent);
		super.onBackPressed();
	}

	private void toChat() {
		// There are three paths. A logged-in session with a saved account goes straight to chat. A
		// session without one is logged out and replaced by a new anonymous account. With no
		// session, the saved account is logged in, or a new one is created.
		if (EMChat.getInstance().isLoggedIn()) {
			if ("".equals(SharedPreferencesUtil.getString(Constant.getUserid(),
					""))) {
				EMChatManager.getInstance().logout();
				createRandomAccountAndLoginChatServer();
			} else {
				// Loading conversations runs on a worker thread, and toChatActivity posts back to
				// the UI thread to open chat.
				progressDialog = getProgressDialog();
				progressDialog.setMessage(getResources().getString(
						R.string.is_contact_customer));
				progressDialog.show();
				// 可以直接进入聊天页面
				new Thread(new Runnable() {
					public void run() {
						try {
							EMChatManager.getInstance().loadAllConversations();
						} catch (Exception e) {
							e.printStackTrace();
						}
						toChatActivity();
					}
				}).start();
			}
		} else {
			// 当前未登录：有保存的帐号则登录，否则创建匿名帐号
			String uname = SharedPreferencesUtil.getString(Constant.getUserid(),
					"");
			if (!"".equals(uname)) {
				// 未存密码的是早先以123456注册的帐号
				loginHuanxinServer(uname, SharedPreferencesUtil.getString(
						Constant.getUserid() + "_pwd", "123456"));
			} else {
				createRandomAccountAndLoginChatServer();
			}
		}
	}

	private void createRandomAccountAndLoginChatServer() {
		// 创建随机用户名的匿名帐号
		final String randomAccount = CommonUtils.getRandomAccount();
		// 每个帐号一个随机密码，登录成功后与帐号一起保存
		final String randomPassword = UUID.randomUUID().toString();
		progressDialog = getProgressDialog();
		progressDialog.show();
		// Registration runs on its own thread. On success the login is started on the UI thread.
		// On error the dialog is dismissed, known codes get specific toasts, others show the
		// message, and the activity finishes.
		createAccountToServer(randomAccount, randomPassword, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						loginHuanxinServer(randomAccount, randomPassword);
					}
				});
			}

			@Override
			public void onProgress(int arg0, String arg1) {
			}

			@Override
			public void onError(final int errorCode, final String message) {

				runOnUiThread(new Runnable() {
					public void run() {
						if (!RoomDetailActivity.this.isFinishing())
							progressDialog.dismiss();
						if (errorCode == -1001) {
							Toast.makeText(
									getApplicationContext(),
									"网络不可用",
									Toast.LENGTH_SHORT).show();
						} else if (errorCode == -1015) {
							Toast.makeText(
									getApplicationContext(),
									"用户已存在",
									Toast.LENGTH_SHORT).show();
						} else if (errorCode == -1021) {
							Toast.makeText(
									getApplicationContext(),
									"无开放注册权限",
									Toast.LENGTH_SHORT).show();
						} else if (errorCode == -1025) {
							Toast.makeText(
									getApplicationContext(),
									"用户名非法",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									getApplicationContext(),
									"注册失败：" + message, 
									Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				});
			}
		});
	}

	/**
	 * 注册到环信服务器
	 */
	private void createAccountToServer(final String uname, final String pwd,
			final EMCallBack callback) {
		// 注册，注册成功后需要调用登录方法
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// createAccountOnServer blocks and throws EaseMobException on failure. The
				// callback runs on this worker thread, which is why callers switch to the UI
				// thread.
				try {
					// 调用sdk注册方法
					EMChatManager.getInstance().createAccountOnServer(uname,
							pwd);
					if (callback != null) {
						callback.onSuccess();
					}
				} catch (EaseMobException e) {
					if (callback != null) {
						callback.onError(e.getErrorCode(), e.getMessage());
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * 获取进度条对话框
	 */
	private ProgressDialog getProgressDialog() {
		// Created lazily and then reused, so the cancel listener is attached once and each caller
		// sets its own message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							progressShow = false;
						}
					});
		}
		return progressDialog;
	}

	/**
	 * 登录环信服务器
	 * 
	 * @param uname
	 * @param upwd
	 */
	public void loginHuanxinServer(final String uname, final String upwd) {
		// Set before login starts. Cancelling the dialog flips it to false, which makes the
		// callbacks below do nothing.
		progressShow = true;
		progressDialog = getProgressDialog();
		progressDialog.setMessage(getResources().getString(
				R.string.is_contact_customer));
		// The anonymous-account path has already shown the dialog, so it is shown only if it is
		// not yet visible.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		EMChatManager.getInstance().login(uname, upwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				if (progressShow) {
					// The user name is saved under the user-id key and the password under that key
					// plus "_pwd". toChat reads them back on the next tap.
					SharedPreferencesUtil.saveString(Constant.getUserid(), uname);
					SharedPreferencesUtil.saveString(Constant.getUserid() + "_pwd", upwd);
					// 保存当前用户名和密码
					DemoHelper.getInstance().setCurrentUserName(uname);
					DemoHelper.getInstance().setCurrentPassword(upwd);
					try {
						// 加载所有会话到内存
						EMChatManager.getInstance().loadAllConversations();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					toChatActivity();
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(final int code, final String message) {
				if (progressShow) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(
									RoomDetailActivity.this,
									getResources()
											.getString(
													R.string.is_contact_customer_failure_seconed)
											+ message, Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		});
	}

	private void toChatActivity() {
		runOnUiThread(new Runnable() {
			public void run() {
				// The dismiss is skipped if the activity is finishing. Chat receives the seller
				// detail under "message_to".
				if (!RoomDetailActivity.this.isFinishing())
					progressDialog.dismiss();
				Intent intent = new Intent(RoomDetailActivity.this,
						ChatActivity.class);
				// 传入酒店详情
				intent.putExtra("message_to", hotelDetail);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pushActivity here is paired with popActivity in onStop, just as listener registration is
		// paired with unregistration.
		DemoHelper.getInstance().pushActivity(this);
		// register the event listener when enter the foreground
		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[] {
						EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage });
	}

	@Override
	protected void onStop() {
		super.onStop();
		DemoHelper.getInstance().popActivity(this);
		// unregister this event listener when this activity enters the
		// background
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	/**
	 * 监听事件
	 */
	public void onEvent(EMNotifierEvent event) {
		// New messages are passed to the notifier: one message for EventNewMessage, a list for
		// EventOfflineMessage. Other events are ignored.
		switch (event.getEvent()) {
		case EventNewMessage:
			EMMessage message = (EMMessage) event.getData();

			// 提示新消息
			DemoHelper.getInstance().getNotifier().onNewMsg(message);
			break;
		case EventOfflineMessage: {
			@SuppressWarnings("unchecked")
			List<EMMessage> messages = (List<EMMessage>) event.getData();
			DemoHelper.getInstance().getNotifier().onNewMesg(messages);
			break;
		}

		default:
			break;
		}

	}
}
