/*
 * Shows one tab of product comments as a pull-to-refresh list that loads 20 per page. Loading
 * starts in onActivityCreated, which queues a page-1 task with TaskManager. Results come back
 * through onTaskCallback, which posts them to mHandler so that all list work runs on the handler's
 * looper thread. The first successful page builds the list and adapter. After that, scrolling to
 * idle fetches the next page while more is true, and pulling down replaces the list with page 1
 * again. Each successful first load or refresh also reports all four totals to CommentActivity.
 */
package com.wellarel.hotel.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.CommentActivity;
import com.wellarel.hotel.adapter.CommentAdapter;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.Comment;
import com.wellarel.hotel.bean.CommentList;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.task.SPCommentListTask;
import com.wellarel.hotel.task.param.SPCommentListTaskParam;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class CommentListFragment extends BaseFragment {

	private String productId;
	private String sellerid;
	private int type;

	/**
	 * Number of pages shown so far. Zero means the list has not been built yet, and this is how
	 * the handler tells a first load from a later page.
	 */
	private int curPage = 0;
	private int pagesize = 20;
	/**
	 * more is true while the selected total exceeds curPage * pagesize. loading marks a next-page
	 * request in flight, so idle scrolls do not queue duplicates.
	 */
	private boolean more;
	private boolean loading;

	private CommentAdapter mAdapter;
	
	private PullToRefreshListView listview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_refresh, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		productId = getActivity().getIntent().getStringExtra("productid");
		sellerid = getActivity().getIntent().getStringExtra("sellerid");
		// Tab index 0 to 3, which picks which of CommentList's four totals governs paging.
		type = getArguments().getInt("type");
		loadData(1);
	}

	@Override
	protected void loadData(int requestPage) {
		SPCommentListTask task = new SPCommentListTask(this);
		task.type = Constant.Column.PRODUCT_COMMENT;
		task.param = getParam(requestPage);
		TaskManager.getInstance().addCommand(task);
	}
	
	/**
	 * Uses a separate task type so the handler replaces the adapter's data and ends the pull
	 * animation instead of appending.
	 */
	protected void refreshData() {
		SPCommentListTask task = new SPCommentListTask(this);
		task.type = Constant.Column.PRODUCT_COMMENT_REFRESH;
		task.param = getParam(1);
		TaskManager.getInstance().addCommand(task);
	}
	
	private SPCommentListTaskParam getParam(int page) {
		SPCommentListTaskParam param = new SPCommentListTaskParam();
		param.type =type;
		param.productid = productId;
		param.sellerid = sellerid;
		param.pageno = page;
		return param;
	}

	/**
	 * 
	 * @param data	列表数据
	 */
	private void init(ArrayList<Comment> data) {
		// Runs only after the first successful page, so listview and mAdapter stay null until
		// then.
		listview = (PullToRefreshListView)getView().findViewById(R.id.fragment_listview);
		listview.setPullToRefreshOverScrollEnabled(false);
		listview.setAdapter(mAdapter = new CommentAdapter(getActivity(), data));
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Fires whenever scrolling stops, not only at the bottom of the list.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && more && !loading) {
							loading = true;
							loadData(curPage + 1);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}
				});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> view) {
				refreshData();
			}
		});
		listview.setVisibility(View.VISIBLE);
		// Swaps the loading placeholder for the list.
		getView().findViewById(R.id.loading).setVisibility(View.GONE);
	}
	
	@Override
	protected void onTaskCallback(Task task) {
		Message msg = new Message();
		msg.obj = task;
		// Callbacks may arrive off the UI thread. The handler is bound to the looper of the thread
		// that built this fragment, so it does the view work there.
		mHandler.sendMessage(msg);
	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task)msg.obj;
			// The view is gone once the user has left the screen, so a late result is dropped.
			if (getView() == null) {
				return false;
			}
			if(task.type == Constant.Column.PRODUCT_COMMENT) {
				// Cleared on success and failure alike, so a failed next page can be retried by
				// scrolling again.
				loading = false;
				if(curPage == 0) {
					if("0000".equals(task.rspCode)) {
						curPage ++;
						CommentList comment = (CommentList)task.resData;
						init(comment.comments);
						int totalCount = 0;
						// A type outside 0 to 3 leaves totalCount at 0, so more becomes false and
						// paging stops.
						switch(type) {
						case 0:
							totalCount = comment.totalCount0;
							break;
						case 1:
							totalCount = comment.totalCount1;
							break;
						case 2:
							totalCount = comment.totalCount2;
							break;
						case 3:
							totalCount = comment.totalCount3;
							break;
						}
						// With 45 comments, 45 > 20 keeps more true after page 1. After page 3, 45
						// > 60 is false.
						if(totalCount > (curPage * pagesize)) {
							more = true;
						} else {
							more = false;
						}
						((CommentActivity)getActivity()).setTotalCount(new int[] {comment.totalCount0, comment.totalCount1, comment.totalCount2, comment.totalCount3});
					} else {
						reload(0);
					}
				} else {
					if("0000".equals(task.rspCode)) {
						curPage ++;
						CommentList comment = (CommentList)task.resData;
						mAdapter.addData(comment.comments);
						int totalCount = 0;
						switch(type) {
						case 0:
							totalCount = comment.totalCount0;
							break;
						case 1:
							totalCount = comment.totalCount1;
							break;
						case 2:
							totalCount = comment.totalCount2;
							break;
						case 3:
							totalCount = comment.totalCount3;
							break;
						}
						if(totalCount > (curPage * pagesize)) {
							more = true;
						} else {
							more = false;
						}
					} else {
						// The list keeps what it has and curPage is unchanged, so the next request
						// asks for the same page again.
						Toast.makeText(getActivity(), task.rspDesc, Toast.LENGTH_SHORT).show();
					}
				}
			} else if(task.type == Constant.Column.PRODUCT_COMMENT_REFRESH) {
				if("0000".equals(task.rspCode)) {
					// Refresh reloads only page 1, so the page count restarts at one.
					curPage = 1;
					CommentList comment = (CommentList)task.resData;
					mAdapter.setData(comment.comments);
					int totalCount = 0;
					switch(type) {
					case 0:
						totalCount = comment.totalCount0;
						break;
					case 1:
						totalCount = comment.totalCount1;
						break;
					case 2:
						totalCount = comment.totalCount2;
						break;
					case 3:
						totalCount = comment.totalCount3;
						break;
					}
					if(totalCount > (curPage * pagesize)) {
						more = true;
					} else {
						more = false;
					}
					((CommentActivity)getActivity()).setTotalCount(new int[] {comment.totalCount0, comment.totalCount1, comment.totalCount2, comment.totalCount3});
				}
				// Called on failure too, so the pull indicator always closes.
				listview.onRefreshComplete();
			}
			return false;
		}
	});

}
