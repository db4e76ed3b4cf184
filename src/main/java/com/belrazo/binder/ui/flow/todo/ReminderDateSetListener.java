/*
 * Handles the date step of picking a to-do reminder. The chosen day is written into the shared
 * calendar, which keeps its existing hour and minute. A time picker seeded from that calendar is
 * then shown. ReminderTimeSetListener handles its result through this object's fragment and
 * calendar fields.
 */
package com.belrazo.binder.ui.flow.todo;

import android.text.format.DateFormat;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class ReminderDateSetListener implements DatePickerDialog.OnDateSetListener {
    final TodoFlowEditorFragment fragment;

    final Calendar calendar;

    ReminderDateSetListener(TodoFlowEditorFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog timePickerDlg = TimePickerDialog.newInstance(new ReminderTimeSetListener(this), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(fragment.getContext()));
        timePickerDlg.enableSeconds(false);
        // Hours move in steps of one and minutes in steps of five.
        timePickerDlg.setTimeInterval(1,5);
        timePickerDlg.show(fragment.getActivity().getFragmentManager(), "REMIND_TIME_PICKER_DLG");
    }
}
