/*
 * Lists one seller's products or rooms in a pull-to-refresh list that has pulling turned off.
 * onCreate reads type, sellerid and producttype from the arguments. onActivityCreated shows the
 * loading view and calls loadData, which queues a product-list task for up to 40 items. The result
 * passes through onTaskCallback to mHandler. A "0000" response is stored in products, bound to a
 * new adapter, and the loading view is hidden; any other code calls reload(0).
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

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.ProductDetailActivity;
import com.wellarel.hotel.adapter.CommodityAdapter;
import com.wellarel.hotel.adapter.RoomAdapter;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.ProductList;
import com.wellarel.hotel.bean.ProductParam;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.task.ProductListTask;
import com.wellarel.hotel.task.param.ProductListTaskParam;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 商家详细页 商品/住房
 *
 */
public class SellerDetailProductFragment extends BaseFragment {
	private PullToRefreshListView listView;
	private View mLoading;
	private ProductList products;
	private String sellerid;
	private int type;
	/**
	 * A value of 2 selects RoomAdapter and any other value selects CommodityAdapter. It is also
	 * sent as the request's product type.
	 */
	private int productType = 1;// 1:产品(默认) 2：酒店

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The fragment must be created with an arguments Bundle. Missing keys fall back to 0, ""
		// and 1.
		type = getArguments().getInt("type", 0);
		sellerid = getArguments().getString("sellerid", "");
		productType = getArguments().getInt("producttype",1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_refresh, null);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.fragment_listview);
		mLoading = view.findViewById(R.id.loading);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mLoading.setVisibility(View.VISIBLE);
		loadData(0);
	}

	private void initListView() {
		if(productType == 2){
			// Each successful result sets a new adapter, replacing the previous one.
			listView.setAdapter(new RoomAdapter(getActivity(), products.products));
		}else{
			listView.setAdapter(new CommodityAdapter(getActivity(),
					products.products));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// List items that are not ProductParam are ignored.
				if (item instanceof ProductParam) {
					ProductParam product = (ProductParam) item;
					// This branches on the item's own producttype, not the fragment's. A value of
					// 1 opens the product detail, and any other value finishes the host activity.
					if(product.producttype == 1){//产品详细
						Intent intent = new Intent(getActivity(),
								ProductDetailActivity.class);
						intent.putExtra("productid", product.productId);
						startActivity(intent);
					}else{//住房
						getActivity().finish();
					}
					
				}
			}
		});
		// Pulling is disabled because only one page is ever requested.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onTaskCallback(Task task) {
		// obtainMessage takes a message from the pool with mHandler already set as its target, so
		// sendToTarget delivers it there.
		Message msg = mHandler.obtainMessage();
		msg.obj = task;
		msg.sendToTarget();
	}

	// /////////////////
	// handler
	// /////////////////
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			if (task.type == Constant.Column.PRODUCTLIST) {
				if ("0000".equals(task.rspCode)) {
					products = (ProductList) task.resData;
					initListView();
					mLoading.setVisibility(View.GONE);
				} else {
					reload(0);
				}
			}
			return false;
		}
	});

	@Override
	protected void loadData(int requestType) {
		ProductListTask task = new ProductListTask(this);
		task.type = Constant.Column.PRODUCTLIST;
		ProductListTaskParam param = new ProductListTaskParam();
		// A single request of 40 items; no further pages are requested.
		param.pageSize = 40;
		param.sellerid = sellerid;
		param.producttype = productType;
		// Only type 1 adds the isspecial filter. Other types send no value for it.
		if (type == 1) {
			param.isspecial = "是";
		}
		task.param = param;
		TaskManager.getInstance().addCommand(task);
	}

}
