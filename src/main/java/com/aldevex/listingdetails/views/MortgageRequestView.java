/*
 * Mortgage request form that builds its fields from a config list in the constructor and hands the
 * submitted values to an outside listener instead of sending them itself.
 */
package com.aldevex.listingdetails.views;

import android.content.Context;
import android.view.ViewGroup;

import com.aldevex.config.AppConfig;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.SoftKeyboardPadding;
import com.aldevex.widgets.ProgressTextView;

import java.util.ArrayList;
import java.util.Map;

public class MortgageRequestView extends BaseRequestView
{
    public interface OnSubmitButtonClickedListener
    {
        void onSubmitButtonClicked(ProgressTextView button, Map<String,String> formData, HomeAnnotation annotation);
    }

    /**
     * Optional; without it, submitting only collects the data and hides the keyboard.
     */
    private OnSubmitButtonClickedListener submitListener;

    @SuppressWarnings("unused")
    public MortgageRequestView(Context context)
    {
        super(context);
        loadForm();
    }

    @Override
    void submitForm(ViewGroup formView, ProgressTextView submitButton, String submitType, HomeAnnotation annotation)
    {
        Map<String,String> data = collectFormData(formView);
        // A null result stops the submission, leaving the keyboard open and the listener uncalled.
        if(data != null)
        {
            SoftKeyboardPadding.hideKeyboard(submitButton);

            if(submitListener != null)
            {
                submitListener.onSubmitButtonClicked(submitButton, data, annotation);
            }
        }
    }

    public void setOnSubmitButtonClickedListener(OnSubmitButtonClickedListener listener)
    {
        submitListener = listener;
    }

    void loadForm()
    {
        // The form list is read from AppConfig under a fixed key and built directly into this
        // view, with no listing passed to buildForm.
        ArrayList<Object> form = AppConfig.getInstance().getList("mraMortgageRequestFormList");
        buildForm(this, form, null);
    }
}
