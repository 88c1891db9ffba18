// Stand-in for the AMap SDK's AMapLocationClient: device location through android.location.LocationManager.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * startLocation() asks LocationManager for updates from the providers the mode allows (those that
 * are enabled) on the main looper, and first hands on the newest last-known fix of those providers.
 * Every fix reaches the listener as an AMapLocation, with its address reverse-geocoded when the
 * option asks for one. Failures arrive as an AMapLocation with a non-zero error code. Everything is
 * delivered on the main looper, never inside startLocation().
 */
public class AMapLocationClient {
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_PROVIDER = 13;
    private static final int GEOCODE_SUCCESS = 1000;
    /** Metres around a fix within which a known place names its address. */
    private static final float ADDRESS_RADIUS = 1000f;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    /** Changed by stopLocation(), so answers still on their way from an earlier start are dropped. */
    private int session;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Read by the next startLocation(). */
    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** Does nothing while already started. */
    public void startLocation() {
        if (started) {
            return;
        }
        if (!hasPermission()) {
            postError(ERROR_NO_PERMISSION, "定位失败，缺少定位权限");
            return;
        }
        List<String> providers = enabledProviders();
        if (providers.isEmpty()) {
            postError(ERROR_NO_PROVIDER, "定位失败，定位服务未开启或没有可用的定位方式");
            return;
        }
        started = true;
        // Each enabled provider is registered on its own, so in Hight_Accuracy mode both GPS and
        // network fixes reach the listener and can arrive more often than the interval. The AMap
        // SDK hands out one combined result per interval.
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, updates, Looper.getMainLooper());
        }
        final Location cached = newestLastKnown(providers);
        if (cached != null) {
            final int current = session;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (current == session) {
                        onFix(cached);
                    }
                }
            });
        }
    }

    public void stopLocation() {
        stopUpdates();
        session++;
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void stopUpdates() {
        if (started) {
            locationManager.removeUpdates(updates);
            started = false;
        }
    }

    private boolean hasPermission() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private List<String> enabledProviders() {
        List<String> providers = new ArrayList<String>();
        if (locationManager == null || !locationManager.isLocationEnabled()) {
            return providers;
        }
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private Location newestLastKnown(List<String> providers) {
        Location newest = null;
        for (String provider : providers) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        return newest;
    }

    private void onFix(final Location fix) {
        if (!started) {
            return;
        }
        if (option.isOnceLocation()) {
            stopUpdates();
        }
        if (!option.isNeedAddress()) {
            deliver(new AMapLocation(fix, ""));
            return;
        }
        final int current = session;
        // The address comes from reverse-geocoding the fix through GeocodeSearch, so it arrives
        // only after that search returns. The AMap SDK returns the address with the location
        // result itself.
        GeocodeSearch search = new GeocodeSearch(context);
        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (current != session) {
                    return;
                }
                String address = "";
                if (rCode == GEOCODE_SUCCESS && result != null && result.getRegeocodeAddress() != null) {
                    address = result.getRegeocodeAddress().getFormatAddress();
                }
                deliver(new AMapLocation(fix, address));
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
        search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(fix.getLatitude(), fix.getLongitude()),
                ADDRESS_RADIUS, "autonavi"));
    }

    private void postError(final int code, final String info) {
        final int current = session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current == session) {
                    deliver(new AMapLocation(code, info));
                }
            }
        });
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
