/*
 * Hosts the activity feed's navigation graph in a data-bound layout and passes the launching
 * intent's extras to the graph as start arguments. It also watches every touch: a press outside a
 * focused EditText clears that field's focus and hides the soft keyboard, and normal dispatch then
 * continues.
 */
package com.aldevex.activityfeed.ui

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.navigation.findNavController
import com.aldevex.R
import com.aldevex.databinding.ProgressFrameBinding

class ActivityFeedActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ProgressFrameBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_feed
        )
        binding.lifecycleOwner = this
        val navController = findNavController(R.id.nav_host_fragment)
        navController.setGraph(R.xml.activity_feed_nav_graph, this.intent.extras)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only the initial press is checked, so moves and releases pass through unchanged.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                val outRect = Rect()
                view.getGlobalVisibleRect(outRect)
                // For example, with bounds (0, 100, 1080, 200), a press at (500, 900) lies
                // outside, so focus is cleared.
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    // The safe cast means a missing input service just skips hiding the keyboard.
                    view.clearFocus()
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                        view.windowToken,
                        0
                    )
                }
            }
        }
        // The event is always handed on, so the tap still reaches whatever view was pressed.
        return super.dispatchTouchEvent(event)
    }
}
