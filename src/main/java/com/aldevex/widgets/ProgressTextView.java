/*
 * Switches a text view between idle and loading: entering saves the shown text and disables the
 * view, and leaving restores that text and enables the view again. setLoading swaps in the loading
 * text after the switch, so the saved text is always the one from before loading.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text (a tappable label or a status line) that shows work in progress: while loading it is
 * not clickable and may show other text; it gets its own text back when loading ends.
 */
public class ProgressTextView extends AppCompatTextView {

    private boolean loading;
    private CharSequence idleText;

    public ProgressTextView(Context context) {
        super(context);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setIsLoading(boolean isLoading) {
        if (isLoading == loading) {
            return;
        }
        loading = isLoading;
        if (isLoading) {
            idleText = getText();
        } else if (idleText != null) {
            setText(idleText);
        }
        setEnabled(!isLoading);
    }

    public void setLoading(boolean isLoading, CharSequence loadingText) {
        // This runs first so idleText is captured before loadingText replaces it; a second call
        // while already loading only updates the text.
        setIsLoading(isLoading);
        if (isLoading && loadingText != null) {
            setText(loadingText);
        }
    }
}
