/*
 * Shows a pull-to-refresh list of either the user's submitted comments, when the "type" argument
 * is 5, or a paged list of orders for any other type. Each page is fetched by a task queued on
 * TaskManager. Results come back through onTaskCallback, which posts them to mHandler. The handler
 * branches on task.type to replace the data (first load or refresh) or append it (load more), then
 * updates curPage and the more flag from the total page count the server reports. DataAdapter
 * draws one placeholder row while there is no data, and otherwise an order row or a comment row
 * depending on type.
 */
package com.wellarel.hotel.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.ImageViewerActivity;
import com.wellarel.hotel.activity.MyCommentActivity;
import com.wellarel.hotel.activity.OrderDetailActivity;
import com.wellarel.hotel.activity.SubmitCommentActivity;
import com.wellarel.hotel.adapter.CommentPicAdapter;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.Comment;
import com.wellarel.hotel.bean.CommentList;
import com.wellarel.hotel.bean.OrderList;
import com.wellarel.hotel.component.RoundImageView;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.task.OrderlistTask;
import com.wellarel.hotel.task.SPCommentListTask;
import com.wellarel.hotel.task.param.SPCommentListTaskParam;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MyCommentListFragment extends BaseFragment {

	private PullToRefreshListView mListView;
	
	private DataAdapter mAdapter;
	
	/**
	 * Holds OrderList elements for order lists or Comment elements for the comment list; it stays
	 * null until the first successful result reaches setData.
	 */
	private ArrayList<Object> mData;
	
	/**
	 * The last page successfully applied; load more asks for curPage + 1 and advances this only
	 * when that page arrives.
	 */
	private int curPage = 1;
	/**
	 * True while curPage is below the server's total page count; recomputed by hasMore after each
	 * successful result.
	 */
	private boolean more;
	/**
	 * Set before a load-more request and cleared when its result arrives, so at most one load-more
	 * is in flight.
	 */
	private boolean loading;
	/**
	 * Read from the fragment arguments; 5 selects comments, and any other value is sent to the
	 * server as the order list type. Values 4 and 8 also decide what onCommentSubmitted does.
	 */
	private int type;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clears paging state and references before the view is rebuilt, so a recreated view
		// starts again at page 1 with no stale rows; the nulled list and adapter are assigned
		// again just below.
		reset();
		View view = inflater.inflate(R.layout.fragment_list_refresh, null, false);
	
		mListView = (PullToRefreshListView) view.findViewById(R.id.fragment_listview);
		mListView.setPullToRefreshOverScrollEnabled(false);
		mAdapter = new DataAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Skipped while a request is pending or after the last page; for example, with
				// curPage 2 and 5 total pages, page 3 is requested, and on success curPage becomes
				// 3 and more stays true.
				if (!loading && more) {
					loading = true;
					if(type == 5){
						loadComment(Constant.Column.PRODUCT_COMMENT_LOADMORE, curPage + 1);
					}else{
						load(Constant.UserInfos.ORDERLIST_LOADMORE, curPage + 1);
					}
				}
			}
		});
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh always asks for page 1 and leaves the loading flag alone; its result
				// replaces the data and resets curPage to 1.
				if(type == 5){
					loadComment(Constant.Column.PRODUCT_COMMENT_REFRESH, 1);
				}else{
					load(Constant.UserInfos.ORDERLIST_REFRESH, 1);
				}
			}
			
		});
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The placeholder row yields null from getItem and comment rows are Comment
				// objects, so only order rows open the detail screen.
				Object obj = parent.getItemAtPosition(position);
				if(obj instanceof OrderList){
					OrderList order = (OrderList) obj;
					Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
					intent.putExtra("id", order.orderid);
					intent.putExtra("type", order.producttype);
					startActivity(intent);
				}
			}
		});
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments must carry "type" before loadData runs, because loadData and the adapter both
		// branch on it.
		type = this.getArguments().getInt("type");
		loadData(0);
	}
	
	@Override
	protected void reset() {
		super.reset();
		curPage = 1;
		more = false;
		loading = false;
		mListView = null;
		mAdapter = null;
		mData = null;
	}
	
	@Override
	protected void loadData(int requestPage) {
		if(type == 5){
			loadComment(Constant.Column.PRODUCT_COMMENT, 1);
		}else{
			load(Constant.UserInfos.ORDERLIST, 1);
		}
	}
	
	private void load(int aType, int page){
		OrderlistTask task = new OrderlistTask(this);
		task.type = aType;
		// The task receives the page number, the list type from the arguments and an empty string,
		// in that order.
		task.params = new Object[]{page, type, ""};
		TaskManager.getInstance().addCommand(task);
	}
	
	private void loadComment(int aType, int page){
		SPCommentListTaskParam param = new SPCommentListTaskParam();
		param.productid = "";
		param.sellerid = "";
		// The request is narrowed only by the current user id; product and seller ids are left
		// empty.
		param.userid = Constant.getUserid();
		param.pageno = page;
		SPCommentListTask task = new SPCommentListTask(this);
		task.type = aType;
		task.param = param;
		TaskManager.getInstance().addCommand(task);
	}
	
	/**
	 * With type 4, the order whose orderid equals id is removed from the list; with type 8 it
	 * stays and its status becomes 5, which getView draws as a disabled button. Only the first
	 * match is changed, any other type changes nothing, and id must not be null.
	 */
	public void onCommentSubmitted(String id){
		if(type == 4){
			for (int i = 0; i < mData.size(); i++) {
				OrderList data = (OrderList) mData.get(i);
				if(id.equals(data.orderid)){
					mData.remove(i);
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
		}else if(type == 8){
			for (int i = 0; i < mData.size(); i++) {
				OrderList data = (OrderList) mData.get(i);
				if(id.equals(data.orderid)){
					data.status = 5;
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The comment button's tag holds the order id set in getView; the id is stored in the hosting
	 * activity's doId field and passed on as the "orderid" extra.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item_btn_comment) {
				((MyCommentActivity) getActivity()).doId = v.getTag().toString();
				Intent intent = new Intent(getActivity(), SubmitCommentActivity.class);
				intent.putExtra("orderid", v.getTag().toString());
				startActivity(intent);
			}
		}
	};
	
	private Handler mHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			// The view is gone once the user has left the screen, so a late result is dropped.
			if (getView() == null) {
				return false;
			}
			// First order load: only the rspCode "0000" branch applies the data, shows the list
			// and hides the loading view; any other code hands over to reload(0).
			if (task.type == Constant.UserInfos.ORDERLIST) {
				if ("0000".equals(task.rspCode)) {
					setData((ArrayList<Object>) task.resData);
					curPage = 1;
					hasMore(((OrderlistTask) task).totalpage);
					mListView.setVisibility(View.VISIBLE);
					getView().findViewById(R.id.loading).setVisibility(View.GONE);
				} else {
					reload(0);
				}
			} else if (task.type == Constant.UserInfos.ORDERLIST_REFRESH) {
				// A refresh replaces the rows and resets paging; on failure the server's rspDesc
				// is shown and the old rows stay.
				if ("0000".equals(task.rspCode)) {
					setData((ArrayList<Object>) task.resData);
					curPage = 1;
					hasMore(((OrderlistTask) task).totalpage);
				} else {
					Toast.makeText(getActivity(), task.rspDesc, Toast.LENGTH_SHORT).show();
				}
				// Called on both outcomes so the pull indicator always stops.
				mListView.onRefreshComplete();
				
			} else if (task.type == Constant.UserInfos.ORDERLIST_LOADMORE) {
				if ("0000".equals(task.rspCode)) {
					addData((ArrayList<Object>) task.resData);
					// curPage advances only on success, so after a failed load-more the next
					// attempt asks for the same page again.
					curPage ++;
					hasMore(((OrderlistTask) task).totalpage);
				} else {
					Toast.makeText(getActivity(), task.rspDesc, Toast.LENGTH_SHORT).show();
				}
				// Cleared on both outcomes so a later scroll to the last item can request again.
				loading = false;
			}else if (task.type == Constant.Column.PRODUCT_COMMENT) {
				if ("0000".equals(task.rspCode)) {
					// Comment results arrive as a CommentList wrapping the rows and totalPage,
					// rather than as a bare list like the order results.
					CommentList cl = (CommentList) task.resData;
					setData(cl.comments);
					curPage = 1;
					hasMore(cl.totalPage);
					mListView.setVisibility(View.VISIBLE);
					getView().findViewById(R.id.loading).setVisibility(View.GONE);
				} else {
					reload(0);
				}
			} else if (task.type == Constant.Column.PRODUCT_COMMENT_REFRESH) {
				if ("0000".equals(task.rspCode)) {
					CommentList cl = (CommentList) task.resData;
					setData(cl.comments);
					curPage = 1;
					hasMore(cl.totalPage);
				} else {
					Toast.makeText(getActivity(), task.rspDesc, Toast.LENGTH_SHORT).show();
				}
				mListView.onRefreshComplete();
				
			} else if (task.type == Constant.Column.PRODUCT_COMMENT_LOADMORE) {
				if ("0000".equals(task.rspCode)) {
					CommentList cl = (CommentList) task.resData;
					addData(cl.comments);
					curPage ++;
					hasMore(cl.totalPage);
				} else {
					Toast.makeText(getActivity(), task.rspDesc, Toast.LENGTH_SHORT).show();
				}
				loading = false;
			}
			return false;
		}
	});
	
	/**
	 * Creates the list on first use and then refills the same list object, which is the one the
	 * adapter reads.
	 */
	private void setData(ArrayList<?> aData) {
		if(mData == null){
			mData = new ArrayList<Object>();
		}
		mData.clear();
		mData.addAll(aData);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Expects mData to exist already, created by an earlier setData from a first load or refresh.
	 */
	private void addData(ArrayList<?> aData) {
		mData.addAll(aData);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * For example, curPage 3 with totalpage 3 gives false, and a totalpage of 0 also gives false.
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
		// Wraps the task in a Message so the result is handled on mHandler's looper thread,
		// whichever thread calls this.
		Message msg = new Message();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}
	
	private class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With no data, one row is still reported so the placeholder view can be shown.
			return (mData == null || mData.size() == 0) ? 1 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return (mData == null || mData.size() == 0) ? null : mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// 0 is the placeholder, 1 a comment row and 2 an order row; with the count of 3 below,
			// the ListView recycles each kind separately, so a reused view always matches its row
			// type.
			return (mData == null || mData.size() == 0) ? 0 : (type == 5 ? 1 : 2);
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			int viewType = getItemViewType(position);
			if(viewType == 0){
				if (view == null) {
					view = View.inflate(getActivity(), R.layout.component_no_data, null);
				}
				view.setBackgroundColor(Color.WHITE);
			}else{
				Object data = mData.get(position);
				if(viewType == 2) {
					OrderList order = (OrderList) data;
					if (view == null) {
						view = View.inflate(getActivity(), R.layout.list_item_my_comment, null);
						// The click listener is attached only on inflation; recycled views keep
						// it, and only the tag changes per row.
						view.findViewById(R.id.item_btn_comment).setOnClickListener(mOnClickListener);
					}
					TextView textName = (TextView) view.findViewById(R.id.item_text_name);
					Button btnComment = (Button) view.findViewById(R.id.item_btn_comment);
					View viewItem1 = view.findViewById(R.id.item_item1);
					ImageView imageLogo = (ImageView) viewItem1.findViewById(R.id.item_image_logo);
					TextView textTitle = (TextView) viewItem1.findViewById(R.id.item_text_title);
					TextView textSum = (TextView) viewItem1.findViewById(R.id.item_text_sum);
					TextView textTotalPrice = (TextView) viewItem1.findViewById(R.id.item_text_totalprice);
					
					btnComment.setTag(order.orderid);
					
					LinearLayout layoutItem =(LinearLayout)view.findViewById(R.id.item_layout_item);
					// Clears the extra product rows a recycled view got for its previous order
					// before adding this order's rows.
					layoutItem.removeAllViews();
					// The first product fills the fixed item_item1 block, and each later product
					// gets a divider followed by its own row; an order with 3 products adds 2
					// dividers and 2 rows. Every order needs at least one product because index 0
					// is always read.
					if(order.products.size() > 1){
						for(int i=1;i<order.products.size();i++){
							View viewItem = View.inflate(getActivity(), R.layout.component_my_comment_item, null);
							
							ImageView itemlLogo = (ImageView) viewItem.findViewById(R.id.item_image_logo);
							TextView itemlTitle = (TextView) viewItem.findViewById(R.id.item_text_title);
							TextView itemlSum = (TextView) viewItem.findViewById(R.id.item_text_sum);
							TextView itemlTotalPrice = (TextView) viewItem.findViewById(R.id.item_text_totalprice);
							
							ImageLoader.getInstance().displayImage(order.products.get(i).logo,itemlLogo,Constant.getOptions());
							itemlTitle.setText(order.products.get(i).title);
							itemlSum.setText("数量："+order.products.get(i).buycount);
							itemlTotalPrice.setText(getTotalPrice(order.products.get(i).buycount, order.products.get(i).pricenow));
							
							//分割线
							ImageView imageLine = new ImageView(getActivity());
							// A 1-pixel divider across the full width, with a 20-pixel right
							// margin.
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
							lp.rightMargin = 20;
							imageLine.setLayoutParams(lp);
							imageLine.setBackgroundColor(0xFFE6E6E6);
							
							layoutItem.addView(imageLine);
							
							layoutItem.addView(viewItem);
						}
					}
					
					textName.setText(order.sellername);
					ImageLoader.getInstance().displayImage(order.products.get(0).logo,imageLogo,Constant.getOptions());
					textTitle.setText(order.products.get(0).title);
					textSum.setText("数量：" + order.products.get(0).buycount);
					textTotalPrice.setText(getTotalPrice(order.products.get(0).buycount, order.products.get(0).pricenow));

					// Status 4 means the order can still be commented on; status 5 is set by
					// onCommentSubmitted after a comment is submitted. Other statuses leave the button as
					// a recycled view had it.
					if (order.status == 4) {
						btnComment.setText("去评价");
						btnComment.setTextColor(Color.WHITE);
						btnComment.setBackgroundResource(R.drawable.bg_orange);
						btnComment.setEnabled(true);
					} else if (order.status == 5) {
						btnComment.setText("已评价");
						btnComment.setTextColor(0xFFAAAAAA);
						btnComment.setBackgroundResource(R.drawable.bg_gray);
						btnComment.setEnabled(false);
					} 
				}else if(viewType == 1){
					Comment comment = (Comment) data;
					if (view == null) {
						view = View.inflate(getActivity(), R.layout.list_item_my_commented, null);
					}
					
					TextView textName = (TextView) view.findViewById(R.id.item_text_name);

					RoundImageView headicon = (RoundImageView) view.findViewById(R.id.item_comment_headicon);
					TextView commenter = (TextView) view.findViewById(R.id.item_comment_name);
					TextView textTime = (TextView) view.findViewById(R.id.item_comment_time);
					RatingBar rateService = (RatingBar) view.findViewById(R.id.item_comment_service_rating);
					RatingBar rateDes = (RatingBar) view.findViewById(R.id.item_comment_des_rating);

					TextView textContent = (TextView) view.findViewById(R.id.item_comment_user_content);
					TextView textSellerContent = (TextView) view.findViewById(R.id.item_comment_seller_content);
					
					textName.setText(comment.sellername);
					// Shows only the first character followed by two asterisks, so "abc" becomes
					// "a**"; a null or empty commenter throws inside the try, and the default
					// "***" is kept.
					String name = "***";
					try {
						name = comment.commenter.substring(0, 1) + "**";
					} catch (Exception e) {
					}
					commenter.setText(name);
					// Shows the default head icon while loading and for an empty URI, and caches
					// the image in memory and on disk.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.ic_head_default)
					.showImageForEmptyUri(R.drawable.ic_head_default)
					.cacheInMemory(true).cacheOnDisc(true).build();
					ImageLoader.getInstance().displayImage(comment.logo, headicon,options);
					textTime.setText(comment.commenttime);
					rateService.setRating(comment.kfstars);
					rateDes.setRating(comment.remarkstars);
					textContent.setText(comment.content);
					// Both branches set visibility, so a recycled row does not keep the previous
					// comment's seller reply section.
					if (comment.reback != null && !"".equals(comment.reback)) {
						view.findViewById(R.id.item_comment_seller).setVisibility(View.VISIBLE);
						textSellerContent.setVisibility(View.VISIBLE);
						textSellerContent.setText(comment.reback);
					} else {
						view.findViewById(R.id.item_comment_seller).setVisibility(View.GONE);
						textSellerContent.setVisibility(View.GONE);
					}
					
					GridView gv = (GridView) view.findViewById(R.id.gridview);
					//如果没有评论图片隐藏
					if (comment.comimagelist != null && comment.comimagelist.size() != 0) {
						gv.setVisibility(View.VISIBLE);
						CommentPicAdapter gvAdapter = new CommentPicAdapter(getActivity(), comment.comimagelist);
						gv.setAdapter(gvAdapter);
						gv.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
								intent.putExtra("position", position);
								intent.putExtra("urls", comment.comimagelist);
								getActivity().startActivity(intent);
							}
						});
					} else {
						gv.setVisibility(View.GONE);
					}
				}
			}
			return view;
		}
		
		private String getTotalPrice(int count, String price) {
			// Multiplies exactly in decimal from the price string, so "12.50" with a count of 3
			// gives "37.50"; a price string that is not a number throws NumberFormatException.
			BigDecimal b1 = new BigDecimal(price);
			BigDecimal b2 = new BigDecimal(count);
			return b1.multiply(b2).toString();
		}
	}
}
