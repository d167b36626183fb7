/*
 * Pairs a date string with an integer total. Reading the date reformats the stored string,
 * expected in yyyy/MM form, into an abbreviated English month name. Equality compares those month
 * names. Both formatters are static and shared by every instance.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MonthBalance {

    /**
     * Parses the stored string as a four-digit year, a slash and a two-digit month.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM", Locale.ENGLISH);
    /**
     * Formats a parsed date as its abbreviated English month name.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.ENGLISH);
    private String date;
    private int total;

    public MonthBalance(String date, int total){
        this.date = date;
        this.total = total;
    }

    public String getDate() {
        try {
            // Only the returned value is reformatted; the stored string stays as it was set.
            Date date = formatter.parse(this.date);
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when parsing throws: the raw stored string is returned instead of a month name.
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // Returns the raw stored string, not the month name that getDate produces.
        return this.date;
    }

    @Override
    public int hashCode() {
        // Every instance hashes alike, so objects that equals matches always share a hash code,
        // whichever branch matched.
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (o instanceof MonthBalance) {
                // Compares month names, so two balances from the same month of different years
                // count as equal.
                return this.getDate().equals(((MonthBalance) o).getDate());
            } else if (o instanceof String) {
                // A plain String is matched against the raw stored value, not against the month
                // name.
                return this.date.equals(o);
            }
        }
        return false;
    }
}
