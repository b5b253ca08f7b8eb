/*
 * Lists the user's coin records twenty at a time. The first page is requested as GETMYCOINLOG; on
 * success it replaces mData and builds the list. Each time scrolling comes to rest, the next page
 * is requested as GETMYCOINLOG_LOADMORE, and its rows are appended through the adapter. curPage,
 * more and loading are shared between the handler and the scroll listener to decide when another
 * page may be requested.
 */
package com.wellarel.hotel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.CoinLog;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.task.CoinLogTask;
import com.wellarel.hotel.util.ToastUtils;

import java.util.ArrayList;

public class MyCoinLogActivity extends BaseActivity {
	
	/**
	 * The last page loaded successfully; it only advances when a load-more succeeds.
	 */
	private int curPage = 1;
	private ArrayList<CoinLog> mData;
	private ListView mListView;
	private DataAdapter mAdapter;
	/**
	 * True while a load-more is in flight, so idle scroll events do not queue the same page twice.
	 */
	private boolean loading;
	/**
	 * Whether totalpage says pages remain after curPage.
	 */
	private boolean more;
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			if (task.type == Constant.UserInfos.GETMYCOINLOG) {
				if ("0000".equals(task.rspCode)) {
					mData = (ArrayList<CoinLog>) task.resData;
					// A fresh first page resets the counter before hasMore reads it.
					curPage = 1;
					hasMore(((CoinLogTask) task).totalpage);
					initView();
				} else {
					reload(0);
				}
			} else if (task.type == Constant.UserInfos.GETMYCOINLOG_LOADMORE) {
				if ("0000".equals(task.rspCode)) {
					mAdapter.addData((ArrayList<CoinLog>) task.resData);
					// curPage is bumped before hasMore, so hasMore compares against the page just
					// loaded. With 3 total pages, curPage is 2 after page 2 arrives and more stays
					// true; after page 3 arrives, more turns false.
					curPage++;
					hasMore(((CoinLogTask) task).totalpage);
				} else {
					ToastUtils.showToast(task.rspDesc);
				}
				// Also cleared on failure, so the next idle scroll asks for the same page again.
				loading = false;
			}
			return false;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coin_record);
		
		initTitle(0, "狗币记录");
		loadData();
	}
	
	@Override
	protected void loadData() {
		load(Constant.UserInfos.GETMYCOINLOG, 1);
	}
	
	private void load(int type, int page) {
		CoinLogTask task = new CoinLogTask(this);
		task.type = type;
		// The page number comes first, then a page size of 20.
		task.params = new Object[] {
				page, 20
		};
		TaskManager.getInstance().addCommand(task);
	}
	
	private void hasMore(int totalpage) {
		if (curPage < totalpage) {
			more = true;
		} else {
			more = false;
		}
	}
	
	private void initView() {
		mListView = (ListView) findViewById(R.id.coin_record_list);
		mAdapter = new DataAdapter();
		mListView.setAdapter(mAdapter);
		// Loading more starts only when scrolling stops, only after the previous request has
		// finished, and only when pages remain. The listener is set here, so addData is never
		// reached before mAdapter exists.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (loading) {
						return;
					}
					if (more) {
						loading = true;
						load(Constant.UserInfos.GETMYCOINLOG_LOADMORE, curPage+1);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		mListView.setVisibility(View.VISIBLE);
		findViewById(R.id.loading).setVisibility(View.GONE);
	}

	@Override
	protected void onTaskCallback(Task task) {
		// A new Message leaves what at 0; the handler only looks at the task's type.
		Message msg = new Message();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Reads the activity's mData directly, so the first page and every appended page share one
	 * list.
	 */
	private class DataAdapter extends BaseAdapter {
		
		public void addData(ArrayList<CoinLog> aData) {
			mData.addAll(aData);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// An empty or missing list still yields one row, the no-data view, with dividers
			// hidden; otherwise there is one row per record with dividers of height 1.
			int count = 1;
			
			if (mData == null || mData.size() == 0) {
				mListView.setDividerHeight(0);
			} else {
				count = mData.size();
				mListView.setDividerHeight(1);
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			if (mData == null || mData.size() == 0) {
				return null;
			} else {
				return mData.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			int type = 1;
			
			if (mData == null || mData.size() == 0) {
				type = 0;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types let the ListView recycle no-data and record views separately, so
			// getView only gets a convertView of the matching layout.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			View view = convertView;
			
			if (type == 0) {
				if (view == null) {
					view = View.inflate(mContext, R.layout.component_no_data,
							null);
					view.setBackgroundResource(0);
				}
			} else if (type == 1) {
				if (view == null) {
					view = View.inflate(mContext,
							R.layout.list_item_coin_log, null);
				}
				
				CoinLog data = mData.get(position);
				TextView textDetail = (TextView) view.findViewById(
						R.id.item_text_detail);
				TextView textUsedcount = (TextView) view.findViewById(
						R.id.item_text_usedcount);
				TextView textSurpluscount = (TextView) view.findViewById(
						R.id.item_text_surpluscount);
				TextView textUsedtime = (TextView) view.findViewById(
						R.id.item_text_usedtime);
				
				textDetail.setText(data.detail);
				// Type 1 shows the count with "+", and any other type shows it with "-".
				if (data.type == 1) {
					textUsedcount.setText("+" + data.usedcount);
				} else {
					textUsedcount.setText("-" + data.usedcount);
				}
				textSurpluscount.setText(data.surpluscount);
				textUsedtime.setText(data.usedtime);
				
			}
			return view;
		}
		
	}

}
