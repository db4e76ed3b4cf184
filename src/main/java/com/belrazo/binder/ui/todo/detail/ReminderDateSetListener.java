/*
 * Runs the second step of picking a reminder. Once the date picker returns, it writes the chosen
 * day into the Calendar the fragment passed in and opens a time picker seeded from that same
 * Calendar. It then passes itself to ReminderTimeSetListener, which can reach both the fragment
 * and the Calendar through these package-visible fields.
 */
package com.belrazo.binder.ui.todo.detail;

import android.text.format.DateFormat;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class ReminderDateSetListener implements DatePickerDialog.OnDateSetListener {
    final TodoDetailFragment fragment;
    final Calendar calendar;

    ReminderDateSetListener(TodoDetailFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        // Only year, month and day change here, so the hour and minute already in the calendar
        // become the time picker's defaults. These come from the old reminder or, if there was
        // none, the current time.
        calendar.set(year, month, day);

        // The picker uses a 24-hour clock only when the device's own setting asks for one.
        TimePickerDialog dialog = TimePickerDialog.newInstance(new ReminderTimeSetListener(this),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(fragment.getContext()));
        dialog.enableSeconds(false);
        dialog.setTimeInterval(1, 5);
        dialog.show(fragment.getActivity().getFragmentManager(), "Timepickerdialog");
    }
}
