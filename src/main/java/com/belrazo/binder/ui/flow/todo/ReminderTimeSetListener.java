/*
 * Finishes the reminder pick that ReminderDateSetListener starts. The chosen hour and minute go
 * into the calendar that already holds the chosen day. The resulting timestamp is shown on the
 * fragment's reminder field and kept as its tag, which Done later saves.
 */
package com.belrazo.binder.ui.flow.todo;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class ReminderTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    private final ReminderDateSetListener dateListener;

    ReminderTimeSetListener(ReminderDateSetListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.calendar.set(Calendar.MINUTE, minute);

        // remindOnText is only assigned in the fragment's onViewCreated, so nothing is written
        // before its views exist.
        if (dateListener.fragment.remindOnText != null) {
            long timestamp = dateListener.calendar.getTimeInMillis();
            dateListener.fragment.setRemindOn(timestamp);
            dateListener.fragment.remindOnText.setTag(timestamp);
        }
    }
}
