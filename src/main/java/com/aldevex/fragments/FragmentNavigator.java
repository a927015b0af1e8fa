/*
 * Static helpers that put BaseDialogFragment instances on screen, either as dialogs or as
 * transactions into a container, and that pop or inspect the back stack. A fragment's own
 * getLayoutId, getContainerId, isAlert and isDismissible decide which path showFragment takes.
 * Back-stack entries are named with the fragment tag and carry the title resource as their
 * breadcrumb. This lets handleBackPressed find the top fragment by entry name, and lets the pop
 * helpers post a ChatStatusEvent with the new top entry's title, or with null when the stack is
 * empty.
 */
package com.aldevex.fragments;

import android.os.Build;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.events.ChatStatusEvent;
import com.aldevex.events.NotificationEventBus;

import timber.log.Timber;

/**
* Helpers for showing dialogs and fragments and managing the back stack.
*/
public class FragmentNavigator {

    /**
     * Default container view into which performTransaction adds or replaces fragments;
     * defaultContainerId is the same id.
     */
    public final static int fragmentContainer = R.id.fragment_container;
    public final static int defaultContainerId = fragmentContainer;

    public static void showDialog(FragmentManager fragmentManager, BaseDialogFragment fragment) {
        // The value from getLayoutId is used as a string resource id for the title; 0 means no
        // title.
        int titleId = fragment.getLayoutId();
        showDialogWithTitle(fragmentManager, fragment, titleId);
    }

    private static void showDialogWithTitle(final FragmentManager fragmentManager,
                                                final BaseDialogFragment dialog, int titleId) {

        if(fragmentManager == null || dialog == null)
            return;

        // A titleId of 0 skips the lookup, so the dialog keeps whatever title it already had.
        if(titleId != 0) {
            String sTitle = BaseApplication.requireInstance().getString(titleId);
            dialog.setDialogTitle(sTitle);
        }

        // Flags the fragment as an alert before showing it; showFragment checks the same flag when
        // choosing the dialog path.
        dialog.setAlert(true);
        dialog.show(fragmentManager, dialog.getFragmentTag());
    }

    @SafeVarargs
    private static void performTransaction(
            final FragmentManager fragmentManager, final Fragment fragment,
            final String tag, final int containerId, final int titleId,
            final boolean addToTop, final Pair<View,String> ... tagSharedElements)
    {
        // A container id of -1 means no container, and nothing is committed.
        if (containerId == -1)
            return;

        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (addToTop) {
            // Shared-element transitions need API 21. When they are used, the custom open and
            // close animations are not set, so the two never combine.
            if (tagSharedElements != null && tagSharedElements.length > 0 &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (Pair<View,String> tagSharedElement : tagSharedElements)
                    ft.addSharedElement(tagSharedElement.first, tagSharedElement.second);
            }
            else {
                ft.setCustomAnimations(R.anim.fragment_open, R.anim.fragment_close,
                        R.anim.fragment_open, R.anim.fragment_close);
            }
            // Naming the entry with the fragment tag lets handleBackPressed find the fragment by
            // entry name. Its breadcrumb title keeps titleId for the ChatStatusEvent posted after
            // later pops.
            ft.addToBackStack(tag);
            ft.setBreadCrumbTitle(titleId);
            ft.replace(containerId, fragment, tag);

            // Send Chat Status Event
            ChatStatusEvent statusEvent = new ChatStatusEvent (titleId);
            // Posted only for back-stack pushes; plain adds do not change the title.
            NotificationEventBus.post(statusEvent);
        } else {
            // Without addToTop the fragment is added next to the existing ones and no back-stack
            // entry is made, so a back press does not remove it.
            ft.add(containerId, fragment, tag);
        }

        ft.commit();
        // Runs the commit at once, so the count logged below already includes this entry.
        fragmentManager.executePendingTransactions();

        int entryCount = fragmentManager.getBackStackEntryCount();
        Timber.d("BackStack entry count = " + entryCount);
    }

    @SafeVarargs
    public static void showFragment(final FragmentManager fragmentManager, final BaseDialogFragment fragment,
                                    final Pair<View,String> ... tagSharedElements) {

        boolean addToTop;

        int titleId = fragment.getLayoutId();
        int containerId = fragment.getContainerId();

        // A container id of -9999 or the alert flag sends the fragment to a dialog. Otherwise
        // isDismissible decides whether it replaces the container content on the back stack or is
        // only added.
        if (containerId == -9999 || fragment.isAlert()) {
            showDialogWithTitle(fragmentManager, fragment, titleId);
        }
        else {
            addToTop = fragment.isDismissible();
            performTransaction(fragmentManager, fragment, fragment.getFragmentTag(),
                    containerId, titleId, addToTop, tagSharedElements);
        }
    }

    /**
     *
     * @param fragmentManager
     * @param tag
     * @return Fragment instance, or null if it doesn't exist.
     */
    public static <T extends Fragment> T findFragment(final FragmentManager fragmentManager, final String tag) {
        T fragment = null;

        if(fragmentManager != null) {
            // The cast is unchecked, so a fragment of another type shows up as a
            // ClassCastException where the caller assigns it; a null manager gives null.
            fragment = (T)fragmentManager.findFragmentByTag(tag);
        }

        return fragment;
    }

    public static void popBackStackTo(FragmentManager fragmentManager, final String tag) {
        // POP_BACK_STACK_INCLUSIVE pops the entry named tag together with everything above it; if
        // no entry has that name, nothing is popped.
        fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.executePendingTransactions();
        int entryCount = fragmentManager.getBackStackEntryCount();
        Timber.d("BackStack entry count = " + entryCount);
        if(entryCount == 0) {
            // Send Chat Status Event
            NotificationEventBus.post(new ChatStatusEvent(null));
        } else {
            // After the synchronous pop the last entry is the new top, so its breadcrumb title is
            // posted.
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(entryCount - 1);
            // Send Chat Status Event
            NotificationEventBus.post(new ChatStatusEvent(entry.getBreadCrumbTitleRes()));
        }
    }

    /**
     * Lets the fragment on top of the back stack handle the back press first,
     * otherwise pops the back stack.
     * @return true if has been handled
     */

    public static boolean handleBackPressed(final FragmentManager fragmentManager) {
        int entryCount = fragmentManager.getBackStackEntryCount();

        if(entryCount > 0) {
            Fragment fragment;
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(entryCount - 1);

            if (entry != null) {
                // The entry name is the fragment tag set in performTransaction, so the top
                // fragment is found by it and gets the first chance to handle the press.
                fragment = findFragment(fragmentManager, entry.getName());

                if (fragment != null) {
                    boolean handled = false;

                    if (fragment instanceof BaseDialogFragment) {
                        handled = ((BaseDialogFragment) fragment).onBackPressed();
                    }
                    else if (fragment instanceof BaseFragment) {
                        handled = ((BaseFragment) fragment).onBackPressed();
                    }

                    if (handled)
                        return true;
                }
            }
        }

        // The status event is posted before the pop, so notifyBackStackChanged describes the stack
        // as it will be once the top entry is gone; popBackStackImmediate returns false when there
        // is nothing to pop.
        notifyBackStackChanged(fragmentManager);
        return fragmentManager.popBackStackImmediate();
    }

    public static boolean hasFragment(final FragmentManager fragmentManager, final String tag) {
        return findFragment(fragmentManager, tag) != null;
    }

    public static void showMapWithFragment(FragmentManager fragmentManager, MraMapFragment mapFragment, PropertyListFragment propertyListFragment, Boolean clearBackStack) {

        FragmentTransaction ft2 = fragmentManager.beginTransaction();

        // Both fragments are added in one transaction with no back-stack entry, each into the
        // container id returned by its resolveValue.
        ft2.add(propertyListFragment.resolveValue(), propertyListFragment, PropertyListFragment.TAG);
        ft2.add(mapFragment.resolveValue(), mapFragment, MraMapFragment.Companion.getTAG());
        ft2.commit();


        // When not logged in, a second transaction hides one of the two: the list when
        // clearBackStack is true, the map otherwise.
        if(isGuestMode())
        { FragmentTransaction ft = fragmentManager.beginTransaction();
                if (clearBackStack)
                {
                    ft.hide(propertyListFragment);
                    ft.commit();
                }
                else
                {
                    ft.hide(mapFragment);
                    ft.commit();
                }
        }
        return;
    }

    private static boolean removeFragment(final FragmentManager fragmentManager, Fragment fragment) {
        boolean removed = false;
        // Returns true as soon as a removal is committed; the commit itself runs later, because
        // nothing here executes pending transactions.
        if (fragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment);
            ft.commit();
            removed = true;
        }
        return removed;
    }

    public static boolean removeFragmentByTag(final FragmentManager fragmentManager, String tag)
    {
        Fragment fragment = findFragment(fragmentManager, tag);
        return removeFragment(fragmentManager, fragment);
    }

    public static void popAllBackStack(FragmentManager fragmentManager) {
        // A null name with the inclusive flag pops every entry. If popping throws, for example
        // after the state is saved, the exception is logged and no ChatStatusEvent is posted.
        try {
            // Clear Entire Stack
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Send Chat Status Event
            NotificationEventBus.post(new ChatStatusEvent(null));
        } catch (Exception e) {
            Timber.e(e);
        }
    }


    private static void notifyBackStackChanged(FragmentManager fragmentManager) {
        // Subtracts one to describe the stack after the pop that handleBackPressed is about to
        // make. Example: with 3 entries, entryCount is 2 and the entry at index 1, which will be
        // on top, supplies the title. With 1 entry, null is posted. With none, entryCount is -1
        // and nothing is posted.
        int entryCount = (fragmentManager.getBackStackEntryCount() - 1);
        Timber.d("BackStack entry count = " + entryCount);
        if(entryCount == 0) {
            // Send Chat Status Event
            NotificationEventBus.post(new ChatStatusEvent(null));
        } else if(entryCount > 0) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(entryCount - 1);
            // Send Chat Status Event
            NotificationEventBus.post(new ChatStatusEvent(entry.getBreadCrumbTitleRes()));
        }
    }

    public static void showMapAndFragment(FragmentManager fragmentManager, MraMapFragment mapFragment, PropertyListFragment propertyListFragment) {

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Both fragments are removed and the removal is executed first, so showMapWithFragment can
        // add the same instances again; adding a fragment that is still added throws.
        ft.remove(propertyListFragment);
        ft.remove(mapFragment);

        ft.commit();
        fragmentManager.executePendingTransactions();

        // Passing true means that in guest mode the list is the fragment hidden.
        showMapWithFragment(fragmentManager, mapFragment, propertyListFragment, true);
    }

    public static boolean isGuestMode() {
        // Guest mode is the negation of BaseApplication.isLoggedIn.
        boolean bGuestMode = !BaseApplication.isLoggedIn();
        return bGuestMode;
    }
}
