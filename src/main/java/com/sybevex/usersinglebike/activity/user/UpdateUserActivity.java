/*
 * One screen serves two jobs, picked by the isName extra: "1" edits the user's name, and any other
 * value collects feedback text. onCreate reads the stored user id and the passed name, then shows
 * only one of the two input fields. onClick later picks the request by checking which field is
 * visible, so the visibility set in onCreate is the state that routes the submit. Both requests
 * URL-encode the text, refresh Constants.timeStamp and add their call to the inherited
 * retrofitList. Each hides the progress dialog on any reply and closes the screen only when the
 * server's code equals Constants.CODE.
 */
package com.sybevex.usersinglebike.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.BaseActivity;
import com.sybevex.usersinglebike.config.Constants;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.network.response.RepAirsResponse;
import com.sybevex.usersinglebike.network.service.UserService;
import com.sybevex.usersinglebike.utils.EmojiEditText;
import com.sybevex.usersinglebike.utils.ParamUtil;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.sybevex.usersinglebike.utils.TimeUtils;
import com.sybevex.usersinglebike.utils.ToastUtils;
import com.sybevex.usersinglebike.utils.map.ToastUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UpdateUserActivity extends BaseActivity implements View.OnClickListener {

    private EmojiEditText et_update_user_name;//修改用户名
    private Button bt_Update_sure;//确定修改信息
    private EmojiEditText et_update_user_advice;//意见和建议
    private ImageView btn_back;
    private TextView tvTitle;

    private String userId;//当前登录用户的ID
    private String name;//修改的名字
    private String isName;//"1"表示修改用户名，否则为意见反馈
    private boolean resetText;
    /**
     * Selection end of the advice field, captured before each edit while resetText is false.
     */
    private int cursorPos;
    /**
     * Snapshot of the advice text as it was just before the latest edit, taken under the same
     * resetText condition.
     */
    private String inputAfterText;
    private boolean mIsAdviceUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_update_user);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        // Read from preferences under the key "userid"; when nothing is stored the default empty
        // string is what both requests send.
        userId = (String) PreferencesUtils.get(UpdateUserActivity.this, "userid", "");//当前用户的ID
        name = paras.getString("userName");//传过来的用户名
        isName = paras.getString("isName");
        et_update_user_name = (EmojiEditText) findViewById(R.id.et_update_user_name);
        et_update_user_advice = (EmojiEditText) findViewById(R.id.et_update_user_advice);
        bt_Update_sure = (Button) findViewById(R.id.bt_Update_sure);
        bt_Update_sure.setOnClickListener(this);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        // The caller must supply isName, because a missing extra leaves it null and equals would
        // throw here.
        if (isName.equals("1")) {
            tvTitle.setText(R.string.update_name_title);
            et_update_user_name.setVisibility(View.VISIBLE);
            et_update_user_advice.setVisibility(View.GONE);
            // Prefills the current name so the user edits it rather than retyping it.
            et_update_user_name.setText(name);
        } else {
            tvTitle.setText(R.string.update_advice_title);
            et_update_user_name.setVisibility(View.GONE);
            et_update_user_advice.setVisibility(View.VISIBLE);

            // Only the advice field gets this watcher, so in name mode cursorPos and
            // inputAfterText are never set.
            et_update_user_advice.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    if (!resetText) {
                        cursorPos = et_update_user_advice.getSelectionEnd();
                        // 这里用s.toString()而不直接用s是因为如果用s，
                        // 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
                        // inputAfterText也就改变了
                        inputAfterText = s.toString();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_Update_sure://确认
                // The mode is not stored separately; the visibility chosen in onCreate is what
                // decides between updating the name and sending feedback.
                if (et_update_user_name.getVisibility() == View.VISIBLE) {
                    // Trimming makes a name of only spaces count as empty, which shows the
                    // not_hava_name toast instead of sending a request.
                    String user_name = et_update_user_name.getText().toString().trim();//更新名字
                    if (!"".equals(user_name)) {
                        // The dialog is shown before the request starts, and each callback hides
                        // it when the reply or failure arrives.
                        progressDialog.show();
                        updateName(user_name);
                    } else {
                        ToastUtils.showToast(UpdateUserActivity.this, getString(R.string.not_hava_name), Toast.LENGTH_LONG);
                    }
                } else {
                    String context = et_update_user_advice.getText().toString().trim();//提交意见反馈
                    if (!"".equals(context)) {
                        progressDialog.show();
                        commint(context);
                    } else {
                        ToastUtils.showToast(UpdateUserActivity.this, getString(R.string.feedback_no_content), Toast.LENGTH_LONG);
                    }

                }
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * 更新用户名
     *
     * @param username 用户修改要保存的名字
     */
    private void updateName(String username) {
        // Constants.timeStamp is a shared static, refreshed on every request before the parameter
        // map is processed.
        Constants.timeStamp = TimeUtils.getTime();
        Retrofit retrofit = NetworkManager.retrofit();
        UserService userService = retrofit.create(UserService.class);
        String name = null;
        try {
            // The name is percent-encoded as UTF-8 before it goes into the map, so for example "a
            // b" is sent as "a+b" and non-ASCII characters become %XX sequences.
            name = URLEncoder.encode(username, "UTF-8");
            Map<String, String> map = new HashMap<>();
            map.put("userId", userId);
            map.put("userName", name);
            // Both userId and the encoded name pass through ParamUtil.dencryptParams, and its
            // result is the only argument updateName receives.
            Call<RepAirsResponse> call = userService.updateName(ParamUtil.dencryptParams(map));
            // The call is kept in the inherited retrofitList together with this screen's other
            // calls.
            retrofitList.add(call);
            // 修改用户名
            call.enqueue(new Callback<RepAirsResponse>() {
                @Override
                public void onResponse(Call<RepAirsResponse> call, Response<RepAirsResponse> response) {
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    RepAirsResponse repAirsResponse = response.body();
                    // With a null body, which Retrofit returns for non-2xx responses, no toast is
                    // shown and the screen stays open.
                    if (repAirsResponse != null) {
                        // Only a code equal to Constants.CODE counts as success and closes the
                        // screen; any other code shows update_fail and keeps the input for another
                        // try.
                        if (repAirsResponse.code.equals(Constants.CODE)) {
                            ToastUtil.show(UpdateUserActivity.this, R.string.update_success);
                            finish();
                        } else {
                            ToastUtil.show(UpdateUserActivity.this, R.string.update_fail);
                        }
                    }
                }

                @Override
                public void onFailure(Call<RepAirsResponse> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    ToastUtil.show(UpdateUserActivity.this, R.string.no_net_error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike updateName, only userId goes through ParamUtil.dencryptParams; the encoded feedback
     * text is passed to commitAdvice as its own first argument.
     */
    private void commint(String Text) {
        Constants.timeStamp = TimeUtils.getTime();
        Retrofit retrofit = NetworkManager.retrofit();
        UserService userService = retrofit.create(UserService.class);
        String text = null;
        try {
            // Same UTF-8 URL encoding as the name, so spaces become "+" and other characters
            // become %XX sequences.
            text = URLEncoder.encode(Text, "UTF-8");
            Map<String, String> map = new HashMap<>();
            map.put("userId", userId);
            Call<RepAirsResponse> call = userService.commitAdvice(text, ParamUtil.dencryptParams(map));
            retrofitList.add(call);
            // 提交意见反馈
            call.enqueue(new Callback<RepAirsResponse>() {
                @Override
                public void onResponse(Call<RepAirsResponse> call, Response<RepAirsResponse> response) {
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    RepAirsResponse repAirsResponse = response.body();
                    // A null body leaves the screen open without a message, and a code other than
                    // Constants.CODE shows commit_fail.
                    if (repAirsResponse != null) {
                        if (repAirsResponse.code.equals(Constants.CODE)) {
                            ToastUtil.show(UpdateUserActivity.this, R.string.commit_success);
                            finish();
                        } else {
                            ToastUtil.show(UpdateUserActivity.this, R.string.commit_fail);
                        }
                    }
                }

                @Override
                public void onFailure(Call<RepAirsResponse> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    ToastUtil.show(UpdateUserActivity.this, R.string.no_net_error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This runs only for touches that no view consumed, such as taps on empty space, and those
     * hide the soft keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Both checks are needed because hideSoftInputFromWindow needs the window token of a
            // focused view.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Handing the event to the superclass keeps the activity's default touch handling after
        // the keyboard is hidden.
        return super.onTouchEvent(event);
    }
}
