/*
 * Builds a plain activity whose content is `fragment_container` with
 * `user_account_fragment_container` nested inside, so fragments can be added to either id.
 */
package com.aldevex.searchdetails

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.aldevex.R
import org.robolectric.Robolectric

/**
 * An activity with the containers the map screen gives its fragments (fragment_container, and
 * the account's user_account_fragment_container), standing for the map screen that hosts them.
 */
fun hostActivity(): AppCompatActivity {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    // This runs after `setup()`, so the content view replaces whatever the activity showed at
    // creation.
    activity.setContentView(FrameLayout(activity).apply {
        id = R.id.fragment_container
        addView(FrameLayout(activity).apply { id = R.id.user_account_fragment_container })
    })
    return activity
}
