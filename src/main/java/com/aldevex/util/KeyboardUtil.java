/*
 * Shows the soft keyboard for a view.
 */
package com.aldevex.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard.
 */
public class KeyboardUtil {

    /**
     * Focuses the field and brings up the keyboard for it.
     */
    public static void toggleKeyboard(View field) {
        // Focus comes first, because the input method shows the keyboard for the focused view;
        // without an input method manager nothing is shown.
        field.requestFocus();
        InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
