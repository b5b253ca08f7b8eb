/*
 * Shows the user's coin balance with an ad carousel and links to the coin log and the rules.
 * loadData queues a MY_GOLD task, and onTaskCallback posts the finished task to mHandler. The
 * handler stores the MyGold result and builds the screen with initView, or shows the error and
 * calls reload(0).
 */
package com.wellarel.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.AdParam;
import com.wellarel.hotel.bean.MyGold;
import com.wellarel.hotel.component.AdScrollView;
import com.wellarel.hotel.component.PageStateSmallView;
import com.wellarel.hotel.component.TransformViewPager;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.task.MyGoldTask;
import com.wellarel.hotel.util.ToastUtils;

public class MyCoinActivity extends BaseActivity {

	private MyGold data;

	private View mLoading;

	/**
	 * Only MY_GOLD tasks are acted on, so initView always runs after data has been set from a
	 * successful response.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			if (task.type == Constant.UserInfos.MY_GOLD) {
				if ("0000".equals(task.rspCode)) {
					data = (MyGold) task.resData;
					initView();
					mLoading.setVisibility(View.GONE);
				} else {
					ToastUtils.showToast(task.rspDesc);
					reload(0);
				}
			}
			return false;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coin);

		initTitle(0, "我的狗币");
		mLoading = findViewById(R.id.loading);
		loadData();
	}

	private void initView() {
		final View viewAd = findViewById(R.id.coin_ad);
		AdScrollView adScrollView = (AdScrollView) viewAd
				.findViewById(R.id.ad);
		// Keeps the small page indicator in step with the carousel by focusing the dot for the
		// selected page.
		adScrollView.setOnPageChangeListener(new TransformViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				PageStateSmallView stateView = (PageStateSmallView) viewAd
						.findViewById(R.id.ad_page_state);
				stateView.setFocus(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		adScrollView.setOnItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each ad view carries its AdParam as its tag; linktype 1 opens WebActivity with
				// the ad's title and link.
				AdParam ad = (AdParam) v.getTag();
				if (ad.linktype == 1) {
					Intent intent = new Intent(MyCoinActivity.this,
							WebActivity.class);
					intent.putExtra("title", ad.title);
					intent.putExtra("url", ad.linkcontent);
					startActivity(intent);
				} else if (ad.linktype == 2) {

				} else if (ad.linktype == 3) {

				} else if (ad.linktype == 4) {
					if (ad.producttype != 1) {
					}
				}
			}
		});
		// Ads and indicator pages are added only when the list exists. The indicator gets one page
		// per ad with page 0 focused, so three ads give three dots with the first lit.
		if (data.ads != null) {
			adScrollView.addAds(data.ads, false);
			PageStateSmallView stateView = (PageStateSmallView) viewAd
					.findViewById(R.id.ad_page_state);
			stateView.addPages(data.ads.size(), 0);
		}

		TextView textRemain = (TextView) findViewById(R.id.coin_remain);
		// Appending "" turns gold into text, so setText is never handed a number that it would
		// read as a resource id.
		textRemain.setText(data.gold + "");

		findViewById(R.id.coin_log).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(MyCoinActivity.this,
								MyCoinLogActivity.class));
					}
				});

		findViewById(R.id.coin_rule).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyCoinActivity.this,
								TextActivity.class);
						// TextActivity gets page 1 here, while the wallet screen's help button
						// opens it with page 2.
						intent.putExtra("page", 1);
						startActivity(intent);
					}
				});

		// Shows the content and hides the spinner once every view is wired; the handler also hides
		// mLoading afterwards.
		findViewById(R.id.coin_content).setVisibility(View.VISIBLE);
		findViewById(R.id.loading).setVisibility(View.GONE);
	}

	@Override
	protected void onTaskCallback(Task task) {
		Message msg = mHandler.obtainMessage();
		msg.obj = task;
		msg.sendToTarget();
	}

	@Override
	protected void loadData() {
		MyGoldTask task = new MyGoldTask(MyCoinActivity.this);
		task.type = Constant.UserInfos.MY_GOLD;
		TaskManager.getInstance().addCommand(task);
	}

}
