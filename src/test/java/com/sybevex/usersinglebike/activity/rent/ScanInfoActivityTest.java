/*
 * Tests the screen shown after a bike's number is scanned. It asks the server about the bike and
 * the logged-in user, then shows one of several texts with a button to rent or start the ride.
 * open builds the screen from an intent with the code extra and waits for the status text. call
 * sets up bike states by acting as another user directly against the backend. This lets each
 * branch be reached: a bike reserved or ridden by someone else, an unknown number, the user's own
 * reservation, the user's own ride, and account refusals.
 */
package com.sybevex.usersinglebike.activity.rent;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.MainActivty;
import com.sybevex.usersinglebike.fragment.MapBikeFragment;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.ParamUtil;
import com.sybevex.usersinglebike.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.sybevex.usersinglebike.activity.capture.CaptureActivityTest.showQr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanInfoActivityTest extends AppTestBase {

    /** The scan screen for a bike number, as the rent tab opens it; waits for the server's answer. */
    private ScanInfoActivity open(String number) {
        // The bike number travels in the "code" extra.
        return open(new Intent(app, ScanInfoActivity.class).putExtra("code", number));
    }

    private ScanInfoActivity open(Intent intent) {
        final ScanInfoActivity info = Robolectric.buildActivity(ScanInfoActivity.class, intent).setup().get();
        // The status text is set from the server's answer, so non-empty text marks the screen as
        // loaded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(info, R.id.tv_scan_info_text).length() > 0;
            }
        });
        return info;
    }

    private static String text(ScanInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    /** A call to the backend as another user would make it (test setup). */
    private static String call(String route, String userId, String bike) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("bicycle", bike);
        UserService service = NetworkManager.getService(UserService.class);
        // The map goes through ParamUtil.dencryptParams to become the single string the service
        // methods take.
        String json = ParamUtil.dencryptParams(map);
        // Returns the server's code, and every setup call here is asserted to give "1000".
        return ("reserve".equals(route) ? service.appoint(json) : service.rentCar(json)).execute().body().code;
    }

    @Test
    public void startRentsTheBikeAndTheMapShowsTheRide() throws Exception {
        grantLocationAndFix(CENTRE_LAT, CENTRE_LON);
        final MainActivty main = login(DEMO_PHONE, PASSWORD);
        click(main, R.id.bottom_icon_zuhuans);
        // showQr hands this URL to the rent tab's scanner, and its no parameter carries bike
        // number 100001.
        showQr(main, "http://bike.example/xjbike?no=100001");
        // The main screen is paused while the scan screen is in front and resumed after the rent,
        // as the system would do. The ride state is awaited only after the resume.
        getInstrumentation().callActivityOnPause(main);
        final ScanInfoActivity info = open(shadowOf(main).getNextStartedActivity());
        assertEquals(str(R.string.sao_success), text(info, R.id.tv_scan_info_text));
        assertEquals("100001", text(info, R.id.tv_scan_buy_number));
        assertEquals("1.00", text(info, R.id.tv_scan_buy_unit_price));
        // Renting finishes the scan screen and leaves the rent_success toast.
        click(info, R.id.bt_scan_info_sure);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return info.isFinishing();
            }
        });
        assertEquals(str(R.string.rent_success), ShadowToast.getTextOfLatestToast());
        getInstrumentation().callActivityOnResume(main);
        // Back on the main screen, the ride panel shows rent_car and the bike number, on the map
        // fragment with its tab selected. ismap is left empty.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return str(R.string.rent_car).equals(((TextView) main.findViewById(R.id.tv_apponit_state)).getText().toString());
            }
        });
        assertEquals("100001", ((TextView) main.findViewById(R.id.tv_apponit_carnumber)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_panel) instanceof MapBikeFragment);
        assertTrue(main.bpl_mapbike.isSelected());
        assertEquals("", PreferencesUtils.get(app, "ismap", ""));
    }

    @Test
    public void rentRefusalsShowTheirMessagesAndKeepTheScreen() throws Exception {
        login(DEMO_PHONE, PASSWORD);
        // Bike 100004 is refused with car_no_rent, and the screen stays open.
        ScanInfoActivity lowBattery = open("100004");
        click(lowBattery, R.id.bt_scan_info_sure);
        waitForToast(str(R.string.car_no_rent));
        assertFalse(lowBattery.isFinishing());
        // User 1001 starts a ride on 100001 directly on the server, so renting another bike is
        // refused with the message that a ride is already under way.
        assertEquals("1000", call("rent", "1001", "100001"));
        ScanInfoActivity second = open("100002");
        click(second, R.id.bt_scan_info_sure);
        waitForToast("您已有正在骑行的车辆");
        assertFalse(second.isFinishing());
    }

    @Test
    public void showsTheBranchOfEachBikeState() throws Exception {
        login(DEMO_PHONE, PASSWORD);
        // Another user, 1005, reserves 100002 and rents 100003, which gives the texts for a bike
        // reserved or ridden by someone else.
        assertEquals("1000", call("reserve", "1005", "100002"));
        assertEquals(str(R.string.car_onther_appoint), text(open("100002"), R.id.tv_scan_info_text));
        assertEquals("1000", call("rent", "1005", "100003"));
        assertEquals(str(R.string.rent_onther_car), text(open("100003"), R.id.tv_scan_info_text));
        // An unknown number shows car_number_no and not_have. Its button only closes the screen
        // and stores "zuhuans" under ismap.
        ScanInfoActivity unknown = open("999999");
        assertEquals(str(R.string.car_number_no), text(unknown, R.id.tv_scan_info_text));
        assertEquals(str(R.string.not_have), text(unknown, R.id.tv_scan_buy_number));
        click(unknown, R.id.bt_scan_info_sure);
        assertTrue(unknown.isFinishing());
        assertEquals("zuhuans", PreferencesUtils.get(app, "ismap", ""));

        // The user's own reservation shows sao_success with a start_car button. Once that ride
        // starts, the screen shows borrow_car and the price with yuan, and hides the button.
        assertEquals("1000", call("reserve", "1001", "100005"));
        ScanInfoActivity reserved = open("100005");
        assertEquals(str(R.string.sao_success), text(reserved, R.id.tv_scan_info_text));
        assertEquals(str(R.string.start_car), text(reserved, R.id.bt_scan_info_sure));
        assertEquals("1000", call("rent", "1001", "100005"));
        ScanInfoActivity riding = open("100005");
        assertEquals(str(R.string.borrow_car), text(riding, R.id.tv_scan_info_text));
        assertEquals("1.00" + str(R.string.yuan), text(riding, R.id.tv_scan_buy_unit_price));
        assertEquals(View.GONE, riding.findViewById(R.id.bt_scan_info_sure).getVisibility());
    }

    @Test
    public void showsTheAccountRefusals() {
        // Two other test accounts get dialog_no_money_title and bancle_freeze for the same bike.
        login("13800000003", PASSWORD);
        assertEquals(str(R.string.dialog_no_money_title), text(open("100001"), R.id.tv_scan_info_text));
        login("13800000004", PASSWORD);
        assertEquals(str(R.string.bancle_freeze), text(open("100001"), R.id.tv_scan_info_text));
        PreferencesUtils.put(app, "userid", "1999"); // an account the server no longer has
        ScanInfoActivity unknown = open("100001");
        // With a userid the server lacks, the screen shows car_no_rent but still shows the bike
        // number.
        assertEquals(str(R.string.car_no_rent), text(unknown, R.id.tv_scan_info_text));
        assertEquals("100001", text(unknown, R.id.tv_scan_buy_number));
    }
}
