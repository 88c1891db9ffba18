/*
 * Tests topping up the account balance from the profile screen with Alipay, WeChat Pay or a
 * scanned balance coupon. Each test checks both the screen and the balance the server reports for
 * user 1001. The tests flip the payment SDK switches PayTask.setPaid, WXAPIFactory.setInstalled
 * and setSupported to choose each outcome. tap and serverUser are shared with the deposit tests.
 */
package com.sybevex.usersinglebike.activity.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.alipay.sdk.app.PayTask;
import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.capture.CustomScannerActivity;
import com.sybevex.usersinglebike.activity.user.PersonActivity;
import com.sybevex.usersinglebike.config.Config;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.response.UserInfoResponse;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.sybevex.usersinglebike.activity.capture.CustomScannerActivityTest.scan;
import static com.sybevex.usersinglebike.activity.user.PersonActivityTest.profileOf;
import static com.sybevex.usersinglebike.activity.user.PersonActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RechargeBalanceActivityTest extends AppTestBase {

    /**
     * Runs after every test, failed ones too, because the switches are set on the classes and
     * would otherwise carry over into the next test.
     */
    @After
    public void unpaidAgain() {
        PayTask.setPaid(false);
        WXAPIFactory.setInstalled(true);
        WXAPIFactory.setSupported(true);
    }

    @Test
    public void alipayUnpaidChangesNothing() throws Exception {
        RechargeBalanceActivity recharge = open();
        tap(recharge, R.id.button_20);
        // The preset button fills the amount field with "20.0".
        assertEquals("20.0", text(recharge, R.id.et_recharge_money));
        tap(recharge, R.id.pay);
        // An unconfirmed payment shows pay_fail, opens no result screen and leaves the server
        // balance at its starting 20.00.
        waitForToast(str(R.string.pay_fail));
        assertNull(shadowOf(recharge).getNextStartedActivity());
        assertEquals("20.00", serverUser("1001").balance);
    }

    @Test
    public void alipayPaidOpensThePaymentResultWhichStoresTheNewBalanceAndCloses() throws Exception {
        PayTask.setPaid(true);
        RechargeBalanceActivity recharge = open();
        // 12.5 on top of 20.00 gives the 32.50 checked below.
        type(recharge, R.id.et_recharge_money, "12.5");
        tap(recharge, R.id.pay);
        // The result screen starts only after the payment reply, so its intent is awaited. peek
        // leaves it in place for getNextStartedActivity on the next line.
        waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        Intent result = shadowOf(recharge).getNextStartedActivity();
        // The recharge screen finishes as soon as it starts the result screen.
        assertTrue(recharge.isFinishing());
        assertEquals("32.50", serverUser("1001").balance);

        PaySuccessfulActivity done = Robolectric.buildActivity(PaySuccessfulActivity.class, result).setup().get();
        assertEquals("12.5" + str(R.string.yuan), text(done, R.id.tv_pay_successful_money));
        // The result screen stores the new balance in preferences only after opening, so that is
        // awaited.
        waitFor(() -> "32.50".equals(PreferencesUtils.get(app, "practiceBalance", "")));
        click(done, R.id.bt_pay_successful_sure);
        assertTrue(done.isFinishing());
        // A second result screen built from the same intent tests the back key, which finishes it
        // and starts PersonActivity.
        PaySuccessfulActivity backKey = Robolectric.buildActivity(PaySuccessfulActivity.class, result).setup().get();
        backKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(backKey.isFinishing());
        assertEquals(PersonActivity.class.getName(),
                shadowOf(backKey).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void amountKeepsTwoDecimalsAndZeroIsRefused() {
        RechargeBalanceActivity recharge = open();
        type(recharge, R.id.et_recharge_money, "1.23456");
        // Input is cut to two decimals as it is typed: "1.23456" becomes "1.23".
        assertEquals("1.23", text(recharge, R.id.et_recharge_money));
        type(recharge, R.id.et_recharge_money, "0");
        tap(recharge, R.id.pay);
        // An amount of 0 is refused locally, with no progress dialog.
        assertEquals(str(R.string.input_pay_than_zero), ShadowToast.getTextOfLatestToast());
        assertFalse(recharge.progressDialog.isShowing());
    }

    @Test
    public void wechatSendsTheServersOrderAndStaysUnpaid() throws Exception {
        RechargeBalanceActivity recharge = open();
        tap(recharge, R.id.weixin_pay_img);
        tap(recharge, R.id.button_50);
        // With WeChat missing, then present but unsupported, pay gives the matching toast. Support
        // is restored before the real request.
        WXAPIFactory.setInstalled(false);
        tap(recharge, R.id.pay);
        waitForToast(str(R.string.install_weixin));
        WXAPIFactory.setInstalled(true);
        WXAPIFactory.setSupported(false);
        tap(recharge, R.id.pay);
        waitForToast(str(R.string.current_version_no_pay));
        WXAPIFactory.setSupported(true);

        // Comparing by reference with the request from before detects that a new one was sent.
        BaseReq before = WXAPIFactory.getLastRequest();
        tap(recharge, R.id.pay);
        waitFor(() -> WXAPIFactory.getLastRequest() != before);
        // The request carries the server's prepay id and the screen finishes, yet the balance
        // stays at 20.00.
        assertNotNull(((PayReq) WXAPIFactory.getLastRequest()).prepayId);
        assertTrue(recharge.isFinishing());
        assertEquals("20.00", serverUser("1001").balance);
    }

    @Test
    public void balanceCouponIsScannedAndRedeemedOnce() throws Exception {
        RechargeBalanceActivity recharge = open();
        tap(recharge, R.id.coupon_choose);
        // With the coupon option chosen the amount field is disabled, so the amount comes from the
        // scan.
        assertFalse(recharge.findViewById(R.id.et_recharge_money).isEnabled());
        tap(recharge, R.id.scan_balance_coupon);
        Intent intent = shadowOf(recharge).getNextStartedActivity();
        // The scanned text is the download URL with couponType=1 and a couponKey. The scanner's
        // result is handed back to the recharge screen by receiveResult.
        CustomScannerActivity scanner = scan(intent, Config.DOWNLOAD_URL + "?couponType=1&couponKey=B10A");
        shadowOf(recharge).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The coupon's value, 10.0, is looked up and written into the amount field.
        waitFor(() -> "10.0".equals(text(recharge, R.id.et_recharge_money)));

        // Paying redeems the coupon, taking 20.00 to 30.00. A second pay with the same coupon only
        // gives a toast and leaves 30.00, so a coupon counts once.
        tap(recharge, R.id.pay);
        waitFor(() -> "30.00".equals(serverUser("1001").balance));
        tap(recharge, R.id.pay);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("30.00", serverUser("1001").balance);

        tap(recharge, R.id.scan_balance_coupon);
        Intent again = shadowOf(recharge).getNextStartedActivity();
        scanner = scan(again, Config.DOWNLOAD_URL + "?couponType=1&couponKey=B20A");
        // With the server stopped before the second scan's result arrives, the coupon lookup
        // fails, shows no_net_error and must hide the progress dialog again.
        server.stop();
        shadowOf(recharge).receiveResult(again, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitForToast(str(R.string.no_net_error));
        assertFalse(recharge.progressDialog.isShowing());
    }

    /** Logs in, opens the profile from the map and taps its recharge button. */
    private RechargeBalanceActivity open() {
        PersonActivity person = profileOf(login(DEMO_PHONE, PASSWORD)).get();
        click(person, R.id.btn_recharge_money);
        Intent intent = shadowOf(person).getNextStartedActivity();
        assertEquals(RechargeBalanceActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RechargeBalanceActivity.class, intent).setup().get();
    }

    /** A tap on a ButterKnife-bound view (one click a frame), then the main looper runs as between a user's taps. */
    static void tap(Activity activity, int id) {
        click(activity, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user as the server now keeps it. */
    static UserInfoResponse.Data serverUser(String userId) throws Exception {
        // Reads the user straight from the backend through the app's own service, with the userId
        // in a JSON string. The call runs synchronously through execute(), which throws if it
        // fails.
        return NetworkManager.getService(UserService.class)
                .getUserInfo("{\"userId\":\"" + userId + "\"}").execute().body().data;
    }
}
