/*
 * Builds a modal loading dialog in code: a white vertical panel with an indeterminate spinner
 * above the loading string. Tapping outside does not dismiss it, but the back key still cancels it
 * because setCancelable keeps its default.
 */
package com.sybevex.usersinglebike.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybevex.usersinglebike.R;

/**
 * 加载中对话框：转圈和"加载中"文字
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
        // requestWindowFeature has to be called before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(48, 32, 48, 32);
        content.setBackgroundColor(Color.WHITE);
        content.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText(R.string.loading);
        message.setTextColor(Color.DKGRAY);
        content.addView(message);
        setContentView(content);
        setCanceledOnTouchOutside(false);
    }
}
