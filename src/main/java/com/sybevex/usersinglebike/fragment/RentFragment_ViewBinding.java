/*
 * Binds RentFragment's scanner view and flashlight button from the layout and routes button clicks
 * to switchFlashlight. unbind clears those references and the click listener.
 */
package com.sybevex.usersinglebike.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.sybevex.usersinglebike.R;

public class RentFragment_ViewBinding implements Unbinder {
  private RentFragment target;

  private View switchFlashlightView;

  @UiThread
  public RentFragment_ViewBinding(final RentFragment target, View source) {
    this.target = target;

    // The required lookups throw if the id is missing or the view has the wrong type. The quoted
    // text names the field in that error.
    target.barcodeScannerView = Utils.findRequiredViewAsType(source, R.id.zxing_barcode_scanner, "field 'barcodeScannerView'", DecoratedBarcodeView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.switch_flashlight, "field 'switchFlashlightButton' and method 'switchFlashlight'");
    target.switchFlashlightButton = Utils.castView(view, R.id.switch_flashlight, "field 'switchFlashlightButton'", Button.class);
    switchFlashlightView = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap normally calls
    // switchFlashlight once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchFlashlight(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RentFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.barcodeScannerView = null;
    target.switchFlashlightButton = null;

    // Dropping the listener removes its reference to the fragment, so the button view no longer
    // holds the fragment.
    switchFlashlightView.setOnClickListener(null);
    switchFlashlightView = null;
  }
}
