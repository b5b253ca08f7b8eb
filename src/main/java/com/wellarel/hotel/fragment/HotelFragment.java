/*
 * Shows a city's hotel list with an ad header, sort and filter bars, pull-to-refresh and paging,
 * and picks the city from a saved choice, a one-shot location fix or the city screen. Data loads
 * as a chain of tasks: star levels, then brand and range filters, then business areas, then the
 * first product page. Each task is queued on TaskManager and comes back through onTaskCallback,
 * which posts it to mHandler so every result is handled on that handler's thread. The sort, area,
 * star and price popups set query fields that getProductListParam copies into each product
 * request, and reloadProduct then runs the load again. The way field, the loading flag and the
 * detaching of replaced tasks coordinate full loads, refreshes and load-more pages, while
 * changeCity resets every query field and restarts the chain.
 */
package com.wellarel.hotel.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.CityActivity;
import com.wellarel.hotel.activity.HotelDetailActivity;
import com.wellarel.hotel.activity.SearchActivity;
import com.wellarel.hotel.adapter.CommodityAdapter;
import com.wellarel.hotel.adapter.ConditionAdapter;
import com.wellarel.hotel.adapter.FilterFirstAdapter;
import com.wellarel.hotel.adapter.FilterSecondAdapter;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.AdParam;
import com.wellarel.hotel.bean.Area;
import com.wellarel.hotel.bean.Column;
import com.wellarel.hotel.bean.FilterParam;
import com.wellarel.hotel.bean.ProductBrand;
import com.wellarel.hotel.bean.ProductList;
import com.wellarel.hotel.bean.ProductParam;
import com.wellarel.hotel.bean.Range;
import com.wellarel.hotel.component.AdScrollView;
import com.wellarel.hotel.component.PageStateSmallView;
import com.wellarel.hotel.component.TransformViewPager;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.FilterDialog;
import com.wellarel.hotel.dialog.WellarelAlertDialog;
import com.wellarel.hotel.json.JsonParser;
import com.wellarel.hotel.task.BussinessAreaTask;
import com.wellarel.hotel.task.HotelListTask;
import com.wellarel.hotel.task.ProductBrandListTask;
import com.wellarel.hotel.task.StarLevelTask;
import com.wellarel.hotel.task.param.BussinessAreaTaskParam;
import com.wellarel.hotel.task.param.ProductListTaskParam;
import com.wellarel.hotel.util.FileUtil;
import com.wellarel.hotel.util.SharedPreferencesUtil;
import com.wellarel.hotel.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class HotelFragment extends BaseFragment {
	/**
	 * Category labels for the filter dialog. Their order fixes the indices 0 to 4 that onNext,
	 * onCancel and onFinish switch on: prices, coin returns, brands, coin prices, need-book.
	 */
	private final String[] FILTER_CATEGORY = { "价格", "返积分", "品牌", "换购积分", "是否需预订" };
	/**
	 * Need-book choices, filled in onActivityCreated. The chosen string itself is sent as
	 * isneedbook, and index 0 is the all entry.
	 */
	private final ArrayList<String> S_NEEDBOOK = new ArrayList<String>();
	private PopupWindow mPopupSort;
	private PopupWindow mPopupArea;
	private PopupWindow mPopupStarlevel;
	private PopupWindow mPopupPrice;
	private FilterDialog mFilterDialog;
	private FilterParam filterParam;
	private PullToRefreshListView mListView;
	private CommodityAdapter mAdapter;
	private View mAdLayout;
	private View mBarList;
	private View mBarFloat;
	private View mViewTitlebar;
	private TextView mTextCity;
	private AdScrollView mAdScrollView;
	/**
	 * True while a load-more request is outstanding. The scroll listener sets it; the LOADMORE
	 * result, a successful refresh or a new first-page load clears it.
	 */
	private boolean loading;
	/**
	 * Whether pages remain beyond curPage, as computed by hasMore from the server's total page
	 * count.
	 */
	private boolean more;
	/**
	 * Pixels the list must scroll before the floating condition bar shows: the ad height minus the
	 * title height, computed in onActivityCreated.
	 */
	private float scrollheight;

	private int sortfield = 0; // 排序方式
	private int sorttype = 2; // DESC

	/**
	 * -1 in any min or max means no bound. It matches the -1/-1 all range inserted at index 0 of
	 * each filter list, so choosing that entry resets the bound.
	 */
	private int pricemin = -1;
	private int pricemax = -1;

	private int coinpricemin = -1;
	private int coinpricemax = -1;

	private int coinreturnmin = -1;
	private int coinreturnmax = -1;

	/**
	 * Empty strings mean no restriction for these filters; changeCity resets them to empty.
	 */
	private String isneedbook = "";
	private String productbrandid = "";
	private String starlevel = "";
	private String areacode = "";

	private ArrayList<String> sorts = new ArrayList<String>();
	private ArrayList<Column> starlevels = new ArrayList<Column>();
	private ArrayList<Area> areas = new ArrayList<Area>();

	/**
	 * Last page merged into the list. Each first-page or refresh result resets it to 1, and only a
	 * successful load-more advances it.
	 */
	private int curPage = 1;
	/**
	 * Index in areas of the left-hand area last tapped, used to label the subarea all entry.
	 */
	private int selectArea;

	/**
	 * The latest task of each request kind is kept so that a newer request can clear the older
	 * one's listener.
	 */
	private HotelListTask loadTask;
	private HotelListTask refreshTask;
	private HotelListTask loadMoreTask;
	/**
	 * Kind of the latest product request: 1 full load, 2 pull refresh, 3 load more. The handler
	 * ignores refresh and load-more results while it is 1.
	 */
	private int way;

	private LocationClient mLocationClient = null;
	/**
	 * One-shot location callback. It resolves the fix to a city and then stops the client whatever
	 * the outcome.
	 */
	private BDLocationListener mLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only GPS and network fixes count; any other location type is treated as a failure.
			int code = location.getLocType();
			if (code == BDLocation.TypeGpsLocation
					|| code == BDLocation.TypeNetWorkLocation) {
				Log.i("xxxxx", ">>>>>>>>>" + location.getLatitude());
				Log.i("xxxxx", ">>>>>>>>>" + location.getLongitude());
				// Coordinates are saved to preferences, narrowed to float, before the city lookup,
				// so they are kept even when that lookup fails.
				SharedPreferencesUtil.setLatitude((float) location.getLatitude());
				SharedPreferencesUtil.setLongitude((float) location.getLongitude());
				try {
					// The bundled c.json asset is searched for the SDK's city name. The result is
					// a string that locatesuccess splits on _ into code and display name, or null
					// when nothing matches. A read or parse exception also counts as a failed
					// location.
					byte[] data = FileUtil.getInstance().readAsset(getActivity(), "c.json");
					String city = JsonParser.parseCity(data, location.getCity());
					
					if (city == null)
						locatefail();
					else
						locatesuccess(city);
					
				} catch (Exception e) {
					e.printStackTrace();
					locatefail();
				}

			} else {
				locatefail();
			}
			// Stopping after the first result makes location one-shot. It also nulls the client,
			// so the business-area handler later does not restart it.
			stopLocation();
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view.
		return inflater.inflate(R.layout.fragment_hotel, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		sorts.add("附近");
		sorts.add("价格最低");
		sorts.add("价格最高");
		sorts.add("评分最高");
		sorts.add("销量最高");

		S_NEEDBOOK.add("全部");
		S_NEEDBOOK.add("否");
		S_NEEDBOOK.add("是");

		// Example: with an ad height of 180 px and a title height of 48 px, scrollheight is 132.
		scrollheight = getResources().getDimension(R.dimen.ad_height) - getResources().getDimension(R.dimen.title_height);

		mTextCity = (TextView) getView().findViewById(R.id.hotel_city);
		mTextCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Request code 100 ties the city screen's answer to onActivityResult, where only
				// result code 1 triggers changeCity.
				startActivityForResult(new Intent(getActivity(), CityActivity.class), 100);

			}
		});

		initLocation();

		// A saved city code means a city was already chosen. Its stored code_name string supplies
		// the label (for 10_Beijing, index 1 gives Beijing), the load chain starts at once, and
		// location only starts after areas load. Without a code, location runs first, and
		// locatesuccess or locatefail begins the chain.
		if (Constant.getCitycode() != null) {
			String city = SharedPreferencesUtil.getCity();
			mTextCity.setText(city.split("_")[1]);
			loadData(0);
		} else
			mLocationClient.start();

		initTitle();

		getView().findViewById(R.id.hotel_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});

	}

	/**
	 * Configures the client but does not start it; onActivityCreated or the business-area handler
	 * starts it.
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(getActivity());
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

		option.setCoorType("bd09ll");

		option.setOpenGps(true);

		// Address data is requested so that the fix carries the city name passed to parseCity.
		option.setIsNeedAddress(true);

		mLocationClient.setLocOption(option);
	}

	/**
	 * Unregisters and stops the client, then nulls it. A second call, for example from onDestroy
	 * after a fix, does nothing.
	 */
	private void stopLocation() {
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	/**
	 * Without any city code the user must pick one, so the city screen opens. With a city already
	 * chosen, a failure is only reported by a toast.
	 */
	private void locatefail() {
		if (Constant.getCitycode() == null)
			startActivityForResult(new Intent(getActivity(), CityActivity.class), 100);
		else {
			Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * city is a code_name string. The first city found is adopted silently and starts the load
	 * chain. A city that differs from the current one makes the app ask the user instead, and
	 * confirming saves it and runs changeCity. The same city does nothing.
	 */
	private void locatesuccess(final String city) {
		String[] ss = city.split("_");
		if (Constant.getCitycode() == null) {
			SharedPreferencesUtil.setCity(city);
			Constant.setCitycode(ss[0]);
			mTextCity.setText(ss[1]);
			loadData(0);
		} else {
			if (!ss[0].equals(Constant.getCitycode())) {
				String curCity = mTextCity.getText().toString();
				WellarelAlertDialog dialog = new WellarelAlertDialog(getActivity());
				dialog.setMessage("你当前选择的城市是" + curCity + "，\n是否切换至" + ss[1] + "？").setOnCancelClick("取消", null).setOnConfirmClick("确定", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						SharedPreferencesUtil.setCity(city);
						changeCity();
					}
				}).show();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops location so the listener does not outlive the fragment.
		stopLocation();
		super.onDestroy();
	}

	/**
	 * Request types 0 to 3 are the steps of the load chain. Each success in the handler calls
	 * loadData with the next type, so passing 0 runs star levels, filters, areas and products in
	 * order.
	 */
	@Override
	protected void loadData(int requestType) {
		if (requestType == 0) {
			getStarlevel();
		} else if (requestType == 1) {
			getFilter();
		} else if (requestType == 2) {
			getBussinessarea();
		} else if (requestType == 3) {
			loadProducts();
		}
	}

	/**
	 * First step of the chain; its result is handled under GETSTARLEVEL.
	 */
	private void getStarlevel() {
		StarLevelTask task = new StarLevelTask(this);
		task.type = Constant.Column.GETSTARLEVEL;
		TaskManager.getInstance().addCommand(task);
	}

	/**
	 * Business areas depend on the current city code, which must be set before this runs.
	 */
	private void getBussinessarea() {
		BussinessAreaTaskParam param = new BussinessAreaTaskParam();
		param.citycode = Constant.getCitycode();
		BussinessAreaTask task = new BussinessAreaTask(this, param);
		task.type = Constant.Column.GETBUSSINESSAREA;
		TaskManager.getInstance().addCommand(task);
	}

	/**
	 * Second step: the result is read as a FilterParam holding brands and the price, coin-return
	 * and coin-price ranges.
	 */
	private void getFilter() {
		ProductBrandListTask task = new ProductBrandListTask(this);
		task.type = Constant.Column.PRODUCTBRANDLIST;
		task.params = new Object[] { 1, 1, 1, 1 };
		TaskManager.getInstance().addCommand(task);
	}

	/**
	 * Empties and hides the list and shows the loading view before the request, so old rows are
	 * not shown while the query changes. mListView is null until the first product result builds
	 * the list, and then only the loading view is shown.
	 */
	private void reloadProduct(int type) {
		if (mListView != null) {
			mAdapter.setData(null);
			mListView.onRefreshComplete();
			mListView.setVisibility(View.INVISIBLE);

			// Posted to the list's queue, this turns the title bar solid orange while the list is
			// hidden; initView clears it again when data arrives.
			mListView.post(new Runnable() {

				@Override
				public void run() {
					mViewTitlebar.setBackgroundColor(0xFFFF7200);
				}
			});
		}
		// The loading view is reset to its spinner state and its click handler removed, so tapping
		// it cannot start another request during loading.
		View v = getView().findViewById(R.id.loading);
		v.findViewById(R.id.load_loading).setVisibility(View.VISIBLE);
		v.findViewById(R.id.load_reload).setVisibility(View.GONE);
		v.setOnClickListener(null);
		v.setVisibility(View.VISIBLE);

		// Type 2 reloads business areas first, which then chains into the product load; a city
		// change needs this. Type 3 reloads products only. Type 0 starts the whole chain from the
		// star levels, for a first city chosen before any of it loaded.
		if (type == 2)
			getBussinessarea();
		else if (type == 3)
			loadProducts();
		else if (type == 0)
			getStarlevel();
	}

	private void loadProducts() {
		way = 1;
		// The handler now drops a pending load-more result, so it must not block paging.
		loading = false;
		// Detaching the previous first-page task keeps only the newest request tied to this
		// fragment.
		if (loadTask != null)
			loadTask.listener = null;
		loadTask = new HotelListTask(this);
		loadTask.type = Constant.Column.HOTELLIST;
		loadTask.param = getProductListParam(1);
		TaskManager.getInstance().addCommand(loadTask);
	}

	/**
	 * Pull-to-refresh request for page 1 with the current filters. way 2 lets its result through
	 * the handler.
	 */
	private void refreshProducts() {
		way = 2;
		if (refreshTask != null)
			refreshTask.listener = null;
		refreshTask = new HotelListTask(this);
		refreshTask.type = Constant.Column.HOTELLIST_REFRESH;
		refreshTask.param = getProductListParam(1);
		TaskManager.getInstance().addCommand(refreshTask);
	}

	/**
	 * Requests the given page with the current filters. curPage only advances when the result
	 * arrives, so a failed page is asked for again on the next idle scroll.
	 */
	private void loadMoreProducts(int page) {
		way = 3;
		if (loadMoreTask != null)
			loadMoreTask.listener = null;
		loadMoreTask = new HotelListTask(this);
		loadMoreTask.type = Constant.Column.HOTELLIST_LOADMORE;
		loadMoreTask.param = getProductListParam(page);
		TaskManager.getInstance().addCommand(loadMoreTask);
	}

	/**
	 * Builds a request from the current query fields and city code. All three request kinds share
	 * it, so filters set by the popups apply to first loads, refreshes and paging alike.
	 */
	private ProductListTaskParam getProductListParam(int page) {
		ProductListTaskParam param = new ProductListTaskParam();
		param.pageNo = page;
		// The nearby sort asks for 100 items in one page. Other sorts keep the param's default
		// size and page through load-more.
		if (sortfield == 0)
			param.pageSize = 100;
		param.sortfield = sortfield;
		param.sorttype = sorttype;
		param.pricemin = pricemin;
		param.pricemax = pricemax;
		param.coinpricemin = coinpricemin;
		param.coinpricemax = coinpricemax;
		param.coinreturnmin = coinreturnmin;
		param.coinreturnmax = coinreturnmax;
		param.productbrandid = productbrandid;
		param.areacode = areacode;
		param.isneedbook = isneedbook;
		param.starlevel = starlevel;
		param.citycode = Constant.getCitycode();
		param.advtype = 3;
		return param;
	}

	/**
	 * Builds the list on the first successful product result and only swaps data after that. Both
	 * paths end by clearing the title bar, showing the list and hiding the loading view.
	 */
	private void initView(ProductList data) {
		// The list's header views, adapter and listeners are created once here; later calls take
		// the else branch.
		if (mListView == null) {
			mAdLayout = View.inflate(getActivity(), R.layout.component_ad_layout, null);
			mAdLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.ad_height)));

			mAdScrollView = (AdScrollView) mAdLayout.findViewById(R.id.ad);
			mAdScrollView.setOnPageChangeListener(new TransformViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					PageStateSmallView stateView = (PageStateSmallView) mAdLayout.findViewById(R.id.ad_page_state);
					stateView.setFocus(position);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			mAdScrollView.setOnItemClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AdParam ad = (AdParam) v.getTag();
					doClickAd(ad);
				}
			});

			// Ads come with the products. Null ads leave the pager and its page dots empty.
			if (data.ads != null) {
				mAdScrollView.addAds(data.ads, false);

				PageStateSmallView stateView = (PageStateSmallView) mAdLayout.findViewById(R.id.ad_page_state);
				stateView.addPages(data.ads.size(), 0);
			}

			mViewTitlebar = getView().findViewById(R.id.hotel_titlebar);
			mListView = (PullToRefreshListView) getView().findViewById(R.id.listview);

			ListView listview = mListView.getRefreshableView();
			// The ad layout is added first and the in-list condition bar second. The scroll
			// listener's firstVisibleItem tests depend on this order.
			listview.addHeaderView(mAdLayout);

			mBarList = View.inflate(getActivity(), R.layout.component_hotel_query_condition, null);
			mBarList.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.condition_height)));
			listview.addHeaderView(mBarList);

			// The adapter receives the first page's products; later pages are appended through
			// addData.
			mListView.setAdapter(mAdapter = new CommodityAdapter(getActivity(), data.products));
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Paging runs only for sortfield > 0. The "附近" sort (0) asks for a single
					// 100-item page, see getProductListParam, so no later page is requested.
					// loading blocks a second request until the LOADMORE result clears it, or a
					// first-page load or a refresh drops that result.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && more && !loading && sortfield > 0) {
						loading = true;
						loadMoreProducts(curPage + 1);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// getScrollY turns negative once the first visible row is scrolled up, and the
					// title bar then turns orange. Resting at the top, the bar is transparent over
					// the ads.
					if (getScrollY(view) < 0)
						mViewTitlebar.setBackgroundColor(0xFFFF7200);
					else
						mViewTitlebar.setBackgroundColor(0);

					// Show the floating condition bar once the in-list bar has scrolled under the title
					if ((firstVisibleItem == 1 && getScrollY(view) <= -scrollheight) || firstVisibleItem >= 2)
						mBarFloat.setVisibility(View.VISIBLE);
					else
						mBarFloat.setVisibility(View.GONE);

				}
			});
			// Over-scroll does not trigger a refresh; pull events drive the title bar below.
			mListView.setPullToRefreshOverScrollEnabled(false);
			mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

				@Override
				public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
					// While pulling or refreshing the title bar is hidden. On RESET it reappears
					// transparent and fades in over 500 ms.
					if (state == PullToRefreshBase.State.RESET) {
						mViewTitlebar.setBackgroundColor(0);
						mViewTitlebar.setVisibility(View.VISIBLE);
						Animation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
						alphaAnimation.setDuration(500);
						mViewTitlebar.startAnimation(alphaAnimation);
					} else {
						mViewTitlebar.setVisibility(View.INVISIBLE);
					}
				}
			});

			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					refreshProducts();
				}
			});

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Header rows also receive clicks. Only ProductParam rows open the detail
					// screen, passing productId as the sellerid extra.
					Object obj = parent.getItemAtPosition(position);
					if (obj instanceof ProductParam) {
						Intent intent = new Intent(getActivity(), HotelDetailActivity.class);
						intent.putExtra("sellerid", ((ProductParam) obj).productId);
						startActivity(intent);
					}

				}
			});

			// The in-list and floating bars carry the same four buttons with one shared listener.
			// setSelectText and setSelected update both, so their labels stay alike.
			TextView textSort1 = (TextView) mBarList.findViewById(R.id.hotellist_btn_sort);
			textSort1.setText("附近");
			textSort1.setOnClickListener(mOnClickListener);
			mBarList.findViewById(R.id.hotellist_btn_area).setOnClickListener(mOnClickListener);
			mBarList.findViewById(R.id.hotellist_btn_category).setOnClickListener(mOnClickListener);
			mBarList.findViewById(R.id.hotellist_btn_filter).setOnClickListener(mOnClickListener);

			// The floating bar lives in the fragment layout outside the list, and the scroll
			// listener shows or hides it.
			mBarFloat = getView().findViewById(R.id.hotel_floatbar);
			TextView textSort2 = (TextView) mBarFloat.findViewById(R.id.hotellist_btn_sort);
			textSort2.setText("附近");
			textSort2.setOnClickListener(mOnClickListener);
			mBarFloat.findViewById(R.id.hotellist_btn_area).setOnClickListener(mOnClickListener);
			mBarFloat.findViewById(R.id.hotellist_btn_category).setOnClickListener(mOnClickListener);
			mBarFloat.findViewById(R.id.hotellist_btn_filter).setOnClickListener(mOnClickListener);

		} else {
			// Later loads call addAds with true, unlike the false of the first build, and the page
			// dots are rebuilt for the new count.
			if (data.ads != null) {
				mAdScrollView.addAds(data.ads, true);

				PageStateSmallView stateView = (PageStateSmallView) mAdLayout.findViewById(R.id.ad_page_state);
				stateView.addPages(data.ads.size(), 0);
			}
			mAdapter.setData(data.products);
		}
		// Undoes the orange bar set by reloadProduct.
		mViewTitlebar.setBackgroundColor(0);
		mListView.setVisibility(View.VISIBLE);
		getView().findViewById(R.id.loading).setVisibility(View.GONE);
	}

	/**
	 * Returns the top of the first visible child, which is 0 or negative as the list scrolls up,
	 * or 0 when the list has no children.
	 */
	private int getScrollY(AbsListView view) {
		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}

		return c.getTop();
	}

	/**
	 * Marks the tapped button selected and opens its popup. Each popup's dismiss listener clears
	 * the selection with the matching index: 0 sort, 1 area, 2 star level, 3 price.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hotellist_btn_sort:
				v.setSelected(true);
				showSort(v);
				break;
			case R.id.hotellist_btn_area:
				v.setSelected(true);
				showAreaPop(v);
				break;
			case R.id.hotellist_btn_category:
				v.setSelected(true);
				showStarlevel(v);
				break;
			case R.id.hotellist_btn_filter:
				v.setSelected(true);
				showPrice(v);
				break;
			}
		}
	};

	/**
	 * Each popup is built once and reused, and changeCity nulls it so it is rebuilt.
	 * showAsDropDown anchors it under whichever bar was tapped.
	 */
	private void showSort(View v) {
		if (mPopupSort == null) {
			View popView = View.inflate(getActivity(), R.layout.popupwindow_list1, null);
			final ListView listview = (ListView) popView.findViewById(R.id.popupwindow_listview);
			listview.setAdapter(new ConditionAdapter(getActivity(), sorts));
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions follow the sorts list. 0 is nearby, sortfield 0 ascending. 1 is
					// price ascending and 2 price descending, both sortfield 1. 3 is sortfield 3
					// and 4 is sortfield 2, both descending.
					switch (position) {
					case 0:
						sortfield = 0; // 排序方式
						sorttype = 1; // ASC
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

					// Dismissing first triggers setSelected(0, false); both bars then show the
					// chosen sort's label.
					mPopupSort.dismiss();
					ConditionAdapter adapter = (ConditionAdapter) parent.getAdapter();
					adapter.setSelect(position);

					setSelectText(0, sorts.get(position));
					reloadProduct(3);
				}
			});
			popView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mPopupSort.dismiss();
				}
			});
			// Full-screen popup whose root click dismisses it, so taps outside the list close it.
			// The empty ColorDrawable background lets outside touches and the back key dismiss it.
			mPopupSort = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupSort.setFocusable(true);
			mPopupSort.setOutsideTouchable(true);
			mPopupSort.setAnimationStyle(0);
			mPopupSort.setBackgroundDrawable(new ColorDrawable());
			mPopupSort.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					setSelected(0, false);
				}
			});
		}

		mPopupSort.showAsDropDown(v);
		mPopupSort.update();
	}

	/**
	 * Two-column area picker: the left list shows areas and the right one the subareas of the
	 * tapped area. It reads areas.get(0) when built, so at least one area must have loaded.
	 */
	private void showAreaPop(View v) {
		if (mPopupArea == null) {
			View popView = View.inflate(getActivity(), R.layout.popupwindow_list2, null);
			final ListView subareaList = (ListView) popView.findViewById(R.id.popupwindow_listview_r);
			final SubareaAdapter subareaAdapter = new SubareaAdapter(areas.get(0).subareas);
			subareaList.setAdapter(subareaAdapter);
			subareaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Area area = (Area) parent.getItemAtPosition(position);
					areacode = area.code;

					// Row 0 is the all entry the handler inserted with the parent's code. Its
					// label is therefore the parent area's title, found through selectArea.
					if (position == 0)
						setSelectText(1, areas.get(selectArea).title);
					else
						setSelectText(1, area.title);

					reloadProduct(3);
					mPopupArea.dismiss();
				}
			});
			final ListView areaList = (ListView) popView.findViewById(R.id.popupwindow_listview_l);
			areaList.setAdapter(new AreaAdapter());
			areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping an area only switches the right list. The exception is an area
					// without subareas: its own code applies at once and the popup closes.
					AreaAdapter adapter = (AreaAdapter) parent.getAdapter();
					adapter.setSelect(position);

					selectArea = position;
					subareaAdapter.setData(areas.get(position).subareas);

					if (areas.get(position).subareas == null) {
						areacode = areas.get(position).code;
						setSelectText(1, areas.get(position).title);
						reloadProduct(3);
						mPopupArea.dismiss();
					}
				}
			});
			popView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mPopupArea.dismiss();
				}
			});
			mPopupArea = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupArea.setFocusable(true);
			mPopupArea.setOutsideTouchable(true);
			mPopupArea.setAnimationStyle(0);
			mPopupArea.setBackgroundDrawable(new ColorDrawable());
			mPopupArea.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					setSelected(1, false);
				}
			});
		}
		mPopupArea.showAsDropDown(v);
		mPopupArea.update();
	}

	/**
	 * Star-level popup over the starlevels list, whose row 0 is the all entry with id 0 added by
	 * the handler.
	 */
	private void showStarlevel(View v) {
		if (mPopupStarlevel == null) {
			View popView = View.inflate(getActivity(), R.layout.popupwindow_list1, null);
			final ListView listview = (ListView) popView.findViewById(R.id.popupwindow_listview);
			listview.setAdapter(new ConditionAdapter(getActivity(), starlevels));
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mPopupStarlevel.dismiss();
					ConditionAdapter adapter = (ConditionAdapter) parent.getAdapter();
					adapter.setSelect(position);

					setSelectText(2, starlevels.get(position).title);

					// The star level is sent by title, not id; row 0 clears the filter with an
					// empty string.
					if (position == 0)
						starlevel = "";
					else
						starlevel = starlevels.get(position).title;

					reloadProduct(3);
				}
			});

			popView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mPopupStarlevel.dismiss();
				}
			});
			mPopupStarlevel = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupStarlevel.setFocusable(true);
			mPopupStarlevel.setOutsideTouchable(true);
			mPopupStarlevel.setAnimationStyle(0);
			mPopupStarlevel.setBackgroundDrawable(new ColorDrawable());
			mPopupStarlevel.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					setSelected(2, false);
				}
			});
		}
		mPopupStarlevel.showAsDropDown(v);
		mPopupStarlevel.update();

	}

	/**
	 * Price popup over filterParam.prices; filterParam must have loaded before the button is used.
	 */
	private void showPrice(View v) {
		if (mPopupPrice == null) {
			View popView = View.inflate(getActivity(), R.layout.popupwindow_list1, null);
			final ListView listview = (ListView) popView.findViewById(R.id.popupwindow_listview);
			listview.setAdapter(new ConditionAdapter(getActivity(), filterParam.prices));
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mPopupPrice.dismiss();
					ConditionAdapter adapter = (ConditionAdapter) parent.getAdapter();
					adapter.setSelect(position);

					// Range bounds arrive as strings and are parsed to int. Row 0 is the -1/-1
					// range, so choosing it resets both bounds to no limit. Example: a range of
					// 100 and 300 sets pricemin 100 and pricemax 300.
					Range rangePrices = (Range) filterParam.prices.get(position);
					pricemin = Integer.parseInt(rangePrices.min);
					pricemax = Integer.parseInt(rangePrices.max);
					reloadProduct(3);
				}
			});
			popView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mPopupPrice.dismiss();
				}
			});
			mPopupPrice = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupPrice.setFocusable(true);
			mPopupPrice.setOutsideTouchable(true);
			mPopupPrice.setAnimationStyle(0);
			mPopupPrice.setBackgroundDrawable(new ColorDrawable());
			mPopupPrice.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					setSelected(3, false);
				}
			});
		}
		mPopupPrice.showAsDropDown(v);
		mPopupPrice.update();
	}

	/**
	 * Five-category filter dialog. Each callback's selection array is indexed in FILTER_CATEGORY
	 * order, and each entry is a row index into that category's list.
	 */
	private void showFilter() {
		if (mFilterDialog == null) {
			mFilterDialog = new FilterDialog(getActivity(), FILTER_CATEGORY);
			mFilterDialog.setOnSelectListener(new FilterDialog.OnSelectListener() {

				@Override
				public void onNext(FilterSecondAdapter adapter, int index, int select) {
					// Fills the right column for the tapped category, marking the row given by
					// select.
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
					}
				}

				@Override
				public void onCancel(FilterFirstAdapter adapter, int[] selects) {
					// Builds the summary labels. A range whose max is -1 shows as all; any other
					// range shows as min-max, for example 100-300. Brands and need-book show their
					// titles.
					String[] s = new String[selects.length];
					Range rangePrices = filterParam.prices.get(selects[0]);
					if ("-1".equals(rangePrices.max))
						s[0] = "全部";
					else
						s[0] = rangePrices.min + "-" + rangePrices.max;

					Range rangeCoinreturns = filterParam.coinreturns.get(selects[1]);
					if ("-1".equals(rangeCoinreturns.max))
						s[1] = "全部";
					else
						s[1] = rangeCoinreturns.min + "-" + rangeCoinreturns.max;

					s[2] = filterParam.productBrands.get(selects[2]).title;

					Range rangeCoinprices = filterParam.coinprices.get(selects[3]);
					if ("-1".equals(rangeCoinprices.max))
						s[3] = "全部";
					else
						s[3] = rangeCoinprices.min + "-" + rangeCoinprices.max;

					s[4] = S_NEEDBOOK.get(selects[4]);
					adapter.setSelectDatas(s);
				}

				// Applies all five choices at once and reloads. Row 0 of each range category
				// restores the -1 bounds, and row 0 of brands the empty id.
				@Override
				public void onFinish(int[] selects) {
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
					// Need-book is sent as the displayed string itself.
					isneedbook = S_NEEDBOOK.get(selects[4]);

					reloadProduct(3);
				}

			});
		}
		mFilterDialog.show();
	}

	/**
	 * Index 0 to 3 picks the sort, area, star-level or filter button, and the same text goes to
	 * both bars.
	 */
	private void setSelectText(int type, String s) {
		TextView textf = null;
		TextView textl = null;
		switch (type) {
		case 0:
			textl = (TextView) mBarList.findViewById(R.id.hotellist_btn_sort);
			textf = (TextView) mBarFloat.findViewById(R.id.hotellist_btn_sort);
			break;
		case 1:
			textl = (TextView) mBarList.findViewById(R.id.hotellist_btn_area);
			textf = (TextView) mBarFloat.findViewById(R.id.hotellist_btn_area);
			break;
		case 2:
			textl = (TextView) mBarList.findViewById(R.id.hotellist_btn_category);
			textf = (TextView) mBarFloat.findViewById(R.id.hotellist_btn_category);
			break;
		case 3:
			textl = (TextView) mBarList.findViewById(R.id.hotellist_btn_filter);
			textf = (TextView) mBarFloat.findViewById(R.id.hotellist_btn_filter);
			break;
		}
		textf.setText(s);
		textl.setText(s);
	}

	/**
	 * Sets the selected state of the matching button on both bars, with indices as in
	 * setSelectText.
	 */
	private void setSelected(int type, boolean selected) {
		TextView textf = null;
		TextView textl = null;
		switch (type) {
		case 0:
			textl = (TextView) mBarList.findViewById(R.id.hotellist_btn_sort);
			textf = (TextView) mBarFloat.findViewById(R.id.hotellist_btn_sort);
			break;
		case 1:
			textl = (TextView) mBarList.findViewById(R.id.hotellist_btn_area);
			textf = (TextView) mBarFloat.findViewById(R.id.hotellist_btn_area);
			break;
		case 2:
			textl = (TextView) mBarList.findViewById(R.id.hotellist_btn_category);
			textf = (TextView) mBarFloat.findViewById(R.id.hotellist_btn_category);
			break;
		case 3:
			textl = (TextView) mBarList.findViewById(R.id.hotellist_btn_filter);
			textf = (TextView) mBarFloat.findViewById(R.id.hotellist_btn_filter);
			break;
		}
		textf.setSelected(selected);
		textl.setSelected(selected);
	}

	/**
	 * Example: on page 1 of 3, more is true. After two load-mores curPage is 3, more turns false
	 * and paging stops.
	 */
	private void hasMore(int totalpage) {
		if (curPage < totalpage)
			more = true;
		else
			more = false;
	}

	/**
	 * Resets every sort and filter to its default, drops the cached popups and dialog so they are
	 * rebuilt from the new city's data, and reloads from business areas. Star levels and
	 * filterParam are not refetched, unless none loaded yet (the first city chosen on a first
	 * launch without a location).
	 */
	private void changeCity() {
		String[] ss = SharedPreferencesUtil.getCity().split("_");
		Constant.setCitycode(ss[0]);
		mTextCity.setText(ss[1]);

		sortfield = 0;
		sorttype = 2;
		coinreturnmax = -1;
		coinreturnmin = -1;
		coinpricemax = -1;
		coinpricemin = -1;
		pricemax = -1;
		pricemin = -1;
		areacode = "";
		starlevel = "";
		productbrandid = "";
		isneedbook = "";
		selectArea = 0;

		String[] sData = { "附近", "全城", "全部", "价格" };
		mPopupSort = null;
		mPopupArea = null;
		mPopupStarlevel = null;
		mPopupPrice = null;
		mFilterDialog = null;
		if (mBarList != null) {
			TextView textSort = (TextView) mBarList.findViewById(R.id.hotellist_btn_sort);
			TextView textArea = (TextView) mBarList.findViewById(R.id.hotellist_btn_area);
			TextView textCategory = (TextView) mBarList.findViewById(R.id.hotellist_btn_category);
			TextView textFilter = (TextView) mBarList.findViewById(R.id.hotellist_btn_filter);
			textSort.setText(sData[0]);
			textArea.setText(sData[1]);
			textCategory.setText(sData[2]);
			textFilter.setText(sData[3]);
		}

		if (mBarFloat != null) {
			TextView text2Sort = (TextView) mBarFloat.findViewById(R.id.hotellist_btn_sort);
			TextView text2Area = (TextView) mBarFloat.findViewById(R.id.hotellist_btn_area);
			TextView text2Category = (TextView) mBarFloat.findViewById(R.id.hotellist_btn_category);
			TextView text2Filter = (TextView) mBarFloat.findViewById(R.id.hotellist_btn_filter);

			text2Sort.setText(sData[0]);
			text2Area.setText(sData[1]);
			text2Category.setText(sData[2]);
			text2Filter.setText(sData[3]);

			mBarFloat.setVisibility(View.GONE);
		}

		reloadProduct(starlevels.isEmpty() ? 0 : 2);

		getActivity().sendBroadcast(new Intent(Constant.Broadcast.CHANGE_CITY));
	}

	/**
	 * Created at field initialization with no Looper argument, so it runs on the thread that built
	 * the fragment. Task results posted by onTaskCallback are handled there one at a time.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			// The view is gone once the user has left the screen, so a late result is dropped.
			if (getView() == null) {
				return false;
			}
			if (task.type == Constant.Column.HOTELLIST) {
				if ("0000".equals(task.rspCode)) {
					// Products pass through Utils.getDistance and Utils.nearby, with the current
					// sortfield, before display.
					ProductList data = (ProductList) task.resData;
					Utils.getDistance(data.products);
					Utils.nearby(sortfield, data.products);

					// A first-page result resets paging to page 1 before hasMore compares it with
					// totalpage.
					curPage = 1;
					hasMore(((HotelListTask) task).totalpage);

					initView(data);
				} else {
					reload(3);
				}

			// Refresh and load-more results are ignored while a full reload is in progress
			} else if (way != 1 && task.type == Constant.Column.HOTELLIST_REFRESH) {
				if ("0000".equals(task.rspCode)) {
					ProductList data = (ProductList) task.resData;
					Utils.getDistance(data.products);
					Utils.nearby(sortfield, data.products);

					curPage = 1;
					hasMore(((HotelListTask) task).totalpage);

					initView(data);

					// A fresh page 1 replaces the list, so an outstanding load-more is detached
					// and paging unblocked.
					if (loadMoreTask != null)
						loadMoreTask.listener = null;
					loading = false;
				} else {
					Toast.makeText(getActivity(), task.rspDesc, Toast.LENGTH_SHORT).show();
				}
				mListView.onRefreshComplete();
			} else if (way != 1 && task.type == Constant.Column.HOTELLIST_LOADMORE) {
				if ("0000".equals(task.rspCode)) {
					ProductList data = (ProductList) task.resData;
					// Only getDistance runs here. Load-more happens only for sortfield above 0, so
					// the nearby step used in the other branches is left out.
					Utils.getDistance(data.products);

					// curPage advances only on success, so a failed page is asked for again on the
					// next idle scroll.
					curPage++;
					hasMore(((HotelListTask) task).totalpage);
					mAdapter.addData(data.products);

				} else {
					Toast.makeText(getActivity(), task.rspDesc, Toast.LENGTH_SHORT).show();
				}
				loading = false;
			} else if (task.type == Constant.Column.GETSTARLEVEL) {
				if ("0000".equals(task.rspCode)) {
					// The all entry with id 0 goes first, and showStarlevel reads it as no filter.
					// The list is appended to, not cleared, and the chain then continues to
					// filters.
					Column all = new Column();
					all.id = "0";
					all.title = "全部";
					starlevels.add(all);
					starlevels.addAll((ArrayList<Column>) task.resData);
					loadData(1);
				} else {
					reload(0);
				}
			} else if (task.type == Constant.Column.GETBUSSINESSAREA) {
				if ("0000".equals(task.rspCode)) {
					areas.clear();
					areas.addAll((ArrayList<Area>) task.resData);

					// Each area with subareas gets an all subarea at index 0 that carries the
					// parent's id and code, so picking it filters by the whole parent area.
					for (int i = 0; i < areas.size(); i++) {
						Area a = areas.get(i);
						if (a.subareas != null) {
							Area suball = new Area();
							suball.areaid = a.areaid;
							suball.code = a.code;
							suball.title = "全部";
							a.subareas.add(0, suball);
						}
					}

					loadData(3);
					// When a city was already saved, the location client has not run yet and
					// starts now, so a fix can offer to switch cities. After a fix the client is
					// null and is not restarted.
					if (mLocationClient != null)
						mLocationClient.start();
				} else {
					reload(2);
				}
			} else if (task.type == Constant.Column.PRODUCTBRANDLIST) {
				if ("0000".equals(task.rspCode)) {
					// Each list present gets a leading all entry, an empty brand id or a -1/-1
					// range, and the pickers' row 0 depends on these.
					filterParam = (FilterParam) task.resData;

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

					loadData(2);
				} else {
					reload(1);
				}
			}
			return false;
		}
	});

	/**
	 * Posts the finished task to mHandler instead of handling it in place, so all result handling
	 * runs on the handler's thread.
	 */
	@Override
	protected void onTaskCallback(Task task) {
		Message msg = new Message();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 100 with result code 1 switches city; changeCity reads the city saved in
		// preferences.
		if (requestCode == 100 && resultCode == 1) {
			changeCity();
		}
	}

	/**
	 * Left column of the area popup. It reads the outer areas list directly, so reloaded areas
	 * show without a new adapter.
	 */
	private class AreaAdapter extends BaseAdapter {
		private int select;

		public void setSelect(int select) {
			this.select = select;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return areas == null ? 0 : areas.size();
		}

		@Override
		public Object getItem(int position) {
			return areas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled views are reused, and the list_item_condition layout's root is cast to
		 * TextView.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(getActivity(), R.layout.list_item_condition, null);

			Area area = areas.get(position);
			TextView text = (TextView) convertView;
			text.setText(area.title);

			// The selected row is drawn orange on light grey and the rest grey on transparent;
			// recycled rows are recoloured either way.
			if (position == select) {
				text.setTextColor(0xFFFF7200);
				text.setBackgroundColor(0xFFF7F7F7);
			} else {
				text.setTextColor(0xFF666666);
				text.setBackgroundResource(R.drawable.transparent);
			}

			return convertView;
		}
	}

	/**
	 * Right column of the area popup, holding the subarea list of the tapped area. A null list,
	 * for an area without subareas, shows no rows.
	 */
	private class SubareaAdapter extends BaseAdapter {

		private ArrayList<Area> mData;

		public SubareaAdapter(ArrayList<Area> aData) {
			mData = aData;
		}

		public void setData(ArrayList<Area> aData) {
			mData = aData;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(getActivity(), R.layout.list_item_condition, null);

			Area area = mData.get(position);
			TextView text = (TextView) convertView;
			text.setText(area.title);

			return convertView;
		}

	}
}
