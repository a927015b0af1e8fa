package com.aldevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A notice over the map telling which MLS the map switched to; it hides itself after a few
 * seconds.
 */
public class MlsChangedView extends TextView {

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public MlsChangedView(Context context) {
        this(context, null);
    }

    public MlsChangedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void show(String mlsName) {
        setText("Now showing " + mlsName + " listings");
        setVisibility(VISIBLE);
        removeCallbacks(hide);
        postDelayed(hide, 3000);
    }
}
