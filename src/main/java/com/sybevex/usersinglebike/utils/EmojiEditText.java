package com.sybevex.usersinglebike.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiEditText extends EditText {

	private Context mContext;
	private boolean resetText;
	private int cursorPos;
	private String inputAfterText;
	private static final String exPressionReg = "^([a-z]|[A-Z]|[0-9]|[\u0000-\u1FFF]|[\u2000-\uFFFF]){1,}$";
	private static Pattern pattern = Pattern.compile(exPressionReg);

	public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initEditText();
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initEditText();
	}

	public EmojiEditText(Context context) {
		super(context);
		mContext = context;
		initEditText();
	}

	private void initEditText() {

		this.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (!resetText) {
					cursorPos = getSelectionEnd();
					inputAfterText = s.toString();
				}
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!resetText) {
					// 一次插入多个字符时检查是否含有表情
					if (before == 0 && count >= 2) {

						CharSequence input = s.subSequence(cursorPos, cursorPos + count);
						boolean isExpression = checkExpression(input.toString());
						if (isExpression) {
							resetText = true;
							setText(inputAfterText);
							setSelection(inputAfterText.length());
							invalidate();
						}

                    }
				} else {
					resetText = false;
				}
			}
		});    
	}

	/*
	 * emoji表情过滤
	 */
	public static boolean checkExpression(String text) {
		Matcher matcher = pattern.matcher(text);
		if (matcher.matches()) {
			return false;
		}
		return true;
	}
}
