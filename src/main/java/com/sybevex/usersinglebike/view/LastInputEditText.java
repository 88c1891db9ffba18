/*
 * Keeps the cursor after the last character by overriding onSelectionChanged, so taps cannot place
 * it mid-text and no range can be selected.
 */
package com.sybevex.usersinglebike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText whose cursor always stays after the last character.
 */
public class LastInputEditText extends EditText {

    public LastInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // setSelection calls this method again, and that second call stops because both ends
        // already equal the length.
        if (getText() != null && (selStart != getText().length() || selEnd != getText().length())) {
            setSelection(getText().length());
        }
    }
}
