package com.belrazo.binder.ui.todo.detail;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/**
 * Adds the chosen time to the date ReminderDateSetListener set on the shared calendar, and sets
 * the reminder to it.
 */
class ReminderTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final ReminderDateSetListener dateListener;

    ReminderTimeSetListener(ReminderDateSetListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.calendar.set(Calendar.MINUTE, minute);
        dateListener.fragment.mPresenter.setRemindMe(dateListener.calendar.getTimeInMillis());
    }
}
