/*
 * Reads two coordinate pairs from the extras, asks AMap's RouteSearch for a riding route and waits
 * for onRideRouteSearched. That callback draws the first path and shows its distance and time. The
 * progress dialog shown before the query is hidden on every answer. MapView needs each lifecycle
 * callback forwarded to it, from onCreate with the saved state through onDestroy.
 */
package com.sybevex.usersinglebike.activity.rent;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.BaseActivity;
import com.sybevex.usersinglebike.utils.StringUtils;
import com.sybevex.usersinglebike.utils.ToastUtils;
import com.sybevex.usersinglebike.utils.map.AMapUtil;
import com.sybevex.usersinglebike.utils.map.RideRouteOverlay;

/**
 * 骑行导航：按 start_lat/start_lon 到 end_lat/end_lon 规划骑行路线，画在地图上并显示距离和时间
 */
public class GPSNaviActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {

    private MapView mapView;
    private AMap aMap;
    private TextView tvNaviInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_navi);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.navi_title);
        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvNaviInfo = (TextView) findViewById(R.id.tv_navi_info);
        mapView = (MapView) findViewById(R.id.navi_map);
        // MapView must get onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        LatLonPoint start = new LatLonPoint(StringUtils.toDouble(paras.getString("start_lat")), StringUtils.toDouble(paras.getString("start_lon")));
        LatLonPoint end = new LatLonPoint(StringUtils.toDouble(paras.getString("end_lat")), StringUtils.toDouble(paras.getString("end_lon")));
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        showProgressDialog();
        // Asynchronous: the answer comes back later through onRideRouteSearched on this listener.
        routeSearch.calculateRideRouteAsyn(new RouteSearch.RideRouteQuery(new RouteSearch.FromAndTo(start, end), 0));
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        hideProgressDialog();
        // 1000 is the only code taken as success; an empty or missing path list gets the same
        // line_failed toast as an error.
        if (errorCode != 1000 || result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
            ToastUtils.show(this, R.string.line_failed);
            return;
        }
        // Only the first path is drawn when several are returned.
        RidePath path = result.getPaths().get(0);
        RideRouteOverlay overlay = new RideRouteOverlay(this, aMap, path, result.getStartPos(), result.getTargetPos());
        overlay.addToMap();
        // Moves the camera so that the whole route fits on screen.
        overlay.zoomToSpan();
        // Distance and duration are truncated to int, dropping any fraction, before AMapUtil
        // formats them into navi_route_info.
        tvNaviInfo.setText(getString(R.string.navi_route_info, AMapUtil.getFriendlyLength((int) path.getDistance()),
                AMapUtil.getFriendlyTime((int) path.getDuration())));
    }

    /**
     * Only riding routes are requested, so the other result callbacks stay empty.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
