/*
 * Binds CustomScannerActivity's scanner view and flashlight button from a view tree. Clicks on
 * that button go to the activity's switchFlashlight method through a debouncing listener.
 */
package com.sybevex.usersinglebike.activity.capture;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.sybevex.usersinglebike.R;

public class CustomScannerActivity_ViewBinding implements Unbinder {
  private CustomScannerActivity target;

  private View switchFlashlightView;

  @UiThread
  public CustomScannerActivity_ViewBinding(CustomScannerActivity target) {
    // Binds against the window's decor view, so the ids are looked up across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomScannerActivity_ViewBinding(final CustomScannerActivity target, View source) {
    this.target = target;

    target.barcodeScannerView = Utils.findRequiredViewAsType(source, R.id.zxing_barcode_scanner, "field 'barcodeScannerView'", DecoratedBarcodeView.class);
    // The same view is kept in switchFlashlightView so that unbind can remove its click listener.
    View view = Utils.findRequiredView(source, R.id.switch_flashlight, "field 'switchFlashlightButton' and method 'switchFlashlight'");
    target.switchFlashlightButton = Utils.castView(view, R.id.switch_flashlight, "field 'switchFlashlightButton'", Button.class);
    switchFlashlightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.switchFlashlight(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomScannerActivity target = this.target;
    // A second call throws, because the first call clears target; fields are nulled only after
    // this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.barcodeScannerView = null;
    target.switchFlashlightButton = null;

    switchFlashlightView.setOnClickListener(null);
    switchFlashlightView = null;
  }
}
