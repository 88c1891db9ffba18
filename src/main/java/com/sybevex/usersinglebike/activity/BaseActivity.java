/*
 * Subclasses may use paras, progressDialog and mContext only after this onCreate has run. The
 * stored language is applied before anything else. Each subclass adds the Retrofit calls it
 * enqueues to retrofitList, which grows for the life of the screen, and onDestroy cancels them
 * all. Because every screen registers with EventBus, one ExitAppEvent posted from the exit dialog
 * finishes all open screens together.
 */
package com.sybevex.usersinglebike.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.event.ExitAppEvent;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.sybevex.usersinglebike.view.CustomProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

/**
 * Base of every screen: the intent's extras as paras, a progress dialog, the screen's network calls (cancelled when it is
 * destroyed), the chosen language, and closing on ExitAppEvent.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Preferences key holding the chosen language code; an empty value keeps the system language.
     */
    private static final String LANGUAGE = "language";

    protected Context mContext;
    //数据传输
    protected Bundle paras;
    //加载ing
    public CustomProgressDialog progressDialog;
    //所有网络通讯
    public List<Call<?>> retrofitList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the locale is in place before this screen inflates any
        // view.
        applyLanguage((String) PreferencesUtils.get(this, LANGUAGE, ""));
        super.onCreate(savedInstanceState);
        mContext = this;
        // paras is never null afterwards: a screen started without extras gets an empty Bundle, so
        // subclasses read keys without a null check.
        paras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        progressDialog = new CustomProgressDialog(this);
        // EventBus requires a @Subscribe method on a registered class; onExitAppEvent meets that
        // need for every subclass.
        EventBus.getDefault().register(this);
    }

    public void showProgressDialog() {
        // The isShowing checks make repeated show and hide calls harmless.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            // hide keeps the dialog for reuse; only onDestroy dismisses it.
            progressDialog.hide();
        }
    }

    /**
     * 切换语言 ("zh" or "en"); screens opened from now on show it.
     */
    public void switchLanguage(String language) {
        PreferencesUtils.put(this, LANGUAGE, language);
        // Updates the shared resources' configuration; views that already exist keep their text
        // until they are recreated.
        applyLanguage(language);
    }

    private void applyLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Configuration config = getResources().getConfiguration();
        // For example, "en" gives new Locale("en"), with no country.
        config.setLocale(new Locale(language));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * 退出应用的确认对话框
     */
    public void dialogTost() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_tost_login);
        dialog.show();
        Button btnTakeDown = (Button) dialog.findViewById(R.id.btn_take_down);
        Button btnCall = (Button) dialog.findViewById(R.id.btn_call);
        ((TextView) dialog.findViewById(R.id.tv_dialog_hint)).setText(R.string.dialog_exit_app);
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
                dialog.dismiss();
                // Every registered BaseActivity receives this event and finishes, so the whole
                // back stack closes.
                EventBus.getDefault().post(new ExitAppEvent(0, ""));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitAppEvent(ExitAppEvent event) {
        // Delivered on the main thread, where finish must run.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no event reaches a screen that is being torn down.
        EventBus.getDefault().unregister(this);
        for (Call<?> call : retrofitList) {
            call.cancel();
        }
        // Dismissed here so the dialog's window does not outlive the activity.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
