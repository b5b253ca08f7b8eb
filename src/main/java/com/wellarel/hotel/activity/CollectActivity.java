/*
 * Shows the user's saved items in a paged list: the first page is requested on creation, and each
 * time scrolling stops while more pages remain, the next page is requested with the flag loading
 * set so only one such request runs at a time. Task replies pass through mHandler, which replaces
 * or appends list data and keeps curPage and more up to date. It also completes removals started
 * from an item's delete button, using the field product to carry the clicked item from the click
 * listener to the removal reply.
 */
package com.wellarel.hotel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.adapter.HistoryAdapter;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.task.MybuycarTask;
import com.wellarel.hotel.util.ToastUtils;

import java.util.ArrayList;

public class CollectActivity extends BaseActivity {
	private boolean loading;
	private HistoryAdapter mAdapter;
	private ListView mListView;
	private LoadingDialog mLoadingDialog;
	/**
	 * Stays false until the first page reply arrives, so no load-more can start before then.
	 */
	private boolean more;
	private BuycarItem product;
	private int curPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hc);
		init();
	}

	private void init() {
		initTitle(0, "我的收藏");
		findViewById(R.id.r_menu).setVisibility(View.INVISIBLE);
		findViewById(R.id.hc_list).setVisibility(View.GONE);
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		mAdapter = new HistoryAdapter(this, null);
		mAdapter.setListener(mOnClickListener);
		mListView = (ListView) findViewById(R.id.hc_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging is checked only when scrolling comes to rest, not on every onScroll call.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (!loading && more) {
						loading = true;
						load(Constant.UserInfos.GETMYBUYCAR_LOADMORE, curPage + 1);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		mLoadingDialog = new LoadingDialog(this);
		loadData(0);
	}

	@Override
	protected void loadData(int requestType) {
		load(Constant.UserInfos.GETMYBUYCAR, 1);
	}

	private void load(int type, int page) {
		MybuycarTask task = new MybuycarTask(this);
		task.type = type;
		// The page number goes first; the other values are the same for every request.
		task.params = new Object[] { page, 20, 3, 2 };
		TaskManager.getInstance().addCommand(task);
	}

	/**
	 * Example: with curPage 1 and totalpage 3, more becomes true; after two successful load-more
	 * replies curPage is 3 and more turns false, as it also does for a totalpage of 0.
	 */
	private void hasMore(int totalpage) {
		if (curPage < totalpage) {
			more = true;
		} else {
			more = false;
		}
	}

	@Override
	protected void onTaskCallback(Task task) {
		// Results go through mHandler so list and view updates run on the thread that created the
		// activity.
		Message msg = Message.obtain();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			if (task.type == Constant.UserInfos.GETMYBUYCAR) {
				if ("0000".equals(task.rspCode)) {
					mAdapter.setData((ArrayList<BuycarItem>) task.resData);
					// A fresh first page resets the counter that load-more requests build on.
					curPage = 1;
					hasMore(((MybuycarTask) task).totalpage);
					mListView.setVisibility(View.VISIBLE);
					findViewById(R.id.loading).setVisibility(View.GONE);
				} else {
					reload(0);
				}
			} else if (task.type == Constant.UserInfos.GETMYBUYCAR_LOADMORE) {
				if ("0000".equals(task.rspCode)) {
					mAdapter.addData((ArrayList<BuycarItem>) task.resData);
					// curPage advances only on success, so a failed page is requested again on the
					// next idle scroll.
					curPage++;
					hasMore(((MybuycarTask) task).totalpage);
				} else {
					Toast.makeText(CollectActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
				}
				// Cleared whether or not the page arrived, which lets the scroll trigger fire
				// again.
				loading = false;
			} else if (task.type == Constant.UserInfos.REMOVEFROMCAR) {
				if ("0000".equals(task.rspCode)) {
					// Removes the item from the last click, which product still holds.
					mAdapter.remove(product);
				} else {
					ToastUtils.showToast(task.rspDesc);
				}
				mLoadingDialog.dismiss();
			}
			return false;
		}
	});

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			product = (BuycarItem) v.getTag();
			if (v.getId() == R.id.item_btn_detail) {
				doClickList(2, product.productId);
			} else if (v.getId() == R.id.item_btn_delete) {
				// The dialog stays up until the REMOVEFROMCAR reply dismisses it in mHandler.
				mLoadingDialog.show();
				CommonTask task = new CommonTask(CollectActivity.this);
				task.type = Constant.UserInfos.REMOVEFROMCAR;
				task.params = new Object[] { 2, product.productId };
				TaskManager.getInstance().addCommand(task);
			}
		}
	};

}
