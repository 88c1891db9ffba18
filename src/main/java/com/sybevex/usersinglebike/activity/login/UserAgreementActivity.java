/*
 * Shows the user agreement by loading Config.WEB_SERVICE into a WebView under the shared title
 * bar, and closes when the back arrow is tapped.
 */
package com.sybevex.usersinglebike.activity.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.BaseActivity;
import com.sybevex.usersinglebike.config.Config;

public class UserAgreementActivity extends BaseActivity implements View.OnClickListener{
    private TextView tvTitle;
    private ImageView imgBack;
    private WebView wv_service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        imgBack = (ImageView) findViewById(R.id.btn_back);

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.user_agit);
        imgBack.setVisibility(View.VISIBLE);
        // This second setText overwrites the user_agit title set two lines above, so
        // user_agreement is the title that shows.
        tvTitle.setText(R.string.user_agreement);
        imgBack.setOnClickListener(this);

        wv_service = (WebView) findViewById(R.id.wv_service);
        wv_service.loadUrl(Config.WEB_SERVICE);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow has this listener, so any click here ends the screen.
        finish();
    }
}
