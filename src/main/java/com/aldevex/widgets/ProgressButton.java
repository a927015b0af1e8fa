/*
 * Switches a button between an idle state and a loading state. Entering loading saves the current
 * text, disables the button and puts the configured icon in one relative compound drawable slot.
 * Leaving loading restores the saved text, enables the button again and clears all four slots.
 * setLoading adds optional loading text on top, and the icon settings are read only at the moment
 * the state changes.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that shows work in progress: while loading it is disabled, may show other text and an
 * icon, and it gets its own text back when loading ends.
 */
public class ProgressButton extends AppCompatButton {

    private boolean loading;
    private CharSequence idleText;
    private Drawable progressIcon;
    private int iconPosition;

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The icon shown while loading, at position 0 start, 1 top, 2 end, 3 bottom. */
    public void setupProgress(Drawable icon, int position) {
        this.progressIcon = icon;
        // These are read only when the loading state changes, so a new icon or position set during
        // a load shows at the next change.
        this.iconPosition = position;
    }

    public void setIcon(Drawable icon, int position) {
        setupProgress(icon, position);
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
        Drawable icon = isLoading ? progressIcon : null;
        // The slots go start, top, end, bottom, so position 2 puts the icon at the end; a position
        // outside 0 to 3 shows no icon.
        setCompoundDrawablesRelativeWithIntrinsicBounds(
                iconPosition == 0 ? icon : null, iconPosition == 1 ? icon : null,
                iconPosition == 2 ? icon : null, iconPosition == 3 ? icon : null);
    }

    public void setLoading(boolean isLoading, CharSequence loadingText) {
        setIsLoading(isLoading);
        if (isLoading && loadingText != null) {
            setText(loadingText);
        }
    }

    public void setLoadingWithText(boolean isLoading, CharSequence loadingText) {
        setLoading(isLoading, loadingText);
    }
}
