/*
 * Shows the text as a long-duration Android toast in the given context.
 */
package com.aldevex.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short notices at the bottom of the screen.
 */
public class ToastUtil {

    public static void show(final Context context, final String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
