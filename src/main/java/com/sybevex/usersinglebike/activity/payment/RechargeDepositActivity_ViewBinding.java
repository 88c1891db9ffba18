/*
 * Binds the views of RechargeDepositActivity's layout to its fields and sends clicks on seven of
 * those views to activity methods through ButterKnife's DebouncingOnClickListener, which ignores
 * rapid repeat clicks. The constructor looks up every view by id, casts the ones with fields, and
 * keeps each clickable view in a private field of its own. unbind() reverses this: it nulls the
 * activity's view fields, detaches all seven listeners and drops its own references. It must be
 * built once, after the activity's layout exists, and unbound at most once.
 */
package com.sybevex.usersinglebike.activity.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybevex.usersinglebike.R;

public class RechargeDepositActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), so null here means the bindings are already cleared; unbind() uses
   * that as its guard.
   */
  private RechargeDepositActivity target;

  /**
   * These seven fields exist only so that unbind() can remove the listeners later;
   * scan_deposit_code and btn_pay have no activity field, so these are the only references to
   * those two views.
   */
  private View alipayFrameView;
  private View weixinPayFrameView;
  private View backView;
  private View normalBicycleView;
  private View electricBicycleView;
  private View scanDepositCodeView;
  private View payView;

  @UiThread
  public RechargeDepositActivity_ViewBinding(RechargeDepositActivity target) {
    // Uses the window's decor view as the search root, so the whole window hierarchy is searched;
    // the activity must have called setContentView first, or the lookups below find nothing.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RechargeDepositActivity_ViewBinding(final RechargeDepositActivity target,
      View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message that findRequiredView throws
    // when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.alipay_frame, "field 'alipay_frame' and method 'chooseAliPay'");
    // castView checks that the view is a RelativeLayout and fails with the same kind of described
    // error if it is not.
    target.alipay_frame = Utils.castView(view, R.id.alipay_frame, "field 'alipay_frame'", RelativeLayout.class);
    alipayFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseAliPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.weixin_pay_frame, "field 'weixinpay_frame' and method 'chooseWeiXinPay'");
    target.weixinpay_frame = Utils.castView(view, R.id.weixin_pay_frame, "field 'weixinpay_frame'", RelativeLayout.class);
    weixinPayFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseWeiXinPay();
      }
    });
    // tvTitle only needs to be found and cast, with no click handler, so the combined lookup is
    // enough and no View field is kept for it.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'imgBack' and method 'back'");
    target.imgBack = Utils.castView(view, R.id.btn_back, "field 'imgBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_normal_bicycle, "field 'normalBicycle' and method 'chooseNormalBicycle'");
    target.normalBicycle = Utils.castView(view, R.id.btn_normal_bicycle, "field 'normalBicycle'", Button.class);
    normalBicycleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseNormalBicycle();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_electric_bicycle, "field 'electricBicycle' and method 'chooseElectricBicycle'");
    target.electricBicycle = Utils.castView(view, R.id.btn_electric_bicycle, "field 'electricBicycle'", Button.class);
    electricBicycleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseElectricBicycle();
      }
    });
    target.number_recharge = Utils.findRequiredViewAsType(source, R.id.number_recharge, "field 'number_recharge'", TextView.class);
    target.couponAmountTV = Utils.findRequiredViewAsType(source, R.id.coupon_amount, "field 'couponAmountTV'", TextView.class);
    // This view has a click handler but no activity field, so only the listener and
    // scanDepositCodeView refer to it.
    view = Utils.findRequiredView(source, R.id.scan_deposit_code, "method 'scanDepositCoupon'");
    scanDepositCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanDepositCoupon();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pay, "method 'clickPay'");
    payView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPay();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeDepositActivity target = this.target;
    // A second unbind() call fails here instead of setting null listeners on views that have
    // already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views are released, so the guard above already holds if
    // unbind() runs again.
    this.target = null;

    // Nulls the activity's view fields so that the activity no longer holds the view tree after
    // unbinding.
    target.alipay_frame = null;
    target.weixinpay_frame = null;
    target.tvTitle = null;
    target.imgBack = null;
    target.normalBicycle = null;
    target.electricBicycle = null;
    target.number_recharge = null;
    target.couponAmountTV = null;

    // Each anonymous listener captures target, so removing it breaks the link from the view back
    // to the activity.
    alipayFrameView.setOnClickListener(null);
    alipayFrameView = null;
    weixinPayFrameView.setOnClickListener(null);
    weixinPayFrameView = null;
    backView.setOnClickListener(null);
    backView = null;
    normalBicycleView.setOnClickListener(null);
    normalBicycleView = null;
    electricBicycleView.setOnClickListener(null);
    electricBicycleView = null;
    scanDepositCodeView.setOnClickListener(null);
    scanDepositCodeView = null;
    payView.setOnClickListener(null);
    payView = null;
  }
}
