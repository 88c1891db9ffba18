/*
 * Shows the result of scanning a bike code and lets the user start a rental from it. onCreate
 * reads the user id from preferences and the scanned code from paras, finds the views, then calls
 * getscanInfo(). That method turns the server's result code, and for some codes the bike's type
 * and owner id, into one screen state: title, icon, message, visibility of the price row, and the
 * confirm button's label. onClick then decides what the confirm button does by reading that label.
 * The start_car label calls commit(), which sends the rent request. Both requests share
 * progressDialog and add their Call to retrofitList.
 */
package com.sybevex.usersinglebike.activity.rent;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.BaseActivity;
import com.sybevex.usersinglebike.config.Constants;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.response.RepAirsResponse;
import com.sybevex.usersinglebike.network.response.ScanInfoResponse;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.ParamUtil;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.sybevex.usersinglebike.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ScanInfoActivity extends BaseActivity implements View.OnClickListener {


    private TextView tv_scan_buy_number;
    private TextView tv_scan_buy_unit_price;
    private TextView tv_scan_info_price;
    private Button bt_scan_info_sure;
    private ImageView btn_back;
    private TextView tvTitle;
    /**
     * Read from preferences under "userid"; it is sent with both requests and compared with the
     * u_id returned for the scanned bike.
     */
    private String userId;
    /**
     * The scanned bike code from paras, sent as the "bicycle" parameter of both requests and used
     * as the fallback display text when the response has no data.
     */
    private String code;
    private ImageView iv_scan_info_icon;
    private TextView tv_scan_info_text;
    private RelativeLayout rl_scan_info_price;
    private String state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_info);
        // Falls back to the empty string when no id is stored.
        userId =(String) PreferencesUtils.get(this, "userid", "");
        code = paras.getString("code");
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.scan_info_title);
        tv_scan_buy_number = (TextView) findViewById(R.id.tv_scan_buy_number);
        tv_scan_buy_unit_price = (TextView) findViewById(R.id.tv_scan_buy_unit_price);
        bt_scan_info_sure = (Button) findViewById(R.id.bt_scan_info_sure);
        tv_scan_info_price = (TextView) findViewById(R.id.tv_scan_info_price);
        tv_scan_info_text = (TextView) findViewById(R.id.tv_scan_info_text);
        rl_scan_info_price = (RelativeLayout) findViewById(R.id.rl_scan_info_price);
        iv_scan_info_icon = (ImageView) findViewById(R.id.iv_scan_info_icon);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        bt_scan_info_sure.setOnClickListener(this);
        // Runs last, because its callback writes to every view found above.
        getscanInfo();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_scan_info_sure:

                // The label that getscanInfo() set acts as the screen's state. A click while the
                // button reads start_car sends the rent request, so each response branch must set
                // the matching label for the click to do the right thing.
                if(bt_scan_info_sure.getText().toString().trim().equals(getString(R.string.start_car))){
                    commit();
                } else if(bt_scan_info_sure.getText().toString().trim().equals(getString(R.string.ok_borrow_car))){


                }else{
                    // This matches the back button: the "zuhuans" value is stored under "ismap"
                    // and the screen closes.
                    PreferencesUtils.put(mContext,"ismap","zuhuans");
                    finish();
                }

                break;
            case R.id.btn_back:
                PreferencesUtils.put(mContext,"ismap","zuhuans");
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Fetches the bike's scan status for the current user and updates the screen from it. Every
     * response branch sets the title, icon, message, price row and button together, so each
     * possible code leaves the screen in one complete state.
     */
    private void getscanInfo() {
        // Shown before the request starts; both callbacks hide it before doing anything else.
        progressDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("bicycle", code);
        Logger.d(code);
        Retrofit retrofit = NetworkManager.retrofit();
        UserService userService = retrofit.create(UserService.class);
        // The parameter map goes through ParamUtil.dencryptParams before it reaches the service
        // method.
        Call<ScanInfoResponse> scanInfoCall = userService.getScanInfo(ParamUtil.dencryptParams(map));
        retrofitList.add(scanInfoCall);
        scanInfoCall.enqueue(new retrofit2.Callback<ScanInfoResponse>() {

            @Override
            public void onResponse(Call<ScanInfoResponse> call, Response<ScanInfoResponse> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                // Retrofit returns a null body for an unsuccessful HTTP response, so in that case
                // only the dialog is hidden and the screen keeps its initial layout.
                ScanInfoResponse scanInfoResponse = response.body();
                if (scanInfoResponse != null) {
                    if (scanInfoResponse.code.equals(Constants.CODE)) {
                        state = scanInfoResponse.data.type;
                        // For types "10", "9" and "1", the bike can be rented unless u_id names
                        // another user. For example, with userId "42": a u_id of "42" or no u_id
                        // shows the price and the start_car button, while a u_id of "7" shows
                        // car_onther_rent and the cancel label.
                        if(scanInfoResponse.data.type.equals("10")||scanInfoResponse.data.type.equals("9")||scanInfoResponse.data.type.equals("1")){
                            // A missing u_id is handled exactly like a u_id that matches the
                            // current user.
                            if(scanInfoResponse.data.u_id!=null){
                                if(!userId.equals(scanInfoResponse.data.u_id)){
                                    tvTitle.setText(R.string.scanle_hint);
                                    iv_scan_info_icon.setImageResource(R.drawable.pay_fail);
                                    rl_scan_info_price.setVisibility(View.GONE);
                                    bt_scan_info_sure.setText(R.string.cancle);
                                    tv_scan_info_text.setText(R.string.car_onther_rent);
                                    tv_scan_buy_number.setText(scanInfoResponse.data.bicycleCode);
                                }else{
                                    tvTitle.setText(R.string.scan_car_title);
                                    tv_scan_info_text.setText(R.string.sao_success);
                                    iv_scan_info_icon.setImageResource(R.drawable.pay_success);
                                    rl_scan_info_price.setVisibility(View.VISIBLE);
                                    tv_scan_buy_number
                                            .setText(scanInfoResponse.data.bicycleCode);
                                    tv_scan_buy_unit_price.setText(scanInfoResponse.data.price);
                                    bt_scan_info_sure.setText(R.string.start_car);
                                    tv_scan_info_price.setText(R.string.price_one);
                                }
                            }else{
                                tvTitle.setText(R.string.scan_car_title);
                                tv_scan_info_text.setText(R.string.sao_success);
                                iv_scan_info_icon.setImageResource(R.drawable.pay_success);
                                rl_scan_info_price.setVisibility(View.VISIBLE);
                                tv_scan_buy_number
                                        .setText(scanInfoResponse.data.bicycleCode);
                                tv_scan_buy_unit_price.setText(scanInfoResponse.data.price);
                                bt_scan_info_sure.setText(R.string.start_car);
                                tv_scan_info_price.setText(R.string.price_one);
                            }
                        }else{
                            // Any other type on a successful code shows the scan_help icon with
                            // car_no_rent; only this branch forces tv_scan_buy_number visible.
                            tvTitle.setText(R.string.scanle_hint);
                            iv_scan_info_icon.setImageResource(R.drawable.scan_help);
                            rl_scan_info_price.setVisibility(View.GONE);
                            bt_scan_info_sure.setText(R.string.cancle);
                            tv_scan_info_text.setText(R.string.car_no_rent);
                            tv_scan_buy_number.setVisibility(View.VISIBLE);
                            tv_scan_buy_number.setText(scanInfoResponse.data.bicycleCode);
                        }

                    } else if (scanInfoResponse.code.equals("1116")) {
                        tvTitle.setText(R.string.scanle_hint);
                        iv_scan_info_icon.setImageResource(R.drawable.pay_fail);
                        rl_scan_info_price.setVisibility(View.GONE);
                        bt_scan_info_sure.setText(R.string.cancle);
                        tv_scan_info_text.setText(R.string.car_onther_appoint);
                        tv_scan_buy_number.setText(scanInfoResponse.data.bicycleCode);
                    } else if (scanInfoResponse.code.equals("1120")) {
                        tvTitle.setText(R.string.scan_info_title);
                        tv_scan_info_text.setText(R.string.give_up_rent_car);
                        iv_scan_info_icon.setImageResource(R.drawable.scan_help);
                        rl_scan_info_price.setVisibility(View.VISIBLE);
                        tv_scan_buy_number.setText(scanInfoResponse.data.bicycleCode);
                        tv_scan_buy_unit_price.setText(scanInfoResponse.data.price);
                        bt_scan_info_sure.setText(R.string.start_car);
                        tv_scan_info_price.setText(R.string.price_one);
                    } else if (scanInfoResponse.code.equals("1121")) {
                        if(scanInfoResponse.data.type.equals("8")){
                            if(scanInfoResponse.data.u_id!=null){
                                if(!userId.equals(scanInfoResponse.data.u_id)){
                                    tvTitle.setText(R.string.scanle_hint);
                                    iv_scan_info_icon.setImageResource(R.drawable.pay_fail);
                                    rl_scan_info_price.setVisibility(View.GONE);
                                    bt_scan_info_sure.setText(R.string.cancle);
                                    tv_scan_info_text.setText(R.string.rent_onther_car);
                                    tv_scan_buy_number.setText(scanInfoResponse.data.bicycleCode);
                                }else{
                                    tvTitle.setText(R.string.scanle_hint);
                                    iv_scan_info_icon.setImageResource(R.drawable.pay_success);
                                    rl_scan_info_price.setVisibility(View.VISIBLE);
                                    tv_scan_info_price.setText(R.string.consume_money);
                                    bt_scan_info_sure.setVisibility(View.GONE);
                                    tv_scan_info_text.setText(R.string.borrow_car);
                                    tv_scan_buy_number.setText(scanInfoResponse.data.bicycleCode);
                                    // The amount text is expense joined to the yuan string; an
                                    // expense of "2.5" shows "2.5" followed by that string.
                                    tv_scan_buy_unit_price.setText(scanInfoResponse.data.expense+getString(R.string.yuan));
                                }
                            }else{
                                tvTitle.setText(R.string.scanle_hint);
                                iv_scan_info_icon.setImageResource(R.drawable.pay_success);
                                rl_scan_info_price.setVisibility(View.VISIBLE);
                                tv_scan_info_price.setText(R.string.consume_money);
                                bt_scan_info_sure.setVisibility(View.GONE);
                                tv_scan_info_text.setText(R.string.borrow_car);
                                tv_scan_buy_number.setText(scanInfoResponse.data.bicycleCode);
                                tv_scan_buy_unit_price.setText(scanInfoResponse.data.expense+getString(R.string.yuan));
                            }
                        }else{
                            tvTitle.setText(R.string.scanle_hint);
                            iv_scan_info_icon.setImageResource(R.drawable.pay_fail);
                            rl_scan_info_price.setVisibility(View.GONE);
                            bt_scan_info_sure.setText(R.string.cancle);
                            tv_scan_info_text.setText(R.string.rent_onther_car);
                            tv_scan_buy_number.setText(scanInfoResponse.data.bicycleCode);
                        }
                    } else if (scanInfoResponse.code.equals("1126")) {
                        tvTitle.setText(R.string.scanle_hint);
                        iv_scan_info_icon.setImageResource(R.drawable.pay_fail);
                        rl_scan_info_price.setVisibility(View.GONE);
                        bt_scan_info_sure.setText(R.string.cancle);
                        tv_scan_info_text.setText(R.string.rent_onther_car);
                        tv_scan_buy_number.setText(scanInfoResponse.data.bicycleCode);
                    } else if (scanInfoResponse.code.equals("1127")) {
                        tvTitle.setText(R.string.scanle_hint);
                        iv_scan_info_icon.setImageResource(R.drawable.pay_fail);
                        rl_scan_info_price.setVisibility(View.GONE);
                        bt_scan_info_sure.setText(R.string.cancle);
                        tv_scan_info_text.setText(R.string.car_onther_rent);
                        tv_scan_buy_number.setText(scanInfoResponse.data.bicycleCode);
                    } else if (scanInfoResponse.code.equals("1129")) {
                        tvTitle.setText(R.string.scanle_hint);
                        iv_scan_info_icon.setImageResource(R.drawable.pay_fail);
                        rl_scan_info_price.setVisibility(View.GONE);
                        bt_scan_info_sure.setText(R.string.cancle);
                        tv_scan_info_text.setText(R.string.bancle_freeze);
                        tv_scan_buy_number.setText(scanInfoResponse.data.bicycleCode);
                    } else if (scanInfoResponse.code.equals("1110")) {
                        tvTitle.setText(R.string.scanle_hint);
                        iv_scan_info_icon.setImageResource(R.drawable.pay_fail);
                        rl_scan_info_price.setVisibility(View.GONE);
                        tv_scan_info_text.setText(R.string.car_number_no);
                        bt_scan_info_sure.setText(R.string.cancle);
                        tv_scan_buy_number.setText(R.string.not_have);
                    } else if (scanInfoResponse.code.equals("1108")) {
                        tvTitle.setText(R.string.scanle_hint);
                        iv_scan_info_icon.setImageResource(R.drawable.pay_fail);
                        rl_scan_info_price.setVisibility(View.GONE);
                        tv_scan_info_text.setText(R.string.dialog_no_money_title);
                        bt_scan_info_sure.setText(R.string.cancle);
                        tv_scan_buy_number.setText(R.string.not_have);
                    }else{
                        tvTitle.setText(R.string.scanle_hint);
                        iv_scan_info_icon.setImageResource(R.drawable.pay_fail);
                        rl_scan_info_price.setVisibility(View.GONE);
                        bt_scan_info_sure.setText(R.string.cancle);
                        tv_scan_info_text.setText(R.string.car_no_rent);
                        // Any other code falls back to car_no_rent; data may be absent here, so
                        // the scanned code is shown instead.
                        tv_scan_buy_number.setText(scanInfoResponse.data != null ? scanInfoResponse.data.bicycleCode : code);
                    }

                }

            }

            @Override
            public void onFailure(Call<ScanInfoResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ToastUtils.show(ScanInfoActivity.this, R.string.no_net_error);
            }
        });
    }

    /**
     * Sends the rent request with the same user and bike parameters as the scan query. Only the
     * success code closes the screen; every other outcome shows a toast and leaves the screen
     * open, so the user can try again.
     */
    private void commit() {
        progressDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("bicycle", code);
        Retrofit retrofit = NetworkManager.retrofit();
        UserService userService = retrofit.create(UserService.class);
        Call<RepAirsResponse> repAirsResponseCall = userService.rentCar(ParamUtil.dencryptParams(map));
        retrofitList.add(repAirsResponseCall);
        repAirsResponseCall.enqueue(new retrofit2.Callback<RepAirsResponse>() {
            @Override
            public void onResponse(Call<RepAirsResponse> call, Response<RepAirsResponse> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                Logger.d("success");
                RepAirsResponse repAirsResponse = response.body();
                Logger.d(String.valueOf(repAirsResponse));
                if (repAirsResponse != null) {
                    if (repAirsResponse.code.equals(Constants.CODE)) {
                        // Stores "mapbike" under "ismap" before closing; this is the only path
                        // that writes that value. finish() only schedules closing, so the toast
                        // after it still shows with the activity as its context.
                        PreferencesUtils.put(mContext,"ismap","mapbike");
                        finish();
                        ToastUtils.show(ScanInfoActivity.this, R.string.rent_success);
                    } else if (repAirsResponse.code.equals("1134")) {
                        ToastUtils.show(ScanInfoActivity.this, R.string.car_no_rent);
                    } else if(repAirsResponse.code.equals("20001")||repAirsResponse.code.equals("20002")||repAirsResponse.code.equals("20003")||repAirsResponse.code.equals("20005")||repAirsResponse.code.equals("20006")) {
                        ToastUtils.show(ScanInfoActivity.this, R.string.equipment_failure);
                    }else if(repAirsResponse.code.equals("20004")) {
                        ToastUtils.show(ScanInfoActivity.this, R.string.bicycle_off);
                    }else {
                        // Any unlisted code shows the server's own message text.
                        ToastUtils.show(ScanInfoActivity.this, repAirsResponse.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<RepAirsResponse> call, Throwable t) {
                Logger.d("failure");
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ToastUtils.show(ScanInfoActivity.this, R.string.no_net_error);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
