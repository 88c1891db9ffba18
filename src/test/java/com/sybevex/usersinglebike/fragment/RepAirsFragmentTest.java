/*
 * Robolectric tests of the repairs tab. The place is filled from a location fix, the bike number
 * from a scanned code, and a photo from the gallery or the camera, then a description is typed and
 * the report is committed. The first test reads the stored report back from the test server by
 * reflection. The second walks the commit checks one missing item at a time: place, bike number,
 * photo, then description. Only after those pass does the server refuse an unknown bike. The last
 * test covers the logged-out tab and detaching and reattaching the fragment. main is set by
 * repairsTab or by the test itself and is read by field and choosePhoto.
 */
package com.sybevex.usersinglebike.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.MainActivty;
import com.sybevex.usersinglebike.activity.capture.CaptureActivity;
import com.sybevex.usersinglebike.activity.login.LoginActivity;
import com.sybevex.usersinglebike.activity.user.PersonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.sybevex.usersinglebike.activity.capture.CaptureActivityTest.showQr;
import static com.sybevex.usersinglebike.activity.user.PersonActivityTest.profileOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RepAirsFragmentTest extends AppTestBase {

    private MainActivty main;

    private void repairsTab() {
        main = login(DEMO_PHONE, PASSWORD);
        click(main, R.id.bottom_icon_repairs);
        // Idling the main looper runs work the tab click posted, so the fragment's views exist
        // before the test touches them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String field(int id) {
        // tv_repairs_type is read through this cast too, and the second test types into it, so
        // that view must be an EditText.
        return ((EditText) main.findViewById(id)).getText().toString();
    }

    /** A photo as the gallery or the camera leaves it. */
    private static void write(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The picture is 1200 by 900 at JPEG quality 90. The form later shows it at 600 by
            // 450, which is half of each side.
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The photo icon, then the action sheet's item (0 album, 1 camera). */
    private Intent choosePhoto(int item) {
        click(main, R.id.iv_repairs_photo);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The first child of the sheet's content frame holds one row per item, so item indexes the
        // rows directly. performClick returns true only when the row has a click listener.
        ViewGroup rows = (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(rows.getChildAt(item).performClick());
        // This is null when the item started nothing, as when the camera item first asks for a
        // permission.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void reportsABrokenBikeWithPlaceNumberPhotoAndDescription() throws Exception {
        // The location permission and a fix at the centre coordinates are set up before the tab
        // opens.
        grantLocationAndFix(CENTRE_LAT, CENTRE_LON);
        repairsTab();
        click(main, R.id.iv_repairsfragment_loction);
        // The place name arrives later, so the test polls until the field is no longer empty.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return field(R.id.tv_repairs_type).length() > 0;
            }
        });
        assertEquals("市民中心", field(R.id.tv_repairs_type));

        click(main, R.id.iv_repairsfragment_scan);
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(5, scan.getIntExtra(CaptureActivity.CODE_TYPE, -1));
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // A text that is not a bike link leaves the scanner open. The bike link finishes it, and
        // its number reaches the repair form without the test delivering an activity result.
        showQr(capture, "hello");
        assertFalse(capture.isFinishing());
        showQr(capture, "http://bike.example/xjbike?no=100003");
        assertTrue(capture.isFinishing());
        assertEquals("100003", field(R.id.et_repairs_number));

        Intent pick = choosePhoto(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(app.getFilesDir(), "bike.jpg");
        write(picture);
        // A gallery pick answers with the picture's file Uri as the result data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.iv_repairs_photo)).getDrawable()).getBitmap();
        // 1200 by 900 shown as 600 by 450 means the form holds a scaled copy of the picked file,
        // not the full-size bitmap.
        assertEquals(600, shown.getWidth());
        assertEquals(450, shown.getHeight());

        type(main, R.id.et_repairs_context, "刹车失灵");
        click(main, R.id.bt_repairs_commit);
        // After a successful commit the form is reset: the three fields are emptied and the photo
        // returns to the repair_btn_photo placeholder.
        waitForToast(str(R.string.commit_success));
        assertEquals("", field(R.id.tv_repairs_type));
        assertEquals("", field(R.id.et_repairs_number));
        assertEquals("", field(R.id.et_repairs_context));
        assertEquals(R.drawable.repair_btn_photo,
                shadowOf(((ImageView) main.findViewById(R.id.iv_repairs_photo)).getDrawable()).getCreatedFromResId());
        // The test server's private store is read by reflection. Exactly one report per commit is
        // expected, with the demo user's id and the form's values.
        List<Map<String, Object>> reports = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "reports");
        assertEquals(1, reports.size());
        Map<String, Object> report = reports.get(0);
        assertEquals("1001", report.get("userId"));
        assertEquals("100003", report.get("bicycleSn"));
        assertEquals("市民中心", report.get("position"));
        assertEquals("刹车失灵", report.get("content"));
        // A positive fileSize shows that the photo's bytes were sent with the report.
        assertTrue((Integer) report.get("fileSize") > 0);
    }

    @Test
    public void theChecksRefuseInOrderAndTheServerRefusesAnUnknownBike() throws Exception {
        repairsTab();
        click(main, R.id.iv_repairsfragment_loction);
        // Without grantLocationAndFix, the locate button ends in the location_fail toast and the
        // place stays empty.
        waitForToast(str(R.string.location_fail));
        // Each commit shows the toast for the first missing item only. The form is then filled one
        // item at a time so every check is reached in turn.
        click(main, R.id.bt_repairs_commit);
        waitForToast(str(R.string.repairs_vehicle_fault));
        type(main, R.id.tv_repairs_type, "市民中心");
        click(main, R.id.bt_repairs_commit);
        waitForToast(str(R.string.no_repairs_carnumber));
        type(main, R.id.et_repairs_number, "999999");
        click(main, R.id.bt_repairs_commit);
        waitForToast(str(R.string.no_repairs_pickture));

        // The camera item first requests the CAMERA permission. The test grants it on the app and
        // calls onRequestPermissionsResult itself, because Robolectric records the request without
        // answering it.
        choosePhoto(1);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is told to write to EXTRA_OUTPUT. The test writes the JPEG at that path and
        // returns a null result intent, so the app must read the picture from its own Uri.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(output.getPath()));
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        click(main, R.id.bt_repairs_commit);
        waitForToast(str(R.string.no_repairs_desc));

        type(main, R.id.et_repairs_context, "刹车失灵");
        click(main, R.id.bt_repairs_commit);
        // Once every local check passes, the server refuses bike 999999. Unlike after a success,
        // the form keeps the typed number.
        waitForToast(str(R.string.car_number_no));
        assertEquals("999999", field(R.id.et_repairs_number));
    }

    @Test
    public void afterALogOutTheTabAsksForALoginOnceAndItsViewCanBeMadeAgain() {
        main = login(DEMO_PHONE, PASSWORD);
        PersonActivity person = profileOf(main).get();
        // Logging out goes through the profile screen's confirmation dialog, whose btn_call
        // confirms.
        click(person, R.id.btn_exit_login);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_call).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
        // After the log-out, opening the repairs tab starts LoginActivity.
        click(main, R.id.bottom_icon_repairs);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        login(DEMO_PHONE, PASSWORD);
        returnTo(main);
        // After logging in and returning, no second login screen is started, so the tab asks only
        // once.
        assertNull(shadowOf(main).getNextStartedActivity());

        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment repairs = fragments.findFragmentById(R.id.fragment_panel);
        // Detaching and reattaching with commitNow makes the fragment build its view a second
        // time. That rebuilt view must end up attached to the window.
        fragments.beginTransaction().detach(repairs).commitNow();
        fragments.beginTransaction().attach(repairs).commitNow();
        assertTrue(repairs.getView().isAttachedToWindow());
    }
}
