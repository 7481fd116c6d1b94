/*
 * Stand-in for the chart library com.github.mikephil.charting, which no served package holds: the
 * classes and members the sensor chart calls, holding what they are given and drawing it plainly.
 */
package com.github.mikephil.charting.components;

public class ComponentBase {
    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
