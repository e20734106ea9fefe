// Stand-in for the calendar of Material's date picker (m_2 after shrinking) as its mode toggle uses
// it: Z is the selector mode (1 days, 2 years) and I(mode) switches to that mode.
package com.google.android.material.datepicker;

public class m_2 {
    public int Z = 1;

    public void I(int mode) {
        Z = mode;
    }
}
