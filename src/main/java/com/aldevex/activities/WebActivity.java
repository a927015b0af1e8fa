/*
 * Builds a bare FrameLayout as the whole screen and gives it FragmentNavigator's container id. On
 * first creation only, it shows a WebPageFragment for the URL in the intent's EXTRA_URL extra.
 */
package com.aldevex.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.aldevex.fragments.FragmentNavigator;
import com.aldevex.fragments.WebPageFragment;

/**
 * A web page in a screen of its own: the address in the "com.aldevex.URL" extra, shown by
 * WebPageFragment.
 */
public class WebActivity extends BaseActivity {

    public static final String EXTRA_URL = "com.aldevex.URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(FragmentNavigator.fragmentContainer);
        setContentView(container);
        // After recreation the fragment manager restores the fragment by itself, so adding it
        // again would stack a second page.
        if (savedInstanceState == null) {
            FragmentNavigator.showFragment(getSupportFragmentManager(), WebPageFragment.newPage(getIntent().getStringExtra(EXTRA_URL)));
        }
    }
}
