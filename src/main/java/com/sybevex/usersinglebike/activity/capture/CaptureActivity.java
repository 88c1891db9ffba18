/*
 * Runs a camera QR scanner that handles each recognised code according to the integer mode passed
 * under CODE_TYPE in the launching intent. Bike and repair codes are cut down to their number and
 * posted on the EventBus at once. Deposit and balance coupon codes are first looked up on the
 * server with the stored user id, and are posted as a ScanCouponResultEvent only when the returned
 * coupon type fits the mode. Each post closes the screen, while an unmatched code, an unknown mode
 * or a failed lookup shows the scan toast and restarts recognition. The camera is started in
 * onResume and stopped in onPause.
 */
package com.sybevex.usersinglebike.activity.capture;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.orhanobut.logger.Logger;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.BaseActivity;
import com.sybevex.usersinglebike.config.Constants;
import com.sybevex.usersinglebike.event.ScanCouponResultEvent;
import com.sybevex.usersinglebike.event.ScanResultEvent;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.response.CouponAmountResponse;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.ParamUtil;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.sybevex.usersinglebike.utils.QRcodeMatcher;
import com.sybevex.usersinglebike.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CaptureActivity extends BaseActivity implements QRCodeView.Delegate, View.OnClickListener {

    /**
     * Intent extra key for the scan mode. A missing value reads as -1 in onScanQRCodeSuccess and
     * falls to the default branch, so every code is then rejected.
     */
    public  static final String CODE_TYPE = "codeType";

    private QRCodeView mQRCodeView;

    private ImageView imgBack;
    private TextView tvTitle;
    private ImageView ll_flashlight;

    /**
     * True while the flashlight is off, so the next tap turns it on. onResume sets it back to true
     * together with the closed icon.
     */
    private boolean isflashlight = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zuhuan_fragment);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance keeps the new intent, so its scan mode is the one read from
        // getIntent() when a code is recognised, and rebinds its views and delegate.
        setIntent(intent);
        init();
    }

    /**
     * Looks up the views and registers this activity as both the scanner delegate and the click
     * listener. It runs from onCreate and from onNewIntent, and each time it clears the shared
     * Constants.isScan flag.
     */
    private void init() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        imgBack = (ImageView) findViewById(R.id.btn_back);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.scan_title);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(this);
        Constants.isScan = false;
        mQRCodeView = (ZXingView) findViewById(R.id.zbarview);
        mQRCodeView.setDelegate(this);
        ll_flashlight = (ImageView) findViewById(R.id.ll_flashlight);
        ll_flashlight.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened before spotting starts, and a delay of 0 begins recognition at
        // once. The flash toggle is reset on every resume, so the flag and the icon agree again
        // after returning to the screen.
        mQRCodeView.startCamera();
        mQRCodeView.changeToScanQRCodeStyle();
        mQRCodeView.startSpotDelay(0);
        mQRCodeView.showScanRect();
        isflashlight = true;
        ll_flashlight.setBackgroundResource(R.drawable.closeflashlight);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onResume opens it again.
        mQRCodeView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the scanner view free its own resources once the activity is destroyed.
        mQRCodeView.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.ll_flashlight:
                // The flag, the icon and the light are changed together, so the icon matches the
                // state that the next tap will change.
                if (isflashlight){
                    isflashlight = false;
                    ll_flashlight.setBackgroundResource(R.drawable.openflashlight);
                    mQRCodeView.openFlashlight();
                }else {
                    isflashlight = true;
                    ll_flashlight.setBackgroundResource(R.drawable.closeflashlight);
                    mQRCodeView.closeFlashlight();
                }
                break;
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        String number;
        Logger.d("scan result: success " + result);
        // Deposit and balance modes go through request() before anything is posted; bike and
        // repair modes post straight away.
        int codeType = getIntent().getIntExtra(CODE_TYPE, -1);
        switch (codeType){
            case ScanCouponResultEvent.TYPE_COUPON_DEPOSIT:
                // Only a code that passes the deposit pattern is looked up, and the extracted
                // coupon code is sent rather than the raw text.
                if (QRcodeMatcher.matchDeposit(result)){
                    String depositCode = QRcodeMatcher.getCouponCode(result);
                    ScanResultEvent event = new ScanResultEvent(ScanCouponResultEvent.TYPE_COUPON_DEPOSIT, depositCode);
                    request(event);
                }else {
                    toast();
                    // Restarts recognition so that another code can be scanned on the same screen.
                    mQRCodeView.startSpot();
                }
                break;
            case ScanCouponResultEvent.TYPE_COUPON_BALANCE:
                if (QRcodeMatcher.matchBalance(result)){
                    String balanceCode = QRcodeMatcher.getCouponCode(result);
                    ScanResultEvent event = new ScanResultEvent(ScanCouponResultEvent.TYPE_COUPON_BALANCE, balanceCode);
                    request(event);
                }else {
                    toast();
                    mQRCodeView.startSpot();
                }
                break;
            case ScanResultEvent.TYPE_BIKE:
                Logger.d(result);
                if (result.contains("xjbike") && result.contains("=")){
                    // Takes the text between the first and second '=', so "xjbike?n=123" yields
                    // "123" and "xjbike?n=" yields "". Both contains() checks must pass before
                    // the split.
                    number = result.split("=", -1)[1];
                    EventBus.getDefault().post(new ScanResultEvent(ScanResultEvent.TYPE_BIKE, number));
                    this.finish();
                }else {
                    toast();
                    mQRCodeView.startSpot();
                }
                break;
            case ScanResultEvent.TYPE_REPAIR:
                Logger.d(result);
                // Uses the same split as the bike branch, but posts with the repair type.
                if (result.contains("xjbike") && result.contains("=")){
                    number = result.split("=", -1)[1];
                    EventBus.getDefault().post(new ScanResultEvent(ScanResultEvent.TYPE_REPAIR, number));
                    this.finish();
                }else {
                    toast();
                    mQRCodeView.startSpot();
                }
                break;
            // Reached for -1 or for any other mode not listed above.
            default:
                toast();
                mQRCodeView.startSpot();
                break;
        }

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        toast();
        mQRCodeView.startSpot();
        Logger.e("scan result: failure 二维码识别错误");
    }

    /**
     * Shows a custom toast built from dialog_scan_toast with the fixed scan-failure text. The
     * layout is inflated without a parent because the Toast holds the view itself.
     */
    protected void toast(){
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_scan_toast, null);
        Toast toast = new Toast(this);
        toast.setView(v);
        TextView notice = (TextView) v.findViewById(R.id.toast_notice);
        notice.setText(R.string.dialog_tost_scan);
        toast.show();
    }

    /**
     * Asks the server about the scanned coupon code, sending the encrypted user id along with the
     * code. The call is added to retrofitList, and a progress dialog stays up until either
     * callback hides it.
     */
    private void request(final ScanResultEvent event){
        Logger.d("request " + event);
        UserService userService = NetworkManager.getService(UserService.class);
        Map<String, String> map = new HashMap<>();
        // An empty string is sent when no user id has been stored.
        String userId = (String) PreferencesUtils.get(getApplicationContext(), "userid", "");
        map.put("userId", userId);
        String encryptParams = ParamUtil.dencryptParams(map);

        Call<CouponAmountResponse> couponAmountCall = userService.getInfo(encryptParams, event.result);
        retrofitList.add(couponAmountCall);
        showProgressDialog();
        couponAmountCall.enqueue(new Callback<CouponAmountResponse>() {
            @Override
            public void onResponse(Call<CouponAmountResponse> call, Response<CouponAmountResponse> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    final CouponAmountResponse couponAmountResponse = response.body();
                    // A body counts only when it is non-null and its code equals Constants.CODE;
                    // anything else falls through to the toast and rescan at the end.
                    if (couponAmountResponse != null &&
                            TextUtils.equals(Constants.CODE, couponAmountResponse.code)) {

                        // For example, a balance-mode scan whose server coupon type equals
                        // COUPON_TYPE_DEPOSIT matches neither check and ends at the type-error
                        // toast.
                        if (event.type == ScanCouponResultEvent.TYPE_COUPON_DEPOSIT &&
                                TextUtils.equals(Constants.COUPON_TYPE_DEPOSIT, couponAmountResponse.data.couponType)) {
                            EventBus.getDefault().post(new ScanCouponResultEvent(event, couponAmountResponse));
                            finish();
                            return;
                        }

                        if (event.type == ScanCouponResultEvent.TYPE_COUPON_BALANCE &&
                                TextUtils.equals(Constants.COUPON_TYPE_BALANCE, couponAmountResponse.data.couponType)) {
                            EventBus.getDefault().post(new ScanCouponResultEvent(event, couponAmountResponse));
                            finish();
                            return;
                        }
                        // A valid coupon of the wrong type closes the screen instead of allowing
                        // another scan.
                        ToastUtils.show(getApplicationContext(), "优惠卡类型错误");
                        finish();
                        return;
                    }
                }
                // Reached for an unsuccessful HTTP status, a null body or a non-success code.
                toast();
                mQRCodeView.startSpot();
            }

            @Override
            public void onFailure(Call<CouponAmountResponse> call, Throwable t) {
                // On a network or conversion failure, hides the dialog, shows the scan toast and
                // lets the user scan again.
                hideProgressDialog();
                toast();
                Logger.e(t.getMessage());
                mQRCodeView.startSpot();
            }
        });
    }

}
