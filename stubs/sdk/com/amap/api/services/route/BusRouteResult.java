// Stand-in for the AMap SDK's BusRouteResult: only named by RouteSearch.OnRouteSearchListener; never produced here.
package com.amap.api.services.route;

public class BusRouteResult {
    BusRouteResult() {
    }
}
