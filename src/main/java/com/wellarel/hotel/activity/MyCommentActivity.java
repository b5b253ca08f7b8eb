/*
 * Shows the user's comments in three tabs, each backed by a MyCommentListFragment that is given an
 * integer "type" argument. Only the first tab's fragment is added at start; the others are added
 * the first time their tab is selected, and after that they are hidden and shown. A receiver is
 * registered in onCreate and unregistered in onDestroy. When a comment succeeds, it passes doId to
 * the first two tabs if they are added, and it removes the third tab so the next selection adds it
 * again.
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
import com.wellarel.hotel.component.NavTabBar;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.fragment.MyCommentListFragment;
import com.wellarel.hotel.base.Constant;

public class MyCommentActivity extends BaseActivity {

	private NavTabBar mNavBar;
	private String[] typeName = { "全部", "待评价", "已评价" };
	private MyCommentListFragment[] mFragments;
	public String doId;
	private CommentSuccessReceiver mBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored, since the screen creates and adds its tab fragments anew.
		super.onCreate(null);
		setContentView(R.layout.activity_my_comment);
		mBroadcast = new CommentSuccessReceiver();
		registerReceiver(mBroadcast, new IntentFilter(
				Constant.Broadcast.COMMENT_SUCCESS));
		initTitle(0, "我的评价");
		initView();
	}

	private void initView() {
		mNavBar = (NavTabBar) findViewById(R.id.mycomment_navbar);
		mNavBar.addNavChildText(typeName[0]);
		mNavBar.addNavChildText(typeName[1]);
		mNavBar.addNavChildText(typeName[2]);
		mNavBar.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						// The listener is removed before finishAdd so the tab bar is measured
						// against the screen width only once. Level 16 and above use the newer
						// removal method, and older levels use the older one.
						if (Build.VERSION.SDK_INT >= 16) {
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
		mFragments = new MyCommentListFragment[typeName.length];
		// Tab index 0, 1 and 2 pass type 8, 4 and 5 to their fragments.
		int[] type = new int[] { 8, 4, 5 };
		for (int i = 0; i != mFragments.length; i++) {
			mFragments[i] = new MyCommentListFragment();
			Bundle args = new Bundle();
			args.putInt("type", type[i]);
			mFragments[i].setArguments(args);
		}
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Only tab 0 is attached here, and switchContent attaches the others on demand.
		transaction.add(R.id.mycomment_container, mFragments[0]).commit();
	}

	private void switchContent(int from, int to) {
		FragmentTransaction transaction = this.getSupportFragmentManager()
				.beginTransaction();
		// For example, the first move from tab 0 to tab 2 hides 0 and adds 2, and a later move
		// back from 2 to 0 hides 2 and shows 0, which is already added.
		if (!mFragments[to].isAdded()) {
			transaction.hide(mFragments[from])
					.add(R.id.mycomment_container, mFragments[to]).commit();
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

	private class CommentSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.Broadcast.COMMENT_SUCCESS.equals(intent.getAction())) {
				// Only fragments that are already added get the new doId.
				if (mFragments[0].isAdded()) {
					mFragments[0].onCommentSubmitted(doId);
				}
				if (mFragments[1].isAdded()) {
					mFragments[1].onCommentSubmitted(doId);
				}
				if (mFragments[2].isAdded()) {
					// A state-loss commit is used because the broadcast can arrive after the
					// activity has saved its state. Once removed, the third tab's fragment is no
					// longer added, so switchContent adds it afresh.
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.remove(mFragments[2])
							.commitAllowingStateLoss();
				}
			}
		}
	}
}
