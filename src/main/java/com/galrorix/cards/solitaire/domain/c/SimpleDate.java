/*
 * Stores a date as year, month 1 to 12 and day, and converts it to and from an eight-digit
 * year-month-day string.
 */
package com.galrorix.cards.solitaire.domain.c;

import java.util.Calendar;
import java.util.Locale;

public class SimpleDate {

    public final int day;
    public final int month;
    public final int year;

    private static Locale locale = new Locale("en", "US");

    public SimpleDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public SimpleDate(SimpleDate date) {
        this.year = date.year;
        this.month = date.month;
        this.day = date.day;
    }

    public SimpleDate(Calendar c) {
        this.year = c.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added to store the first month as 1.
        this.month = c.get(Calendar.MONTH) + 1;
        this.day = c.get(Calendar.DAY_OF_MONTH);
    }

    public static SimpleDate parse(String data) {
        try {
            // Null or empty input returns null; short or non-numeric input throws inside the try,
            // is logged, and also returns null.
            if (data != null && data.length() > 0) {
                return new SimpleDate(Integer.parseInt(data.substring(0, 4)), Integer.parseInt(data.substring(4, 6)), Integer.parseInt(data.substring(6, 8)));
            }
        } catch (Exception ex) {
            System.out.println("SOL, SimpleDate parse failed, ex:" + ex.getMessage());
        }
        return null;
    }

    public boolean isEmpty() {
        return day == 0 && month == 0 && year == 0;
    }

    public boolean matches(SimpleDate other) {
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // Example: year 2005, month 3, day 5 gives 5000 + 120 + 5 = 5125.
        return (year % 2000) * 1000 + month * 40 + day;
    }

    @Override
    public String toString() {
        // Zero padding gives the fixed-width form that parse reads back.
        return String.format(locale, "%04d%02d%02d", year, month, day);
    }
}
