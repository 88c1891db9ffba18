/*
 * Signs a user in by phone number and password, and offers links to registration and password
 * recovery. A tap on the login button runs login(), which checks the input locally and then posts
 * the credentials through UserService. On a success code it saves the returned account fields to
 * preferences, registers the user id as a JPush alias, starts a background free-ride check and
 * opens MainActivty. The back key must be pressed twice within two seconds to post an
 * ExitAppEvent. mContext, paras, progressDialog and retrofitList are inherited from BaseActivity.
 */
package com.sybevex.usersinglebike.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.BaseActivity;
import com.sybevex.usersinglebike.activity.MainActivty;
import com.sybevex.usersinglebike.config.Constants;
import com.sybevex.usersinglebike.event.ExitAppEvent;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.response.FreeRideResponse;
import com.sybevex.usersinglebike.network.response.LoginResponse;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.EditTextUtils;
import com.sybevex.usersinglebike.utils.FloatUtils;
import com.sybevex.usersinglebike.utils.ParamUtil;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.sybevex.usersinglebike.utils.SkipActivityUtils;
import com.sybevex.usersinglebike.utils.ToastUtils;
import com.sybevex.usersinglebike.utils.ValidateHelper;
import com.sybevex.usersinglebike.utils.map.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance handles every click on its buttons and its link, dispatching on the view id in
 * onClick.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private Button btnLogin , btnRegister;
	private EditText edtUserPhone , edtUserPwd;
	private TextView tvFindPwd;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 makes
	 * the first press always count as a first press, because the current time is far more than
	 * 2000 ms past the epoch.
	 */
	private long exitTime =0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		setView();
	}

	private void setView() {
		// The views must be found after setContentView in onCreate, or findViewById would return
		// null here.
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnRegister = (Button) findViewById(R.id.btn_register_number);
		tvFindPwd = (TextView) findViewById(R.id.tv_forget_password);

		edtUserPwd = (EditText) findViewById(R.id.edt_user_password);
		edtUserPhone = (EditText) findViewById(R.id.edt_user_phone);
		EditTextUtils.setEditTextInhibitInputSpace(edtUserPwd);
		EditTextUtils.setEditTextInhibitInputSpace(edtUserPhone);
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		tvFindPwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forget_password://忘记密码
			// The forget-password and register screens both get an empty string and the shared
			// inherited paras, so nothing specific to this screen is passed along.
			SkipActivityUtils.invokeActivity(mContext, ForgetPwdActivity.class, "", paras, 0);
			break;
		case R.id.btn_login://登陆
			login();
			break;
		case R.id.btn_register_number://注册
			SkipActivityUtils.invokeActivity(mContext, RegisterActivity.class, "", paras, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and only the first failure is toasted: an empty phone, then a phone that
	 * ValidateHelper.isMobileNum rejects, then an empty password. Only when all three pass is the
	 * request sent.
	 */
	private void login() {
		// Trimming means input made only of spaces counts as empty.
		String userPhone = edtUserPhone.getText().toString().trim();
		String userPwd = edtUserPwd.getText().toString().trim();
		if(userPhone.equals("") || userPhone == null){
			ToastUtils.showToast(mContext, getString(R.string.input_phone_num), Toast.LENGTH_LONG);
		}else if(!ValidateHelper.isMobileNum(userPhone)){
			ToastUtils.showToast(mContext, getString(R.string.input_ok_phone_num), Toast.LENGTH_LONG);
		}else if(userPwd.equals("") || userPwd == null){
			ToastUtils.showToast(mContext, getString(R.string.input_password), Toast.LENGTH_LONG);
		}else{
			// The server reads the keys "userPhone" and "loginPwd", and the map is passed through
			// ParamUtil.dencryptParams before sending.
			Map<String, String> map = new HashMap<String, String>();
			map.put("userPhone",userPhone);
			map.put("loginPwd",userPwd);

			progressDialog .show();
			// Kept final so the inner callback can reuse the same service for the follow-up
			// free-ride call.
			final UserService userService = NetworkManager.getService(UserService.class);
			final Call<LoginResponse> call= userService.login(ParamUtil.dencryptParams(map));
			retrofitList.add(call);
			call.enqueue(new Callback<LoginResponse>() {

				@Override
				public void onResponse(Call<LoginResponse> call,
						Response<LoginResponse> response) {
					// The dialog is hidden before the body is examined, so it closes even when the
					// body is null. A null body, which Retrofit gives for a non-2xx response,
					// shows no message.
					if(progressDialog .isShowing()){
						progressDialog.hide();
					}
					final LoginResponse login = response.body();
					if(login!= null){
						if(login.code.equals(Constants.CODE)){
							// The user id becomes the JPush alias so pushes can target this
							// account.
							JPushInterface .setAlias(mContext, login.data.userId, null);
							PreferencesUtils .put(mContext, "userid", login.data.userId);
							PreferencesUtils .put(mContext, "isDeposit", login.data.isDeposit);
							PreferencesUtils .put(mContext, "deposit", login.data.deposit);
							PreferencesUtils .put(mContext, "practiceBalance", login.data.practiceBalance);
							// useLevel arrives as a string and is stored as an int, and the (int)
							// cast truncates, so a parsed 2.7 is saved as 2.
							PreferencesUtils .put(mContext, "useLevel", (int) FloatUtils.parse(login.data.useLevel));
							PreferencesUtils .put(mContext,"depositCoupon",login.data.depositCoupon);

							ToastUtil.show(mContext, R.string.login_success);

							//获取我的免费骑行资格
							if (login.data.userId != null) {
								final Map<String, String> map = new HashMap<String, String>();
								map.put("userid", login.data.userId);
								Call<FreeRideResponse> freeRideResponseCall = userService.checkFreeRideAuth(ParamUtil.dencryptParams(map));
								retrofitList.add(freeRideResponseCall);
								freeRideResponseCall.enqueue(new Callback<FreeRideResponse>() {
									@Override
									public void onResponse(Call<FreeRideResponse> call, Response<FreeRideResponse> response) {
										if (response.body() != null) {
											FreeRideResponse  freeRideResponse = response.body();
											if (TextUtils.equals(freeRideResponse.code, Constants.CODE)) {
												// The application context is used because this
												// callback may run after the activity has been left.
												PreferencesUtils.put(getApplicationContext(), "auth", freeRideResponse.data.auth);
											}
										}
									}

									@Override
									public void onFailure(Call<FreeRideResponse> call, Throwable t) {

									}
								});
							}
							// Index 0 is put into paras before MainActivty is opened.
							paras .putInt("index", 0);
							SkipActivityUtils.invokeActivity(mContext, MainActivty.class, "", paras, 0);
						}else if(login.code.equals("1101")){
							ToastUtil.show(mContext, R.string.account_or_pwd_error);
						}else if(login.code.equals("1002")){
							ToastUtils.show(LoginActivity.this, R.string.account_or_pwd_error);
						}else if(login.code.equals("1001")){
							ToastUtils.show(LoginActivity.this, R.string.account_or_pwd_error);
						}else if(login.code.equals("1010")){
							ToastUtils.show(LoginActivity.this, R.string.account_or_pwd_error);
						}else{
							ToastUtils.show(LoginActivity.this,login.message);
						}
					}
				}

				@Override
				public void onFailure(Call<LoginResponse> call, Throwable t) {
					// A network failure hides the dialog without checking whether it is showing,
					// then shows the no-network toast.
					progressDialog .hide();
					ToastUtils.showToast(LoginActivity.this, getString(R.string.no_net_error), Toast.LENGTH_LONG);
				}
			});
		}
	}
	
	/*
	 * 隐藏系统键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so tapping blank
		// space hides the soft keyboard if a focused view holds a window token.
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

	/*
	 * 按两次返回键退出应用程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For example, a back press at t shows the hint and stores t. A second press at t+1500 ms
		// clears "isStaffMap", posts ExitAppEvent and returns true to consume the key. A second
		// press at t+2500 ms only shows the hint again. Every other key goes to super.
		boolean back=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if((System.currentTimeMillis())-exitTime>2000){
				ToastUtils.showToast(getApplicationContext(), getString(R.string.cancle_app), Toast.LENGTH_SHORT);
				exitTime=System.currentTimeMillis();
			}else{
				PreferencesUtils .put(mContext, "isStaffMap", "");
				EventBus.getDefault().post(new ExitAppEvent(0, ""));
				back=true;
			}
		}else{
			back=super.onKeyDown(keyCode, event);
		}
		return back;
	}
}
