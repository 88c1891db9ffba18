/*
 * Tests CaptureActivity by handing the scanner view's camera a made-up NV21 frame that holds a QR
 * code. The CODE_TYPE extra picks what the scan is for. Coupon results come back on the default
 * EventBus, where this test instance subscribes and collects every ScanCouponResultEvent in a
 * list. The tests check the server's answer for each coupon key, refusals shown by toast, a new
 * intent changing CODE_TYPE, a repair code with no number, and the torch. showQr is public and
 * static so other screens' tests can reuse it.
 */
package com.sybevex.usersinglebike.activity.capture;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.config.Config;
import com.sybevex.usersinglebike.event.ScanCouponResultEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CaptureActivityTest extends AppTestBase {

    /** The camera of the scanner view on the screen shows a QR code of the text (shared with the rent and repairs tests). */
    public static void showQr(Activity screen, String text) {
        // Idling first lets the scanner view open its camera, so mCamera is set before it is read
        // by reflection.
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = ReflectionHelpers.getField(screen.findViewById(R.id.zbarview), "mCamera");
        // An NV21 frame of 640x480 holds 307200 luma bytes plus 153600 chroma bytes, 460800 in
        // all. The value 128 gives neutral chroma, so only the luma written below matters.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        try {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 480; y++) {
                for (int x = 0; x < 640; x++) {
                    // The 400x400 code is centred: (640-400)/2 = 120 and (480-400)/2 = 40, so
                    // pixel (120,40) maps to module (0,0). Everything outside is white (255),
                    // which keeps a quiet zone around the code.
                    int qx = x - 120, qy = y - 40;
                    boolean dark = qx >= 0 && qx < 400 && qy >= 0 && qy < 400 && qr.get(qx, qy);
                    nv21[y * 640 + x] = (byte) (dark ? 0 : 255);
                }
            }
        } catch (Exception e) {
            // WriterException is wrapped here so the static helper needs no throws clause.
            throw new AssertionError(e);
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     */
    private final List<ScanCouponResultEvent> coupons = new ArrayList<>();

    @Subscribe
    public void onCoupon(ScanCouponResultEvent event) {
        coupons.add(event);
    }

    private ActivityController<CaptureActivity> scanner(int codeType) {
        // The check is needed because EventBus throws when the same subscriber registers twice,
        // and some tests open the scanner twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return Robolectric.buildActivity(CaptureActivity.class,
                new Intent(app, CaptureActivity.class).putExtra(CaptureActivity.CODE_TYPE, codeType)).setup();
    }

    private void waitForFinish(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void couponCodesAreCheckedWithTheServerAndPassedOnByKind() {
        CaptureActivity deposit = scanner(1).get();
        // The query carries couponType 2 with key D100A. The event type asserted below is the
        // scanner's CODE_TYPE (1), not the couponType in the query.
        showQr(deposit, Config.DOWNLOAD_URL + "?couponType=2&couponKey=D100A");
        waitForFinish(deposit);
        CaptureActivity balance = scanner(2).get();
        showQr(balance, Config.DOWNLOAD_URL + "?couponType=1&couponKey=B10A");
        waitForFinish(balance);
        assertEquals(2, coupons.size());
        assertEquals(1, coupons.get(0).type);
        assertEquals("D100A", coupons.get(0).result);
        // The amounts are those the server holds for the seeded keys: 100.00 for D100A and 10.00
        // for B10A.
        assertEquals("100.00", coupons.get(0).response.data.couponAmount);
        assertEquals(2, coupons.get(1).type);
        assertEquals("B10A", coupons.get(1).result);
        assertEquals("10.00", coupons.get(1).response.data.couponAmount);
    }

    @Test
    public void refusedCouponsAreNotPassedOn() {
        CaptureActivity capture = scanner(2).get();
        showQr(capture, Config.DOWNLOAD_URL + "?couponType=1&couponKey=B50U");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        // The text is read from the toast's own layout through toast_notice.
        TextView notice = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_notice);
        assertEquals(str(R.string.dialog_tost_scan), notice.getText().toString());
        // After a refused key the scanner stays open for another scan. A key the server answers
        // with a type error closes it instead, and in neither case is an event posted.
        assertFalse(capture.isFinishing());
        showQr(capture, Config.DOWNLOAD_URL + "?couponType=1&couponKey=D100A");
        waitForToast("优惠卡类型错误");
        assertTrue(capture.isFinishing());
        assertTrue(coupons.isEmpty());
    }

    @Test
    public void aCouponOfAnotherKindIsRefusedAndANewIntentsModeIsUsed() {
        ActivityController<CaptureActivity> controller = scanner(1);
        CaptureActivity capture = controller.get();
        showQr(capture, Config.DOWNLOAD_URL + "?couponType=1&couponKey=B10A");
        // Here the toast is read straight after showQr, with no wait: couponType 1 is refused by a
        // scanner opened with CODE_TYPE 1.
        TextView notice = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_notice);
        assertEquals(str(R.string.dialog_tost_scan), notice.getText().toString());
        assertFalse(capture.isFinishing());
        // newIntent changes CODE_TYPE to 2 on the same activity. The same QR code is then
        // accepted, and the event carries type 2.
        controller.newIntent(new Intent(app, CaptureActivity.class).putExtra(CaptureActivity.CODE_TYPE, 2));
        showQr(capture, Config.DOWNLOAD_URL + "?couponType=1&couponKey=B10A");
        waitForFinish(capture);
        assertEquals(2, coupons.get(0).type);
    }

    @Test
    public void aRepairCodeWithoutANumberEndsTheScan() {
        CaptureActivity capture = scanner(5).get();
        // A repair code whose "no=" is empty closes the scanner at once, with no wait.
        showQr(capture, "http://bike.example/xjbike?no=");
        assertTrue(capture.isFinishing());
    }

    @Test
    public void theFlashlightIconTurnsTheTorchOnAndOff() {
        CaptureActivity capture = scanner(5).get();
        // Torch state is read from the camera's parameters. The icon is checked by the drawable
        // resource its background was created from.
        Camera camera = ReflectionHelpers.getField(capture.findViewById(R.id.zbarview), "mCamera");
        click(capture, R.id.ll_flashlight);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.openflashlight, shadowOf(capture.findViewById(R.id.ll_flashlight).getBackground()).getCreatedFromResId());
        click(capture, R.id.ll_flashlight);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.closeflashlight, shadowOf(capture.findViewById(R.id.ll_flashlight).getBackground()).getCreatedFromResId());
    }
}
