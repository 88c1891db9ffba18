/*
 * Shows the signed-in user's profile screen. It loads the profile from the server and fills in the
 * nickname, masked phone, balance, deposit, push switch and avatar, and it offers avatar upload,
 * push toggling, deposit refund, recharge, a service call, logout and a language switch. onCreate
 * builds the views and readies TakePhoto; each onResume either opens login when no user id is
 * stored or calls getUserInfo, whose result sets userInfoResponse, isDeposit and flagmsg for the
 * click handlers to read later. The flags isPickingPhoto, isAdviceUpload and isDialed let onResume
 * skip that reload after returning from the picker, the advice editor or the dialer. Camera and
 * album results reach takeSuccess, takeFail or takeCancel because the lifecycle, activity-result
 * and permission callbacks are all forwarded to the TakePhoto instance.
 */
package com.sybevex.usersinglebike.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.orhanobut.logger.Logger;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.BaseActivity;
import com.sybevex.usersinglebike.activity.login.LoginActivity;
import com.sybevex.usersinglebike.activity.payment.RechargeBalanceActivity;
import com.sybevex.usersinglebike.activity.payment.RechargeDepositActivity;
import com.sybevex.usersinglebike.config.Config;
import com.sybevex.usersinglebike.config.Constants;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.response.RepAirsResponse;
import com.sybevex.usersinglebike.network.response.UserInfoResponse;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.BitmapUtils;
import com.sybevex.usersinglebike.utils.FloatUtils;
import com.sybevex.usersinglebike.utils.ImageUtils;
import com.sybevex.usersinglebike.utils.ParamUtil;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.sybevex.usersinglebike.utils.SkipActivityUtils;
import com.sybevex.usersinglebike.utils.TimeUtils;
import com.sybevex.usersinglebike.utils.ToastUtils;
import com.sybevex.usersinglebike.utils.map.ToastUtil;
import com.sybevex.usersinglebike.view.CircleImageView;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PersonActivity extends BaseActivity implements View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {


    private ImageView imgBack;
    private ImageView imgSetting;
    private Button btnRecharge, btn_return_money;
    private Button btnPushMsg;
    public Button btnExit;
    private CircleImageView img_head_user;
    private PercentRelativeLayout prl_persion_name;
    private PercentRelativeLayout prl_seting_advice;
    private PercentRelativeLayout prl_text_phone;
    private TextView tv_person_Rename;
    private TextView tv_person_name;
    private TextView tv_person_phone;
    private TextView tv_recharge_money;
    private TextView tv_return_money;
    private TextView tv_setting_phone;
    /**
     * Mirrors the push switch: getUserInfo sets it from isPushed, and each tap flips it before
     * setPush sends the new value.
     */
    private boolean flagmsg = true;
    /**
     * Last body returned by the profile request, kept even when its code is not Constants.CODE; it
     * stays null until a body arrives, and the deposit/upgrade button does nothing while it is
     * null.
     */
    private UserInfoResponse userInfoResponse;
    private SharedPreferences imgPreferences;
    private String userId;
    /**
     * Set before opening the advice editor; the next onResume clears it and skips one profile
     * reload.
     */
    public boolean isAdviceUpload = false;
    /**
     * Set when the call button in dialogTostCall is pressed, so coming back from the dialer skips
     * one profile reload.
     */
    public boolean isDialed = false;
    private String push;
    /**
     * Either 0 or 1: onClick sets it to 1, and it returns to 0 through takeFail, takeCancel, the
     * upload callbacks or a sheet position other than 0 and 1.
     */
    private int isPickingPhoto;
    private Button btn_set_zh, btn_set_en;
    private TakePhoto takePhoto;
    /**
     * Kept only when invoke reports WAIT, so onRequestPermissionsResult can resume that call once
     * the user answers.
     */
    private InvokeParam invokeParam;
    private Button btn_recharge_deposit_or_upgrade;
    /**
     * "1" means the deposit is paid, as hasDeposit tests; the initial "0" blocks balance recharge
     * until getUserInfo has copied the server value.
     */
    private String isDeposit="0";
    /**
     * Compressed path of the last picture taken; after a successful upload the avatar is loaded
     * from it.
     */
    private String ImagePath;

    /**
     * TakePhoto is created lazily by getTakePhoto and given the saved state right after the layout
     * is set, before setView wires the avatar click that uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_activity);
        getTakePhoto().onCreate(savedInstanceState);
        setView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // TakePhoto writes its state into the same bundle before super, so it is handed back
        // through onCreate when the activity is recreated.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds the views and registers this activity as the single click listener, so onClick
     * dispatches on view ids.
     */
    private void setView() {
        // Resets the shared static Constants.JPUSH to "0" each time the screen is built.
        Constants.JPUSH = "0";
        // The user id is read only here, so a value stored later by another screen is not seen
        // until this activity is created again; the empty default makes onResume open the login
        // screen.
        userId = (String) PreferencesUtils.get(this, "userid", "");

        imgBack = (ImageView) findViewById(R.id.img_back);
        imgSetting = (ImageView) findViewById(R.id.img_setting);

        btnRecharge = (Button) findViewById(R.id.btn_recharge_money);
        img_head_user = (CircleImageView) findViewById(R.id.img_head_user);
        tv_person_name = (TextView) findViewById(R.id.tv_person_name);
        tv_person_Rename = (TextView) findViewById(R.id.tv_person_Rename);
        tv_person_phone = (TextView) findViewById(R.id.tv_person_phone);
        tv_recharge_money = (TextView) findViewById(R.id.tv_recharge_money);
        tv_return_money = (TextView) findViewById(R.id.tv_return_money);
        prl_persion_name = (PercentRelativeLayout) findViewById(R.id.prl_persion_name);
        btnPushMsg = (Button) findViewById(R.id.btn_push_message);
        btnExit = (Button) findViewById(R.id.btn_exit_login);
        prl_seting_advice = (PercentRelativeLayout) findViewById(R.id.prl_seting_advice);
        prl_text_phone = (PercentRelativeLayout) findViewById(R.id.prl_text_phone);
        tv_setting_phone = (TextView) findViewById(R.id.tv_setting_phone);
        btn_return_money = (Button) findViewById(R.id.btn_return_money);
        btn_recharge_deposit_or_upgrade = (Button) findViewById(R.id.btn_recharge_deposit_or_upgrade);
        btn_recharge_deposit_or_upgrade.setOnClickListener(this);

        imgSetting.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);
        btnPushMsg.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        prl_text_phone.setOnClickListener(this);
        img_head_user.setOnClickListener(this);
        prl_persion_name.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        prl_seting_advice.setOnClickListener(this);
        btn_return_money.setOnClickListener(this);
        btn_set_zh = (Button) findViewById(R.id.btn_set_zh);
        btn_set_en = (Button) findViewById(R.id.btn_set_en);
        btn_set_zh.setOnClickListener(this);
        btn_set_en.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no stored user id the login screen is opened on every resume; this activity is not
        // finished here.
        if (null == userId || "".equals(userId)) {
            SkipActivityUtils.invokeActivity(this, LoginActivity.class, "", paras, 0);
        } else {
            // isPickingPhoto is 1 while a picture is being picked or uploaded: from the moment the avatar
            // picker opens until the picking ends without a picture or the upload ends. While it is
            // 1, returning from the camera or album skips the reload, so the new avatar shown in
            // updateImage is not replaced by the server copy.
            if (isPickingPhoto == 0) {
                if (!isAdviceUpload && !isDialed) {
                    getUserInfo();
                }
                // The reload is skipped for that one return only.
                isAdviceUpload = false;
                isDialed = false;
            } else {
                // Both flags are cleared here as well while isPickingPhoto is 1.
                isAdviceUpload = false;
                isDialed = false;
            }
        }
    }

    /**
     * Requests the profile for userId and fills the views. It runs on resume and after a
     * successful refund, and the progress dialog shown here is hidden in both callbacks.
     */
    private void getUserInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        showProgressDialog();
        UserService userService = NetworkManager.getService(UserService.class);
        Call<UserInfoResponse> userInfoResponseCall = userService.getUserInfo(ParamUtil.dencryptParams(map));
        retrofitList.add(userInfoResponseCall);
        userInfoResponseCall.enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                hideProgressDialog();
                // Retrofit gives a null body for non-2xx responses; then nothing on screen
                // changes.
                userInfoResponse = response.body();
                if (null != userInfoResponse) {
                    // Any other code leaves the views as they were after the previous load.
                    if (Constants.CODE.equals(userInfoResponse.code)) {

                        tv_person_Rename.setText(userInfoResponse.data.nickName);
                        tv_person_name.setText(userInfoResponse.data.nickName);
                        String phone = userInfoResponse.data.phone;
                        // Numbers of six characters or fewer are blanked. For "12345678901",
                        // indices 3 to 6 become stars, giving "123****8901"; a seven-character
                        // "1234567" gives "123****".
                        if (!TextUtils.isEmpty(phone) && phone.length() > 6) {
                            //隐藏电话号码的第4到第7位
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < phone.length(); i++) {
                                char c = phone.charAt(i);
                                if (i >= 3 && i <= 6) {
                                    sb.append('*');
                                } else {
                                    sb.append(c);
                                }
                            }
                            tv_person_phone.setText(sb.toString());
                        } else {
                            tv_person_phone.setText("");
                        }

                        tv_recharge_money.setText(userInfoResponse.data.balance + "元");
                        tv_setting_phone.setText(userInfoResponse.data.telephone);
                        // isDeposit goes to the field used by hasDeposit, and it is stored in
                        // preferences together with the money and level values for other screens
                        // to read.
                        isDeposit=userInfoResponse.data.isDeposit;
                        PreferencesUtils.put(mContext, "isDeposit", userInfoResponse.data.isDeposit);
                        PreferencesUtils.put(mContext, "deposit", userInfoResponse.data.deposit);
                        PreferencesUtils.put(mContext, "practiceBalance", userInfoResponse.data.balance);
                        PreferencesUtils.put(mContext, "useLevel", userInfoResponse.data.useLevel);
                        PreferencesUtils.put(mContext, "depositCoupon", userInfoResponse.data.depositCoupon);
                        String deposit = userInfoResponse.data.deposit;
                        String practiceBalance = userInfoResponse.data.balance;
                        // Without a deposit, the refund button is hidden and the same button
                        // offers paying the deposit instead of upgrading.
                        if (userInfoResponse.data.isDeposit.equals("0")) {
                            tv_return_money.setText(R.string.no_pay);
                            btn_return_money.setVisibility(View.GONE);
                            btn_recharge_deposit_or_upgrade.setVisibility(View.VISIBLE);
                            btn_recharge_deposit_or_upgrade.setText(R.string.pay_money);
                        } else {
                            // Both amounts are parsed and added as numbers before "元" is appended,
                            // so a deposit of 99 with a coupon of 100 shows their sum, 199, rather
                            // than the two strings joined.
                            tv_return_money.setText(FloatUtils.parse(userInfoResponse.data.deposit) + FloatUtils.parse(userInfoResponse.data.depositCoupon) + "元");
                            btn_return_money.setVisibility(View.VISIBLE);
                            // The upgrade button appears only while useLevel is below
                            // USE_LEVEL_BICYCLE_ELECTRIC; at or above it, the button is hidden.
                            if (userInfoResponse.data.useLevel < UserInfoResponse.Data.USE_LEVEL_BICYCLE_ELECTRIC) {
                                btn_recharge_deposit_or_upgrade.setText("升级");
                                btn_recharge_deposit_or_upgrade.setVisibility(View.VISIBLE);
                            } else {
                                btn_recharge_deposit_or_upgrade.setVisibility(View.GONE);
                            }

                            // Refund is enabled only when all three hold: isBorrowCar is not "1",
                            // the balance is not negative, and DepositStatus is not "0". A balance
                            // of "-2.5", for example, disables it and swaps the background.
                            if (!"1".equals(userInfoResponse.data.isBorrowCar) && !(FloatUtils.parse(practiceBalance) < 0) && !("0").equals(userInfoResponse.data.DepositStatus)) {
                                btn_return_money.setEnabled(true);
                                btn_return_money.setBackgroundResource(R.drawable.home_sitesearch_btn_search);
                            } else {
                                btn_return_money.setEnabled(false);
                                btn_return_money.setBackgroundResource(R.drawable.returnmoney);
                            }

                        }

                        // Only "1" turns the switch on; any other value, null included, shows it
                        // off.
                        if ("1".equals(userInfoResponse.data.isPushed)) {
                            btnPushMsg.setBackgroundResource(R.drawable.set_switch_on);
                            flagmsg = true;
                        } else {
                            btnPushMsg.setBackgroundResource(R.drawable.set_switch_off);
                            flagmsg = false;
                        }
                        Logger.d(Config.RUL_IMAGE_PATH + userInfoResponse.data.imgPath);
                        // The avatar URL is host followed by imgPath.
                        BitmapUtils.loadImageActivity(PersonActivity.this, img_head_user, userInfoResponse.data.host + userInfoResponse.data.imgPath);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                hideProgressDialog();
                // A network failure only shows a toast; earlier values stay on screen.
                ToastUtils.show(PersonActivity.this, R.string.no_net_error);
            }
        });
    }

    /**
     * Dispatches on the clicked view id for every button and row registered in setView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_head_user:
                // Set before the sheet appears, so the resumes that follow the camera or album do
                // not reload the profile over the new avatar.
                isPickingPhoto = 1;
                new AlertView(null, null, getString(R.string.cancel), null, new String[]{getString(R.string.album), getString(R.string.camera)}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Each pick gets a new file named by the current time in milliseconds
                        // under the app's external Pictures folder. Position 0 is the first other
                        // button (album) and 1 the second (camera); any other position ends the
                        // picking flow.
                        File file = new File(getApplicationContext().getExternalFilesDir("Pictures") + "/" + System.currentTimeMillis() + ".jpg");
                        if (position == 0) {
                            ImageUtils.catImage(getTakePhoto(), 0, file);
                        } else if (position == 1) {
                            ImageUtils.catImage(getTakePhoto(), 1, file);
                        } else {
                            isPickingPhoto = 0;
                        }
                    }
                }).show();

                break;
            case R.id.prl_persion_name:
                // The edit screen gets the shown name and isName "1"; the advice row sends isName
                // "0" through the same paras bundle.
                paras.putString("userName", tv_person_name.getText().toString().trim());
                paras.putString("isName", "1");
                SkipActivityUtils.invokeActivity(this, UpdateUserActivity.class, "", paras, 0);
                break;

            case R.id.btn_recharge_money:
                // Until getUserInfo has reported isDeposit "1", this only shows a hint toast.
                if(hasDeposit()){
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), RechargeBalanceActivity.class);
                    intent.putExtra("isDeposit", 1);
                    startActivity(intent);
                }else {
                    ToastUtils.show(this, R.string.hint_person_bancle);
                }
                break;

            case R.id.btn_return_money:
                refund();
                break;
            case R.id.btn_recharge_deposit_or_upgrade:
                // Nothing happens before a profile body has arrived. Each amount defaults to 0
                // when parsing throws, and both are passed as float extras.
                if (userInfoResponse != null) {
                    Intent intent = new Intent();

                    float depositCoupon = 0;
                    try {
                        depositCoupon = FloatUtils.parse(userInfoResponse.data.depositCoupon);
                    } catch (Exception e) {

                    }
                    float deposit = 0;
                    try {
                        deposit = FloatUtils.parse(userInfoResponse.data.deposit);
                    } catch (Exception e) {

                    }
                    intent.putExtra("depositCoupon", depositCoupon);
                    intent.putExtra("deposit", deposit);
                    intent.setClass(getApplicationContext(), RechargeDepositActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_push_message:
                // The switch image and flagmsg change at once; the setPush callbacks only show a
                // toast and never set them back. The progress dialog shown here is hidden in those
                // callbacks.
                if (flagmsg) {
                    btnPushMsg.setBackgroundResource(R.drawable.set_switch_off);
                    flagmsg = false;
                    progressDialog.show();
                    setPush("0", "0");
                } else {
                    btnPushMsg.setBackgroundResource(R.drawable.set_switch_on);
                    flagmsg = true;
                    progressDialog.show();
                    setPush("0", "1");
                }
                break;

            case R.id.prl_seting_advice:
                paras.putString("isName", "0");
                // Set before leaving, so the return from the editor skips one reload.
                isAdviceUpload = true;
                SkipActivityUtils.invokeActivity(mContext, UpdateUserActivity.class, "", paras, 0);
                break;
            case R.id.prl_text_phone:
                // The number comes from tv_setting_phone, which getUserInfo fills from the
                // telephone field.
                dialogTostCall(tv_setting_phone.getText().toString().trim());
                break;
            case R.id.btn_exit_login:
                dialogTost();
                break;

            case R.id.btn_set_zh:
                // After switchLanguage, this instance finishes and a new one is started, whose
                // onCreate inflates the layout again; the English button does the same with "en".
                switchLanguage("zh");
                finish();
                Intent it = new Intent(this, PersonActivity.class);
                startActivity(it);
                break;

            case R.id.btn_set_en:
                switchLanguage("en");
                finish();
                Intent ENit = new Intent(this, PersonActivity.class);
                startActivity(ENit);
                break;

            default:
                break;
        }
    }

    /**
     * True only for the exact string "1"; null or any other value counts as no deposit.
     */
    private boolean hasDeposit(){
        return "1".equals(isDeposit);
    }

    /**
     * Asks the server to refund the deposit. No progress dialog is shown here; the callbacks hide
     * one only if another action left it showing.
     */
    private void refund() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        Retrofit retrofit = NetworkManager.retrofit();
        UserService userService = retrofit.create(UserService.class);
        Call<RepAirsResponse> call = userService.refund(ParamUtil.dencryptParams(map));
        retrofitList.add(call);
        call.enqueue(new Callback<RepAirsResponse>() {
            @Override
            public void onResponse(Call<RepAirsResponse> call, Response<RepAirsResponse> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                RepAirsResponse repAirsResponse = response.body();
                if (null != repAirsResponse) {
                    if (repAirsResponse.code != null) {
                        // On success the profile is reloaded, which updates the deposit text and
                        // refund button. Another code shows the server's message, a null code
                        // shows a fixed failure text, and a null body shows nothing.
                        if (repAirsResponse.code.equals(Constants.CODE)) {
                            ToastUtil.show(PersonActivity.this, R.string.refund_success);
                            getUserInfo();
                        } else {
                            ToastUtil.show(PersonActivity.this, repAirsResponse.message);
                        }
                    } else {
                        ToastUtil.show(PersonActivity.this, R.string.refund_fail);
                    }
                }
            }

            @Override
            public void onFailure(Call<RepAirsResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ToastUtil.show(PersonActivity.this, R.string.no_net_error);
            }
        });
    }

    /**
     * Asks for logout confirmation. Confirming clears the push alias and the stored userid,
     * codeCard and ismap values, then moves to the login screen; cancelling only closes the
     * dialog.
     */
    @Override
    public void dialogTost() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_tost_login);
        dialog.show();
        Button btnTakeDown = (Button) dialog.findViewById(R.id.btn_take_down);
        Button btnCall = (Button) dialog.findViewById(R.id.btn_call);
        TextView tvHint = (TextView) dialog.findViewById(R.id.tv_dialog_hint);
        tvHint.setText(R.string.dialog_tost_hint_exit);
        btnTakeDown.setText(R.string.dialog_tost_calloff);
        btnCall.setText(R.string.dialog_tost_sure);
        btnTakeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 清除推送别名 **/
                JPushInterface.setAlias(mContext,"",null);
                // With userid stored as "", a later start of this screen goes straight to login
                // from onResume.
                PreferencesUtils.put(mContext, "userid", "");
                PreferencesUtils.put(mContext, "codeCard", "");
                PreferencesUtils.put(mContext, "ismap", "");
                SkipActivityUtils.goNext(mContext, LoginActivity.class, false);
                dialog.dismiss();
            }
        });
    }

    /**
     * The hint shows the number passed in, while the call button reads tv_setting_phone again when
     * pressed, so both come from the same view.
     */
    public void dialogTostCall(String tel) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_tost_login);
        dialog.show();
        Button btnTakeDown = (Button) dialog.findViewById(R.id.btn_take_down);
        Button btnCall = (Button) dialog.findViewById(R.id.btn_call);
        TextView tvHint = (TextView) dialog.findViewById(R.id.tv_dialog_hint);
        tvHint.setText(getString(R.string.service_tel) + tel);
        btnTakeDown.setText(R.string.dialog_tost_calloff);
        btnCall.setText(R.string.dialog_tost_call);
        btnTakeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before starting the call, so it stays set even if starting fails; the next
                // onResume clears it after skipping one reload.
                isDialed = true;
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + tv_setting_phone.getText().toString().trim());
                intent.setData(data);
                // Starting ACTION_CALL can throw, for example without the call permission; then
                // the handler returns with the dialog still open.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    return;
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Uploads the picture at path as a multipart request, through the Retrofit instance from
     * NetworkManager.retrofitCookiesFile rather than the plain one used elsewhere here.
     */
    private void updateImage(String path) {
        progressDialog.show();
        // Stores the current time in the shared Constants.timeStamp before the request is built.
        Constants.timeStamp = TimeUtils.getTime();
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        Retrofit retrofit = NetworkManager.retrofitCookiesFile(getApplicationContext());
        UserService userService = retrofit.create(UserService.class);
        //创建 requestBody;用于封装 参数
        File file = new File(path);
        // The file goes in a part named "file" with its own name and an octet-stream type; the
        // user id params travel in a separate part.
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        //其他参数（单一参数时直接传递字符串即可，复杂信息或其他信息时可以采用body的形式传递）
        RequestBody userIdbody = RequestBody.create(MediaType.parse("multipart/form-data"), ParamUtil.dencryptParams(map));
        Call<RepAirsResponse> call = userService.updateUserImage(userIdbody, body);
        retrofitList.add(call);
        call.enqueue(new Callback<RepAirsResponse>() {
            @Override
            public void onResponse(Call<RepAirsResponse> call, Response<RepAirsResponse> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                RepAirsResponse repAirsResponse = response.body();
                if (null != repAirsResponse) {
                    // The picker flow ends on any response body, even a failed upload, so later
                    // resumes reload the profile again; a network failure ends it too.
                    isPickingPhoto = 0;
                    if (Constants.CODE.equals(repAirsResponse.code)) {
                        ToastUtils.show(PersonActivity.this, R.string.update_head_success);
                        // On success, the avatar is shown from the local compressed file in
                        // ImagePath rather than reloaded from the server.
                        BitmapUtils.loadImageActivity(PersonActivity.this, img_head_user, ImagePath);
                    } else {
                        ToastUtils.show(PersonActivity.this, R.string.update_head_fail);
                    }
                }
            }

            @Override
            public void onFailure(Call<RepAirsResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                isPickingPhoto = 0;
                ToastUtils.show(PersonActivity.this, R.string.no_net_error);
            }
        });
    }

    /**
     * Sends userId with isPushed set to value, "1" to turn push on and "0" to turn it off, as
     * chosen by the switch click.
     */
    private void setPush(String type, String value) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("isPushed", value);
        Retrofit retrofit = NetworkManager.retrofit();
        UserService userService = retrofit.create(UserService.class);
        Call<RepAirsResponse> call = userService.setPush(ParamUtil.dencryptParams(map));
        retrofitList.add(call);
        call.enqueue(new Callback<RepAirsResponse>() {
            @Override
            public void onResponse(Call<RepAirsResponse> call, Response<RepAirsResponse> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                RepAirsResponse repAirsResponse = response.body();
                if (null != repAirsResponse) {
                    // A success code shows the success toast and any other code the failure toast,
                    // with the switch left as the user set it.
                    if (repAirsResponse.code.equals(Constants.CODE)) {
                        ToastUtil.show(PersonActivity.this, R.string.set_push_success);
                    } else {
                        ToastUtil.show(PersonActivity.this, R.string.set_push_fail);
                    }
                }
            }

            @Override
            public void onFailure(Call<RepAirsResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ToastUtil.show(PersonActivity.this, R.string.no_net_error);
            }
        });
    }

    /**
     * Back finishes the activity and still passes the key on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * TakePhoto gets the result first, since it turns camera and album results into calls to
     * takeSuccess, takeFail or takeCancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created once on first use. The TakePhotoImpl is wrapped by TakePhotoInvocationHandler bound
     * to this activity, which, as the InvokeListener, answers the permission checks in invoke.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    /**
     * The same compressed path is kept in ImagePath and uploaded; isPickingPhoto stays 1 until the
     * upload callbacks reset it.
     */
    @Override
    public void takeSuccess(TResult result) {
        ImagePath=result.getImage().getCompressPath();
        updateImage(result.getImage().getCompressPath());
    }

    /**
     * Failure and cancel both end the picking flow, so the next resume reloads the profile.
     */
    @Override
    public void takeFail(TResult result, String msg) {
        isPickingPhoto = 0;
        Logger.i("takeFai" + msg);
    }

    @Override
    public void takeCancel() {
        isPickingPhoto = 0;
        Logger.i(getResources().getString(R.string.msg_operation_canceled));
    }

    /**
     * The permission answer is turned into a TPermissionType and handed back with the invokeParam
     * saved in invoke, so the waiting picker call can go on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    /**
     * Checks the permissions needed by the method about to run; only a WAIT result stores the
     * param, for onRequestPermissionsResult to use after the user answers.
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }
}
