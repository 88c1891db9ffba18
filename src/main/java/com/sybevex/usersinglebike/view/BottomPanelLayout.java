/*
 * Builds a bottom tab in code as a vertical, centred LinearLayout holding a 24dp icon and a 12sp
 * label. setNormalIcon and setFocusIcon only store resource ids; nothing appears until setFocused
 * applies the icon and text colour for the chosen state.
 */
package com.sybevex.usersinglebike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevex.usersinglebike.R;

/**
 * 底部导航的一个标签：图标在上，文字在下；获得焦点时换成焦点图标和焦点颜色
 */
public class BottomPanelLayout extends LinearLayout {

    private final ImageView icon;
    private final TextView text;
    private int normalIcon;
    private int focusIcon;

    public BottomPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        // applyDimension converts 24dp to pixels for this screen, for example 72 px at density 3.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        addView(icon, new LayoutParams(size, size));
        text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setNormalIcon(int resId) {
        normalIcon = resId;
    }

    public void setFocusIcon(int resId) {
        focusIcon = resId;
    }

    public void setIconText(String iconText) {
        text.setText(iconText);
    }

    /**
     * Both icon ids should be set before the first setFocused call: an unset id is 0, which leaves
     * the icon empty.
     */
    public void setFocused(boolean focused) {
        setSelected(focused);
        icon.setImageResource(focused ? focusIcon : normalIcon);
        text.setTextColor(getResources().getColor(focused ? R.color.tab_text_focus : R.color.tab_text_normal));
    }
}
