package com.aldevex.fragments

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.aldevex.viewmodel.CounterViewModel

abstract class BaseFragment : Fragment() {

    open val enabledFlag: Boolean
        get() = false

    open val badgeCount: Int
        get() = 0

    /**
     * Scoped to the activity, so every fragment in it shares one instance.
     */
    private val toolbarViewModel: CounterViewModel by viewModels(
            ownerProducer = {
                requireActivity()
            })

    /**
     * Writes this fragment's flag and badge count into the shared view model; the first and second
     * values always get opposite values, 0 and 8.
     */
    private fun updateViewState() {
        toolbarViewModel.firstValue.n(if (enabledFlag) 0 else 8)
        toolbarViewModel.secondValue.n(if (enabledFlag) 8 else 0)
        toolbarViewModel.thirdValue.n(badgeCount)
    }

    fun onBackPressed(): Boolean {
        return false
    }

    fun resolveValue(): Int {
        return if (FragmentNavigator.isGuestMode) tabletValue else phoneValue
    }

    open val tabletValue: Int = FragmentNavigator.fragmentContainer

    open val phoneValue: Int = FragmentNavigator.defaultContainerId

    // refreshes the shared view state when this fragment is the visible one again
    private val backStackListener = FragmentManager.o {
        val fragmentManager: FragmentManager? = activity?.supportFragmentManager

        if (fragmentManager != null) {
            val frag: Fragment? = fragmentManager.j0(resolveValue())

            if (frag != null) {
                // Only the fragment shown in the resolved container, not removing and not hidden,
                // writes state, so an outgoing fragment cannot overwrite it.
                if (frag == this@BaseFragment && !isRemoving && !isHidden) {
                    updateViewState()
                }
            }
        }
    }

    companion object

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // State is set here at once; the listener only covers later refreshes.
        updateViewState()
        activity?.supportFragmentManager?.i(backStackListener)
    }

    override fun onDetach() {
        super.onDetach()
        activity?.supportFragmentManager?.k1(backStackListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
