/* Stand-in for the chart library (see components.ComponentBase): entries with a label and how they are drawn. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> mValues;
    private final String mLabel;
    private IValueFormatter mValueFormatter;
    private float mValueTextSize = 10f;
    private boolean mDrawIcons = true;
    private boolean mDrawValues = true;
    private MPPointF mIconsOffset = new MPPointF(0, 0);
    private int mColor = 0xFF8CEAFF;

    protected DataSet(List<T> values, String label) {
        mValues = values;
        mLabel = label;
    }

    public List<T> getValues() { return mValues; }

    public String getLabel() { return mLabel; }

    public void setValueFormatter(IValueFormatter formatter) { mValueFormatter = formatter; }

    public IValueFormatter getValueFormatter() { return mValueFormatter; }

    /**
     * The size is stored as given; the library converts it from dp to pixels.
     */
    public void setValueTextSize(float size) { mValueTextSize = size; }

    public float getValueTextSize() { return mValueTextSize; }

    public void setDrawIcons(boolean draw) { mDrawIcons = draw; }

    public boolean isDrawIconsEnabled() { return mDrawIcons; }

    public void setDrawValues(boolean draw) { mDrawValues = draw; }

    public boolean isDrawValuesEnabled() { return mDrawValues; }

    public void setIconsOffset(MPPointF offset) { mIconsOffset = offset; }

    public MPPointF getIconsOffset() { return mIconsOffset; }

    public void setColor(int color) { mColor = color; }

    public int getColor() { return mColor; }
}
