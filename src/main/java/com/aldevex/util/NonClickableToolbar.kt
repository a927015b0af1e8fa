/*
 * A Toolbar whose onTouchEvent always returns false, so touches that reach it are not consumed and
 * can go on to views beneath it.
 */
package com.aldevex.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.R
import androidx.appcompat.widget.Toolbar

/**
 * Toolbar that does not consume touch events.
 */
class NonClickableToolbar : Toolbar {
    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Uses the AppCompat toolbarStyle attribute as the default style.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.toolbarStyle)

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return false
    }
}
