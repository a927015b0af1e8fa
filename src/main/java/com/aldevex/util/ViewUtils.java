/*
 * Static helpers for form screens, with no shared state: error marking and messages, HTML text
 * whose links call back into the app, delayed keyboard control, inset padding, and visibility
 * changes with an optional fade. Each call returns at once. The keyboard, inset and fade methods
 * leave work that runs later on the UI thread.
 */
package com.aldevex.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.aldevex.widgets.ClickableLinkSpan;
import com.aldevex.widgets.links.LinkClickListener;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Helpers of the app's forms: marking fields in error with a message, linked texts, the keyboard.
 */
public class ViewUtils {

    /** What a field in error is wrong about. */
    public enum ErrorType { Generic, Email }

    /**
     * Marks the fields as in error: an input layout or an edit field shows its error (one of the
     * type's when it has none), any other text turns red.
     */
    public static void highlightError(ErrorType type, View... views) {
        // A field that already shows an error keeps it; only a field without one gets this default
        // text.
        String message = type == ErrorType.Email ? "Enter a valid email address" : "Required";
        for (View view : views) {
            // TextInputLayout is tested before EditText, and EditText before TextView, because
            // EditText is itself a TextView and would otherwise only turn red.
            if (view instanceof TextInputLayout) {
                TextInputLayout layout = (TextInputLayout) view;
                layout.setError(layout.getError() != null ? layout.getError() : message);
            } else if (view instanceof EditText) {
                EditText field = (EditText) view;
                field.setError(field.getError() != null ? field.getError() : message);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.RED);
            }
        }
    }

    /**
     * Shows the message in the error text and moves the focus to the first field given.
     */
    public static void showErrorText(String message, TextView errorView, View... fields) {
        if (errorView != null) {
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
        }
        // Focus goes only to the first field; a null first field means no focus change even when
        // later fields exist.
        if (fields.length > 0 && fields[0] != null) {
            fields[0].requestFocus();
        }
    }

    /**
     * The text (HTML) with each of its links handed to the listener when tapped.
     */
    public static CharSequence createLinkedText(String html, LinkClickListener listener) {
        Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        // Each URLSpan from Html.fromHtml is replaced with a ClickableLinkSpan over the same
        // range. Removing the URLSpan drops its own tap handling, so taps go to the listener.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // Start and end are read before removal, since a removed span no longer has a
            // position.
            text.removeSpan(span);
            text.setSpan(new ClickableLinkSpan(span.getURL(), listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * Shows or hides the keyboard for the view after the delay (ms); showing focuses the view.
     */
    public static void setKeyboardVisible(Context context, final View view, final boolean visible, long delay) {
        if (context == null || view == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Posting defers the change, even with a delay of 0, until the UI thread finishes its
        // current work.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    view.requestFocus();
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }, delay);
    }

    public static void setKeyboardVisible(Context context, View view, boolean visible) {
        setKeyboardVisible(context, view, visible, 0);
    }

    /**
     * Pads the view by the system bars the window's insets give (the bottom one too when
     * withBottom), on top of its own padding.
     */
    public static void applyInsets(Context context, View view, final boolean withBottom) {
        // The original padding is captured once, so each inset pass adds the bars to it instead of
        // stacking. A top padding of 16 and a 24 status bar give 40 on every pass.
        final int left = view.getPaddingLeft();
        final int top = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + (withBottom ? bars.bottom : 0));
            // Returned unconsumed so child views receive the same insets.
            return insets;
        });
    }

    /**
     * Shows or hides the view, fading over durationMs (0: at once).
     */
    public static void setViewVisibility(Context context, final View view, final boolean visible, long durationMs) {
        if (view == null) {
            return;
        }
        // At zero or less, any running fade is cancelled so its end action cannot later undo this
        // change. Alpha is reset only when showing, since a view hidden by an earlier fade is left
        // at alpha 0.
        if (durationMs <= 0) {
            view.animate().cancel();
            if (visible) {
                view.setAlpha(1f);
            }
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }
        // Made visible first so the fade can be seen. A fade-in of a GONE view at alpha 0 appears
        // and then rises to full alpha.
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(visible ? 1f : 0f).setDuration(durationMs).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Runs only if the fade finishes; a later call that cancels it decides the
                // visibility instead.
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Hides the first view and shows the second.
     */
    public static void swapVisibility(View hide, View show) {
        if (hide != null) {
            hide.setVisibility(View.GONE);
        }
        if (show != null) {
            show.setVisibility(View.VISIBLE);
        }
    }
}
