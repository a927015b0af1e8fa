/*
 * Builds a listing's contact card from two config form lists, one for asking for more information
 * and one for requesting a showing, and submits either one through a background request task. When
 * both forms are supported and present, they sit under a two-button tab header with only one
 * visible at a time. Otherwise the card shows a plain title over whichever single form is
 * available. Each form can sit in its own ScrollView, the tab choice survives state saving through
 * firstTabSelected, and a successful submit replaces the submitted form's container with a success
 * layout.
 */
package com.aldevex.listingdetails.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.aldevex.ColorResources;
import com.aldevex.DimenRes;
import com.aldevex.DrawableResources;
import com.aldevex.FontResources;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.config.AppConfig;
import com.aldevex.branding.AgentBranding;
import com.aldevex.listingdetails.requests.RequestSubmitTask;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.SoftKeyboardPadding;
import com.aldevex.widgets.ProgressTextView;

import java.util.ArrayList;
import java.util.Map;

public class RequestInfoView extends BaseRequestView
{
    /**
     * Ids given to the created containers so that toggleTabContent, showSuccessMessage and state
     * restore can find them again with findViewById.
     */
    static final int scrollContainerOneId = IdResources.request_scroll_container_one;
    static final int scrollContainerTwoId = IdResources.request_scroll_container_two;
    static final int moreInfoContainerId = IdResources.request_more_info_container;
    static final int showingContainerId = IdResources.request_a_showing_container;
    static final int headerViewContainerId = IdResources.header_view_container;

    /**
     * Index of the chosen date option, where -1 means none. It is seeded from the constructor and
     * overwritten by the date menu's item id.
     */
    int selectedDateIndex = -1;
    /**
     * True while the more info tab is showing; saved and restored with the view state.
     */
    boolean firstTabSelected = true;

    public RequestInfoView(Context context, HomeAnnotation annotation, boolean isScrollable, boolean supportsMoreInfo, boolean supportsShowings, int selectedIndex, boolean requestMortgage)
    {
        super(context, null, 0);
        setupContent(annotation, isScrollable, supportsMoreInfo, supportsShowings, selectedIndex, requestMortgage);
    }

    @Override
    FormDateField createDateField(Context context, String title, String bindKey, boolean useNativePicker)
    {
        FormDateField dateField = super.createDateField(context, title, bindKey, useNativePicker);

        // Only the menu-based picker is prefilled, and only for indexes 0 through 9; an index of
        // -1, or of 10 and above, leaves the field as the parent built it.
        if(!useNativePicker && selectedDateIndex > -1 && selectedDateIndex < 10)
        {
            dateField.setText(BaseRequestView.getDateOptionText(selectedDateIndex));
            dateField.setOptionHasBeenSelected(true);
        }
        return dateField;
    }

    public int getSelectedDateIndex()
    {
        return selectedDateIndex;
    }

    @Override
    View createView(Context context, String name, String bindKey, boolean nativePicker)
    {
        View viewItem = super.createView(context, name, bindKey, nativePicker);

        // With agent branding on, a field bound to the key agent, in any letter case, is still
        // created but hidden.
        if(AgentBranding.isEnabled())
        {
            if("agent".equalsIgnoreCase(bindKey))
            {
                viewItem.setVisibility(GONE);
            }
        }
        return viewItem;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onRestoreInstanceState(Parcelable savedState)
    {
        // Any other state type goes straight to the parent.
        if(savedState instanceof Bundle)
        {
            Bundle savedValues = (Bundle) savedState;

            firstTabSelected = savedValues.getBoolean("firstTabSelected");
            // Clicking the showing button runs its tab switch. The button was created unselected
            // because construction happens while the field still holds its default true, so its
            // click handler goes through.
            if(!firstTabSelected)
            {
                View headerViewContainer = findViewById(headerViewContainerId);
                if(headerViewContainer != null)
                {
                    View requestAShowingButton = headerViewContainer.findViewById(IdResources.btn_request_showing);
                    if(requestAShowingButton != null)
                    {
                        requestAShowingButton.performClick();
                    }
                }
            }

            // Unwraps the parent's own state, saved under superState, before passing it on.
            savedState = savedValues.getParcelable("superState");
        }
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        // Wraps the parent's state in a Bundle so the tab choice travels with it;
        // onRestoreInstanceState unpacks the same keys.
        Bundle values = new Bundle();
        values.putParcelable("superState", super.onSaveInstanceState());
        values.putBoolean("firstTabSelected", firstTabSelected);
        return values;
    }

    @Override
    void onMenuItemChosen(PopupMenu menu, FormDateField field, MenuItem item)
    {
        super.onMenuItemChosen(menu, field, item);
        // The chosen menu item's id is stored as the date index, which createDateField reads back.
        selectedDateIndex = item.getItemId();
    }

    @Override
    void submitForm(ViewGroup formView, final ProgressTextView submitButton, String submitType, final HomeAnnotation annotation)
    {
        final Map<String,String> formData = collectFormData(formView);
        // Nothing happens when the form yields no data or no listing is given.
        if(formData != null && annotation != null)
        {
            final int listingId = annotation.getListingId();
            final String listingKey = annotation.getListingKey();
            // A submit type of request_showing, in any letter case, marks a showing request; every
            // other type is sent as an information request.
            final boolean showingRequest = "request_showing".equalsIgnoreCase(submitType);

            // Id of the submitted form container, kept so that success can replace exactly that
            // container.
            final int requestId = formView.getId();

            submitButton.setLoading(true, "Submitting Form...");
            // Made unclickable so a second submit cannot start while the task runs; the error path
            // makes it clickable again.
            submitButton.setClickable(false);

            SoftKeyboardPadding.hideKeyboard(submitButton);

            new RequestSubmitTask(listingId, listingKey, showingRequest, formData, new RequestSubmitTask.RequestSubmitListener()
            {
                @Override
                public void onError(Exception error)
                {
                    submitButton.setLoading(false, null);
                    submitButton.setClickable(true);

                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    alert.setTitle("Error");
                    alert.setMessage(error.getMessage());
                    alert.setPositiveButton("Ok", null);
                    alert.show();
                }

                @Override
                public void onSuccess()
                {
                    // Stores the submitted values, then swaps the form for the success layout.
                    storeFormData(formData);
                    showSuccessMessage(requestId);

                    HsAnalytics.logEvent("ldp", showingRequest ? "request showing" : "request information", null, showingRequest ? "RequestAShowingSuccessfullySubmitted" : "RequestInfoSuccessfullySubmitted", null, annotation);

                    // The mortgage event is logged only for information requests whose
                    // mortgage_request value is exactly the string true.
                    if(!showingRequest && "true".equals(formData.get("mortgage_request")))
                    {
                        HsAnalytics.logEvent("mortgage calculator", "submit lead form", null, null, null, annotation);
                    }
                }
            }).execute();
        }
    }

    /**
     * Vertical container that buildForm fills; its id lets the other methods find it.
     */
    ViewGroup createScrollableLayout(int id)
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        int mainPadding = getResources().getDimensionPixelSize(DimenRes.small_padding);

        LinearLayout requestForms = new LinearLayout(getContext());
        requestForms.setId(id);
        requestForms.setLayoutParams(layoutParams);
        requestForms.setPadding(mainPadding, mainPadding, mainPadding, mainPadding);
        requestForms.setOrientation(LinearLayout.VERTICAL);
        return requestForms;
    }

    /**
     * When tab-based, inflates the two-button header and wires each button to select itself,
     * deselect the other and switch forms, with a click on the already selected button doing
     * nothing. Otherwise it returns a padded all-caps title label. Both kinds carry
     * headerViewContainerId, which state restore uses to find the showing button.
     */
    View createHeader(boolean tabBased, String title)
    {
        if(tabBased)
        {
            ViewGroup wrapper = (ViewGroup) LayoutInflater.from(getContext()).inflate(LayoutResources.view_detail_widget_request_header_tabbed, this, false);
            wrapper.setId(headerViewContainerId);

            final View moreInfoButton = wrapper.findViewById(IdResources.btn_more_info);
            final View requestAShowingButton = wrapper.findViewById(IdResources.btn_request_showing);

            moreInfoButton.setSelected(firstTabSelected);

            moreInfoButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(!v.isSelected())
                    {
                        requestAShowingButton.setSelected(false);
                        moreInfoButton.setSelected(true);
                        toggleTabContent(true);

                        firstTabSelected = true;
                    }
                }
            });
            // Keeps the two buttons in opposite states from the start.
            requestAShowingButton.setSelected(!moreInfoButton.isSelected());
            requestAShowingButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(!v.isSelected())
                    {
                        requestAShowingButton.setSelected(true);
                        moreInfoButton.setSelected(false);
                        toggleTabContent(false);

                        firstTabSelected = false;
                    }
                }
            });
            return wrapper;
        }
        else
        {
            int smallPadding = getResources().getDimensionPixelSize(DimenRes.small_padding);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            TextView headerView = new TextView(getContext());
            headerView.setId(headerViewContainerId);
            headerView.setLayoutParams(contentParams);
            headerView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
            headerView.setText(title);
            headerView.setTextColor(ContextCompat.getColor(getContext(), ColorResources.default_text_light_color));
            // The dimension is taken as a whole pixel count and applied in pixels.
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimenRes.small_text_size));
            headerView.setAllCaps(true);

            Typeface font = ResourcesCompat.getFont(getContext(), FontResources.default_font);
            headerView.setTypeface(font);

            return headerView;
        }
    }

    ViewGroup createScrollContainer(int id)
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        ScrollView formView = new ScrollView(getContext());
        formView.setId(id);
        formView.setLayoutParams(layoutParams);
        return formView;
    }

    void setupContent(HomeAnnotation annotation, boolean scrollable, boolean supportsMoreInfo, boolean supportsShowings, int selectedIndex, boolean requestsMortgage)
    {
        AppConfig config = AppConfig.getInstance();
        ArrayList<Object> moreInfoForm = config.getList("mraRequestMoreInfoFormList");
        ArrayList<Object> showingForm = config.getList("mraRequestShowingFormList");

        // Without mortgage support, the mortgage_request item is removed from a copy, so the list
        // AppConfig returned is left as it was.
        if(!requestsMortgage && moreInfoForm != null)
        {
            moreInfoForm = new ArrayList<>(moreInfoForm);
            removeFormItem(moreInfoForm, "mortgage_request");
        }

        final ArrayList<Object> infoForm = moreInfoForm;

        // The scrollable layout gets its own id.
        setId((scrollable)?(IdResources.request_widget_view_container_scrollable):(IdResources.request_widget_view_container));

        // Only CHANGE_APPEARING stays on, so sibling views animate when a view appears, while
        // views appearing or disappearing themselves switch at once.
        setLayoutTransition(new LayoutTransition());
        getLayoutTransition().disableTransitionType(LayoutTransition.CHANGING);
        getLayoutTransition().enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        getLayoutTransition().disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        getLayoutTransition().disableTransitionType(LayoutTransition.APPEARING);
        getLayoutTransition().disableTransitionType(LayoutTransition.DISAPPEARING);

        setBackgroundResource(DrawableResources.bg_detail_widget_default);

        selectedDateIndex = selectedIndex;

        // The tab layout needs both forms to be supported and present; any gap falls back to a
        // single form, with more info preferred.
        if(!supportsMoreInfo || infoForm == null || !supportsShowings || showingForm == null)
        {
            String containerTitle = null;
            ArrayList<Object> formToUse = null;

            if(supportsMoreInfo && infoForm != null)
            {
                containerTitle = "Request More Info";
                formToUse = infoForm;
            }
            else if(supportsShowings && showingForm != null)
            {
                containerTitle = "Request a Showing";
                formToUse = showingForm;
            }

            // With neither form available nothing is added, leaving an empty card.
            if(formToUse != null)
            {
                addView(createHeader(false, containerTitle));

                // The single form uses the more info container id even when it holds the showing
                // form.
                ViewGroup formOne = createScrollableLayout(moreInfoContainerId);

                buildForm(formOne, formToUse, annotation);

                if(scrollable)
                {
                    ScrollView scroller = (ScrollView) createScrollContainer(scrollContainerOneId);
                    scroller.addView(formOne);

                    addView(scroller);
                }
                else
                {
                    addView(formOne);
                }
            }
        }
        else
        {
            addView(createHeader(true, null));

            ViewGroup formOne = createScrollableLayout(moreInfoContainerId);
            buildForm(formOne, infoForm, annotation);

            ViewGroup formTwo = createScrollableLayout(showingContainerId);
            buildForm(formTwo, showingForm, annotation);

            if(scrollable)
            {
                ScrollView scrollViewOne = (ScrollView) createScrollContainer(scrollContainerOneId);
                scrollViewOne.addView(formOne);

                ScrollView scrollViewTwo = (ScrollView) createScrollContainer(scrollContainerTwoId);
                // The showing form starts hidden, matching the header's initial tab.
                scrollViewTwo.setVisibility(GONE);
                scrollViewTwo.addView(formTwo);

                addView(scrollViewOne);
                addView(scrollViewTwo);
            }
            else
            {
                addView(formOne);

                formTwo.setVisibility(GONE);
                addView(formTwo);
            }
        }
    }

    /**
     * Empties the container and inflates the success layout into it; an id that matches no
     * ViewGroup is ignored.
     */
    void showSuccessMessage(int containerId)
    {
        View targetContainer = findViewById(containerId);
        if(targetContainer instanceof ViewGroup)
        {
            ViewGroup container = (ViewGroup) targetContainer;
            container.removeAllViews();

            inflate(getContext(), LayoutResources.view_detail_widget_request_success, container);
        }
    }

    void toggleTabContent(boolean showMoreInfo)
    {
        // Scroll containers exist only in the scrollable layout; without them, the form containers
        // themselves are toggled.
        View tabOneScrollContainer = findViewById(scrollContainerOneId);
        if(tabOneScrollContainer != null)
        {
            tabOneScrollContainer.setVisibility((showMoreInfo)?(VISIBLE):(GONE));
        }
        else
        {
            View container = findViewById(moreInfoContainerId);
            if(container != null)
            {
                container.setVisibility((showMoreInfo)?(VISIBLE):(GONE));
            }
        }
        View tabTwoScrollContainer = findViewById(scrollContainerTwoId);
        if(tabTwoScrollContainer != null)
        {
            tabTwoScrollContainer.setVisibility((showMoreInfo)?(GONE):(VISIBLE));
        }
        else
        {
            View container = findViewById(showingContainerId);
            if(container != null)
            {
                container.setVisibility((showMoreInfo)?(GONE):(VISIBLE));
            }
        }
    }

    /**
     * Delegates to the parent's static reset.
     */
    public static void resetForms()
    {
        BaseRequestView.resetForms();
    }
}
