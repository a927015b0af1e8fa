package com.aldevex.util.ktx

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children

// Relies on knowledge of the Toolbar internals: the title is the first TextView child.
inline val Toolbar.titleTextView: TextView?
    get() = children.find { it is TextView } as TextView?
