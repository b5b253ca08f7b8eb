/*
 * Holds app-wide constants and lazily loaded session values. The user id, token and city code come
 * from preferences or the database on first read and stay cached in static fields until they are
 * reset or replaced. Image options and the cache root are built once, on demand. The nested
 * classes take unique integer codes from the shared BASE counter.
 */
package com.wellarel.hotel.base;

import android.os.Build;
import android.text.TextUtils;

import com.wellarel.hotel.BootApp;
import com.wellarel.hotel.R;
import com.wellarel.hotel.bean.VersionInfo;
import com.wellarel.hotel.db.DBHelper;
import com.wellarel.hotel.util.CommonUtils;
import com.wellarel.hotel.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Constant {

	/**
	 * Read once, when the class loads, so it holds the device model for the whole process.
	 */
	public static final String CLIENT_UA=Build.MODEL;
	
	public static final String WXAPPID="YOUR_WX_APP_ID";
	
	public static final String CLIENT_OS="1";
	
	public static final String CLIENT_TYPE ="1";
	
	public static VersionInfo versionInfo = null;
	
	public static final String EXTRA_BUNDLE="launchBundle";
	
	public static final String VERSION="1.3";
	
	public static final String HOST_URL = "https://www.hotel-service.example/hotel/client/xml/service.do";
	
	public static final String HOST_UPLOAD_PIC_URL = "https://www.hotel-service.example/hotel/image/upload.do";
	
	public static final String CACHE_DATA="/filecache/";
	
	private static DisplayImageOptions  mDefaultOptions;
	
	private static String CACHE_ROOT_PATH;
	
	private static String userToken="";
	private static String userid="";
	
	private static String citycode;
	
	/**
	 * Shared counter read by the nested classes' initializers: each constant takes the current
	 * value and bumps it, so changing BASE before those classes load shifts every code.
	 */
	public static int BASE = 0;
	
	private Constant(){
		
	}
	/**
	 * On the first call, builds the path through CommonUtils with the application context, then
	 * returns the cached string; the app context must already exist.
	 */
	public static String getCacheRootPath(){
		if(null == CACHE_ROOT_PATH){
			CACHE_ROOT_PATH = CommonUtils.setCachePath(BootApp.getAppContext(), 
					"/wellarel");
		}
		return CACHE_ROOT_PATH;
	}
	
	
	/**
	 * Clears both cached credentials, so the next getUserid and getToken calls reload from storage
	 * instead of returning old values.
	 */
	public static void resetUserid(){
		userid = "";
		userToken = "";
	}
	
	/**
	 * Any empty cached value, a blank stored id included, sends the call back to
	 * SharedPreferencesUtil, so with no user stored every call repeats the lookup.
	 */
	public static String getUserid(){
		if(TextUtils.isEmpty(userid)){
			userid = SharedPreferencesUtil.getUserid();
		}
		return userid;
	}
	
	/**
	 * Same lazy pattern as getUserid, but the token comes from the database helper.
	 */
	public static String getToken(){
		if(TextUtils.isEmpty(userToken)){
			userToken = DBHelper.getInstance(BootApp.getAppContext()).getUT();
		}
		return userToken;
	}
	
	
	/**
	 * Only null triggers a reload, unlike the empty checks above; if no city is stored, the result
	 * stays null and the lookup repeats next time. The code is the part before the first
	 * underscore: a stored "A_B" gives "A", and a value with no underscore comes back whole.
	 */
	public static String getCitycode(){
		if(null == citycode){
			String city = SharedPreferencesUtil.getCity();
			if (city != null) {
				citycode = city.split("_")[0];
			}
		}
		return citycode;
	}
	
	/**
	 * Overrides the cached value; passing null makes the next getCitycode read preferences again.
	 */
	public static void setCitycode(String citycode){
		Constant.citycode = citycode;
	}
	
	/**
	 * Built on first use and then shared by every caller. The same placeholder shows while an
	 * image loads and for empty URIs, and images are cached in memory and on disk.
	 */
	public static DisplayImageOptions getOptions(){
		if(null == mDefaultOptions){
			mDefaultOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_def)
			.showImageForEmptyUri(R.drawable.ic_def)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		}
		return mDefaultOptions;
	}
	
	/**
	 * Each field takes BASE at the moment this class is initialized, so the numbers depend on
	 * which nested class loads first: if Column loads first, INDEX is 0 and REFERCODE is 27. These
	 * values are not compile-time constants, so they cannot be used as switch case labels.
	 */
	public static class Column{
		public static final int INDEX = BASE++;
		public static final int INDEX_REFRESH = BASE++;
		public static final int CATEGORYLIST = BASE++;
		public static final int PRODUCTBRANDLIST = BASE++;
		public static final int PRODUCTLIST = BASE++;
		public static final int PRODUCTLIST_TOP5 = BASE++;
		public static final int PRODUCTLIST_REFRESH = BASE++;
		public static final int PRODUCTLIST_LOADMORE = BASE++;
		public static final int HOTELLIST = BASE++;
		public static final int HOTELLIST_REFRESH = BASE++;
		public static final int HOTELLIST_LOADMORE = BASE++;
		public static final int GETSTARLEVEL = BASE++;
		public static final int GETBUSSINESSAREA = BASE++;
		public static final int HOT_SEARCH = BASE++;
		public static final int HINT_SEARCH = BASE++;
		public static final int PRODUCT_DETAIL = BASE++;
		public static final int PRODUCT_COMMENT = BASE++;
		public static final int PRODUCT_COMMENT_REFRESH = BASE++;
		public static final int PRODUCT_COMMENT_LOADMORE = BASE++;
		public static final int PRODUCT_LIKE= BASE++;
		public static final int SELLER_DETAIL = BASE++;
		public static final int SJ_BORNWXORDER= BASE++;
		public static final int QRRECEIVED = BASE++;
		
		public static final int UPLOAD_PHOTO = BASE++;
		public static final int ADVLIST = BASE++;
		public static final int HOTELLIST_SEARCH = BASE++;
		public static final int PRODUCTLIST_SEARCH = BASE++;
		public static final int REFERCODE = BASE++;
	}
	
	/**
	 * Draws from the same BASE counter, so while BASE is not changed elsewhere its codes differ
	 * from Column's and Version's; following the example above, REGIST would be 28 and
	 * ZFBORDERNOTICE 73.
	 */
	public static class UserInfos{
		public static final int REGIST = BASE++;
		public static final int REGIST_INTRO = BASE++;
		public static final int LOGIN = BASE++;
		public static final int GETPHONECODE = BASE++;
		public static final int FINDPASSWORD = BASE++;
		public static final int SHADDRESSLIST = BASE++;
		public static final int UPDATESHADDRESS = BASE++;
		public static final int DELETESHADDRESS = BASE++;
		public static final int FEEDBACK = BASE++;
		public static final int ORDERLIST = BASE++;
		public static final int ORDERLIST_REFRESH = BASE++;
		public static final int ORDERLIST_LOADMORE = BASE++;
		public static final int ORDERDETAIL = BASE++;
		public static final int ORDERDETAIL_REFRESH = BASE++;
		public static final int DELETEORDER = BASE++;
		public static final int REFUND = BASE++;
		public static final int ADDTOCAR = BASE++;
		public static final int COLLECT = BASE++;
		public static final int GETMYBUYCAR = BASE++;
		public static final int GETMYBUYCAR_LOADMORE = BASE++;
		public static final int REMOVEFROMCAR = BASE++;
		public static final int GETMYCOINLOG = BASE++;
		public static final int GETMYCOINLOG_LOADMORE = BASE++;
		public static final int AUDIT_ORDER = BASE++;
		public static final int MY_GOLD = BASE++;
		public static final int UPLOAD_USER_DETAIL = BASE++;
		public static final int USERDETAIL = BASE++;
		public static final int UPDATE_PASSWORD= BASE++;
		public static final int UPGRADE = BASE++;
		public static final int MYVIP = BASE++;
		public static final int VIPDETAIL = BASE++;
		public static final int VIPDETAIL_REFRESH = BASE++;
		public static final int VIPDETAIL_LOADMORE = BASE++;
		public static final int GETVIPLOG = BASE++;
		public static final int GETVIPLOG_REFRESH = BASE++;
		public static final int GETVIPLOG_LOADMORE = BASE++;
		public static final int MY_CASHBACK = BASE++;
		public static final int IN_OUT_DETAIL = BASE++;
		public static final int IN_OUT_DETAIL_REFRESH = BASE++;
		public static final int MY_TX_HISTORY = BASE++;
		public static final int APPLY_TX = BASE++;
		public static final int BIND_BANK = BASE++;
		public static final int CHARGE = BASE++;
		public static final int REFFER_CODE = BASE++;
		public static final int FIND_ROOM_PRICE = BASE++;
		public static final int ZFBORDERNOTICE = BASE++;
	}
	
	public static class Version{
		public static final int CHECK_UPGRADE = BASE++;
	}
	
	/**
	 * Intent action strings; senders and receivers must use these exact values for the intents to
	 * match.
	 */
	public static class Broadcast{
		public static final String DELETE_BUYCAR = "wellarel.hotel.buycar.delete";
		public static final String REFUND_SUCCESS = "wellarel.hotel.refund.success";
		public static final String RECEIVE_SUCCESS = "wellarel.hotel.receive.success";
		public static final String DELETEORDER_SUCCESS = "wellarel.hotel.deleteorder.success";
		public static final String COMMENT_SUCCESS = "wellarel.hotel.comment.success";
		public static final String PAY_SUCCESS = "wellarel.hotel.pay.success";
		public static final String UPDATE_MY_INFO = "wellarel.update.my.info";
		
		public static final String UPDATE_MY_STATUS = "wellarel.update.my.status";
		public static final String RECEIVER_UT_TIMEOUT = "wellarel.hotel.uttimeout";
		
		public static final String CHANGE_CITY = "wellarel.hotel.change.city";
	}
}
