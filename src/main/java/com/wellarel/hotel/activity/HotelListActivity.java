/*
 * Shows a sortable, filterable hotel list that pages as the user scrolls. On create it first asks
 * for the filter options. When they arrive, a 全部 entry is put at the head of each option list and
 * the first page of hotels is asked for. Every task result is posted from onTaskCallback to
 * mHandler and dispatched by task type: a first-page result builds or refills the list, a refresh
 * result replaces the rows, and a load-more result appends to them. All requests take the current
 * sort and filter fields through getProductListParam.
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
import com.wellarel.hotel.task.HotelListTask;
import com.wellarel.hotel.task.ProductBrandListTask;
import com.wellarel.hotel.task.param.ProductListTaskParam;
import com.wellarel.hotel.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 商品列表界面
 * 
 */
public class HotelListActivity extends BaseActivity {
	/**
	 * Null until the first successful first-page result; initView builds all views and listeners
	 * only while it is null, and reloadProduct touches the list only once it is set.
	 */
	private CommodityAdapter mAdapter;
	private PullToRefreshListView mListView;

	private View mSortView, mPriceView;
	private FilterDialog mFilterDialog;

	/**
	 * A position in this array is the same position SortAdapter shows and the sort click handler
	 * switches on.
	 */
	private final String[] SORTS = { "附近", "价格最低", "价格最高", "评分最高", "销量最高" };
	/**
	 * The order of these five categories is the index used by onNext and by the selects arrays in
	 * onCancel and onFinish.
	 */
	private final String[] FILTER_CATEGORY = { "价格", "返积分", "品牌", "换购积分", "是否需预订" };
	/**
	 * Filled with three labels in onCreate; the chosen label itself becomes isneedbook.
	 */
	private final ArrayList<String> S_NEEDBOOK = new ArrayList<String>();

	/**
	 * Set only when the brand list task succeeds, and the first page is asked for only after that,
	 * so the price popup and filter dialog read it once it is set.
	 */
	private FilterParam filterParam;
	private String categoryid;
	private String starlevel;
	private String citycode;
	/**
	 * sortfield 0 is the 附近 option: it asks for a 100-item page and load-more never runs for it.
	 */
	private int sortfield = 0;
	private int sorttype = 2;
	/**
	 * -1 is the bound every prepended 全部 range carries, so these bounds start as if 全部 were
	 * chosen.
	 */
	private int pricemin = -1;
	private int pricemax = -1;
	private int coinpricemin = -1;
	private int coinpricemax = -1;
	private int coinreturnmin = -1;
	private int coinreturnmax = -1;
	/**
	 * The prepended 全部 brand has an empty id, the same as this start value.
	 */
	private String productbrandid = "";
	private String isneedbook = "";

	private int curPage = 1;// 加载商品列表时传的当前页
	/**
	 * 1 after a first-page load, 2 after a pull to refresh, 3 after a load-more; while it is 1 the
	 * handler drops refresh and load-more results.
	 */
	private int way;
	/**
	 * Set by hasMore from curPage and the page total; load-more runs only while it is true.
	 */
	private boolean more;
	/**
	 * Blocks a second load-more while one is pending. It is cleared when the load-more result
	 * arrives, whether it failed or not, and when a first-page load or a refresh drops that result.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productlist);
		// Either may be null if the extra is absent; both are passed unchanged in every list
		// request.
		categoryid = getIntent().getStringExtra("categoryid");
		starlevel = getIntent().getStringExtra("starlevel");
		S_NEEDBOOK.add("全部");
		S_NEEDBOOK.add("否");
		S_NEEDBOOK.add("是");
		
		citycode = Constant.getCitycode();
		if( citycode == null ){
			citycode = "440100"; //（广州）
		}

		initTitle(1, null);
		initSearch(2);

		// Request type 0 asks for the filter options; products are asked for only once they have
		// arrived.
		loadData(0);

	}

	@Override
	protected void loadData(int requestType) {
		// 加载商品列表
		if (requestType == 0) {
			ProductBrandListTask task = new ProductBrandListTask(this);
			task.type = Constant.Column.PRODUCTBRANDLIST;
			task.params = new Object[] { 1, 1, 1, 1 };
			TaskManager.getInstance().addCommand(task);
		} else {
			loadProducts();
			way = 1;
		}
	}

	/** 重新加载商品列表，清空适配器数据，显示加载视图 */
	private void reloadProduct() {
		if (mAdapter != null) {
			// Empties the old rows so results for the previous sort or filter do not stay visible,
			// and ends any pull in progress.
			mAdapter.setData(null);
			mListView.onRefreshComplete();
			mListView.setVisibility(View.INVISIBLE);
		}

		View v = findViewById(R.id.loading);
		v.findViewById(R.id.load_loading).setVisibility(View.VISIBLE);
		v.findViewById(R.id.load_reload).setVisibility(View.GONE);
		v.setOnClickListener(null);
		v.setVisibility(View.VISIBLE);
		loadProducts();
		// Back to way 1, so a refresh or load-more result made with the old settings is dropped.
		way = 1;
	}

	private HotelListTask loadTask;

	/** 加载第一页商品 */
	private void loadProducts() {
		// Detaches the replaced task from this activity before a new first-page task takes its
		// place. refreshProducts and loadMoreProducts do the same for their own tasks.
		if (loadTask != null) {
			loadTask.listener = null;
		}
		// Once way is 1 the handler drops a pending load-more result, so it must not block paging.
		loading = false;
		loadTask = new HotelListTask(this);
		loadTask.type = Constant.Column.HOTELLIST;
		// Always page 1; curPage is reset to 1 when this result arrives.
		loadTask.param = getProductListParam(1);
		TaskManager.getInstance().addCommand(loadTask);
	}

	private HotelListTask refreshTask;

	/** 重新刷新商品数据 */
	private void refreshProducts() {
		if (refreshTask != null) {
			refreshTask.listener = null;
		}
		refreshTask = new HotelListTask(this);
		refreshTask.type = Constant.Column.HOTELLIST_REFRESH;
		refreshTask.param = getProductListParam(1);
		// Its result goes to the refresh branch, which swaps rows instead of rebuilding the views.
		TaskManager.getInstance().addCommand(refreshTask);
	}

	private HotelListTask loadMoreTask;

	private void loadMoreProducts(int page) {
		if (loadMoreTask != null) {
			loadMoreTask.listener = null;
		}
		loadMoreTask = new HotelListTask(this);
		loadMoreTask.type = Constant.Column.HOTELLIST_LOADMORE;
		// Callers pass curPage + 1; curPage itself advances only when this page arrives
		// successfully.
		loadMoreTask.param = getProductListParam(page);
		TaskManager.getInstance().addCommand(loadMoreTask);
	}

	private ProductListTaskParam getProductListParam(int page) {
		ProductListTaskParam param = new ProductListTaskParam();
		param.pageNo = page;
		// Only the 附近 sort sets pageSize, to 100; other sorts keep whatever pageSize a new
		// ProductListTaskParam holds and page with load-more.
		if (sortfield == 0)
			param.pageSize = 100;
		param.categoryid = categoryid;

		param.sortfield = sortfield;
		param.sorttype = sorttype;

		param.pricemin = pricemin;
		param.pricemax = pricemax;

		param.coinpricemin = coinpricemin;
		param.coinpricemax = coinpricemax;

		param.coinreturnmin = coinreturnmin;
		param.coinreturnmax = coinreturnmax;

		param.productbrandid = productbrandid;
		param.starlevel = starlevel;
		param.isneedbook = isneedbook;

		param.citycode = citycode;

		return param;
	}

	@SuppressWarnings("unchecked")
	private void initView(ArrayList<ProductParam> data) {
		if (mAdapter == null) {

			mSortView = findViewById(R.id.productlist_sort);
			mSortView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSortView.setVisibility(View.GONE);
				}
			});

			// Toggles the sort popup and closes the price popup, so at most one of the two is
			// open.
			findViewById(R.id.productlist_btn_sort).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSortView.getVisibility() == View.GONE) {
						mSortView.setVisibility(View.VISIBLE);
					} else {
						mSortView.setVisibility(View.GONE);
					}

					if (mPriceView.getVisibility() == View.VISIBLE) {
						mPriceView.setVisibility(View.GONE);
					}
				}
			});

			ListView listviewSort = (ListView) mSortView.findViewById(R.id.popupwindow_listview);
			listviewSort.setAdapter(new SortAdapter());
			listviewSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Maps a position to sortfield and sorttype: 价格最低 at 1 gives 1 and 1, 价格最高 at
					// 2 gives 1 and 2. Rating uses sortfield 3 and sales 2, not list order.
					switch (position) {
					// 附近
					case 0:
						sortfield = 0;
						sorttype = 1;
						break;
					// 价格最低
					case 1:
						sortfield = 1;
						sorttype = 1;
						break;
					// 价格最高
					case 2:
						sortfield = 1;
						sorttype = 2;
						break;
					// 评分最高
					case 3:
						sortfield = 3;
						sorttype = 2;
						break;
					// 销量最高
					case 4:
						sortfield = 2;
						sorttype = 2;
						break;

					}
					SortAdapter adapter = (SortAdapter) parent.getAdapter();
					adapter.setSelect(position);
					TextView textSort = (TextView) findViewById(R.id.productlist_btn_sort);
					textSort.setText(SORTS[position]);
					mSortView.setVisibility(View.GONE);
					// Asks for page 1 again under the new sort and sets way back to 1.
					reloadProduct();
				}
			});

			mPriceView = findViewById(R.id.productlist_price);
			mPriceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPriceView.setVisibility(View.GONE);
				}
			});

			ListView listviewPrice = (ListView) mPriceView.findViewById(R.id.popupwindow_listview);
			listviewPrice.setAdapter(new PriceAdapter());
			listviewPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes filterParam.prices; position 0 is the 全部 range, whose "-1"
					// bounds parse to -1.
					Range rangePrices = filterParam.prices.get(position);
					pricemin = Integer.parseInt(rangePrices.min);
					pricemax = Integer.parseInt(rangePrices.max);
					PriceAdapter adapter = (PriceAdapter) parent.getAdapter();
					adapter.setSelect(position);
					mPriceView.setVisibility(View.GONE);
					reloadProduct();
				}
			});

			// This button opens the price popup, not FilterDialog.
			findViewById(R.id.productlist_btn_filter).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPriceView.getVisibility() == View.GONE) {
						mPriceView.setVisibility(View.VISIBLE);
					} else {
						mPriceView.setVisibility(View.GONE);
					}

					if (mSortView.getVisibility() == View.VISIBLE) {
						mSortView.setVisibility(View.GONE);
					}
				}
			});

			mListView = (PullToRefreshListView) findViewById(R.id.listview);
			mListView.setPullToRefreshOverScrollEnabled(false);
			mListView.setAdapter(mAdapter = new CommodityAdapter(this, data));

			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					refreshProducts();
					// Set to 2 so the handler accepts this refresh result.
					way = 2;
				}
			});

			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// Runs only when scrolling stops; sortfield > 0 keeps the 附近 list from
						// paging, and loading stops a second request for the same page. With
						// curPage 2 this asks for page 3.
						if (more && !loading && sortfield > 0) {
							loading = true;

							loadMoreProducts(curPage + 1);
							way = 3;
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Object obj = parent.getItemAtPosition(position);
					// Only rows whose item is a ProductParam open a detail screen.
					if (obj instanceof ProductParam) {
						ProductParam param = (ProductParam) obj;
						doClickList(2, param.productId);
					}
				}
			});

		} else {
			mAdapter.setData(data);
		}

		findViewById(R.id.listview).setVisibility(View.VISIBLE);
		findViewById(R.id.loading).setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	private void showFilter() {
		if (mFilterDialog == null) {
			mFilterDialog = new FilterDialog(this, FILTER_CATEGORY);
			mFilterDialog.setOnSelectListener(new FilterDialog.OnSelectListener() {
				@Override
				public void onNext(FilterSecondAdapter adapter, int index, int select) {
					// index is the category position in FILTER_CATEGORY; select is that category's
					// current choice, passed on to the second-level adapter.
					switch (index) {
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
					case 4:
						adapter.setData(S_NEEDBOOK, select);
						break;
					default:
						break;
					}
				}

				@Override
				public void onCancel(FilterFirstAdapter adapter, int[] selects) {
					// Builds one summary label per category; a range whose max is "-1" shows 全部,
					// otherwise min "100" and max "300" show "100-300".
					String[] labels = new String[selects.length];
					Range rangePrices = filterParam.prices.get(selects[0]);
					if ("-1".equals(rangePrices.max)) {
						labels[0] = "全部";
					} else {
						labels[0] = rangePrices.min + "-" + rangePrices.max;
					}
					Range rangeCoinreturns = filterParam.coinreturns.get(selects[1]);
					if ("-1".equals(rangeCoinreturns.max)) {
						labels[1] = "全部";
					} else {
						labels[1] = rangeCoinreturns.min + "-" + rangeCoinreturns.max;
					}
					labels[2] = filterParam.productBrands.get(selects[2]).title;

					Range rangeCoinprices = filterParam.coinprices.get(selects[3]);
					if ("-1".equals(rangeCoinprices.max)) {
						labels[3] = "全部";
					} else {
						labels[3] = rangeCoinprices.min + "-" + rangeCoinprices.max;
					}

					labels[4] = S_NEEDBOOK.get(selects[4]);

					adapter.setSelectDatas(labels);
				}

				@Override
				public void onFinish(int[] selects) {
					// Applies all five choices before one reload; parseInt turns a "-1" bound into
					// -1.
					Range rangePrices = filterParam.prices.get(selects[0]);
					pricemin = Integer.parseInt(rangePrices.min);
					pricemax = Integer.parseInt(rangePrices.max);

					Range rangeCoinreturns = filterParam.coinreturns.get(selects[1]);
					coinreturnmin = Integer.parseInt(rangeCoinreturns.min);
					coinreturnmax = Integer.parseInt(rangeCoinreturns.max);

					productbrandid = filterParam.productBrands.get(selects[2]).productBrandId;

					Range rangeCoinprices = filterParam.coinprices.get(selects[3]);
					coinpricemin = Integer.parseInt(rangeCoinprices.min);
					coinpricemax = Integer.parseInt(rangeCoinprices.max);

					// Sends the label itself, 全部, 否 or 是, as isneedbook.
					isneedbook = S_NEEDBOOK.get(selects[4]);

					reloadProduct();
				}
			});
		}
		mFilterDialog.show();
	}

	/**
	 * Lists filterParam.prices, showing 全部 for the "-1" range; select starts at 0, the prepended
	 * 全部 entry, drawn in the highlight color.
	 */
	private class PriceAdapter extends BaseAdapter {
		private int select;

		public void setSelect(int index) {
			select = index;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return filterParam.prices.size();
		}

		@Override
		public Object getItem(int position) {
			return filterParam.prices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(HotelListActivity.this, R.layout.list_item_sort_product, null);
			}
			TextView textview = (TextView) convertView.findViewById(R.id.item_text);
			Range range = filterParam.prices.get(position);
			if ("-1".equals(range.max)) {
				textview.setText("全部");
			} else {
				textview.setText(range.min + "-" + range.max);
			}

			if (position == select) {
				textview.setTextColor(getResources().getColor(R.color.color_099fde));
			} else {
				textview.setTextColor(getResources().getColor(R.color.color_666666));
			}
			return convertView;
		}
	}

	/**
	 * select starts at 0, 附近, matching the start value of sortfield.
	 */
	private class SortAdapter extends BaseAdapter {
		private int select;

		public void setSelect(int index) {
			select = index;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return SORTS.length;
		}

		@Override
		public Object getItem(int position) {
			return SORTS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(HotelListActivity.this, R.layout.list_item_sort_product, null);
			}

			TextView textview = (TextView) convertView.findViewById(R.id.item_text);
			textview.setText(SORTS[position]);

			if (position == select) {
				textview.setTextColor(getResources().getColor(R.color.color_099fde));
			} else {
				textview.setTextColor(getResources().getColor(R.color.color_666666));
			}
			return convertView;
		}

	}

	/**
	 * With curPage 1 and totalpage 3, more is true; after two load-mores curPage is 3 and more
	 * becomes false. Callers set curPage before calling.
	 */
	private void hasMore(int totalpage) {
		if (curPage < totalpage) {
			more = true;
		} else {
			more = false;
		}
	}

	/**
	 * Created with no Looper during construction, so it is bound to the main thread and
	 * handleMessage does its UI work there.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;

			// First-page results are handled whatever way holds; a failure passes 1, the request
			// type loadData uses for products, to reload.
			if (task.type == Constant.Column.HOTELLIST) { // 加载商品
				if ("0000".equals(task.rspCode)) {
					ProductList data = (ProductList) task.resData;
					Utils.getDistance(data.products);
					Utils.nearby(sortfield, data.products);
					// curPage is reset before hasMore so the page total is judged from page 1.
					curPage = 1;
					hasMore(((HotelListTask) task).totalpage);
					initView(data.products);
				} else { // 加载失败
					reload(1);
				}
			} else if (way != 1 && task.type == Constant.Column.HOTELLIST_REFRESH) { // 下拉刷新
																					// 加载商品
				if ("0000".equals(task.rspCode)) {
					ProductList data = (ProductList) task.resData;
					Utils.getDistance(data.products);
					Utils.nearby(sortfield, data.products);
					curPage = 1;
					hasMore(((HotelListTask) task).totalpage);

					mAdapter.setData(data.products);

					// Detaches any pending load-more so its page is not added to the refreshed
					// list, and clears loading so the next page can be asked for.
					if (loadMoreTask != null) {
						loadMoreTask.listener = null;
					}
					loading = false;
				} else { // 加载失败
					Toast.makeText(HotelListActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
				}

				// Ends the pull spinner on success and on failure.
				mListView.onRefreshComplete();

			} else if (way != 1 && task.type == Constant.Column.HOTELLIST_LOADMORE) { // 自动加载更多商品
				if ("0000".equals(task.rspCode)) {
					// Load-more results skip Utils.nearby; curPage advances only on success, so a
					// failed page is asked for again on the next idle scroll.
					ProductList data = (ProductList) task.resData;
					Utils.getDistance(data.products);
					curPage += 1;
					hasMore(((HotelListTask) task).totalpage);

					mAdapter.addData(data.products);
				} else { // 加载失败
					Toast.makeText(HotelListActivity.this, task.rspDesc, Toast.LENGTH_SHORT).show();
				}

				loading = false;
			} else if (task.type == Constant.Column.PRODUCTBRANDLIST) {
				if ("0000".equals(task.rspCode)) {
					filterParam = (FilterParam) task.resData;

					// 修改品牌以及价格,积分的第一个选项为全部
					if (filterParam.productBrands != null) {
						ProductBrand brand = new ProductBrand();
						brand.productBrandId = "";
						brand.title = "全部";
						// Index 0 of each list now means no filter: an empty brand id or -1
						// bounds, the same as the start values of the filter fields.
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

					loadData(1);
				} else { // 加载失败
					// Passes 0, the request type for the filter options.
					reload(0);
				}

			}
			// Returning false lets Handler's own handleMessage run as well.
			return false;
		}
	});

	@Override
	protected void onTaskCallback(Task task) {
		// Hands the task to mHandler so results are handled one at a time on its thread.
		Message msg = new Message();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}

}
