/*
 * Subclasses set typeOfPayment and the coupon fields and supply getPaymentAmount. pay() takes the
 * order string from the server and blocks on the Alipay SDK in a worker thread. It then returns to
 * the UI thread, where it either opens PaySuccessfulActivity with the amount and closes this
 * screen, or shows a failure toast.
 */
package com.sybevex.usersinglebike.activity.payment;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.BaseActivity;
import com.sybevex.usersinglebike.config.IntentKeyConstant;
import com.sybevex.usersinglebike.network.response.CouponAmountResponse;
import com.sybevex.usersinglebike.utils.ToastUtils;

import java.util.Map;

/**
 * Common part of the recharge screens: the chosen payment way (1 Alipay, 2 WeChat), the scanned coupon, and the Alipay
 * payment of an order string the server prepared.
 */
public abstract class PaymentActivity extends BaseActivity {

    /**
     * The only resultStatus taken as paid; any other value, a cancel included, shows pay_fail.
     */
    private static final String ALIPAY_PAID = "9000";

    protected int typeOfPayment;
    protected float coupon;
    protected String couponResult;
    protected CouponAmountResponse couponAmountResponse;

    /**
     * Amount shown on the success screen. If it throws, the success screen still opens, just
     * without the amount.
     */
    protected abstract float getPaymentAmount() throws Exception;

    /**
     * Hands the order string to Alipay off the main thread; a paid answer opens the payment result, any other says the
     * payment did not go through.
     */
    protected void pay(final String authInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the user is done in the Alipay interface, which is why it
                // runs on its own thread.
                final Map<String, String> result = new PayTask(PaymentActivity.this).payV2(authInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views may only be touched on the main thread, hence runOnUiThread.
                        if (ALIPAY_PAID.equals(result.get("resultStatus"))) {
                            paySuccessful();
                        } else {
                            ToastUtils.show(mContext, R.string.pay_fail);
                        }
                    }
                });
            }
        }).start();
    }

    private void paySuccessful() {
        Intent intent = new Intent(this, PaySuccessfulActivity.class);
        try {
            // For example, an amount of 20.0 becomes "20.0" followed by the yuan string; float's
            // toString decides the digits.
            intent.putExtra(IntentKeyConstant.amount, getPaymentAmount() + getString(R.string.yuan));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the amount failed, so a paid order always reaches the success screen, and
        // this screen closes behind it.
        startActivity(intent);
        finish();
    }
}
