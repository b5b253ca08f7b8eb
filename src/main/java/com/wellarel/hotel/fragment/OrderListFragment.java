/*
 * Shows a paged, pull-to-refresh list of orders filtered by the "status" and "type" arguments, and
 * lets each row act on its order. Every load goes through load(), which queues an OrderlistTask;
 * each task result comes back through onTaskCallback to mHandler, which routes it by task.type to
 * replace, append or update mData before DataAdapter redraws. curPage, more and loading coordinate
 * paging, while doId carries the order being acted on from a click to the later task result or
 * comment-screen result. The fragment lifecycle runs onCreateView before onActivityCreated, so the
 * adapter exists before the first load is queued.
 */
package com.wellarel.hotel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.OrderDetailActivity;
import com.wellarel.hotel.activity.OrderListActivity;
import com.wellarel.hotel.activity.SubmitCommentActivity;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.OrderList;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.WellarelAlertDialog;
import com.wellarel.hotel.dialog.LoadingDialog;
import com.wellarel.hotel.task.CommonTask;
import com.wellarel.hotel.task.OrderlistTask;
import com.wellarel.hotel.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OrderListFragment extends BaseFragment {

	private DataAdapter mAdapter;
	private PullToRefreshListView mListView;
	private ArrayList<OrderList> mData;
	/**
	 * Last page merged into mData, counting from 1; it is advanced only when a load-more succeeds.
	 */
	private int curPage = 1;
	/**
	 * True while curPage is below the server's totalpage, as set by hasMore.
	 */
	private boolean more;
	/**
	 * Blocks a second load-more while one is pending; the handler clears it when that result
	 * arrives.
	 */
	private boolean loading;
	/**
	 * Status filter read from the "status" argument; it is sent as the second request parameter
	 * and decides how updateData reacts.
	 */
	private int type;
	/**
	 * Product kind read from the "type" argument; it is sent as the third request parameter,
	 * passed on to the detail screen, and picks the button for paid orders.
	 */
	private int producttype;
	/**
	 * Order last acted on, shared by the click handlers, the confirm-receipt result and
	 * onActivityResult, and mirrored into the activity's doId.
	 */
	private String doId;
	private LoadingDialog mLoadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Fragment fields outlive a rebuilt view, so paging state and the old list and adapter are
		// cleared first; mListView and mAdapter are assigned again just below.
		reset();
		View view = inflater
				.inflate(R.layout.fragment_list_refresh, null, false);
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.fragment_listview);
		mListView.setPullToRefreshOverScrollEnabled(false);
		mListView.setAdapter(mAdapter = new DataAdapter());
		mListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Asks for the page after curPage only when hasMore reported more pages
						// and no load-more is pending.
						if (!loading && more) {
							loading = true;
							load(Constant.UserInfos.ORDERLIST_LOADMORE, curPage + 1);
						}
					}
				});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh always asks for page 1; its result replaces mData and sets curPage
				// back to 1.
				load(Constant.UserInfos.ORDERLIST_REFRESH, 1);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				// The empty-list placeholder row yields null from getItem, so the instanceof check
				// ignores taps on it.
				if (obj instanceof OrderList) {
					doId = ((OrderList) obj).orderid;
					((OrderListActivity) getActivity()).doId = doId;
					Intent intent = new Intent(getActivity(),
							OrderDetailActivity.class);
					intent.putExtra("id", doId);
					intent.putExtra("type", producttype);
					startActivity(intent);
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getInt returns 0 for a missing key, so both keys should be set in the arguments by
		// whoever creates the fragment.
		producttype = getArguments().getInt("type");
		type = getArguments().getInt("status");
		// The page argument is not used: loadData always requests page 1 as an ORDERLIST task, the
		// only result that also hides the loading view.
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
		doId = null;
	}

	@Override
	protected void loadData(int requestPage) {
		load(Constant.UserInfos.ORDERLIST, 1);
	}

	private void load(int aType, int page) {
		OrderlistTask task = new OrderlistTask(this);
		task.type = aType;
		// The parameter order is page, status filter, product type.
		task.params = new Object[] { page, type, producttype };
		TaskManager.getInstance().addCommand(task);
	}

	/**
	 * Keeps the visible list consistent with the status filter after an order changes elsewhere:
	 * with type 0 the order stays and only its status changes; with type 1 a status of 3 removes
	 * it; with type 6 a status of 4 or 5 updates it in place and 8 removes it. Other combinations
	 * leave the list as it is.
	 */
	public void updateData(String id, int aStatus) {
		if (type == 0) {
			updateStatus(id, aStatus);
			mAdapter.notifyDataSetChanged();
		} else if (type == 1) {
			if (aStatus == 3) {
				for (int i = 0; i < mData.size(); i++) {
					if (mData.get(i).orderid.equals(id)) {
						mData.remove(i);
						mAdapter.notifyDataSetChanged();
						return;
					}
				}
			}
		} else if (type == 6) {
			if (aStatus == 4 || aStatus == 5) {
				updateStatus(id, aStatus);
				mAdapter.notifyDataSetChanged();
			} else if (aStatus == 8) {
				for (int i = 0; i < mData.size(); i++) {
					if (mData.get(i).orderid.equals(id)) {
						mData.remove(i);
						mAdapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}

	/**
	 * Removes only the first order with a matching id, then redraws.
	 */
	public void deleteData(String id){
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).orderid.equals(id)) {
				mData.remove(i);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Changes the status of the first matching order without redrawing, so callers follow it with
	 * notifyDataSetChanged.
	 */
	private void updateStatus(String id, int status) {
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).orderid.equals(id)) {
				mData.get(i).status = status;
				break;
			}
		}
	}

	/**
	 * Clears and refills the same list instance rather than replacing it, so the adapter keeps
	 * reading the object it already holds.
	 */
	private void setData(ArrayList<OrderList> aData) {
		if (mData == null) {
			mData = new ArrayList<OrderList>();
		}
		mData.clear();
		mData.addAll(aData);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Relies on an earlier setData having created mData; load-more can only start after a first
	 * page arrived.
	 */
	private void addData(ArrayList<OrderList> aData) {
		mData.addAll(aData);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Example: curPage 1 and totalpage 3 give true; after two successful load-mores curPage is 3
	 * and this gives false.
	 */
	private void hasMore(int totalpage) {
		if (curPage < totalpage) {
			more = true;
		} else {
			more = false;
		}
	}

	/**
	 * The dialog is created on first use and reused after that.
	 */
	private void showLoading(){
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(getActivity());
		}
		mLoadingDialog.show();
	}

	private void hideLoading(){
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Uses two row kinds: kind 0 is a single no-data placeholder shown while mData is null or
	 * empty, and kind 1 is an order row.
	 */
	private class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports one row for an empty list so that the placeholder is drawn in place of a
			// blank list.
			return mData == null || mData.size() == 0 ? 1 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData == null || mData.size() == 0 ? null : mData
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return mData == null || mData.size() == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			if (viewType == 0) {
				if (convertView == null) {
					convertView = View.inflate(getActivity(),
							R.layout.component_no_data, null);
				}
				convertView.setBackgroundColor(0xffffffff);
			} else {
				if (convertView == null) {
					convertView = View.inflate(getActivity(),
							R.layout.list_item_order, null);
					Button btnDo = (Button) convertView
							.findViewById(R.id.item_btn);
					// The click listener is attached only once per inflated row; the order and
					// action travel in the button tag, which is set again on every bind.
					btnDo.setOnClickListener(mOnClickListener);
				}
				OrderList data = mData.get(position);
				TextView textOrderID = (TextView) convertView
						.findViewById(R.id.item_text_ordernum);
				TextView textOrderTime = (TextView) convertView
						.findViewById(R.id.item_text_ordertime);
				TextView textName = (TextView) convertView
						.findViewById(R.id.item_text_name);
				TextView textStatus = (TextView) convertView
						.findViewById(R.id.item_text_status);
				Button btnDo = (Button) convertView
						.findViewById(R.id.item_btn);
				View viewItem1 = convertView.findViewById(R.id.item_item1);
				ImageView imageLogo = (ImageView) viewItem1
						.findViewById(R.id.item_image_logo);
				TextView textTitle = (TextView) viewItem1
						.findViewById(R.id.item_text_title);
				TextView textSum = (TextView) viewItem1
						.findViewById(R.id.item_text_sum);
				TextView textTotalPrice = (TextView) viewItem1
						.findViewById(R.id.item_text_totalprice);
				TextView itemFirstIndate = (TextView)viewItem1
						.findViewById(R.id.item_indate);
				TextView itemFirstOutdate = (TextView)viewItem1
						.findViewById(R.id.item_outdate);
				TextView itemFirstTotalDays = (TextView)viewItem1
						.findViewById(R.id.total_days);
				LinearLayout layoutItem = (LinearLayout) convertView
						.findViewById(R.id.item_layout_item);
				// A recycled row can still hold the previous order's extra products, so they are
				// cleared before rebuilding.
				layoutItem.removeAllViews();
				// Product 0 fills the fixed item1 views; each product from index 1 on is appended
				// with a one-pixel divider before it.
				if (data.products.size() > 1) {
					for (int i = 1; i < data.products.size(); i++) {
						View viewItem = View
								.inflate(getActivity(),
										R.layout.component_order_item, null);
						ImageView itemlLogo = (ImageView) viewItem
								.findViewById(R.id.item_image_logo);
						TextView itemlTitle = (TextView) viewItem
								.findViewById(R.id.item_text_title);
						TextView itemlSum = (TextView) viewItem
								.findViewById(R.id.item_text_sum);
						TextView itemlTotalPrice = (TextView) viewItem
								.findViewById(R.id.item_text_totalprice);
						TextView itemIndate = (TextView)viewItem
								.findViewById(R.id.item_indate);
						TextView itemOutdate = (TextView)viewItem
								.findViewById(R.id.item_outdate);
						TextView itemTotalDays = (TextView)viewItem
								.findViewById(R.id.total_days);
						ImageLoader.getInstance().displayImage(
								data.products.get(i).logo, itemlLogo,
								Constant.getOptions());
						itemlTitle.setText(data.products.get(i).title);
						itemTotalDays.setText("共"+data.products.get(i).days+"晚");
						itemlSum.setText("数量："
								+ data.products.get(i).buycount);
						itemlTotalPrice.setText(getTotalPrice(
								data.products.get(i).buycount,
								data.products.get(i).pricenow,
								data.products.get(i).days));
						itemIndate.setText("入店："+data.products.get(i).indate);
						itemOutdate.setText("离店："+data.products.get(i).outdate);

						ImageView imageLine = new ImageView(getActivity());
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 1);
						// Layout parameters are in pixels, so the divider's right margin and
						// height are not density-scaled.
						lp.rightMargin = 20;
						imageLine.setLayoutParams(lp);
						imageLine.setBackgroundColor(0xffe6e6e6);
						layoutItem.addView(imageLine);
						layoutItem.addView(viewItem);
					}
				}
				textOrderID.setText("订单号：" + data.ordernum);
				textOrderTime.setText(data.borndate);
				textName.setText(data.sellername);
				// Assumes every order has at least one product.
				ImageLoader.getInstance().displayImage(data.products.get(0).logo, imageLogo, Constant.getOptions());
				textTitle.setText(data.products.get(0).title);
				textSum.setText("数量："+data.products.get(0).buycount);
				textTotalPrice.setText(getTotalPrice(data.products.get(0).buycount,data.products.get(0).pricenow,data.products.get(0).days));
				itemFirstIndate.setText("入店："+data.products.get(0).indate);
				itemFirstOutdate.setText("离店："+data.products.get(0).outdate);
				itemFirstTotalDays.setText("共"+data.products.get(0).days+"晚");
				// Each status sets the label and a button tag "op:orderid" that mOnClickListener
				// reads: status 1 gives op 1, statuses 2 and 3 give op 2 when producttype is 1 and
				// op 0 otherwise, status 4 gives op 3, and statuses 5, 8 and 9 hide the button.
				if (data.status == 1) {
					textStatus.setText("待付款");
					btnDo.setText("付款");
					btnDo.setTag("1:" + data.orderid);
					btnDo.setVisibility(View.VISIBLE);
				} else if (data.status == 2 || data.status == 3) {
					textStatus.setText("已付款");
					if (producttype == 1) {
						btnDo.setText("确认收货并评价");
						btnDo.setTag("2:" + data.orderid);
					} else {
						btnDo.setText("马上消费");
						btnDo.setTag("0:" + data.orderid);
					}
					btnDo.setVisibility(View.VISIBLE);
				} else if (data.status == 4) {
					if (producttype == 1) {
						textStatus.setText("已收货");
					} else {
						textStatus.setText("已消费");
					}
					btnDo.setText("去评价");
					btnDo.setTag("3:" + data.orderid);
					btnDo.setVisibility(View.VISIBLE);
				} else if (data.status == 5) {
					textStatus.setText("已评价");
					btnDo.setVisibility(View.GONE);
				} else if (data.status == 8) {
					textStatus.setText("退款中");
					btnDo.setVisibility(View.GONE);
				} else if (data.status == 9) {
					textStatus.setText("已退款");
					btnDo.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		/**
		 * The price string is taken exactly as BigDecimal and multiplied by count times days.
		 * Example: "199.00", count 2 and 3 days give 199.00 × 6 = "1194.00", with the price's two
		 * decimal places kept.
		 */
		private String getTotalPrice(int count, String price, int days) {
			BigDecimal b1 = new BigDecimal(price);
			BigDecimal b2 = new BigDecimal(count * days);
			return b1.multiply(b2).toString();
		}

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// tag format is "<operation>:<orderid>"
			String[] ss = v.getTag().toString().split(":");
			// Op numbers are the ones written into the tags in getView.
			int op = Integer.parseInt(ss[0]);
			doId = ss[1];
			((OrderListActivity) getActivity()).doId = doId;
			switch (op) {
			case 0: // 马上消费
				Intent itDetail = new Intent(getActivity(),
						OrderDetailActivity.class);
				itDetail.putExtra("id", doId);
				itDetail.putExtra("type", producttype);
				startActivity(itDetail);
				break;
			case 1: // 付款
				Intent itDetailAndPay = new Intent(getActivity(),
						OrderDetailActivity.class);
				itDetailAndPay.putExtra("id", ss[1]);
				itDetailAndPay.putExtra("type", producttype);
				itDetailAndPay.putExtra("op", "pay");
				startActivity(itDetailAndPay);
				break;
			case 2: // 确认收货并评价
				// This listener reads doId when the user confirms, so it posts the order whose
				// button opened the dialog unless doId changed in between.
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showLoading();
						CommonTask taskQe = new CommonTask(OrderListFragment.this);
						taskQe.type = Constant.Column.QRRECEIVED;
						taskQe.param = doId;
						TaskManager.getInstance().addCommand(taskQe);
					}
				};
				new WellarelAlertDialog(getActivity())
						.setMessage("确认收到货品？")
						.setOnCancelClick("取消", null)
						.setOnConfirmClick("确定", listener)
						.show();
				break;
			case 3: // 去评价
				Intent intent = new Intent(getActivity(),
						SubmitCommentActivity.class);
				intent.putExtra("orderid", ss[1]);
				// Request code 1 is what onActivityResult checks to mark the order as reviewed.
				startActivityForResult(intent, 1);
				break;
			}
		}
	};

	@Override
	protected void onTaskCallback(Task task) {
		// Results are passed to mHandler so that the list and views are touched on the thread
		// whose looper the handler was built with, the one that created the fragment.
		Message msg = new Message();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}

	/**
	 * Handler(Callback) binds to the looper of the thread that constructs the fragment, because
	 * the field is set up during construction.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			// The view is gone once the user has left the screen, so a late result is dropped.
			if (getView() == null) {
				return false;
			}
			if (task.type == Constant.UserInfos.ORDERLIST) {
				// "0000" is the only response code treated as success in every branch.
				if("0000".equals(task.rspCode)){
					setData((ArrayList<OrderList>) task.resData);
					curPage = 1;
					hasMore(((OrderlistTask) task).totalpage);
					mListView.setVisibility(View.VISIBLE);
					getView().findViewById(R.id.loading).setVisibility(View.GONE);
				}else{
					// A failed first load is handed to the base class's reload(0), and the loading
					// view stays up.
					reload(0);
				}
			} else if (task.type == Constant.UserInfos.ORDERLIST_REFRESH) {
				if ("0000".equals(task.rspCode)) {
					setData((ArrayList<OrderList>) task.resData);
					curPage = 1;
					hasMore(((OrderlistTask) task).totalpage);
				} else {
					Toast.makeText(getActivity(), task.rspDesc,
							Toast.LENGTH_SHORT).show();
				}
				mListView.onRefreshComplete();
			} else if (task.type == Constant.UserInfos.ORDERLIST_LOADMORE) {
				if ("0000".equals(task.rspCode)) {
					addData((ArrayList<OrderList>) task.resData);
					// curPage moves forward only on success, so a retry after a failure asks for
					// the same page again.
					curPage += 1;
					hasMore(((OrderlistTask) task).totalpage);
				} else {
					Toast.makeText(getActivity(), task.rspDesc,
							Toast.LENGTH_SHORT).show();
				}
				// Cleared on success and on failure alike, so the next scroll to the end can try
				// again.
				loading = false;
			} else if (task.type == Constant.Column.QRRECEIVED) {
				hideLoading();
				//确认收货
				if ("0000".equals(task.rspCode)) {
					// Status 4 is the received state shown in getView as "去评价".
					updateStatus(doId, 4);
					mAdapter.notifyDataSetChanged();
					// Other screens can listen for this broadcast to learn that receipt was
					// confirmed.
					getActivity().sendBroadcast(
							new Intent(Constant.Broadcast.RECEIVE_SUCCESS));
					Intent intent = new Intent(
							getActivity(), SubmitCommentActivity.class);
					intent.putExtra("orderid", doId);
					startActivityForResult(intent, 1);
				} else {
					ToastUtils.showToast(task.rspDesc);
				}
			}
			return false;
		}
	});

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from the comment screen marks the order in doId as reviewed, status 5,
		// which hides its button.
		if (requestCode == 1 && resultCode == 1) {
			updateStatus(doId, 5);
			mAdapter.notifyDataSetChanged();
		}
	}
}
