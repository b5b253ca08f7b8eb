/*
 * Shows a web page in a WebView, loading the "url" extra or, when that is null, the "data" extra
 * as inline HTML, while a progress bar tracks the load. A nonzero "lng" float extra turns the page
 * into a map. In that mode a title-bar button starts Baidu Map driving directions from the device
 * position to the extra's lat/lng. A Baidu LocationClient takes a single fix to refresh that
 * starting point, and the activity is exposed to page script as "Wellarel" so the page can fetch
 * the marker data. The start fields begin with the last position saved in SharedPreferencesUtil
 * and are replaced by the first fix, after which the client is stopped.
 */
package com.wellarel.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.wellarel.hotel.R;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.util.SharedPreferencesUtil;
import com.wellarel.hotel.util.ToastUtils;
import com.wellarel.hotel.util.Utils;

import java.net.URISyntaxException;

public class WebActivity extends BaseActivity {

	private WebView mWebView;
	private String mUrl;
	private ProgressBar mProgressbar;
	private String mContent;

	// 定位相关，首次定位回调前用上次保存的位置
	private LocationClient mLocationClient = null;
	/**
	 * Seeded from preferences when the activity is constructed, so the navigate button has a start
	 * point even before any location callback arrives.
	 */
	private double locLat = SharedPreferencesUtil.getLatitude();
	private double locLng = SharedPreferencesUtil.getLongitude();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		String title = getIntent().getStringExtra("title");
		mUrl = getIntent().getStringExtra("url");// 如果有URL就加载URL 否则加载内容
		mContent = getIntent().getStringExtra("data");// 网页内容

		initTitle(0, title);

		mProgressbar = (ProgressBar) findViewById(R.id.progressBar);

		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setUseWideViewPort(false);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);// 开启JavaScript支持
		webSettings.setBuiltInZoomControls(false);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Every link is loaded inside this WebView and never handed to another app, because the
		// URL is loaded here and true is returned.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Any lower value shows it again if hidden, so a later
				// navigation displays progress again.
				if (newProgress == 100) {
					mProgressbar.setVisibility(View.GONE);
				} else {
					if (mProgressbar.getVisibility() == View.GONE)
						mProgressbar.setVisibility(View.VISIBLE);
					mProgressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		// 0 is the default when the extra is absent, so only a nonzero longitude selects map mode.
		float lng = getIntent().getFloatExtra("lng", 0);
		if (lng != 0) {
			// 此页为地图页面 可能会涉及导航
			TextView titleName = (TextView) findViewById(R.id.r_menu);
			titleName.setText("导航");
			titleName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Directions need the Baidu Map app, checked through Utils.isAvailable with
					// its package name. Without it only a toast is shown.
					boolean mapInstalled = Utils.isAvailable(WebActivity.this,
							"com.baidu.BaiduMap");
					if (mapInstalled) {
						try {
							float lng = getIntent().getFloatExtra("lng", 0);
							float lat = getIntent().getFloatExtra("lat", 0);

							// Intent.getIntent parses an intent: URI whose #Intent fragment sets
							// the bdapp scheme and the target package. The start point reads
							// locLat/locLng at click time: a fix that has arrived since onCreate
							// is used, otherwise the saved position.
							Intent intent = Intent
									.getIntent("intent://map/direction?"
											+ "origin=latlng:" + locLat + ","
											+ locLng + "|name:我的位置&"
											+ "destination=latlng:" + lat + ","
											+ lng + "|name:酒店&"
											+ "mode=driving&"
											+ "src=gouwo|测试#Intent;"
											+ "scheme=bdapp;"
											+ "package=com.baidu.BaiduMap;"
											+ "end");
							startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					} else {
						ToastUtils.showToast("您还没有安装百度地图客户端，暂无法使用导航功能");
					}
				}
			});
			// initLocation must run before start() because it creates mLocationClient. start()
			// leads to the single fix that mLocationListener handles.
			initLocation();
			mLocationClient.start();
			// Registered before loadUrl so page script can call getCoordinate from the first load.
			// Only methods marked @JavascriptInterface are reachable from the page.
			mWebView.addJavascriptInterface(this, "Wellarel");// 通道
			mWebView.loadUrl(mUrl);
		} else {
			if (mUrl != null) {
				mWebView.loadUrl(mUrl);
			} else {
				// Without a URL, the "data" extra is rendered as HTML with a null base URL.
				mWebView.getSettings().setDefaultTextEncodingName("UTF-8"); // 设置
																			// 默认为utf-8
				mWebView.loadDataWithBaseURL(null, mContent,
						"text/html", "utf-8", null);
			}
		}

		mWebView.requestFocus();
	}

	/**
	 * Handles the first callback after start. A GPS or network fix replaces and saves the start
	 * point, and any other result type falls back to the saved position. In both cases the client
	 * is then stopped, so no further fixes are taken.
	 */
	private BDLocationListener mLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
				// 定位成功 保存当前位置
				locLat = location.getLatitude();
				locLng = location.getLongitude();
				// Narrowed to float for storage, so the saved value keeps less precision than the
				// live double.
				SharedPreferencesUtil.setLatitude((float) locLat);
				SharedPreferencesUtil.setLongitude((float) locLng);
			} else {
				locLat = SharedPreferencesUtil.getLatitude();
				locLng = SharedPreferencesUtil.getLongitude();
			}

			stopLocation();
		}
	};

	/**
	 * Creates the client and sets high-accuracy mode, bd09ll coordinates, GPS on and address
	 * included. It does not start the client.
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		mLocationClient.registerLocationListener(mLocationListener);// 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setOpenGps(true);// 打开GPS
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	/**
	 * Nulling the client after unregistering and stopping makes a second call a no-op. This lets
	 * both the fix callback and onDestroy call it.
	 */
	private void stopLocation() {
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	@Override
	protected void onTaskCallback(Task task) {
	}

	// 生成带引号的JS字符串字面量，转义特殊字符
	private static String quoteJs(String value) {
		// String.valueOf turns null into the text null, so a missing extra becomes "null".
		// Backslashes are escaped first so the ones added for quotes and newlines are not doubled;
		// for example, a"b becomes "a\"b".
		return "\"" + String.valueOf(value).replace("\\", "\\\\")
				.replace("\"", "\\\"").replace("\n", "\\n")
				.replace("\r", "\\r") + "\"";
	}

	// 地图页面获取标记点的坐标
	@JavascriptInterface
	public void getCoordinate(final String callBack) {
		// Bridge calls arrive on a WebView background thread, so the work is posted to the UI
		// thread. The reply runs callBack(lng, lat, name, address) as a javascript: URL with the
		// numbers unquoted; for example, callBack onPos, lng 121.5, lat 31.2, name A and no
		// address give javascript:onPos(121.5,31.2,"A","null").
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				float lng = getIntent().getFloatExtra("lng", 0);
				float lat = getIntent().getFloatExtra("lat", 0);
				String name = getIntent().getStringExtra("name");
				String address = getIntent().getStringExtra("address");
				mWebView.loadUrl(String.format("javascript:%s(%s,%s,%s,%s)",
						callBack, lng, lat, quoteJs(name), quoteJs(address)));
			}
		});
	}

	@Override
	public void onDestroy() {
		// Stops a location request that is still waiting for its first fix before the activity is
		// torn down.
		stopLocation();
		super.onDestroy();
	}
}
