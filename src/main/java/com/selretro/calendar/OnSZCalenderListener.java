/*
 * Callbacks for a tapped day and for settling on another month.
 */
package com.selretro.calendar;

import java.util.Date;

public interface OnSZCalenderListener {
    void onDateClick(Date date);
    void onChangeMonth(Date date);
}
