/*
 * Runs the home map screen: it tracks the device through an AMap location client, loads bike sites
 * around the map centre and switches a bottom panel between browse, appointment and ride modes.
 * Location fixes write the device position into Constants.latitude/longitude, while camera moves
 * write the query point into Constants.lat/lon. checkStake reads that query point and rebuilds the
 * site markers after its callers clear the map. The isAppont, isLine and isCar flags decide
 * whether camera moves reload sites and whether long presses plan routes. The map, its listeners
 * and location updates are set up only by onResume while Constants.isupdate is true.
 */
package com.sybevex.usersinglebike.fragment;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.orhanobut.logger.Logger;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.MainActivty;
import com.sybevex.usersinglebike.activity.login.LoginActivity;
import com.sybevex.usersinglebike.activity.payment.RechargeBalanceActivity;
import com.sybevex.usersinglebike.activity.payment.RechargeDepositActivity;
import com.sybevex.usersinglebike.activity.rent.GPSNaviActivity;
import com.sybevex.usersinglebike.activity.rent.SearchActivity;
import com.sybevex.usersinglebike.activity.user.PersonActivity;
import com.sybevex.usersinglebike.config.Constants;
import com.sybevex.usersinglebike.event.ReturnBikeEvent;
import com.sybevex.usersinglebike.event.SearchTypeEvent;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.response.BicycleResponse;
import com.sybevex.usersinglebike.network.response.FreeRideResponse;
import com.sybevex.usersinglebike.network.response.RepAirsResponse;
import com.sybevex.usersinglebike.network.response.UserInfoResponse;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.FloatUtils;
import com.sybevex.usersinglebike.utils.ParamUtil;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.sybevex.usersinglebike.utils.SkipActivityUtils;
import com.sybevex.usersinglebike.utils.StringUtils;
import com.sybevex.usersinglebike.utils.TimeUtils;
import com.sybevex.usersinglebike.utils.ToastUtils;
import com.sybevex.usersinglebike.utils.map.AMapUtil;
import com.sybevex.usersinglebike.utils.map.RideRouteOverlay;
import com.sybevex.usersinglebike.utils.map.SensorEventHelper;
import com.sybevex.usersinglebike.utils.map.ToastUtil;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 首页的地图界面
 */
public class MapBikeFragment extends BaseFragment implements LocationSource,
        AMapLocationListener, AMap.OnMapLoadedListener, AMap.OnInfoWindowClickListener,
        AMap.OnMarkerClickListener, AMap.OnMapClickListener,
        RouteSearch.OnRouteSearchListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapLongClickListener {
    /**
     * Colours for the accuracy circle drawn by addCircle: a mostly opaque blue outline (alpha 180
     * of 255) and an almost transparent fill (alpha 10).
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    /**
     * Static, so its value is shared by every instance of this class. It is cleared when a route
     * is requested or a site marker is tapped in browse mode. Refresh, locate, a cancelled
     * appointment and the end of the countdown set it again. onCameraChangeFinish reloads sites
     * only while it is true, which keeps a drawn route or an open info window from being wiped by
     * aMap.clear().
     */
    public static boolean isLine = true;
    private ImageView btn_refresh_message;
    /**
     * Start of the current ride in seconds since the epoch. The ride timer subtracts it from
     * TimeUtils.getTime()/1000, so a leaseTime copied in here must also be in seconds.
     */
    private long cur_time;//租车的时间
    /**
     * Code of the bike the user has booked, set when checkStake finds an appointment; the cancel
     * button sends it to noAppoint.
     */
    private String number;//车子的编号
    private ImageView imgPersonDetail, imgRefersh;
    private TextView tvTitle;
    private Button btnDingwei;
    //导航页面
    private Button btnNavigation;
    //地图控制器
    private AMap aMap;
    private MapView mapView;
    private CameraUpdate mUpdata;
    /**
     * Created whenever it is found null and handed the current location marker; onPause
     * unregisters and nulls it.
     */
    private SensorEventHelper mSensorHelper;
    /**
     * Current route overlay, set together with polylineS in onRideRouteSearched; both are removed
     * before a new route is requested.
     */
    public RideRouteOverlay rideRouteOverlay;//行车路径规划类
    /**
     * Set by activate() and cleared by deactivate(); onLocationChanged ignores fixes while it is
     * null.
     */
    private OnLocationChangedListener mListener;
    /**
     * The location client exists only between activate() and deactivate(), which destroys and
     * nulls it.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * False until the first successful fix after each activation. That fix creates the circle and
     * location marker and moves the camera. onPause resets it, so the next session does the same
     * again.
     */
    private boolean mFirstFix = false;
    private RouteSearch mRouteSearch;
    private RideRouteResult mRideRouteResult;
    private final int ROUTE_TYPE_RIDE = 4;
    private FrameLayout fragmentNagivate;//底部底部平移
    private LinearLayout ll_appoint_button;
    private TextView tv_apponit_text, tv_apponit_data, tv_apponit_time, tv_apponit_state, tv_apponit_distance, tv_apponit_carnumber;
    private UiSettings mUiSettings;//定义一个UiSettings对象
    private Button btn_map_navigation, btn_map_line;
    private TextView title_message;
    private ImageView iv_map_search, iv_mapfragment_refesh;
    private RelativeLayout rl_appoint_diatance, rl_borrow_help, rl_appoint_status;//预约的距离
    private Polyline polylineS;//画线
    private TextView tv_navigation_button;
    /**
     * Destination for route planning and navigation, kept as strings together with longitude_end.
     * rend, the appointment and ride panels in checkStake and a long press write it. The route and
     * navigation buttons and the straight line in onRideRouteSearched read it, so whichever wrote
     * last wins.
     */
    private static String latitude_end;//纬度
    private static String longitude_end;//经度
    private String userId;
    /**
     * Last site list received by checkStake, replaced on every successful reply and null if the
     * server sent none.
     */
    private List<BicycleResponse.Bicycle> bicycles;//获得反馈回来的数据
    /**
     * Formatted address from the latest reverse geocode, reused by rend when the same site opens
     * again.
     */
    String m_address = "";
    private AMapLocation mAMaplocation;
    private Marker mLocMarker;
    private TextView tv_no_appoint, tv_map_find_car;
    /**
     * Accuracy circle from the first fix; later fixes move and resize it.
     */
    private Circle mCircle;//范围画制
    private String longitude, latitude;
    /**
     * Time of the last find-car request, in milliseconds as returned by TimeUtils.getTime(); the
     * find-car click needs more than 1000 ms since then.
     */
    private long currentTime;
    /**
     * False only in ride mode. onMapLongClick plans a route to the pressed point only while it is
     * false; appointment and browse modes set it back to true.
     */
    private boolean isCar = true;
    private boolean flagA = true;
    /**
     * True in browse mode, false once the user has a booked or rented bike on screen. While it is
     * false, the refresh button and the camera reload do nothing, and onMarkerClick consumes taps
     * so no info window opens.
     */
    private Boolean isAppont = true;
    public View infoWindow;
    /**
     * The panel timer: a countdown for an appointment or an open-ended elapsed timer for a ride.
     * Code that leaves these modes cancels it, so it stops writing into tv_apponit_time.
     */
    private MyCount myCount;
    private Handler handler = new Handler();
    private String m_lat = "0.0";
    private String m_lon = "0.0";
    /**
     * Epoch second of the last accepted locate click; a new click is accepted only once the clock
     * has reached a later second.
     */
    private long time = 0L;
    /**
     * True after a successful fix with both coordinates non-zero. It is reset by a failed fix or
     * by a callback that arrives while deactivated. The locate button does nothing while it is
     * false.
     */
    private boolean isLocation = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding is recorded; showing the fragment again leaves flagA false.
        if (hidden) {
            flagA = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every return, as the user may have logged in or out meanwhile.
        userId = (String) PreferencesUtils.get(getActivity(), "userid", "");
        Logger.d(Constants.isupdate + "");
        // Only with Constants.isupdate set does resuming rebuild anything. The panel is hidden,
        // the MapView resumed, the map taken from it and its listeners attached. The timer is then
        // stopped, and the map is cleared and redrawn with just the location marker before the
        // sites reload. Otherwise only userId is refreshed.
        if (Constants.isupdate == true) {
            fragmentNagivate.setVisibility(View.GONE);
            mapView.onResume();
            // setUpMap and every later call on aMap depend on this assignment.
            aMap = mapView.getMap();
            aMap.setOnMapLongClickListener(this);
            setUpMap();
            // The timer stops because the panel is being hidden; the following site reload brings
            // it back if the list still shows the user's booking or ride.
            if (myCount != null) {
                myCount.cancel();
            }
            btn_map_navigation.setVisibility(View.GONE);
            if (aMap != null) {
                // clear() removes every marker, the accuracy circle and any route, so the location
                // marker is added back straight after.
                aMap.clear();
                Logger.d(Constants.latitude + ":" + Constants.longitude);
                final LatLng latlng = new LatLng(StringUtils.toDouble(Constants.latitude), StringUtils.toDouble(Constants.longitude));
                addMarker(latlng);
                // 设置定位的小蓝点
                if (mSensorHelper == null) {
                    // onPause unregisters and drops the helper, so it is built again here and
                    // given the new location marker.
                    mSensorHelper = new SensorEventHelper(getActivity());
                    mSensorHelper.registerSensorListener();
                    // 设置小蓝点的图标
                    mSensorHelper.setCurrentMarker(mLocMarker);
                }
            }
            // Sites load only with a non-zero query latitude and with coarse location permission.
            if (Constants.lat != 0.000000 && Constants.lat != 0.000000 && !"0.0".equals(Constants.lon) && !"".equals(Constants.lon)) {
                Logger.d(Constants.lat + ":" + Constants.lon);
                // Permission is checked through the PackageManager against the app's package name;
                // without coarse location the site list is not loaded.
                boolean isHasSelfPermission_location = (getActivity().getPackageManager().checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, "com.sybevex.usersinglebike") == PackageManager.PERMISSION_GRANTED);
                if (isHasSelfPermission_location) {
                    checkStake(Constants.lat, Constants.lon);
                }
            }

        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view tree and wires the click handlers only; the map object itself is fetched
        // later, in onResume.
        thisView = inflater.inflate(R.layout.mapbick_fragment, container, false);
        userId = (String) PreferencesUtils.get(getActivity(), "userid", "");

        imgPersonDetail = (ImageView) thisView.findViewById(R.id.img_persion_details);
        tvTitle = (TextView) thisView.findViewById(R.id.tv_title);
        btnNavigation = (Button) thisView.findViewById(R.id.btn_navigation_daohang);
        imgRefersh = (ImageView) thisView.findViewById(R.id.btn_refresh_message);//点击旋转
        btnDingwei = (Button) thisView.findViewById(R.id.btn_location_address);
        fragmentNagivate = (FrameLayout) thisView.findViewById(R.id.home_navigations);

        imgPersonDetail.setVisibility(View.VISIBLE);

        tv_apponit_text = (TextView) thisView.findViewById(R.id.tv_apponit_text);
        tv_apponit_carnumber = (TextView) thisView.findViewById(R.id.tv_apponit_carnumber);
        tv_apponit_data = (TextView) thisView.findViewById(R.id.tv_apponit_data);
        tv_apponit_time = (TextView) thisView.findViewById(R.id.tv_apponit_time);
        tv_apponit_state = (TextView) thisView.findViewById(R.id.tv_apponit_state);
        rl_appoint_diatance = (RelativeLayout) thisView.findViewById(R.id.rl_appoint_diatance);
        tv_apponit_distance = (TextView) thisView.findViewById(R.id.tv_apponit_distance);
        ll_appoint_button = (LinearLayout) thisView.findViewById(R.id.ll_appoint_button);
        tv_no_appoint = (TextView) thisView.findViewById(R.id.tv_no_appoint);
        tv_navigation_button = (TextView) thisView.findViewById(R.id.tv_navigation_button);
        iv_mapfragment_refesh = (ImageView) thisView.findViewById(R.id.iv_mapfragment_refesh);
        btn_refresh_message = (ImageView) thisView.findViewById(R.id.btn_refresh_message);
        tv_map_find_car = (TextView) thisView.findViewById(R.id.tv_map_find_car);
        iv_map_search = (ImageView) thisView.findViewById(R.id.iv_map_search);
        btn_map_navigation = (Button) thisView.findViewById(R.id.btn_map_navigation);
        rl_borrow_help = (RelativeLayout) thisView.findViewById(R.id.rl_borrow_help);
        rl_appoint_status = (RelativeLayout) thisView.findViewById(R.id.rl_appoint_status);
        btn_map_line = (Button) thisView.findViewById(R.id.btn_map_line);
        // The route-line button only shows the hint dialog.
        btn_map_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTost(MainActivty.NO_HINT);
            }
        });

        fragmentNagivate.setVisibility(View.GONE);
        fragmentNagivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截点击，不传到下面的地图
            }
        });

        iv_map_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen with request code 6.
                SkipActivityUtils.invokeActivity(getActivity(), SearchActivity.class, "", paras, 6);

            }
        });
        tv_map_find_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a new request goes out only if more than 1000 ms have passed since
                // findCar stamped currentTime, so two taps 400 ms apart send one request.
                if (Long.valueOf(TimeUtils.getTime()) - currentTime > 1000) {
                    findCar();
                }
            }
        });
        tv_no_appoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消预约
                if (!"".equals(number)) {
                    noAppoint(number);
                }

            }
        });
        tv_navigation_button.setOnClickListener(new View.OnClickListener() {//导航按钮
            @Override
            public void onClick(View v) {
                // Clearing isLine first stops the camera moves caused by zoomToSpan from reloading
                // sites and clearing the route once it is drawn.
                isLine = false;
                // A previous route and its straight line are removed together, since
                // onRideRouteSearched sets rideRouteOverlay and polylineS at the same time.
                if (rideRouteOverlay != null) {
                    rideRouteOverlay.removeFromMap();
                    polylineS.remove();
                }
                // The start is the last device fix and the end is the panel's bike. Both markers
                // are drawn now, while the route itself arrives asynchronously in
                // onRideRouteSearched.
                final LatLonPoint mStartPoint = new LatLonPoint(StringUtils.toDouble(Constants.latitude), StringUtils.toDouble(Constants.longitude));
                final LatLonPoint mEndPoint = new LatLonPoint(StringUtils.toDouble(latitude_end), StringUtils.toDouble(longitude_end));
                aMap.addMarker(new MarkerOptions().
                        position(AMapUtil.convertToLatLng(mStartPoint)).icon(BitmapDescriptorFactory.
                        fromResource(R.drawable.start)));
                aMap.addMarker(new MarkerOptions().
                        position(AMapUtil.convertToLatLng(mEndPoint)).icon(BitmapDescriptorFactory.
                        fromResource(R.drawable.end)));
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                        mStartPoint, mEndPoint);
                // Ride route query with mode 0; the result comes back to this fragment, which
                // setUpMap registered as the route search listener.
                RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, 0);
                mRouteSearch.calculateRideRouteAsyn(query);
            }
        });
        btn_map_navigation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Start and end go to the navigation screen as strings. The start is the device
                // fix and the end is whatever latitude_end/longitude_end last held.
                paras.putString("start_lat", Constants.latitude);
                paras.putString("start_lon", Constants.longitude);
                paras.putString("end_lat", latitude_end);
                paras.putString("end_lon", longitude_end);
                SkipActivityUtils.invokeActivity(getActivity(), GPSNaviActivity.class, "", paras, 0);
            }
        });
        rl_borrow_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help button shows the help contact dialog.
                dialogTost(MainActivty.NO_HELP);
            }
        });

        mapView = (MapView) thisView.findViewById(R.id.map);
        // The MapView needs the saved state here; the fragment also forwards onSaveInstanceState,
        // onResume, onPause and onDestroy to it.
        mapView.onCreate(savedInstanceState);
        // Registered with the first view and unregistered in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return thisView;
    }

    //接收自定义的还车事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReturnBikeEvent event) {
        // Code "1020" puts the panel into ride mode starting now; any other message is shown in
        // the bike-return dialog.
        if ("1020".equals(ReturnBikeEvent.getMsg())) {
            isAppont = false;
            isCar = false;
            fragmentNagivate.setVisibility(View.VISIBLE);
            tv_map_find_car.setVisibility(View.GONE);
            tv_apponit_text.setText(getString(R.string.current_rent_car));
            tv_apponit_data.setText(getString(R.string.coutdown));
            rl_appoint_status.setVisibility(View.VISIBLE);
            tv_apponit_state.setText(getString(R.string.rent_car));
            // Setting the start to now makes the ride timer begin at zero seconds.
            cur_time = Long.valueOf(TimeUtils.getTime()) / 1000;
            if (myCount != null) {
                myCount.cancel();
            }
            // With Long.MAX_VALUE as its duration the timer does not finish in practice; type "1"
            // makes each tick show the time since cur_time.
            myCount = new MyCount(Long.MAX_VALUE, 1000, tv_apponit_time, "1");
            myCount.start();
            rl_appoint_diatance.setVisibility(View.GONE);
            ll_appoint_button.setVisibility(View.GONE);
            rl_borrow_help.setVisibility(View.VISIBLE);
            imgRefersh.setVisibility(View.GONE);
            iv_mapfragment_refesh.setVisibility(View.GONE);
            btn_map_line.setVisibility(View.VISIBLE);
        } else {
            dialogTost(MainActivty.BIKE_RETURN);
        }
    }

    /**
     * Hides the map for true, shows it for false, and returns the flag unchanged. A fragment
     * restored with the main screen has no map view until it is started, so nothing changes then.
     */
    public boolean mapflag(boolean flag) {
        if (mapView == null) {
            return flag;
        }
        if (flag) {
            mapView.setVisibility(View.GONE);
        } else {
            mapView.setVisibility(View.VISIBLE);
        }
        return flag;
    }

    @Override
    public void initData() {

    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Setting this fragment as location source and then enabling the location layer makes the
        // map call activate(), which starts the location client.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // 设置定位的类型为跟随模式
        aMap.setMyLocationType(2);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMapLoadedListener(this);
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        //初始化
        mRouteSearch = new RouteSearch(getActivity());
        mRouteSearch.setRouteSearchListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
        aMap.setOnCameraChangeListener(this);
        UiSettings uiSettings = aMap.getUiSettings();
        // These settings are applied last, so the map's own zoom buttons and locate button stay
        // hidden, and btnDingwei takes the locate role.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
    }

    @Override
    protected void onListener() {
        // Without a stored userId the login prompt appears instead of the personal screen.
        imgPersonDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userId == null || "".equals(userId)) {
                    dialogTost(MainActivty.NO_LOGIN);
                } else {
                    SkipActivityUtils.goNext(getActivity(), PersonActivity.class, "", paras, false);
                }
            }
        });
        btnDingwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The locate button works only after a fix. time holds the epoch second of the
                // last accepted click. After a click accepted at 100.2 s, a click at 100.7 s gives
                // 100 - 100 = 0 and is ignored, while one at 101.1 s gives 1 and goes through.
                if (isLocation) {
                    long currentTime = System.currentTimeMillis() / 1000;
                    long time1 = currentTime - time;
                    if (time1 > 0) {
                        time = System.currentTimeMillis() / 1000;
                        isLine = true;
                        if (!"".equals(Constants.latitude)) {
                            if (!"".equals(Constants.longitude)) {
                                Constants.isResume = true;
                                // Cancelling the timer and hiding the panel give the screen its
                                // browse look before the map is redrawn.
                                if (myCount != null) {
                                    myCount.cancel();
                                }
                                fragmentNagivate.setVisibility(View.GONE);
                                aMap.clear();
                                Logger.d(Constants.latitude + ":" + Constants.longitude);
                                // The empty-string checks above guard Double.parseDouble, which
                                // throws on an empty string.
                                final LatLng latlng = new LatLng(Double.parseDouble(Constants.latitude), Double.parseDouble(Constants.longitude));
                                // The marker goes on the device fix, then the camera animates
                                // there. Sites reload around Constants.lat/lon, which still holds
                                // the previous camera centre until onCameraChangeFinish runs at
                                // the end of the animation. Because isLine is now true, that
                                // callback may reload once more.
                                addMarker(latlng);
                                // 设置定位的小蓝点
                                if (mSensorHelper == null) {
                                    mSensorHelper = new SensorEventHelper(getActivity());
                                    mSensorHelper.registerSensorListener();
                                    // 设置小蓝点的图标
                                    mSensorHelper.setCurrentMarker(mLocMarker);
                                }
                                //将地图移动到定位点
                                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(Double.parseDouble(Constants.latitude), Double.parseDouble(Constants.longitude))));
                                //点击一次后按钮还原
                                btn_map_navigation.setVisibility(View.GONE);
                                //刷新站点及地址
                                checkStake(Constants.lat, Constants.lon);
                            }
                        }
                    }

                }
            }
        });
        imgRefersh.setOnClickListener(new View.OnClickListener() {//图标打转
            @Override
            public void onClick(View v) {
                isLine = true;
                // Refresh needs coarse location permission and works only in browse mode
                // (isAppont); the spinning icon stops when checkStake's reply or failure arrives.
                boolean isHasSelfPermission_location = (getActivity().getPackageManager().checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, "com.sybevex.usersinglebike") == PackageManager.PERMISSION_GRANTED);
                if (isHasSelfPermission_location) {
                    Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip_image_rotate);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setInterpolator(lin);
                    if (operatingAnim != null && isAppont) {
                        imgRefersh.startAnimation(operatingAnim);
                        Logger.d(Constants.lat + "" + Constants.lon);
                        aMap.clear();
                        Logger.d(Constants.latitude + ":" + Constants.longitude);
                        final LatLng latlng = new LatLng(Double.parseDouble(Constants.latitude), Double.parseDouble(Constants.longitude));
                        addMarker(latlng);
                        // 设置定位的小蓝点
                        if (mSensorHelper == null) {
                            mSensorHelper = new SensorEventHelper(getActivity());
                            mSensorHelper.registerSensorListener();
                            // 设置小蓝点的图标
                            mSensorHelper.setCurrentMarker(mLocMarker);
                        }
                        //刷新按钮还原
                        btn_map_navigation.setVisibility(View.GONE);
                        // Sites reload around the camera centre in Constants.lat/lon, not around
                        // the device.
                        checkStake(Constants.lat, Constants.lon);
                    }

                }
            }
        });
    }

    /**
     * Loads the sites within the "distance" value around the given point and adds one marker per
     * site, with the Bicycle attached for rend(). The same response drives the bottom panel. A
     * state "8" site with leaseTime switches it to ride mode, a state "1" site with proceedTime to
     * appointment mode, and any other state back to browse mode unless one of those came before
     * it. Every caller clears the map first, because markers are only ever added here.
     */
    private void checkStake(double lat, double lon) {
        Map<String, String> map = new HashMap<>();
        map.put("lat", lat + "");
        map.put("lon", lon + "");
        if (userId != null && !"".equals(userId)) {
            map.put("userId", userId);
        }
        map.put("distance", "0.1");

        UserService userService = NetworkManager.getService(UserService.class);
        // The parameter map goes through ParamUtil.dencryptParams before the request is built, and
        // the call is kept in retrofitList with the class's other requests.
        Call<BicycleResponse> call = userService.queryBicycleList(ParamUtil.dencryptParams(map));
        retrofitList.add(call);
        call.enqueue(new Callback<BicycleResponse>() {
            @Override
            public void onResponse(Call<BicycleResponse> call, Response<BicycleResponse> response) {
                final BicycleResponse body = response.body();
                // The refresh spin stops on any reply, whatever its body.
                imgRefersh.clearAnimation();
                if (body != null) {
                    // Only the success code rebuilds markers; code "1002" and any other code leave
                    // the cleared map without sites.
                    if (Constants.CODE.equals(body.code)) {
                        // Set when the user's own booked or rented bike is in the list, so later
                        // ordinary sites keep its panel.
                        boolean ownBike = false;

                        final List<BicycleResponse.Bicycle> site = body.data;
                        // Kept even when null or empty, replacing the previous list.
                        bicycles = site;
                        if (site != null && site.size() > 0) {
                            for (int i = 0; i < site.size(); i++) {
                                // Each site gets its own options, so no icon carries over.
                                MarkerOptions markerOption = new MarkerOptions();
                                LatLng latLng = new LatLng(StringUtils.toDouble(site.get(i).latitude), StringUtils.toDouble(site.get(i).longitude));
                                markerOption.position(latLng);
                                markerOption.draggable(true).title("zifu").snippet("");

                                //循环判断自行车状态为8时的控制
                                if ("8".equals(site.get(i).state)) {
                                    if (site.get(i).leaseTime == null) {

                                    } else {
                                        ownBike = true;
                                        isAppont = false;
                                        isCar = false;
                                        fragmentNagivate.setVisibility(View.VISIBLE);
                                        tv_map_find_car.setVisibility(View.GONE);
                                        tv_apponit_text.setText(getString(R.string.current_rent_car));
                                        tv_apponit_data.setText(getString(R.string.coutdown));
                                        tv_apponit_carnumber.setText(site.get(i).code);
                                        rl_appoint_status.setVisibility(View.VISIBLE);
                                        tv_apponit_state.setText(getString(R.string.rent_car));
                                        // leaseTime becomes the ride start in seconds, so the
                                        // timer shows now minus leaseTime; a leaseTime 600 seconds
                                        // before now reads 10 minutes 0 seconds.
                                        cur_time = Long.valueOf(site.get(i).leaseTime);
                                        myCount = new MyCount(Long.MAX_VALUE, 1000, tv_apponit_time, "1");
                                        myCount.start();
                                        latitude_end = site.get(i).latitude;
                                        longitude_end = site.get(i).longitude;
                                        rl_appoint_diatance.setVisibility(View.GONE);
                                        ll_appoint_button.setVisibility(View.GONE);
                                        rl_borrow_help.setVisibility(View.VISIBLE);
                                        imgRefersh.setVisibility(View.GONE);
                                        iv_mapfragment_refesh.setVisibility(View.GONE);
                                        btn_map_line.setVisibility(View.VISIBLE);
                                    }
                                } else if ("1".equals(site.get(i).state)) {
                                    //循环判断自行车状态为1时的控制
                                    markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.incon_1)));
                                    // Appointment mode shows the countdown, the distance to the
                                    // bike, and the cancel and find-car buttons. It also stores
                                    // the bike as the route destination and its code in number for
                                    // cancelling.
                                    if (site.get(i).proceedTime == null) {

                                    } else {
                                        ownBike = true;
                                        isAppont = false;
                                        isCar = true;
                                        fragmentNagivate.setVisibility(View.VISIBLE);
                                        tv_map_find_car.setVisibility(View.VISIBLE);
                                        tv_apponit_text.setText(getString(R.string.current_appoint));
                                        tv_apponit_data.setText(getString(R.string.appoint_countdown));
                                        rl_appoint_status.setVisibility(View.VISIBLE);
                                        tv_apponit_state.setText(getString(R.string.have_appoint));
                                        // The countdown length is proceedTime in seconds plus one
                                        // second, in milliseconds. proceedTime "900" gives 901000
                                        // ms, so the first tick reads 15 minutes 1 second and
                                        // onFinish runs about 901 s later.
                                        myCount = new MyCount(Long.valueOf(site.get(i).proceedTime) * 1000 + 1000, 1000, tv_apponit_time, "0");
                                        myCount.start();
                                        tv_apponit_carnumber.setText(site.get(i).code);
                                        rl_appoint_diatance.setVisibility(View.VISIBLE);
                                        // Distance from the device fix to the bike in whole
                                        // metres, from getDistance.
                                        tv_apponit_distance.setText(getDistance(site.get(i).latitude, site.get(i).longitude));
                                        ll_appoint_button.setVisibility(View.VISIBLE);
                                        rl_borrow_help.setVisibility(View.GONE);
                                        latitude_end = site.get(i).latitude;
                                        longitude_end = site.get(i).longitude;
                                        imgRefersh.setVisibility(View.GONE);
                                        iv_mapfragment_refesh.setVisibility(View.GONE);
                                        number = site.get(i).code;
                                        btn_map_line.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Browse mode also blanks the timer text and shows the refresh
                                    // icons again.
                                    if (!ownBike) {
                                        isAppont = true;
                                        isCar = true;
                                        fragmentNagivate.setVisibility(View.GONE);
                                        tv_apponit_time.setText("");
                                        imgRefersh.setVisibility(View.VISIBLE);
                                        iv_mapfragment_refesh.setVisibility(View.VISIBLE);
                                        btn_map_line.setVisibility(View.GONE);
                                    }

                                    // States "10" and "9" get the green and tension-site icons;
                                    // any other state here keeps the default icon.
                                    if ("10".equals(site.get(i).state)) {
                                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_chacek_green)));
                                    } else if ("9".equals(site.get(i).state)) {
                                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_btn_tension_site)));
                                    }
                                }
                                // The Bicycle is attached to the marker because rend reads it back
                                // through getObject() when the info window opens.
                                Marker marker = aMap.addMarker(markerOption);
                                marker.setObject(site.get(i));
                            }
                        }
                    } else if ("1002".equals(body.code)) {

                    }
                }
            }

            @Override
            public void onFailure(Call<BicycleResponse> call, Throwable t) {
                // On failure only the spin stops; callers have already cleared the map, so no site
                // markers remain.
                imgRefersh.clearAnimation();
            }
        });
    }

    @Override
    protected void handler(Message msg) {

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        // The sensor helper is released and dropped, so resume code builds a new one.
        super.onPause();
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        // Pausing deactivates location as well: mListener goes null and the client is destroyed.
        // mFirstFix is reset, so the next fix after reactivation redraws the circle and marker and
        // recentres the camera.
        mapView.onPause();
        deactivate();
        mFirstFix = false;
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed with the fragment and the EventBus registration from
        // initContentView is undone. A location client that is still alive is destroyed, and a
        // running timer is cancelled.
        mapView.onDestroy();
        //取消注册
        EventBus.getDefault().unregister(this);
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        if (myCount != null) {
            myCount.cancel();
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

        // The map hands over its listener when the location layer is enabled. A client is created
        // only if none exists, because deactivate() destroys and nulls it.
        mListener = onLocationChangedListener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getActivity());
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            // Continuous fixes every 1000 ms in high-accuracy mode, with addresses and Wi-Fi
            // scanning, mock locations refused, and a 20000 ms network timeout.
            mLocationOption.setInterval(1000);
            mLocationOption.setNeedAddress(true);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setNeedAddress(true);
            mLocationOption.setOnceLocation(false);
            mLocationOption.setWifiActiveScan(true);
            // 设置是否允许模拟位置,默认为false，不允许模拟位置
            mLocationOption.setMockEnable(false);
            mLocationOption.setHttpTimeOut(20000);
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求
            mlocationClient.startLocation();

        }


    }

    @Override
    public void deactivate() {
        // mListener is cleared first, so onLocationChanged drops any fix still arriving. The
        // client is then stopped, destroyed and nulled, so activate() builds a fresh one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 画圆
     */
    private void addCircle(LatLng latlng, double radius) {

        // The radius passed in is the fix accuracy in metres, so the circle shows how far off the
        // fix may be. mCircle is kept so later fixes move and resize it instead of adding more
        // circles.
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(FILL_COLOR);
        options.strokeColor(STROKE_COLOR);
        options.center(latlng);
        options.radius(radius);
        mCircle = aMap.addCircle(options);
    }

    /**
     * 在地图上添加marker
     */
    private void addMarker(LatLng latlng) {
        // The icon is decoded on every call, and the centre anchor puts the middle of the icon on
        // the point. mLocMarker is replaced by the new marker, and older ones disappear only
        // through aMap.clear().
        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(), R.drawable.navi_map_gps_locked);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        options.anchor(0.5f, 0.5f);
        options.position(latlng);
        mLocMarker = aMap.addMarker(options);
    }

    /**
     * 定位回调，更新定位的小蓝点
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are ignored while deactivated, when mListener is null. Error code 0 is success.
        // The device position is stored twice: as strings in Constants.latitude/longitude and as
        // doubles in Constants.lat/lon. The doubles are also overwritten by camera moves and
        // searches.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {

                LatLng location = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                Constants.latitude = amapLocation.getLatitude() + "";
                Constants.longitude = amapLocation.getLongitude() + "";
                Constants.latLng = location;
                Logger.d(Constants.latitude + ":" + Constants.longitude);
                // isLocation turns on only when both coordinates are non-zero; otherwise it keeps
                // its previous value.
                if(amapLocation.getLatitude() != 0 && amapLocation.getLongitude() != 0){
                    isLocation = true;
                }

                Constants.lat = amapLocation.getLatitude();
                Logger.d(String.valueOf(Constants.lat));
                Constants.lon = amapLocation.getLongitude();
                Logger.d(String.valueOf(Constants.lon));
                // The first fix draws the circle and marker and moves the camera to zoom 15. That
                // move ends in onCameraChangeFinish, which copies the centre to Constants.lat/lon
                // and may load sites. Later fixes only move the circle and marker.
                if (!mFirstFix) {
                    mFirstFix = true;
                    addCircle(location, amapLocation.getAccuracy());
                    addMarker(location);
                    mSensorHelper.setCurrentMarker(mLocMarker);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
                    Logger.d("aaaaaa");


                } else {
                    mCircle.setCenter(location);
                    mCircle.setRadius(amapLocation.getAccuracy());
                    mLocMarker.setPosition(location);
                    Logger.d("bbbbb");
                }
            } else {
                // A failed fix disables the locate button and logs the error code and text.
                isLocation = false;
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Logger.d(errText);
            }
        } else {
            isLocation = false;
        }
    }

    @Override
    public void onMapLoaded() {
        // Once the map has loaded, the location layer is enabled again with type 2 as in setUpMap,
        // and the client created by activate() is asked to start.
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(2);
        mlocationClient.startLocation();

    }

    /**
     * 点击info弹窗的处理
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * 点击标记的时候触发
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // In browse mode a tap clears isLine, so a later camera move does not reload the sites and
        // close the info window. Returning !isAppont lets the map handle the tap and show the info
        // window in browse mode, and consumes it in appointment and ride modes.
        if (isAppont == true) {

            isLine = false;
        }


        return !isAppont;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A new window view is inflated for every opening and filled by rend; getInfoWindow
        // returns null, so the map draws these contents inside its default frame.
        infoWindow = getActivity().getLayoutInflater().inflate(R.layout.mark_point, null);
        rend(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }


    /**
     * Fills an info window from the Bicycle attached to the marker: colours by state, the address,
     * status text, code and distance. It then wires the close, book and route buttons and makes
     * the site the route destination.
     */
    public void rend(final Marker marker, View view) {

        ImageView imgBackView = (ImageView) view.findViewById(R.id.img_back_view);
        LinearLayout linStarPoint = (LinearLayout) view.findViewById(R.id.lin_btn_star_point);
        LinearLayout linEndPonint = (LinearLayout) view.findViewById(R.id.lin_btn_end_point);
        TextView can_borrow_bike = (TextView) view.findViewById(R.id.can_borrow_bike);
        title_message = (TextView) view.findViewById(R.id.title_message);
        TextView tv_point_station = (TextView) view.findViewById(R.id.tv_point_station);
        TextView tv_mark_jie = (TextView) view.findViewById(R.id.tv_mark_jie);
        RelativeLayout rl_title_nag = (RelativeLayout) view.findViewById(R.id.rel_title_natigave);
        TextView tv_hint_station = (TextView) view.findViewById(R.id.station);
        TextView tv_hint_baike_num = (TextView) view.findViewById(R.id.baike_num);
        TextView tv_hint_can_borrow_bike = (TextView) view.findViewById(R.id.can_borrow_bike);
        TextView tv_hint_can_brrow = (TextView) view.findViewById(R.id.tv_hint_can_brrow);
        final BicycleResponse.Bicycle site = (BicycleResponse.Bicycle) marker.getObject();


        // State "10" and every state other than "9" use the green scheme; "9" uses yellow.
        if ("10".equals(site.state)) {
            rl_title_nag.setBackgroundResource(R.color.title_natigave_green);
            tv_point_station.setTextColor(Color.parseColor("#00b150"));
            tv_hint_station.setTextColor(Color.parseColor("#00b150"));
            tv_hint_baike_num.setTextColor(Color.parseColor("#00b150"));
            tv_mark_jie.setTextColor(Color.parseColor("#00b150"));
            tv_hint_can_borrow_bike.setTextColor(Color.parseColor("#00b150"));
            tv_hint_can_brrow.setTextColor(Color.parseColor("#00b150"));
            linStarPoint.setBackgroundResource(R.color.title_natigave_green);
            linEndPonint.setBackgroundResource(R.color.title_natigave_green);
        } else if ("9".equals(site.state)) {
            rl_title_nag.setBackgroundResource(R.color.title_natigave_yellow);
            tv_point_station.setTextColor(Color.parseColor("#f9c00c"));
            tv_hint_station.setTextColor(Color.parseColor("#f9c00c"));
            tv_hint_baike_num.setTextColor(Color.parseColor("#f9c00c"));
            tv_mark_jie.setTextColor(Color.parseColor("#f9c00c"));
            tv_hint_can_borrow_bike.setTextColor(Color.parseColor("#f9c00c"));
            tv_hint_can_brrow.setTextColor(Color.parseColor("#f9c00c"));
            linStarPoint.setBackgroundResource(R.color.title_natigave_yellow);
            linEndPonint.setBackgroundResource(R.color.title_natigave_yellow);
        } else {
            rl_title_nag.setBackgroundResource(R.color.title_natigave_green);
            tv_point_station.setTextColor(Color.parseColor("#00b150"));
            tv_hint_station.setTextColor(Color.parseColor("#00b150"));
            tv_hint_baike_num.setTextColor(Color.parseColor("#00b150"));
            tv_mark_jie.setTextColor(Color.parseColor("#00b150"));
            tv_hint_can_borrow_bike.setTextColor(Color.parseColor("#00b150"));
            tv_hint_can_brrow.setTextColor(Color.parseColor("#00b150"));
            linStarPoint.setBackgroundResource(R.color.title_natigave_green);
            linEndPonint.setBackgroundResource(R.color.title_natigave_green);
        }

        // Opening a window already makes this site the destination for the panel's navigation
        // buttons.
        latitude_end = site.latitude;
        longitude_end = site.longitude;
        // m_lat/m_lon hold the last site looked up, so reopening the same site reuses m_address
        // instead of running a new reverse geocode. Both start at "0.0", so the first window
        // always queries.
        if (m_lat.equals(site.latitude) && m_lon.equals(site.longitude)) {
            title_message.setText(m_address);
        } else {
            getAddress(latitude_end, longitude_end);
        }
        m_lat = site.latitude;
        m_lon = site.longitude;

        // Status text for states 8, 9 and 1; anything else, including 10, shows the normal-bike
        // text.
        if ("8".equals(site.state)) {
            tv_point_station.setText(getActivity().getString(R.string.rent_car));
        } else if ("9".equals(site.state)) {
            tv_point_station.setText(getActivity().getString(R.string.can_no_rent_car));
        } else if ("1".equals(site.state)) {
            tv_point_station.setText(getActivity().getString(R.string.appoint_car));
        } else {
            tv_point_station.setText(getActivity().getString(R.string.normal_car));
        }
        tv_mark_jie.setText(site.code);
        // can_borrow_bike shows the straight-line distance from the device fix.
        can_borrow_bike.setText(getDistance(site.latitude, site.longitude));
        imgBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.hideInfoWindow();
            }
        });

        //底部预约按钮点击后
        linStarPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order. Without a login, or with the deposit flag "0", a dialog
                // opens. An auth value equal to FreeRideResponse.Data.AUTH books at once, without
                // the balance and level checks. Otherwise a balance of zero or less, then a level
                // too low for the bike type, stops the booking with a dialog. The window closes in
                // every case.
                final String isDeposit = (String) PreferencesUtils.get(getActivity(), "isDeposit", "");
                String practiceBalance = (String) PreferencesUtils.get(getActivity(), "practiceBalance", "");
                // The cast expects auth and useLevel stored as integers, with 0 when absent.
                final int auth = (int) PreferencesUtils.get(getContext(), "auth", 0);
                int useLevel = (int) PreferencesUtils.get(getContext(), "useLevel", 0);
                if (userId == null || "".equals(userId)) {
                    dialogTost(MainActivty.NO_LOGIN);
                } else if ("0".equals(isDeposit)) {
                    dialogTost(MainActivty.NO_DEPOSIT);
                } else if (auth == FreeRideResponse.Data.AUTH) {
                    appoint(site.code);
                } else if (FloatUtils.parse(practiceBalance) <= 0) {
                    dialogTost(MainActivty.NO_MONEY);
                } else if (canRentBicycle(site, useLevel) == false) {
                    dialogTost(MainActivty.LEVEL_DISMATCH);
                } else {
                    appoint(site.code);
                }
                marker.hideInfoWindow();
            }
        });
        linEndPonint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same route flow as the panel's navigation button, but the destination is this
                // site; isLine is cleared so camera moves do not wipe the route.
                isLine = false;
                latitude_end = site.latitude;
                longitude_end = site.longitude;
                if (rideRouteOverlay != null) {
                    rideRouteOverlay.removeFromMap();
                    polylineS.remove();
                }
                final LatLonPoint mStartPoint = new LatLonPoint(StringUtils.toDouble(Constants.latitude), StringUtils.toDouble(Constants.longitude));
                final LatLonPoint mEndPoint = new LatLonPoint(StringUtils.toDouble(latitude_end), StringUtils.toDouble(longitude_end));
                aMap.addMarker(new MarkerOptions().
                        position(AMapUtil.convertToLatLng(mStartPoint)).icon(BitmapDescriptorFactory.
                        fromResource(R.drawable.start)));
                aMap.addMarker(new MarkerOptions().
                        position(AMapUtil.convertToLatLng(mEndPoint)).icon(BitmapDescriptorFactory.
                        fromResource(R.drawable.end)));
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                        mStartPoint, mEndPoint);
                RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, 0);
                mRouteSearch.calculateRideRouteAsyn(query);
                marker.hideInfoWindow();
            }
        });
    }

    /**
     * 当前单车是否可借
     *
     * @param bicycle 单车
     * @param user    （USLEVEL）会员等级
     * @return 布尔
     */
    private boolean canRentBicycle(BicycleResponse.Bicycle bicycle, int user) {
        // The bike type sets the level needed. Electric and normal bikes map to their
        // UserInfoResponse levels, and any other type maps to the none level. The user may rent
        // when their level is at least that value.
        int bicycle_value = UserInfoResponse.Data.USE_LEVEL_BICYCLE_NONE;
        if (TextUtils.equals(bicycle.bicycleType, BicycleResponse.Bicycle.BICYCLE_TYPE_ELECTRIC)) {
            bicycle_value = UserInfoResponse.Data.USE_LEVEL_BICYCLE_ELECTRIC;
        } else if (TextUtils.equals(bicycle.bicycleType, BicycleResponse.Bicycle.BICYCLE_TYPE_NORMAL)) {
            bicycle_value = UserInfoResponse.Data.USE_LEVEL_BICYCLE_NORMAL;
        }
        return (user >= bicycle_value) ? true : false;
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    //进行画线操作
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        // The progress dialog is hidden whatever the result.
        if (progressDialog.isShowing()) {
            progressDialog.hide();
        }
        Logger.d(errorCode + "");
        // 1000 is AMap's success code for searches; any other code, or a missing path list, shows
        // the route-failed message.
        if (errorCode == 1000) {

            Logger.d(result + ":" + result.getPaths());

            if (result != null && result.getPaths() != null) {
                Logger.d(result + ":" + result.getPaths());
                if (result.getPaths().size() > 0) {
                    mRideRouteResult = result;
                    // Only the first of the returned paths is drawn, through a new
                    // RideRouteOverlay.
                    final RidePath ridePath = mRideRouteResult.getPaths()
                            .get(0);
                    rideRouteOverlay = new RideRouteOverlay(
                            getActivity(), aMap, ridePath,
                            mRideRouteResult.getStartPos(),
                            mRideRouteResult.getTargetPos());
                    rideRouteOverlay.removeFromMap();
                    rideRouteOverlay.addToMap();

                    // A straight blue line of width 15 is also drawn, from the last device fix in
                    // Constants.latLng to the destination. It is kept in polylineS so later route
                    // requests can remove it.
                    LatLng A = new LatLng(Constants.latLng.latitude, Constants.latLng.longitude);
                    LatLng B = new LatLng(Double.parseDouble(latitude_end), Double.parseDouble(longitude_end));
                    polylineS = aMap.addPolyline(new PolylineOptions().
                            add(A, B).width(15f).
                            setDottedLine(false).color(Color.parseColor("#527edd")));
                    // zoomToSpan moves the camera to fit the route. The camera reload stays
                    // blocked because isLine is false, or, in ride mode, isAppont is false. The
                    // navigation button appears only once a route exists.
                    rideRouteOverlay.zoomToSpan();
                    rideRouteOverlay.setNodeIconVisibility(false);
                    btn_map_navigation.setVisibility(View.VISIBLE);
                } else if (result != null && result.getPaths() == null) {
                    ToastUtils.show(getActivity(), R.string.line_failed);
                }

            } else {
                ToastUtils.show(getActivity(), R.string.line_failed);
            }
        } else {
            ToastUtils.show(getActivity(), R.string.line_failed);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Every finished camera move writes the map centre into Constants.lat/lon. Site queries
     * therefore follow the centre of the view, not the device, whose position stays in
     * Constants.latitude/longitude. The reload runs only while isAppont and isLine are both true,
     * so aMap.clear() cannot wipe a drawn route or the markers of an appointment or ride.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        LatLng target = cameraPosition.target;
        Constants.lat = target.latitude;
        Constants.lon = target.longitude;
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip_image_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null && isAppont && isLine) {
            boolean isHasSelfPermission_location = (getActivity().getPackageManager().checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, "com.sybevex.usersinglebike") == PackageManager.PERMISSION_GRANTED);
            if (isHasSelfPermission_location) {
                imgRefersh.startAnimation(operatingAnim);
                if (aMap != null) {
                    aMap.clear();
                    // Each reload redraws the device marker from Constants.latitude/longitude
                    // before sites are fetched around the view centre.
                    final LatLng latlng = new LatLng(Double.parseDouble(Constants.latitude), Double.parseDouble(Constants.longitude));
                    addMarker(latlng);
                    // 设置小蓝点的图标
                    mSensorHelper.setCurrentMarker(mLocMarker);
                }
                // Sites load only while the view centre is not at latitude 0.
                if (Constants.lat != 0.000000 && Constants.lat != 0.000000 && !"0.0".equals(Constants.lon) && !"".equals(Constants.lon)) {
                    Logger.d(Constants.lat + ":" + Constants.lon);
                    checkStake(Constants.lat, Constants.lon);
                }
            }

        }
    }

    /**
     * Reverse geocodes the point asynchronously within a 200 m radius, using coordinates of type
     * "autonavi". onRegeocodeSearched stores the address and writes it into the title of the info
     * window that rend filled last.
     */
    private void getAddress(String lat, String lon) {
        GeocodeSearch geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);
        LatLonPoint latLonPoint = new LatLonPoint(StringUtils.toDouble(lat), StringUtils.toDouble(lon));
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 此处请求预约单车
     *
     * @param bicycle
     */
    private void appoint(final String bicycle) {
        // Books the bike: sends its code and userId, and shows the progress dialog until a reply
        // or failure arrives.
        Map<String, String> map = new HashMap<>();
        map.put("bicycle", bicycle);
        map.put("userId", userId);
        progressDialog.show();
        UserService userService = NetworkManager.getService(UserService.class);
        Call<RepAirsResponse> call = userService.appoint(ParamUtil.dencryptParams(map));

        retrofitList.add(call);
        call.enqueue(new Callback<RepAirsResponse>() {
            @Override
            public void onResponse(Call<RepAirsResponse> call, Response<RepAirsResponse> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                RepAirsResponse repAirsResponse = response.body();
                if (repAirsResponse != null) {
                    // On success the map is cleared and the sites reload; the checkStake reply
                    // then switches the panel to appointment mode through a state "1" site with
                    // proceedTime.
                    if (Constants.CODE.equals(repAirsResponse.code)) {
                        btn_map_navigation.setVisibility(View.GONE);
                        aMap.clear();
                        final LatLng latlng = new LatLng(StringUtils.toDouble(Constants.latitude), StringUtils.toDouble(Constants.longitude));
                        addMarker(latlng);

                        // 设置定位的小蓝点
                        if (mSensorHelper == null) {
                            mSensorHelper = new SensorEventHelper(getActivity());
                            mSensorHelper.registerSensorListener();
                            // 设置小蓝点的图标
                            mSensorHelper.setCurrentMarker(mLocMarker);
                        }
                        checkStake(Constants.lat, Constants.lon);
                        return;
                    } else if ("1114".equals(repAirsResponse.code)) {
                        ToastUtils.show(getActivity(), R.string.map_no_appoint);
                    } else if ("1116".equals(repAirsResponse.code)) {
                        ToastUtils.show(getActivity(), R.string.map_no_appoint);
                    } else if ("1129".equals(repAirsResponse.code)) {
                        ToastUtils.show(getActivity(), R.string.bancle_freeze);
                    } else if ("1105".equals(repAirsResponse.code)) {
                        ToastUtils.show(getActivity(), R.string.no_car_appoint);
                    } else {
                        ToastUtils.show(getActivity(), repAirsResponse.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<RepAirsResponse> call, Throwable t) {
                // A network failure hides the dialog and shows a message; the map is left as it
                // was.
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ToastUtils.show(getActivity(), R.string.no_repairs_bao);
            }
        });
    }

    //接收事件总线传递过来的位置并进行定位
    @Subscribe
    public void onEventThread(SearchTypeEvent event) {
        // No thread mode is given, so EventBus delivers this on the posting thread. Address "1"
        // returns to browse mode and reloads around Constants.lat/lon, "2" is ignored, and
        // anything else is treated as a searched place.
        if ("1".equals(event.getAddress())) {
            if (myCount != null) {
                myCount.cancel();
            }
            fragmentNagivate.setVisibility(View.GONE);
            imgRefersh.setVisibility(View.VISIBLE);
            btn_refresh_message.setVisibility(View.VISIBLE);
            iv_mapfragment_refesh.setVisibility(View.VISIBLE);
            btn_map_line.setVisibility(View.GONE);
            aMap.clear();

            final LatLng latlng = new LatLng(StringUtils.toDouble(Constants.latitude), StringUtils.toDouble(Constants.longitude));
            addMarker(latlng);
            checkStake(Constants.lat, Constants.lon);
        } else if ("2".equals(event.getAddress())) {
            return;
        } else {
            //获取输入的位置
            aMap.clear();
            // 设置定位的小蓝点
            if (mSensorHelper == null) {
                // The helper is rebuilt if needed but gets no marker in this branch.
                mSensorHelper = new SensorEventHelper(getActivity());
                mSensorHelper.registerSensorListener();

            }

            // Zoom buttons and compass are hidden for the searched view.
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);// 设置缩放按钮是否显示 默认:true
            mUiSettings.setCompassEnabled(false);// 设置地图指南针功能是否显示 默认:true

            // Setting Constants.lat/lon and moving the camera lets onCameraChangeFinish load sites
            // around the searched point, when isAppont and isLine allow it. The camera goes to
            // zoom 15, tilt 0, bearing 30.
            Constants.lat = event.getLat();
            Constants.lon = event.getLon();
            mUpdata = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(event.getLat(), event.getLon()), 15, 0, 30));
            aMap.moveCamera(mUpdata);

        }

    }

    /**
     * Builds a new title-less dialog on a transparent background for each call. type picks the
     * hint text, and the help and line-hint types show a single OK button instead of the confirm
     * and cancel pair.
     */
    public void dialogTost(final String type) {


        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_tost_login);
        dialog.show();
        PercentLinearLayout pll_dialog_ok = (PercentLinearLayout) dialog.findViewById(R.id.pll_dialog_ok);
        PercentLinearLayout prl_dialog_ok_or_cancle = (PercentLinearLayout) dialog.findViewById(R.id.prl_dialog_ok_or_cancle);
        Button btnTakeDown = (Button) dialog.findViewById(R.id.btn_take_down);
        Button btnCall = (Button) dialog.findViewById(R.id.btn_call);
        TextView tvHint = (TextView) dialog.findViewById(R.id.tv_dialog_hint);
        //设置一些类型的显示信息
        if (type.equals(MainActivty.NO_LOGIN)) {
            tvHint.setText(R.string.dialog_no_login_title);
            btnCall.setText(R.string.dialog_no_login);
        } else if (MainActivty.NO_DEPOSIT.equals(type)) {
            tvHint.setText(R.string.dialog_is_pay_money);
            btnCall.setText(R.string.dialog_pay_money);
        } else if (type.equals(MainActivty.LEVEL_DISMATCH)) {
            tvHint.setText("您的保证金不能使用该车型, 请先去补足保证金");
            btnCall.setText(R.string.dialog_pay_money);
        } else if (MainActivty.NO_HELP.equals(type)) {
            tvHint.setText(R.string.dialog_borrow_help_contact);
            prl_dialog_ok_or_cancle.setVisibility(View.GONE);
            pll_dialog_ok.setVisibility(View.VISIBLE);
        } else if (MainActivty.NO_HINT.equals(type)) {
            tvHint.setText(R.string.user_line_hint);
            prl_dialog_ok_or_cancle.setVisibility(View.GONE);
            pll_dialog_ok.setVisibility(View.VISIBLE);
        } else if (MainActivty.BIKE_RETURN.equals(type)) {
            tvHint.setText(getResources().getString(R.string.return_car) + "," + ReturnBikeEvent.getMsg());
        } else {
            tvHint.setText(R.string.dialog_no_money_title);
            btnCall.setText(R.string.dialog_no_money);
        }


        // The shared confirm and cancel labels are set after the branch above, so these are the
        // labels shown for every type.
        btnCall.setText(R.string.dialog_tost_sure);
        btnTakeDown.setText(R.string.dialog_tost_calloff);
        pll_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnTakeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm leads to login for a missing login. A missing deposit or a level
                // mismatch opens the deposit screen with isBalance "1" and the stored deposit. A
                // bike return just closes the dialog, and any other type opens the balance screen
                // with isBalance "0".
                if (MainActivty.NO_LOGIN.equals(type)) {//没有登录
                    dialog.dismiss();
                    SkipActivityUtils.invokeActivity(getActivity(), LoginActivity.class, "", paras, 0);
                } else if (MainActivty.NO_DEPOSIT.equals(type)) {
                    dialog.dismiss();
                    paras.putString("isBalance", "1");
                    paras.putString("deposit", (String) PreferencesUtils.get(getActivity(), "deposit", ""));
                    SkipActivityUtils.invokeActivity(getActivity(), RechargeDepositActivity.class, "", paras, 0);
                } else if (MainActivty.BIKE_RETURN.equals(type)) {
                    dialog.dismiss();
                } else if (MainActivty.LEVEL_DISMATCH.equals(type)) {
                    dialog.dismiss();
                    paras.putString("isBalance", "1");
                    paras.putString("deposit", (String) PreferencesUtils.get(getActivity(), "deposit", ""));
                    SkipActivityUtils.invokeActivity(getActivity(), RechargeDepositActivity.class, "", paras, 0);
                } else {
                    dialog.dismiss();
                    paras.putString("isBalance", "0");
                    SkipActivityUtils.invokeActivity(getActivity(), RechargeBalanceActivity.class, "", paras, 0);
                }
            }


        });
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 1000 means success. A usable address is cached in m_address and shown, a missing one
        // shows a no-result toast, and other codes go to ToastUtil.showerror.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                m_address = result.getRegeocodeAddress().getFormatAddress();
                title_message.setText(m_address);
            } else {
                ToastUtil.show(getActivity(), R.string.no_result);
            }
        } else {
            ToastUtil.showerror(getActivity(), rCode);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    //计算与当前位置的距离
    private String getDistance(String latitude, String longitude) {
        // Straight-line distance from the device fix, truncated to whole metres with the 米 unit:
        // 123.9 m gives "123米".
        LatLng locationstart = new LatLng(StringUtils.toDouble(Constants.latitude), StringUtils.toDouble(Constants.longitude));
        LatLng locationend = new LatLng(StringUtils.toDouble(latitude), StringUtils.toDouble(longitude));
        float distance = AMapUtils.calculateLineDistance(locationstart, locationend);
        return (int) distance + "米";
    }

    /**
     * Great-circle distance by the spherical law of cosines with an earth radius of 6371 km,
     * returned in metres as a string. Two points 0.001 degrees of latitude apart on one meridian
     * give 0.001 × π/180 × 6371 ≈ 0.1112 km, about "111.19".
     */
    private String Distance(String latitude, String longitude) {

        double Lat1 = StringUtils.toDouble(Constants.latitude) * (Math.PI / 180);  // 角度1
        double Lat2 = StringUtils.toDouble(latitude) * (Math.PI / 180);  // 角度2
        double Long1 = StringUtils.toDouble(Constants.longitude) * (Math.PI / 180);// 角度3
        double Long2 = StringUtils.toDouble(longitude) * (Math.PI / 180);// 角度4
        double R = 6371;
        double bcos = Math.acos(Math.sin(Lat1) * Math.sin(Lat2) + Math.cos(Lat1) * Math.cos(Lat2) * Math.cos(Long2 - Long1)) * R;
        return bcos * 1000 + "";
    }

    //取消预约
    private void noAppoint(String bicycle) {
        // Cancels the booking for the given code; the progress dialog covers the request.
        Map<String, String> map = new HashMap<>();
        map.put("bicycle", bicycle);
        map.put("userId", userId);
        progressDialog.show();
        UserService userService = NetworkManager.getService(UserService.class);
        Call<RepAirsResponse> call = userService.cancelAppoint(ParamUtil.dencryptParams(map));

        retrofitList.add(call);
        call.enqueue(new Callback<RepAirsResponse>() {
            @Override
            public void onResponse(Call<RepAirsResponse> call, Response<RepAirsResponse> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                RepAirsResponse repAirsResponse = response.body();
                if (repAirsResponse != null) {
                    if (Constants.CODE.equals(repAirsResponse.code)) {
                        // On success the route, line and timer go, and the map is redrawn with
                        // only the device marker. Browse controls return and the sites reload.
                        // isAppont and isCar are left for the checkStake reply to reset.
                        isLine = true;
                        if (rideRouteOverlay != null) {
                            rideRouteOverlay.removeFromMap();
                            polylineS.remove();
                        }
                        if (myCount != null) {
                            myCount.cancel();
                        }
                        btn_map_navigation.setVisibility(View.GONE);
                        aMap.clear();
                        final LatLng latlng = new LatLng(StringUtils.toDouble(Constants.latitude), StringUtils.toDouble(Constants.longitude));
                        addMarker(latlng);
                        // 设置定位的小蓝点
                        if (mSensorHelper == null) {
                            mSensorHelper = new SensorEventHelper(getActivity());
                            mSensorHelper.registerSensorListener();

                        }
                        // 设置小蓝点的图标
                        mSensorHelper.setCurrentMarker(mLocMarker);
                        fragmentNagivate.setVisibility(View.GONE);
                        imgRefersh.setVisibility(View.VISIBLE);
                        btn_refresh_message.setVisibility(View.VISIBLE);
                        iv_mapfragment_refesh.setVisibility(View.VISIBLE);
                        btn_map_navigation.setVisibility(View.GONE);
                        checkStake(Constants.lat, Constants.lon);
                        return;
                    } else {
                        ToastUtils.show(getActivity(), repAirsResponse.message);
                    }

                }
            }

            @Override
            public void onFailure(Call<RepAirsResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ToastUtils.show(getActivity(), R.string.no_net_error);
            }
        });
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

        // Only in ride mode does a long press plan a route. The previous route is removed, the map
        // cleared and redrawn, and the pressed point becomes the destination for the ride search.
        // A press at latitude or longitude exactly 0 only clears the map.
        if (!isCar) {
            btn_map_line.setVisibility(View.GONE);
            if (rideRouteOverlay != null) {
                rideRouteOverlay.removeFromMap();
                polylineS.remove();
            }
            aMap.clear();
            final LatLng latlng = new LatLng(StringUtils.toDouble(Constants.latitude), StringUtils.toDouble(Constants.longitude));
            addMarker(latlng);
            if (mSensorHelper == null) {
                mSensorHelper = new SensorEventHelper(getActivity());
                mSensorHelper.registerSensorListener();
            }
            // 设置小蓝点的图标
            mSensorHelper.setCurrentMarker(mLocMarker);
            if (0d != latLng.latitude && 0d != latLng.longitude) {
                latitude_end = latLng.latitude + "";
                longitude_end = latLng.longitude + "";
                final LatLonPoint mStartPoint = new LatLonPoint(StringUtils.toDouble(Constants.latitude), StringUtils.toDouble(Constants.longitude));
                final LatLonPoint mEndPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
                aMap.addMarker(new MarkerOptions().
                        position(AMapUtil.convertToLatLng(mStartPoint)).icon(BitmapDescriptorFactory.
                        fromResource(R.drawable.start)));
                aMap.addMarker(new MarkerOptions().
                        position(AMapUtil.convertToLatLng(mEndPoint)).icon(BitmapDescriptorFactory.
                        fromResource(R.drawable.end)));
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                        mStartPoint, mEndPoint);
                RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, 0);
                mRouteSearch.calculateRideRouteAsyn(query);
            }
        }
    }

    private void findCar() {

        // The timestamp is taken before sending, so the click debounce counts from the request,
        // not from its reply.
        currentTime = Long.valueOf(TimeUtils.getTime());
        progressDialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("type", "user");
        UserService userService = NetworkManager.getService(UserService.class);
        Call<RepAirsResponse> repAirsResponseCall = userService.findCar(ParamUtil.dencryptParams(map));
        retrofitList.add(repAirsResponseCall);
        repAirsResponseCall.enqueue(new Callback<RepAirsResponse>() {
            @Override
            public void onResponse(Call<RepAirsResponse> call, Response<RepAirsResponse> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                RepAirsResponse repAirsResponse = response.body();

                if (repAirsResponse != null) {
                    // Success shows the server's message. Codes 20001, 20002, 20003, 20005 and
                    // 20006 share the equipment-failure text, and 20004 shows the bike-off text.
                    if (Constants.CODE.equals(repAirsResponse.code)) {
                        ToastUtils.show(getActivity(), repAirsResponse.message);
                    } else if ("20001".equals(repAirsResponse.code) || "20002".equals(repAirsResponse.code) || repAirsResponse.code.equals("20003") || repAirsResponse.code.equals("20005") || repAirsResponse.code.equals("20006")) {
                        ToastUtils.show(getActivity(), R.string.equipment_failure);
                    } else if ("20004".equals(repAirsResponse.code)) {
                        ToastUtils.show(getActivity(), R.string.bicycle_off);
                    } else {
                        ToastUtils.show(getActivity(), repAirsResponse.message);
                    }

                }


            }

            @Override
            public void onFailure(Call<RepAirsResponse> call, Throwable t) {

                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ToastUtils.show(getActivity(), R.string.no_net_error);

            }
        });

    }

    /**
     * Timer behind the panel's time field. Type "0" counts down the appointment's minutes and
     * seconds; any other type ignores the remaining time and shows the time since cur_time.
     */
    class MyCount extends CountDownTimer {

        TextView textview;
        String type;

        public MyCount(long millisInFuture, long countDownInterval, TextView textview, String type) {//总时间长  计时间隔  显示view
            super(millisInFuture, countDownInterval);
            this.textview = textview;
            this.type = type;

        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (type.equals("0")) {
                // Only minutes and seconds are shown, taken modulo one hour: 901000 ms left gives
                // 15 minutes 1 second.
                int minute = (int) (millisUntilFinished % (1 * 3600 * 1000)) / (60 * 1000);
                int second = (int) (millisUntilFinished % (60 * 1000)) / (1 * 1000);
                //计算出每一单位的多少毫秒数，然后去取模得到剩余时间超过每一单位多少毫秒的剩余数，得到的就是去掉已经取商得到的数剩余的毫秒数

                textview.setText(minute + getString(R.string.minute) + second + getString(R.string.miao));
                textview.setEnabled(false);
            } else {
                // Elapsed seconds since cur_time, clamped at 0 when the start is ahead of the
                // device clock. For t = 3725 the fields are 0 days, 1 hour, 2 minutes and 5
                // seconds, and leading zero units are left out.
                long time = Long.valueOf(TimeUtils.getTime()) / 1000;
                long t = time - cur_time;
                if (t < 0) {
                    t = 0;
                }
                int day = (int) (t * 1000) / (24 * 3600 * 1000);
                int hour = (int) (t * 1000 % (24 * 3600 * 1000)) / (1 * 3600 * 1000);
                int minute = (int) (t * 1000 % (1 * 3600 * 1000)) / (60 * 1000);
                int second = (int) (t * 1000 % (60 * 1000)) / (1 * 1000);


                if (day != 0) {
                    textview.setText(day + getString(R.string.day) + hour + getString(R.string.hour) + minute + getString(R.string.minute) + second + getString(R.string.miao));
                } else if (hour != 0) {
                    textview.setText(hour + getString(R.string.hour) + minute + getString(R.string.minute) + second + getString(R.string.miao));
                } else if (minute != 0) {
                    textview.setText(minute + getString(R.string.minute) + second + getString(R.string.miao));
                } else {
                    // Under one minute the minutes read "00".
                    textview.setText("00" + getString(R.string.minute) + second + getString(R.string.miao));
                }

                textview.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            // In practice only the appointment countdown gets here. It returns the screen to
            // browse mode and reloads the sites around Constants.lat/lon.
            isLine = true;
            fragmentNagivate.setVisibility(View.GONE);
            btn_map_navigation.setVisibility(View.GONE);
            imgRefersh.setVisibility(View.VISIBLE);
            btn_refresh_message.setVisibility(View.VISIBLE);
            iv_mapfragment_refesh.setVisibility(View.VISIBLE);
            aMap.clear();
            final LatLng latlng = new LatLng(StringUtils.toDouble(Constants.latitude), StringUtils.toDouble(Constants.longitude));
            addMarker(latlng);
            checkStake(Constants.lat, Constants.lon);
        }
    }

}
