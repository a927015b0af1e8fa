package com.aldevex.contacts.ui

import androidx.fragment.app.Fragment

/**
 * Supplies [fragment] as the owner whose ViewModelStore holds the view models.
 */
class FragmentOwnerProducer(private val fragment: Fragment) : () -> Fragment {
    /**
     * Returns the same fragment on every call and never creates a new owner.
     */
    override fun invoke() = fragment
}
