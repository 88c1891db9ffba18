/*
 * Tests the map tab. Each test opens MainActivty, takes MapBikeFragment and its AMap, and waits
 * for the bike markers before acting. Markers carry BicycleResponse.Bicycle objects, so the
 * helpers read bike codes and icon resources straight from the map, and reach the markers' views
 * and the map's polylines by reflection. Direct UserService calls built with params act as a
 * second client. They let a test seed a reservation or ride before the map loads, and check what
 * the app left on the server afterwards. openMap resets main, fragment and map.
 */
package com.sybevex.usersinglebike.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.MainActivty;
import com.sybevex.usersinglebike.activity.login.LoginActivity;
import com.sybevex.usersinglebike.activity.rent.GPSNaviActivity;
import com.sybevex.usersinglebike.activity.rent.ScanInfoActivity;
import com.sybevex.usersinglebike.activity.rent.SearchActivity;
import com.sybevex.usersinglebike.activity.user.PersonActivity;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.response.BicycleResponse;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.ParamUtil;
import com.sybevex.usersinglebike.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.sybevex.usersinglebike.activity.capture.CaptureActivityTest.showQr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map tab as MainActivty creates it, with the device at the seeded bikes. */
public class MapBikeFragmentTest extends AppTestBase {
    /**
     * Codes of the bikes around the centre point; panning to the other point used here shows only
     * 200001.
     */
    private static final String[] NEAR = {"100001", "100002", "100003", "100004", "100005", "100006"};
    /**
     * Dialog text expected when the demo user reserves 100003; it is held as a literal rather than
     * a resource.
     */
    private static final String ELECTRIC_LEVEL_TEXT = "您的保证金不能使用该车型, 请先去补足保证金";

    private MainActivty main;
    private MapBikeFragment fragment;
    private AMap map;

    @Test
    public void nearbyBikesShowWithStateIconsAndReloadOnPanRefreshAndLocate() throws Exception {
        openMap(null);
        assertEquals(sorted(NEAR), bikeCodes());
        // A free bike gets the green icon, while 100004, which cannot be rented, gets the
        // tension-site icon.
        assertEquals(R.drawable.home_chacek_green, icon(bike("100001")));
        assertEquals(R.drawable.home_btn_tension_site, icon(bike("100004")));

        panTo(30.2950, 120.1551, "200001");

        // Another user reserves 200001 on the server. Only the refresh button makes the map fetch
        // it again and show the reserved icon.
        api().appoint(params("bicycle", "200001", "userId", "1005")).execute();
        click(view(R.id.btn_refresh_message));
        waitFor(() -> bike("200001") != null && icon(bike("200001")) == R.drawable.incon_1);

        // Locate moves the camera back to the device's fix and reloads the original bikes.
        click(view(R.id.btn_location_address));
        waitFor(() -> bikeCodes().containsAll(sorted(NEAR)));
        assertEquals(CENTRE_LAT, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void bikeWindowShowsNumberStateDistanceAndAddress() {
        openMap(null);
        View window = openWindow("100001");
        assertEquals("100001", text(window, R.id.tv_mark_jie));
        assertEquals(str(R.string.normal_car), text(window, R.id.tv_point_station));
        // The distance from the device to 100001 is formatted in metres. The address is resolved
        // later, which is why the next line waits.
        assertEquals("29米", text(window, R.id.can_borrow_bike));
        waitFor(() -> "市民中心".equals(text(window, R.id.title_message)));

        assertEquals(str(R.string.can_no_rent_car), text(openWindow("100004"), R.id.tv_point_station));
    }

    @Test
    public void reserveHoldsTheBikeOnTheServerAndShowsTheCountdown() throws Exception {
        openMap(DEMO_PHONE);
        click(openWindow("100001").findViewById(R.id.lin_btn_star_point));
        waitFor(() -> view(R.id.home_navigations).getVisibility() == View.VISIBLE);
        assertEquals("100001", text(view(R.id.tv_apponit_carnumber)));
        assertEquals(str(R.string.have_appoint), text(view(R.id.tv_apponit_state)));
        // Read right after reserving, the countdown's minutes are 15 or 14 depending on timing,
        // followed by any number of seconds.
        assertTrue(text(view(R.id.tv_apponit_time)).matches("1[45]" + str(R.string.minute) + "\\d+" + str(R.string.miao)));
        // The server reports "1" for the held bike, and a second user's reserve on it returns code
        // 1116.
        assertEquals("1", serverState("100001"));
        assertEquals("1116", api().appoint(params("bicycle", "100001", "userId", "1005")).execute().body().code);
    }

    @Test
    public void reserveGatesStopInOrderAndFreeRideSkipsTheBalance() throws Exception {
        // Each user passes one more gate than the one before: no login, then no deposit, then no
        // balance, then a model the deposit does not cover. reserveAs returns the dialog each gate
        // shows.
        assertEquals(str(R.string.dialog_no_login_title), reserveAs(null, "100001"));
        assertEquals(str(R.string.dialog_is_pay_money), reserveAs("13800000002", "100001"));
        assertEquals(str(R.string.dialog_no_money_title), reserveAs("13800000003", "100001"));
        assertEquals(ELECTRIC_LEVEL_TEXT, reserveAs(DEMO_PHONE, "100003"));
        // After the refusals both bikes still report "10", the same value a freed bike reports
        // after a cancel.
        assertEquals("10", serverState("100001"));
        assertEquals("10", serverState("100003"));

        // After a free ride is used for user 1003, that same user without balance can reserve. The
        // stored auth value 1 shows the app has picked this up before the tap.
        api().consumeFreeRide(params("userId", "1003"), "FR2024A").execute();
        openMap("13800000003");
        waitFor(() -> Integer.valueOf(1).equals(PreferencesUtils.get(app, "auth", 0)));
        click(openWindow("100001").findViewById(R.id.lin_btn_star_point));
        waitFor(() -> view(R.id.home_navigations).getVisibility() == View.VISIBLE);
        assertEquals("1", serverState("100001"));
    }

    @Test
    public void anotherUsersReservationAndAnUnusableBikeAreRefused() throws Exception {
        // User 1005 holds 100001 before the demo user opens the map, so the bike shows the
        // reserved icon and reserving it is refused with a toast.
        api().appoint(params("bicycle", "100001", "userId", "1005")).execute();
        openMap(DEMO_PHONE);
        assertEquals(R.drawable.incon_1, icon(bike("100001")));
        View window = openWindow("100001");
        assertEquals(str(R.string.appoint_car), text(window, R.id.tv_point_station));
        click(window.findViewById(R.id.lin_btn_star_point));
        waitForToast(str(R.string.map_no_appoint));

        // 100004 cannot be rented at all, so reserve only shows a toast and the panel stays
        // hidden.
        click(openWindow("100004").findViewById(R.id.lin_btn_star_point));
        waitForToast(str(R.string.no_car_appoint));
        assertEquals(View.GONE, view(R.id.home_navigations).getVisibility());
    }

    @Test
    public void panelRouteThenCancelFreesTheBikeAndClosesThePanel() throws Exception {
        // The demo user already holds 100001, so the panel is open on load. Routing draws a
        // two-point line from the device to the bike's coordinates.
        api().appoint(params("bicycle", "100001", "userId", "1001")).execute();
        openMap(DEMO_PHONE);
        assertEquals(View.VISIBLE, view(R.id.home_navigations).getVisibility());
        click(view(R.id.tv_navigation_button));
        waitFor(() -> view(R.id.btn_map_navigation).getVisibility() == View.VISIBLE);
        assertTrue(hasLine(CENTRE_LAT, CENTRE_LON, 30.2743, 120.1553));

        // Cancelling frees the bike: the panel closes, the marker turns green again, the route is
        // removed and the server reports "10".
        click(view(R.id.tv_no_appoint));
        waitFor(() -> view(R.id.home_navigations).getVisibility() == View.GONE && bike("100001") != null);
        assertEquals(R.drawable.home_chacek_green, icon(bike("100001")));
        assertTrue(polylines().isEmpty());
        assertEquals("10", serverState("100001"));
    }

    @Test
    public void findCarAsksTheServerOnceWithinASecond() throws Exception {
        api().appoint(params("bicycle", "100001", "userId", "1001")).execute();
        openMap(DEMO_PHONE);
        // Two quick taps must send only one find request. The count below takes the calls in the
        // fragment's retrofitList whose path ends in the find endpoint.
        click(view(R.id.tv_map_find_car));
        click(view(R.id.tv_map_find_car));
        waitForToast("已向车辆100001发送寻车指令");
        int finds = 0;
        for (retrofit2.Call<?> call : fragment.retrofitList) {
            finds += call.request().url().encodedPath().endsWith("Bicycle/paging.html") ? 1 : 0;
        }
        assertEquals(1, finds);
    }

    @Test
    public void routeFromTheBikeWindowThenNavigationShowsIt() {
        openMap(null);
        click(openWindow("100002").findViewById(R.id.lin_btn_end_point));
        waitFor(() -> view(R.id.btn_map_navigation).getVisibility() == View.VISIBLE);
        assertTrue(hasLine(CENTRE_LAT, CENTRE_LON, 30.2738, 120.1549));

        click(view(R.id.btn_map_navigation));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GPSNaviActivity.class.getName(), intent.getComponent().getClassName());
        // Navigation receives coordinates as strings: the bike's latitude as the end and the
        // device's as the start.
        assertEquals("30.2738", intent.getStringExtra("end_lat"));
        assertEquals(String.valueOf(CENTRE_LAT), intent.getStringExtra("start_lat"));
        GPSNaviActivity navi = Robolectric.buildActivity(GPSNaviActivity.class, intent).setup().get();
        AMap naviMap = ((MapView) navi.findViewById(R.id.navi_map)).getMap();
        waitFor(() -> ((TextView) navi.findViewById(R.id.tv_navi_info)).length() > 0);
        // The navigation map's polyline list is read by reflection to show that a route was drawn.
        assertFalse(((List<?>) ReflectionHelpers.getField(naviMap, "polylines")).isEmpty());
    }

    @Test
    public void searchMovesTheMapAndCurrentPlaceAndBackPostTheirTypes() {
        openMap(null);
        // Moves away first, so that choosing the search result has to bring the nearby bikes back.
        panTo(30.2950, 120.1551, "200001");
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.et_search)).setText("市民中心");
        ListView list = search.findViewById(R.id.lv_search);
        waitFor(() -> list.getCount() == 1);
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(search.isFinishing());
        waitFor(() -> bikeCodes().equals(sorted(NEAR)));
        assertEquals(CENTRE_LAT, map.getCameraPosition().target.latitude, 1e-9);

        panTo(30.2950, 120.1551, "200001");
        // A fresh fix at the centre lets "current place" bring the map back there.
        grantLocationAndFix(CENTRE_LAT, CENTRE_LON);
        click(openSearch().findViewById(R.id.tv_search_current));
        waitFor(() -> bikeCodes().equals(sorted(NEAR)));

        // Going back from search must leave the map unchanged, so the markers after the search
        // screen closes must equal those before.
        List<Marker> before = map.getMapScreenMarkers();
        click(openSearch().findViewById(R.id.btn_back));
        // The condition is true at once, so this wait only lets work that is already queued run.
        waitFor(() -> true);
        assertEquals(before, map.getMapScreenMarkers());
    }

    @Test
    public void rideFromTheServerShowsRideModeAndALongPressRoutes() throws Exception {
        // The demo user is already riding 100005, so the map opens in ride mode: ride labels, the
        // help row shown, the reserve buttons hidden, and the ridden bike not shown with the
        // unusable icon.
        api().rentCar(params("bicycle", "100005", "userId", "1001")).execute();
        openMap(DEMO_PHONE);
        waitFor(() -> view(R.id.home_navigations).getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.current_rent_car), text(view(R.id.tv_apponit_text)));
        assertEquals(str(R.string.rent_car), text(view(R.id.tv_apponit_state)));
        assertEquals("100005", text(view(R.id.tv_apponit_carnumber)));
        assertNotEquals(R.drawable.home_btn_tension_site, icon(bike("100005")));
        assertTrue(text(view(R.id.tv_apponit_time)).matches(rideJustStarted()));
        assertEquals(View.VISIBLE, view(R.id.rl_borrow_help).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_appoint_button).getVisibility());

        View mapView = view(R.id.map);
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 20, 20, 0));
        // The long press on the map view must draw a route and show the navigation button.
        assertTrue(mapView.performLongClick());
        waitFor(() -> view(R.id.btn_map_navigation).getVisibility() == View.VISIBLE);
        assertFalse(polylines().isEmpty());
    }

    @Test
    public void pushEntersRideModeAndEndsTheReservationsCountdown() throws Exception {
        api().appoint(params("bicycle", "100001", "userId", "1001")).execute();
        openMap(DEMO_PHONE);
        assertEquals(str(R.string.have_appoint), text(view(R.id.tv_apponit_state)));
        // The push text 1020 moves the panel from reservation to ride mode.
        push("1020");
        assertEquals(View.VISIBLE, view(R.id.home_navigations).getVisibility());
        assertEquals(str(R.string.current_rent_car), text(view(R.id.tv_apponit_text)));
        assertTrue(text(view(R.id.tv_apponit_time)).matches(rideJustStarted()));
        assertEquals(View.VISIBLE, view(R.id.btn_map_line).getVisibility());
        // Idling 16 minutes, past the 14 to 15 minute countdown, must leave the panel open and in
        // ride state, because the ride replaced the reservation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertEquals(View.VISIBLE, view(R.id.home_navigations).getVisibility());
        assertEquals(str(R.string.rent_car), text(view(R.id.tv_apponit_state)));
    }

    @Test
    public void closedLockEndsTheRideWithTheReturnMessageAndTheMapLeavesRideMode() {
        openMap(DEMO_PHONE);
        click(main, R.id.bottom_icon_zuhuans);
        // Scans bike 100007 from the rent tab. Pausing main follows the scan-info screen coming to
        // the front, and resuming it follows the return.
        showQr(main, "http://bike.example/xjbike?no=100007");
        getInstrumentation().callActivityOnPause(main);
        ScanInfoActivity info = Robolectric.buildActivity(ScanInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> !text(info.findViewById(R.id.tv_scan_info_text)).isEmpty());
        click(info, R.id.bt_scan_info_sure);
        waitFor(info::isFinishing);
        getInstrumentation().callActivityOnResume(main);
        fragment = (MapBikeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_panel);
        waitFor(() -> str(R.string.rent_car).equals(text(view(R.id.tv_apponit_state))));

        // The server closes the lock and returns the message that the push then carries; the
        // dialog prefixes it with the return text.
        String message = server.lockClosed("100007");
        push(message);
        assertEquals(str(R.string.return_car) + "," + message, dialogText());
        // A pause and resume make the map reload: ride mode ends, the panel hides, the free bikes
        // show again and the refresh icon is visible.
        getInstrumentation().callActivityOnPause(main);
        getInstrumentation().callActivityOnResume(main);
        waitFor(() -> view(R.id.home_navigations).getVisibility() == View.GONE && bike("100001") != null);
        assertEquals(View.VISIBLE, view(R.id.iv_mapfragment_refesh).getVisibility());
    }

    @Test
    public void profileButtonAsksForLoginOrOpensTheProfileAlsoAfterALogin() {
        openMap(null);
        click(view(R.id.img_persion_details));
        assertEquals(str(R.string.dialog_no_login_title), dialogText());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_call));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The user logs in from another screen and then returns to the same main, where the
        // profile button must skip the login dialog.
        login(DEMO_PHONE, PASSWORD);
        returnTo(main);
        click(view(R.id.img_persion_details));
        assertEquals(PersonActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A main created while already logged in opens the profile at once too.
        openMap(DEMO_PHONE);
        click(view(R.id.img_persion_details));
        assertEquals(PersonActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    /** Logs in (phone null: stays logged out), opens the map at the seeded bikes and waits for them. */
    private void openMap(String phone) {
        // The fix has to be in place before MainActivty is set up, so that the first load happens
        // at the seeded bikes.
        grantLocationAndFix(CENTRE_LAT, CENTRE_LON);
        main = phone == null ? Robolectric.buildActivity(MainActivty.class).setup().get() : login(phone, PASSWORD);
        fragment = (MapBikeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_panel);
        map = ((MapView) view(R.id.map)).getMap();
        // 100001 is one of NEAR, so its marker shows that the first load is done.
        waitFor(() -> bike("100001") != null);
    }

    /** The user drags the map there; the bikes around it are the given ones. */
    private void panTo(double lat, double lon, String... codes) {
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lon)));
        // The bike list must change to exactly the given codes, in any order.
        waitFor(() -> bikeCodes().equals(sorted(codes)));
    }

    /** Taps reserve in the bike's window as that user and returns the dialog's text, or null. */
    private String reserveAs(String phone, String code) {
        // Resetting lets a tap that shows no dialog return null instead of an earlier dialog's
        // text.
        ShadowDialog.reset();
        openMap(phone);
        click(openWindow(code).findViewById(R.id.lin_btn_star_point));
        return ShadowDialog.getLatestDialog() == null ? null : dialogText();
    }

    private View openWindow(String code) {
        // Tapping the marker's view, reached by reflection, opens the info window, which must then
        // be attached.
        click((View) ReflectionHelpers.callInstanceMethod(bike(code), "getView"));
        assertTrue(fragment.infoWindow.isAttachedToWindow());
        return fragment.infoWindow;
    }

    private SearchActivity openSearch() {
        click(view(R.id.iv_map_search));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private void push(String message) {
        // Sends the message the way the push library delivers a custom message, under its
        // received-message action and message extra.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message));
        waitFor(() -> true);
    }

    private Marker bike(String code) {
        for (Marker marker : map.getMapScreenMarkers()) {
            // Only markers whose object is a Bicycle count as bikes; any other marker is skipped.
            if (marker.getObject() instanceof BicycleResponse.Bicycle
                    && code.equals(((BicycleResponse.Bicycle) marker.getObject()).code)) {
                return marker;
            }
        }
        return null;
    }

    private List<String> bikeCodes() {
        List<String> codes = new ArrayList<>();
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getObject() instanceof BicycleResponse.Bicycle) {
                codes.add(((BicycleResponse.Bicycle) marker.getObject()).code);
            }
        }
        // Sorted, so that comparisons ignore marker order.
        codes.sort(null);
        return codes;
    }

    private static List<String> sorted(String... codes) {
        List<String> list = new ArrayList<>(Arrays.asList(codes));
        list.sort(null);
        return list;
    }

    private static int icon(Marker marker) {
        ImageView view = ReflectionHelpers.callInstanceMethod(marker, "getView");
        // The icon bitmap was created from a drawable resource, and the shadow keeps which one.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private List<Polyline> polylines() {
        return ReflectionHelpers.getField(map, "polylines");
    }

    /** A straight line from the first point to the second is on the map. */
    private boolean hasLine(double lat1, double lon1, double lat2, double lon2) {
        for (Polyline line : polylines()) {
            List<LatLng> p = line.getPoints();
            // Only two-point lines match, with coordinates compared exactly, so the route must run
            // straight from the first point to the second.
            if (p.size() == 2 && p.get(0).latitude == lat1 && p.get(0).longitude == lon1
                    && p.get(1).latitude == lat2 && p.get(1).longitude == lon2) {
                return true;
            }
        }
        return false;
    }

    /** The bike's state as another, logged-out client near the bikes sees it. */
    private String serverState(String code) throws Exception {
        // Asks as a logged-out client, within distance 1 of the centre, so the result is the
        // server's record of the bike and not what the app shows.
        for (BicycleResponse.Bicycle b : api().queryBicycleList(params("lat", "" + CENTRE_LAT, "lon", "" + CENTRE_LON,
                "distance", "1")).execute().body().data) {
            if (code.equals(b.code)) {
                return b.state;
            }
        }
        return null;
    }

    private static UserService api() {
        return NetworkManager.getService(UserService.class);
    }

    private static String params(String... kv) {
        Map<String, String> map = new HashMap<>();
        // Takes keys and values in turns; for example, ("userId", "1003") gives one entry. An odd
        // count fails at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        // The service methods take the string that ParamUtil.dencryptParams makes from the map.
        return ParamUtil.dencryptParams(map);
    }

    /** The ride clock a few seconds after the ride began. */
    private String rideJustStarted() {
        // Zero minutes and any number of seconds: the clock read within the first minute of a
        // ride.
        return "00" + str(R.string.minute) + "\\d+" + str(R.string.miao);
    }

    private View view(int id) {
        // Every map-tab view is looked up under the fragment's view, so fragment must be the
        // current one.
        return fragment.getView().findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String dialogText() {
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_hint));
    }

    private static void click(View view) {
        // Fails and names the view when nothing handled the click.
        assertTrue("clickable: " + view, view.performClick());
    }
}
