/*
 * Keeps the torch state only in the button label. A tap reads the label, switches the torch and
 * rewrites the label at once, without waiting for the barcode view to report the change.
 */
package com.sybevex.usersinglebike.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.sybevex.usersinglebike.R;

/**
 * The scanner fragment that RentFragment_ViewBinding binds: a barcode view and its flashlight switch.
 */
public class RentFragment extends Fragment {

    DecoratedBarcodeView barcodeScannerView;
    Button switchFlashlightButton;

    void switchFlashlight(View view) {
        // Any label other than the "turn on" text is taken to mean the torch is on, so the tap
        // turns it off.
        if (getString(R.string.turn_on_flashlight).equals(switchFlashlightButton.getText().toString())) {
            barcodeScannerView.setTorchOn();
            switchFlashlightButton.setText(R.string.turn_off_flashlight);
        } else {
            barcodeScannerView.setTorchOff();
            switchFlashlightButton.setText(R.string.turn_on_flashlight);
        }
    }
}
