/*
 * Appends an InputFilter to an EditText that strips spaces from typed or pasted text and keeps any
 * filters already set on the view.
 */
package com.sybevex.usersinglebike.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Arrays;

public class EditTextUtils {

    /**
     * 禁止输入空格
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.subSequence(start, end).toString();
                // Returning null accepts the inserted text unchanged, and returning the stripped
                // copy replaces it, so pasting "a b" inserts "ab".
                return text.contains(" ") ? text.replace(" ", "") : null;
            }
        };
        // copyOf grows the existing filter array by one, so earlier filters such as a length limit
        // stay in place.
        InputFilter[] filters = Arrays.copyOf(editText.getFilters(), editText.getFilters().length + 1);
        filters[filters.length - 1] = filter;
        editText.setFilters(filters);
    }
}
