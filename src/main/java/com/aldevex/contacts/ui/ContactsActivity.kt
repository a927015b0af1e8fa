package com.aldevex.contacts.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.aldevex.LayoutResources
import com.aldevex.databinding.FrameLayoutBinding

class ContactsActivity : AppCompatActivity() {

    /**
     * Hide the virtual keyboard when the user clicks outside the [EditText] and dispatch the event.
     *
     * @param ev The [MotionEvent] that triggered this method.
     * @return `true` if the event was handled; otherwise `false`.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the first touch is checked, so a drag that starts inside the field and leaves it
        // keeps the keyboard open.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                val currentBounds = Rect()
                view.getGlobalVisibleRect(currentBounds)
                // Raw coordinates are compared with the field's global bounds, so a tap anywhere
                // outside the field counts, whichever view receives it.
                if (!currentBounds.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    view.clearFocus()
                    (getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        }

        // The event is always passed on, so the outside tap still reaches its target after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Layout the parent user interface of the contacts feature.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down then this
     * Bundle contains the data it most recently supplied in [onSaveInstanceState]. Otherwise it is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<FrameLayoutBinding>(this, LayoutResources.activity_contacts)
        // Lets LiveData bound in the layout follow this activity's lifecycle.
        binding.lifecycleOwner = this
    }
}
