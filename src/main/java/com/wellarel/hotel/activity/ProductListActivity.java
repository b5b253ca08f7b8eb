/*
 * Shows a paged, sortable and filterable product list for the category id passed in the intent.
 * Startup first fetches the filter options, and only when that succeeds does it request page 1 of
 * the products; that reply builds the list, the sort popup and the filter button. Every request is
 * a task whose callback is posted to mHandler, which routes each reply by task type and by way,
 * the current request mode. The sort and filter fields are copied into each request, so changing
 * them and calling reloadProduct restarts from page 1 with the new settings.
 */
package com.wellarel.hotel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarel.hotel.R;
import com.wellarel.hotel.adapter.CommodityAdapter;
import com.wellarel.hotel.adapter.FilterFirstAdapter;
import com.wellarel.hotel.adapter.FilterSecondAdapter;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.FilterParam;
import com.wellarel.hotel.bean.ProductBrand;
import com.wellarel.hotel.bean.ProductList;
import com.wellarel.hotel.bean.ProductParam;
import com.wellarel.hotel.bean.Range;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.FilterDialog;
import com.wellarel.hotel.task.ProductBrandListTask;
import com.wellarel.hotel.task.ProductListTask;
import com.wellarel.hotel.task.param.ProductListTaskParam;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 商品列表页面
 * 
 */
public class ProductListActivity extends BaseActivity {
	private View mSortView;
	private PullToRefreshListView mListView;
	private CommodityAdapter mAdapter;
	private FilterDialog mFilterDialog;

	private String categoryid;
	/**
	 * Row order here is the order the sort popup shows and the index its click handler switches
	 * on.
	 */
	private final String[] SORTS = new String[] { "默认排序", "价格最低", "价格最高", "评分最高", "销量最高" };
	/**
	 * Category order fixes the index meaning in the filter dialog callbacks: 0 prices, 1
	 * coinreturns, 2 productBrands, 3 coinprices of filterParam.
	 */
	private final String[] FILTER_CATEGORY = new String[] { "价格", "返积分", "品牌", "换购积分" };
	/**
	 * These defaults equal what sort row 0 sets, matching SortAdapter's initial selection of row
	 * 0.
	 */
	private int sortfield = 4;
	private int sorttype = 2;
	/**
	 * -1 for every bound, and the empty brand id below, are the values the prepended catch-all
	 * filter entries give when parsed, so an untouched filter and choosing those entries send the
	 * same request.
	 */
	private int pricemin = -1;
	private int pricemax = -1;
	private int coinpricemin = -1;
	private int coinpricemax = -1;
	private int coinreturnmin = -1;
	private int coinreturnmax = -1;
	private String productbrandid = "";

	/**
	 * Last page loaded; it advances only when a load-more reply succeeds, and a first load or
	 * refresh puts it back to 1.
	 */
	private int curPage = 1;
	/**
	 * Set by hasMore; together with loading it gates the next load-more request.
	 */
	private boolean more;
	private boolean loading;

	/**
	 * One task per request kind, kept so the previous one can have its listener cleared when a new
	 * one of the same kind is sent.
	 */
	private ProductListTask loadTask;
	private ProductListTask refreshTask;
	private ProductListTask loadMoreTask;
	// 当前请求方式：1 首次加载，2 下拉刷新，3 加载更多
	private int way;

	/**
	 * Filter options from the brand-list reply, with a catch-all entry added at index 0 of each
	 * list; set before the filter button is wired.
	 */
	private FilterParam filterParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productlist);

		categoryid = getIntent().getStringExtra("categoryid");

		initTitle(1, null);
		initSearch(1);

		// Flag 0 starts with the filter options; the product list follows from the handler once
		// they arrive.
		loadData(0);
	}

	@Override
	protected void loadData(int flag) {
		// Flag 0 fetches the filter options; any other flag loads page 1 of the products and marks
		// the mode as first load.
		if (flag == 0) {
			ProductBrandListTask task = new ProductBrandListTask(this);
			task.type = Constant.Column.PRODUCTBRANDLIST;
			task.params = new Object[] { 1, 1, 1, 1 };
			TaskManager.getInstance().addCommand(task);
		} else {
			loadProducts();
			// Setting way after queueing still precedes the reply, because replies reach mHandler
			// as posted messages handled after this method returns.
			way = 1;
		}
	}

	/**
	 * 重新加载
	 */
	private void reloadProduct() {
		// Before the first successful load there is no adapter or list view yet, so only the
		// loading view is shown.
		if (mAdapter != null) {
			mAdapter.setData(null);
			mListView.onRefreshComplete();
			mListView.setVisibility(View.INVISIBLE);
		}
		// Shows the spinner part of the loading view, hides its retry part and clears its click
		// listener.
		View v = this.findViewById(R.id.loading);
		v.findViewById(R.id.load_loading).setVisibility(View.VISIBLE);
		v.findViewById(R.id.load_reload).setVisibility(View.GONE);
		v.setOnClickListener(null);
		v.setVisibility(View.VISIBLE);

		loadProducts();
		way = 1;
	}

	private void loadProducts() {
		if (loadTask != null) {
			loadTask.listener = null;
		}
		// Once way is 1 the handler drops a pending load-more reply, so it must not block paging.
		loading = false;
		loadTask = new ProductListTask(this);
		loadTask.type = Constant.Column.PRODUCTLIST;
		// Always page 1, built from the current sort and filter fields.
		loadTask.param = getProductListParam(1);
		TaskManager.getInstance().addCommand(loadTask);
	}

	private void refreshProducts() {
		if (refreshTask != null) {
			refreshTask.listener = null;
		}
		refreshTask = new ProductListTask(this);
		refreshTask.type = Constant.Column.PRODUCTLIST_REFRESH;
		refreshTask.param = getProductListParam(1);
		TaskManager.getInstance().addCommand(refreshTask);
	}

	/**
	 * The argument is the page to request; the curPage field changes only when the reply succeeds.
	 */
	private void loadMoreProducts(int curPage) {
		if (loadMoreTask != null) {
			loadMoreTask.listener = null;
		}
		loadMoreTask = new ProductListTask(this);
		loadMoreTask.type = Constant.Column.PRODUCTLIST_LOADMORE;
		loadMoreTask.param = getProductListParam(curPage);
		TaskManager.getInstance().addCommand(loadMoreTask);
	}

	/**
	 * Copies the current sort and filter values into a new parameter object for one request;
	 * producttype is fixed at 1.
	 */
	private ProductListTaskParam getProductListParam(int curPage) {
		ProductListTaskParam param = new ProductListTaskParam();
		param.pageNo = curPage;
		param.categoryid = categoryid;
		param.producttype = 1;
		param.sortfield = sortfield;
		param.sorttype = sorttype;
		param.pricemin = pricemin;
		param.pricemax = pricemax;
		param.coinpricemin = coinpricemin;
		param.coinpricemax = coinpricemax;
		param.coinreturnmin = coinreturnmin;
		param.coinreturnmax = coinreturnmax;
		param.productbrandid = productbrandid;
		return param;
	}

	/**
	 * On the first successful load this wires the sort popup, filter button and list listeners;
	 * later calls only swap the adapter data. Both paths end by showing the list and hiding the
	 * loading view.
	 */
	private void initView(ArrayList<ProductParam> data) {
		if (mAdapter == null) {
			mSortView = findViewById(R.id.productlist_sort);
			// Tapping the overlay itself closes the sort popup.
			mSortView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mSortView.setVisibility(View.GONE);
				}
			});
			// 排序弹出层
			findViewById(R.id.productlist_btn_sort).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSortView.getVisibility() == View.GONE) {
						mSortView.setVisibility(View.VISIBLE);
					} else {
						mSortView.setVisibility(View.GONE);
					}
				}
			});
			ListView listviewSort = (ListView) mSortView.findViewById(R.id.popupwindow_listview);
			listviewSort.setAdapter(new SortAdapter());
			listviewSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Rows 1 and 2 share sortfield 1 and differ only in sorttype; rows 3 and 4 use
					// fields 3 and 2 with sorttype 2.
					switch (arg2) {
					case 0:
						sortfield = 4;
						sorttype = 2;
						break;
					case 1:
						sortfield = 1;
						sorttype = 1;
						break;
					case 2:
						sortfield = 1;
						sorttype = 2;
						break;
					case 3:
						sortfield = 3;
						sorttype = 2;
						break;
					case 4:
						sortfield = 2;
						sorttype = 2;
						break;
					}

					// Highlights the chosen row and shows its label on the sort button before
					// clearing the list and reloading page 1.
					SortAdapter adapter = (SortAdapter) arg0.getAdapter();
					adapter.setSelect(arg2);
					TextView textSort = (TextView) findViewById(R.id.productlist_btn_sort);
					textSort.setText(SORTS[arg2]);

					mSortView.setVisibility(View.GONE);
					reloadProduct();
				}
			});

			findViewById(R.id.productlist_btn_filter).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFilterPop();

					mSortView.setVisibility(View.GONE);
				}
			});

			mListView = (PullToRefreshListView) this.findViewById(R.id.listview);
			mListView.setPullToRefreshOverScrollEnabled(false);
			mAdapter = new CommodityAdapter(this, data);
			mListView.setAdapter(mAdapter);
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					refreshProducts();
					way = 2;
				}
			});
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Fires whenever scrolling comes to rest, wherever the list is, so more and
					// loading are the only guards against repeated requests; loading stays true
					// until a load-more reply is handled, a refresh succeeds or loadProducts runs.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && more && !loading) {
						loading = true;
						// Example: with curPage 2 this asks for page 3; if that fails curPage
						// stays 2 and the next idle scroll asks for page 3 again.
						loadMoreProducts(curPage + 1); // 加载下一页
						way = 3;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}
			});
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// getItemAtPosition counts any rows the list adds around the adapter's data,
					// so the instanceof check skips anything that is not a product.
					Object obj = arg0.getItemAtPosition(arg2);
					if (obj instanceof ProductParam) {
						ProductParam param = (ProductParam) obj;
						doClickList(1, param.productId);
					}
				}
			});
		} else {
			mAdapter.setData(data);
		}

		this.findViewById(R.id.listview).setVisibility(View.VISIBLE);
		this.findViewById(R.id.loading).setVisibility(View.GONE);
	}

	// 过滤的弹出层
	private void showFilterPop() {
		// The dialog and its listener are built once and reused. filterParam is read only inside
		// the callbacks, and this method is reached only from the filter button wired in initView.
		if (mFilterDialog == null) {
			mFilterDialog = new FilterDialog(this, FILTER_CATEGORY);
			mFilterDialog.setOnSelectListener(new FilterDialog.OnSelectListener() {
				@Override
				public void onNext(FilterSecondAdapter adapter, int position, int select) {
					// position follows FILTER_CATEGORY order; select is passed through to the
					// second-level adapter.
					switch (position) {
					case 0:
						adapter.setData(filterParam.prices, select);
						break;
					case 1:
						adapter.setData(filterParam.coinreturns, select);
						break;
					case 2:
						adapter.setData(filterParam.productBrands, select);
						break;
					case 3:
						adapter.setData(filterParam.coinprices, select);
						break;
					}
				}

				@Override
				public void onCancel(FilterFirstAdapter adapter, int[] selects) {
					// Builds one summary label per category; selects holds one chosen index per
					// category in FILTER_CATEGORY order. A range whose max is "-1" gets the
					// catch-all label, otherwise min-max, e.g. min "100" and max "200" give
					// "100-200".
					String[] s = new String[selects.length];
					Range rangePrices = filterParam.prices.get(selects[0]);
					if ("-1".equals(rangePrices.max)) {
						s[0] = "全部";
					} else {
						s[0] = rangePrices.min + "-" + rangePrices.max;
					}

					Range rangeCoinreturns = filterParam.coinreturns.get(selects[1]);
					if ("-1".equals(rangeCoinreturns.max)) {
						s[1] = "全部";
					} else {
						s[1] = rangeCoinreturns.min + "-" + rangeCoinreturns.max;
					}

					// Brands have no range, so the chosen brand's title is the label.
					s[2] = filterParam.productBrands.get(selects[2]).title;

					Range rangeCoinprices = filterParam.coinprices.get(selects[3]);
					if ("-1".equals(rangeCoinprices.max)) {
						s[3] = "全部";
					} else {
						s[3] = rangeCoinprices.min + "-" + rangeCoinprices.max;
					}

					adapter.setSelectDatas(s);
				}

				@Override
				public void onFinish(int[] selects) {
					// Parses the chosen range strings into the request bounds; index 0, the
					// prepended entry, parses to -1 and -1, the same as the field defaults.
					Range rangePrices = filterParam.prices.get(selects[0]);
					pricemin = Integer.parseInt(rangePrices.min);
					pricemax = Integer.parseInt(rangePrices.max);

					Range rangeCoinreturns = filterParam.coinreturns.get(selects[1]);
					coinreturnmin = Integer.parseInt(rangeCoinreturns.min);
					coinreturnmax = Integer.parseInt(rangeCoinreturns.max);

					// Index 0 yields the empty brand id of the prepended catch-all.
					productbrandid = filterParam.productBrands.get(selects[2]).productBrandId;

					Range rangeCoinprices = filterParam.coinprices.get(selects[3]);
					coinpricemin = Integer.parseInt(rangeCoinprices.min);
					coinpricemax = Integer.parseInt(rangeCoinprices.max);

					// Applying a filter clears the list and restarts from page 1.
					reloadProduct();
				}
			});
		}
		mFilterDialog.show();
	}

	/**
	 * 判断是否有更多数据
	 * 
	 * @param totalpage
	 */
	private void hasMore(int totalpage) {
		// Example: after page 2 of 3, 2 < 3 so more is true; after page 3, 3 < 3 fails and more
		// becomes false.
		if (curPage < totalpage) {
			more = true;
		} else {
			more = false;
		}
	}

	@Override
	protected void onTaskCallback(Task task) {
		Message msg = new Message();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			// First-load replies are always handled; failure calls reload with 1, the flag
			// loadData uses for products.
			if (task.type == Constant.Column.PRODUCTLIST) {
				if ("0000".equals(task.rspCode)) {
					ProductList data = (ProductList) task.resData;
					curPage = 1;
					hasMore(((ProductListTask) task).totalpage);
					initView(data.products);
				} else {
					reload(1);
				}
			} else if (way != 1 && task.type == Constant.Column.PRODUCTLIST_REFRESH) {
				if ("0000".equals(task.rspCode)) {
					ProductList data = (ProductList) task.resData;
					curPage = 1;
					hasMore(((ProductListTask) task).totalpage);
					mAdapter.setData(data.products);

					// A refresh resets to page 1, so any load-more still in flight is detached so
					// it cannot append a stale page, and loading is cleared for the next page.
					if (loadMoreTask != null) {
						loadMoreTask.listener = null;
					}
					loading = false;
				} else {
					Toast.makeText(ProductListActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
				}

				// Ends the pull-to-refresh indicator whether or not the refresh succeeded.
				mListView.onRefreshComplete();
			} else if (way != 1 && task.type == Constant.Column.PRODUCTLIST_LOADMORE) {
				if ("0000".equals(task.rspCode)) {
					ProductList data = (ProductList) task.resData;
					// The page number moves forward only once a page has arrived, and hasMore then
					// uses the new value.
					curPage++;
					hasMore(((ProductListTask) task).totalpage);
					mAdapter.addData(data.products);
				} else {
					Toast.makeText(ProductListActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
				}

				// Cleared on success and failure alike so the next idle scroll can request a page.
				loading = false;
			} else if (task.type == Constant.Column.PRODUCTBRANDLIST) {
				if ("0000".equals(task.rspCode)) {
					filterParam = (FilterParam) task.resData;

					// Each list that came back gets a catch-all entry at index 0: an empty brand
					// id, or a range from "-1" to "-1". Null lists are left as they are.
					if (filterParam.productBrands != null) {
						ProductBrand brand = new ProductBrand();
						brand.productBrandId = "";
						brand.title = "全部";
						filterParam.productBrands.add(0, brand);
					}

					if (filterParam.prices != null) {
						Range range = new Range();
						range.min = "-1";
						range.max = "-1";
						filterParam.prices.add(0, range);
					}
					if (filterParam.coinprices != null) {
						Range range = new Range();
						range.min = "-1";
						range.max = "-1";
						filterParam.coinprices.add(0, range);
					}
					if (filterParam.coinreturns != null) {
						Range range = new Range();
						range.min = "-1";
						range.max = "-1";
						filterParam.coinreturns.add(0, range);
					}

					// Products are requested only after the filter options arrive.
					loadData(1);
				} else {
					// Failure calls reload with 0, the flag loadData uses for the filter options.
					reload(0);
				}
			}
			// Returning false lets the Handler go on to its own handleMessage, which a plain
			// Handler leaves empty.
			return false;
		}
	});

	/**
	 * Rows of the sort popup; the selected row gets a different text color, and select starts at
	 * 0, the default sort row.
	 */
	private class SortAdapter extends BaseAdapter {

		private int select;

		public void setSelect(int select) {
			this.select = select;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return SORTS.length;
		}

		@Override
		public Object getItem(int arg0) {
			return SORTS[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Reuses a recycled row when the list supplies one; only the text and color are set
			// per position.
			if (arg1 == null) {
				arg1 = View.inflate(ProductListActivity.this, R.layout.list_item_sort_product, null);
			}
			TextView textview = (TextView) arg1.findViewById(R.id.item_text);
			textview.setText(SORTS[arg0]);
			if (arg0 == select) {
				textview.setTextColor(0xFF099FDE);
			} else {
				textview.setTextColor(0xFF666666);
			}
			return arg1;
		}
	}
}
