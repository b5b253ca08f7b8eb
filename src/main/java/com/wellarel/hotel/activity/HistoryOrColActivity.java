/*
 * For type 0, the default when the intent carries none, loads browsing history from the local
 * database into a HistoryAdapter list with per-item delete and a clear-all action. Each change is
 * applied to both the adapter and the database. Any other type only sets the title, hides the list
 * and shows the loading view.
 */
package com.wellarel.hotel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.adapter.HistoryAdapter;
import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.db.DBHelper;
import com.wellarel.hotel.dialog.WellarelAlertDialog;

import java.util.ArrayList;

/**
 * 显示浏览历史和我的收藏
 */
public class HistoryOrColActivity extends BaseActivity {
	private HistoryAdapter mAdapter;
	private ArrayList<BuycarItem> mData;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hc);
		mType = getIntent().getIntExtra("type", 0);
		init();
	}

	private void init() {
		if (mType == 0) {
			initTitle(0, "浏览历史");
			TextView titleName = (TextView) findViewById(R.id.r_menu);
			titleName.setText("一键清除");
			titleName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The confirmation dialog appears only when the loaded history is non-empty.
					if (mData != null && mData.size() > 0) {
						new WellarelAlertDialog(HistoryOrColActivity.this).setMessage("确定删除所有浏览历史记录？").setOnCancelClick("取消", null)
								.setOnConfirmClick("确定", new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Clears the visible list first and then the stored
										// history.
										mAdapter.removeAll();
										DBHelper.getInstance(getApplicationContext()).deleteAllHistory();
									}
								}).show();
					}
				}
			});
			mData = DBHelper.getInstance(getApplicationContext()).queryHistory();
			// Only reached for type 0, so for other types mAdapter stays null.
			initView();
		} else {
			initTitle(0, "收藏");
			findViewById(R.id.hc_list).setVisibility(View.GONE);
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		mAdapter = new HistoryAdapter(this, mData);
		mAdapter.setListener(mOnClickListener);
		ListView listview = (ListView) findViewById(R.id.hc_list);
		listview.setAdapter(mAdapter);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BuycarItem data = (BuycarItem) v.getTag();
			if (v.getId() == R.id.item_btn_detail) {
				// Opens the item with its own stored type and id.
				doClickList(data.producttype, data.productId);
			} else if (v.getId() == R.id.item_btn_delete) {
				// Deletion acts only on history; for other types the delete button does nothing.
				if (mType == 0) {
					mAdapter.remove(data);
					DBHelper.getInstance(getApplicationContext()).deleteHistory(data.producttype, data.productId);
				}
			}
		}
	};

	@Override
	protected void onTaskCallback(Task task) {

	}
}
