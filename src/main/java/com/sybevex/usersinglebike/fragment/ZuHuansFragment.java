/*
 * Runs the QR scanning screen for renting a bike. The camera and scan frame run while the fragment
 * is started and visible, and the flashlight button switches the light on and off. Each decoded
 * code takes one of three paths. A free ride code is sent to the server and the answer is shown as
 * a toast. A code containing "xjbike" and "=" opens ScanInfoActivity with the bike code. Any other
 * code shows an error toast. Camera state follows onStart/onStop and onHiddenChanged, and spotting
 * restarts after every result that keeps the user on this screen.
 */
package com.sybevex.usersinglebike.fragment;

import android.app.Service;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.jph.takephoto.model.InvokeParam;
import com.orhanobut.logger.Logger;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.rent.ScanInfoActivity;
import com.sybevex.usersinglebike.config.Constants;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.response.FreeRideResponse;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.ParamUtil;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.sybevex.usersinglebike.utils.QRcodeMatcher;
import com.sybevex.usersinglebike.utils.SkipActivityUtils;
import com.sybevex.usersinglebike.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZuHuansFragment extends BaseFragment implements QRCodeView.Delegate,View.OnClickListener {

    /**
     * Found in the layout as a ZXingView and used only through the QRCodeView API. This fragment
     * is its delegate, so decoded codes arrive in onScanQRCodeSuccess.
     */
    private QRCodeView mQRCodeView;
    /**
     * Container of the scan frame: shown while scanning and hidden when the fragment is hidden.
     */
    private RelativeLayout rl_scanl;
    private ImageView ll_flashlight;
    /**
     * True means the light is off and the next tap turns it on. onHiddenChanged and onStart set it
     * back to true when the screen is shown again.
     */
    private boolean isflashlight = true;

    /**
     * Shared title bar, switched on here and set to the scan title.
     */
    private TextView tvTitle;
    private InvokeParam invokeParam;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //二维码识别扫码功能
        thisView = inflater.inflate(R.layout.zuhuan_fragment, container, false);
        return thisView;
    }

    @Override
    public void initData() {
        tvTitle = (TextView)thisView.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.scan_car_title);

        // The delegate must be set before startCamera in onStart, or decoded results have no
        // receiver.
        mQRCodeView = (ZXingView) thisView.findViewById(R.id.zbarview);
        mQRCodeView.setDelegate(this);
        rl_scanl = (RelativeLayout) thisView.findViewById(R.id.rl_scanl);
        rl_scanl.setVisibility(View.VISIBLE);
        ll_flashlight = (ImageView) thisView.findViewById(R.id.ll_flashlight);
    }

    @Override
    protected void onListener() {
        // Only the flashlight button is wired, so onClick handles just that id.
        ll_flashlight.setOnClickListener(this);

    }

    @Override
    protected void handler(Message msg) {

    }

    // 隐藏显示就需要调用这个
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the camera comes back on with the light off, so the
        // flag and icon are reset to the closed state.
        if (!hidden) {
            rl_scanl.setVisibility(View.VISIBLE);
            mQRCodeView.startCamera();
            mQRCodeView.changeToScanQRCodeStyle();
            mQRCodeView.startSpotAndShowRect();
            isflashlight = true;
            ll_flashlight.setBackgroundResource(R.drawable.closeflashlight);
        } else {
            rl_scanl.setVisibility(View.GONE);
            // Spotting is stopped before the camera is released.
            mQRCodeView.stopSpot();
            mQRCodeView.stopCamera();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The camera is started on every onStart because onStop releases it.
        mQRCodeView.startCamera();
        mQRCodeView.startSpotAndShowRect();
        mQRCodeView.changeToScanQRCodeStyle();
        rl_scanl.setVisibility(View.VISIBLE);
        // The light went off with the camera in onStop, so the flag follows the closed icon.
        isflashlight = true;
        ll_flashlight.setBackgroundResource(R.drawable.closeflashlight);
    }


    @Override
    public void onStop() {
        // The camera is released before the superclass stops the fragment, so a hidden or
        // backgrounded screen doesn't hold it.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Lets the scanner view free its own resources before the fragment is destroyed.
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_flashlight:
                // The flag and the icon change together, so the icon always shows the light's
                // current state.
                if (isflashlight) {
                    isflashlight = false;
                    mQRCodeView.openFlashlight(); // 打开闪光灯
                    ll_flashlight.setBackgroundResource(R.drawable.openflashlight);
                }else{
                    isflashlight = true;
                    ll_flashlight.setBackgroundResource(R.drawable.closeflashlight);
                    mQRCodeView.closeFlashlight(); // 关闭闪光灯
                }
            break;
            default:
                break;
        }
    }

    // 震动一会
    private void vibrate() {
        // Vibrates for 1000 ms on each decoded code, before the code is checked.
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        Logger.d(result);
        // When Constants.isScan is false, the decoded text is only logged and none of the branches
        // below runs.
        if (Constants.isScan){
            // if the qrcode related the free ride
            if (QRcodeMatcher.matchFreeRide(result)) {
                // The extracted code goes to requestFreeRide, whose callbacks restart spotting
                // once the server has answered.
                String freeRideCode = QRcodeMatcher.getFreeRideCode(result);
                requestFreeRide(freeRideCode);
            } else if (result.contains("xjbike") && result.contains("=")) {
                // With limit -1 trailing empty parts are kept. The code is the text between the
                // first and second "=", so "…xjbike…?sn=123" gives "123" and "a=b=c" gives "b".
                String[] number = result.split("=", -1);
                Logger.d(number[1]);
                // paras carries the bike code to ScanInfoActivity under the key "code".
                paras.putString("code", number[1]);
                SkipActivityUtils.invokeActivity(getActivity(), ScanInfoActivity.class, "", paras, 0);
            } else {
                // Unrecognised codes restart spotting here, so the user can try again at once. A
                // free ride code restarts it once the server has answered.
                toast();
                mQRCodeView.startSpot();
            }
        }
    }

    // request free ride
    private void requestFreeRide(String freeRideCode) {

        // The user id comes from preferences and defaults to "" when none has been stored.
        UserService service = NetworkManager.getService(UserService.class);

        String userId = (String) PreferencesUtils.get(getContext(), "userid", "");

        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        // The userId map goes through ParamUtil.dencryptParams, and the scanned code is passed as
        // a separate argument.
        Call<FreeRideResponse> freeRideResponseCall =
                service.consumeFreeRide(ParamUtil.dencryptParams(map), freeRideCode);

        // enqueue runs the request asynchronously, so this method returns at once and the scanner
        // stays idle until a callback restarts it.
        freeRideResponseCall.enqueue(new Callback<FreeRideResponse>() {
            @Override
            public void onResponse(Call<FreeRideResponse> call, Response<FreeRideResponse> response) {
                FreeRideResponse freeRideResponse = response.body();

                // A toast appears only when a body was parsed and its status equals
                // Constants.CODE. Otherwise nothing is shown, but spotting still restarts below.
                if (freeRideResponse != null && TextUtils.equals(freeRideResponse.code, Constants.CODE)) {

                    // auth is compared with Data.AUTH (1). Any other value, including 0, counts as
                    // not granted.
                    if (freeRideResponse.data.auth == FreeRideResponse.Data.AUTH) {
                        ToastUtils.showToast(getContext(), "获得免费骑行资格", Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.showToast(getContext(), "未获得免费骑行资格", Toast.LENGTH_LONG);
                    }
                }
                mQRCodeView.startSpot();
            }

            @Override
            public void onFailure(Call<FreeRideResponse> call, Throwable t) {
                // Network or parsing failures end here and also restart spotting, so the user can
                // scan again.
                ToastUtils.showToast(getContext(), "请求失败, 请重新扫码", Toast.LENGTH_LONG);
                mQRCodeView.startSpot();
            }
        });
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    /**
     * 提示扫码错误
     */
    protected void toast(){
        // A Toast with a custom view: the error layout is inflated with no parent, its text is set
        // to the scan error string, and the default duration is used.
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_scan_toast, null);
        Toast toast = new Toast(getActivity());
        toast.setView(layout);
        TextView toast_notice = (TextView)layout.findViewById(R.id.toast_notice);
        toast_notice.setText(R.string.dialog_tost_scan);
        toast.show();
    }

}
