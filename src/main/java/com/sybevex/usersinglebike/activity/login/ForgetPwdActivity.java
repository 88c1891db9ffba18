/*
 * Lets a user reset a forgotten password by phone. One button requests a verification code, and
 * the submit button checks the phone, code, new password and its repeat before sending them. Both
 * requests encrypt their parameters with ParamUtil, are added to retrofitList and run under
 * progressDialog until a callback hides it. A sent code starts a 60-second MyCount that disables
 * the code button, and a successful reset opens LoginActivity.
 */
package com.sybevex.usersinglebike.activity.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.BaseActivity;
import com.sybevex.usersinglebike.config.Constants;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.response.GainVcodeResponse;
import com.sybevex.usersinglebike.network.response.RegisterMessageResponse;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.ParamUtil;
import com.sybevex.usersinglebike.utils.SkipActivityUtils;
import com.sybevex.usersinglebike.utils.ToastUtils;
import com.sybevex.usersinglebike.utils.ValidateHelper;
import com.sybevex.usersinglebike.utils.map.ToastUtil;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 重置密码界面
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText edt_register_phone;
    private EditText edt_register_pwd;
    private EditText edt_register_againpwd;
    private EditText edt_register_vcode;
    private Button btn_gain_vcode;
    private PercentRelativeLayout rlAgreement;
    /**
     * Countdown created after each successful code request; onDestroy cancels it.
     */
    private MyCount myCount;

    private ImageView imgBack;
    private Button btnAmendPwd;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_message_activity);
        setView();
    }

    /**
     * Reuses the registration layout: the agreement row is made invisible, and the submit text,
     * title and password hints are switched to reset wording.
     */
    private void setView() {
        rlAgreement = (PercentRelativeLayout) findViewById(R.id.rl_agreement);
        rlAgreement.setVisibility(View.INVISIBLE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        imgBack = (ImageView) findViewById(R.id.btn_back);
        btnAmendPwd = (Button) findViewById(R.id.btn_register_end);
        btnAmendPwd.setText(R.string.ok_submit);
        tvTitle.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.find_pwd);
        btn_gain_vcode = (Button) findViewById(R.id.btn_gain_vcode);

        edt_register_phone = (EditText) findViewById(R.id.edt_register_phone);
        edt_register_vcode = (EditText) findViewById(R.id.edt_register_vcode);
        edt_register_pwd = (EditText) findViewById(R.id.edt_register_pwd);
        edt_register_againpwd = (EditText) findViewById(R.id.edt_register_againpwd);
        edt_register_pwd.setHint(R.string.register_input_newpassword);
        edt_register_againpwd.setHint(R.string.register_input_newRepassword);

        imgBack.setOnClickListener(this);
        btnAmendPwd.setOnClickListener(this);
        btn_gain_vcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_gain_vcode://点击获取验证码
                // The phone is trimmed, then must be non-empty and pass isMobileNum before any
                // request is made.
                String phone = edt_register_phone.getText().toString().trim();
                if ("".equals(phone)) {
                    ToastUtil.show(mContext, R.string.input_phone_num);
                    return;
                } else if (ValidateHelper.isMobileNum(phone) == false) {
                    ToastUtil.show(mContext, R.string.input_ok_phone_num);
                    return;
                }
                GainVcode(phone);
                break;
            case R.id.btn_register_end://修改密码
                String phoneString = edt_register_phone.getText().toString().trim();
                String pwdString = edt_register_pwd.getText().toString().trim();
                String rpwdString = edt_register_againpwd.getText().toString().trim();
                String vcodeString = edt_register_vcode.getText().toString().trim();
                // Checks run in a fixed order and stop at the first failure, each with its own
                // toast: phone present, phone format, code present, code exactly 4 characters,
                // password present, password format, repeat present, repeat equal. For example, a
                // code of "123" stops at the length check even when the passwords also differ.
                if (!"".equals(phoneString) && phoneString != null) {
                    //判断手机号码格式
                    if (!ValidateHelper.isMobileNum(phoneString)) {
                        ToastUtils.showToast(mContext, getString(R.string.input_ok_phone_num), Toast.LENGTH_LONG);
                        return;
                    }
                    if (!"".equals(vcodeString) && vcodeString != null) {
                        //判断验证码位数完整度
                        if (vcodeString.length() != 4) {
                            ToastUtils.showToast(mContext, getString(R.string.input_ok_vernum), Toast.LENGTH_LONG);
                            return;
                        }
                        if (!"".equals(pwdString) && pwdString != null) {
                            //判断密码格式
                            if (!ValidateHelper.isPassword(pwdString)) {
                                ToastUtils.showToast(mContext, getString(R.string.forget_pwd_hint), Toast.LENGTH_LONG);
                                return;
                            }
                            if (!"".equals(rpwdString) && rpwdString != null) {
                                //判断密码和重复密码是否一致
                                if (!pwdString.equals(rpwdString)) {
                                    ToastUtils.showToast(mContext, getString(R.string.two_input_error), Toast.LENGTH_LONG);
                                    return;
                                }
                            } else {
                                //判断重复密码是否为空
                                ToastUtils.showToast(mContext, getString(R.string.register_input_newRepassword), Toast.LENGTH_LONG);
                                return;
                            }
                        } else {
                            //判断密码是否为空
                            ToastUtils.showToast(mContext, getString(R.string.register_input_newpassword), Toast.LENGTH_LONG);
                            return;
                        }
                    } else {
                        //判断验证码是否为空
                        ToastUtils.showToast(mContext, getString(R.string.input_vernum), Toast.LENGTH_LONG);
                        return;
                    }
                } else {
                    //判断手机号码是否为空
                    ToastUtils.showToast(mContext, getString(R.string.input_phone_num), Toast.LENGTH_LONG);
                    return;
                }
                // Only reached when every check has passed; every failing path above has already
                // returned.
                progressDialog.show();
                //声明参数集合
                Map<String, String> map = new HashMap<>();
                map.put("loginPhone", phoneString);
                map.put("loginPwd", pwdString);
                map.put("rloginPwd", rpwdString);
                map.put("VerifyCode", vcodeString);

                Retrofit retrofit = NetworkManager.retrofit();
                UserService userService = retrofit.create(UserService.class);
                Call<RegisterMessageResponse> call = userService.findPassword(ParamUtil.dencryptParams(map));
                retrofitList.add(call);
                call.enqueue(new Callback<RegisterMessageResponse>() {
                    @Override
                    public void onResponse(Call<RegisterMessageResponse> call, Response<RegisterMessageResponse> response) {
                        // The dialog is hidden before the body is read; a null body then ends the
                        // callback with no message.
                        if (progressDialog.isShowing()) {
                            progressDialog.hide();
                        }
                        RegisterMessageResponse registerMessageResponse = response.body();
                        if (registerMessageResponse != null) {
                            // Each listed status code maps to its own message resource, and any
                            // other code is logged and shown as a general failure. Only the
                            // success code moves on to LoginActivity, passing paras.
                            if (registerMessageResponse.code.equals(Constants.CODE)) {
                                ToastUtil.show(ForgetPwdActivity.this, R.string.forget_pwd_success);
                                SkipActivityUtils.invokeActivity(mContext, LoginActivity.class, "", paras, 0);
                            } else if (registerMessageResponse.code.equals("1009")) {
                                ToastUtil.show(ForgetPwdActivity.this, R.string.no_send_vernum);
                            } else if (registerMessageResponse.code.equals("1007")) {
                                ToastUtil.show(ForgetPwdActivity.this, R.string.vernum_add_time);
                            } else if (registerMessageResponse.code.equals("1008")) {
                                ToastUtil.show(ForgetPwdActivity.this, R.string.vernum_error);
                            }else if (registerMessageResponse.code.equals("1010")){
                                ToastUtil.show(ForgetPwdActivity.this, R.string.phone_no_register);
                            } else {
                                Logger.d(registerMessageResponse.code);
                                ToastUtil.show(ForgetPwdActivity.this, R.string.forget_pwd_fail);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RegisterMessageResponse> call, Throwable t) {
                        // Any transport failure is shown as the network-error message.
                        if (progressDialog.isShowing()) {
                            progressDialog.hide();
                        }
                        ToastUtil.show(ForgetPwdActivity.this, R.string.no_net_error);
                    }
                });
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * 获取验证码
     *
     * @param phone
     */
    public void GainVcode(String phone) {
        progressDialog.show();
        //建立参数集合
        Map<String, String> map = new HashMap<>();
        map.put("loginPhone", phone);
        //使用Retrofit.
        UserService userService = NetworkManager.getService(UserService.class);
        Call<GainVcodeResponse> call = userService.forgetVcode(ParamUtil.dencryptParams(map));
        retrofitList.add(call);
        call.enqueue(new Callback<GainVcodeResponse>() {
            @Override
            public void onResponse(Call<GainVcodeResponse> call, Response<GainVcodeResponse> response) {
                // The body is read before the dialog is hidden; a null body leaves the screen
                // without any message.
                GainVcodeResponse gainVcodeResponse = response.body();
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                if (gainVcodeResponse != null) {
                    if (gainVcodeResponse.code.equals(Constants.CODE)) {
                        // The countdown runs 60000 ms in total and ticks every 1000 ms.
                        myCount = new MyCount(60000, 1000);
                        myCount.start();
                    } else if(gainVcodeResponse.code.equals("1010")){
                        ToastUtil.show(ForgetPwdActivity.this, R.string.phone_no_register);
                    }else {
                        ToastUtil.show(ForgetPwdActivity.this, R.string.get_vernum_fail);
                    }
                }
            }

            @Override
            public void onFailure(Call<GainVcodeResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ToastUtil.show(ForgetPwdActivity.this, R.string.no_net_error);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //关闭软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so that no tick updates the button after the activity is
        // destroyed.
        if (myCount != null) {
            myCount.cancel();
        }
    }


    /**
     * android中的计时器，每隔一秒回调一次用来更新界面。
     */
    class MyCount extends CountDownTimer {

        /**
         * Both arguments go straight to CountDownTimer: the total length and the tick interval,
         * both in milliseconds.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, rounded down, so 59999 ms shows as 59. If a tick arrives with
            // exactly 60000 ms left, l is 60 and the check below rewrites the label to 59, so the
            // label never shows 60.
            long l = millisUntilFinished / 1000;
            btn_gain_vcode.setText(getString(R.string.again_sent) + "(" + l + ")");
            if (l == 60) {
                btn_gain_vcode.setText(getString(R.string.again_sent) + "(" + 59 + ")");
            }
            // The button stays disabled and grey for the whole countdown, which blocks a second
            // code request.
            btn_gain_vcode.setEnabled(false);
            btn_gain_vcode.setBackgroundColor(Color.parseColor("#ff888888"));
        }

        @Override
        public void onFinish() {
            // Once the time has run out, restores the plain label, enables the button again and
            // turns it blue.
            btn_gain_vcode.setText(R.string.again_sent);
            btn_gain_vcode.setEnabled(true);
            btn_gain_vcode.setBackgroundColor(Color.parseColor("#1874CD"));
        }
    }

}
