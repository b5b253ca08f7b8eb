/*
 * Keeps one private SharedPreferences file, opened once in a static initializer from the app
 * context, and wraps it in typed get and save pairs that each commit at once. Named accessors for
 * user id, name, cart count, city and coordinates build on those pairs, while the bank keys are
 * public so callers can pass them to getString and saveString.
 */
package com.wellarel.hotel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.wellarel.hotel.BootApp;

public class SharedPreferencesUtil {

	private static SharedPreferences sPres;
	private static final String SPINFO = "sp_info";
	
	private final static String USER_ID="user_id";
	private final static String USER_NAME="user_name";
	private static final String LNG = "Longitud";
	private static final String LAT = "Latitude";
	private static final String CART_COUNT= "cart_count";
	private static final String CITY= "city";
	public static final String USER_BANKID="user_bankid";
	public static final String USER_BANKNAME="user_bankname";
	public static final String USER_BANKADDR="user_bankaddr";
	public static final String USER_BANKOPEN="user_bankopen";
	public static final String USER_BANKCARD="user_bankcard";

	static {
		// Runs the first time the class is used, so BootApp's app context must already be set;
		// every method shares this one instance.
		sPres = BootApp.getAppContext().getSharedPreferences(SPINFO, Context.MODE_PRIVATE);
	}

	public static String getString(String param, String defaultValue) {
		return sPres.getString(param, defaultValue);
	}

	public static void saveString(String param, String value) {
		Editor editor = sPres.edit();
		editor.putString(param, value);
		// commit() writes synchronously on the calling thread, and its success result is ignored
		// here, as in the other save methods.
		editor.commit();
	}

	public static boolean getBoolean(String param, boolean defValue) {
		return sPres.getBoolean(param, defValue);
	}

	public static void saveBoolean(String param, boolean value) {
		Editor editor = sPres.edit();
		editor.putBoolean(param, value);
		editor.commit();
	}

	public static void saveLong(String param, long value) {
		Editor editor = sPres.edit();
		editor.putLong(param, value);
		editor.commit();
	}

	public static long getLong(String param, long defValue) {
		return sPres.getLong(param, defValue);
	}

	public static int getInt(String param, int defValue) {
		return sPres.getInt(param, defValue);
	}

	public static void saveInt(String param, int value) {
		Editor editor = sPres.edit();
		editor.putInt(param, value);
		editor.commit();
	}

	/**
	 * Private, so floats are reached only through the latitude and longitude accessors below.
	 */
	private static float getFloat(String param, float defValue) {
		return sPres.getFloat(param, defValue);
	}

	private static void saveFloat(String param, float value) {
		Editor editor = sPres.edit();
		editor.putFloat(param, value);
		editor.commit();
	}

	public static String getUserid() {
		// Gives an empty string, not null, when no user has been stored.
		return getString(USER_ID, "");
	}
	public static void setUserid(String userid) {
		saveString(USER_ID,userid);
	}
	public static String getUserName() {
		return getString(USER_NAME, "");
	}

	public static void setUserName(String userName) {
		saveString(USER_NAME,userName);
	}

	public static int getCarcount() {
		return getInt(CART_COUNT, 0);
	}

	public static void setCarcount(int count) {
		saveInt(CART_COUNT,count);
	}
	public static String getCity() {
		// Gives null when unset, unlike getUserid's empty string, so callers must null-check.
		return getString(CITY, null);
	}

	public static void setCity(String city) {
		saveString(CITY, city);
	}
	public static float getLatitude() {
		// The 0f default looks the same as a stored zero, so zero cannot be told apart from unset.
		return getFloat(LAT, 0f);
	}

	public static void setLatitude(float lat) {
		saveFloat(LAT, lat);
	}

	public static float getLongitude() {
		return getFloat(LNG, 0f);
	}

	public static void setLongitude(float lng) {
		saveFloat(LNG, lng);
	}
}
