// Stand-in for the AMap SDK's GeocodeQuery: a place name to look up, in a city.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    private final String locationName;
    private final String city;

    /** The city is kept; every known place lies in the one city. */
    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }

    String getLocationName() {
        return locationName;
    }
}
