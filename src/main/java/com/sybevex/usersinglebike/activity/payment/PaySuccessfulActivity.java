/*
 * Shows a payment-confirmation screen with the amount passed in the "amount" extra, then fetches
 * the user's profile to refresh cached account values. When that request succeeds with the
 * expected code, getUserInfo writes the deposit flag, deposit, balance and use level into
 * preferences for other screens to read. The confirm button and the on-screen back button only
 * close the screen, while the hardware back key also opens PersonActivity.
 */
package com.sybevex.usersinglebike.activity.payment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.BaseActivity;
import com.sybevex.usersinglebike.activity.user.PersonActivity;
import com.sybevex.usersinglebike.config.Constants;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.response.UserInfoResponse;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.ParamUtil;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.sybevex.usersinglebike.utils.SkipActivityUtils;
import com.sybevex.usersinglebike.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaySuccessfulActivity extends BaseActivity implements View.OnClickListener {

    private String userId;
    private ImageView btn_back;
    private TextView tvTitle;
    private TextView tv_pay_successful_money;
    private Button bt_pay_successful_sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_successful);
        userId = (String) PreferencesUtils.get(this, "userid", "");
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.pay_successful);
        // The amount text is shown as received; if the extra is absent, the layout's default text
        // stays.
        String money_title = getIntent().getStringExtra("amount");
        tv_pay_successful_money = (TextView) findViewById(R.id.tv_pay_successful_money);
        if (money_title != null){
            tv_pay_successful_money.setText(money_title);
        }
        bt_pay_successful_sure = (Button) findViewById(R.id.bt_pay_successful_sure);
        bt_pay_successful_sure.setOnClickListener(this);
        btn_back = (ImageView)findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        //获取最新数据
        getUserInfo();
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.bt_pay_successful_sure:
                finish();
                break;
            case R.id.btn_back:
                finish();
                break;
            default:break;
        }
    }

    //网络请求用户信息
    private void getUserInfo(){
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        // The progress dialog opened here is closed by hideProgressDialog in both callbacks.
        progressDialog.show();
        UserService userService = NetworkManager.getService(UserService.class);
        Call<UserInfoResponse> userInfoResponseCall = userService.getUserInfo(ParamUtil.dencryptParams(map));
        retrofitList.add(userInfoResponseCall);
        userInfoResponseCall.enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                hideProgressDialog();
                UserInfoResponse userInfoResponse = response.body();
                // Preferences are updated only for a non-null body whose code equals
                // Constants.CODE; otherwise nothing is stored and no message is shown.
                if (userInfoResponse != null && userInfoResponse.code.equals(Constants.CODE)) {
                    PreferencesUtils.put(mContext, "isDeposit", userInfoResponse.data.isDeposit);
                    PreferencesUtils.put(mContext, "deposit", userInfoResponse.data.deposit);
                    // The server's balance field is stored under the key "practiceBalance".
                    PreferencesUtils.put(mContext, "practiceBalance", userInfoResponse.data.balance);
                    PreferencesUtils.put(mContext, "useLevel", userInfoResponse.data.useLevel);

                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                hideProgressDialog();
                ToastUtils.show(PaySuccessfulActivity.this,R.string.no_net_error);
            }
        });
    }

    //监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The screen finishes before PersonActivity is launched with the same paras, so the
            // payment screen does not stay in the back stack.
            finish();
            SkipActivityUtils.invokeActivity(mContext, PersonActivity.class, "", paras, 0);
        }
        return super.onKeyDown(keyCode, event);
    }
}
