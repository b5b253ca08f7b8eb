/*
 * Shows a pull-to-refresh list of products requested with the isspecial flag for one city code,
 * headed by an ad carousel and a city bar. Start-up is chained: the ad request goes first, and
 * only its success asks for the first product page, whose result builds the list once in initView.
 * Each task result goes through onTaskCallback to mHandler, which switches on the task type and
 * shares curPage, more and loading with the scroll listeners. Changing the city, by picker or by
 * an accepted location prompt, resets citycode and reloads page one.
 */
package com.wellarel.hotel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.CityActivity;
import com.wellarel.hotel.activity.SearchActivity;
import com.wellarel.hotel.adapter.CommodityAdapter;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.base.Constant.Column;
import com.wellarel.hotel.bean.AdParam;
import com.wellarel.hotel.bean.ProductList;
import com.wellarel.hotel.bean.ProductParam;
import com.wellarel.hotel.component.AdScrollView;
import com.wellarel.hotel.component.PageStateSmallView;
import com.wellarel.hotel.component.TransformViewPager.OnPageChangeListener;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.WellarelAlertDialog;
import com.wellarel.hotel.json.JsonParser;
import com.wellarel.hotel.task.AdvListTask;
import com.wellarel.hotel.task.HotelListTask;
import com.wellarel.hotel.task.param.ProductListTaskParam;
import com.wellarel.hotel.util.FileUtil;
import com.wellarel.hotel.util.SharedPreferencesUtil;
import com.wellarel.hotel.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class SpecialFragment2 extends BaseFragment {
	private PullToRefreshListView mListView;
	private TextView mTextCity;
	private View mAdLayout;
	private AdScrollView mAdScrollView;
	/**
	 * Last page merged into the list; reset to 1 on a first load or refresh and raised only when a
	 * load-more succeeds, so a failed load-more asks for the same page again.
	 */
	private int curPage = 1;
	/**
	 * City code sent with each product request; replaced by the picker result or an accepted
	 * location prompt.
	 */
	private String citycode;
	/**
	 * True while curPage is below the server's total page count; gates load-more together with
	 * loading.
	 */
	private boolean more;
	/**
	 * Set when a load-more is issued and cleared when its result arrives, so reaching the list end
	 * again does not queue a second request.
	 */
	private boolean loading;
	private CommodityAdapter mAdapter;
	/**
	 * Ads from the start-up request, used only when the list is first built; later loads take ads
	 * from the product result instead.
	 */
	private ArrayList<AdParam> ads;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_special2, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initTitle();

		getView().findViewById(R.id.title_text_search).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});

		// Falls back to a fixed city code when Constant has none, so product requests carry a code
		// from the start.
		citycode = Constant.getCitycode();
		if (citycode == null) {
			citycode = "440100";
		}
		// Starts the chain: the ad list is fetched first and its handler then asks for products.
		loadData(0);
	}

	@Override
	protected void loadData(int requestType) {
		// Type 0 fetches ads, type 1 fetches the first product page; any other value does nothing.
		if (requestType == 0) {
			AdvListTask task = new AdvListTask(this);
			task.type = Column.ADVLIST;
			task.param = 4;
			TaskManager.getInstance().addCommand(task);
		} else if (requestType == 1) {
			loadProducts();
		}
	};

	/**
	 * Only pageNo differs between first load, refresh and load-more; the other fields are fixed
	 * values plus the current citycode.
	 */
	private ProductListTaskParam getHotelListParam(int pageNo) {
		ProductListTaskParam param = new ProductListTaskParam();
		param.pageNo = pageNo;
		param.isspecial = "是";
		param.advtype = 3;
		param.citycode = citycode;
		return param;
	}

	/**
	 * Page 1 under the HOTELLIST type, which the handler treats as a full load: it resets curPage
	 * and goes through initView.
	 */
	private void loadProducts() {
		HotelListTask task = new HotelListTask(this);
		task.type = Column.HOTELLIST;
		task.param = getHotelListParam(1);
		TaskManager.getInstance().addCommand(task);
	}

	private HotelListTask refreshTask;
	private void refreshProducts() {
		// The listener of any earlier refresh task is cleared before a new one is queued, and
		// refreshTask keeps only the latest.
		if (refreshTask != null) {
			refreshTask.listener = null;
		}
		refreshTask = new HotelListTask(this);
		refreshTask.type = Column.HOTELLIST_REFRESH;
		refreshTask.param = getHotelListParam(1);
		TaskManager.getInstance().addCommand(refreshTask);
	}

	private HotelListTask loadMoreTask;
	/**
	 * Called with curPage + 1; the handler raises curPage only when this result succeeds.
	 */
	private void loadMoreProducts(int pageNo) {
		if (loadMoreTask != null) {
			loadMoreTask.listener = null;
		}
		loadMoreTask = new HotelListTask(this);
		loadMoreTask.type = Column.HOTELLIST_LOADMORE;
		loadMoreTask.param = getHotelListParam(pageNo);
		TaskManager.getInstance().addCommand(loadMoreTask);
	}

	/**
	 * Used after a city change: empties and hides the list, shows the loading view with its
	 * spinner and without the reload button, then fetches page 1; as the list already exists, that
	 * result takes the else branch of initView.
	 */
	private void reloadProduct() {
		if (mListView != null) {
			mAdapter.setData(null);
			mListView.onRefreshComplete();
			mListView.setVisibility(View.INVISIBLE);
		}
		View v = getView().findViewById(R.id.loading);
		v.findViewById(R.id.load_loading).setVisibility(View.VISIBLE);
		v.findViewById(R.id.load_reload).setVisibility(View.GONE);
		v.setOnClickListener(null);
		v.setVisibility(View.VISIBLE);
		loadProducts();
	}

	/**
	 * The first call builds headers, adapter and listeners; later calls only swap in new ads and
	 * products. Either way the list is shown, its item click handler is set again and the loading
	 * view is hidden.
	 */
	private void initView(ProductList data) {
		if (mListView == null) {
			mAdLayout = View.inflate(getActivity(), R.layout.component_ad_layout, null);
			mAdLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources()
					.getDimension(R.dimen.ad_height)));
			mAdScrollView = (AdScrollView) mAdLayout.findViewById(R.id.ad);
			mAdScrollView.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					PageStateSmallView view = (PageStateSmallView) mAdLayout.findViewById(R.id.ad_page_state);
					view.setFocus(position);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			mAdScrollView.setOnItemClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AdParam ad = (AdParam) v.getTag();
					doClickAd(ad);
				}
			});
			// The ad header is filled only when the start-up ad request returned a list; the page
			// indicator gets one page per ad with focus at 0.
			if (ads != null) {
				mAdScrollView.addAds(ads, false);
			
				PageStateSmallView view = (PageStateSmallView) mAdLayout.findViewById(R.id.ad_page_state);
				view.addPages(ads.size(), 0);
			}

			mListView = (PullToRefreshListView) getView().findViewById(R.id.special_listview);
			ListView listview = mListView.getRefreshableView();
			listview.addHeaderView(mAdLayout);

			View cityBar = View.inflate(getActivity(), R.layout.component_special_change_city, null);
			cityBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources()
					.getDimension(R.dimen.condition_height)));
			mTextCity = (TextView) cityBar.findViewById(R.id.text_change_city);
			mTextCity.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), CityActivity.class);
					intent.putExtra("from", "special");
					startActivityForResult(intent, 0x65);
				}
			});
			String city = SharedPreferencesUtil.getCity();
			if (city != null) {
				// Index 1 of the underscore split is shown, so the stored value is expected to
				// hold an underscore.
				mTextCity.setText(city.split("_")[1]);
			}
			listview.addHeaderView(cityBar);
			
			// Location is started once, when the list is first built, and stopped after the first
			// fix in onReceiveLocation, or in onDestroy.
			initLocation();
			mLocationClient.start();
			
			// The adapter is created once here and kept in mAdapter for the later setData and
			// addData calls.
			mListView.setAdapter(mAdapter = new CommodityAdapter(getActivity(), data.products));
			mListView.setPullToRefreshOverScrollEnabled(false);
			mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					refreshProducts();
				}
			});
			mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
				public void onLastItemVisible() {
					// Fires each time the last item shows; the flags stop it when no page is left
					// or one is in flight. Example: curPage 2 of totalpage 3 asks for page 3.
					if (more && !loading) {
						loading = true;
						loadMoreProducts(curPage + 1);
					}
				}
			});
		} else {
			if (data.ads != null) {
				// On later loads the ads come from the product result and are passed with true,
				// unlike the false at first build; the indicator is rebuilt to the new count.
				mAdScrollView.addAds(data.ads, true);
				PageStateSmallView view = (PageStateSmallView) mAdLayout.findViewById(R.id.ad_page_state);
				view.addPages(data.ads.size(), 0);
			}
			mAdapter.setData(data.products);
		}
		mListView.setVisibility(View.VISIBLE);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows are not ProductParam, so taps on the ad or city bar fall through the
				// instanceof check.
				Object obj = parent.getItemAtPosition(position);
				if (obj instanceof ProductParam) {
					ProductParam param = (ProductParam) obj;
					doClickList(2, param.productId);
				}
			}
		});
		getView().findViewById(R.id.loading).setVisibility(View.GONE);
	}

	/**
	 * Example: curPage 1 with totalpage 3 sets more; after two successful load-mores curPage is 3
	 * and more becomes false. A totalpage of 0 also clears it.
	 */
	private void hasMore(int totalpage) {
		if (curPage < totalpage) {
			more = true;
		} else {
			more = false;
		}
	}

	private void getDistance(int type, ArrayList<ProductParam> data) {
		if (type == Column.HOTELLIST || type == Column.HOTELLIST_REFRESH || type == Column.HOTELLIST_LOADMORE) {
			Utils.getDistance(data);
		}
	}

	/**
	 * A response code of "0000" counts as success for each task type handled here.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Task task = (Task) msg.obj;
			// The view is gone once the user has left the screen, so a late result is dropped.
			if (getView() == null) {
				return false;
			}

			if (task.type == Column.ADVLIST) {
				if ("0000".equals(task.rspCode)) {
					ads = (ArrayList<AdParam>) task.resData;
					// Products are requested only after ads succeed; a failed ad request goes to
					// reload(0) and issues no product request on this path.
					loadData(1);
				} else {
					reload(0);
				}
			} else if (task.type == Column.HOTELLIST) {
				if ("0000".equals(task.rspCode)) {
					ProductList data = (ProductList) task.resData;
					getDistance(task.type, data.products);
					// A full load resets paging to page 1 before hasMore compares it with
					// totalpage.
					curPage = 1;
					hasMore(((HotelListTask) task).totalpage);
					initView(data);
				} else {
					reload(1);
				}
			} else if (task.type == Column.HOTELLIST_REFRESH) {
				if ("0000".equals(task.rspCode)) {
					ProductList data = (ProductList) task.resData;
					getDistance(task.type, data.products);
					curPage = 1;
					hasMore(((HotelListTask) task).totalpage);
					initView(data);
				} else {
					Toast.makeText(getActivity(), task.rspDesc, Toast.LENGTH_SHORT).show();
				}
				// Runs on both outcomes so the pull-to-refresh indicator is ended even when the
				// refresh fails.
				mListView.onRefreshComplete();
			} else if (task.type == Column.HOTELLIST_LOADMORE) {
				if ("0000".equals(task.rspCode)) {
					ProductList data = (ProductList) task.resData;
					getDistance(task.type, data.products);
					// curPage moves only on success, and the new rows are appended to the existing
					// ones rather than replacing them.
					curPage++;
					hasMore(((HotelListTask) task).totalpage);
					mAdapter.addData(data.products);
				} else {
					Toast.makeText(getActivity(), task.rspDesc, Toast.LENGTH_SHORT).show();
				}
				// Cleared on both outcomes so the next end-of-list event can try again.
				loading = false;
			}
			return false;
		}
	});

	@Override
	protected void onTaskCallback(Task task) {
		Message msg = new Message();
		msg.obj = task;
		mHandler.sendMessage(msg);
	}

	private LocationClient mLocationClient = null;
	private BDLocationListener mLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only GPS and network fixes are used; any other result type shows the failure toast.
			if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
				SharedPreferencesUtil.setLatitude((float) location.getLatitude());
				SharedPreferencesUtil.setLongitude((float) location.getLongitude());
				try {
					// The located city name is looked up in a bundled asset; a missing match or
					// any exception counts as failure.
					byte[] data = FileUtil.getInstance().readAsset(getActivity(), "c.json");
					String city = JsonParser.parseCity(data, location.getCity());
					if (city == null) {
						locatefail();
					} else {
						locatesuccess(city);
					}
				} catch (Exception e) {
					e.printStackTrace();
					locatefail();
				}
			} else {
				locatefail();
			}
			// Location is stopped after this first callback, whatever its result.
			stopLocation();
		}
	};

	private void initLocation() {
		// Asks for high accuracy with GPS and an address, so getCity can be read in
		// onReceiveLocation.
		mLocationClient = new LocationClient(getActivity());
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * Nulls the client so a later call, such as onDestroy after the first fix, does nothing.
	 */
	private void stopLocation() {
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	@Override
	public void onDestroy() {
		stopLocation();
		super.onDestroy();
	}

	private void locatefail() {
		Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
	}

	private void locatesuccess(String city) {
		final String[] ss = city.split("_");
		// The lookup result is split into code and name; the prompt shows only when the located
		// code differs from citycode, and confirming switches the city and reloads.
		if (!ss[0].equals(citycode)) {
			String curCity = mTextCity.getText().toString();
			WellarelAlertDialog dialog = new WellarelAlertDialog(getActivity());
			dialog.setMessage("你当前选择的城市是" + curCity + "，\n是否切换至" + ss[1] + "？")
					.setOnCancelClick("取消", null)
					.setOnConfirmClick("确定", new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							citycode = ss[0];
							mTextCity.setText(ss[1]);
							reloadProduct();
						}
					}).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0x65 is the request code used when opening CityActivity; only result code 2 has its code
		// and name applied.
		if (requestCode == 0x65 && resultCode == 2) {
			citycode = data.getStringExtra("code");
			mTextCity.setText(data.getStringExtra("name"));
			reloadProduct();
		}
	}

}
