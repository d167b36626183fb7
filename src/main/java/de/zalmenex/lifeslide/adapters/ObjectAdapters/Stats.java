/*
 * Keeps two lists of monthly balances and searches either one for the index of the first entry
 * from a given month.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

import java.util.ArrayList;

public class Stats {

    private ArrayList<MonthBalance> own;
    private ArrayList<MonthBalance> refs;

    public Stats(ArrayList<MonthBalance> own, ArrayList<MonthBalance> refs) {
        this.own = own;
        this.refs = refs;
    }

    public ArrayList<MonthBalance> getOwn() {
        return own;
    }

    public void setOwn(ArrayList<MonthBalance> own) {
        this.own = own;
    }

    /**
     * Returns the index of the first own entry whose getDate equals find, or -1 if none matches.
     * Because getDate yields the abbreviated English month name when the stored string parses,
     * find should be such a name, for example Mar. Entries that fail to parse are compared by
     * their raw text.
     */
    public int haveOwn(String find) {
        for (int i = 0; i < own.size(); i++) {
            if (own.get(i).getDate().equals(find)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same first-match search over refs. A null list throws a NullPointerException on the size
     * call.
     */
    public int haveRefs(String find) {
        for (int i = 0; i < refs.size(); i++) {
            if (refs.get(i).getDate().equals(find)) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList<MonthBalance> getRefs() {
        return refs;
    }

    public void setRefs(ArrayList<MonthBalance> refs) {
        this.refs = refs;
    }
}
