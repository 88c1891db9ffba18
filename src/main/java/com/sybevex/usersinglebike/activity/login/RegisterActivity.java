/*
 * Registers a new account from a phone number, an SMS verification code and a password entered
 * twice. The code button calls GainVcode, which requests an SMS and, on success, starts a
 * 60-second MyCount timer that disables the button and shows the seconds left. The register button
 * runs registerMessage, which validates every field, requires the agreement checkbox and then
 * posts the form. On success it opens LoginActivity. Server result codes are mapped to specific
 * toasts, and onDestroy cancels the timer so it stops updating the button after the screen is
 * gone.
 */
package com.sybevex.usersinglebike.activity.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Clicks on back, the code button, the agreement link and the register button are all routed
 * through onClick by view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private EditText edtRegisterPhone ;
	private Button btnRegisterEnd ;
	private Button btnGainVcode ;
	private EditText edtRegisterVcode ;
	private EditText edtRegisterPwd ;
	private EditText edtRegisterAgainPwd ;
	private CheckBox chbChoose ;
	private TextView tv_protocol;
	
	private TextView tvTitle;
	private ImageView imgBack;
	//计时器
	private MyCount myCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_message_activity);
		setView();
	}
	private void setView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		imgBack = (ImageView) findViewById(R.id.btn_back);
		
		btnRegisterEnd = (Button) findViewById(R.id.btn_register_end);
		edtRegisterPhone = (EditText) findViewById(R.id.edt_register_phone);
		edtRegisterVcode = (EditText) findViewById(R.id.edt_register_vcode);
		edtRegisterPwd = (EditText) findViewById(R.id.edt_register_pwd);
		edtRegisterAgainPwd = (EditText) findViewById(R.id.edt_register_againpwd);
		btnGainVcode = (Button) findViewById(R.id.btn_gain_vcode);
		chbChoose = (CheckBox) findViewById(R.id.chb_agree_choose);
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);

		
		// The shared title bar and back arrow are made visible, so this screen shows its own title
		// with a working back button.
		tvTitle.setVisibility(View.VISIBLE);
		imgBack.setVisibility(View.VISIBLE);
		
		tvTitle.setText(R.string.register_btn);
		imgBack.setOnClickListener(this);
		btnRegisterEnd.setOnClickListener(this);
		btnGainVcode.setOnClickListener(this);
		tv_protocol.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gain_vcode:
			// The phone is checked for empty and for a valid mobile number before any request, so
			// an invalid number never costs an SMS.
			String phone = edtRegisterPhone.getText().toString().trim();
			if("".equals(phone)){
				ToastUtil.show(mContext, R.string.input_phone_num);
			}else if(!ValidateHelper.isMobileNum(phone)){
				ToastUtil.show(mContext, R.string.input_ok_phone_num);
			}else{
				//获取验证码
				GainVcode(phone);
			}
			break;
		case R.id.tv_protocol:
			SkipActivityUtils .invokeActivity(mContext, UserAgreementActivity.class, "", paras, 0);
			break;
		case R.id.btn_register_end://注册
			registerMessage();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Validation order is phone present, phone valid, code present, code exactly 4 characters,
	 * password present, ValidateHelper.isPassword, confirmation present, then both passwords equal
	 * after trimming. Only the first failing check is toasted. After all of them pass, the
	 * agreement checkbox must also be ticked.
	 */
	private void registerMessage() {
		String phoneString = edtRegisterPhone.getText().toString().trim();
		String pwdString = edtRegisterPwd.getText().toString().trim();
		String rpwdString = edtRegisterAgainPwd.getText().toString().trim();
		String vcodeString = edtRegisterVcode.getText().toString().trim();

		if("".equals(phoneString) || phoneString == null){
			ToastUtils.showToast(mContext,getString(R.string.input_phone_num), Toast.LENGTH_LONG);
		}else if(!ValidateHelper.isMobileNum(phoneString)){
			ToastUtils.showToast(mContext, getString(R.string.input_ok_phone_num),Toast.LENGTH_LONG);
		}else if("".equals(vcodeString) || vcodeString == null){
			ToastUtils.showToast(mContext,getString(R.string.input_vernum), Toast.LENGTH_LONG);
		}else if(vcodeString.length()!=4){
			ToastUtils.showToast(mContext,getString(R.string.input_ok_vernum), Toast.LENGTH_LONG);
		}else if("".equals(pwdString) || pwdString == null){
			ToastUtils.showToast(mContext, getString(R.string.input_password), Toast.LENGTH_LONG);
        }else if(!ValidateHelper.isPassword(pwdString)){
			ToastUtils.showToast(mContext,getString(R.string.forget_pwd_hint), Toast.LENGTH_LONG);
		}else if("".equals(rpwdString) || rpwdString == null){
			ToastUtils.showToast(mContext,getString(R.string.again_password_number), Toast.LENGTH_LONG);
		}else if(!pwdString.equals(rpwdString)){
			ToastUtils.showToast(mContext,getString(R.string.two_input_error), Toast.LENGTH_LONG);
		}else{
			if(chbChoose.isChecked() == false){
				ToastUtils.showToast(mContext, getString(R.string.please_agree_con), Toast.LENGTH_LONG);
			}else{ 
				// The dialog is shown only once every check has passed, so a validation toast
				// never leaves a spinner on screen.
				progressDialog.show();
				Map<String, String> map = new HashMap<String, String>();
				// The server expects "loginPhone", "loginPwd", "rloginPwd" and "VerifyCode". The
				// confirmation is sent as well, even though it has already been checked to equal
				// the password.
				map.put("loginPhone",phoneString);
				map.put("loginPwd",pwdString);
				map.put("rloginPwd",rpwdString);
				map.put("VerifyCode",vcodeString);
				UserService userService = NetworkManager.getService(UserService.class);
				Call<RegisterMessageResponse> call= userService.register(ParamUtil.dencryptParams(map));
				retrofitList.add(call);
				call.enqueue(new Callback<RegisterMessageResponse>() {
					@Override
					public void onResponse(
							Call<RegisterMessageResponse> call,
							Response<RegisterMessageResponse> response) {
						if(progressDialog.isShowing()){
							progressDialog.hide();
						}
						final RegisterMessageResponse registerMessageResponse = response.body();
						if(registerMessageResponse!= null){
							if(registerMessageResponse.code.equals(Constants.CODE)){
								ToastUtil.show(RegisterActivity.this, R.string.resigter_success);
								// After a success, LoginActivity is opened so the new account can
								// sign in. This screen is not finished here.
								SkipActivityUtils .invokeActivity(mContext, LoginActivity.class, "", paras, 0);
							}else if(registerMessageResponse.code.equals("1011")){
								ToastUtil.show(RegisterActivity.this, R.string.phone_registered);
							}else if(registerMessageResponse.code.equals("1007")){
								ToastUtil.show(RegisterActivity.this, R.string.vernum_add_time);
							}else if(registerMessageResponse.code.equals("1008")){
								ToastUtil.show(RegisterActivity.this, R.string.vernum_error);
							}else if(registerMessageResponse.code.equals("1009")){
								ToastUtil.show(RegisterActivity.this, R.string.no_send_vernum);
							}else {
								ToastUtil.show(RegisterActivity.this, R.string.resigter_fail);
							}
						}
					}

					@Override
					public void onFailure(Call<RegisterMessageResponse> call, Throwable t) {
						if(progressDialog.isShowing()){
							progressDialog.hide();
						}
						ToastUtil.show(RegisterActivity.this, R.string.no_net_error);
					}
				});
			}
		}
	}

	/**
	 * Public, but called here only from the code button after the phone has been validated. Each
	 * successful call replaces myCount with a new timer. The button stays disabled while a timer
	 * runs, so two timers do not normally run at once.
	 */
	public void GainVcode(String phone){
		progressDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginPhone",phone);
		UserService userService = NetworkManager.getService(UserService.class);
		Call<GainVcodeResponse> call= userService.gainVcode(ParamUtil.dencryptParams(map));
		retrofitList.add(call);
		call.enqueue(new Callback<GainVcodeResponse>() {

			@Override
			public void onResponse(Call<GainVcodeResponse> call,
					Response<GainVcodeResponse> response) {
				// A null body, for example on a non-2xx response, hides the dialog and shows
				// nothing else.
				final GainVcodeResponse gainVcodeResponse = response.body();
				if(progressDialog .isShowing()){
					progressDialog.hide();
				}
				if(gainVcodeResponse!= null){
					if(gainVcodeResponse.code.equals(Constants.CODE)){
						// Sixty seconds in total with one tick per second.
						myCount = new MyCount(60*1000, 1000);
						myCount.start();
					}else if(gainVcodeResponse.code.equals("1010")){
						ToastUtil.show(RegisterActivity.this, R.string.phone_registered);
					}else if(gainVcodeResponse.code.equals("1009")){
						ToastUtil.show(RegisterActivity.this, R.string.no_send_vernum);
					}else if(gainVcodeResponse.code.equals("1008")){
						ToastUtil.show(RegisterActivity.this, R.string.vernum_error);
					}else if(gainVcodeResponse.code.equals("1007")){
						ToastUtil.show(RegisterActivity.this, R.string.vernum_add_time);
					}else if(gainVcodeResponse.code.equals("1103")){//手机号已注册
						ToastUtil.show(RegisterActivity.this, R.string.phone_registered);
					}else{
						ToastUtil.show(RegisterActivity.this, R.string.get_vernum_fail);
					}
				}			
			}

			@Override
			public void onFailure(Call<GainVcodeResponse> call, Throwable t) {
				if(progressDialog .isShowing()){
					progressDialog.hide();
				}
				ToastUtil.show(RegisterActivity.this, R.string.no_net_error);
			}
		});
	}
	/*
	 *  隐藏系统键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Same behaviour as on the login screen: a down touch that no view consumed hides the soft
		// keyboard from the focused window.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	//验证码获取计时器
	class MyCount extends CountDownTimer {
        /**
         * Ticks and onFinish run on the thread that started the timer, here the main thread inside
         * the response callback, so touching btnGainVcode from them is allowed.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // The seconds left come from integer division, so 59998 ms shows 59 and 1500 ms shows
            // 1.
            btnGainVcode.setText(getString(R.string.again_sent) + "(" + millisUntilFinished / 1000 + ")");
            // The first tick can arrive with exactly 60000 ms left. That would show 60, so the
            // value is lowered by one to 59 to match the ticks that follow.
            if(millisUntilFinished/1000 == 60){
            	btnGainVcode.setText(getString(R.string.again_sent) + "(" + (millisUntilFinished / 1000-1) + ")");
            }
            // Disabling on every tick keeps the button inactive for the whole countdown.
            btnGainVcode.setEnabled(false);//防重复点击
        }

        @Override
        public void onFinish() {
            // At the end the label keeps the resend text without a number, and the button is
            // enabled again for another request.
            btnGainVcode.setText(R.string.again_sent);
            btnGainVcode.setEnabled(true);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep changing
        // the button of a destroyed activity.
        if(myCount!=null){
        	myCount.cancel();
        }
    }
}
