/*
 * Wraps a DatePicker in a dialog with Cancel and Done buttons. It opens on a date chosen by the
 * caller and applies a minimum date when one is held. Callers set the starting date with one of
 * the setSelected methods before the view is built, and register an OnDateSetListener. Done copies
 * the picker's year, month and day into a Calendar and passes it to that listener. Both dates are
 * saved to the instance state as milliseconds and rebuilt in onCreate, which runs before
 * createContentView.
 */
package com.aldevex.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.DatePicker;

import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogFragment extends BaseDialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialogFragment dialog, Calendar calendar);
    }

    public static final String TAG = DatePickerDialogFragment.class.getSimpleName();
    /**
     * Not saved in the instance state, so after recreation it is null until setOnDateSetListener
     * is called again, and Done then reports nothing.
     */
    private OnDateSetListener listener;
    /**
     * Holds the caller's Calendar by reference, as passed to setSelectedCalendar, and is only read
     * when the view is built.
     */
    private Calendar selectedDate;
    private Calendar minDate;
    protected DatePicker datePicker;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        datePicker = (DatePicker)inflater.inflate(LayoutResources.dialog_datepicker, container, false);

        // With no date set, the picker opens on today.
        if(selectedDate == null)
            selectedDate = Calendar.getInstance();
        Calendar cal = selectedDate;

        if(minDate != null) {
            datePicker.setMinDate(minDate.getTimeInMillis());

            // Move the calendar view 24 months ahead and then back to the min date.
            CalendarView cv = datePicker.getCalendarView();
            if(cv != null) {
                // The two moves leave minDate where it started, because the second add undoes the
                // first before the final setDate.
                minDate.add(Calendar.MONTH, 24);
                cv.setDate(minDate.getTimeInMillis(), false, true);
                minDate.add(Calendar.MONTH, -24);
                cv.setDate(minDate.getTimeInMillis(), false, true);
            }
        }

        // Calendar.DATE is the day of the month, and both APIs use 0-based months, so the values
        // pass through unchanged.
        datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

        return this.datePicker;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    public void setTitle(String title) {
    }

    @Override
    protected void configureBuilder(com.google.android.material.dialog.MaterialAlertDialogBuilder builder) {
        // A null listener means Cancel simply closes the dialog without notifying anyone.
        builder.setNegativeButton(StringResources2.cancel, null);
        builder.setPositiveButton(StringResources2.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyDateSelected(dialog);
            }
        });
    }

    protected void notifyDateSelected(DialogInterface dialog) {
        if(listener != null) {
            // Starts from the current instant, so the result keeps the current time of day. For
            // example, picking 2 March at 14:05 gives 2 March 14:05.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, this.datePicker.getYear());
            c.set(Calendar.MONTH, this.datePicker.getMonth());
            c.set(Calendar.DAY_OF_MONTH, this.datePicker.getDayOfMonth());

            listener.onDateSet(this, c);
        }
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setSelectedMillis(long timeMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        setSelectedCalendar(cal);
    }

    public void setSelectedCalendar(Calendar cal) {
        this.selectedDate = cal;
    }

    public void setSelectedDate(Date date) {
        setSelectedMillis(date.getTime());
    }

    /**
     * Makes the dialog cancelable and, on recreation, rebuilds both dates from the values written
     * by onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);

        if(savedInstanceState != null) {
            // -1 marks a field that was null when saved. After a restore the minimum stays null for
            // a saved -1, while the selected date is non-null and a saved -1 becomes the current time.
            long minDateMillis = savedInstanceState.getLong("min_date");
            this.minDate = minDateMillis != -1 ? Calendar.getInstance() : null;
            if(minDateMillis != -1)
                this.minDate.setTimeInMillis(minDateMillis);

            long selDateMillis = savedInstanceState.getLong("selected_date");
            this.selectedDate = Calendar.getInstance();
            if(selDateMillis != -1)
                this.selectedDate.setTimeInMillis(selDateMillis);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("min_date", this.minDate != null ? this.minDate.getTimeInMillis() : -1);
        outState.putLong("selected_date", this.selectedDate != null ? this.selectedDate.getTimeInMillis() : -1);
    }
}
