// Stand-in for the AMap SDK's AMapLocation: an Android Location plus an error code and an address.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
    /** getLocationType() of a fix from the GPS provider. */
    private static final int TYPE_GPS = 1;
    /** getLocationType() of a fix from the network provider. */
    private static final int TYPE_NETWORK = 2;

    private final int errorCode;
    private final String errorInfo;
    private final String address;
    private final int locationType;

    AMapLocation(Location fix, String address) {
        super(fix);
        this.errorCode = 0;
        this.errorInfo = "success";
        this.address = address;
        if (LocationManager.GPS_PROVIDER.equals(fix.getProvider())) {
            locationType = TYPE_GPS;
        } else if (LocationManager.NETWORK_PROVIDER.equals(fix.getProvider())) {
            // A network fix gets 2 here, unlike the AMap SDK, where 2 marks a repeat of an earlier
            // result and Wi-Fi and cell fixes get 5 and 6.
            locationType = TYPE_NETWORK;
        } else {
            locationType = 0;
        }
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("none");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.address = "";
        this.locationType = 0;
    }

    /** 0 for a fix; 12 without location permission; 13 when location is off or no provider is enabled. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** The nearest known place or the coordinates as text; empty unless the option asked for it. */
    public String getAddress() {
        return address;
    }

    /** 1 for a GPS fix, 2 for a network fix, 0 otherwise. */
    public int getLocationType() {
        return locationType;
    }
}
