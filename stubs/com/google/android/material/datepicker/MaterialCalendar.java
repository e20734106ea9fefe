// Stand-in for the calendar of Material's date picker as its mode toggle uses it: selectorMode is
// the selector mode (1 days, 2 years) and setSelectorMode(mode) switches to that mode.
package com.google.android.material.datepicker;

public class MaterialCalendar {
    public int selectorMode = 1;

    public void setSelectorMode(int mode) {
        selectorMode = mode;
    }
}
