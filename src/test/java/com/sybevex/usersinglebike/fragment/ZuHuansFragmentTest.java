/*
 * Robolectric tests of the rent tab, whose scanner gets decoded text through showQr and acts on
 * its shape. A bike link starts ScanInfoActivity with its no value as the "code" extra, which is
 * empty when blank. A link under Config.DOWNLOAD_URL with a freeride parameter asks the server for
 * a free ride and only toasts the answer. Any other text shows the scan toast while scanning goes
 * on. The last test checks the flashlight toggle against the camera the scanner view opened.
 */
package com.sybevex.usersinglebike.fragment;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.MainActivty;
import com.sybevex.usersinglebike.activity.rent.ScanInfoActivity;
import com.sybevex.usersinglebike.config.Config;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.ParamUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static com.sybevex.usersinglebike.activity.capture.CaptureActivityTest.showQr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ZuHuansFragmentTest extends AppTestBase {

    private MainActivty rentTab() {
        MainActivty main = login(DEMO_PHONE, PASSWORD);
        click(main, R.id.bottom_icon_zuhuans);
        // Idling the main looper lets the tab's posted work run before a code is shown.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void aBikeCodeOpensScanInfoWithItsNumber() {
        MainActivty main = rentTab();
        showQr(main, "http://bike.example/xjbike?no=100001");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100001", next.getStringExtra("code"));
    }

    @Test
    public void aFreeRideCodeIsGrantedOnceByTheServer() throws Exception {
        MainActivty main = rentTab();
        showQr(main, Config.DOWNLOAD_URL + "?freeride=FR2024A");
        // A granted free ride only toasts and starts no activity. The next bike code still opens
        // ScanInfoActivity, so scanning resumed.
        waitForToast("获得免费骑行资格");
        assertNull(shadowOf(main).getNextStartedActivity());
        showQr(main, "http://bike.example/xjbike?no=100001");
        assertEquals("100001", shadowOf(main).getNextStartedActivity().getStringExtra("code"));
        // The parameter built by ParamUtil.dencryptParams for user 1001 is sent straight through
        // NetworkManager's UserService. An auth of 1 shows the grant was stored by the server, not
        // just toasted.
        String user = ParamUtil.dencryptParams(Collections.singletonMap("userid", "1001"));
        assertEquals(1, NetworkManager.getService(UserService.class).checkFreeRideAuth(user).execute().body().data.auth);
    }

    @Test
    public void aBikeCodeWithoutANumberOpensScanInfoWithAnEmptyOne() {
        MainActivty main = rentTab();
        showQr(main, "http://bike.example/xjbike?no=");
        // A blank no value is passed on as an empty string, not null.
        assertEquals("", shadowOf(main).getNextStartedActivity().getStringExtra("code"));
    }

    @Test
    public void aUsedFreeRideCodeIsRefused() {
        showQr(rentTab(), Config.DOWNLOAD_URL + "?freeride=FR2024U");
        // The server answers that the used code gives no free ride, and the refusal toast shows.
        waitForToast("未获得免费骑行资格");
    }

    @Test
    public void aCodeThatIsNeitherShowsTheScanToastAndScanningGoesOn() {
        MainActivty main = rentTab();
        showQr(main, "hello");
        // The scan toast uses a custom view, so its text is read from toast_notice inside that
        // view.
        TextView notice = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_notice);
        assertEquals(str(R.string.dialog_tost_scan), notice.getText().toString());
        // Nothing is started for unknown text, and a later bike code is still handled, so the
        // scanner keeps spotting.
        assertNull(shadowOf(main).getNextStartedActivity());
        showQr(main, "http://bike.example/xjbike?no=100002");
        assertEquals("100002", shadowOf(main).getNextStartedActivity().getStringExtra("code"));
    }

    @Test
    public void theFlashlightIconTurnsTheTorchOnAndOff() {
        MainActivty main = rentTab();
        // The Camera the scanner view opened is read through its protected mCamera field.
        Camera camera = ReflectionHelpers.getField(main.findViewById(R.id.zbarview), "mCamera");
        click(main, R.id.ll_flashlight);
        // Each tap flips the flash mode between TORCH and OFF and swaps the button background to
        // match.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.openflashlight, shadowOf(main.findViewById(R.id.ll_flashlight).getBackground()).getCreatedFromResId());
        click(main, R.id.ll_flashlight);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.closeflashlight, shadowOf(main.findViewById(R.id.ll_flashlight).getBackground()).getCreatedFromResId());
    }
}
