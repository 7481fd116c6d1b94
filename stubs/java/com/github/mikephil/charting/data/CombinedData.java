/* Stand-in for the chart library (see components.ComponentBase): bars and lines drawn together. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData {
    private BarData mBarData;
    private LineData mLineData;

    /**
     * This stub only stores the bars, while the library's CombinedData also recomputes its data
     * sets and value ranges.
     */
    public void setData(BarData data) { mBarData = data; }

    public void setData(LineData data) { mLineData = data; }

    public BarData getBarData() { return mBarData; }

    public LineData getLineData() { return mLineData; }

    /**
     * Every data set, bars first.
     */
    public List<DataSet<? extends Entry>> getDataSets() {
        List<DataSet<? extends Entry>> sets = new ArrayList<>();
        if (mBarData != null) for (IBarDataSet set : mBarData.getDataSets()) sets.add(set.asBars());
        if (mLineData != null) for (ILineDataSet set : mLineData.getDataSets()) sets.add(set.asLine());
        return sets;
    }
}
