// Stand-in for the AMap SDK's WalkRouteResult: only named by RouteSearch.OnRouteSearchListener; never produced here.
package com.amap.api.services.route;

public class WalkRouteResult {
    WalkRouteResult() {
    }
}
