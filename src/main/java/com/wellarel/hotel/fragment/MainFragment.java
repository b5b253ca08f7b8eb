/*
 * Drives a home screen that shows ads, up to four category columns and a list of liked hotels for
 * the current city, and sets that city from a location fix. Loading runs as a chain. Star-level
 * columns are requested first. When they succeed, a cached index read is queued and the location
 * client is started. Task results come in through onTaskCallback and are posted to mHandler, which
 * dispatches them by task type. The cache read and the location listener each set a flag, and
 * whichever finishes second starts the network index load for citycode. initView wires every view
 * on its first call and only swaps data after that.
 */
package com.wellarel.hotel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.HotelListActivity;
import com.wellarel.hotel.activity.ProductListActivity;
import com.wellarel.hotel.activity.SearchActivity;
import com.wellarel.hotel.adapter.CommodityAdapter;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.AdParam;
import com.wellarel.hotel.bean.Column;
import com.wellarel.hotel.bean.Index;
import com.wellarel.hotel.bean.ProductParam;
import com.wellarel.hotel.component.AdScrollView;
import com.wellarel.hotel.component.NoScrollGridView;
import com.wellarel.hotel.component.NoScrollListView;
import com.wellarel.hotel.component.PageStateSmallView;
import com.wellarel.hotel.component.RoundImageView;
import com.wellarel.hotel.component.TransformViewPager;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.controller.TaskManager;
import com.wellarel.hotel.dialog.WellarelAlertDialog;
import com.wellarel.hotel.json.JsonParser;
import com.wellarel.hotel.task.IndexTask;
import com.wellarel.hotel.task.StarLevelTask;
import com.wellarel.hotel.util.FileUtil;
import com.wellarel.hotel.util.SharedPreferencesUtil;
import com.wellarel.hotel.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

public class MainFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, and views are found later through getView(),
		// which is why mHandler drops results once the view is gone.
		return inflater.inflate(R.layout.fragment_main, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The client is created and its listener registered here but not started; mHandler starts
		// it only after the star-level columns load.
		initLocation();
		initRefreshReceiver();
		
		// Request type 0 begins the chain; the index load for the city (type 1) follows from
		// mHandler and the location listener.
		loadData(0);
	}
	
	@Override
	protected void loadData(int requestType) {
		// Only types 0 and 1 issue a request; any other value does nothing.
		if (requestType == 0) {
			// 获取星级数据
			StarLevelTask task = new StarLevelTask(this);
			task.arg1 = 1;
			task.type = Constant.Column.GETSTARLEVEL;
			TaskManager.getInstance().addCommand(task);
		} else if (requestType == 1) {
			// 获取首页数据
			IndexTask task = new IndexTask(this);
			task.type = Constant.Column.INDEX;
			task.writeCache = true;
			// The network index request is keyed by citycode, so every path that calls loadData(1)
			// assigns citycode first.
			task.param = citycode;
			TaskManager.getInstance().addCommand(task);
		}
	}
	
	private AdScrollView mAdScrollView;
	private View mAdLayout;
	private PullToRefreshScrollView mScrollView;
	private ColumnAdapter mAdapterColumn;
	private CommodityAdapter mAdapterCommodity;
	private ArrayList<Column> columns;
	/**
	 * Set once the cached index read has come back, whatever its result.
	 */
	private boolean readcached;
	/**
	 * Set once the location listener has settled citycode or deferred it to the switch-city
	 * dialog.
	 */
	private boolean located;
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every message here is built by onTaskCallback, so obj is always a Task.
			Task task = (Task) msg.obj;
			// The view is gone once the user has left the screen, so a late result is dropped.
			if (getView() == null) {
				return false;
			}
			if (task.type == Constant.Column.INDEX) {
				// "0000" is success; any other code except "0" shows the server's description,
				// while "0" fails with no toast.
				if ("0000".equals(task.rspCode)) {
					initView((Index) task.resData);
				} else if (!"0".equals(task.rspCode)) {
					Toast.makeText(getActivity(), task.rspDesc, Toast.LENGTH_SHORT).show();
				}
				// Whichever of the cache read and location finishes second starts the network
				// load. If location is already done, it happens here; otherwise the location
				// listener does it. While the switch-city dialog is open citycode is still null,
				// and its buttons start the load.
				if (task.isReadCache) {
					readcached = true;
					if (located && citycode != null) {
						loadData(1);
					}
				} else {
					// Only a failed network load is passed to reload, using the index request
					// type.
					if (!"0000".equals(task.rspCode)) {
						reload(1);
					}
				}
			} else if (task.type == Constant.Column.INDEX_REFRESH) {
				// The pull indicator is stopped whatever the result, so a failed refresh does not
				// leave it spinning.
				mScrollView.onRefreshComplete();
				if ("0000".equals(task.rspCode)) {
					initView((Index) task.resData);
				} else {
					Toast.makeText(getActivity(), task.rspDesc, Toast.LENGTH_SHORT).show();
				}
			} else if (task.type == Constant.Column.GETSTARLEVEL) {
				if ("0000".equals(task.rspCode)) {
					columns = (ArrayList<Column>) task.resData;
					// Keeps the first four columns. With six, indices 5 and 4 are removed, leaving
					// 0 to 3; four or fewer are left untouched.
					for (int i = columns.size() - 1; i >= 4; i--) {
						columns.remove(i);
					}
					// 获取首页数据
					IndexTask itask = new IndexTask(MainFragment.this);
					itask.type = Constant.Column.INDEX;
					// The cached read carries no citycode, so it can start before location has
					// finished.
					itask.isReadCache = true;
					// 读取缓存
					TaskManager.getInstance().addCommand(itask);
					
					// 开始定位
					mLocationClient.start();
				} else {
					reload(0);
				}
			}
			return false;
		}
	});
	private void initView(Index data) {
		Utils.getDistance(data.likeHotel);
		// A null ad view marks the first build: listeners and adapters are created once, and later
		// calls go to the else branch, which only replaces data.
		if (mAdScrollView == null) {
			mAdLayout = getView().findViewById(R.id.main_ad);
			mAdScrollView = (AdScrollView) mAdLayout.findViewById(R.id.ad);
			mAdScrollView.setOnPageChangeListener(new TransformViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				@Override
				public void onPageScrollStateChanged(int state) {}
				@Override
				public void onPageSelected(int position) {
					PageStateSmallView stateView = (PageStateSmallView) mAdLayout.findViewById(R.id.ad_page_state);
					stateView.setFocus(position);
				}
			});
			mAdScrollView.setOnItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdParam ad = (AdParam) v.getTag();
					doClickAd(ad);
				}
			});
			if (data.ads != null) {
				mAdScrollView.addAds(data.ads, false);
				
				PageStateSmallView stateView = (PageStateSmallView) mAdLayout.findViewById(R.id.ad_page_state);
				// One page-state marker is added per ad, with the first one in focus;
				// onPageSelected moves the focus as pages change.
				stateView.addPages(data.ads.size(), 0);
			}
			
			final View viewTitle = getView().findViewById(R.id.main_fragment_title);
			mScrollView = (PullToRefreshScrollView) getView().findViewById(R.id.main_scrollview);
			mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// 开始刷新首页数据
					IndexTask task = new IndexTask(MainFragment.this);
					task.type = Constant.Column.INDEX_REFRESH;
					task.writeCache = true;
					task.param = citycode;
					TaskManager.getInstance().addCommand(task);
				}
			});
			mScrollView.setScrollViewListener(new PullToRefreshScrollView.ScrollViewListener() {
				@Override
				public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
					// Any scroll below the top makes the title opaque, and returning to y == 0
					// makes it transparent again; negative y leaves it unchanged.
					if (y > 0) {
						viewTitle.setBackgroundColor(0xFFFF7200);
					} else if (y == 0) {
						viewTitle.setBackgroundColor(0x00000000);
					}
				}
			});
			// 取消弹性滑动效果
			mScrollView.setPullToRefreshOverScrollEnabled(false);
			mScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
				@Override
				public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state,
						PullToRefreshBase.Mode direction) {
					// The title is hidden while a pull is in progress, and on RESET it fades back
					// in from 10% to full opacity over 500 ms.
					if (state == PullToRefreshBase.State.RESET) {
						viewTitle.setBackgroundColor(0x00000000);
						viewTitle.setVisibility(View.VISIBLE);
						Animation alphaAnimation = new AlphaAnimation(0.1f, 1f);
						alphaAnimation.setDuration(500);
						viewTitle.startAnimation(alphaAnimation);
					} else {
						viewTitle.setVisibility(View.INVISIBLE);
					}
				}
			});
			NoScrollGridView gridview = (NoScrollGridView) getView().findViewById(R.id.main_column);
			gridview.setFocusable(false);
			// The adapter is given the columns list trimmed by the star-level handler.
			gridview.setAdapter(mAdapterColumn = new ColumnAdapter(columns));
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Column data = (Column) parent.getItemAtPosition(position);
					// Type 1 opens the product list and type 2 the hotel list, which also gets the
					// column title as its star level; other types do nothing on a tap.
					if (data.producttype == 1) {
						Intent intent = new Intent(getActivity(), ProductListActivity.class);
						intent.putExtra("categoryid", data.id);
						startActivity(intent);
					} else if (data.producttype == 2) {
						// 星级宾馆频道
						Intent intent = new Intent(getActivity(), HotelListActivity.class);
						intent.putExtra("categoryid", data.id);
						intent.putExtra("starlevel", data.title);
						startActivity(intent);
					}
				}
			});
			
			NoScrollListView listview = (NoScrollListView) getView().findViewById(R.id.main_like);
			listview.setFocusable(false);
			listview.setAdapter(mAdapterCommodity = new CommodityAdapter(getActivity(), data.likeHotel));
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Object obj = parent.getItemAtPosition(position);
					// Only ProductParam rows are opened, so any other row type is ignored on a
					// tap.
					if (obj instanceof ProductParam) {
						ProductParam param = (ProductParam) obj;
						doClickList(param.producttype, param.productId);
					}
				}
			});
			
			initTitle();
			
			getView().findViewById(R.id.main_btn_share).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, 
							SHARE_MEDIA.SINA, SHARE_MEDIA.QQ};
					new ShareAction(getActivity()).setDisplayList(displaylist)
						.withText(getResources().getString(R.string.text_share_text))
						.withTitle(getResources().getString(R.string.text_share_title))
						.withTargetUrl("http://www.baidu.com")
						.open();
				}
			});
			getView().findViewById(R.id.tv_main_search).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SearchActivity.class);
					intent.putExtra("type", 2);
					startActivity(intent);
				}
			});
			// The content is shown and the loading view hidden only on the first build; later
			// loads update the views that are already visible.
			mScrollView.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.loading).setVisibility(View.GONE);
		} else {
			if (data.ads != null) {
				mAdScrollView.addAds(data.ads, true);
				
				PageStateSmallView stateView = (PageStateSmallView) mAdLayout.findViewById(R.id.ad_page_state);
				stateView.addPages(data.ads.size(), 0);
			}
			// Later loads keep the same columns list, so only ads and hotels change content here.
			mAdapterColumn.setData(columns);
			mAdapterCommodity.setData(data.likeHotel);
		}
	}
	
	@Override
	protected void onTaskCallback(Task task) {
		Message msg = new Message();
		msg.obj = task;
		// Posting through the handler runs handleMessage on the thread that created mHandler,
		// whatever thread delivered the result.
		mHandler.sendMessage(msg);
	}
	
	private String citycode;
	private LocationClient mLocationClient = null;
	private BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stays true when citycode is settled without asking the user, a failed fix included.
			// When a dialog is pending, its buttons start the load instead.
			boolean ensureCity = true;
			// Only GPS and network fixes count; any other result type falls back through
			// locatefail.
			if (location.getLocType() == BDLocation.TypeGpsLocation 
					|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
				SharedPreferencesUtil.setLatitude((float) location.getLatitude());
				SharedPreferencesUtil.setLongitude((float) location.getLongitude());
				
				try {
					// The bundled asset maps the reported city name to a string that splits on "_"
					// into a city code and a display name; a null result means the city was not
					// matched.
					byte[] data = FileUtil.getInstance().readAsset(getActivity(), "c.json");
					String city = JsonParser.parseCity(data, location.getCity());
					if (city == null) {
						locatefail();
					} else {
						ensureCity = locatesuccess(city);
					}
				} catch (Exception e) {
					e.printStackTrace();
					locatefail();
				}
			} else {
				locatefail();
			}
			// The client is stopped and dropped after the first callback, so the listener runs at
			// most once per fragment.
			stopLocation();
			
			located = true;
			if (readcached && ensureCity) {
				loadData(1);
			}
		}
	};
	private void locatefail() {
		// Keeps the stored city code, or a fixed default when none is stored, so citycode is never
		// left null by a failed fix.
		citycode = Constant.getCitycode() == null ? "440100" : Constant.getCitycode();
	}
	private boolean locatesuccess(final String city) {
		// ss[0] is the city code and ss[1] the display name shown in the dialog.
		final String[] ss = city.split("_");
		// With no stored city the located one is adopted and persisted silently. A different
		// stored city brings up the dialog, and a matching one is simply used.
		if (Constant.getCitycode() == null) {
			SharedPreferencesUtil.setCity(city);
			Constant.setCitycode(ss[0]);
			citycode = ss[0];
		} else if (!ss[0].equals(Constant.getCitycode())) {
			// The stored city's display name comes from the same code_name string kept in
			// preferences.
			String[] saved = SharedPreferencesUtil.getCity().split("_");
			WellarelAlertDialog dialog = new WellarelAlertDialog(getActivity());
			dialog.setMessage("你当前选择的城市是" + saved[1] + "，\n是否切换至定位到的" + ss[1] + "？");
			dialog.setOnCancelClick("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel keeps the stored city. If the cache read has not finished yet, its
					// handler loads later, since located is true and citycode is now set.
					citycode = Constant.getCitycode();
					if (readcached) {
						loadData(1);
					}
				}
			});
			dialog.setOnConfirmClick("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferencesUtil.setCity(city);
					Constant.setCitycode(ss[0]);
					citycode = ss[0];
					if (readcached) {
						loadData(1);
					}
				}
			});
			dialog.show();
			// Returning false stops the listener from loading; one of the dialog buttons does it
			// once the user chooses.
			return false;
		} else {
			citycode = ss[0];
		}
		return true;
	}
	private void stopLocation() {
		// The null check lets onDestroy call this again after the listener has already stopped the
		// client.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
	
	private BroadcastReceiver mRefreshReceiver;
	@Override
	public void onDestroy() {
		// The receiver is unregistered only if initRefreshReceiver ran and registered it.
		if (mRefreshReceiver != null)
			getActivity().unregisterReceiver(mRefreshReceiver);
		stopLocation();
		super.onDestroy();
	}
	private void initRefreshReceiver() {
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The new city is read back from preferences rather than from the intent, and only
				// its code part is kept before the index is reloaded.
				String[] ss = SharedPreferencesUtil.getCity().split("_");
				citycode = ss[0];
				loadData(1);
			}
		};
        getActivity().registerReceiver(mRefreshReceiver, new IntentFilter(Constant.Broadcast.CHANGE_CITY));
		
	}
	/**
	 * Holds the caller's list by reference; setData replaces it and tells the grid to redraw.
	 */
	private class ColumnAdapter extends BaseAdapter {
		private ArrayList<Column> columns;
		public ColumnAdapter(ArrayList<Column> aColumns) {
			this.columns = aColumns;
		}
		public void setData(ArrayList<Column> aColumns) {
			this.columns = aColumns;
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// A null list counts as empty, so the grid shows nothing instead of failing.
			return columns == null ? 0 : columns.size();
		}
		@Override
		public Object getItem(int position) {
			return columns.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row view is reused, and a new one is inflated only when the grid
				// supplies none.
				convertView = View.inflate(getActivity(), R.layout.gird_item_column, null);
			}
			Column data = columns.get(position);
			TextView textTitle = (TextView) convertView.findViewById(R.id.gird_item_text_title);
			textTitle.setText(data.title);
			RoundImageView imageView = (RoundImageView) convertView.findViewById(R.id.gird_item_image_logo);
			// Logos load asynchronously through the shared image loader with the app-wide display
			// options.
			ImageLoader.getInstance().displayImage(data.logo, imageView, Constant.getOptions());
			return convertView;
		}
	}
	private void initLocation(){
		// Built here, and started later by mHandler once the star-level columns have loaded.
		mLocationClient = new LocationClient(getActivity());
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
		option.setOpenGps(true);//可选，默认false,设置是否使用gps
		option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
		mLocationClient.setLocOption(option);
	}
}
