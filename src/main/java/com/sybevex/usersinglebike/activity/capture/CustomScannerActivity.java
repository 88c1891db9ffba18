/*
 * Camera handling, decoding and result delivery are left to CaptureManager, and each lifecycle
 * callback is forwarded to it, so the camera follows resume and pause. The flashlight keeps no
 * state of its own beyond the button label. A tap reads the label to decide which way to switch.
 * The label changes only when the barcode view reports that the torch actually turned on or off.
 */
package com.sybevex.usersinglebike.activity.capture;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.BaseActivity;

/**
 * The coupon scanner that IntentIntegrator starts: zxing-android-embedded's CaptureManager over a DecoratedBarcodeView,
 * with a flashlight switch. The result goes back to the caller's onActivityResult the way the library returns it.
 */
public class CustomScannerActivity extends BaseActivity implements DecoratedBarcodeView.TorchListener {

    DecoratedBarcodeView barcodeScannerView;
    Button switchFlashlightButton;

    private CaptureManager capture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scanner);
        // Must fill barcodeScannerView and switchFlashlightButton before the lines below use them.
        ButterKnife.bind(this);
        barcodeScannerView.setTorchListener(this);
        capture = new CaptureManager(this, barcodeScannerView);
        // Reads the scan options from the starting intent and restores any saved state; decode()
        // then starts scanning.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the first chance at each key; keys it does not consume fall
        // through to the normal handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    void switchFlashlight(View view) {
        // A "turn on" label means the torch is off, so the tap turns it on; the label itself is
        // changed later in onTorchOn or onTorchOff.
        if (getString(R.string.turn_on_flashlight).equals(switchFlashlightButton.getText().toString())) {
            barcodeScannerView.setTorchOn();
        } else {
            barcodeScannerView.setTorchOff();
        }
    }

    @Override
    public void onTorchOn() {
        // The new label makes the next tap turn the torch off.
        switchFlashlightButton.setText(R.string.turn_off_flashlight);
    }

    @Override
    public void onTorchOff() {
        switchFlashlightButton.setText(R.string.turn_on_flashlight);
    }
}
