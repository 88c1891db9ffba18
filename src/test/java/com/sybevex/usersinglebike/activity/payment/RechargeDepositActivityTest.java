/*
 * Tests paying the deposit from the profile screen and from the map's level dialog. The amount due
 * follows the server's config for the chosen bike type and is lowered by a scanned deposit coupon.
 * Once paid, that amount is taken off the electric-bike deposit on upgrade. Each screen opens
 * through loaded, which waits for the amount to appear, and the tests check both the shown text
 * and what serverUser reports. PayTask.setPaid is reset after each test.
 */
package com.sybevex.usersinglebike.activity.payment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.MainActivty;
import com.sybevex.usersinglebike.activity.capture.CustomScannerActivity;
import com.sybevex.usersinglebike.activity.user.PersonActivity;
import com.sybevex.usersinglebike.config.Config;
import com.sybevex.usersinglebike.network.response.BicycleResponse;
import com.sybevex.usersinglebike.network.response.UserInfoResponse;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.sybevex.usersinglebike.activity.capture.CustomScannerActivityTest.scan;
import static com.sybevex.usersinglebike.activity.payment.RechargeBalanceActivityTest.serverUser;
import static com.sybevex.usersinglebike.activity.payment.RechargeBalanceActivityTest.tap;
import static com.sybevex.usersinglebike.activity.user.PersonActivityTest.profileOf;
import static com.sybevex.usersinglebike.activity.user.PersonActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RechargeDepositActivityTest extends AppTestBase {

    @After
    public void unpaidAgain() {
        PayTask.setPaid(false);
    }

    @Test
    public void depositDueFollowsTheConfigAndUnpaidAlipayOrWechatChangesNothing() throws Exception {
        RechargeDepositActivity deposit = openFromProfile("13800000002");
        // The normal bike's 199.0 is due at first, and choosing the electric bike switches to
        // 299.0.
        assertEquals("199.0元", text(deposit, R.id.number_recharge));
        tap(deposit, R.id.btn_electric_bicycle);
        assertEquals("299.0元", text(deposit, R.id.number_recharge));
        tap(deposit, R.id.btn_pay);
        // Unpaid Alipay gives pay_fail and no result screen.
        waitForToast(str(R.string.pay_fail));
        assertNull(shadowOf(deposit).getNextStartedActivity());
        tap(deposit, R.id.weixin_pay_frame);
        BaseReq before = WXAPIFactory.getLastRequest();
        tap(deposit, R.id.btn_pay);
        // WeChat sends its request and the screen finishes, but isDeposit on the server stays "0":
        // sending the request does not pay.
        waitFor(() -> WXAPIFactory.getLastRequest() != before);
        assertTrue(deposit.isFinishing());
        assertEquals("0", serverUser("1002").isDeposit);
    }

    @Test
    public void couponLowersTheDueIsUsedOnceAndThePaidDepositCounts() throws Exception {
        PayTask.setPaid(true);
        RechargeDepositActivity deposit = openFromProfile("13800000002");
        scanCoupon(deposit, "D100A");
        // The 100.0 coupon brings the 199.0 due down to 99.0.
        waitFor(() -> "99.0元".equals(text(deposit, R.id.number_recharge)));
        assertEquals("100.0元", text(deposit, R.id.coupon_amount));
        tap(deposit, R.id.btn_pay);
        waitFor(() -> shadowOf(deposit).peekNextStartedActivity() != null);
        Intent result = shadowOf(deposit).getNextStartedActivity();
        // The result screen gets the amount with the yuan suffix already added.
        assertEquals("99.0" + str(R.string.yuan), result.getStringExtra("amount"));
        UserInfoResponse.Data user = serverUser("1002");
        // The server records 99.00 paid plus the 100.00 coupon, while the stored useLevel is still
        // 0.
        assertEquals("99.00", user.deposit);
        assertEquals("100.00", user.depositCoupon);
        assertEquals(0, PreferencesUtils.get(app, "useLevel", -1));
        Robolectric.buildActivity(PaySuccessfulActivity.class, result).setup();
        // useLevel moves to 1 only after the result screen has been built.
        waitFor(() -> Integer.valueOf(1).equals(PreferencesUtils.get(app, "useLevel", -1)));

        RechargeDepositActivity upgrade = openFromProfile("13800000002");
        tap(upgrade, R.id.btn_electric_bicycle);
        // The upgrade now asks 100.0: the 99.00 paid plus the 100.00 coupon make 199, and 299.0 -
        // 199 = 100.0.
        assertEquals("100.0元", text(upgrade, R.id.number_recharge));
        tap(upgrade, R.id.scan_deposit_code);
        // A second deposit coupon is refused with a toast before any scanner opens.
        assertEquals("已使用过押金卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(upgrade).getNextStartedActivity());
    }

    @Test
    public void aCancelledRescanShowsTheFullDepositAndAFailedLookupHidesTheDialog() throws Exception {
        RechargeDepositActivity deposit = openFromProfile("13800000002");
        scanCoupon(deposit, "D100A");
        waitFor(() -> "99.0元".equals(text(deposit, R.id.number_recharge)));
        tap(deposit, R.id.scan_deposit_code);
        // Cancelling a rescan drops the earlier coupon, so the full 199.0 returns and the coupon
        // field shows its hint again.
        shadowOf(deposit).receiveResult(shadowOf(deposit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("199.0元", text(deposit, R.id.number_recharge));
        assertEquals(str(R.string.deposit_coupon_hint), text(deposit, R.id.coupon_amount));

        // With the server down, the coupon lookup fails with the network error toast and the
        // progress dialog must be hidden again.
        server.stop();
        scanCoupon(deposit, "D100B");
        waitForToast("网络请求错误");
        assertFalse(deposit.progressDialog.isShowing());
    }

    @Test
    public void fromTheMapsLevelDialogTheDepositPaidIsTakenOff() {
        // A location fix at the map centre lets the map load bikes, among them 100003, which
        // electricBike looks for.
        grantLocationAndFix(CENTRE_LAT, CENTRE_LON);
        MainActivty main = login(DEMO_PHONE, PASSWORD);
        MapView map = main.findViewById(R.id.map);
        // Once that bike's marker is on screen, its view is fetched by reflection and clicked as a
        // tap on the bike.
        waitFor(() -> electricBike(map) != null);
        ((View) ReflectionHelpers.callInstanceMethod(electricBike(map), "getView")).performClick();
        click(main, R.id.lin_btn_star_point);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_call).performClick();
        // The level dialog's btn_call leads to the deposit screen, where the deposit this user has
        // paid is taken off, leaving 100.0 for the electric bike.
        RechargeDepositActivity deposit = loaded(shadowOf(main).getNextStartedActivity());
        tap(deposit, R.id.btn_electric_bicycle);
        assertEquals("100.0元", text(deposit, R.id.number_recharge));
    }

    /**
     * Returns the on-screen marker whose object is the bike with code 100003. It is null until the
     * bikes have loaded, which lets waitFor poll it.
     */
    private static Marker electricBike(MapView map) {
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            if (marker.getObject() instanceof BicycleResponse.Bicycle
                    && "100003".equals(((BicycleResponse.Bicycle) marker.getObject()).code)) {
                return marker;
            }
        }
        return null;
    }

    /** Taps scan and hands the scanner's answer for the QR code of that deposit coupon back to the screen. */
    private static void scanCoupon(RechargeDepositActivity deposit, String key) throws Exception {
        tap(deposit, R.id.scan_deposit_code);
        Intent intent = shadowOf(deposit).getNextStartedActivity();
        // The deposit tests scan with couponType=2, the balance tests with 1.
        CustomScannerActivity scanner = scan(intent, Config.DOWNLOAD_URL + "?couponType=2&couponKey=" + key);
        shadowOf(deposit).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Logs in, opens the profile from the map and taps its pay-deposit (or upgrade) button. */
    private RechargeDepositActivity openFromProfile(String phone) {
        PersonActivity person = profileOf(login(phone, PASSWORD)).get();
        click(person, R.id.btn_recharge_deposit_or_upgrade);
        return loaded(shadowOf(person).getNextStartedActivity());
    }

    /** The deposit screen once the config has come and the normal bike is chosen. */
    private RechargeDepositActivity loaded(Intent intent) {
        assertEquals(RechargeDepositActivity.class.getName(), intent.getComponent().getClassName());
        RechargeDepositActivity deposit = Robolectric.buildActivity(RechargeDepositActivity.class, intent).setup().get();
        // The amount is filled only once the config has come, so empty text means the screen is
        // not ready yet.
        waitFor(() -> !text(deposit, R.id.number_recharge).isEmpty());
        return deposit;
    }
}
