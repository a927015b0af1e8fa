/*
 * Dialog that lets the user pick a minimum and a maximum from two OptionLists, or a single bound
 * when only one list is set, and hands the result to an OnRangeSelectedListener as a RangeValue.
 * Callers must set the lists, the current range and the listener before the view is built, because
 * createContentView reads them to fill the spinners. Each spinner shows a leading "no minimum" or
 * "no maximum" label at position 0, so position p maps to option p - 1 throughout. The lists and
 * the selected range survive recreation through the saved state bundle; the listener does not and
 * must be set again.
 */
package com.aldevex.fragments;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.aldevex.LayoutResources;
import com.aldevex.IdResources;
import com.aldevex.StringResources2;
import com.aldevex.search.OptionItem;
import com.aldevex.search.OptionList;
import com.aldevex.search.RangeValue;

public class RangePickerDialogFragment extends BaseDialogFragment{

    public static final String TAG = RangePickerDialogFragment.class.getSimpleName();

    protected OptionList minOptions, maxOptions;
    protected Spinner minSpinner, maxSpinner;
    private OnRangeSelectedListener rangeListener;
    private RangeValue selectedRange;
    protected View rootView;

    public RangePickerDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Attached only in two-spinner mode, from populateSpinners. The min spinner's selection runs
     * onMaxSelected and the max spinner's runs onMinSelected, each adjusting the other spinner.
     */
    private void setupSpinnerListeners(){
        if(minSpinner != null && maxSpinner != null){

            minSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    onMaxSelected(parent, view, position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            maxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    onMinSelected(parent, view, position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(LayoutResources.dialog_range_select, container, false);

        minSpinner = (Spinner) rootView.findViewById(IdResources.first_range_value_spinner);
        maxSpinner = (Spinner) rootView.findViewById(IdResources.second_range_value_spinner);

        // Both lists give two spinners; otherwise populateSingleSpinner uses whichever list
        // exists, so at least one must be set.
        if(minOptions != null && maxOptions != null){
            populateSpinners(selectedRange);
        }else{
            populateSingleSpinner(selectedRange);
        }

        return rootView;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void configureBuilder(com.google.android.material.dialog.MaterialAlertDialogBuilder builder) {
        // With a null listener, Cancel just dismisses without calling rangeListener.
        builder.setNegativeButton(StringResources2.cancel, null);
        builder.setPositiveButton(StringResources2.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirm(dialog);
            }
        });
    }

    public void onConfirm(DialogInterface dialog){
        // Does nothing without a listener, for example after recreation, because the listener is
        // not saved.
        if(rangeListener != null){

            OptionItem minItem = null;
            OptionItem maxItem = null;

            if(minSpinner != null){
                int minIndex = minSpinner.getSelectedItemPosition();
                //use the position of the selected item in the spinner to compute
                //the value and label
                if(minIndex > 0){
                    if(minOptions != null){
                        // Position 0 leaves this bound null; position 3, for example, reads option
                        // 2.
                        minItem = minOptions.getOption(minIndex - 1);
                    }else{
                        // Single-spinner mode with only max options: the first spinner holds the
                        // max list, so its choice becomes the maximum.
                        maxItem = maxOptions.getOption(minIndex - 1);
                    }
                }
            }

            // In single-spinner mode populateSingleSpinner has nulled this field, so only the
            // first spinner counts.
            if(maxSpinner != null){
                int maxIndex = maxSpinner.getSelectedItemPosition();
                if(maxIndex > 0){
                    maxItem = maxOptions.getOption(maxIndex - 1);
                }
            }

            // Stored so that later saved state records the confirmed range.
            selectedRange = new RangeValue(minItem, maxItem);
            rangeListener.onRangeSelected(this, selectedRange);
        }
    }

    public void setMaxOptions(OptionList maxOptions) {
        this.maxOptions = maxOptions;
    }

    public void setMinOptions(OptionList minOptions) {
        this.minOptions = minOptions;
    }

    public void setRangeListener(OnRangeSelectedListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    public void setSelectedRange(RangeValue selectedRange) {
        this.selectedRange = selectedRange;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAlert(true);
        if(savedInstanceState != null){
            // On recreation, the saved lists and range replace the fields before createContentView
            // reads them; these keys must match onSaveInstanceState.
            minOptions = savedInstanceState.getParcelable("min_values");
            maxOptions = savedInstanceState.getParcelable("max_values");
            selectedRange = savedInstanceState.getParcelable("selected_items");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("min_values", minOptions);
        outState.putParcelable("max_values", maxOptions);
        outState.putParcelable("selected_items", selectedRange);
    }

    public void onSearchQueryChanged(String query) {
        //no search
    }

    protected void populateSpinners(RangeValue values){
        Resources r = getResources();
        // getLabels receives the "no minimum" text as its leading label, which is why setupSpinner
        // offsets indices by one.
        String[] options = minOptions.getLabels(r.getString(StringResources2.no_minimum));
        int first = -1;
        int second = -1;
        if(values != null){
            // A minimum found at option index 2 ends up selected at spinner position 3; a negative
            // index from indexOfValue leaves "no minimum" selected.
            first = minOptions.indexOfValue(values.getMinValue());
        }

        setupSpinner(minSpinner, options, first);

        options = maxOptions.getLabels(r.getString(StringResources2.no_maximum));
        if(values != null){
            second = maxOptions.indexOfValue(values.getMaxValue());
        }
        setupSpinner(maxSpinner, options, second);

        // Listeners are attached only after the initial selections are set.
        setupSpinnerListeners();
    }

    protected void setupSpinner(Spinner spinner, String[] values, int selectedIndex){
        if(spinner != null){
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, values);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(arrayAdapter);
            if(selectedIndex >= 0){
                //add one to index to account for the no_minimum option
                spinner.setSelection(selectedIndex+1);
            }else{
                //no_minimum will be selected by default
                spinner.setSelection(0);
            }
        }
    }

    protected void populateSingleSpinner(RangeValue values){
        Resources r = getResources();
        String nullOption = r.getString(StringResources2.no_minimum);
        // Defaults to the min list and its label. A non-null max list takes over both, and the
        // current maximum then chooses the selection.
        OptionList opts = minOptions;
        int selectedIndex = -1;
        if(maxOptions != null){
            nullOption = r.getString(StringResources2.no_maximum);
            opts = maxOptions;
            if(values != null){
                selectedIndex = opts.indexOfValue(values.getMaxValue());
            }
        }else{
            if(values != null){
                selectedIndex = minOptions.indexOfValue(values.getMinValue());
            }
        }
        String[] options = opts.getLabels(nullOption);
        // Whichever list is used goes into the first spinner; the second is hidden and nulled so
        // that onConfirm and the selection listeners skip it.
        setupSpinner(minSpinner, options, selectedIndex);
        if(maxSpinner != null){
            maxSpinner.setVisibility(View.GONE);
            maxSpinner = null;
        }
    }

    protected void onMinSelected(AdapterView<?> parent, View view, int position){
        // Called from the max spinner, so position is the new maximum. When both sides are set and
        // the minimum sits above it, the minimum moves to position - 1: with min at 5 and max
        // chosen at 3, min moves to 2.
        int minItemSelected = minSpinner.getSelectedItemPosition();
        if(position > 0 && minItemSelected > 0){
            if(minItemSelected > position){
                minSpinner.setSelection(position - 1);
            }
        }
    }

    protected void onMaxSelected(AdapterView<?> parent, View view, int position){
        // Called from the min spinner, so position is the new minimum, and this local holds the
        // max spinner's position despite its name.
        int minItemSelected = maxSpinner.getSelectedItemPosition();
        if(minItemSelected > 0 && position > 0){

            // parent.getCount() includes the leading label. With six entries, choosing position 5
            // resets the maximum to 0; choosing 3 while the maximum is at 2 moves it to 4.
            if(position >= parent.getCount() - 1){
                //always reset to no-max if you select the last available option
                maxSpinner.setSelection(0);
            }else if(position > minItemSelected){
                //shift selected spinner item over to account for the no minimum item
                maxSpinner.setSelection(position + 1);
            }
        }
    }

    /**
     * Defines a listener for receiving the selected range option in the dialog
     */
    public interface OnRangeSelectedListener{

        /**
         * Called when a user selects a value range and presses the done button
         */
        void onRangeSelected(RangePickerDialogFragment fragment, RangeValue rangeValue);

    }

}
