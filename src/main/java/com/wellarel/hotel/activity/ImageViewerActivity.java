/*
 * Shows a swipeable pager of images from the urls extra, starting at the position extra, with an
 * "n/total" indicator kept in step with the selected page. Each page is a new ImageDetailFragment
 * given its url, and the screen runs no tasks.
 */
package com.wellarel.hotel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.component.ImageViewPager;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.fragment.ImageDetailFragment;

import java.util.ArrayList;

public class ImageViewerActivity extends BaseActivity {
	private ArrayList<String> picUrls;
	private int curPosition;

	private ImageViewPager viewPager;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageviewer);
		init();
	}

	private void init() {
		// Defaults to 0; a position at or past the end of the list finishes the screen.
		curPosition = getIntent().getIntExtra("position", 0);
		picUrls = getIntent().getStringArrayListExtra("urls");
		// Without urls the list is empty, so the screen finishes as for a position past the end.
		if (picUrls == null) {
			picUrls = new ArrayList<String>();
		}
		if (curPosition >= picUrls.size()) {
			finish();
		}

		indicator = (TextView) findViewById(R.id.viewpager_indicator);
		// The indicator is 1-based: position 2 of 5 urls shows "3/5".
		indicator.setText((curPosition + 1) + "/" + picUrls.size());

		viewPager = (ImageViewPager) findViewById(R.id.img_viewpager);
		viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				curPosition = position;
				indicator.setText((curPosition + 1) + "/" + picUrls.size());
			}
		});
		// false jumps straight to the start page without a scroll animation.
		viewPager.setCurrentItem(curPosition, false);
	}

	@Override
	protected void loadData() {
		super.loadData();
	}

	@Override
	protected void onTaskCallback(Task task) {
	}

	/**
	 * Builds a fresh fragment for each page, with its url under the "url" key.
	 */
	public class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ImageDetailFragment fragment = new ImageDetailFragment();
			Bundle args = new Bundle();
			args.putString("url", picUrls.get(position));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return picUrls == null ? 0 : picUrls.size();
		}
	}

}
