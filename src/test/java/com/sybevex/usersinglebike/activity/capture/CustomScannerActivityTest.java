/*
 * Tests CustomScannerActivity, whose layout holds a DecoratedBarcodeView from
 * zxing-android-embedded. One test toggles the flashlight button label. scan is shared with other
 * tests: it sets up a back camera, camera permission and media info, then walks the BarcodeView
 * until the camera has a preview callback. It then feeds one QR frame and returns once the
 * activity is finishing.
 */
package com.sybevex.usersinglebike.activity.capture;

import android.Manifest;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CustomScannerActivityTest extends AppTestBase {

    @Test
    public void flashlightButtonSwitchesTheTorch() {
        CustomScannerActivity scanner = Robolectric.buildActivity(CustomScannerActivity.class).setup().get();
        Button button = scanner.findViewById(R.id.switch_flashlight);
        button.performClick();
        // After the first click the label offers to turn the torch off; a second click brings back
        // the turn-on label.
        assertEquals(str(R.string.turn_off_flashlight), button.getText().toString());
        waitFor(() -> true);
        button.performClick();
        assertEquals(str(R.string.turn_on_flashlight), button.getText().toString());
    }

    /**
     * Starts the scanner from the intent IntentIntegrator built, on a device with a back camera; once the preview runs,
     * the camera sees a QR code of the given contents. Returns the scanner after it has finished with its result.
     */
    public static CustomScannerActivity scan(Intent intent, String contents) throws Exception {
        // Precondition: the intent must already target this activity, so a wrong target fails here
        // rather than on a camera wait.
        assertEquals(CustomScannerActivity.class.getName(), intent.getComponent().getClassName());
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera is registered at id 0 so the barcode view can find a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Every data source gets an empty MediaInfo, so any MediaPlayer the scanner prepares does
        // not fail under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        final CustomScannerActivity scanner = Robolectric.buildActivity(CustomScannerActivity.class, intent).setup().get();
        final BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        // The preview size has to be chosen before the surface below can start the preview.
        waitFor(() -> ReflectionHelpers.getField(view, "previewSize") != null);
        TextureView texture = ReflectionHelpers.getField(view, "textureView");
        // No real surface exists here, so the texture view is given one by hand and its listener
        // is told directly.
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
        // The camera is reached through the library's private fields cameraManager and camera by
        // name, so renaming those fields in the library breaks this line at run time.
        final Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(view.getCameraInstance(), "cameraManager"), "camera");
        waitFor(() -> ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null);

        // The 300x300 code is centred: (640-300)/2 = 170 and (480-300)/2 = 90, so pixel (170,90)
        // maps to module (0,0). The chroma stays at 128, as in CaptureActivityTest.
        BitMatrix qr = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, 300, 300);
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                boolean dark = x >= 170 && x < 470 && y >= 90 && y < 390 && qr.get(x - 170, y - 90);
                nv21[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        // The scanner is returned once it is finishing; the caller reads the result it set.
        waitFor(scanner::isFinishing);
        return scanner;
    }
}
