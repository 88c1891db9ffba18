// Stand-in for the AMap SDK's AMapLocationClientOption: how AMapLocationClient locates.
package com.amap.api.location;

/** Only interval, needAddress, locationMode and onceLocation change what the client does; the rest is kept. */
public class AMapLocationClientOption {
    /** Hight_Accuracy uses GPS and network, Battery_Saving the network only, Device_Sensors GPS only. */
    public enum AMapLocationMode {
        Hight_Accuracy,
        Battery_Saving,
        Device_Sensors
    }

    private long interval = 2000;
    private boolean needAddress = true;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;
    private boolean wifiActiveScan = true;
    private boolean mockEnable;
    private long httpTimeOut = 30000;

    /** Milliseconds between fixes. */
    public AMapLocationClientOption setInterval(long interval) {
        // Stored as given with no lower bound and passed straight on to LocationManager, unlike
        // the AMap SDK, which treats anything under 1000 ms as 1000 ms.
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
        this.wifiActiveScan = wifiActiveScan;
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long httpTimeOut) {
        // Kept only: nothing here bounds the reverse geocode by it, unlike the AMap SDK, which
        // applies it to its network requests.
        this.httpTimeOut = httpTimeOut;
        return this;
    }

    long getInterval() {
        return interval;
    }

    boolean isNeedAddress() {
        return needAddress;
    }

    AMapLocationMode getLocationMode() {
        return locationMode;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }
}
