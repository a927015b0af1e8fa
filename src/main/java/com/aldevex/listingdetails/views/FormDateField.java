/*
 * A text view with one flag that BaseRequestView sets when a date is chosen; collectFormData uses
 * the text only when the flag is true, so the hint never counts as a value.
 */
package com.aldevex.listingdetails.views;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A request form's date field: a text that opens the date choices when tapped. Its value counts
 * only once a choice was made.
 */
public class FormDateField extends AppCompatTextView {

    /**
     * Starts false, so the field reads as empty until a choice is made.
     */
    private boolean optionHasBeenSelected;

    public FormDateField(Context context) {
        super(context);
    }

    public boolean isOptionHasBeenSelected() {
        return optionHasBeenSelected;
    }

    public void setOptionHasBeenSelected(boolean optionHasBeenSelected) {
        this.optionHasBeenSelected = optionHasBeenSelected;
    }
}
