package com.selretro.calendar;

import java.util.Date;

/**
 * One calendar marker: its title, the colour its day is drawn in, and its date.
 */
public class Event {
    private final String title;
    private final int color;
    private final Date date;

    public Event(String title, int color, Date date) {
        this.title = title;
        this.color = color;
        this.date = date;
    }

    int getColor() {
        return color;
    }

    Date getDate() {
        return date;
    }
}
