/*
 * Shows reviews in four tabs, each a CommentListFragment whose argument type runs from 0 to 3 in
 * the order of NAV_CONTENT. The tab bar reports the new and previous positions, and switchContent
 * hides the old fragment and adds or shows the new one. setTotalCount lets outside code push
 * per-tab counts to the tab bar.
 */
package com.wellarel.hotel.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.wellarel.hotel.R;
import com.wellarel.hotel.component.NavTabBar_Comment;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.fragment.CommentListFragment;

public class CommentActivity extends BaseActivity {
	public static final String INTENT_PARAM_PRODUCTID = "productid";
	private NavTabBar_Comment mMainNavBar;
	private static final String[] NAV_CONTENT = { "全部评价", "好评", "中评", "差评" };
	private CommentListFragment[] mFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored, since the screen creates and adds its tab fragments anew.
		super.onCreate(null);
		setContentView(R.layout.activity_comment);
		init();
	}

	private void init() {
		// Only an empty sellerid extra picks the first title; any other value, including a missing
		// extra that yields null, picks the second.
		if ("".equals(getIntent().getStringExtra("sellerid"))) {
			initTitle(0, "商品评价");
		} else {
			initTitle(0, "酒店评价");
		}
		initNavBar();
		initFragments();
	}

	private void initNavBar() {
		mMainNavBar = (NavTabBar_Comment) findViewById(R.id.tabbar);
		mMainNavBar.addNavChildText(NAV_CONTENT);
		mMainNavBar.setOnNavTabSelectedListener(new NavTabBar_Comment.OnNavTabBarSelectedListener() {
			@Override
			public void onTabSelected(int position, int before) {
				switchContent(before, position);
			}
		});
	}

	private void initFragments() {
		// The array length follows NAV_CONTENT, and each fragment's index equals the tab position
		// the bar reports.
		mFragments = new CommentListFragment[NAV_CONTENT.length];
		CommentListFragment fragment_1 = new CommentListFragment();
		Bundle b = new Bundle();
		b.putInt("type", 0);
		fragment_1.setArguments(b);

		CommentListFragment fragment_2 = new CommentListFragment();
		Bundle b2 = new Bundle();
		b2.putInt("type", 1);
		fragment_2.setArguments(b2);

		CommentListFragment fragment_3 = new CommentListFragment();
		Bundle b3 = new Bundle();
		b3.putInt("type", 2);
		fragment_3.setArguments(b3);

		CommentListFragment fragment_4 = new CommentListFragment();
		Bundle b4 = new Bundle();
		b4.putInt("type", 3);
		fragment_4.setArguments(b4);
		mFragments[0] = fragment_1;
		mFragments[1] = fragment_2;
		mFragments[2] = fragment_3;
		mFragments[3] = fragment_4;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Only the first tab is added now; the others are added when first selected.
		transaction.add(R.id.container, mFragments[0]).commit();
	}

	private void switchContent(int from, int to) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (!mFragments[to].isAdded()) {
			transaction.hide(mFragments[from]).add(R.id.container, mFragments[to]).commit();
		} else {
			transaction.hide(mFragments[from]).show(mFragments[to]).commit();
		}
	}

	@Override
	protected void onTaskCallback(Task task) {

	}

	/**
	 * Requires init to have run, since mMainNavBar is set there.
	 */
	public void setTotalCount(int[] count) {
		mMainNavBar.setCount(count);
	}
}
