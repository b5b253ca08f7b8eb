/*
 * Lists orders in three tabs. The title depends on the intent's "type" extra, which is also passed
 * to every tab's OrderListFragment along with a per-tab status. As in the comment screen, only tab
 * 0 is added at start, and the other tabs are added on first selection and then hidden and shown.
 * A receiver covering five order actions is registered in onCreate and unregistered in onDestroy.
 * For each action it either updates, removes or deletes order doId in the fragments that are
 * currently added.
 */
package com.wellarel.hotel.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewTreeObserver;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Config;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.component.NavTabBar;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.fragment.OrderListFragment;

public class OrderListActivity extends BaseActivity {
	private NavTabBar mNavBar;
	private OrderListFragment[] mFragments;
	public String doId;
	private int producttype;
	private OrderStatusReceiver mBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored, since the screen creates and adds its tab fragments anew.
		super.onCreate(null);
		setContentView(R.layout.activity_orderlist);
		// A missing extra defaults to 1, which gives the goods-order title. Any other value gives
		// the room-booking title.
		producttype = this.getIntent().getIntExtra("type", 1);
		mBroadcast = new OrderStatusReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.Broadcast.PAY_SUCCESS);
		filter.addAction(Constant.Broadcast.RECEIVE_SUCCESS);
		filter.addAction(Constant.Broadcast.COMMENT_SUCCESS);
		filter.addAction(Constant.Broadcast.REFUND_SUCCESS);
		filter.addAction(Constant.Broadcast.DELETEORDER_SUCCESS);
		registerReceiver(mBroadcast, filter);
		initView();
	}

	private void initView() {
		if (producttype == 1) {
			initTitle(0, "我的商品订单");
		} else {
			initTitle(0, "我的订房订单");
		}
		mNavBar = (NavTabBar) findViewById(R.id.order_navbar);
		mNavBar.addNavChildText("全部");
		mNavBar.addNavChildText("已付款");
		mNavBar.addNavChildText("退款");
		mNavBar.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							mNavBar.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							mNavBar.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
						mNavBar.finishAdd(Config.EXACT_SCREEN_WIDTH);
					}
				});
		mNavBar.setOnNavTabSelectedListener(new NavTabBar.OnNavTabBarSelectedListener() {

			@Override
			public void onTabSelected(int before, int position) {
				switchContent(before, position);
			}
		});
		initFragments();
	}

	private void initFragments() {
		// The length of 3 matches the three tab labels and the three status values.
		mFragments = new OrderListFragment[3];
		// Tabs 0, 1 and 2 pass status 0, 6 and 11.
		int[] status = new int[] { 0, 6, 11 };
		for (int i = 0; i != mFragments.length; i++) {
			mFragments[i] = new OrderListFragment();
			Bundle args = new Bundle();
			args.putInt("status", status[i]);
			args.putInt("type", producttype);
			mFragments[i].setArguments(args);
		}
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.order_container, mFragments[0]).commit();
	}

	private void switchContent(int from, int to) {
		FragmentTransaction transaction = this.getSupportFragmentManager()
				.beginTransaction();
		// The first visit to a tab adds its fragment, and later visits show the fragment that is
		// already added.
		if (!mFragments[to].isAdded()) {
			transaction.hide(mFragments[from])
					.add(R.id.order_container, mFragments[to]).commit();
		} else {
			transaction.hide(mFragments[from]).show(mFragments[to]).commit();
		}
	}

	@Override
	protected void onTaskCallback(Task task) {

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcast);
		super.onDestroy();
	}

	private class OrderStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On payment, tab 1 is dropped so it is added again on its next selection. The other
			// added tabs mark doId with state 3.
			if (Constant.Broadcast.PAY_SUCCESS.equals(intent.getAction())) {
				for (int i = 0; i < mFragments.length; i++) {
					if (mFragments[i].isAdded()) {
						if (i == 1) {
							// 付款成功,移除已付款列表
							FragmentTransaction transaction = getSupportFragmentManager()
									.beginTransaction();
							// A state-loss commit lets the removal go through even after
							// onSaveInstanceState.
							transaction.remove(mFragments[i])
									.commitAllowingStateLoss();
						} else {
							// 付款成功,更新订单状态
							mFragments[i].updateData(doId, 3);
						}
					}
				}
			} else if (Constant.Broadcast.RECEIVE_SUCCESS.equals(intent.getAction())) {
				// The loop bound is length - 1, so i runs over 0 and 1 only and the refund tab
				// (index 2) is left unchanged.
				for (int i = 0; i < mFragments.length - 1; i++) {
					if (mFragments[i].isAdded()) {
						// 确认收货,更新订单状态
						mFragments[i].updateData(doId, 4);
					}
				}
			} else if (Constant.Broadcast.COMMENT_SUCCESS.equals(intent.getAction())) {
				// As with receipt, only tabs 0 and 1 are updated, here with state 5.
				for (int i = 0; i < mFragments.length - 1; i++) {
					if (mFragments[i].isAdded()) {
						mFragments[i].updateData(doId, 5);
					}
				}
			} else if (Constant.Broadcast.REFUND_SUCCESS.equals(intent.getAction())) {
				for (int i = 0; i < mFragments.length; i++) {
					if (mFragments[i].isAdded()) {
						// On refund, tab 2 is removed so it is added again on its next selection.
						// The other added tabs mark doId with state 8.
						if (i == 2) {
							// 申请退款成功,移除退款列表
							FragmentTransaction transaction = getSupportFragmentManager()
									.beginTransaction();
							transaction.remove(mFragments[i])
									.commitAllowingStateLoss();
						} else {
							mFragments[i].updateData(doId, 8);
						}
					}
				}
			} else if (Constant.Broadcast.DELETEORDER_SUCCESS.equals(intent.getAction())) {
				// A deleted order is passed to every added tab, including the refund tab.
				for (int i = 0; i < mFragments.length; i++) {
					if (mFragments[i].isAdded()) {
						mFragments[i].deleteData(doId);
					}
				}
			}
		}
	}
}
