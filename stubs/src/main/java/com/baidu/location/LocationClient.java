/*
 * Stand-in for the Baidu location SDK's client (the real SDK is native and is not served). It
 * reports the place the system property hotel.location gives as "lat,lng,city" (for example
 * "23.13,113.26,广州市") as a network fix, once per start(), on the main thread; the city only when
 * the options ask for the address. With no such property the fix fails (TypeServerError).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                if (started) {
                    listener.onReceiveLocation(location);
                }
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private BDLocation locate() {
        String place = System.getProperty("hotel.location");
        if (place == null) {
            return new BDLocation(BDLocation.TypeServerError, 0, 0, null);
        }
        String[] parts = place.split(",", 3);
        // The numbers come back as given, whatever coorType is set, unlike Baidu, which returns
        // them in the coordinate system asked for.
        return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(parts[0].trim()),
                Double.parseDouble(parts[1].trim()), option.isNeedAddress ? parts[2].trim() : null);
    }
}
