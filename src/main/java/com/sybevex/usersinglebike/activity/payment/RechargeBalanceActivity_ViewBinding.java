/*
 * Connects the recharge-balance screen's layout to a RechargeBalanceActivity. The constructor
 * looks up each required view by id and stores it in the activity's field. For clickable views it
 * also attaches a debouncing click listener that calls the matching activity method. unbind
 * reverses this: it nulls the activity's view fields and detaches every listener attached here.
 * Construction must follow the activity's setContentView, and unbind may run only once per
 * binding.
 */
package com.sybevex.usersinglebike.activity.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.view.LastInputEditText;

public class RechargeBalanceActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity between construction and unbind; unbind sets it to null, which is how a
   * second unbind call is detected.
   */
  private RechargeBalanceActivity target;

  /**
   * Each of these fields keeps a view that got a click listener. unbind detaches listeners through
   * them because by then it has already cleared the activity's own fields.
   */
  private View btnBackView;
  private View zhifubaoPayImgView;
  private View weixinPayImgView;
  private View button10View;
  private View button20View;
  private View button50View;
  private View button100View;
  private View switchButtonRechargeView;
  private View couponChooseView;
  private View scanBalanceCouponView;
  private View payView;

  @UiThread
  public RechargeBalanceActivity_ViewBinding(RechargeBalanceActivity target) {
    // Searches from the window's decor view, so every id in the whole window can be found; if this
    // runs before setContentView the required lookups find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RechargeBalanceActivity_ViewBinding(final RechargeBalanceActivity target, View source) {
    this.target = target;

    View view;
    // The description string only shapes the IllegalStateException message thrown when the id is
    // absent or the view has another type, so a missing view stops the whole binding here.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'imgBack' and method 'back'");
    target.imgBack = Utils.castView(view, R.id.btn_back, "field 'imgBack'", ImageView.class);
    btnBackView = view;
    // DebouncingOnClickListener drops a tap that arrives before the previous click's re-enable has
    // run on the main thread, so a quick double tap calls back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.zhifubao_pay_img, "field 'zhifubaoPayImg' and method 'chooseAliPay'");
    target.zhifubaoPayImg = Utils.castView(view, R.id.zhifubao_pay_img, "field 'zhifubaoPayImg'", ImageView.class);
    zhifubaoPayImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseAliPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.weixin_pay_img, "field 'weixinPayImg' and method 'chooseWeixinPay'");
    target.weixinPayImg = Utils.castView(view, R.id.weixin_pay_img, "field 'weixinPayImg'", ImageView.class);
    weixinPayImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseWeixinPay();
      }
    });
    // The input field gets no listener, so no view reference is kept for it and unbind only nulls
    // the activity field.
    target.inputAmount = Utils.findRequiredViewAsType(source, R.id.et_recharge_money, "field 'inputAmount'", LastInputEditText.class);
    view = Utils.findRequiredView(source, R.id.button_10, "field 'recharge_10' and method 'chooseAmount10'");
    target.recharge_10 = Utils.castView(view, R.id.button_10, "field 'recharge_10'", Button.class);
    button10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseAmount10();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_20, "field 'recharge_20' and method 'chooseAmount20'");
    target.recharge_20 = Utils.castView(view, R.id.button_20, "field 'recharge_20'", Button.class);
    button20View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseAmount20();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_50, "field 'recharge_50' and method 'chooseAmount50'");
    target.recharge_50 = Utils.castView(view, R.id.button_50, "field 'recharge_50'", Button.class);
    button50View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseAmount50();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_100, "field 'recharge_100' and method 'chooseAmount100'");
    target.recharge_100 = Utils.castView(view, R.id.button_100, "field 'recharge_100'", Button.class);
    button100View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseAmount100();
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_button_recharge, "field 'switchButtonRecharge' and method 'chooseCustomInput'");
    target.switchButtonRecharge = Utils.castView(view, R.id.switch_button_recharge, "field 'switchButtonRecharge'", ImageView.class);
    switchButtonRechargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseCustomInput();
      }
    });
    view = Utils.findRequiredView(source, R.id.coupon_choose, "field 'couponChoose' and method 'chooseCouponInput'");
    target.couponChoose = Utils.castView(view, R.id.coupon_choose, "field 'couponChoose'", ImageView.class);
    couponChooseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseCouponInput();
      }
    });
    view = Utils.findRequiredView(source, R.id.scan_balance_coupon, "field 'scanBalanceCoupon' and method 'scanBalanceCoupon'");
    target.scanBalanceCoupon = Utils.castView(view, R.id.scan_balance_coupon, "field 'scanBalanceCoupon'", ImageView.class);
    scanBalanceCouponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanBalanceCoupon();
      }
    });
    // The pay view is bound only for its click handler; no activity field receives it, so payView
    // is the one reference unbind can use to detach it.
    view = Utils.findRequiredView(source, R.id.pay, "method 'clickPay'");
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
    RechargeBalanceActivity target = this.target;
    // A second unbind call finds target already null and throws instead of touching views a second
    // time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.imgBack = null;
    target.zhifubaoPayImg = null;
    target.weixinPayImg = null;
    target.inputAmount = null;
    target.recharge_10 = null;
    target.recharge_20 = null;
    target.recharge_50 = null;
    target.recharge_100 = null;
    target.switchButtonRecharge = null;
    target.couponChoose = null;
    target.scanBalanceCoupon = null;

    // Removing each listener releases the anonymous listener and the target it captured, so a view
    // that outlives the activity no longer keeps the activity reachable.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    zhifubaoPayImgView.setOnClickListener(null);
    zhifubaoPayImgView = null;
    weixinPayImgView.setOnClickListener(null);
    weixinPayImgView = null;
    button10View.setOnClickListener(null);
    button10View = null;
    button20View.setOnClickListener(null);
    button20View = null;
    button50View.setOnClickListener(null);
    button50View = null;
    button100View.setOnClickListener(null);
    button100View = null;
    switchButtonRechargeView.setOnClickListener(null);
    switchButtonRechargeView = null;
    couponChooseView.setOnClickListener(null);
    couponChooseView = null;
    scanBalanceCouponView.setOnClickListener(null);
    scanBalanceCouponView = null;
    payView.setOnClickListener(null);
    payView = null;
  }
}
