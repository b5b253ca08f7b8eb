/*
 * Hosts two CollectListFragment tabs, given type 1 and type 2 in their arguments, switched by two
 * header buttons whose selected state marks the visible tab. The first fragment is added at start;
 * the other is added on its first selection and after that is only shown or hidden.
 */
package com.wellarel.hotel.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.wellarel.hotel.R;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.fragment.CollectListFragment;

public class CollectListActivity extends BaseActivity {
	private CollectListFragment[] mFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored, since the screen creates and adds its tab fragments anew.
		super.onCreate(null);
		setContentView(R.layout.activity_collect);
		initView();
	}

	private void initView() {
		findViewById(R.id.collect_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		final View btnProduct = findViewById(R.id.collect_btn_product);
		final View btnHotel = findViewById(R.id.collect_btn_hotel);
		btnProduct.setSelected(true);
		btnProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the tab already selected does nothing, so switchContent is only called
				// when the tab really changes.
				if (!v.isSelected()) {
					v.setSelected(true);
					btnHotel.setSelected(false);
					switchContent(1, 0);
				}
			}
		});
		btnHotel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					v.setSelected(true);
					btnProduct.setSelected(false);
					switchContent(0, 1);
				}
			}
		});
		initFragments();
	}

	private void initFragments() {
		mFragments = new CollectListFragment[2];
		// Index i gets type i + 1, so the product button's fragment at index 0 has type 1 and the
		// hotel fragment has type 2.
		for (int i = 0; i != mFragments.length; i++) {
			mFragments[i] = new CollectListFragment();
			Bundle b = new Bundle();
			b.putInt("type", i + 1);
			mFragments[i].setArguments(b);
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.collect_container, mFragments[0]).commit();
	}

	private void switchContent(int from, int to) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// A fragment is added once; later switches hide and show it without creating it again.
		if (!mFragments[to].isAdded()) {
			transaction.hide(mFragments[from]).add(R.id.collect_container, mFragments[to]).commit();
		} else {
			transaction.hide(mFragments[from]).show(mFragments[to]).commit();
		}
	}

	@Override
	protected void onTaskCallback(Task task) {

	}
}
