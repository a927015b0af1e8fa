package com.aldevex.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldevex.models.MLS;

/**
 * A title bar: a back button, a title and a right-hand button, whose taps go to the
 * NavigationBarListener.
 */
public class NavigationBar extends LinearLayout {

    public interface NavigationBarListener {
        void onBackNavigation();

        void onRightButtonClicked();

        void onTitleClicked();
    }

    private final Button backButton;
    private final TextView titleView;
    private final Button rightButton;
    private NavigationBarListener listener;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        backButton = new Button(context);
        backButton.setText("Back");
        backButton.setVisibility(GONE);
        titleView = new TextView(context);
        rightButton = new Button(context);
        rightButton.setVisibility(GONE);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onBackNavigation();
            }
        });
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTitleClicked();
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onRightButtonClicked();
            }
        });
    }

    public void setNavigationBarListener(NavigationBarListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the back button with the title beside it.
     */
    public void setBackNavigation(String title) {
        backButton.setVisibility(VISIBLE);
        setTitle(title);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setRightButton(String text) {
        rightButton.setText(text);
        rightButton.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * Titles the bar with the MLS shown.
     */
    public void setMls(MLS mls) {
        if (mls != null)
            setTitle(mls.getTitle());
    }
}
