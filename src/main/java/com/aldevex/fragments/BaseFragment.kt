/*
 * Base for fragments that publish toolbar state into a CounterViewModel shared by the host
 * activity: two opposite visibility values and a badge count, all taken from overridable
 * properties. The state is pushed on attach, and again on each back stack change when this
 * fragment is the one shown in the container chosen by resolveValue. For that reason the listener
 * is added in onAttach and removed in onDetach. It also routes view creation through
 * createContentView and offers helpers for strings and error dialogs.
 */
package com.aldevex.fragments

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.aldevex.StringResources2
import com.aldevex.exceptions.AldeVexException
import com.aldevex.viewmodel.CounterViewModel

abstract class BaseFragment : Fragment() {

    open val isEnabledFlag: Boolean
        get() = false

    open val badgeCount: Int
        get() = 0

    /**
     * Scoped to the activity through ownerProducer, so every fragment of the same activity writes
     * to one instance and the last one to update wins.
     */
    private val toolbarViewModel: CounterViewModel by viewModels(
            ownerProducer = {
                requireActivity()
            })

    private fun updateViewState() {
        // 0 and 8 are View.VISIBLE and View.GONE, and the two values are always opposite:
        // isEnabledFlag true makes firstValue visible and secondValue gone.
        toolbarViewModel.firstValue.value = if (isEnabledFlag) 0 else 8
        toolbarViewModel.secondValue.value = if (isEnabledFlag) 8 else 0
        toolbarViewModel.thirdValue.value = badgeCount
    }

    fun onBackPressed(): Boolean {
        return false
    }

    fun resolveValue(): Int {
        // Container id used to find the visible fragment: tabletValue when isGuestMode() is true,
        // phoneValue otherwise, and subclasses may override either.
        return if (FragmentNavigator.isGuestMode()) tabletValue else phoneValue
    }

    open val tabletValue: Int = FragmentNavigator.fragmentContainer

    open val phoneValue: Int = FragmentNavigator.defaultContainerId

    open val mapFragmentContainerId: Int = FragmentNavigator.fragmentContainer

    // refreshes the shared view state when this fragment is the visible one again
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        val fragmentManager: FragmentManager? = activity?.supportFragmentManager

        if (fragmentManager != null) {
            val frag: Fragment? = fragmentManager.findFragmentById(resolveValue())

            if (frag != null) {
                // Skips the update while this fragment is being removed or is hidden, even if it
                // still sits in the container.
                if (frag == this@BaseFragment && !isRemoving && !isHidden) {
                    updateViewState()
                }
            }
        }
    }

    companion object {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        updateViewState()
        // Each add here is matched by the removal in onDetach; without that removal the manager
        // would keep calling into a detached fragment.
        activity?.supportFragmentManager?.addOnBackStackChangedListener(backStackListener)
    }

    override fun onDetach() {
        super.onDetach()
        activity?.supportFragmentManager?.removeOnBackStackChangedListener(backStackListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    open fun getFragmentTag(): String? = javaClass.simpleName

    /**
     * The title shown for this fragment; 0 for none.
     */
    open fun getTitleResId(): Int = 0

    /**
     * The fragment's view, which onCreateView gives.
     */
    protected open fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        createContentView(inflater, container, savedInstanceState)

    /**
     * getString needs an attached context, so this returns null instead when there is no activity.
     */
    protected fun getStringOrNull(resId: Int): String? = if (activity != null) getString(resId) else null

    /**
     * An error message with OK; with finish, OK also closes the activity.
     */
    protected fun showErrorText(message: String, finish: Boolean) {
        // No dialog is shown when the fragment is detached.
        val activity = activity ?: return
        AlertDialog.Builder(activity)
            .setTitle(StringResources2.error)
            .setMessage(message)
            .setPositiveButton(StringResources2.ok) { _, _ -> if (finish) activity.finish() }
            .show()
    }

    /**
     * Shows a server's refusal (AldeVexException) as its message; other errors are left to the
     * caller (false).
     */
    protected open fun handleError(e: Exception): Boolean {
        // Only an AldeVexException with a non-empty message is shown; anything else, including a
        // blank message, returns false so the caller handles it.
        if (e is AldeVexException && !e.message.isNullOrEmpty()) {
            showErrorText(e.message!!, false)
            return true
        }
        return false
    }
}
