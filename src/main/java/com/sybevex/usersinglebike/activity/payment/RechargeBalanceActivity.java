/*
 * Lets the user top up an account balance in one of two ways: enter or pick an amount and pay
 * through Alipay or WeChat Pay, or scan a balance coupon QR code and redeem it. Two selectors
 * drive the recharge button. inputType chooses between custom amount and coupon, and the inherited
 * typeOfPayment chooses the gateway (1 is Alipay, 2 is WeChat). A custom payment parses the text
 * field, asks the server for order data, then passes that data to pay(String) or to the WeChat
 * SDK. A coupon is first looked up after a scan, its amount is shown in the field, and its key is
 * kept in couponResult until the recharge button sends it to consumCoupon.
 */
package com.sybevex.usersinglebike.activity.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.orhanobut.logger.Logger;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.capture.CustomScannerActivity;
import com.sybevex.usersinglebike.config.Constants;
import com.sybevex.usersinglebike.event.ScanCouponResultEvent;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.response.CouponAmountResponse;
import com.sybevex.usersinglebike.network.response.PayInfoResponse;
import com.sybevex.usersinglebike.network.response.WeixinInfoResponse;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.FloatUtils;
import com.sybevex.usersinglebike.utils.ParamUtil;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.sybevex.usersinglebike.utils.QRcodeMatcher;
import com.sybevex.usersinglebike.utils.ToastUtils;
import com.sybevex.usersinglebike.utils.map.ToastUtil;
import com.sybevex.usersinglebike.view.LastInputEditText;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class RechargeBalanceActivity extends PaymentActivity {

    /**
     * Preset amounts for the four quick buttons. Each is passed to setPaymentAmountAndChangeInput,
     * so 10 shows in the field as "10.0".
     */
    private static final float TOTAL_AMOUNT_10 = 10;
    private static final float TOTAL_AMOUNT_20 = 20;
    private static final float TOTAL_AMOUNT_50 = 50;
    private static final float TOTAL_AMOUNT_100 = 100;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_back)
    ImageView imgBack;
    /**
     * pay() reads the amount from this field's text, so whatever a preset, a coupon or typing
     * leaves here is what gets charged.
     */
    @BindView(R.id.et_recharge_money)
    LastInputEditText inputAmount;
    @BindView(R.id.button_10)
    Button recharge_10;
    @BindView(R.id.button_20)
    Button recharge_20;
    @BindView(R.id.button_50)
    Button recharge_50;
    @BindView(R.id.button_100)
    Button recharge_100;

    @BindView(R.id.zhifubao_pay_img)
    ImageView zhifubaoPayImg;
    @BindView(R.id.weixin_pay_img)
    ImageView weixinPayImg;

    /**
     * Markers for the two input modes. chooseCustomInput and chooseCouponInput swap the chose3x
     * and pay_nochose images between them.
     */
    @BindView(R.id.switch_button_recharge)
    ImageView switchButtonRecharge;
    @BindView(R.id.coupon_choose)
    ImageView couponChoose;
    /**
     * Enabled only while coupon mode is selected.
     */
    @BindView(R.id.scan_balance_coupon)
    ImageView scanBalanceCoupon;

    // 输入：自定义充值，优惠券
    private int inputType;

    /**
     * Last amount written by a preset, a reset or a coupon. The charging code parses inputAmount
     * instead of reading this field.
     */
    private float paymentAmount;

    /**
     * Values for inputType. clickPay acts only on these two, and setView starts the screen in
     * custom mode.
     */
    private static final int INPUT_TYPE_CUSTOM = 1;
    private static final int INPUT_TYPE_COUPON = 2;
    /**
     * Used to clear the field. It passes the non-negative check in setPaymentAmountAndChangeInput
     * and shows as "0.0".
     */
    private static final float TOTAL_AMOUNT_0 = 0.0f;


    /**
     * Set in onCreate and released in onDestroy.
     */
    protected Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to run before ButterKnife.bind, because binding looks up views in the
        // inflated layout, and setView then needs those bound views.
        setContentView(R.layout.recharge_balance_activity);
        unbinder = ButterKnife.bind(this);
        setView();
    }

    /**
     * Puts the screen in its default state: title and back button visible, amount reset to 0.0
     * with no preset highlighted, custom input mode, and Alipay selected.
     */
    private void setView() {
        tvTitle.setText(R.string.recharge_balance_title);
        tvTitle.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.VISIBLE);
        chooseAmountNothing();
        chooseCustomInput();
        chooseAliPay();

        // Only afterTextChanged acts; the other two callbacks exist because TextWatcher requires
        // them.
        inputAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Keep at most two digits after the decimal point
                String temp = edt.toString();
                // posDot <= 0 skips text with no dot (-1) or a leading dot, so ".123" is left
                // alone. For "12.345", posDot is 2 and 6-2-1=3 digits follow it, so delete(5, 6)
                // drops the third decimal digit and leaves "12.34". Each edit fires this watcher
                // again, so a paste such as "1.2345" loses its third decimal digit on every pass
                // until two remain: "1.235", then "1.23".
                int posDot = temp.indexOf(".");
                if (posDot <= 0) return;
                if (temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 2 + 1, posDot + 3 + 1);
                }
            }
        });
    }

    /**
     * Sets typeOfPayment to 1, which pay() routes to callAliPay, and moves the frame highlight to
     * the Alipay icon; setView also calls this to make Alipay the default.
     */
    @OnClick(R.id.zhifubao_pay)
    void chooseAliPay() {
        typeOfPayment = 1;
        zhifubaoPayImg.setImageResource(R.drawable.recharge_way_frame3x);
        weixinPayImg.setImageResource(R.drawable.recharge_way_frame_no3x);
    }

    /**
     * Sets typeOfPayment to 2, which pay() routes to callWeixinPay, and moves the highlight to the
     * WeChat icon.
     */
    @OnClick(R.id.weixin_pay)
    void chooseWeixinPay() {
        typeOfPayment = 2;
        zhifubaoPayImg.setImageResource(R.drawable.recharge_way_frame_no3x);
        weixinPayImg.setImageResource(R.drawable.recharge_way_frame3x);
    }


    @OnClick(R.id.btn_back)
    void back() {
        this.finish();
    }

    /**
     * In coupon mode this redeems the scanned coupon; in custom mode it charges the typed amount.
     * Any other inputType does nothing.
     */
    @OnClick(R.id.recharge_enter)
    void clickPay() {
        if (inputType == INPUT_TYPE_COUPON) {
            payCoupon();
        } else if (inputType == INPUT_TYPE_CUSTOM) {
            pay();
        }
    }

    /**
     * Reads the field through getPaymentAmount and goes on only when the value is above zero. The
     * gateway chosen by typeOfPayment then gets a non-deposit order with no coupon key. Any
     * exception, including one thrown by getPaymentAmount, is printed and the click is dropped
     * without a message.
     */
    protected void pay() {
        try {
            float payAmount = getPaymentAmount();
            if (payAmount <= 0.00f) {
                ToastUtils.showToast(mContext, getString(R.string.input_pay_than_zero), Toast.LENGTH_LONG);
            } else {
                if (typeOfPayment == 1) {
                    callAliPay(false, getPaymentAmount(), null);
                } else if (typeOfPayment == 2) {
                    callWeixinPay(false, getPaymentAmount(), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.customcharge)
    void chooseCustomInput() {
        switchButtonRecharge.setImageResource(R.drawable.chose3x);
        couponChoose.setImageResource(R.drawable.pay_nochose);

        inputType = INPUT_TYPE_CUSTOM;
        inputAmount.setEnabled(true);
        recharge_10.setEnabled(true);
        recharge_20.setEnabled(true);
        recharge_50.setEnabled(true);
        recharge_100.setEnabled(true);
        scanBalanceCoupon.setEnabled(false);
    }

    @OnClick(R.id.couponcharge)
    void chooseCouponInput() {
        switchButtonRecharge.setImageResource(R.drawable.pay_nochose);
        couponChoose.setImageResource(R.drawable.chose3x);
        chooseAmountNothing();

        inputType = INPUT_TYPE_COUPON;
        inputAmount.setEnabled(false);
        recharge_10.setEnabled(false);
        recharge_20.setEnabled(false);
        recharge_50.setEnabled(false);
        recharge_100.setEnabled(false);
        scanBalanceCoupon.setEnabled(true);
    }

    @OnClick(R.id.scan_balance_coupon)
    void scanBalanceCoupon() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES)
                .setBeepEnabled(true)
                .setOrientationLocked(true)
                .setCaptureActivity(CustomScannerActivity.class)
                .initiateScan();
        coupon = 0.0f;
        couponAmountResponse = null;
        couponResult = null;

    }

    @Subscribe
    public void onEventThread(ScanCouponResultEvent event) {
        if (event.type == ScanCouponResultEvent.TYPE_COUPON_BALANCE) {
            coupon = FloatUtils.parse(event.response.data.couponAmount);
            couponAmountResponse = event.response;
            couponResult = event.result;
            setPaymentAmountAndChangeInput(coupon);
        }
    }


    @Override
    protected float getPaymentAmount() throws Exception {
        String s = inputAmount.getText().toString();
        return FloatUtils.parse(s);
    }

    /**
     * Negative amounts are ignored and leave both the field and paymentAmount unchanged; zero is
     * accepted and is how the field gets reset. The float is shown through String.valueOf, so 50f
     * becomes "50.0".
     */
    private void setPaymentAmountAndChangeInput(float amount) {
        if (amount >= 0) {
            this.paymentAmount = amount;
            inputAmount.setText(String.valueOf(amount));
        }
    }

    /**
     * Redeems the coupon key from the last successful scan, sending it with the user id read from
     * preferences. With no key stored, nothing is sent and the user sees no message. In the reply,
     * only a non-success code that carries a message is shown; a success code or a failed call
     * just hides the progress dialog.
     */
    protected void payCoupon() {
        UserService service = NetworkManager.getService(UserService.class);
        Map<String, String> params = new HashMap<>();
        String userId = (String) PreferencesUtils.get(getApplicationContext(), "userid", "");
        params.put("userId", userId);
        if (couponResult != null) {
            Call<CouponAmountResponse> couponPayCall = service.consumCoupon(ParamUtil.dencryptParams(params),
                    couponResult);
            showProgressDialog();
            couponPayCall.enqueue(new retrofit2.Callback<CouponAmountResponse>() {
                @Override
                public void onResponse(Call<CouponAmountResponse> call, Response<CouponAmountResponse> response) {
                    hideProgressDialog();
                    CouponAmountResponse couponAmountResponse = response.body();
                    if (couponAmountResponse != null && !TextUtils.equals(Constants.CODE, couponAmountResponse.code) && couponAmountResponse.message != null) {
                        ToastUtil.show(getApplicationContext(), couponAmountResponse.message);
                    }
                }

                @Override
                public void onFailure(Call<CouponAmountResponse> call, Throwable t) {
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Resets the amount to 0.0 and clears the highlight on all four preset buttons.
     */
    void chooseAmountNothing() {
        setPaymentAmountAndChangeInput(TOTAL_AMOUNT_0);
        recharge_10.setBackgroundResource(R.drawable.recharge_way_frame_no2x);
        recharge_20.setBackgroundResource(R.drawable.recharge_way_frame_no2x);
        recharge_50.setBackgroundResource(R.drawable.recharge_way_frame_no2x);
        recharge_100.setBackgroundResource(R.drawable.recharge_way_frame_no2x);
    }

    @OnClick(R.id.recharge_10)
    void chooseAmount10() {
        setPaymentAmountAndChangeInput(TOTAL_AMOUNT_10);
        recharge_10.setBackgroundResource(R.drawable.recharge_way_frame2x);
        recharge_20.setBackgroundResource(R.drawable.recharge_way_frame_no2x);
        recharge_50.setBackgroundResource(R.drawable.recharge_way_frame_no2x);
        recharge_100.setBackgroundResource(R.drawable.recharge_way_frame_no2x);
    }

    @OnClick(R.id.recharge_20)
    void chooseAmount20() {
        setPaymentAmountAndChangeInput(TOTAL_AMOUNT_20);
        recharge_10.setBackgroundResource(R.drawable.recharge_way_frame_no2x);
        recharge_20.setBackgroundResource(R.drawable.recharge_way_frame2x);
        recharge_50.setBackgroundResource(R.drawable.recharge_way_frame_no2x);
        recharge_100.setBackgroundResource(R.drawable.recharge_way_frame_no2x);
    }

    @OnClick(R.id.recharge_50)
    void chooseAmount50() {
        setPaymentAmountAndChangeInput(TOTAL_AMOUNT_50);
        recharge_10.setBackgroundResource(R.drawable.recharge_way_frame_no2x);
        recharge_20.setBackgroundResource(R.drawable.recharge_way_frame_no2x);
        recharge_50.setBackgroundResource(R.drawable.recharge_way_frame2x);
        recharge_100.setBackgroundResource(R.drawable.recharge_way_frame_no2x);
    }

    @OnClick(R.id.recharge_100)
    void chooseAmount100() {
        setPaymentAmountAndChangeInput(TOTAL_AMOUNT_100);
        recharge_10.setBackgroundResource(R.drawable.recharge_way_frame_no2x);
        recharge_20.setBackgroundResource(R.drawable.recharge_way_frame_no2x);
        recharge_50.setBackgroundResource(R.drawable.recharge_way_frame_no2x);
        recharge_100.setBackgroundResource(R.drawable.recharge_way_frame2x);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding after super.onDestroy releases the view references bound in onCreate.
        unbinder.unbind();
    }

    /**
     * Asks for Alipay order info for the given amount. isDeposit is sent as isdeposit "1" or "0",
     * payFrom is "1" for this gateway, and result travels beside the params prepared by
     * ParamUtil.dencryptParams (pay() passes null). The call is added to retrofitList like the
     * other requests.
     */
    protected void callAliPay(final boolean isDeposit, float paymentAmount, String result) {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        String userId = (String) PreferencesUtils.get(getApplicationContext(), "userid", "");
        params.put("userId", userId);
        // String.valueOf on a float, so 12.5 is sent as "12.5" and 10 as "10.0".
        params.put("amount", String.valueOf(paymentAmount));
        params.put("payFrom", "1");
        params.put("isdeposit", isDeposit ? "1" : "0");
        UserService service = NetworkManager.getService(UserService.class);
        final Call<PayInfoResponse> call = service.prepareAliPayOrderInfo(ParamUtil.dencryptParams(params), result);
        retrofitList.add(call);
        call.enqueue(new retrofit2.Callback<PayInfoResponse>() {
            @Override
            public void onResponse(Call<PayInfoResponse> call, Response<PayInfoResponse> response) {
                hideProgressDialog();
                PayInfoResponse payInfoResponse = response.body();
                // A null body only hides the dialog. A success code with authInfo present passes
                // that string to the pay(String) overload, not to the no-argument pay() above. Any
                // other code, or a missing authInfo, shows the failure toast.
                if (payInfoResponse != null) {
                    if (payInfoResponse.code.equals(Constants.CODE)) {
                        if (payInfoResponse.data.authInfo != null) {
                            String authInfo = payInfoResponse.data.authInfo;
                            pay(authInfo);
                        } else {
                            ToastUtils.showToast(getApplicationContext(), getString(R.string.get_pay_info_fail), Toast.LENGTH_LONG);
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.get_pay_info_fail), Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onFailure(Call<PayInfoResponse> call, Throwable t) {
                hideProgressDialog();
                ToastUtil.show(getApplicationContext(), R.string.no_net_error);
            }
        });
    }

    /**
     * Builds the same request as callAliPay but with payFrom "2". On success it opens the WeChat
     * app directly and closes this screen.
     */
    public void callWeixinPay(final boolean isDeposit, float paymentAmount, String result) {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        String userId = (String) PreferencesUtils.get(getApplicationContext(), "userid", "");
        params.put("userId", userId);
        params.put("amount", String.valueOf(paymentAmount));
        params.put("payFrom", "2");
        params.put("isdeposit", isDeposit ? "1" : "0");
        UserService service = NetworkManager.getService(UserService.class);
        final Call<WeixinInfoResponse> weixinCall = service.prepareWeixinOrderInfo(ParamUtil.dencryptParams(params), result);
        retrofitList.add(weixinCall);
        weixinCall.enqueue(new retrofit2.Callback<WeixinInfoResponse>() {
            @Override
            public void onResponse(Call<WeixinInfoResponse> call, Response<WeixinInfoResponse> response) {
                hideProgressDialog();
                Logger.d("response:" + response.toString());
                WeixinInfoResponse weixinInfoResponse = response.body();
                if (weixinInfoResponse != null && weixinInfoResponse.code.equals(Constants.CODE)) {
                    Logger.d(Constants.APP_ID);
                    // The server's app id replaces the static Constants.APP_ID before the SDK is
                    // registered with it, so any later reader of Constants.APP_ID sees this value;
                    // the log line above prints the previous one.
                    Constants.APP_ID = weixinInfoResponse.data.appId;
                    IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), null);
                    api.registerApp(Constants.APP_ID);
                    // The checks run in order: app installed, then API supported. Either miss
                    // shows a toast and leaves the screen open.
                    if (!api.isWXAppInstalled()) {
                        ToastUtil.show(getApplicationContext(), R.string.install_weixin);
                    } else if (!api.isWXAppSupportAPI()) {
                        ToastUtil.show(getApplicationContext(), R.string.current_version_no_pay);
                    } else {
                        PayReq payReq = new PayReq();
                        Logger.d(weixinInfoResponse.data.appId);
                        payReq.appId = Constants.APP_ID;
                        Logger.d(weixinInfoResponse.data.partnerId);
                        payReq.partnerId = weixinInfoResponse.data.partnerId;
                        Logger.d(weixinInfoResponse.data.prepayId);
                        payReq.prepayId = weixinInfoResponse.data.prepayId;
                        // packageValue is a fixed string; every other PayReq field is copied from
                        // the server reply.
                        payReq.packageValue = "Sign=WXPay";
                        Logger.d(weixinInfoResponse.data.noncestr);
                        payReq.nonceStr = weixinInfoResponse.data.noncestr;
                        Logger.d(weixinInfoResponse.data.timeStamp);
                        payReq.timeStamp = weixinInfoResponse.data.timeStamp;
                        Logger.d(weixinInfoResponse.data.sign);
                        payReq.sign = weixinInfoResponse.data.sign;
                        api.sendReq(payReq);
                        // The screen closes as soon as the request is sent, without waiting for
                        // the payment result.
                        finish();
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.get_pay_info_fail), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<WeixinInfoResponse> call, Throwable t) {
                // Hides the dialog through progressDialog directly, and only if it is still
                // showing.
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ToastUtil.show(getApplicationContext(), R.string.no_net_error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null content, meaning nothing was scanned, does nothing. Text that matches the
        // balance-coupon pattern is looked up; any other text shows a prompt to scan the right QR
        // code.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        String s = result.getContents();
        if (s != null) {
            if (QRcodeMatcher.matchBalance(s)) {
                String couponKey = QRcodeMatcher.getCouponCode(s);
                if (!TextUtils.isEmpty(couponKey)) {
                    UserService service = NetworkManager.getService(UserService.class);
                    Map<String, String> params = new HashMap<>();
                    String userId = (String) PreferencesUtils.get(getApplicationContext(), "userid", "");
                    params.put("userId", userId);
                    // Sends the extracted coupon key to getInfo together with the user id params,
                    // and tracks the call in retrofitList.
                    final Call<CouponAmountResponse> call = service.getInfo(ParamUtil.dencryptParams(params), couponKey);
                    retrofitList.add(call);
                    showProgressDialog();
                    call.enqueue(new retrofit2.Callback<CouponAmountResponse>() {
                        @Override
                        public void onResponse(Call<CouponAmountResponse> call, Response<CouponAmountResponse> response) {
                            hideProgressDialog();
                            // State is stored only for an HTTP success with Constants.CODE. Any
                            // other reply just hides the dialog and leaves the fields that
                            // scanBalanceCoupon cleared, so payCoupon would then send nothing.
                            if (response.isSuccessful()) {
                                CouponAmountResponse couponAmountResponse = response.body();
                                if (couponAmountResponse != null && TextUtils.equals(Constants.CODE, couponAmountResponse.code)) {
                                    coupon = FloatUtils.parse(couponAmountResponse.data.couponAmount);
                                    RechargeBalanceActivity.this.couponAmountResponse = couponAmountResponse;
                                    // couponResult holds the key, not the amount; payCoupon later
                                    // sends this key to consumCoupon.
                                    couponResult = couponKey;
                                    setPaymentAmountAndChangeInput(coupon);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<CouponAmountResponse> call, Throwable t) {
                            hideProgressDialog();
                            ToastUtil.show(getApplicationContext(), R.string.no_net_error);
                        }
                    });
                }
            } else {
                ToastUtils.showToast(getApplicationContext(), "请扫描相关的二维码", Toast.LENGTH_LONG);
            }
        }
    }
}
