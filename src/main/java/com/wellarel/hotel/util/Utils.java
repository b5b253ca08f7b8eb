package com.wellarel.hotel.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.seldenia.logger.Logg;
import com.wellarel.hotel.BootApp;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.ProductParam;
import com.wellarel.hotel.db.DBHelper;

public final class Utils {

    private static final String TAG = "Utils";
    /**
     * Equatorial radius in km, used by the haversine formula below.
     */
    private static final double EARTH_RADIUS_KM = 6378.137;

    private Utils() {
    }

    /**
     * Two decimals with a '.' and no grouping whatever the locale, since NetBaseHandler parses
     * the result back.
     */
    public static String decimal(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * Sets each item's distance in km (two decimals) from the last stored fix to its place
     * (coordinatey latitude, coordinatex longitude). Without a fix, or for an item without a
     * place, the distance is left as it is.
     */
    public static void getDistance(ArrayList<ProductParam> list) {
        double lat = SharedPreferencesUtil.getLatitude();
        double lng = SharedPreferencesUtil.getLongitude();
        // A stored fix of exactly (0, 0) counts as no fix, so every distance keeps its old value.
        if (list == null || (lat == 0 && lng == 0)) {
            return;
        }
        for (ProductParam item : list) {
            // An item at (0, 0) counts as having no place and keeps its distance.
            if (item.coordinatex != 0 || item.coordinatey != 0) {
                double dLat = Math.toRadians(item.coordinatey - lat);
                double dLng = Math.toRadians(item.coordinatex - lng);
                double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                        * Math.cos(Math.toRadians(item.coordinatey)) * Math.pow(Math.sin(dLng / 2), 2);
                // Rounds to two decimals through hundredths, e.g. 1.2345 km gives 123.45, rounded
                // to 123, then 1.23.
                item.distance = Math.round(2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a)) * 100) / 100f;
            }
        }
    }

    /**
     * For the nearby sort (sortfield 0) orders the list by ascending distance; other sorts keep
     * the server's order.
     */
    public static void nearby(int sortfield, ArrayList<ProductParam> list) {
        if (sortfield != 0 || list == null) {
            return;
        }
        Collections.sort(list, new Comparator<ProductParam>() {
            @Override
            public int compare(ProductParam lhs, ProductParam rhs) {
                // Items that got no distance sort by whatever distance they already held.
                return Float.compare(lhs.distance, rhs.distance);
            }
        });
    }

    public static void dial(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void browser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Clears the login: the user record, the stored user id and name, the cart count, the cached
     * id and token, and the push alias.
     */
    public static void logout(Context context) {
        DBHelper.getInstance(context.getApplicationContext()).deleteUserinfo();
        SharedPreferencesUtil.setUserid("");
        SharedPreferencesUtil.setUserName("");
        SharedPreferencesUtil.setCarcount(0);
        Constant.resetUserid();
        setJPushAlias("");
    }

    /**
     * Pushes for the user id go to this device; an empty alias removes it.
     */
    public static void setJPushAlias(String alias) {
        JPushInterface.setAlias(BootApp.getAppContext(), alias, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                Logg.i(TAG, "setAlias " + alias + " result " + code);
            }
        });
    }

    /**
     * A decimal rate as a percentage, "0.0005" gives "0.05%"; "" when the rate is missing or bad.
     */
    public static String transformPercent(String rate) {
        try {
            // "0.0005" gives 0.05, and "0.5" gives 50: stripTrailingZeros alone would make that
            // 5E+1, which toPlainString writes out. A null or unparsable rate throws and is
            // caught, giving "".
            return new BigDecimal(rate.trim()).movePointRight(2).stripTrailingZeros().toPlainString() + "%";
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isAvailable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
