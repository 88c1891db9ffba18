/*
 * Runs the deposit-recharge screen: it loads the two deposit amounts from the system-configuration
 * service and lets the user pick a bicycle type, a payment channel and an optional scanned coupon.
 * It then requests an Alipay or Weixin order from the server and hands that order to the payment
 * SDK. getPaymentAmount recomputes the amount due whenever the type or coupon changes. It works
 * from the static deposit amounts, the intent's deposit and depositCoupon extras, and the coupon
 * field. Choices live in typeOfBicycle and the inherited typeOfPayment, coupon and couponResult.
 * Each request is added to retrofitList and shows the progress dialog until its callback runs.
 */
package com.sybevex.usersinglebike.activity.payment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.SystemConfigResponse;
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
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RechargeDepositActivity extends PaymentActivity {
    private CouponAmountResponse couponAmountResponse;
    // 押金金额由系统配置接口下发
    private static float DEFAULT_AMOUNT_DEPOSIT_NORMAL_BICYCLE;
    /**
     * Both deposit amounts are static, so every instance of this screen shares the values last
     * loaded, and they read 0 until a configuration call has succeeded.
     */
    private static float DEFAULT_AMOUNT_DEPOSIT_ELECTRIC_BICYCLE;
    /**
     * Values for typeOfBicycle. The field starts at 0, which matches neither value, so
     * getPaymentAmount uses a total of 0 until a type is chosen.
     */
    private static final int TYPE_OF_BICYCLE_NORMAL = 1;
    private static final int TYPE_OF_BICYCLE_ELECTRIC = 2;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_back)
    ImageView imgBack;
    @BindView(R.id.btn_electric_bicycle)
    Button electricBicycle;
    @BindView(R.id.btn_normal_bicycle)
    Button normalBicycle;
    @BindView(R.id.number_recharge)
    TextView number_recharge;
    @BindView(R.id.coupon_amount)
    TextView couponAmountTV;
    @BindView(R.id.alipay_frame)
    RelativeLayout alipay_frame;
    @BindView(R.id.weixin_pay_frame)
    RelativeLayout weixinpay_frame;
    protected Unbinder unbinder;
    private int typeOfBicycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_deposit_activity);
        // Binding must follow setContentView so the @BindView fields resolve before setView uses
        // them.
        unbinder = ButterKnife.bind(this);
        setView();
    }

    /**
     * Starts the configuration request and, without waiting for it, fills the title bar and
     * selects Alipay. The amount label is set only after the response arrives and
     * chooseNormalBicycle runs.
     */
    private void setView(){
        //获取从接口里返回的押金金额
        UserService userService = NetworkManager.getService(UserService.class);
        Call<SystemConfigResponse> call = userService.getSystemConfig();
        retrofitList.add(call);
        showProgressDialog();
        call.enqueue(new retrofit2.Callback<SystemConfigResponse>() {
            @Override
            public void onResponse(Call<SystemConfigResponse> call, Response<SystemConfigResponse> response) {
                hideProgressDialog();
                SystemConfigResponse systemConfigResponse = response.body();
                if (systemConfigResponse != null && TextUtils.equals(systemConfigResponse.code, Constants.CODE)){
                    // Only the two known field codes are used and other entries are ignored; if a
                    // code appears twice, the later value wins.
                    for (SystemConfigResponse.Data configData : systemConfigResponse.data){
                        if (TextUtils.equals(configData.fieldCode, SystemConfigResponse.Data.FIELD_CODE_BICYCLE_NORMAL)){
                            DEFAULT_AMOUNT_DEPOSIT_NORMAL_BICYCLE = FloatUtils.parse(configData.fieldValue);
                        }else if (TextUtils.equals(configData.fieldCode, SystemConfigResponse.Data.FIELD_CODE_BICYCLE_ELECTRIC)){
                            DEFAULT_AMOUNT_DEPOSIT_ELECTRIC_BICYCLE = FloatUtils.parse(configData.fieldValue);
                        }
                    }
                    // Selecting the normal type here shows an amount based on the freshly loaded
                    // deposits. On a non-success code nothing is selected, and the amount label
                    // keeps its layout text.
                    chooseNormalBicycle();
                }
            }
            @Override
            public void onFailure(Call<SystemConfigResponse> call, Throwable t) {
                hideProgressDialog();
                // A network failure closes the screen, since the deposit amounts would otherwise
                // stay unloaded.
                finish();

            }
        });

        tvTitle.setText(R.string.recharge_deposit_title);
        tvTitle.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.VISIBLE);
        chooseAliPay();
    }

    @OnClick(R.id.alipay_frame)
    void chooseAliPay(){
        // The value 1 makes pay() use Alipay; the two frame backgrounds show which channel is
        // active.
        typeOfPayment = 1;
        alipay_frame.setBackgroundResource(R.drawable.recharge_way_frame3x);
        weixinpay_frame.setBackgroundResource(R.drawable.recharge_way_frame_no3x);
    }

    @OnClick(2131558746)
    void scanDepositCoupon() {
        // getPaymentAmount uses a positive depositCoupon extra in place of any scanned coupon, so
        // a scan would change nothing and is refused with a toast.
        float deposit = getIntent().getFloatExtra("depositCoupon", 0f);
        if (deposit > 0) {
            ToastUtils.showToast(getApplicationContext(), "已使用过押金卡", Toast.LENGTH_LONG);
            return;
        }
        startScan();
    }

    private void startScan() {
        // initiateScan only launches the scanner activity; the decoded content comes back later
        // through onActivityResult.
        new IntentIntegrator(this).setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES).setBeepEnabled(true).setOrientationLocked(true).setCaptureActivity(CustomScannerActivity.class).initiateScan();
        // The previous coupon is cleared when a scan starts, so a cancelled or rejected scan
        // leaves no coupon in the amount, and both labels show that again.
        coupon = 0.0f;
        couponAmountResponse = null;
        couponResult = null;
        couponAmountTV.setText("请扫描优惠卡上的二维码");
        try {
            number_recharge.setText(getPaymentAmount()+"元");
        } catch (Exception e) {
            number_recharge.setText("0元");
            e.printStackTrace();
        }
    }

    @OnClick(R.id.weixin_pay_frame)
    void chooseWeiXinPay(){
        // The value 2 makes pay() use Weixin.
        typeOfPayment = 2;
        alipay_frame.setBackgroundResource(R.drawable.recharge_way_frame_no3x);
        weixinpay_frame.setBackgroundResource(R.drawable.recharge_way_frame3x);
    }

    @OnClick(R.id.btn_back)
    void back() {
        finish();
    }

    @OnClick(R.id.btn_normal_bicycle)
    void chooseNormalBicycle(){
        typeOfBicycle = TYPE_OF_BICYCLE_NORMAL;
        normalBicycle.setBackgroundColor(Color.parseColor("#1874CD"));
        normalBicycle.setTextColor(Color.parseColor("#ffffff"));
        electricBicycle.setTextColor(Color.parseColor("#A3A3A3"));
        electricBicycle.setBackgroundColor(Color.parseColor("#d7d7db"));

        // getPaymentAmount is declared to throw, so each label update catches the exception and
        // shows 0 instead.
        try {
            number_recharge.setText(getPaymentAmount()+"元");
        } catch (Exception e) {
            number_recharge.setText("0元");
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btn_electric_bicycle)
    void chooseElectricBicycle(){
        typeOfBicycle = TYPE_OF_BICYCLE_ELECTRIC;
        normalBicycle.setBackgroundColor(Color.parseColor("#d7d7db"));
        normalBicycle.setTextColor(Color.parseColor("#A3A3A3"));
        electricBicycle.setTextColor(Color.parseColor("#ffffff"));
        electricBicycle.setBackgroundColor(Color.parseColor("#1874CD"));

        try {
            number_recharge.setText(getPaymentAmount()+"元");
        } catch (Exception e) {
            number_recharge.setText("0元");
            e.printStackTrace();
        }
    }

    @OnClick(R.id.next_recharge)
    void clickPay(){
        pay();
    }

    /**
     * Any typeOfPayment other than 1 or 2 sends nothing. If getPaymentAmount throws, the exception
     * is printed and no order is requested. couponResult is null when no coupon was accepted.
     */
    protected void pay(){
        try {
            if(typeOfPayment == 1) {
                callAliPay(true, getPaymentAmount(), couponResult);
            } 
            else if(typeOfPayment == 2) {
                callWeixinPay(true, getPaymentAmount(), couponResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the deposit total for the chosen type minus the deposit already held and the coupon,
     * with a floor of 0. Example: normal total 299, deposit extra 99, no depositCoupon extra and a
     * scanned coupon of 50 gives 299 - 99 - 50 = 150. With a deposit extra of 300 the difference
     * is negative, so 0 is returned.
     */
    @Override
    protected float getPaymentAmount() throws Exception {
        float useDeposit=0f;
        float total = 0f;
        if (typeOfBicycle == TYPE_OF_BICYCLE_NORMAL) {
            total = DEFAULT_AMOUNT_DEPOSIT_NORMAL_BICYCLE;
        }
        else if (typeOfBicycle == TYPE_OF_BICYCLE_ELECTRIC){
            total = DEFAULT_AMOUNT_DEPOSIT_ELECTRIC_BICYCLE;
        }
        // The extra is converted through String.valueOf and FloatUtils.parse, so it may be stored
        // as any type whose text parses. getExtras() must be non-null here.
        float deposit = FloatUtils.parse(String.valueOf(getIntent().getExtras().get("deposit")));
        float depositCoupon = getIntent().getFloatExtra("depositCoupon", 0f);
        // A depositCoupon extra above 0 takes priority; the scanned coupon counts only when the
        // extra is absent or not above 0.
        if (!(depositCoupon > 0)) {
            depositCoupon = coupon;
        }

        if (total - deposit - depositCoupon > 0)
            useDeposit = total - deposit - depositCoupon;

        return useDeposit;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view bindings made in onCreate.
        unbinder.unbind();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // getContents is null when the user leaves the scanner without a result.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        String couponRaw = result.getContents();

        if (couponRaw == null) {
            //Handle cancel
            return;
        }

        // 二维码扫描匹配
        // Only content in deposit-coupon form is looked up. A matching code with an empty key is
        // dropped without a message.
        if (QRcodeMatcher.matchDeposit(couponRaw)) {
            // getCouponCode extracts the key from the scanned content; once the lookup succeeds,
            // that key is what pay() later sends as couponResult.
            final String couponKey = QRcodeMatcher.getCouponCode(couponRaw);
            if (!TextUtils.isEmpty(couponKey)) {
                UserService service = NetworkManager.getService(UserService.class);
                Map<String, String> map = new HashMap<String, String>();
                // The user id comes from preferences and defaults to an empty string when none is
                // saved.
                String userId = (String) PreferencesUtils.get(getApplicationContext(), "userid", "");
                map.put("userId", userId);
                // The user id travels in the map passed through ParamUtil.dencryptParams; the
                // coupon key goes as a separate argument.
                Call<CouponAmountResponse> callCouponAmount = service.getInfo(ParamUtil.dencryptParams(map), couponKey);
                retrofitList.add(callCouponAmount);
                showProgressDialog();
                callCouponAmount.enqueue(new Callback<CouponAmountResponse>() {
                    @Override
                    public void onResponse(Call<CouponAmountResponse> call, Response<CouponAmountResponse> response) {
                        hideProgressDialog();
                        if (response.isSuccessful()) {
                            CouponAmountResponse couponResponse = response.body();
                            if (couponResponse != null && TextUtils.equals(Constants.CODE, couponResponse.code)) {
                                // On a success code, the coupon value, the response and its key
                                // are stored together. A later pay() therefore sends the same key
                                // whose amount was subtracted.
                                coupon = FloatUtils.parse(couponResponse.data.couponAmount);
                                couponAmountResponse = couponResponse;
                                couponResult = couponKey;
                                try {
                                    couponAmountTV.setText(coupon+"元");
                                    number_recharge.setText(getPaymentAmount()+"元");
                                    // Returning here skips the reset below. A failed response, a
                                    // null body, a non-success code or an exception falls through
                                    // and shows the scan prompt again.
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        couponAmountTV.setText("请扫描优惠卡上的二维码");
                    }

                    @Override
                    public void onFailure(Call<CouponAmountResponse> call, Throwable t) {
                        hideProgressDialog();
                        couponAmountTV.setText("请扫描优惠卡上的二维码");
                        ToastUtils.show(getApplicationContext(), "网络请求错误");
                    }
                });
            }
        } else {
            couponAmountTV.setText("请扫描优惠卡上的二维码");
            ToastUtils.show(getApplicationContext(), "请扫描相关的二维码");
        }

    }

    protected void callAliPay(boolean isDeposit, float paymentAmount, String couponResult){
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        String userId = (String) PreferencesUtils.get(getApplicationContext(), "userid", "");

        params.put("userId", userId);
        // amount is the already-reduced value from getPaymentAmount; the server also receives
        // couponResult, which may be null.
        params.put("amount", String.valueOf(paymentAmount));
        // payFrom is 1 here and 2 in callWeixinPay; isdeposit is 1 for calls from pay(), which
        // always passes true.
        params.put("payFrom", "1");
        params.put("isdeposit", isDeposit ? "1" : "0" );
        UserService userService = NetworkManager.getService(UserService.class);
        Call<PayInfoResponse> call = userService.prepareAliPayOrderInfo(ParamUtil.dencryptParams(params), couponResult);
        retrofitList.add(call);
        call.enqueue(new Callback<PayInfoResponse>() {
            @Override
            public void onResponse(Call<PayInfoResponse> call,
                                   Response<PayInfoResponse> response) {
                hideProgressDialog();
                PayInfoResponse payInfoResponse = response.body();
                // A null body hides the dialog but shows no message.
                if (payInfoResponse != null) {
                    if (payInfoResponse!=null&&payInfoResponse.code.equals(Constants.CODE)) {
                        if(payInfoResponse.data.authInfo != null) {
                            // The order string goes to the inherited pay(String) overload; a
                            // missing authInfo is reported as a failure instead.
                            pay(payInfoResponse.data.authInfo);
                        } else {
                            ToastUtils.showToast(getApplicationContext(),getString(R.string.get_pay_info_fail), Toast.LENGTH_LONG);
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(),getString(R.string.get_pay_info_fail), Toast.LENGTH_LONG);
                    }
                }
            }
            @Override
            public void onFailure(Call<PayInfoResponse> call, Throwable t) {
                hideProgressDialog();
                ToastUtil.show(getApplicationContext(), R.string.no_net_error);		//网络错误
            }
        });
    }

    public void callWeixinPay(boolean isDeposit, float paymentAmount, String couponResult){
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        String userId = (String) PreferencesUtils.get(getApplicationContext(), "userid", "");

        params.put("userId", userId);
        params.put("amount", String.valueOf(paymentAmount));
        params.put("payFrom", "2");
        params.put("isdeposit", isDeposit ? "1" : "0" );
        UserService userService = NetworkManager.getService(UserService.class);
        Call<WeixinInfoResponse> call = userService.prepareWeixinOrderInfo(ParamUtil.dencryptParams(params), couponResult);
        retrofitList.add(call);
        call.enqueue(new Callback<WeixinInfoResponse>() {

            @Override
            public void onResponse(Call<WeixinInfoResponse> call,
                                   Response<WeixinInfoResponse> response) {
                hideProgressDialog();
                Logger.d("response:"+response.toString());
                WeixinInfoResponse weixinInfoResponse = response.body();
                if (weixinInfoResponse!=null&&weixinInfoResponse.code.equals(Constants.CODE)) {

                    //商家申请的appid
                    Logger.d(Constants.APP_ID);
                    // The server's appId replaces the global Constants.APP_ID before registration,
                    // so later readers of that constant see this value; the log line above prints
                    // the previous one.
                    Constants.APP_ID = weixinInfoResponse.data.appId;
                    // 将该app注册到微信
                    IWXAPI msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
                    msgApi.registerApp(Constants.APP_ID);

                    // 判断是否安装了weixin
                    if (!msgApi.isWXAppInstalled()) {
                        ToastUtil.show(getApplicationContext(), R.string.install_weixin);
                        return;
                    }
                    // 判断weixin是否支持支付
                    if (!msgApi.isWXAppSupportAPI()) {
                        ToastUtil.show(getApplicationContext(), R.string.current_version_no_pay);
                        return;
                    }
                    // The request is filled field by field from the server's order; packageValue
                    // is a fixed literal.
                    PayReq request = new PayReq();

                    //从服务器端获取的商家id
                    Logger.d(weixinInfoResponse.data.appId);
                    request.appId =  Constants.APP_ID;
                    Logger.d(weixinInfoResponse.data.partnerId);
                    request.partnerId = weixinInfoResponse.data.partnerId;
                    Logger.d(weixinInfoResponse.data.prepayId);
                    request.prepayId = weixinInfoResponse.data.prepayId;
                    request.packageValue  = "Sign=WXPay";
                    Logger.d(weixinInfoResponse.data.noncestr);
                    request.nonceStr = weixinInfoResponse.data.noncestr;

                    Logger.d(weixinInfoResponse.data.timeStamp);
                    request.timeStamp = weixinInfoResponse.data.timeStamp;
                    Logger.d(weixinInfoResponse.data.sign);
                    request.sign = weixinInfoResponse.data.sign;

                    msgApi.sendReq(request);
                    // The screen closes as soon as the request is handed to Weixin, so the payment
                    // outcome is not handled in this activity.
                    finish();
                } else {
                    ToastUtils.showToast(getApplicationContext(),getString(R.string.get_pay_info_fail), Toast.LENGTH_LONG);
                }
            }
            @Override
            public void onFailure(Call<WeixinInfoResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ToastUtil.show(getApplicationContext(), R.string.no_net_error);		//网络错误
            }
        });
    }
}
