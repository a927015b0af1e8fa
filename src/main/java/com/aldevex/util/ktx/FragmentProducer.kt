/*
 * Wraps a fragment as a function object that always returns that same fragment.
 */
package com.aldevex.util.ktx

import androidx.fragment.app.Fragment

class FragmentProducer(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
