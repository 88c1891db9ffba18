// Stand-in for the Android-AlertView library's AlertView: an action sheet or alert shown as a
// plain dialog with one row per item, built in code.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    private static final int CANCEL_POSITION = -1;

    private static final int COLOR_DESTRUCTIVE = 0xFFFF3B30;
    private static final int COLOR_ITEM = 0xFF007AFF;
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_DIVIDER = 0xFFDDDDDD;

    private final Context context;
    private final Dialog dialog;
    private final OnItemClickListener onItemClickListener;

    /**
     * Builds the dialog: title and message when given, then a row per destructive item, a row per
     * other item and, when {@code cancel} is given, a cancel row.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener itemClickListener) {
        this.context = context;
        this.onItemClickListener = itemClickListener;
        this.dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(COLOR_DIVIDER);

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = text(title, COLOR_TEXT);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            content.addView(titleView, rowParams(0));
        }
        if (!TextUtils.isEmpty(msg)) {
            TextView msgView = text(msg, COLOR_TEXT);
            msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            content.addView(msgView, rowParams(0));
        }
        int position = 0;
        if (destructive != null) {
            for (String item : destructive) {
                content.addView(row(item, COLOR_DESTRUCTIVE, position++), rowParams(content.getChildCount() > 0 ? 1 : 0));
            }
        }
        if (others != null) {
            for (String item : others) {
                content.addView(row(item, COLOR_ITEM, position++), rowParams(content.getChildCount() > 0 ? 1 : 0));
            }
        }
        if (cancel != null) {
            TextView cancelRow = row(cancel, COLOR_ITEM, CANCEL_POSITION);
            cancelRow.setTypeface(Typeface.DEFAULT_BOLD);
            content.addView(cancelRow, rowParams(content.getChildCount() > 0 ? dp(8) : 0));
        }

        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            if (style == Style.ActionSheet) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Shows a Dialog, whereas the library's AlertView adds its own view to the activity's content
     * view and animates it in.
     */
    public void show() {
        dialog.show();
    }

    private TextView row(String item, int color, final int position) {
        TextView row = text(item, color);
        row.setClickable(true);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
            }
        });
        return row;
    }

    private TextView text(String value, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        int padding = dp(14);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private LinearLayout.LayoutParams rowParams(int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        return params;
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
