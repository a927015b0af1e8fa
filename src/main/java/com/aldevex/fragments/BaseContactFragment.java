/*
 * Base class for screens that load items from the agent's MLS. Subclasses load in reload, report
 * the outcome through saveItems, showError and checkSession, and share the loading and empty views
 * through setLoading and setEmpty. The loaded items, and whether the load finished, survive
 * re-creation through the instance state; restoreLoadingState turns them back into an empty view.
 * When a load fails for a missing MLS session, checkSession keeps the MLS's login form and shows
 * it. MlsLogin then submits the credentials: on success it stores them and calls onAuthenticated,
 * which reloads; on failure it shows the form again with the error.
 */
package com.aldevex.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;

import com.aldevex.R;
import com.aldevex.apis.ApiService;
import com.aldevex.security.SecurityCallbacks;
import com.aldevex.security.exceptions.NotAuthenticatedException;
import com.aldevex.security.util.MlsAuthenticationUtil;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens over the agent's MLS (contacts, carts, MLS web pages): the loading and empty
 * views, the loaded items kept across re-creation, and the MLS login that an MLS call asks for.
 * A call refused for its MLS session (NotAuthenticatedException) shows the MLS's login form
 * (MlsLoginDialogFragment); once the MLS accepts the credentials the screen reloads.
 */
public abstract class BaseContactFragment<T extends Parcelable> extends BaseDialogFragment implements SecurityCallbacks {

    private static final String ITEMS_KEY = "contact_fragment_items";
    private static final String LOADED_KEY = "contact_fragment_loaded";

    /**
     * The view the visibility helpers search. Until a subclass sets it, those helpers do nothing.
     */
    protected View rootView;
    protected int selectedPosition = -1;

    /**
     * Null both before any load and after a failed load; loadFinished tells the two cases apart.
     */
    private ArrayList<T> savedItems;
    private boolean loadFinished;
    /**
     * Set by restoreLoadingState and applied in onViewCreated.
     */
    private boolean showEmptyOnCreate;
    /**
     * The MLS's login form from the last refusal. MlsLogin replaces it with a copy that carries
     * the username and the error message.
     */
    private JsonObject loginForm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a re-created screen has items and a load state to restore.
        if (savedInstanceState != null) {
            savedItems = savedInstanceState.getParcelableArrayList(ITEMS_KEY);
            loadFinished = savedInstanceState.getBoolean(LOADED_KEY);
        }
        registerWithHost();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (showEmptyOnCreate) {
            setEmpty(true);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(ITEMS_KEY, savedItems);
        outState.putBoolean(LOADED_KEY, loadFinished);
    }

    /**
     * Rebinds the login dialogs still showing from an earlier instance of this screen to this one.
     */
    public void registerWithHost() {
        registerCallbacks(this);
    }

    protected void registerCallbacks(SecurityCallbacks callbacks) {
        // The password form gets a new MlsLogin bound to that dialog, while the other login dialog
        // gets the given callbacks directly. A dialog that is not showing is skipped.
        MlsLoginDialogFragment loginDialog = FragmentNavigator.findFragment(getParentFragmentManagerOrNull(), MlsLoginDialogFragment.TAG);
        if (loginDialog != null) {
            loginDialog.setListener(new MlsLogin(loginDialog));
        }
        MlsLoginDialogFragment2 vaultDialog = FragmentNavigator.findFragment(getParentFragmentManagerOrNull(), MlsLoginDialogFragment2.TAG);
        if (vaultDialog != null) {
            vaultDialog.setListener(callbacks);
        }
    }

    /** The screen's title (a string resource); 0 for none. */
    public int getTitleResId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        // The base class's layout id is the title resource, so a subclass sets its title by
        // overriding getTitleResId.
        return getTitleResId();
    }

    /** Called again after a login; the screen loads what it shows. */
    public void reload() {
    }

    /** Called when the login is cancelled or fails for good. */
    public void closeActivity() {
    }

    /**
     * The MLS session was refused: shows the MLS's login form.
     */
    public void retryWithLogin() {
        // Builds the dialog from loginForm, which may still hold the username and error message
        // that MlsLogin added. A fresh MlsLogin listener is attached every time.
        MlsLoginDialogFragment dialog = MlsLoginDialogFragment.newInstance(loginForm);
        dialog.setListener(new MlsLogin(dialog));
        FragmentNavigator.showDialog(getParentFragmentManager(), dialog);
    }

    /**
     * Asks for the stored MLS credentials (fingerprint, PIN or the MLS password).
     */
    protected void showLogin(SecurityCallbacks callbacks) {
        // Skipped when the fragment is detached, because the request needs an activity.
        if (getActivity() != null) {
            MlsAuthenticationUtil.requestAuthentication(getActivity(), getParentFragmentManager(), callbacks);
        }
    }

    @Override
    public void onAuthenticated() {
        // MlsLogin also calls this once the MLS accepts the form's credentials.
        reload();
    }

    @Override
    public void onAuthenticationCancelled() {
        // Cancelling or failing ends in closeActivity, which does nothing unless a subclass
        // overrides it.
        closeActivity();
    }

    @Override
    public void onError() {
        closeActivity();
    }

    protected void setLoading(boolean loading) {
        setViewVisible(rootView, R.id.loading_view, loading);
        // Starting a load hides the empty view. Ending a load leaves the empty view for the caller
        // to set.
        if (loading) {
            setEmpty(false);
        }
    }

    protected void setItemLoading(View itemView, boolean loading) {
        setViewVisible(itemView, android.R.id.progress, loading);
    }

    protected void setEmpty(boolean empty) {
        setViewVisible(rootView, android.R.id.empty, empty);
    }

    private static void setViewVisible(View parent, int id, boolean visible) {
        // A null parent, as happens before rootView is set, or a layout without the id leaves
        // everything unchanged.
        View view = parent != null ? parent.findViewById(id) : null;
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows what went wrong; a missing MLS session is left to checkSession.
     */
    protected void showError(Exception error) {
        // A NotAuthenticatedException is left to checkSession, so a missing session shows the
        // login form instead of an error. A detached screen shows nothing.
        if (error == null || error instanceof NotAuthenticatedException || getActivity() == null) {
            return;
        }
        // An IOException shows the generic network text; any other error shows its own message.
        showErrorText(error instanceof IOException ? getString(R.string.network_problem) : error.getMessage(), false);
    }

    /**
     * After a load: a refused MLS session asks for the MLS login.
     */
    protected void checkSession(Exception error) {
        // Runs only while attached, because the dialog needs the parent fragment manager. The form
        // is kept both for retryWithLogin and for the retry that follows a refused password.
        if (error instanceof NotAuthenticatedException && isAdded()) {
            loginForm = ((NotAuthenticatedException) error).getLoginForm();
            retryWithLogin();
        }
    }

    /** Keeps the items of a finished load (null after a failure) for a re-created screen. */
    protected void saveItems(List<T> items) {
        // Copied into an ArrayList because the instance state stores only ArrayLists. loadFinished
        // becomes true even for null, so a re-created screen knows the load ended.
        savedItems = items != null ? new ArrayList<>(items) : null;
        loadFinished = true;
    }

    protected List<T> getSavedItems() {
        return savedItems;
    }

    /**
     * For a re-created screen without items: true when the last load had finished (it found
     * nothing or failed), shown as empty when showEmpty; false when the items are still to load.
     */
    protected boolean restoreLoadingState(boolean showEmpty) {
        // Example: a load fails and saveItems(null) sets loadFinished. After rotation,
        // restoreLoadingState(true) returns true and onViewCreated shows the empty view. It must
        // be called before onViewCreated for the empty view to appear at that point.
        showEmptyOnCreate = loadFinished && showEmpty;
        return loadFinished;
    }

    private androidx.fragment.app.FragmentManager getParentFragmentManagerOrNull() {
        // Null when the fragment is not attached, so no fragment manager is requested.
        return isAdded() ? getParentFragmentManager() : null;
    }

    /**
     * Logs in to the MLS with what the form was given; a refusal shows the form again with the
     * MLS's message.
     */
    class MlsLogin implements MlsLoginDialogFragment.OnLoginListener {
        private final MlsLoginDialogFragment dialog;

        MlsLogin(MlsLoginDialogFragment dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onLogin(final String mlsId, final String password) {
            // The MLS call runs off the main thread, and any exception is returned to
            // onPostExecute instead of being thrown.
            new AsyncTask<Void, Void, Exception>() {
                @Override
                protected Exception doInBackground(Void... params) {
                    try {
                        ApiService.getInstance().authenticateMls(mlsId, password);
                        return null;
                    } catch (Exception e) {
                        return e;
                    }
                }

                @Override
                protected void onPostExecute(Exception error) {
                    // The dialog closes in both cases; on failure a new dialog takes its place.
                    dialog.dismissAllowingStateLoss();
                    if (error == null) {
                        // The credentials are stored only after the MLS has accepted them;
                        // onAuthenticated then reloads the screen.
                        MlsAuthenticationUtil.saveUsername(mlsId);
                        MlsAuthenticationUtil.setMlsPassword(password);
                        MlsAuthenticationUtil.updateLastLogin();
                        onAuthenticated();
                    } else if (isAdded()) {
                        // Works on a copy, so the form kept from the refusal is not changed in
                        // place; with no form, an empty object carries just the username and
                        // message. Example: a wrong password shows the form again with mlsId
                        // filled in and the MLS's message, or with the network text after an
                        // IOException.
                        loginForm = loginForm != null ? loginForm.deepCopy() : new JsonObject();
                        loginForm.addProperty("username", mlsId);
                        loginForm.addProperty("error-message", error instanceof IOException
                                ? getString(R.string.network_problem) : error.getMessage());
                        retryWithLogin();
                    }
                }
            }.execute();
        }
    }
}
