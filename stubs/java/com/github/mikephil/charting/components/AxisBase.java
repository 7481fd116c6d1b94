/*
 * Stand-in for the chart library (see ComponentBase): an axis with its labels' formatter, its limit
 * lines and its range, computed from the data unless it was set.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class AxisBase extends ComponentBase {
    private IAxisValueFormatter mValueFormatter;
    private float mGranularity = 1f;
    private boolean mDrawGridLines = true;
    private boolean mDrawLabels = true;
    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private boolean mCustomMinimum;
    private boolean mCustomMaximum;
    private float mAxisMinimum;
    private float mAxisMaximum;

    public void setValueFormatter(IAxisValueFormatter formatter) { mValueFormatter = formatter; }

    public IAxisValueFormatter getValueFormatter() { return mValueFormatter; }

    public void setGranularity(float granularity) { mGranularity = granularity; }

    public float getGranularity() { return mGranularity; }

    public void setDrawGridLines(boolean draw) { mDrawGridLines = draw; }

    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }

    public void setDrawLabels(boolean draw) { mDrawLabels = draw; }

    public boolean isDrawLabelsEnabled() { return mDrawLabels; }

    public void addLimitLine(LimitLine line) { mLimitLines.add(line); }

    public void removeAllLimitLines() { mLimitLines.clear(); }

    public List<LimitLine> getLimitLines() { return mLimitLines; }

    public void setAxisMinimum(float minimum) {
        mCustomMinimum = true;
        mAxisMinimum = minimum;
    }

    public void setAxisMaximum(float maximum) {
        mCustomMaximum = true;
        mAxisMaximum = maximum;
    }

    public void resetAxisMinimum() { mCustomMinimum = false; }

    public void resetAxisMaximum() { mCustomMaximum = false; }

    public float getAxisMinimum() { return mAxisMinimum; }

    public float getAxisMaximum() { return mAxisMaximum; }

    /**
     * The range the data spans, where no bound was set; an empty or flat range is widened by one.
     */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomMinimum) mAxisMinimum = dataMin;
        if (!mCustomMaximum) mAxisMaximum = dataMax;
        if (mAxisMaximum <= mAxisMinimum) {
            if (!mCustomMaximum) mAxisMaximum = mAxisMinimum + 1f;
            else if (!mCustomMinimum) mAxisMinimum = mAxisMaximum - 1f;
        }
    }
}
