/*
 * Lets the user add a new photo or view and edit the title and description of an existing one,
 * with the fields and permissions coming from PhotoOptions. The factory methods put the photo or a
 * local file path, the options and an isNewPhoto flag into the arguments; onCreate reads them,
 * works out photoUrl, and restarts any save that was saved in instance state. createContentView
 * shows the image, binds the inputs and wires the save button to savePhoto. savePhoto checks the
 * inputs, may ask a confirmation question, and then starts a PhotoEditTask. The task reports back
 * through the Callback methods, which show progress, show errors, or finish the host activity with
 * a result.
 */
package com.aldevex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.aldevex.ColorResources;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.apis.mra.model.MraPhoto;
import com.aldevex.apis.mra.model.PhotoField;
import com.aldevex.apis.mra.model.PhotoOptions;
import com.aldevex.config.AppConfig;
import com.aldevex.imaging.ImageCacheUtils;
import com.aldevex.tasks.PhotoEditTask;
import com.aldevex.widgets.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class EditPhotoFragment extends BaseFragment implements PhotoEditTask.Callback {

    static final String TAG = EditPhotoFragment.class.getSimpleName();
    /**
     * Upload and edit settings; decides which fields are shown, which are required and whether
     * adding or editing is allowed.
     */
    PhotoOptions options;
    View rootView;
    ProgressDialog progressDialog;
    /**
     * The save in progress, if any; kept so onSaveInstanceState can bundle it and cleanUp can
     * cancel it.
     */
    PhotoEditTask editTask;
    /**
     * Null when a new photo is being added; when set, the inputs are pre-filled from it and
     * savePhoto sends an edit.
     */
    MraPhoto photo;
    /**
     * Either a remote URL or a local file path (no scheme); createContentView tells them apart by
     * the "http" prefix.
     */
    String photoUrl;

    /**
     * A null photo marks the fragment as a new photo. isNewPhoto drives getTitleResId, and
     * resolvePhotoUrl then finds no file path argument, so photoUrl starts as null.
     */
    public static EditPhotoFragment newInstance(MraPhoto photo, PhotoOptions options) {

        EditPhotoFragment photoFragment = new EditPhotoFragment();
        Bundle args = photoFragment.getArguments();

        if (args == null) args = new Bundle();

        args.putParcelable("editPhotoFileConstant", photo);
        args.putParcelable("editPhotoOptionsConstant", options);
        args.putBoolean("isNewPhoto", photo == null);

        photoFragment.setArguments(args);

        return photoFragment;
    }

    public static EditPhotoFragment newInstanceForUri(Uri uriToPhoto, PhotoOptions options) {

        EditPhotoFragment photoFragment = new EditPhotoFragment();
        Bundle args = photoFragment.getArguments();

        if (args == null) args = new Bundle();

        args.putString("editPhotoFileUriConstant", uriToPhoto != null ? uriToPhoto.getPath() : "");
        args.putParcelable("editPhotoOptionsConstant", options);
        args.putBoolean("isNewPhoto", true);

        photoFragment.setArguments(args);

        return photoFragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * A new photo gets add_photo. An existing photo gets edit_photo only when the options allow
     * editing; otherwise it falls back to the read-only photo_details title.
     */
    @Override
    public int getTitleResId() {

        int titleResId = StringResources2.photo_details;

        if (getArguments().getBoolean("isNewPhoto")) {
            titleResId = StringResources2.add_photo;
        } else {
            PhotoOptions photoOptions = getArguments().getParcelable("editPhotoOptionsConstant");
            if (photoOptions != null && photoOptions.canEdit()) {
                titleResId = StringResources2.edit_photo;
            }
        }

        return titleResId;
    }

    @Override
    public void showProgress(int titleResId, int messageResId) {
        // The dialog is indeterminate and cannot be cancelled by the user, so only hideProgress,
        // onError or the task can close it.
        progressDialog = ProgressDialog.show(getActivity(), getStringOrNull(titleResId), getStringOrNull(messageResId), true, false);
        // Older platform versions get the primary colour applied through AppConfig.
        if (progressDialog != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppConfig uiConfig = AppConfig.getInstance();
            int primaryColor = ContextCompat.getColor(getActivity(), ColorResources.primary_color);
            uiConfig.tintProgressDialog(getResources(), progressDialog, primaryColor);
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onError(final Exception inException) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // make sure we let the error handler deal with the problem if possible, otherwise show something generic to the user so they know what's going on.
        if (!handleError(inException)) {
            showErrorText("There was an unknown error. Please try again.", false);
        }
    }

    @Override
    public void cancel() {
        if (getActivity() != null) {
            // Finishes with a result code that differs from RESULT_OK, so the caller can tell a
            // cancel from a save.
            getActivity().setResult(-999999999);
            getActivity().finish();
        }
    }

    @Override
    public void onCancel() {
        cancel();
    }

    /**
     * Stops a save in progress and its progress dialog.
     */
    void cleanUp() {
        if (editTask != null) {
            editTask.cancel(true);
        }
        hideProgress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // photo must be read before resolvePhotoUrl, which falls back to photo.getUrl() when there
        // is no saved state.
        photo = getArguments().getParcelable("editPhotoFileConstant");
        options = getArguments().getParcelable("editPhotoOptionsConstant");
        photoUrl = resolvePhotoUrl(savedInstanceState);

        if (savedInstanceState != null) {
            Bundle editTaskBundle = savedInstanceState.getBundle("editTask");
            if (editTaskBundle != null) {
                // A save interrupted by recreation is rebuilt with this fragment as its callback
                // and run again at once, so its result still reaches this instance.
                editTask = PhotoEditTask.restore(editTaskBundle, this);

                if (editTask != null) {
                    editTask.execute();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Saving the path lets the recreated fragment show the local file straight away and skip
        // the background caching step.
        outState.putString("editPhotoUrlConstant", photoUrl);
        if (editTask != null) {
            outState.putBundle("editTask", editTask.toBundle());
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutResources.fragment_edit_listing_photo, container, false);

        if (rootView != null) {

            final FloatingActionButton saveButton = (FloatingActionButton) rootView.findViewById(IdResources.btn_save_photo);

            // True only for an existing photo that may not be edited; in that case the keyboard
            // listener below is not installed.
            boolean bHideAction = !options.canEdit() && (photo != null);

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = getTextFromLayout(IdResources.title_view_container);
                    String description = getTextFromLayout(IdResources.desc_view_container);
                    // A null dialog response means the confirmation dialog, if the options require
                    // one, is shown before anything is sent.
                    savePhoto(photoUrl, title, description, null);
                }
            });

            if (!bHideAction) {
                // Hides the save button while the soft keyboard covers the screen and shows it
                // again afterwards.
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();

                        //r will be populated with the coordinates of your view that area still visible.
                        rootView.getWindowVisibleDisplayFrame(r);

                        // The part of the root view below the visible frame, for example 2000 high
                        // with the visible bottom at 1200 gives 800.
                        final int heightDiff = rootView.getRootView().getHeight() - r.bottom;

                        // if more than 15% of the screen, this is likely a keyboard
                        if (heightDiff > rootView.getRootView().getHeight() * 0.15) {
                            saveButton.hide();
                        } else {
                            saveButton.show();
                        }
                    }
                });
            }

            if (options != null) {
                TextInputLayout titleLayout = (TextInputLayout) rootView.findViewById(IdResources.title_view_container);
                if (titleLayout != null) {
                    bindTitle(titleLayout, options, photo);
                }

                TextInputLayout descriptionLayout = (TextInputLayout) rootView.findViewById(IdResources.desc_view_container);
                if (descriptionLayout != null) {
                    bindDescription(descriptionLayout, options, photo);
                }
            }

            final WebImage photoImage = (WebImage) rootView.findViewById(IdResources.edit_photo_image);
            // A value without the http prefix is a local file path; a null photoUrl skips this
            // branch and goes to setImageUrl unchanged.
            if (photoUrl != null && !photoUrl.startsWith("http")) {

                if (savedInstanceState != null) {
                    // On recreation the image is loaded directly from the file without caching it
                    // again.
                    photoImage.setImageUrl("file://" + photoUrl);
                } else {
                    // We're being asked to display a photo from disk, put this in the image cache so we're not relying on
                    // the temporary file system to hang around.

                    // Run this in an async task as we don't want to risk hanging up the UI thread in the event we
                    // can't decode the image URI that was selected.
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... voids) {

                            // Decoding happens off the main thread. On success the bitmap is
                            // cached under its path and the path is returned; a null result means
                            // the file could not be read.
                            Bitmap bitmap = ImageCacheUtils.loadBitmap(photoUrl);
                            if (bitmap != null) {
                                ImageCacheUtils.cacheBitmap(photoUrl, bitmap);
                                return photoUrl;
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(String result) {

                            // bail early if our activity is gone so we don't spawn any dialogs or attempt to set up
                            // any views
                            if (getActivity() == null) return;

                            if (result == null) {
                                // On failure a non-cancelable dialog is shown; its only button
                                // stops any save and closes the screen, because there is nothing
                                // to upload.
                                photoImage.setVisibility(View.INVISIBLE);

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Error")
                                        .setMessage(StringResources2.photo_selection_error)
                                        .setCancelable(false)
                                        .setPositiveButton(StringResources2.okay, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                cleanUp();
                                                getActivity().finish();
                                            }
                                        }).create().show();
                            } else {
                                photoImage.setImageUrl("file://" + photoUrl);
                                // Brings back the save button that onPreExecute hid.
                                saveButton.show();
                            }
                        }

                        @Override
                        public void onPreExecute() {
                            photoImage.showLoading();
                            // The button stays hidden until the image is known to load, so a save
                            // cannot start with an unreadable file.
                            saveButton.hide();
                        }
                    }.execute();
                }
            } else {
                // Remote URLs and a null path are handed to WebImage as they are.
                photoImage.setImageUrl(photoUrl);
            }
        }

        return rootView;
    }

    /**
     * The checks run in a fixed order: required title, required description, then the confirmation
     * dialog, and only then the save. Each dialog button calls savePhoto again with its value, and
     * a non-empty value skips the dialog on that pass. An empty button value would bring the
     * dialog back. Nothing happens when options is null or when neither the add branch nor the
     * edit branch applies.
     */
    void savePhoto(final String url, final String title, final String description, final String dialogResponse) {

        if (options != null) {
            if (options.isTitleRequired() && TextUtils.isEmpty(title)) {
                String titleFieldText = options.getTitleField().getName();
                showErrorText("A photo " + titleFieldText + " is required. Please enter a " + titleFieldText + " for this image.", false);
            } else if (options.isDescriptionRequired() && TextUtils.isEmpty(description)) {
                String descriptionFieldName = options.getDescField().getName();
                showErrorText("A photo " + descriptionFieldName + " is required. Please enter a " + descriptionFieldName + " for this image.", false);
            } else if (options.isConfirmationDialogRequired() && TextUtils.isEmpty(dialogResponse)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(options.getDialogTitle())
                        .setMessage(options.getDialogMessage());

                builder.setPositiveButton(options.getDialogButtonTitle1(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        savePhoto(url, title, description, options.getDialogButtonValue1());
                    }
                });

                builder.setNegativeButton(options.getDialogButtonTitle2(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        savePhoto(url, title, description, options.getDialogButtonValue2());
                    }
                });

                builder.show();
            } else {
                // A new photo goes through the add action with the file path and form fields.
                if (photo == null && options.canAdd()) {
                    Map<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("title", title);
                    hashMap.put("description", description);
                    // The confirmation answer is sent only when one was given.
                    if (!TextUtils.isEmpty(dialogResponse)) {
                        hashMap.put("dialog-rsp", dialogResponse);
                    }

                    // Storing the task here lets onSaveInstanceState persist it and cleanUp cancel
                    // it.
                    editTask = PhotoEditTask.createAddTask(options.getAddAction(), url, hashMap, this);
                    editTask.execute();
                } else if (options.canEdit()) {

                    String modifiedDescription = description;
                    // An unchanged description is sent as an empty string. For example, if the
                    // original and the field both read "Front view", "" is sent; if the field
                    // reads "Front view at dusk", that text is sent.
                    if (description.equals(photo.getDescription())) {
                        modifiedDescription = "";
                    }

                    Map<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("id", photo.getId());
                    hashMap.put("title", title);
                    hashMap.put("description", modifiedDescription);

                    editTask = PhotoEditTask.createEditTask(options.getEditAction(), hashMap, this);
                    editTask.execute();
                }
            }
        }
    }

    @Override
    public void triggerSave() {
        // check if null in case we get called before the view exists
        if (rootView != null) {
            // Going through the button click sends a save started elsewhere through the same
            // checks as a tap.
            View saveView = rootView.findViewById(IdResources.btn_save_photo);
            if (saveView != null) {
                saveView.performClick();
            }
        }
    }

    @Override
    public void onSaveSuccess(int requestCode, int resultCode) {

        if (getActivity() != null) {

            // The analytics event is recorded only for newly added photos.
            if (photo == null) {
                HsAnalytics.trackEvent("mls integration", "add photo", "from ldp");
            }

            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Returns null when the layout or its EditText is missing; savePhoto treats null as empty
     * through TextUtils.isEmpty.
     */
    String getTextFromLayout(int layoutId) {
        TextInputLayout textInputLayout = rootView.findViewById(layoutId);
        if (textInputLayout != null) {
            TextView textView = textInputLayout.getEditText();
            if (textView != null) {
                return textView.getText().toString();
            }
        }

        return null;
    }

    /**
     * Saved state wins over the arguments. Otherwise an existing photo's URL is used, else the
     * file path argument, which is null when newInstance was given no photo.
     */
    String resolvePhotoUrl(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            return savedInstanceState.getString("editPhotoUrlConstant");

        } else {
            return (photo != null) ? photo.getUrl() : getArguments().getString("editPhotoFileUriConstant");
        }

    }

    /**
     * The input is hidden when the options define no description field or the layout has no
     * EditText. Otherwise the field's max length sets both the counter and a hard input limit, its
     * name becomes the hint, and an existing photo that may not be edited makes the input
     * read-only.
     */
    void bindDescription(TextInputLayout inputLayout, PhotoOptions options, MraPhoto photo) {
        EditText textView = inputLayout.getEditText();
        final PhotoField descriptionField = options.getDescField();

        if (descriptionField != null && textView != null) {

            if (photo != null) {
                textView.setText(photo.getDescription());
            }

            int maxLength = descriptionField.getMaxLength();

            inputLayout.setCounterMaxLength(maxLength);
            inputLayout.setHint(descriptionField.getName());
            textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

            if (!options.canEdit() && photo != null) {
                inputLayout.setEnabled(false);
                inputLayout.setCounterEnabled(false);
                textView.setFocusable(false);
                textView.setFocusableInTouchMode(false);
            }

        } else {
            inputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Title field types: 0 is plain text, 1 picks from a list only, and 2 is free text with
     * suggestions. A missing title field hides the input; any other type value gets no extra
     * set-up.
     */
    void bindTitle(TextInputLayout inputLayout, PhotoOptions options, MraPhoto photo) {
        final AutoCompleteTextView titleInput = (AutoCompleteTextView) inputLayout.getEditText();

        if (titleInput != null) {

            final PhotoField titleField = options.getTitleField();

            if (photo != null) {
                titleInput.setText(photo.getTitle());
            }

            if (titleField != null) {

                int maxLength = titleField.getMaxLength();
                inputLayout.setCounterMaxLength(maxLength);
                inputLayout.setHint(titleField.getName());

                if (!options.canEdit() && photo != null) {
                    inputLayout.setEnabled(false);
                    inputLayout.setCounterEnabled(false);
                    titleInput.setFocusable(false);
                    titleInput.setFocusableInTouchMode(false);
                    // Clears the compound drawables so a read-only title shows no dropdown
                    // indicator.
                    titleInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {

                    final int fieldType = titleField.getType();

                    switch (fieldType) {
                        // 1: pick from list only, 2: free text with suggestions
                        case 1:
                        case 2: {
                            final List<Pair<String, String>> allItems = titleField.getValues();
                            final SuggestionAdapter adapter = new SuggestionAdapter(getActivity(), allItems);
                            titleInput.setAdapter(adapter);

                            // Only free text needs a length limit; in list mode the text always
                            // comes from a list item.
                            if (fieldType == 2) {
                                titleInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                            }

                            titleInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Items are pairs, and the second value is the text put into
                                    // the field.
                                    Pair<String, String> selectedItem = (Pair<String, String>) adapterView.getItemAtPosition(i);
                                    if (selectedItem != null && !TextUtils.isEmpty(selectedItem.second)) {
                                        titleInput.setText(selectedItem.second);

                                        if (fieldType == 2) {
                                            // Moves the cursor to the end of the chosen text
                                            // before focus moves down.
                                            titleInput.setSelection(selectedItem.second.length());

                                            // For a free text field, move the focus on to the next field below.
                                            View next = inputLayout.focusSearch(View.FOCUS_DOWN);
                                            if (next != null) {
                                                next.requestFocus();
                                            }
                                        }
                                    }
                                }
                            });
                            // In list mode any tap opens the full list. In free text mode only a
                            // tap on the end drawable does, so taps elsewhere still place the
                            // cursor.
                            titleInput.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    if (view instanceof TextView && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                        if (fieldType == 1) {
                                            return showDropdown();
                                        } else {

                                            TextView textView = (TextView) view;

                                            Drawable drawables[] = textView.getCompoundDrawables();
                                            final Drawable endDrawable = drawables[2];
                                            if (endDrawable != null) {
                                                // The tap counts when it lands within the drawable's
                                                // width of the view's right edge; for example, with
                                                // right at 1000 and a 48-pixel drawable, x from 952
                                                // up qualifies.
                                                if (motionEvent.getX() >= view.getRight() - endDrawable.getBounds().width()) {
                                                    return showDropdown();
                                                }
                                            }
                                        }
                                    }

                                    // Returning false leaves other touches to the normal text
                                    // handling.
                                    return false;
                                }

                                boolean showDropdown() {
                                    if (!titleInput.isPopupShowing()) {
                                        // setShowAllItems comes first; setting the same text again
                                        // runs the filter, which then lists every item because the
                                        // query has not changed.
                                        adapter.setShowAllItems(true);
                                        titleInput.setText(titleInput.getText());
                                        titleInput.showDropDown();
                                    }
                                    // Returns true even when the popup is already open, so the tap
                                    // is consumed either way.
                                    return true;
                                }
                            });

                            if (fieldType == 1) {
                                // limit input
                                titleInput.setCursorVisible(false);
                                titleInput.setTextIsSelectable(false);

                                inputLayout.setCounterEnabled(false);
                            }
                            break;
                        }

                        case 0: {
                            titleInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            break;
                        }
                    }
                }
            } else {
                inputLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Suggestion list over (key, text) pairs, matched on the text. It keeps its own copy of the
     * full list, because clear() and addAll() change the list the adapter shows.
     */
    class SuggestionAdapter extends ArrayAdapter<Pair<String, String>> {

        boolean showAllItems;
        /**
         * The last filtered query; comparing against it tells whether the user typed since the
         * full list was requested.
         */
        CharSequence lastQuery;
        List<Pair<String, String>> allItems;
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults filterResults = new FilterResults();

                if (charSequence != null) {

                    // The show-everything mode lasts only while the query stays the same. For
                    // example, last "Kit" and now "Kit" still lists everything, while "Kitc"
                    // switches back to matching.
                    if (showAllItems && !charSequence.equals(lastQuery)) {
                        showAllItems = false;
                    }

                    Timber.d("Current vs Previous: " + charSequence + " -> " + lastQuery);

                    lastQuery = charSequence;

                    List<Pair<String, String>> mOriginalValues;
                    mOriginalValues = new ArrayList<Pair<String, String>>();
                    for (Pair<String, String> d : allItems) {

                        // Matching is a case-insensitive substring test on each pair's second
                        // value.
                        if (showAllItems || (d != null && d.second.toLowerCase().contains(charSequence.toString().toLowerCase()))) {
                            mOriginalValues.add(d);
                        }
                    }

                    filterResults.values = mOriginalValues;
                    filterResults.count = mOriginalValues.size();

                }

                // A null query leaves count at 0, so publishResults shows the full list.
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                clear();

                // No matches also falls back to the full list rather than an empty dropdown; for
                // example, "zzz" with no matching item shows everything.
                if (filterResults != null && filterResults.count > 0) {
                    addAll((List<Pair<String, String>>) filterResults.values);
                } else {
                    addAll(allItems);
                }
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object item) {

                if (item instanceof Pair) {
                    return String.valueOf(((Pair) item).second);
                }

                return item.toString();
            }
        };

        public SuggestionAdapter(Context context, List<Pair<String, String>> values) {
            super(context, LayoutResources.list_generic_item, values);
            // A copy is needed because ArrayAdapter edits the list passed to super in place, so
            // clear() would otherwise also empty allItems.
            allItems = new ArrayList<Pair<String, String>>(values);
        }

        public void setShowAllItems(boolean showAllItems) {
            if (this.showAllItems != showAllItems) {
                this.showAllItems = showAllItems;
            }
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        /**
         * Reuses a recycled row when there is one. It sets the row's text to the pair's second
         * value, cut to one line with an ellipsis.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(LayoutResources.list_generic_item, parent, false);
            }

            if (view instanceof TextView) {

                TextView textView = (TextView) view;
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);

                Pair<String, String> item = getItem(position);
                if (item != null) {
                    textView.setText(item.second);
                }
            }

            return view;
        }
    }
}
