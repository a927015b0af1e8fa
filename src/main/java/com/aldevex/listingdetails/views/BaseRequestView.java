/*
 * Builds a lead form into a container from a list of field Bundles, and reads the form back on
 * submit. Each field view gets two tags: its bindKey as the plain tag and its Bundle under
 * R.id.request_field_spec. collectFormData walks the container's direct children using those tags.
 * The submit button hands the container to the subclass's submitForm. storeFormData saves name,
 * email and phone in the app preferences, buildForm pre-fills fields from there, and resetForms
 * clears them.
 */
package com.aldevex.listingdetails.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.aldevex.BaseApplication;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.widgets.ProgressTextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A lead form built from a form setting (mraRequestMoreInfoFormList, mraRequestShowingFormList,
 * mraMortgageRequestFormList): a list of fields {"bindKey", "title", "type", "required"}, type one
 * of text, email, phone, multiline, date, checkbox, and a "submit" field with its "submitType".
 * Each field's view carries its bindKey as tag. collectFormData refuses a form with a required
 * field left empty or an email that is not one. The name, email and phone given are kept for the
 * next form.
 */
public abstract class BaseRequestView extends LinearLayout {

    /**
     * Saved values are keyed by prefix plus bindKey, for example "requestForm.email"; buildForm
     * looks up any bindKey this way, but only STORED_KEYS are ever written or cleared.
     */
    private static final String STORED_PREFIX = "requestForm.";
    private static final String[] STORED_KEYS = {"name", "email", "phone"};
    /**
     * The popup shows offsets 0 to 9: "Today", "Tomorrow", then eight dates.
     */
    static final int DATE_OPTION_COUNT = 10;

    public BaseRequestView(Context context) {
        this(context, null, 0);
    }

    public BaseRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Sends the collected values; called by the form's submit button.
     */
    abstract void submitForm(ViewGroup formView, ProgressTextView submitButton, String submitType, HomeAnnotation annotation);

    /**
     * The text of the date choice index days from today: "Today", "Tomorrow", then the date.
     */
    public static String getDateOptionText(int index) {
        // An index of 2 on a Monday gives Wednesday's date in the default locale's medium format;
        // the first two labels are fixed English text.
        if (index == 0) return "Today";
        if (index == 1) return "Tomorrow";
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, index);
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(day.getTime());
    }

    /**
     * Forgets the values kept from earlier forms.
     */
    public static void resetForms() {
        SharedPreferences.Editor editor = BaseApplication.getAppPreferences().edit();
        for (String key : STORED_KEYS) {
            editor.remove(STORED_PREFIX + key);
        }
        // apply writes to disk in the background and does not report failure.
        editor.apply();
    }

    void buildForm(ViewGroup container, ArrayList<Object> form, final HomeAnnotation annotation) {
        // A null form adds nothing; entries that are not Bundles are skipped below.
        if (form == null) return;
        SharedPreferences prefs = BaseApplication.getAppPreferences();
        for (Object item : form) {
            if (!(item instanceof Bundle)) continue;
            final Bundle field = (Bundle) item;
            // A field with no type is built as a plain text field, and one with no title gets an
            // empty hint.
            String type = field.getString("type", "text");
            String title = field.getString("title", "");
            String bindKey = field.getString("bindKey");
            View view;
            if ("submit".equals(type)) {
                final ProgressTextView button = new ProgressTextView(getContext());
                button.setText(title);
                button.setClickable(true);
                // The button submits the container it was added to, so several forms can exist
                // side by side.
                final ViewGroup formView = container;
                final String submitType = field.getString("submitType");
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitForm(formView, button, submitType, annotation);
                    }
                });
                view = button;
            } else if ("date".equals(type)) {
                // When "nativePicker" is absent, getBoolean gives false and the popup of day
                // choices is used.
                view = createDateField(getContext(), title, bindKey, field.getBoolean("nativePicker"));
            } else if ("checkbox".equals(type)) {
                // Checkboxes get no pre-filled value; their bindKey tag is set below.
                CheckBox box = new CheckBox(getContext());
                box.setText(title);
                view = box;
            } else {
                // Covers text, email, phone and multiline, and also any unknown type, which is
                // built as capitalized text.
                view = createView(getContext(), title, bindKey, false);
                // An override of createView may return a view that is not an EditText; it then
                // gets no input type and no pre-fill.
                if (view instanceof EditText) {
                    EditText edit = (EditText) view;
                    edit.setInputType("email".equals(type) ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            : "phone".equals(type) ? InputType.TYPE_CLASS_PHONE
                            : "multiline".equals(type) ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                            : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    // A saved value wins over the field's own "value"; with neither, the text is
                    // empty.
                    edit.setText(prefs.getString(STORED_PREFIX + bindKey, field.getString("value")));
                }
            }
            // createView and createDateField have already tagged their views, so this tags the
            // checkbox and the submit button; with no bindKey the view has no string tag and
            // collectFormData skips it.
            if (bindKey != null && view.getTag() == null) {
                view.setTag(bindKey);
            }
            // Stored under its own id so that it does not replace the bindKey tag.
            view.setTag(com.aldevex.R.id.request_field_spec, field);
            container.addView(view);
        }
    }

    /**
     * A text field under its title.
     */
    View createView(Context context, String name, String bindKey, boolean nativePicker) {
        EditText edit = new EditText(context);
        edit.setHint(name);
        edit.setTag(bindKey);
        return edit;
    }

    /**
     * A date field: a tap offers the next days (or the date picker with nativePicker).
     */
    FormDateField createDateField(final Context context, final String title, String bindKey, boolean useNativePicker) {
        final FormDateField field = new FormDateField(context);
        field.setHint(title);
        field.setTag(bindKey);
        field.setClickable(true);
        if (useNativePicker) {
            field.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar today = Calendar.getInstance();
                    // The picker always opens on today. Its month is 0-based, like the month
                    // Calendar.set takes, so it passes through unchanged.
                    new DatePickerDialog(context, (picker, year, month, day) -> {
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(year, month, day);
                        field.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(chosen.getTime()));
                        field.setOptionHasBeenSelected(true);
                    }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE)).show();
                }
            });
        } else {
            field.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PopupMenu menu = new PopupMenu(context, field);
                    for (int i = 0; i < DATE_OPTION_COUNT; i++) {
                        // Item id and order are both the day offset i.
                        menu.getMenu().add(0, i, i, getDateOptionText(i));
                    }
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            onMenuItemChosen(menu, field, item);
                            return true;
                        }
                    });
                    menu.show();
                }
            });
        }
        return field;
    }

    /**
     * Subclasses can override this hook; by default it shows the chosen title and marks the field
     * as chosen.
     */
    void onMenuItemChosen(PopupMenu menu, FormDateField field, MenuItem item) {
        field.setText(item.getTitle());
        field.setOptionHasBeenSelected(true);
    }

    /**
     * The values of the form's fields by bindKey; null, with the fields marked, when a required
     * field is empty or an email is not one.
     */
    Map<String, String> collectFormData(ViewGroup formView) {
        Map<String, String> data = new HashMap<>();
        boolean valid = true;
        for (int i = 0; i < formView.getChildCount(); i++) {
            View view = formView.getChildAt(i);
            Object spec = view.getTag(com.aldevex.R.id.request_field_spec);
            // Only views that buildForm tagged with both a bindKey and a spec are read.
            if (!(view.getTag() instanceof String) || !(spec instanceof Bundle)) continue;
            Bundle field = (Bundle) spec;
            String value;
            if (view instanceof CheckBox) {
                // A checkbox always gives "true" or "false" and is never empty, so "required"
                // cannot fail for it.
                value = ((CheckBox) view).isChecked() ? "true" : "false";
            } else if (view instanceof FormDateField) {
                // Until a day is chosen the value is "", even though the hint text is showing.
                value = ((FormDateField) view).isOptionHasBeenSelected() ? ((TextView) view).getText().toString() : "";
            } else if (view instanceof EditText) {
                value = ((EditText) view).getText().toString().trim();
            } else {
                continue;
            }
            String error = null;
            // The required check comes first; the email pattern is applied only to a non-empty
            // value, so an empty optional email passes.
            if (field.getBoolean("required") && TextUtils.isEmpty(value)) {
                // A field titled "Phone" shows "Phone is required"; one without a title shows
                // "This field is required".
                error = field.getString("title", "This field") + " is required";
            } else if ("email".equals(field.getString("type")) && !TextUtils.isEmpty(value)
                    && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                error = "Please enter a valid email address";
            }
            if (error != null) {
                ((TextView) view).setError(error);
                valid = false;
            }
            // Values are stored even when invalid, and the loop goes on, so every error is shown
            // at once.
            data.put((String) view.getTag(), value);
        }
        return valid ? data : null;
    }

    /**
     * Keeps the name, email and phone for the next form.
     */
    void storeFormData(Map<String, String> formData) {
        SharedPreferences.Editor editor = BaseApplication.getAppPreferences().edit();
        for (String key : STORED_KEYS) {
            // Empty values are skipped so they don't overwrite saved ones.
            if (!TextUtils.isEmpty(formData.get(key))) {
                editor.putString(STORED_PREFIX + key, formData.get(key));
            }
        }
        editor.apply();
    }

    /**
     * Leaves out the form's field of that bindKey.
     */
    void removeFormItem(ArrayList<Object> form, String bindKey) {
        // Removing through the iterator allows deleting during the walk, and every matching field
        // is removed. bindKey must be non-null. The form's views follow only if this runs before
        // buildForm.
        for (Iterator<Object> it = form.iterator(); it.hasNext(); ) {
            Object item = it.next();
            if (item instanceof Bundle && bindKey.equals(((Bundle) item).getString("bindKey"))) {
                it.remove();
            }
        }
    }
}
