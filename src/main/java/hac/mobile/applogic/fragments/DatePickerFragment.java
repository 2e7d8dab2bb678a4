/*
 * Builds a DatePickerDialog from the dates handed to the constructor and clamps its picker to the
 * bounds that are set. It forwards the user's choice to the listener together with the fragment
 * tag, so one listener can tell several pickers apart.
 */
package hac.mobile.applogic.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog that starts on the given date (today when null) and is bounded by minDate
 * and maxDate when they are set. The chosen date goes to the listener with this fragment's tag.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DatePickerFragmentListener listener = null;
    private Date date = null;
    private Date minDate = null;
    private Date maxDate = null;

    public DatePickerFragment(DatePickerFragmentListener listener, Date date, Date minDate, Date maxDate) {
        this.listener = listener;
        this.date = date;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts at the current time in the default time zone; the initial fields are read in that
        // zone.
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }

        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month is passed on
        // unchanged.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) {
            // setMinDate and setMaxDate take milliseconds since the epoch, which is what
            // Date.getTime returns.
            dialog.getDatePicker().setMinDate(minDate.getTime());
        }
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // month stays zero-based for the listener. For example, 15 March arrives as year, 2, 15.
        listener.onDateSelected(getTag(), year, month, day);
    }
}
