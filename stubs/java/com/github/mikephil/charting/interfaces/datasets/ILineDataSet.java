/* Stand-in for the chart library (see components.ComponentBase): a set of line points. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet {
    LineDataSet asLine();
}
