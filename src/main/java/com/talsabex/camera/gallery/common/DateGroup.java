/*
 * A Date that compares moments by local calendar day and by month, and formats header labels in
 * the default locale.
 */
package com.talsabex.camera.gallery.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A moment compared by calendar day and month, with the labels of date headers.
 */
public class DateGroup extends Date {

    public DateGroup(long time) {
        super(time);
    }

    private Calendar calendar() {
        Calendar c = Calendar.getInstance();
        c.setTime(this);
        return c;
    }

    private long dayNumber() {
        Calendar c = calendar();
        // Adds this moment's zone and daylight offsets to the UTC millis before integer division,
        // giving a local day count; two moments share a day exactly when their counts match.
        return (getTime() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000L;
    }

    public boolean isSameDay(DateGroup other) {
        return dayNumber() == other.dayNumber();
    }

    /** On one of the days days up to and including other's day. */
    public boolean isWithinDays(DateGroup other, int days) {
        long diff = other.dayNumber() - dayNumber();
        // E.g. with days 7, other's day minus this day must be 0 to 6; a moment after other gives
        // a negative diff and false.
        return diff >= 0 && diff < days;
    }

    public boolean isSameMonth(DateGroup other) {
        Calendar a = calendar();
        Calendar b = other.calendar();
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    /** "Monday" */
    public String getWeekDayLabel() {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(this);
    }

    /** "November 2026": older groups span a month. */
    public String getDateLabel() {
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(this);
    }
}
